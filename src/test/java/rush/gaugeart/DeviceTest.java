/*
 * Runs config mode and device programming against a GaugeDevice listening on a local port. The app
 * reaches it because CommService's static host and port are pointed at it and the expected Wi-Fi
 * network is joined. Failure paths use either a port that was bound and then closed, so connecting
 * is refused, or reply entries on the device that make it refuse a step. Each flow is waited on
 * with waitFor. It is then checked through the status text, the main-menu button, what the device
 * stored in its eeprom and flash maps, and the next started activity.
 */
package rush.gaugeart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.List;

import gaugedevice.GaugeDevice;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.ECUsManager;
import rush.gaugeart.Model.EEPROMSettings;
import rush.gaugeart.Model.GaugeSelections;

/**
 * Talks to the device stand-in from stubs/ over TCP on 127.0.0.1.
 */
public class DeviceTest extends AppHarness {
    private GaugeDevice device;

    /**
     * gaugeART-52 is the network name the app accepts; HomeNetwork is rejected in
     * configModeShowsWhyItFails.
     */
    private void useDevice() throws Exception {
        device = new GaugeDevice((byte) 1);
        CommService.strIPDeviceServer = "127.0.0.1";
        CommService.defPort = device.getPort();
        joinWifi("gaugeART-52");
    }

    @After
    public void stopDevice() throws Exception {
        // device stays null in tests that never call useDevice.
        if (device != null)
            device.close();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void enteringConfigModeSavesRunCodeAndOpensChoices() throws Exception {
        useDevice();
        // The run code starts at 0, so reading 1 afterwards shows that config mode stored a new
        // value.
        ECUsManager.SavePref_RunCode(context, (byte) 0);
        StartConfigModeActivity activity = Robolectric.buildActivity(StartConfigModeActivity.class).setup().get();

        waitFor(20000, () -> activity.isFinishing());
        assertEquals(text(activity.findViewById(R.id.tv_config_status)), ConfigChoicesActivity.class, nextStarted(activity));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(ECUsManager.PREF_KEY_RUNBYTE, 0));
    }

