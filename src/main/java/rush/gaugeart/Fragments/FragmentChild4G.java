/*
 * Shows one gauge of a four-gauge screen. SetText stores the sample text and the type-plus-unit
 * label of the calc chosen for the given slot, and onViewCreated puts them into the top and bottom
 * labels in the asset font. Because only onViewCreated reads the fields, SetText must run first.
 * That holds since the parent calls it just after a commit that takes effect later.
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

public class FragmentChild4G extends Fragment {

    TextView tv_4G_Top, tv_4G_Bottom;
    String str_tv_4G_Top, str_tv_4G_Bottom;

    Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the app is not initialized, the launch activity starts with its task cleared, but
        // this fragment still inflates its layout.
        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_4_gauge_indiv, container, false);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "MobileFont.ttf");

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tv_4G_Top = getView().findViewById(R.id.tv_4G_Top);
        tv_4G_Top.setText(str_tv_4G_Top);
        tv_4G_Top.setTypeface(typeface);

        tv_4G_Bottom = getView().findViewById(R.id.tv_4G_Bottom);
        tv_4G_Bottom.setText(str_tv_4G_Bottom);
        tv_4G_Bottom.setTypeface(typeface);
    }

    public void SetText(GaugeSelections gaugeSelObj, int arrayIndex){
        // For slot 3, the fourth frame, getSelectedCalcIndex(3) is used as the calc list index, so
        // that slot must not hold -1.
        str_tv_4G_Top = new String(CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getSAMPLE_TEXT());
        str_tv_4G_Bottom = CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getCALC_TYPE() +
                CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getUNIT_STRING();
    }
}
