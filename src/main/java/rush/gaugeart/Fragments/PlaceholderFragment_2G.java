/*
 * Lays out a two-gauge screen for the screen index GaugeParamSelActivity.LOAD_INDEX. onViewCreated
 * reads that screen's selections from CurrentConfig and calls SetText once per frame, which puts
 * either a placeholder label or a FragmentChild2G into it as a child fragment. Both frames share
 * one click listener that tells them apart by view id and opens GaugeDataEntryActivity with a
 * bundle naming the screen and the slot. The order matters: f1_2G is slot 0 and f2_2G is slot 1,
 * both when filling and when handling clicks.
 */
package rush.gaugeart.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import rush.gaugeart.GaugeDataEntryActivity;
import rush.gaugeart.GaugeParamSelActivity;
import rush.gaugeart.LaunchActivity;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.GaugeSelections;
import rush.gaugeart.R;

import timber.log.Timber;

public class PlaceholderFragment_2G extends Fragment {

    public PlaceholderFragment_2G() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the app was not initialized, its launch activity is started with the task cleared,
        // and the layout is still inflated.
        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getPackageManager()
                    .getLaunchIntentForPackage( getActivity().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_2_main, container, false);
        return fragmentView;
    }

    /**
     * Fills one frame. It gets a placeholder label when the slot has no calc selected (-1),
     * otherwise a FragmentChild2G for that slot. The frame is emptied first and the child replaces
     * any kept from an earlier view of this page, so that it shows a single child.
     */
    void SetText(GaugeSelections gaugeSelObj, int index, int frameId, View v){
        //Parameter not selected for this frame?
        FrameLayout f = v.findViewById(frameId);
        if(gaugeSelObj.getSelectedCalcIndex(index)== -1) {
            f.removeAllViews();
            //Init fragment
            FragmentChildSingleLabel newFragment = new FragmentChildSingleLabel();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(frameId, newFragment);
            // Commit the transaction
            transaction.commit();
        }
        else {
            f.removeAllViews();
            //Init fragment
            FragmentChild2G newFragment = new FragmentChild2G();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(frameId, newFragment);
            // Commit the transaction
            transaction.commit();
            // This is called after commit because the commit takes effect later, so the child's
            // fields are set before its onViewCreated runs.
            newFragment.SetText(gaugeSelObj, index);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception, such as one from a missing frame id, is logged and the rest of the setup
        // is skipped, so frames after the failing step stay empty.
        try {
            GaugeSelections gaugeSelObj = CurrentConfig.GetSelectionObj(GaugeParamSelActivity.LOAD_INDEX);

            //Init frames
            FrameLayout f1, f2;
            f1 = view.findViewById(R.id.f1_2G);
            f2 = view.findViewById(R.id.f2_2G);
            //Set onClick listeners
            f1.setOnClickListener(onInnerFrameClick);
            f2.setOnClickListener(onInnerFrameClick);

            // The second argument is the slot in the selections, and it must match the index the
            // click listener sends for the same frame.
            SetText(gaugeSelObj, 0, R.id.f1_2G, view);
            SetText(gaugeSelObj, 1, R.id.f2_2G, view);

        }catch(Exception ex){
            Timber.e(ex, "2G onViewCreated");
        }
    }

    private View.OnClickListener onInnerFrameClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle paramDetails;
            Intent intent = new Intent(getActivity(), GaugeDataEntryActivity.class);
            // The clicked view's id chooses the slot: f1_2G sends 0 and f2_2G sends 1, and any
            // other id starts nothing.
            switch(view.getId()){
                case R.id.f1_2G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(0);
                    intent.putExtras(paramDetails);
                    startActivity(intent);
                    break;
                case R.id.f2_2G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(1);
                    intent.putExtras(paramDetails);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    Bundle GetParamDetailsBundle(int index){
        // Create a new Bundle.
        Bundle args = new Bundle();
        // Both values go under keys defined by GaugeDataEntryActivity, and the screen index is the
        // same LOAD_INDEX whose selections were read in onViewCreated.
        args.putInt(GaugeDataEntryActivity.KEY_SCREEN_INDEX, GaugeParamSelActivity.LOAD_INDEX);
        args.putInt(GaugeDataEntryActivity.KEY_GAUGE_ON_SCREEN_INDEX, index);
        return args;
    }

}
