/*
 * Gives each test a freshly started app: before every test it mounts external storage, launches
 * LaunchActivity and keeps the application context. Subclasses then join Wi-Fi, run what is queued
 * on the main looper and read which activity an activity started. Worker threads post to the main
 * looper, so waitFor alternates running it with short sleeps until a condition holds.
 */
package rush.gaugeart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

import rush.gaugeart.Model.ECUsManager;

/**
 * The host's part for the tests: external storage mounted and the app started through
 * LaunchActivity, as a phone has it; Wi-Fi joined through Robolectric's shadows; waiting on the
 * app's worker threads while the main looper runs what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Context context;

    @Before
    public void startApp() {
        // Storage is mounted before LaunchActivity is set up, so the launch already sees it.
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ECUsManager.GetCompatibleECUs((byte) 1);
    }

    /**
     * The default of -50 dBm is the signal strength DeviceTest later expects on the programming
     * screen.
     */
    protected void joinWifi(String ssid) {
        joinWifi(ssid, -50);
    }

    protected void joinWifi(String ssid, int rssi) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(wm).setConnectionInfo(info);
    }

    /**
     * Runs the tasks posted so far to the main looper, on the test thread.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Never fails on timeout: it just stops polling, and callers assert afterwards. The last idle
     * runs whatever was posted as the condition became true.
     */
    protected static void waitFor(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * Returns null when nothing was started. Each call consumes one started intent, so successive
     * calls see successive starts.
     */
    protected static Class<?> nextStarted(Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
