/*
 * Fills a single-gauge frame with one calc. SetText looks up the calc chosen for slot 0 and keeps
 * its sample text and its type-plus-unit label in fields. onViewCreated later copies them into the
 * top and middle labels in the asset font. SetText has to be called before the view exists,
 * because only onViewCreated reads the fields.
 */
package rush.gaugeart.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rush.gaugeart.LaunchActivity;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.GaugeSelections;
import rush.gaugeart.R;

public class FragmentChild1G extends Fragment {

    TextView tv_1G_Top, tv_1G_Mid;
    String str_tv_1G_Top, str_tv_1G_Mid;

    Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without prior initialization, the app's launch activity is started with its task
        // cleared, and inflation still goes on below.
        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        View fragmentView = inflater.inflate(R.layout.fragment_1_gauge_indiv, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "MobileFont.ttf");

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tv_1G_Top = getView().findViewById(R.id.tv_1G_Top);
        tv_1G_Top.setText(str_tv_1G_Top);
        tv_1G_Top.setTypeface(typeface);

        tv_1G_Mid = getView().findViewById(R.id.tv_1G_Mid);
        tv_1G_Mid.setText(str_tv_1G_Mid);
        tv_1G_Mid.setTypeface(typeface);
    }

    public void SetText(GaugeSelections gaugeSelObj){
        // Slot 0's selected index picks the calc list entry, so slot 0 must not hold -1 when this
        // is called.
        str_tv_1G_Top = new String(CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(0)].getSAMPLE_TEXT());
        str_tv_1G_Mid = CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(0)].getCALC_TYPE() +
                CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(0)].getUNIT_STRING();
    }
}
