package rush.gaugeart.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rush.gaugeart.LaunchActivity;
import rush.gaugeart.R;

/**
 * Placeholder for a gauge frame whose slot has no parameter selected yet. Its label asks the user
 * to tap the frame to pick one.
 */
public class FragmentChildSingleLabel extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!LaunchActivity.GetInitializedStatus()){
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        return inflater.inflate(R.layout.fragment_single_label, container, false);
    }
}
