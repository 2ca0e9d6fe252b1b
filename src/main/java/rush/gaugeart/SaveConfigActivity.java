/*
 * Lets the user name and store the current gauge configuration, then either return to the
 * configuration choices or load the stored file back and go on to programming the device. One
 * click listener serves all three buttons and shares the bSaveResult flag. Saving sets the flag,
 * and both navigation buttons check it, so programming is refused and leaving asks for
 * confirmation until a save has succeeded. The name used is kept in strSavedFileName, and loading
 * rebuilds CurrentConfig from that file. A static name given through SetFileName before the screen
 * is created fills in the name field.
 */
package rush.gaugeart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.SavedConfigsMgr;

import timber.log.Timber;

public class SaveConfigActivity extends Activity {

    private static final String TAG = "rush.gaugeart.SaveConfigActivity";

    /**
     * Holds the result of the most recent save attempt, so a failed save after a good one sets it
     * back to false and locks programming again.
     */
    boolean bSaveResult = false;

    /**
     * Name the configuration was last saved under; programming loads this file.
     */
    String strSavedFileName;

    private View.OnClickListener onBtnClick = new Button.OnClickListener(){

        public void onClick(View v){
            try {
                switch (v.getId()) {
                    case R.id.bttnSaveConfig:
                        // The JSON is built before the name is checked; a blank or whitespace-only
                        // name such as "  " stops here with a toast and leaves bSaveResult
                        // unchanged.
                        String fileContents = CurrentConfig.ToJSONString();
                        String strFileName = etFileName.getText().toString();
                        if (strFileName.trim().equalsIgnoreCase("")) {
                            MakeToast("Provide a valid file name");
                            return;
                        }

                        // When checked, the save is asked to replace an existing file of the same
                        // name; the file is stored under the currently selected ECU name.
                        boolean bInsistOverwrite = cb.isChecked();

                        bSaveResult = SavedConfigsMgr.SaveFile(SaveConfigActivity.this,
                                CurrentConfig.GetSelectedECUName(), strFileName, fileContents, bInsistOverwrite);
                        if (bSaveResult) {
                            strSavedFileName = strFileName;
                            MakeToast("Saved file successfully.");
                        } else {
                            MakeToast("Failed to save file.");
                        }
                        break;
                    case R.id.bttnGotoMainMenu:
                        if (bSaveResult) {
                            Intent intent = new Intent(getBaseContext(), ConfigChoicesActivity.class);
                            startActivity(intent);
                        } else {
                            ShowConfirmationDialog();
                        }
                        break;
                    case R.id.bttnSaveStartConfig:
                        if (bSaveResult) {
                            // Loading replaces the in-memory configuration with the stored copy
                            // before the programming screen starts.
                            boolean bLoadResult = TryLoadConfig();
                            if (bLoadResult) {
                                MakeToast("Starting the device configuration.");
                                Intent intent = new Intent(getBaseContext(), ProgramDeviceActivity.class);
                                startActivity(intent);
                            } else {
                                MakeToast("Could not load configuration: " + strSavedFileName);
                            }
                        } else {
                            MakeToast("Configuration needs to be saved, before it is programmed.");
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception from the three branches, including loading and navigation, is
                // logged and shown with the save-failure message.
                Timber.e("Error: " + e.toString());
                MakeToast("Failed to save file.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When the app has not been initialized, its launch intent is started with the task
        // cleared; this method still goes on to build its own views.
        if (!LaunchActivity.GetInitializedStatus()) {
            Context context = getBaseContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_config);

        final Button saveConfigButton = findViewById(R.id.bttnSaveConfig);
        saveConfigButton.setOnClickListener(onBtnClick);

        final Button gotoMainMenuButton = findViewById(R.id.bttnGotoMainMenu);
        gotoMainMenuButton.setOnClickListener(onBtnClick);

        final Button saveStartConfigButton = findViewById(R.id.bttnSaveStartConfig);
        saveStartConfigButton.setOnClickListener(onBtnClick);

        cb = findViewById(R.id.cb_overwite_savefile);

        etFileName = findViewById(R.id.et_save_filename);
        // A null static name leaves the field as the layout defines it.
        if (null != strFileName) {
            etFileName.setText(strFileName);
        }
    }


    CheckBox cb;
    EditText etFileName;

    /**
     * Static, so a value given through SetFileName stays for later instances of this screen until
     * it is replaced.
     */
    private static String strFileName;
    public static void SetFileName(String i_strFileName){
        strFileName = i_strFileName;
    }

    void MakeToast(String strText){
        Toast warning = Toast.makeText(getBaseContext(), strText, Toast.LENGTH_SHORT);
        warning.setGravity(Gravity.CENTER, /*xOffset*/0, /*yOffset*/0);
        warning.show();
    }

    /**
     * Returns true only when both reading the file and parsing it into CurrentConfig succeed; any
     * exception gives false after the name is logged.
     */
    boolean TryLoadConfig(){
        boolean bResult = false;
        try {
            // Uses the name last saved under, so editing the field after saving does not change
            // which file is loaded.
            String jsonString = SavedConfigsMgr.GetFileContents(getFilesDir().toString() + "/GaugeART52mm/" + CurrentConfig.GetSelectedECUName() + "/" + strSavedFileName);

            CurrentConfig.LoadFromJSONString(jsonString, getBaseContext());

            bResult = true;
        } catch (Exception e) {
            Timber.e("Error loading configuration named: " + strSavedFileName);
            Timber.e(e.toString());
            return false;
        }
        return bResult;
    }

    void ShowConfirmationDialog() {
        // ask before leaving an unsaved configuration for the main menu
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Configuration is not saved. Are you sure you want to proceed to main menu? Gauge design will be lost.").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener);
        builder.show();
    }

    /**
     * Yes goes to the configuration choices without saving; No only closes the dialog and leaves
     * the user on this screen.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which==DialogInterface.BUTTON_POSITIVE){
                Intent intent = new Intent(getBaseContext(), ConfigChoicesActivity.class);
                startActivity(intent);
            }else if(which==DialogInterface.BUTTON_NEGATIVE){
                dialog.dismiss();
            }
        }

    };
}
