/*
 * Start-up choice screen with three buttons. One clears the stored file name and opens ECU
 * selection, one opens configuration loading, and one opens device programming. Programming opens
 * only when every screen of the current configuration is initialized; otherwise a toast is shown.
 * If the launch activity has not reported initialization, onCreate starts the package's launch
 * intent before setting up this screen.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import rush.gaugeart.Model.CurrentConfig;

import timber.log.Timber;

/**
 * Activity handles choice to create new configuration, load configuration or
 * scan for devices to program
 * 
 */
public class ConfigChoicesActivity extends Activity
{
	private static final String TAG = "rush.gaugeart.ConfigChoicesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Nothing returns after startActivity, so the layout and listeners below are still set up
		// in this case.
		if(LaunchActivity.GetInitializedStatus() == false)
		{
			Intent i = getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_choices);

		// All three buttons share one listener, which dispatches on the view id.
		findViewById(R.id.bttnCreateConf).setOnClickListener(onBtnClick);
		findViewById(R.id.bttnLoadConf).setOnClickListener(onBtnClick);
		findViewById(R.id.bttnStartConfig).setOnClickListener(onBtnClick);
	}

	private View.OnClickListener onBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
				case R.id.bttnCreateConf:
					// The file name is cleared before a new configuration is started.
					SaveConfigActivity.SetFileName(null);
					Intent intentSelectECUActivity = new Intent(
							getBaseContext(), SelectECUActivity.class);
					startActivity(intentSelectECUActivity);
					
					break;
				case R.id.bttnLoadConf:
					Intent intentLoadConfigActivity = new Intent(
							getBaseContext(), LoadConfigActivity.class);
					startActivity(intentLoadConfigActivity);
					break;
				case R.id.bttnStartConfig:
					if (CurrentConfig.AllScreensInitialized() == true)
					{
						Intent intentProgramDeviceActivity = new Intent(
								getBaseContext(), ProgramDeviceActivity.class);
						startActivity(intentProgramDeviceActivity);
					}
					else
					{
						MakeToast("A configuration is not loaded for programming.");
					}

					break;
				default: 
					break;
				}
			}catch (Exception e)
			{
				// Any exception raised in a branch shows this same not-loaded message, including
				// one thrown by the configuration check.
				MakeToast("A configuration is not loaded for programming.");
				Timber.e("Error: " + e.toString());
			}
		} /* end of onClick() */
	};

	/**
	 * Displays message in a toast window, which disappear after a short time 
	 * 
	 * @param message - message to be displayed 
	 * 
	 */
	void MakeToast(String message)
	{
		
		// Uses the base context rather than the activity, and shows the toast centred for the
		// short duration.
		Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();		
	
	}

	
}
