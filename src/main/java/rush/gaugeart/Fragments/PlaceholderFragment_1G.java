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

/**
 * Single-gauge screen page. Its one frame shows either a placeholder label or the selected gauge.
 * Tapping it opens data entry for gauge 0 of screen LOAD_INDEX.
 */
public class PlaceholderFragment_1G extends Fragment {

    public PlaceholderFragment_1G() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getPackageManager()
                    .getLaunchIntentForPackage( getActivity().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_1_main, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Selections for the screen whose index is GaugeParamSelActivity.LOAD_INDEX.
        GaugeSelections gaugeSelObj = CurrentConfig.GetSelectionObj(GaugeParamSelActivity.LOAD_INDEX);

        //Init frames
        FrameLayout f1 = view.findViewById(R.id.f1_1G);
        //Set onClick listeners
        f1.setOnClickListener(onInnerFrameClick);

        //No parameter selected for this gauge
        if(gaugeSelObj.getSelectedCalcIndex(0) == -1){
            // Empties the frame so that only the newly added child's view is shown in it. replace
            // also takes out a child fragment kept from an earlier view of this page.
            f1.removeAllViews();
            //Init fragment
            FragmentChildSingleLabel newFragment = new FragmentChildSingleLabel();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.f1_1G, newFragment);
            // Commit the transaction
            transaction.commit();
        }
        else{
            f1.removeAllViews();
            //Init fragment
            FragmentChild1G newFragment = new FragmentChild1G();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.f1_1G, newFragment);
            // Commit the transaction
            transaction.commit();
            // Runs after commit, but commit only schedules the add. The strings are therefore in
            // place before the child's onViewCreated reads them.
            newFragment.SetText(gaugeSelObj);
        }
    }

    private View.OnClickListener onInnerFrameClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle paramDetails = GetParamDetailsBundle(0);
            Intent intent = new Intent(getActivity(), GaugeDataEntryActivity.class);
            // Pack it
            intent.putExtras(paramDetails);
            startActivity(intent);
        }
    };

    /**
     * Packs the screen index and the gauge's position on that screen. The single gauge is always
     * position 0.
     */
    Bundle GetParamDetailsBundle(int index){
        // Create a new Bundle.
        Bundle args = new Bundle();
        args.putInt(GaugeDataEntryActivity.KEY_SCREEN_INDEX, GaugeParamSelActivity.LOAD_INDEX);
        args.putInt(GaugeDataEntryActivity.KEY_GAUGE_ON_SCREEN_INDEX, index);
        return args;
    }
}
