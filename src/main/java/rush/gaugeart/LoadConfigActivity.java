package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.ECUsManager;
import rush.gaugeart.Model.SavedConfigsMgr;

import timber.log.Timber;

/**
 * Lets the user pick an ECU and one of its saved configuration files, load it into CurrentConfig,
 * then edit it or go straight to programming.
 */
public class LoadConfigActivity extends Activity
{
    private static final String TAG = "rush.gaugeart.LoadConfigActivity";

    Spinner spECUs, spFileNames;

    Button bttnEditConf, bttnStartConf;     // Disabled until a configuration has been loaded

    String[] strSavedfiles, strECUNames;

    boolean bLoadedSuccessfully = false;            // If successfully loaded, then all buttons are enabled

    String strLoadedFileName;                       // Name of the file whose content is loaded

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // If the app has not been initialized, then restart through the launcher activity
            if(!LaunchActivity.GetInitializedStatus())
            {
                Intent restartIntent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);
            }

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_load_config);

            // Assigned before the ECU spinner gets its listener, because LoadByECUName disables
            // this button.
            bttnEditConf = findViewById(R.id.bttnEditLoaded);

            // Save ECU names
            int count = ECUsManager.GetValidECUsList(getBaseContext()).size();
            strECUNames = new String[count];
            for(int i = 0; i < count; i++)
                strECUNames[i] = ECUsManager.GetValidECUsList(getBaseContext()).get(i).getECU();

            spECUs = findViewById(R.id.spLoadConfigECUs);
            ArrayAdapter<String> ecuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strECUNames);
            ecuAdapter.setDropDownViewResource(R.layout.spinner_dropdown_color_style);
            spECUs.setAdapter(ecuAdapter);
            // Spinner reports its initial selection through this listener, which fills the file
            // list for the first ECU without a user action.
            spECUs.setOnItemSelectedListener(oisListenerSpECU);

            spFileNames = findViewById(R.id.spFileName);

            // Load click listeners for buttons
            findViewById(R.id.bttnLoadConfig).setOnClickListener(onBtnClick);
            findViewById(R.id.bttnLoadMainMenu).setOnClickListener(onBtnClick);
            bttnStartConf = findViewById(R.id.bttnLoadStartConfig);
            bttnStartConf.setOnClickListener(onBtnClick);
            bttnEditConf.setOnClickListener(onBtnClick);
        }
        catch (Exception e)
        {
            Timber.e("Error creating activity: " + e.toString());
            MakeToast("Error creating activity");
        }
    }

    // ECU sel spinner listener
    AdapterView.OnItemSelectedListener oisListenerSpECU = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // position is valid for strECUNames because the adapter was built from that array.
            LoadByECUName(strECUNames[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // null clears the file list.
            LoadByECUName(null);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.load_config, menu);

        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem mi = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            mi.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        // Handle option actions
        if(id == R.id.mnu_load_deleteCurrent)
        {
            // A missing selection becomes "" so that one emptiness check covers both null and
            // blank.
            String ecuFolder = spECUs.getSelectedItem() != null ? spECUs.getSelectedItem().toString() : "";
            String filename = spFileNames.getSelectedItem() != null ? spFileNames.getSelectedItem().toString() : "";

            if(ecuFolder.trim().equals("") || filename.trim().equals(""))
            {
                MakeToast("Select an ECU and file name to delete.");
            }
            else
            {
                boolean bSuccess = SavedConfigsMgr.DeleteConfig(this, spECUs.getSelectedItem().toString(), spFileNames.getSelectedItem().toString());

                if(bSuccess)
                    MakeToast("Configuration File deleted successfully.");
                else
                    MakeToast("There was a problem in deleting Configuration File.");

                // Reloads the file list so the deleted file disappears. This also disables Edit
                // and Start.
                LoadByECUName(spECUs.getSelectedItem().toString());
            }

            return true;
        }
        else if(id == R.id.mnu_load_deleteAll)
        {
            boolean bSuccess = SavedConfigsMgr.DeleteAllConfigs(this);

            if(bSuccess)
                MakeToast("All Configuration Files deleted successfully.");
            else
                MakeToast("There was a problem in deleting All Configuration Files.");

            // With no ECU selected, null leaves an empty file list.
            LoadByECUName(spECUs.getSelectedItem() != null ? spECUs.getSelectedItem().toString() : null);
            return true;
        }

        // If we got here, the user's action was not recognized.
        // Invoke the superclass to handle it.
        return super.onOptionsItemSelected(item);
    }

    /*
    * Handle all button clicks
    *
    * load: 	Loads selected file from spinner into the current configuration
    *
    * edit: 	Opens the loaded configuration in the GaugeParamSel screens
    *
    * back: 	Returns to the previous screen
    *
    * start: 	Moves to programming with the loaded configuration
    */
    private View.OnClickListener onBtnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                switch (v.getId())
                {
                    case R.id.bttnLoadConfig:

                        try
                        {
                            if (ValidateInputs())               // Check if an ECU and file has been selected
                            {
                                // Set configuration in CurrentConfig by loading file through SavedConfigsMgr
                                CurrentConfig.LoadFromJSONString(SavedConfigsMgr.GetFileContents(getFilesDir().toString() + "/GaugeART52mm/" +
                                        spECUs.getSelectedItem().toString() + "/" +
                                        spFileNames.getSelectedItem().toString()), getBaseContext());

                                MakeToast("Loading configuration file successfully !");
                                strLoadedFileName = spFileNames.getSelectedItem().toString();

                                // Set only after LoadFromJSONString returns without throwing.
                                bLoadedSuccessfully = true;
                            }
                            else
                                bLoadedSuccessfully = false;

                        }
                        catch (Exception e)
                        {
                            Timber.e("Error loading configuration, " + e.toString());
                            MakeToast("Error loading selected configuration");
                            bLoadedSuccessfully = false;
                        }

                        // Buttons that depend on a file being loaded currently
                        bttnEditConf.setEnabled(bLoadedSuccessfully);
                        bttnStartConf.setEnabled(bLoadedSuccessfully);

                        break;

                    case R.id.bttnLoadMainMenu:
                        // Return to previous screen
                        onBackPressed();
                        break;

                    case R.id.bttnLoadStartConfig:
                        // If a configuration was loaded, then we can go to programming
                        if(bLoadedSuccessfully)
                        {
                            Intent intent = new Intent(getBaseContext(), ProgramDeviceActivity.class);
                            startActivity(intent);
                        }
                        // If not -- alert the user that they should load a configuration first before starting
                        else
                        {
                            MakeToast("A configuration is not loaded for programming.");
                        }

                        break;

                    case R.id.bttnEditLoaded:

                        // Editing a loaded configuration always starts at its first screen.
                        GaugeParamSelActivity.LOAD_INDEX = 0;                 // Set index to be loaded... default is 0 for 1st screen

                        // Stored so the save screen reuses the name of the file that was loaded, even if
                        // another name is selected in the spinner since.
                        SaveConfigActivity.SetFileName(strLoadedFileName);        // Set filename for when we go back to save

                        Intent intent = new Intent(getBaseContext(), GaugeParamSelActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
            catch(Exception e)
            {
                Timber.e("Error: " + e.toString());
            }
        }
    };

    /*
    Validates that both ECU and file name have been selected
     */
    boolean ValidateInputs()
    {
        // Both checks always run, so the user can get a toast for each missing selection.
        boolean bValid = true;

        // Check if we have an ECU selected
        if(spECUs.getSelectedItem() == null || spECUs.getSelectedItem().toString().trim().equals(""))
        {
            bValid = false;
            MakeToast("Select an ECU first.");
        }

        // Check if we have a file selected
        if(spFileNames.getSelectedItem() == null || spFileNames.getSelectedItem().toString().trim().equals(""))
        {
            bValid = false;
            MakeToast("Select an file to load first.");
        }

        return bValid;
    }

    void MakeToast(String str){
        Toast toast = Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Loads all saved files for the ECU selected based on directory name
     * @param ecuFolder     Directory name to find
     */
    void LoadByECUName(String ecuFolder)
    {
        // A new file list means any earlier load no longer matches the selection, so both
        // dependent buttons are disabled.
        if(ecuFolder != null)
        {
            // Disable these buttons since a config was not loaded
            bttnStartConf.setEnabled(false);
            bttnEditConf.setEnabled(false);

            strSavedfiles = SavedConfigsMgr.GetSavedConfigNames(this, ecuFolder);

            // A null result is treated the same as having no saved files.
            if (strSavedfiles != null)
            {
                ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSavedfiles);
                fileAdapter.setDropDownViewResource(R.layout.spinner_dropdown_color_style);
                spFileNames.setAdapter(fileAdapter);
            } else
                MakeEmptyFileList();
        }
        else
            MakeEmptyFileList();
    }

    void MakeEmptyFileList()
    {
        // An empty adapter makes getSelectedItem return null, so ValidateInputs and the delete
        // check reject it.
        strSavedfiles = new String[]{};

        ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSavedfiles);
        fileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFileNames.setAdapter(fileAdapter);
    }
}
