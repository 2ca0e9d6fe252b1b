package rush.gaugeart;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * This class provides useful methods for the activity.
 * 
 */
public class ActivityUtil
{
	/**
	 * Displays message in a toast window, which disappears after a short time
	 * 
	 * @param activity
	 *            - reference to source activity
	 * @param message
	 *            - message to be displayed
	 * @param onUiThread
	 *            - true to show the toast via the activity's UI thread,
	 *            useful in case if multiple threads try to display toast
	 *            message; false to show it directly
	 * 
	 */
	public static void MakeToast(final Activity activity,
			final String message, boolean onUiThread)
	{
		// With false, the toast is built on the calling thread, which must have a Looper, normally
		// the UI thread.
		if (onUiThread == false)
		{
			Toast toast = Toast.makeText(
					activity, message,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			// Posting to the UI thread lets worker threads show a toast.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast toast = Toast.makeText(activity, message,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	/**
	 * This method can be used only from API level 29, where WifiNetworkSpecifier
	 * exists; on older levels it does nothing
	 * 
	 */
	public static void ConnectToWifiNetwork(Context context, String SSID,
			String password, ConnectivityManager.NetworkCallback networkCallback)
	{
		// The outcome arrives only through networkCallback; nothing is returned here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
					.setSsid(SSID).setWpa2Passphrase(password).build();

			NetworkRequest request = new NetworkRequest.Builder()
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.setNetworkSpecifier(specifier).build();

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager
					.requestNetwork(request, networkCallback);
		}
	}

	/**
	 * Method works before API level 21.
	 * 
	 * @return true in case of connection to WIFI was successful, false if no
	 * 
	 */
	public static boolean ConnectToWifiLessAPI21(Context context, String SSID,
			String password)
	{
		if (Build.VERSION.SDK_INT < 21)
		{
			WifiConfiguration conf = new WifiConfiguration();
			// WifiConfiguration expects the SSID and passphrase wrapped in double quotes, e.g.
			// MyNet becomes "MyNet".
			conf.SSID = String.format("\"%s\"", SSID);
			conf.preSharedKey = String.format("\"%s\"", password);

			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			int netId = wm.addNetwork(conf);
			// Disconnecting first, then enabling with disableOthers set to true, makes the
			// reconnect target the newly added network.
			wm.disconnect();
			wm.enableNetwork(netId, true);
			// This reports whether the reconnect request was accepted, not whether the link came
			// up.
			return wm.reconnect();
		}
		// Always false on API level 21 and above.
		return false;
	}

	/**
	 * Get RSSI for connected WIFI network
	 * 
	 * @return RSSI value of the connected network
	 * 
	 */
	public static int GetRssiConnectedNetwork(Context context)
	{
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// The value is in dBm; compare it against the CommService thresholds.
		return wifiInfo.getRssi();
	}

	/**
	 * Get connected Wifi name
	 * 
	 * @return - Wifi network name (SSID), or "Error" if it could not be read.
	 * Note that last and first characters are a double quote.
	 * 
	 */
	public static String GetWifiName(Context context)
	{
		try
		{
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			return wifiInfo.getSSID();
		} catch (Exception e)
		{
			Log.e("ActivityUtil", e.toString());
		}
		return "Error";
	}

}
