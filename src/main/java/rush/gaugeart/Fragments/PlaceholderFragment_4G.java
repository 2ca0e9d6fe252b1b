/*
 * Lays out a four-gauge screen for GaugeParamSelActivity.LOAD_INDEX. onViewCreated reads that
 * screen's selections from CurrentConfig and calls SetText for each of the four frames, which
 * places a placeholder label or a FragmentChild4G as a child fragment. One click listener serves
 * all frames, mapping each frame id to its slot and opening GaugeDataEntryActivity with a bundle
 * of the screen index and that slot. Frames f1_4G to f4_4G map to slots 0 to 3 both when filling
 * and when clicked, so the two mappings have to change together.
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

public class PlaceholderFragment_4G extends Fragment {

    public PlaceholderFragment_4G() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the app is not initialized, the launch activity is started with the task cleared,
        // and the layout is inflated anyway.
        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getPackageManager()
                    .getLaunchIntentForPackage( getActivity().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_4_main, container, false);
        return fragmentView;
    }

    /**
     * Fills one frame. It gets a placeholder label when the slot's calc index is -1, otherwise a
     * FragmentChild4G for that slot. The frame is emptied first and the child replaces any kept
     * from an earlier view of this page, so that only one child's view shows.
     */
    void SetText(GaugeSelections gaugeSelObj, int index, int frameId, View v){
        //Parameter not selected for this frame?
        FrameLayout f = v.findViewById(frameId);
        if(gaugeSelObj.getSelectedCalcIndex(index)== -1){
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
            FragmentChild4G newFragment = new FragmentChild4G();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(frameId, newFragment);
            // Commit the transaction
            transaction.commit();
            // SetText follows commit because the transaction is applied later, so the stored text
            // is ready when the child's onViewCreated runs.
            newFragment.SetText(gaugeSelObj, index);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Unlike the two-gauge screen, nothing here is caught, so an exception, for example from a
        // missing frame id, propagates out of this method.
        GaugeSelections gaugeSelObj = CurrentConfig.GetSelectionObj(GaugeParamSelActivity.LOAD_INDEX);

        //Init frames
        FrameLayout f1, f2, f3, f4;
        f1 = view.findViewById(R.id.f1_4G);
        f2 = view.findViewById(R.id.f2_4G);
        f3 = view.findViewById(R.id.f3_4G);
        f4 = view.findViewById(R.id.f4_4G);

        //Set onClick listeners
        f1.setOnClickListener(onInnerFrameClick);
        f2.setOnClickListener(onInnerFrameClick);
        f3.setOnClickListener(onInnerFrameClick);
        f4.setOnClickListener(onInnerFrameClick);

        // Slots 0 to 3 go to frames f1 to f4 in order; for example, slot 2 fills f3_4G, matching
        // the bundle index sent when f3_4G is clicked.
        SetText(gaugeSelObj,0, R.id.f1_4G, view);
        SetText(gaugeSelObj,1, R.id.f2_4G, view);
        SetText(gaugeSelObj,2, R.id.f3_4G, view);
        SetText(gaugeSelObj,3, R.id.f4_4G, view);
    }

    private View.OnClickListener onInnerFrameClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle paramDetails;
            Intent intent = new Intent(getActivity(), GaugeDataEntryActivity.class);
            // Each case builds the bundle with its own slot, 0 to 3, and starts the data entry
            // activity, and an id not listed starts nothing.
            switch(view.getId()){
                case R.id.f1_4G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(0);
                    intent.putExtras(paramDetails);
                    startActivity(intent);
                    break;
                case R.id.f2_4G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(1);
                    intent.putExtras(paramDetails);
                    startActivity(intent);
                    break;
                case R.id.f3_4G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(2);
                    intent.putExtras(paramDetails);
                    startActivity(intent);
                    break;
                case R.id.f4_4G:
                    // Pack it
                    paramDetails = GetParamDetailsBundle(3);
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
        // The screen index is the same LOAD_INDEX whose selections filled the frames, and the slot
        // is the one passed in, both under keys defined by GaugeDataEntryActivity.
        args.putInt(GaugeDataEntryActivity.KEY_SCREEN_INDEX, GaugeParamSelActivity.LOAD_INDEX);
        args.putInt(GaugeDataEntryActivity.KEY_GAUGE_ON_SCREEN_INDEX, index);
        return args;
    }
}
