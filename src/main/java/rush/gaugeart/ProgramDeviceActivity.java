/*
 * Runs the device programming sequence over a TCP socket on a worker thread. It waits for usable
 * signal strength, then reboots the device into bootloader mode and checks its run code. Next it
 * erases and rewrites the EEPROM settings, sends a CRC so the device can decide whether flash
 * needs rewriting, writes flash block by block if so, and finally sends the jump-to-user-program
 * command. A second thread polls RSSI every 250 ms and shares lastRssi with the worker, and all
 * widget changes are posted through runOnUiThread helpers. Every command goes through DoWithRetry,
 * which refills m_ListValidCommandReceived; callers then read the reply at the returned index
 * before the next command clears it.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import rush.gaugeart.Model.CRC16;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.DispUtil;
import rush.gaugeart.Model.ECUsManager;
import rush.gaugeart.Model.EEPROMSettings;
import rush.gaugeart.Model.EnMsgIDs_BLResps;
import rush.gaugeart.Model.RXPacketUtil;
import rush.gaugeart.Model.ResultIndex;
import rush.gaugeart.Model.TXPacketUtil;

import timber.log.Timber;

public class ProgramDeviceActivity extends Activity{

    TextView tvProgrammingStatus;
    TextView tvRssi;
    Button bttnMainMenu;
    ProgressBar pbEEPROM;
    ProgressBar pbFLASH;

    Thread thread;
    Thread threadRssi;

    int lastRssi;

    /**
     * Filled by ParseFlashHexRecords and covered whole by the CRC sent to the device; its length
     * must be a multiple of the programming block size or the flash phase aborts.
     */
    byte binArray[] = new byte[(int)CurrentConfig.GetRegionForBinPreparation().getLength()];

    /**
     * Attempts DoWithRetry gets for each EEPROM write command; MAX_TRIES_FLASH below is the same
     * for each flash block.
     */
    int MAX_TRIES_EEPROM = 10;
    int MAX_TRIES_FLASH = 10;

    /**
     * Replies gathered by RXPacketUtil.AwaitMsgResponse; DoWithRetry clears it before every send,
     * so an index from one call is only meaningful until the next call, and byte [1] of a reply is
     * read as its status.
     */
    List<byte[]> m_ListValidCommandReceived = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Restart from the launcher if the app was not initialized
        if(!LaunchActivity.GetInitializedStatus()){
            // This screen then ends at once, so nothing is sent to the device.
            Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
            // Activity requires super.onCreate before finishing, or the framework throws.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        Timber.d("onCreate Called");

        setContentView(R.layout.activity_program_device);

        tvProgrammingStatus = findViewById(R.id.tvProgrammingStatus);
        bttnMainMenu = findViewById(R.id.bttnProgGotoMain);
        pbEEPROM = findViewById(R.id.pbEEPROM);
        pbFLASH = findViewById(R.id.pbFlashProg);
        tvRssi = findViewById(R.id.tvRssiProg);

        bttnMainMenu.setOnClickListener(onBtnClick);
        BttnCfg_AllDisable();
        // Keeps the display on for the whole sequence.
        findViewById(R.id.layoutProgramming).setKeepScreenOn(true);

        // The worker's signal check starts from a real reading, not from 0.
        lastRssi = ActivityUtil.GetRssiConnectedNetwork(this);
        // The programming worker and the RSSI poller run side by side; both are stopped by
        // ForcefullyDisconnect.
        thread = new Thread(runProgrammingSequence);
        thread.start();
        threadRssi = new Thread(runUpdateRSSI);
        threadRssi.start();

    }

    void BttnCfg_AllDisable(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bttnMainMenu.setEnabled(false);
            }
        });
    }

    /**
     * Success and failure both only re-enable the main menu button; the status text tells the
     * outcomes apart.
     */
    void BttnCfg_OnSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bttnMainMenu.setEnabled(true);
            }
        });
    }

    void BttnCfg_OnFailure(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bttnMainMenu.setEnabled(true);
            }
        });
    }

    void SetEEPROMMax(final int size){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbEEPROM.setMax(size);
            }
        });
    }

    /**
     * Reads the current value on the UI thread and adds to it, so posted increments accumulate;
     * settings of 16 and 32 bytes against a max of 48 end at 48.
     */
    void AddEEPROMProgress(final int prog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currProg = pbEEPROM.getProgress();
                pbEEPROM.setProgress(currProg+prog);
            }
        });
    }

    void SetFLASHMax(final int size){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbFLASH.setMax(size);
            }
        });
    }

    /**
     * Sets an absolute position, unlike the EEPROM bar which is incremented.
     */
    void SetFLASHProgress(final int prog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbFLASH.setProgress(prog);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the workers when the screen goes away so no command keeps running against the
        // device.
        ForcefullyDisconnect();
        Timber.d("onDestroy Called");
    }

    /**
     * Closes the socket, then interrupts and joins both workers. Closing first ends a wait for a
     * reply at once, so join blocks the caller only until each worker sees its interrupt. Calling
     * it again finds the threads dead.
     */
    private void ForcefullyDisconnect(){
        try{
            if(socket != null && socket.isConnected())
                socket.close();
        }catch(Exception e){
            Timber.e(e.toString());
        }
        try{
            if(thread.isAlive()) {
                thread.interrupt();
                thread.join();
            }if(threadRssi.isAlive()){
                threadRssi.interrupt();
                threadRssi.join();
            }
            // Asks the framework to rebuild the options menu once the workers are stopped.
            invalidateOptionsMenu();
        }catch(Exception e){
            Timber.e(e.toString());
        }
    }

    private void StartUserFirmware(){
        try{

            // Jump command with a 1000 ms reply timeout and 20 attempts; only a status byte of 1
            // ends the retries early.
            ResultIndex result = DoWithRetry(TXPacketUtil.getBytes_JumpUserProgramCmd(), "Starting User Firmware", EnMsgIDs_BLResps.MsgID_JumpUserProgram, 1000, 20, false);
            boolean possPos = RXPacketUtil.CheckIsPositiveResponse(result, m_ListValidCommandReceived.get(result.Index));

            if(possPos)
                SetStatusText("Sent program start command to device successfully.");
            else
                SetStatusText("There was a problem sending the command to start user program.");

            // Short pause after the jump command before this method returns to the end of the
            // worker.
            Thread.sleep(100);
        }catch(Exception e){
            Timber.e("Error: "+e.toString());
        }
    }

    private void SetStatusText(final String strStatus){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvProgrammingStatus.setText(strStatus);
            }
        });
    }

    Socket socket;

    /**
     * The button is enabled only after the sequence ends; it stops both workers before returning
     * to ConfigChoicesActivity, with CLEAR_TOP so that existing screen is brought back.
     */
    private View.OnClickListener onBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int viewID = v.getId();
                if(viewID == R.id.bttnProgGotoMain){
                    ForcefullyDisconnect();
                    Intent intent = new Intent(getBaseContext(), ConfigChoicesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }catch(Exception e){
                Timber.e("Error: "+e.toString());
            }
        }
    };

    Runnable runUpdateRSSI = new Runnable() {
        @Override
        public void run() {
            try{
                // threadRssi is this thread, so the loop ends on interrupt; an interrupt during
                // sleep throws InterruptedException, which is caught below and also ends it.
                while(!threadRssi.isInterrupted()){
                    final int currentRssi = ActivityUtil.GetRssiConnectedNetwork(ProgramDeviceActivity.this);
                    // Shared with the programming worker, whose start-up wait reads this value.
                    lastRssi = currentRssi;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RssiUpdate(currentRssi);
                        }
                    });
                    Thread.sleep(250);
                }
            }catch(Exception e){
                Timber.e(e);
            }
        }
    };

    Runnable runProgrammingSequence = new Runnable() {
        Thread thisThread;
        @Override
        public void run() {
            // Kept so the EEPROM and flash loops can test this worker's interrupt flag.
            thisThread = Thread.currentThread();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Re-reads the poller's value every 250 ms until it rises above the weak threshold; an
            // interrupt ends the worker before anything is sent.
            while(lastRssi <= CommService.RSSI_THRESHOLD_WEAK){
                try {
                    SetStatusText("Received signal strength is low, bring phone closer to device and try again");
                    Thread.sleep(250);
                    if(thread.isInterrupted()){
                        Timber.w("Stopped due to thread interruption");
                        return;
                    }
                }catch(Exception e){
                    Timber.w("Stopped due to thread interruption");
                    return;
                }
            }
            SetStatusText("RSSI OK, starting programming");

            // Sum of all setting lengths is the EEPROM bar's max, and ProgramEEPROM adds the same
            // lengths, so settings of 64 and 128 bytes give a max of 192 that fills exactly.
            int totalBytes = 0;

            try{
                for(EEPROMSettings eesettings : CurrentConfig.GetEEPROMSettingsData()){
                    totalBytes+=eesettings.getSettingBytes().length;
                }
                SetEEPROMMax(totalBytes);
                m_ListValidCommandReceived.clear();
            }catch(Exception e){
                Timber.e(e.toString());
                ActivityUtil.MakeToast(ProgramDeviceActivity.this, "Error loading EEPROM Configuration data.", true);
                return;
            }

            // Every check below throws on failure, so the first failed step skips the rest of the
            // configuration phase and lands in the failure branch after the catch.
            boolean bStatus = true;
            try {
                if(!CommService.CheckWifiON(getApplicationContext())){
                    ActivityUtil.MakeToast(ProgramDeviceActivity.this, "Wi-Fi is turned OFF. Turn it ON and try again.", true);
                    throw new Exception("Wi-Fi is turned OFF. Turn it ON and try again.");
                }
                if(!CommService.CheckCorrectAPConnected(getApplicationContext())){
                    ActivityUtil.MakeToast(ProgramDeviceActivity.this, "Not connected to the correct Access point.", true);
                    throw new Exception("Not connected to the correct Access point.");
                }
                // The Socket constructor connects or throws, and either way ends the configuration
                // phase if the device cannot be reached.
                socket = new Socket(CommService.strIPDeviceServer, CommService.defPort);
                if(!socket.isConnected()){
                    SetStatusText(getString(R.string.str_setup_wifi_failed) );
                    Timber.e("Unable to connect to device");
                    BttnCfg_OnFailure();
                    throw new Exception("Unable to connect to device.");
                }
                Timber.d("Connected Successfully");

                // Bootloader reboot with a 6000 ms timeout and 10 attempts; the 3500 ms sleep
                // after it gives the device time to restart before the next command.
                final ResultIndex resRebootBootloaderMode = DoWithRetry(TXPacketUtil.getBytes_App_RebootBLModeCmd(), "Entering Programming Mode.", EnMsgIDs_BLResps.MsgID_RebootBLMode, 6000, 10, false);
                boolean isValidRebootedBLMode = RXPacketUtil.CheckIsPositiveResponse(resRebootBootloaderMode, m_ListValidCommandReceived.get(resRebootBootloaderMode.Index));
                if(!isValidRebootedBLMode)
                    throw new Exception("Device did not enter programming mode.");
                Thread.sleep(3500);

                final ResultIndex reschk = DoWithRetry(TXPacketUtil.getBytes_GetRunCodeCmd(), "Verifying configuration information.", EnMsgIDs_BLResps.MsgID_GetRunCode, 6000, 10, false);
                // BResult alone suffices here because DoWithRetry marks a GetRunCode reply as
                // positive whenever its status byte is below 251.
                boolean isValidResChk = reschk.BResult;
                if(!isValidResChk){
                    throw new Exception("Device did not provide configuration information.");
                }

                byte[] bytesChkDevice = m_ListValidCommandReceived.get(reschk.Index);
                // Byte [1] of the run-code reply must equal the byte ECUsManager expects; a
                // mismatch stops before anything is erased.
                byte bHWRunByte = bytesChkDevice[1];
                byte intendedHWRunByte = ECUsManager.getHWRunByte();
                if(intendedHWRunByte != bHWRunByte){
                    SetStatusText(" The configuration information does not match initial value. Aborting.");
                    throw new Exception(" The configuration information does not match initial value. Aborting.");
                }
                else
                    Timber.d("Device run code matches initial value:"+String.format("0x%02x",bHWRunByte));
                Thread.sleep(1000);

                // The stored configuration is erased before the new settings are written.
                final ResultIndex resEraseEEPROM = DoWithRetry(TXPacketUtil.getBytes_EEPROM_ERASE_Settings(), "Erasing existing configuration from gauge.", EnMsgIDs_BLResps.MsgID_EEPROMSettingsErase, 5000, 10, false);
                boolean isValidEraseEEPROM = RXPacketUtil.CheckIsPositiveResponse(resEraseEEPROM, m_ListValidCommandReceived.get(resEraseEEPROM.Index));
                if(!isValidEraseEEPROM)
                    throw new Exception("Device did not erase the configuration.");
                Thread.sleep(1000);

                ProgramEEPROM_DSPIC33EEP512GP502();

                Thread.sleep(1000);
            }catch(Exception e){
                bStatus = false;
                Timber.e("Error in Configuration Writing: "+e.toString());
            }
            try {
                // A failed configuration phase pauses 3000 ms, reports, re-enables the button and
                // returns, so flash is never touched.
                if(!bStatus) {
                    Thread.sleep(3000);
                    SetStatusText("Failed to program Configuration memory. Aborting");
                    ActivityUtil.MakeToast(ProgramDeviceActivity.this, "Failed to program Configuration memory. Aborting", true);
                    BttnCfg_OnFailure();
                    return;
                }
                else{
                    SetStatusText("Configuration Programming completed.");
                    Timber.d("Configuration Programming completed.");
                    Thread.sleep(200);
                }
            }catch(Exception e){
                ActivityUtil.MakeToast(ProgramDeviceActivity.this, "There was a problem starting firmware programming" ,true);
                Timber.e(e.toString());
                BttnCfg_OnFailure();
                return;
            }

            // Reset so the flash phase reports only its own outcome.
            bStatus = true;
            boolean bSoftwareUpdateApplied = false;

            long start = System.currentTimeMillis();

            // Start address of the flash region; the block at offset i of binArray is written to
            // this address plus i.
            int FLASH_PLACE_HOLDER = (int)CurrentConfig.GetRegionForBinPreparation().getAddressStart();
            try{
                boolean bParsed = CurrentConfig.ParseFlashHexRecords(getBaseContext(), binArray);
                CRC16 crc = new CRC16();
                // The CRC is computed over the whole array and sent to the device, which uses it
                // to report whether flash needs rewriting.
                short CRC16_NormalCCITT = crc.MakeCRCStuffArray(binArray);

                if(!bParsed){
                    SetStatusText("Failed to parse Hex File");
                    throw new Exception("Failed to parse Hex File");
                }
                // With a block size of 256, a 4096-byte array gives 16 blocks; a 4100-byte array
                // aborts here.
                if((binArray.length % CurrentConfig.GetProgBlockSize()) != 0){
                    SetStatusText("Firmware data to write is not block aligned. Aborting.");
                    throw new Exception("Firmware data to write is not block aligned. Aborting.");
                }
                SetFLASHMax(binArray.length);

                // acceptRespAsPos is true so any status byte counts as a reply; the byte is
                // interpreted below, and the 15000 ms timeout allows for the device's check.
                ResultIndex resEraseChk = DoWithRetry(TXPacketUtil.getBytes_ERASE_USERAPP_CRC(CRC16_NormalCCITT), "Checking firmware if it requires update...", EnMsgIDs_BLResps.MsgID_EraseUserAppCRC, 15000, 10, true);
                if(!resEraseChk.BResult){
                    throw new Exception("No response to the firmware check.");
                }
                // 0xFB means no write and straight to the user program, 0xFC aborts, and 0x01 or
                // any other value leads to block writing.
                byte bResult = m_ListValidCommandReceived.get(resEraseChk.Index)[1];
                if(bResult == (byte)0xFB){
                    Timber.d("CAN Gauge software is up to date. Starting user program.");
                    SetStatusText("CAN Gauge software is up to date. Starting user program.");
                }
                else if(bResult == (byte)0xFC){
                    Timber.d("Operation for Firmware was required and it FAILED. Aborting.");
                    SetStatusText("Operation for Firmware was required and it FAILED. Aborting.");
                    throw new Exception("Operation for Firmware was required and it FAILED. Aborting.");
                }else if(bResult == (byte)0x01){
                    Timber.d("Operation for Firmware was required and it SUCCEEDED. Proceeding.");
                    SetStatusText("Operation for Firmware was required and it SUCCEEDED. Proceeding.");
                    bSoftwareUpdateApplied = true;
                }else
                    bSoftwareUpdateApplied = true;

                m_ListValidCommandReceived.clear();

                int WRITE_LEN = CurrentConfig.GetProgBlockSize();

                int binLen, i;
                Thread.sleep(1000);

                if(bSoftwareUpdateApplied) {
                    Thread.sleep(500);

                    SetStatusText("Programming Flash");
                    Timber.d("Programming Flash");

                    if(thisThread.isInterrupted()) {
                        SetStatusText("Flashing operation was aborted.");
                        throw new Exception("Flashing operation was aborted.");
                    }

                    // Steps one block at a time; the 5 ms sleep and interrupt check before each
                    // block let ForcefullyDisconnect stop the loop between writes.
                    for (i = 0, binLen = binArray.length; i < binLen; i += CurrentConfig.GetProgBlockSize()) {
                        Thread.sleep(5);
                        if(thisThread.isInterrupted()) {
                            SetStatusText("Firmware writing operation was aborted.");
                            throw new Exception("Firmware writing operation was aborted.");
                        }
                        int currentAddress = FLASH_PLACE_HOLDER + i;

                        byte[] byteToSend = new byte[CurrentConfig.GetProgBlockSize()];
                        System.arraycopy(binArray, i, byteToSend, 0, WRITE_LEN);

                        // Blocks that IsByteBufferBlank reports blank are skipped without a
                        // command, but the progress bar still advances past them.
                        boolean bShouldTransmit = !TXPacketUtil.IsByteBufferBlank(byteToSend);
                        if (bShouldTransmit) {

                            //zero every fourth byte of the block
                            int iChk = 3, len = byteToSend.length;
                            // For an 8-byte block this clears indexes 3 and 7, before the block is
                            // sent.
                            while (iChk <= (len - 1)) {
                                byteToSend[iChk] = 0;
                                iChk += 4;
                            }
                            // The label divides the offset by 1024, so offset 2048 shows "#2";
                            // blocks smaller than 1024 share a number.
                            String msgFlash = "Firmware programming #" + (i / 1024);
                            ResultIndex resProgram = DoWithRetry(TXPacketUtil.getBytes_ProgramByteArrayCmd(currentAddress, byteToSend), msgFlash, EnMsgIDs_BLResps.MsgID_ProgramByteArray, 4500, MAX_TRIES_FLASH, false);
                            boolean possPos = RXPacketUtil.CheckIsPositiveResponse(resProgram, m_ListValidCommandReceived.get(resProgram.Index));

                            if(!possPos)
                                throw new Exception("Unable to write firmware at 0x" + String.format("%X", currentAddress));
                        }
                        // Absolute position after this block, so the last block reaches
                        // binArray.length, the bar's max.
                        SetFLASHProgress(CurrentConfig.GetProgBlockSize() + i);
                    }
                }
                Thread.sleep(2000);
            }catch(Exception e){
                bStatus = false;
                String sMsg = e.getMessage();

                // A null exception message leaves an empty log line; a blank one gets the generic
                // text.
                if(sMsg != null){
                    if(sMsg.trim().length() > 0)
                        sMsg = "Error in Writing Firmware : "+sMsg;
                    else
                        sMsg = "Error in Writing Firmware";
                }
                else
                    sMsg = "";

                SetStatusText("Error in Writing Flash");
                Timber.e(sMsg);
            }

            long end = System.currentTimeMillis();
            // Milliseconds since the flash phase began, shown in whole seconds, so 95400 ms
            // displays as 95.
            long totalTime = end - start;
            // Both success branches re-enable the button and send the jump command; a failure only
            // re-enables the button.
            if(bSoftwareUpdateApplied){
                if (bStatus) {
                    String statusString = "Firmware programming COMPLETE. Time taken in secs: " + (totalTime/1000);
                    SetStatusText(statusString);
                    Timber.d(statusString);
                    BttnCfg_OnSuccess();
                    StartUserFirmware();
                }
                else{
                    BttnCfg_OnFailure();
                }
            }else{
                if(bStatus){
                    SetStatusText("No firmware update required. Starting gauge.");
                    Timber.d("No firmware update required. Starting gauge.");
                    BttnCfg_OnSuccess();
                    StartUserFirmware();
                }else
                    BttnCfg_OnFailure();
            }
        }

        // Called within the configuration phase's try block, so any exception here, including an
        // abort by interrupt, marks that phase failed. Each setting is split by TXPacketUtil into
        // write commands, and every command must get a positive reply before the next is sent.
        private void ProgramEEPROM_DSPIC33EEP512GP502() throws Exception{

            int currentPlaceHolder;

            for(EEPROMSettings eesettings : CurrentConfig.GetEEPROMSettingsData()){
                List<byte[]> eepromWriteCmds = TXPacketUtil.getBytes_EEPROMWriteArrayCmd(eesettings.getAddress(), eesettings.getSettingBytes());

                Thread.sleep(5);

                if(thisThread.isInterrupted()){
                    SetStatusText("Operation was aborted by user.");
                    throw new Exception("Operation was aborted by user.");
                }

                int i = 0;
                for(byte[] eepromWriteCmd : eepromWriteCmds){

                    // Used only in labels and errors: with address 0x100 and block size 64, the
                    // second command of a setting shows 0x140.
                    currentPlaceHolder = eesettings.getAddress() + (CurrentConfig.GetProgBlockSize()*i);
                    i++;
                    Timber.d("Sending Configuration Write Array CMD: "+ DispUtil.GetFormattedByte(eepromWriteCmd[0]));
                    String msgConfiguration = "Writing config #"+ String.format("%X",currentPlaceHolder);

                    ResultIndex result = DoWithRetry(eepromWriteCmd, msgConfiguration, EnMsgIDs_BLResps.MsgID_EEPROMWriteByteArray, 4250, MAX_TRIES_EEPROM, false);
                    boolean isConfigurationSet = RXPacketUtil.CheckIsPositiveResponse(result, m_ListValidCommandReceived.get(result.Index));

                    if(!isConfigurationSet) {
                        throw new Exception("Unable to write config at 0x" + String.format("%X", currentPlaceHolder));
                    }

                }
                // Progress is added per setting only after all of its commands succeed.
                AddEEPROMProgress(eesettings.getSettingBytes().length);
            }
        }
    };

    /**
     * Sends one command and waits for the reply ID up to NoOfTries times, pausing 3000 ms and
     * showing a retry message between failed attempts. It returns on the first reply whose status
     * byte is 1, or on any reply when acceptRespAsPos is set. It returns a fresh ResultIndex if
     * the thread is interrupted, and otherwise the last attempt's result when tries run out.
     */
    ResultIndex DoWithRetry(byte[] cByte, String StrMessage, EnMsgIDs_BLResps responseExpected, int iTimeOut, int NoOfTries, boolean acceptRespAsPos ){
        ResultIndex result = new ResultIndex();
        SetStatusText(StrMessage);
        for(int i=0; i<NoOfTries; i++) {

            if (Thread.currentThread().isInterrupted()) {
                SetStatusText("Operation was aborted by user.");
                result = new ResultIndex();
                return result;
            }
            Timber.d("Sending message type: "+DispUtil.GetFormattedByte(cByte[0]));
            // Cleared before each send so result.Index points at this attempt's reply, not an
            // older one.
            m_ListValidCommandReceived.clear();
            boolean bOkSend = TXPacketUtil.txPacket(cByte, socket);
            if(!bOkSend){
                try {
                    Timber.d("Reconnecting socket");
                    // Replaces the shared socket, so later commands and ForcefullyDisconnect use
                    // the new connection; the reply is still awaited on it.
                    socket = new Socket(CommService.strIPDeviceServer, CommService.defPort);
                    Thread.sleep(500);
                }catch(InterruptedException e){
                    e.printStackTrace();
                    // Restores the interrupt flag cleared by the exception so the next attempt
                    // returns at its interrupt check.
                    Thread.currentThread().interrupt();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            try {
                // If waiting throws, the exception is only printed and the attempt is judged on
                // result as it stands.
                result = RXPacketUtil.AwaitMsgResponse(socket, responseExpected, iTimeOut, m_ListValidCommandReceived);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!result.BResult) {
                if (i == (NoOfTries - 1)) {
                    SetStatusText("No response detected to..." + StrMessage + " Attempt: " + (i + 1));
                    return result;
                } else {
                    Timber.d("Possible WiFi interference. Retrying");
                    SetStatusText("Possible WiFi interference. Retrying...");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        // Kept, so the next attempt returns at its interrupt check.
                        Thread.currentThread().interrupt();
                    }
                    SetStatusText("Resuming...");
                    continue;
                }
            }

            byte[] response = m_ListValidCommandReceived.get(result.Index);
            if(EnMsgIDs_BLResps.MsgID_GetRunCode == responseExpected){
                // The status byte is read unsigned: 0x05 is accepted as a run code, while 0xFB
                // (251) is not and falls through to the check below.
                if((response[1] & 0xFF) < 251) {
                    result.BResult = true;
                    return result;
                }
            }

            if(response[1] == 1 || acceptRespAsPos)
                return result;
            else {
                if (i == (NoOfTries - 1)) {
                    SetStatusText("Failed command..." + StrMessage + " Attempt: " + (i + 1));
                    return result;
                } else {
                    Timber.d("Failed command..." + StrMessage);
                    Timber.d("Attempt: " + (i + 1));
                    SetStatusText("Possible WiFi interference. Retrying...");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        // Kept, so the next attempt returns at its interrupt check.
                        Thread.currentThread().interrupt();
                    }
                    SetStatusText("Resuming...");
                    continue;
                }
            }
        }
        // Reached only when NoOfTries is zero or less, since every path of the last attempt
        // returns inside the loop.
        return result;
    }

    /**
     * Runs on the UI thread from the poller; for example, if the good threshold were -60 dBm, a
     * reading of -55 turns green. A reading below the weak threshold keeps whatever color was set
     * before.
     */
    public void RssiUpdate(final int rssi){
        tvRssi.setText("Rssi Value: " + rssi + " dBm");
        if (rssi >= CommService.RSSI_THRESHOLD_GOOD) { // Strong signal
            tvRssi.setTextColor(Color.GREEN);
        } else if (rssi >= CommService.RSSI_THRESHOLD_MEDIUM) { // Good signal
            tvRssi.setTextColor(Color.YELLOW);
        } else if (rssi >= CommService.RSSI_THRESHOLD_WEAK) { // Fair signal
            tvRssi.setTextColor(Color.RED);
        }
    }
}