    private static void pointAtClosedPort() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket leaves nothing listening
        // there.
        try (ServerSocket closed = new ServerSocket(0)) {
            CommService.strIPDeviceServer = "127.0.0.1";
            CommService.defPort = closed.getLocalPort();
        }
    }

    private static void assertConfigModeShows(String expected) throws Exception {
        StartConfigModeActivity activity = Robolectric.buildActivity(StartConfigModeActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.tv_config_status);
        waitFor(5000, () -> text(status).contains(expected));
        assertTrue(text(status), text(status).contains(expected));
        // Failing config mode must not move on to another screen.
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void configModeShowsWhyItFails() throws Exception {
        joinWifi("HomeNetwork");
        assertConfigModeShows("not connected to a valid Wi-Fi access point");
        joinWifi("gaugeART-52");
        pointAtClosedPort();
        // The right network but no listener puts the socket's refusal into the status.
        assertConfigModeShows("An Error occurred: Connection refused");
    }

    private void loadSavedConfiguration() throws Exception {
        CurrentConfig.Initialize("Demo ECU A", context);
        GaugeSelections screen = CurrentConfig.GetSelectionObj(0);
        // Two gauges on screen 0, with calculation indexes 1 and 2.
        screen.setGaugeCount(2);
        screen.setSelectedCalc(0, 1);
        screen.setSelectedCalc(1, 2);
    }

    private static ActivityController<ProgramDeviceActivity> programming() {
        return Robolectric.buildActivity(ProgramDeviceActivity.class);
    }

    private void programUntil(ActivityController<ProgramDeviceActivity> controller, long timeoutMs, String expected) throws Exception {
        controller.setup();
        TextView status = controller.get().findViewById(R.id.tvProgrammingStatus);
        View mainMenu = controller.get().findViewById(R.id.bttnProgGotoMain);
        // Both the final status and an enabled main-menu button are needed.
        waitFor(timeoutMs, () -> text(status).equals(expected) && mainMenu.isEnabled());
        // The activity is torn down before the assertions, so teardown happens even when they
        // fail.
        controller.pause().stop().destroy();
        assertEquals(expected, text(status));
        assertTrue(mainMenu.isEnabled());
    }

    @Test
    public void programmingWritesEepromAndFirmwareAndStartsGauge() throws Exception {
        useDevice();
        loadSavedConfiguration();
        programUntil(programming(), 90000, "Sent program start command to device successfully.");

        List<EEPROMSettings> settings = CurrentConfig.GetEEPROMSettingsData();
        // Each EEPROM settings entry is written at its own address, padded to whole 4-byte words.
        // The two entries here sit 0x800, or 2048 bytes, apart.
        assertArrayEquals(CurrentConfig.PadArray_4Bytes(settings.get(0).getSettingBytes()), device.eeprom.get(0x53800));
        assertArrayEquals(CurrentConfig.PadArray_4Bytes(settings.get(1).getSettingBytes()), device.eeprom.get(0x54000));
        // The hex asset holds data at 0x9000 and, past an extended linear address record, at 0x10000.
        assertEquals(2, device.flash.size());
        byte[] first = device.flash.get(0x9000);
        // Each flash write is one block of GetProgBlockSize bytes, keyed by its start address.
        assertEquals(CurrentConfig.GetProgBlockSize(), first.length);
        assertArrayEquals(new byte[]{0x10, 0x11, 0x12, 0x00, 0x14}, java.util.Arrays.copyOf(first, 5));
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x01, 0x00, 0x03}, java.util.Arrays.copyOf(device.flash.get(0x10000), 5));
    }

    @Test
    public void programmingWithoutDeviceShowsFailure() throws Exception {
        joinWifi("gaugeART-52");
        pointAtClosedPort();
        loadSavedConfiguration();
        // No listener on the port gives the configuration-memory failure.
        programUntil(programming(), 15000, "Failed to program Configuration memory. Aborting");
    }

    @Test
    public void programmingRefusedByDeviceShowsFailureAndFreesMainMenu() throws Exception {
        useDevice();
        // With this reply entry the device refuses, and programming ends with the main menu
        // enabled.
        device.replies.put(100, 0);
        loadSavedConfiguration();
        programUntil(programming(), 45000, "Failed to program Configuration memory. Aborting");
    }

    @Test
    public void refusedFirmwareBlockShowsFailureAndFreesMainMenu() throws Exception {
        useDevice();
        device.replies.put(4, 0);
        loadSavedConfiguration();
        ActivityController<ProgramDeviceActivity> controller = programming();
        // Only one try is allowed, so the first refused block ends programming at once.
        controller.get().MAX_TRIES_FLASH = 1;
        programUntil(controller, 45000, "Error in Writing Flash");
        // No flash block was stored.
        assertTrue(device.flash.isEmpty());
    }

    private static void assertEndsWhenInterrupted(ProgramDeviceActivity activity, String waitingOn) throws Exception {
        TextView status = activity.findViewById(R.id.tvProgrammingStatus);
        waitFor(15000, () -> text(status).startsWith(waitingOn));
        assertTrue(text(status), text(status).startsWith(waitingOn));
        // The worker is interrupted while it waits and must finish within the 2 s given to join.
        activity.thread.interrupt();
        activity.thread.join(2000);
        assertFalse(activity.thread.isAlive());
    }

    @Test
    public void workerStopsWhenInterruptedWhileWaiting() throws Exception {
        joinWifi("gaugeART-52", -90);
        pointAtClosedPort();
        loadSavedConfiguration();
        ActivityController<ProgramDeviceActivity> weak = programming().setup();
        // A -90 dBm signal leaves the worker waiting on the low-signal message.
        assertEndsWhenInterrupted(weak.get(), "Received signal strength is low");
        weak.pause().stop().destroy();

        useDevice();
        device.replies.put(100, 0);
        ActivityController<ProgramDeviceActivity> refused = programming().setup();
        // A refusing device leaves the worker in the retry loop instead.
        assertEndsWhenInterrupted(refused.get(), "Possible WiFi interference. Retrying...");
        refused.pause().stop().destroy();
    }

    @Test
    public void leavingDuringProgrammingDoesNotWaitForTheDevice() throws Exception {
        useDevice();
        device.replies.put(100, -1);
        loadSavedConfiguration();
        ActivityController<ProgramDeviceActivity> controller = programming().setup();
        TextView status = controller.get().findViewById(R.id.tvProgrammingStatus);
        waitFor(5000, () -> text(status).equals("Entering Programming Mode."));
        // The -50 dBm shown comes from joinWifi's default.
        assertEquals("Rssi Value: -50 dBm", text(controller.get().findViewById(R.id.tvRssiProg)));

        long start = System.currentTimeMillis();
        controller.pause().stop().destroy();
        // Destroying the activity while programming is still under way must return in under 2 s.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
