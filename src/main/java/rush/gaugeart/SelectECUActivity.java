/*
 * Offers the ECUs the app considers valid in a sorted spinner. On Next, it initializes the shared
 * CurrentConfig for the chosen ECU before opening gauge parameter selection. onCreate fills the
 * spinner and wires both buttons to one listener. The listener calls ValidateInputs, which must
 * succeed before the next screen starts, and Cancel behaves like the back key.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.ECUsManager;

import timber.log.Timber;

public class SelectECUActivity extends Activity {

    private static final String TAG = "rush.gaugeart.SelectECUActivity";

    Spinner spECUs;

    protected void onCreate(Bundle savedInstanceState) {

        // Any exception while building the screen is only logged, so a failure part-way leaves the
        // views set up as far as they got.
        try {

            if (!LaunchActivity.GetInitializedStatus()) {
                Context context = getBaseContext();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_ecu);

            // The array is sized from the valid list and then filled by index from it, so an empty
            // list gives an empty spinner.
            String ecuNames[] = new String[ECUsManager.GetValidECUsList(getBaseContext()).size()];
            for(int i = 0; i < ecuNames.length; i++) {
                ecuNames[i] = ECUsManager.GetValidECUsList(getBaseContext()).get(i).getECU();
            }

            // Sorting uses plain String order, so uppercase letters come before lowercase ones,
            // for example "B" before "a".
            Arrays.sort(ecuNames);

            spECUs = findViewById(R.id.spECUs);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ecuNames);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_color_style);
            spECUs.setAdapter(dataAdapter);

            final Button nextButton = findViewById(R.id.bttnECUNext);
            nextButton.setOnClickListener(onBtnClick);

            final Button cancelButton = findViewById(R.id.bttnECUCancel);
            cancelButton.setOnClickListener(onBtnClick);

        } catch (Exception ex){
            Timber.e(ex.toString());
        }

    }

    private View.OnClickListener onBtnClick = new Button.OnClickListener(){
        public void onClick(View v){
            try {
                switch (v.getId()) {
                    case R.id.bttnECUCancel:
                        onBackPressed();
                        break;

                    case R.id.bttnECUNext:

                        if (ValidateInputs()) {

                            // Next activity is gauge parameter selection
                            Intent intent = new Intent(getBaseContext(), GaugeParamSelActivity.class);
                            // The static index is set before the intent starts, so it is already 0
                            // when the next screen is created.
                            GaugeParamSelActivity.LOAD_INDEX = 0;
                            startActivity(intent);
                        }
                        break;
                }
            } catch (Exception e) {
                Timber.e("Error: " + e.toString());

            }
        }
    };

    void MakeToast(String strText){
        Toast warning = Toast.makeText(getBaseContext(), strText, Toast.LENGTH_SHORT);
        warning.setGravity(Gravity.CENTER, /*xOffset*/0, /*yOffset*/0);
        warning.show();
    }

    boolean ValidateInputs(){
        // getSelectedItem is null when the spinner has no entries, which happens when no valid ECU
        // names were found.
        if (null == spECUs.getSelectedItem()) {
            MakeToast("Select an ECU first.");
            return false;
        }

        try {
            // Initialize is given the displayed ECU name; if it throws, the user stays on this
            // screen with a toast and nothing else happens.
            CurrentConfig.Initialize(spECUs.getSelectedItem().toString(), getBaseContext());
        } catch (Exception e) {
            Timber.e(e.toString());
            MakeToast("There was a problem validating input and initializing configuration object.");
            return false;
        }

        return true;
    }
}
