/*
 * Puts the connected gauge device into its bootloader programming mode over a TCP socket and reads
 * back its run code. When ECUs compatible with that code exist, it stores the run code and moves
 * on to the configuration choices. onCreate shows the current Wi-Fi name and starts runOnConnected
 * on a new thread. That worker does all network work and reaches the views only through
 * SetStatusText and SetWifiColor, which post to the UI thread. Each command is sent after clearing
 * the shared response list, and the matching reply is then read from it by index.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rush.gaugeart.Model.DispUtil;
import rush.gaugeart.Model.ECU;
import rush.gaugeart.Model.ECUsManager;
import rush.gaugeart.Model.EnMsgIDs_AppResps;
import rush.gaugeart.Model.EnMsgIDs_BLResps;
import rush.gaugeart.Model.RXPacketUtil;
import rush.gaugeart.Model.ResultIndex;
import rush.gaugeart.Model.TXPacketUtil;

import timber.log.Timber;

public class StartConfigModeActivity extends Activity {

    private static final String TAG = "rush.gaugeart.StartConfigModeActivity";

    /**
     * Synchronized because it is passed to the receive helper as a reference object and then read
     * by the worker at the index the helper returns.
     */
    List<byte[]> m_ListValidCommandReceived = Collections.synchronizedList(new ArrayList<byte[]>());

    TextView tvWifiName;
    TextView tvStatus;

    Socket socket = null;

    private Runnable runOnConnected = new Runnable() {
        public void run() {

            // Becomes true only after both device replies arrive, and drops back to false if no
            // ECU matches the run code; the finally block navigates only on true.
            boolean bEverythingHunkyDory = false;

            try {

                // Check if Wi-Fi is connected with a valid gaugeArt device
                boolean bWifiOn = CommService.CheckWifiON(getApplicationContext());
                if (!bWifiOn) {
                    SetStatusText("Wi-Fi is turned OFF. Turn it ON and try again.");
                    return;
                }

                boolean bIsValidSSIDConnected = CommService.CheckCorrectAPConnected(getApplicationContext());
                if (!bIsValidSSIDConnected) {
                    SetStatusText("The phone is not connected to a valid Wi-Fi access point. Connect to a valid gaugeART AP with the name containing 'gaugeART' in start");
                    return;
                }

            } catch (Exception e) {

                String strMessage = "An Error occurred: " + e.getMessage();
                Timber.e(strMessage);
                SetStatusText(strMessage);
                return;
            }

            try {
                try {
                    socket = new Socket(CommService.strIPDeviceServer, CommService.defPort);

                    SetStatusText("Entering Programming Mode.");

                    // Ask the device to reboot into Bootloader mode
                    byte[] bOutPacketReboot = TXPacketUtil.getBytes_App_RebootBLModeCmd();
                    Timber.d("Sending message type: " + DispUtil.GetFormattedByte(bOutPacketReboot[0]));
                    // Clearing first means the index returned for this reply cannot point at an
                    // entry left over from an earlier exchange.
                    m_ListValidCommandReceived.clear();
                    TXPacketUtil.txPacket(bOutPacketReboot, socket);
                    // The 4000 ms pause gives the device time to restart into the bootloader
                    // before the reply is awaited with a limit of 2000.
                    Thread.sleep(4000);
                    ResultIndex resPgmgModeRes = RXPacketUtil.AwaitMsgResponse(socket, EnMsgIDs_AppResps.MsgID_RebootBLMode, 2000, /*RefObj*/ m_ListValidCommandReceived);
                    if (!resPgmgModeRes.BResult) {
                        SetStatusText("Device could not enter Programming Mode.");
                        throw new Exception("Device could not enter Programming Mode.");
                    }


                    // Ask Bootloader device RunCode byte, and if not supported, advise and stop
                    byte[] bOutPacketRunCode = TXPacketUtil.getBytes_GetRunCodeCmd();
                    Timber.d("Sending message type: " + DispUtil.GetFormattedByte(bOutPacketRunCode[0]));
                    m_ListValidCommandReceived.clear();
                    TXPacketUtil.txPacket(bOutPacketRunCode, socket);
                    Thread.sleep(200);
                    ResultIndex resCheckCode = RXPacketUtil.AwaitMsgResponse(socket, EnMsgIDs_BLResps.MsgID_GetRunCode, 2000, /*RefObj*/ m_ListValidCommandReceived);
                    if (!resCheckCode.BResult) {
                        SetStatusText("Device could not provide configuration information.");
                        throw new Exception("Device could not provide configuration information.");
                    }

                    bEverythingHunkyDory = true;

                    // RunCode is needed to fetch the list of ECUs that are compatible
                    List<ECU> lstCompatibleECUs = ECUsManager.GetCompatibleECUs(m_ListValidCommandReceived.get(resCheckCode.Index)[1]);
                    if (lstCompatibleECUs.size() == 0) {
                        ActivityUtil.MakeToast(/*referenceActivity*/StartConfigModeActivity.this, getString(R.string.str_setup_runcode_invalid), true);
                        Thread.sleep(1000);
                        bEverythingHunkyDory = false;
                    }
                } catch (Throwable t) {
                    // any failure while talking to the device means it is not set up
                    bEverythingHunkyDory = false;
                    throw t;
                }

                Thread.sleep(10);
                if (!bEverythingHunkyDory) {
                    SetStatusText(getString(R.string.str_setup_cmd_failed));
                } else {
                    // The run code saved to preferences comes from ECUsManager.getHWRunByte rather
                    // than straight from the reply packet.
                    byte runCode = ECUsManager.getHWRunByte();
                    ECUsManager.SavePref_RunCode(getBaseContext(), runCode);
                    SetStatusText(getString(R.string.str_setup_cmd_success));
                    SetWifiColor(Color.GREEN);
                    Thread.sleep(1000);
                }

            } catch (Exception e) {

                String strMessage = "An Error occurred: " + e.getMessage();
                Timber.e(strMessage);
                SetStatusText(strMessage);

            } finally {
                try {
                    if (null != socket && !socket.isClosed()) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Navigation happens after the socket is closed; finish removes this screen so
                // going back does not start the reboot sequence again.
                if (bEverythingHunkyDory) {
                    // Continue to the configuration choices
                    Intent intent = new Intent(getBaseContext(), ConfigChoicesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (!LaunchActivity.GetInitializedStatus()) {
            Context context = getBaseContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is added because FLAG_ACTIVITY_CLEAR_TASK only takes effect
            // together with it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Ends here, so the device is not rebooted before the app is initialized.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_config_mode);

        tvStatus = findViewById(R.id.tv_config_status);
        tvWifiName = findViewById(R.id.tv_wifiName);

        String wifiName = ActivityUtil.GetWifiName(StartConfigModeActivity.this);
        // The name is shown green when it contains the gaugeART text and red otherwise; the worker
        // turns it green later after a successful setup.
        if (wifiName.contains("gaugeART")) {
            tvWifiName.setTextColor(Color.GREEN);
        } else {
            tvWifiName.setTextColor(Color.RED);
        }
        tvWifiName.setText(wifiName);

        Thread serviceStartThread = new Thread(runOnConnected);
        serviceStartThread.start();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Both helpers can be called from the worker thread because they post the view update through
     * runOnUiThread.
     */
    private void SetStatusText(final String strStatus){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(strStatus);

            }
        });
    }

    private void SetWifiColor(final int color){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvWifiName.setTextColor(color);

            }
        });
    }
}
