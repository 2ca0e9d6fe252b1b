/*
 * Shows one gauge of a two-gauge screen. SetText takes the selections and a slot index and stores
 * that slot's calc sample text and its type-plus-unit label in fields. onViewCreated copies them
 * into the left and right labels in the asset font. The parent calls SetText right after
 * committing the transaction, which takes effect later, so the fields are set before onViewCreated
 * reads them.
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

import timber.log.Timber;

public class FragmentChild2G extends Fragment{

    TextView tv_2G_Left, tv_2G_Right;
    String str_tv_2G_Left, str_tv_2G_Right;

    Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating is logged and null is returned, so the fragment gets no view
        // and onViewCreated is not called.
        try {
            if (!LaunchActivity.GetInitializedStatus()){
                Intent i = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            View fragmentView = inflater.inflate(R.layout.fragment_2_gauge_indiv, container, false);
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "MobileFont.ttf");

            return fragmentView;
        }catch(Exception ex){
            Timber.e(ex, "Error onCreateView");
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tv_2G_Left = getView().findViewById(R.id.tv_2G_Left);
        tv_2G_Left.setText(str_tv_2G_Left);
        tv_2G_Left.setTypeface(typeface);

        tv_2G_Right = getView().findViewById(R.id.tv_2G_Right);
        tv_2G_Right.setText(str_tv_2G_Right);
        tv_2G_Right.setTypeface(typeface);
    }

    public void SetText(GaugeSelections gaugeSelObj, int arrayIndex){
        // The slot index (e.g. 1 for the second frame) picks the selected calc index, which in
        // turn picks the calc list entry, so a slot holding -1 must not reach here.
        str_tv_2G_Left = new String(CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getSAMPLE_TEXT());
        str_tv_2G_Right = CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getCALC_TYPE() +
                CurrentConfig.GetListCalcs()[gaugeSelObj.getSelectedCalcIndex(arrayIndex)].getUNIT_STRING();
    }
}
