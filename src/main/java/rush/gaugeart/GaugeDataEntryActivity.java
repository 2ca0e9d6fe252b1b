/*
 * Lets the user edit one gauge on one display screen: which calculation it shows, its update
 * speed, bar-graph limits, min/max warnings and an alternate label. onCreate reads the screen and
 * gauge positions from intent extras and fills the parameter spinner. It then makes sure the gauge
 * has a selected calculation and calls LoadGaugeState to copy that calculation's settings from
 * CurrentConfig into the controls. Picking another parameter writes the choice into the screen's
 * GaugeSelections at once and reloads the controls. The button runs ValidateUserInput, then
 * SaveGaugeState writes everything back and GaugeParamSelActivity is opened.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import rush.gaugeart.Model.BarGraphSettings;
import rush.gaugeart.Model.Calculation;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.EnGaugeSpeeds;
import rush.gaugeart.Model.GaugeSelections;

import timber.log.Timber;

public class GaugeDataEntryActivity extends Activity {

	private static final String TAG = GaugeDataEntryActivity.class.getName();
	/**
	 * Intent extra keys; the caller puts both ints, and onCreate reads them with Bundle.getInt,
	 * which yields 0 when a key is absent.
	 */
	public static final String KEY_SCREEN_INDEX = "KEY_SCREEN_INDEX";
	public static final String KEY_GAUGE_ON_SCREEN_INDEX = "KEY_GAUGE_ON_SCREEN_INDEX";
	
	Spinner spParameter;
	Spinner spSpeed;
	EditText txtGaugeMin;
	EditText txtGaugeMax;
	EditText txtWarnMin;
	EditText txtWarnMax;
	
	CheckBox cbMinEn;
	CheckBox cbMaxEn;
	
	 TextView lblWMin;
	 TextView lblWMax;
	 TextView lblBGMin;
	 TextView lblBGMax;
	 CheckBox cbAltEnabled;

	 EditText txtAltGaugeText;
	 EditText txtAltUnitString;
	 TextView lblPreview;
	 
	 //table rows for alternate text
	TableRow tr_Preview ;
	TableRow tr_GaugeText ;
	TableRow tr_GaugeUnit ;
	
	/**
	 * Stays -1 until onCreate reads the extras; LoadGaugeState rejects anything outside 0 to
	 * MAX_SCREENS-1.
	 */
	int	screenIndex = -1;
	//as there can be max 4 gauges per screen.
	int gaugeIndexOnScreen = -1;
	/**
	 * Spinner items in sorted order; onCreate relies on this order when it uses
	 * Arrays.binarySearch to turn a stored calculation into a spinner position.
	 */
	String[] strArrSortedCalcs;

	//whenever Alternate gauge text is updated,  refresh the preview textview.
	TextWatcher m_TextWatcher = new TextWatcher() {
		
		// The preview is the gauge text with the unit text appended with no separator, and the
		// unit only counts while its row is visible, e.g. "Boost" and "PSI" give "BoostPSI".
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {				
				String strUnitTxt = "";
				if(tr_GaugeUnit.getVisibility() == View.VISIBLE)
					strUnitTxt = txtAltUnitString.getText().toString();
				
				String strPreview = txtAltGaugeText.getText().toString() + strUnitTxt;
				lblPreview.setText(strPreview);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * One listener serves the three checkboxes and dispatches on the view id.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){		
			case R.id.cb_en_Alternate_Text :
				
				// The calculation is found from the spinner's current text, not the stored
				// selection, so the alternate rows follow the parameter on screen.
				int indexInCalc = CurrentConfig.GetRecordIDforCalcsWithUnitString(spParameter.getSelectedItem().toString());			
				Calculation calc = CurrentConfig.GetListCalcs()[indexInCalc];
				setAltTextRowsVisibility(isChecked, calc.isUnitEditingAllowed());
				
				break;
			case R.id.cb_en_min_warning :
				SetGaugeMinControls(isChecked);
				break;
				
			case R.id.cb_en_max_warning :		
				SetGaugeMaxControls(isChecked);
				break;
			}
		}
	};
	
	/**
	 * Only the back/save button is handled here.
	 */
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId())	{
			
			case R.id.bttn_Param_PrevPage : 
				try {
					// Nothing is saved or navigated unless validation passes; a failing check has
					// already shown its own toast, and any exception is just logged while the
					// activity stays open.
					boolean bValidate = ValidateUserInput();
					if(bValidate){
						
						SaveGaugeState();					
						MakeToast("Settings Saved");
						//move ahead
						Intent intentSelParameter = new Intent(getBaseContext(), GaugeParamSelActivity.class);
						startActivity(intentSelParameter);
					}
				} catch (Exception e) {
					Timber.e("Error bttn_Param_PrevPage handler " + e.toString());
				}
				break;
			}
		}

	};
	
	private AdapterView.OnItemSelectedListener onSpinnerChange = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	
        	try {
        		// The new choice goes into the global selections before the reload, because
        		// LoadGaugeState reads the calculation index from there rather than from the
        		// spinner.
        		int indexInCalc = CurrentConfig.GetRecordIDforCalcsWithUnitString(spParameter.getSelectedItem().toString());
        		GaugeSelections selections = CurrentConfig.GetSelectionObj(screenIndex);
        		selections.setSelectedCalc(gaugeIndexOnScreen, indexInCalc);
        		LoadGaugeState();

        	} catch (Exception e) {
        		String strError = "Error Changing selected calculation. " + e.toString();
        		Timber.e(strError);
        		MakeToast(strError);
        	}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			//If the app has not been initialized, restart it from its launch activity.
			if(LaunchActivity.GetInitializedStatus() == false) {
				Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}

			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_param_details);

			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle throws here and is caught below with the generic error
			// toast.
			screenIndex = bundle.getInt(KEY_SCREEN_INDEX);
			gaugeIndexOnScreen = bundle.getInt(KEY_GAUGE_ON_SCREEN_INDEX);


			spParameter = findViewById(R.id.spParameter);		
			spSpeed = findViewById(R.id.spUpdateSpeed);
			txtGaugeMin = findViewById(R.id.txt_BarGaugeMin);
			txtGaugeMax = findViewById(R.id.txt_BarGaugeMax);
			
			txtWarnMin = findViewById(R.id.txt_WarnMin);
			txtWarnMax = findViewById(R.id.txt_WarnMax);
			
			cbMinEn = findViewById(R.id.cb_en_min_warning);
			cbMaxEn = findViewById(R.id.cb_en_max_warning);

			lblWMin = findViewById(R.id.lbl_WarnMin);
			lblWMax = findViewById(R.id.lbl_WarnMax);
			
			lblBGMin = findViewById(R.id.lbl_BarGaugeMin);
			lblBGMax = findViewById(R.id.lbl_BarGaugeMax);

			cbAltEnabled = findViewById(R.id.cb_en_Alternate_Text);
			txtAltGaugeText = findViewById(R.id.txt_ALT_GaugeName);	
			lblPreview  = findViewById(R.id.lbl_ALT_Preview);	
			txtAltUnitString = findViewById(R.id.txt_ALT_GaugeUnit);	
			
			// Both fields share one watcher, so typing in either refreshes the preview.
			txtAltGaugeText.addTextChangedListener(m_TextWatcher);
			txtAltUnitString.addTextChangedListener(m_TextWatcher);
			
			tr_Preview = findViewById(R.id.tr_ALT_Preview);
			tr_GaugeText = findViewById(R.id.tr_ALT_GaugeText);
			tr_GaugeUnit = findViewById(R.id.tr_ALT_GaugeUnit);
			
			// The adapters must be set before the setSelection calls below, which index into them.
			AddCalcsListToSpinner();
			Button btnPrevPage = findViewById(R.id.bttn_Param_PrevPage);	

			btnPrevPage.setOnClickListener(this.onBtnClick);
			this.spParameter.setOnItemSelectedListener(onSpinnerChange);

			GaugeSelections selections = CurrentConfig.GetSelectionObj(screenIndex);
			int index = selections.getSelectedCalcIndex(gaugeIndexOnScreen);

			// -1 means no calculation has been chosen for this gauge yet.
			if(index!=(-1)) {
				String strUnitString = CurrentConfig.GetFormattedCalcString(index);
				// The config index is mapped to its formatted string and then to a position in the
				// sorted array.
				int iIndex = Arrays.binarySearch(strArrSortedCalcs, strUnitString);
				this.spParameter.setSelection(iIndex);
			} else {
				//there are no selected calcs at this point.
				//select first calc from list.
				spParameter.setSelection(0);
				//update global config.
				index = CurrentConfig.GetRecordIDforCalcsWithUnitString((this.spParameter.getSelectedItem().toString()));
				// The first list entry is stored as the selection right away, so LoadGaugeState
				// finds a valid calculation index.
				selections.setSelectedCalc(gaugeIndexOnScreen, index);
			}

			LoadGaugeState();
		} catch (Exception e) {
			MakeToast("There was an error loading the gauge data.");
			Timber.e(e.toString());	
		}
	}

	/**
	 * The speed entries are used by position: LoadGaugeState maps FAST, MEDIUM and SLOW to 0, 1
	 * and 2, and SaveGaugeState converts the position back with EnGaugeSpeeds.fromInteger.
	 */
	void AddCalcsListToSpinner(){
		strArrSortedCalcs = CurrentConfig.GetSortedCalcsUnitString();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strArrSortedCalcs);
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_color_style);
		this.spParameter.setAdapter(dataAdapter);
		
		String []arrSpeeds = getResources().getStringArray(R.array.strarr_speeds);
		ArrayAdapter<String> speedAdapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_color_style, arrSpeeds);
		this.spSpeed.setAdapter(speedAdapter);
	}
   
	/**
	 * INVISIBLE hides the warning label and field but keeps their space in the layout.
	 */
	private void SetGaugeMaxControls(boolean state){

		if(state){
			lblWMax.setVisibility(View.VISIBLE);
			txtWarnMax.setVisibility(View.VISIBLE);
		}
		else		{

			lblWMax.setVisibility(View.INVISIBLE);
			txtWarnMax.setVisibility(View.INVISIBLE);
		}
	}

	private void SetGaugeMinControls(boolean state){
		if(state){
			lblWMin.setVisibility(View.VISIBLE);
			txtWarnMin.setVisibility(View.VISIBLE);
		}
		else		{
			lblWMin.setVisibility(View.INVISIBLE);
			txtWarnMin.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the parameter selection activity is started explicitly.
		Intent intent = new Intent( getBaseContext(), GaugeParamSelActivity.class );
		startActivity( intent );
	}

	/**
	 * Fills the controls with the settings of the gauge being edited.
	 *
	 * @throws Exception if the screen or gauge index is out of range
     */
	void LoadGaugeState() throws Exception{
		// These range checks throw to the caller: onCreate shows a generic toast, and the spinner
		// listener shows the message itself.
		if(screenIndex<0 || screenIndex>=CurrentConfig.MAX_SCREENS) {
			throw new Exception("Screen Index is not in valid range.");
		}
		if(gaugeIndexOnScreen<0 || gaugeIndexOnScreen>=GaugeSelections.MAX_GAUGES){
			throw new Exception("Gauge Index is not in valid range.");
		}

		try {
			GaugeSelections selections = CurrentConfig.GetSelectionObj(screenIndex);
			int calcIndex = selections.getSelectedCalcIndex(gaugeIndexOnScreen);

			// Settings are read from a copy, so control edits reach the config only through
			// SetBarGraphSettings in SaveGaugeState.
			BarGraphSettings bgs = CurrentConfig.GetBarGraphSettings_Copy(calcIndex);

			EnGaugeSpeeds enGS = selections.getSpeed(gaugeIndexOnScreen);
			// Any other speed value leaves the speed spinner where it was.
			if (enGS == EnGaugeSpeeds.FAST) {
				spSpeed.setSelection(0);
			} else if (enGS == EnGaugeSpeeds.MEDIUM) {
				spSpeed.setSelection(1);
			} else if (enGS == EnGaugeSpeeds.SLOW) {
				spSpeed.setSelection(2);
			}

			//set minimum warning properties.
			cbMinEn.setOnCheckedChangeListener(onCheckChange);
			boolean bEn = bgs.isbMinEnabled();
			cbMinEn.setChecked(bEn);
			//set visibility of min warning level value controls
			SetGaugeMinControls(bgs.isbMinEnabled());

			String strWMin = String.valueOf(bgs.getfMinWarnLevel());
			this.txtWarnMin.setText(strWMin);

			//max warnings
			cbMaxEn.setOnCheckedChangeListener(onCheckChange);
			boolean bMaxEn = bgs.isbMaxEnabled();
			cbMaxEn.setChecked(bMaxEn);
			SetGaugeMaxControls(bgs.isbMaxEnabled());

			String strWMax = String.valueOf(bgs.getfMaxWarnLevel());
			this.txtWarnMax.setText(strWMax);

			String strGMin = String.valueOf(bgs.getfGraphDispMinValue());
			this.txtGaugeMin.setText(strGMin);

			String strGMax = String.valueOf(bgs.getfGraphDispMaxValue());
			this.txtGaugeMax.setText(strGMax);

			//bar graph limits are hidden on screens with 4 gauges
			if(selections.getGaugeCount() == 4) {
				txtGaugeMin.setVisibility(View.INVISIBLE);
				txtGaugeMax.setVisibility(View.INVISIBLE);
				lblBGMin.setVisibility(View.INVISIBLE);
				lblBGMax.setVisibility(View.INVISIBLE);
			}

			// setChecked can fire onCheckChange, which resolves the calculation from the spinner
			// text and sets the alternate rows the same way as the call below.
			cbAltEnabled.setOnCheckedChangeListener(onCheckChange);
			Calculation calc = CurrentConfig.GetListCalcs()[calcIndex];
			cbAltEnabled.setChecked(calc.isbIsAltEnabled());

			boolean isUnitEditingAllowed = calc.isUnitEditingAllowed();
			setAltTextRowsVisibility(calc.isbIsAltEnabled(), isUnitEditingAllowed);

			// When alternate text is off, the text fields keep whatever they held before.
			if(calc.isbIsAltEnabled()){
				lblPreview.setText(calc.getAltPreviewText());
				txtAltGaugeText.setText(calc.getALT_CALCTYPE());
				// A null unit string leaves the unit field unchanged.
				if(calc.getALT_UNIT_STRING() != null){
					txtAltUnitString.setText(calc.getALT_UNIT_STRING());
				}
			}
		} catch (Exception e) {
			Timber.e(e.toString());		
		}
	}

	/**
	 * The unit row is shown only when alternate text is on and the calculation allows unit
	 * editing; the preview and text rows depend only on the first flag.
	 */
	private void setAltTextRowsVisibility(boolean calcIsAltEnabled, boolean isUnitEditingAllowed) {
		
		if(calcIsAltEnabled){
			tr_Preview.setVisibility(View.VISIBLE);
			tr_GaugeText.setVisibility(View.VISIBLE);

			if(isUnitEditingAllowed == false){
				tr_GaugeUnit.setVisibility(View.INVISIBLE);
			}
			else{
				tr_GaugeUnit.setVisibility(View.VISIBLE);
			}
		}
		else{
			tr_Preview.setVisibility(View.INVISIBLE);
			tr_GaugeText.setVisibility(View.INVISIBLE);
			tr_GaugeUnit.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * All four numbers are parsed before anything is written, so a bad number is logged and
	 * nothing in the config changes.
	 */
	void SaveGaugeState()  {

		try {
			//first save config.
			int calcID = CurrentConfig.GetRecordIDforCalcsWithUnitString(spParameter.getSelectedItem().toString());
			String strGMin = this.txtGaugeMin.getText().toString();
			float fGMin = Float.parseFloat(strGMin);

			String strGMax= this.txtGaugeMax.getText().toString();
			float fGMax = Float.parseFloat(strGMax);
			
			String strWMin = this.txtWarnMin.getText().toString();
			float fWMin = Float.parseFloat(strWMin);
			
			String strWMax= this.txtWarnMax.getText().toString();
			float fWMax = Float.parseFloat(strWMax);
			
			boolean bIsAlternateEnabled = this.cbAltEnabled.isChecked();
			
			boolean bMin = this.cbMinEn.isChecked();
			boolean bMax = this.cbMaxEn.isChecked();
			
			GaugeSelections selections = CurrentConfig.GetSelectionObj(screenIndex);
			selections.setSelectedCalc(gaugeIndexOnScreen, calcID);
			// The speed spinner position is turned back into the enum, matching the order used in
			// LoadGaugeState.
			EnGaugeSpeeds enGS = EnGaugeSpeeds.fromInteger(spSpeed.getSelectedItemPosition());
			selections.setSpeed(gaugeIndexOnScreen, enGS);
			
			// Bar-graph limits and warnings are stored by calculation ID, not by gauge position.
			CurrentConfig.SetBarGraphSettings(calcID, bMin, fWMin, bMax, fWMax, fGMin, fGMax);
		
			Calculation calc = CurrentConfig.GetListCalcs()[calcID];
			
			// The Calculation in the config array is changed in place.
			calc.setbIsAltEnabled(bIsAlternateEnabled);
			
			//set alternate text for the calculation.
			if(calc.isbIsAltEnabled()) {
				calc.setALT_CALCTYPE(this.txtAltGaugeText.getText().toString());
				calc.setALT_UNIT_STRING(this.txtAltUnitString.getText().toString());
			}
		
		} catch (Exception e) {				
			Timber.e(e.toString());
		}		
	}
	
	/**
	 * Returns true only when every check passes. Each failed check shows a toast and returns
	 * false, and any exception gives a generic toast and false.
	 */
	boolean ValidateUserInput() {
		
		boolean bReturn = false;
		try {
			int calcID = CurrentConfig.GetRecordIDforCalcsWithUnitString(spParameter.getSelectedItem().toString());
			
			String strGMin = this.txtGaugeMin.getText().toString();
			// All four numbers are parsed before the enable flags are checked, so a hidden but
			// empty or non-numeric warning field still fails validation through the catch block.
			float fGMin = Float.parseFloat(strGMin);
			
			String strGMax= this.txtGaugeMax.getText().toString();
			float fGMax = Float.parseFloat(strGMax);
			
			String strWMin = this.txtWarnMin.getText().toString();
			float fwMin = Float.parseFloat(strWMin);
			
			String strWMax= this.txtWarnMax.getText().toString();
			float fwMax  = Float.parseFloat(strWMax);

			boolean bMinEnable = this.cbMinEn.isChecked();
			boolean bMaxEnable = this.cbMaxEn.isChecked();
			boolean bIsAlternateEnabled = this.cbAltEnabled.isChecked();
			
			//validate input
			
			//a gauge parameter must be selected
			if(this.spParameter.getSelectedItemPosition() == -1) {
                MakeToast("Please select a gauge parameter.");
                return false;
			}
				
			// Equal limits pass; only a minimum above the maximum, e.g. 10 and 5, is rejected.
			if(fGMin > fGMax) {
				MakeToast("Gauge graph minimum value has to be less than gauge maximum value.");
				return false;
			}
			// Warning limits are compared only when both warnings are enabled, since a hidden
			// limit is not in use.
			if(bMinEnable && bMaxEnable ) {
				
				// Like the graph limits, equal warning levels are accepted.
				if(fwMin > fwMax ) {
					MakeToast("Warning limits are not correct.");
					return false;
				}
			}
			if(bIsAlternateEnabled == true ) {
				Calculation calc = CurrentConfig.GetListCalcs()[calcID];
				
				String strGaugeText = this.txtAltGaugeText.getText().toString().trim();
				
				if(strGaugeText.length() == 0) {
					MakeToast("Alternate gauge text cannot be empty.");
					return false;
				}
				// Lengths use the untrimmed text, so spaces count, e.g. "Oil " and "C" make 5.
				int iLen = 0;
				//unit string can be edited
				if(calc.isUnitEditingAllowed() == true) {
					iLen += this.txtAltGaugeText.getText().toString().length();
					iLen += this.txtAltUnitString.getText().toString().length();

					String strUnitText = this.txtAltUnitString.getText().toString().trim();
					if(strUnitText.length() == 0) {
						MakeToast("Alternate gauge unit text cannot be empty.");
						return false;
					}
				} else {
					iLen = this.txtAltGaugeText.getText().toString().length();
				}
				
				// A combined length equal to SIZ_TEXT_COMBINED passes; only longer text fails.
				if(iLen > CurrentConfig.SIZ_TEXT_COMBINED) {
					MakeToast("Length of gauge text and unit string combined cannot be more than: " + CurrentConfig.SIZ_TEXT_COMBINED);
					return false;
				}
			}
			bReturn = true;
			
		} catch (Exception e) {
			MakeToast("Error validating input.");
			Timber.e("Error parsing input: " + e.toString());
		}
		return bReturn;
	}
	

    /**
     * Shows a short toast centered on the screen; used for both success and error messages.
     */
    void MakeToast (String strMsg)  { 
    	Toast toast = Toast.makeText(this.getBaseContext(), strMsg, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0,0); 
    	toast.show(); 
    }
    
}
