package rush.gaugeart;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import timber.log.Timber;

/**
 * This class provides communication service with Wifi Access Point.
 * 
 */
public class CommService
{
	public static final String TAG = "rush.gaugeart.CommService";
	/**
	 * Endpoint of the device server reached through the device's access point. A setting: a run
	 * can point it at another server.
	 */
	public static String strIPDeviceServer = "192.168.4.1";
	public static int defPort = 333;
	/**
	 * Thresholds are in dBm; a higher (less negative) value means a stronger signal.
	 */
	public static final int RSSI_THRESHOLD_GOOD = -60;
	public static final int RSSI_THRESHOLD_MEDIUM = -70;
	public static final int RSSI_THRESHOLD_WEAK = -80;

	
	/**
	 * Check Wifi turned ON
	 * 
	 * @return true if Wifi is enabled, false otherwise
	 * 
	 */
	public static boolean CheckWifiON(Context ctx)
	{
		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled() == false)
		{
			Timber.e("Wifi is turned OFF");
			return false;
		}
		return true;
	}

	/**
	 * Checks if correct Wifi Access point connected. Correct Access Point SSID
	 * must start with "gaugeART".
	 * 
	 * @return true if correct Access Point is connected, false if incorrect
	 *         Wifi Access Point is connected
	 */
	public static boolean CheckCorrectAPConnected(Context ctx)
	{
		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// getSSID returns the name wrapped in double quotes, so they are removed before comparing.
		String strSSID = wifiInfo.getSSID().replace("\"", "");
		// The exact name matches in any case, but the prefix test is case-sensitive. GAUGEART
		// passes, while GAUGEART1 fails.
		if (strSSID.equalsIgnoreCase("gaugeART")
				|| strSSID.startsWith("gaugeART"))
			;
		else
		{
			Timber.e("Connected to wrong Wifi Network. SSID must start with gaugeART");
			return false;
		}
		return true;
	}

	/*  End of CommService class */
}
