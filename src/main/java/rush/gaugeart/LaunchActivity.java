package rush.gaugeart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rush.gaugeart.Model.ECUsManager;

import timber.log.Timber;

/**
 * Entry screen. It loads the ECU settings from JSON, marks the app as initialized for this process
 * and moves on when the icon is tapped.
 */
public class LaunchActivity extends Activity
{
    /**
     * Static, so it lasts only for the life of the process. Other activities read it through
     * GetInitializedStatus and restart the app when it is false.
     */
    private static boolean bInitialized;
    StringBuilder strErr;

    static final String TAG = "rush.gaugeart.LaunchActivity";

    Context activityContext;

    TextView tvLaunch;
    int delay_ms = 4000;

    // Used to check if JSON data is ready
    private boolean bNextActivityReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            Timber.d("onCreate called");

            // Set flag for all activities to see so there is a clear path
            bInitialized = true;

            super.onCreate(savedInstanceState);
            GaugeApplication.InitializeLogFile(this);

            setContentView(R.layout.activity_launch);
            this.activityContext = getBaseContext();

            // Load the ECU settings from JSON
            strErr = new StringBuilder();
            bNextActivityReady = ECUsManager.LoadJSONSettings(activityContext, strErr);

            tvLaunch = findViewById(R.id.tv_LaunchIcon);
            // Moving on happens only on this tap, and only once the ECU settings are loaded.
            tvLaunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bNextActivityReady)
                        StartNextAct();
                    else
                        ActivityUtil.MakeToast(LaunchActivity.this, "Error loading ECU settings: " + strErr, false);
                }
            });
        }
        catch(Exception e)
        {
            Timber.e(e.toString());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void StartNextAct()
    {
        Intent intent = new Intent(activityContext, StartConfigModeActivity.class);
        startActivity(intent);
    }

    /*
    Returns true if App has been Initialized in this run already.
     */
    public static boolean GetInitializedStatus()
    {
        return bInitialized;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
