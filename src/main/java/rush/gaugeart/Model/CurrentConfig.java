/*
 * Holds one shared configuration for the selected ECU: its calculations, a bar graph setting per
 * calculation, and gauge selections for up to MAX_SCREENS screens. All access goes through static
 * methods that create the single instance lazily. Initialize must run before the other accessors,
 * because it finds the ECU in ECUsManager's valid list, checks each calculation's text lengths and
 * rebuilds every array. Screen and graph edits then change this state in place. Gson saves and
 * restores it as JSON, and the serializer methods pack it into byte blocks paired with MCU
 * addresses, while the flash helpers turn the bundled Intel hex asset into a binary image.
 */
package rush.gaugeart.Model;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.pellenex.intelhex.Parser;
import cz.pellenex.intelhex.Region;
import cz.pellenex.intelhex.listeners.BinWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CurrentConfig {
    static final String TAG = "rush.gaugeart.Model.CurrentConfig";

    public static final int MAX_SCREENS = 10;

    /**
     * Created lazily by GetInstance; LoadFromJSONString may replace it with a freshly parsed
     * instance, so a reference taken before a load may no longer be the live one.
     */
    static CurrentConfig mInstance = null;

    /**
     * These limits are enforced in Initialize: CALC_TYPE must be shorter than 13 characters,
     * UNIT_STRING shorter than 8, and the two together at most 12.
     */
    public static final int SIZ_CALC_NAME       = 13;
    public static final int SIZ_UNIT_STRING     = 8;
    public static final int SIZ_TEXT_COMBINED   = 12;

    /**
     * Upper bound on the block built by GetCalcSerializedArray; at 48 bytes per record plus the
     * count byte it admits at most 85 records (85*48+1 = 4081, while 86 records give 4129).
     */
    public static final int SIZ_STORAGE_PAGE_BYTES = 4*1024;

    public static String LastDeviceName = null;
    public static String LastDeviceAddress;

    /**
     * Initialize sets it to 1, and AddScreen and RemoveScreen keep it between 1 and MAX_SCREENS;
     * only the first ScreenCount entries of gaugeSelections are live.
     */
    int ScreenCount; //Used for Gauge display structure.
    String StrSelectedECUName;
    ECU ecu;
    /**
     * cs and graphSettings run in parallel: graphSettings[i] belongs to calculation i, and
     * Initialize sizes both together.
     */
    Calculation[] cs;
    BarGraphSettings[] graphSettings;
    GaugeSelections[] gaugeSelections;

    //mapRecIDToCalcText provides a method of getting and identifying Selected Calculation based on a String
    // text from Main Window spinner selection. This will be populated when GetSortedCalcsUnitString()
    // is called.
    transient Map<String, Integer> mapRecIDToCalcText = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

    static CurrentConfig GetInstance(){
        if (mInstance == null){
            mInstance = new CurrentConfig();
        }
        return mInstance;
    }

    static public String GetSelectedECUName(){
        return new String(GetInstance().StrSelectedECUName);
    }

    static public Calculation[] GetListCalcs(){ return GetInstance().cs; }

    /**
     * Builds one display string per calculation and records each string's RECORD_ID in
     * mapRecIDToCalcText. It then sorts the strings alphabetically, so array positions no longer
     * match cs indexes and the map is the way back to a record. If two calculations produce the
     * same text, both appear in the array, but the map keeps the later one's ID.
     */
    static public String[] GetSortedCalcsUnitString(){
        List<String> listCombinedTxt = new ArrayList<String>();

        Calculation[] calcs = GetInstance().cs;
        for (int i = 0; i < calcs.length; i++) {
            String newCombinedText = GetFormattedCalcString(i);
            listCombinedTxt.add(newCombinedText);
            GetInstance().mapRecIDToCalcText.put(newCombinedText, calcs[i].getRECORD_ID());
        }
        String[] stringArray = listCombinedTxt.toArray(new String[0]);
        Arrays.sort(stringArray);

        return stringArray;
    }

    /**
     * Appends the unit after a comma only when it is not blank: detail "Boost" with unit "psi"
     * gives "Boost,psi", while a unit made of spaces gives just "Boost".
     */
    static public String GetFormattedCalcString(int aIndex){
        String ret = "";
        if (GetInstance().cs[aIndex].getUNIT_STRING().trim().length() > 0) {
            ret = GetInstance().cs[aIndex].getCALC_DETAIL() + "," + GetInstance().cs[aIndex].getUNIT_STRING();
        }else{
            ret = GetInstance().cs[aIndex].getCALC_DETAIL();
        }

        return ret;
    }

    /**
     * Resets the whole state for the named ECU; the name match ignores case, and earlier gauge
     * selections and graph settings are discarded. It throws if no valid ECU has that name or if
     * any calculation breaks a length limit. Those checks run before the arrays are rebuilt, so on
     * failure StrSelectedECUName, ScreenCount and ecu have already changed while the arrays still
     * hold the previous data.
     */
    static public void Initialize(String aSelectedECUName, Context aContext) throws Exception {
        List<Calculation> listCalcs = new ArrayList<>();
        int i;

        listCalcs.clear();
        GetInstance().StrSelectedECUName = aSelectedECUName;
        GetInstance().ScreenCount = 1;

        GetInstance().ecu = null;
        // The first GetValidECUsList call may load the ECU assets and filter them by the saved run
        // byte; later calls return the cached list.
        for (  i = 0; i< ECUsManager.GetValidECUsList(aContext).size(); i++){
            if (ECUsManager.GetValidECUsList(aContext).get(i).getECU().equalsIgnoreCase(GetInstance().StrSelectedECUName))
            {
                GetInstance().ecu = ECUsManager.GetValidECUsList(aContext).get(i);
                break;
            }
        }

        if (GetInstance().ecu == null)
            throw new Exception("ECU not found by Name.");


        for (  i = 0; i< GetInstance().ecu.getCalcArray().length; i++){
            listCalcs.add(GetInstance().ecu.getCalcArray()[i]);
            String calc_Type_Original = GetInstance().ecu.getCalcArray()[i].getCALC_TYPE();

            int len = calc_Type_Original.length();
            if (len >= SIZ_CALC_NAME)
            {
                String strException =  "CALC_TYPE field too long for ecu: " + aSelectedECUName + ", Calculation: " + calc_Type_Original;
                throw new Exception(strException);
            }

            String unit_string_Original = GetInstance().ecu.getCalcArray()[i].getUNIT_STRING();
            if (unit_string_Original.length() >= SIZ_UNIT_STRING)
            {
                String strException =  "UNIT_STRING field too long for ecu: " + aSelectedECUName + ", Calculation: " + calc_Type_Original;
                throw new Exception(strException);
            }

            // Example: a 9-character CALC_TYPE with a 4-character unit passes both single checks,
            // but the total of 13 exceeds the 12 allowed, so it throws.
            if (calc_Type_Original.length() + unit_string_Original.length() > SIZ_TEXT_COMBINED)
            {
                String strException =  "CALC_TYPE+UNIT_STRING combined field too long for ecu: " + aSelectedECUName + ", Calculation: " + calc_Type_Original;
                throw new Exception(strException);
            }
        }


        // All MAX_SCREENS slots are created up front although only ScreenCount are in use, so
        // AddScreen can expose the next slot without allocating.
        GetInstance().gaugeSelections = new GaugeSelections[MAX_SCREENS];
        for (i = 0; i < MAX_SCREENS; i++)
            GetInstance().gaugeSelections[i] = new GaugeSelections();

        GetInstance().cs = new Calculation[listCalcs.size()];

        GetInstance().graphSettings = new BarGraphSettings[listCalcs.size()];

        for (i = 0; i < listCalcs.size(); i++) {
            GetInstance().cs[i] = listCalcs.get(i);

            // Each calculation starts with red line and max disabled, using its default gauge min
            // as the red line value and its default max as the max value and as the gauge range.
            GetInstance().graphSettings[i] = new BarGraphSettings(false, GetInstance().cs[i].getDEFAULT_GAUGEMIN(),
                    false, GetInstance().cs[i].getDEFAULT_GAUGEMAX(),
                    GetInstance().cs[i].getDEFAULT_GAUGEMIN(), GetInstance().cs[i].getDEFAULT_GAUGEMAX());
        }
    }

    /**
     * aRecordIndex is an index into the parallel arrays, not a RECORD_ID; the stored object is
     * replaced, so a copy returned earlier by GetBarGraphSettings_Copy no longer matches.
     */
    public static  void SetBarGraphSettings(int aRecordIndex, boolean aEnableRedLine, float aRedLineValue, boolean aEnableMax, float aMaxValue,
                                            float aDefaultGaugeMin, float aDefaultGaugeMax){
        GetInstance().graphSettings[aRecordIndex] = new BarGraphSettings(aEnableRedLine, aRedLineValue, aEnableMax, aMaxValue, aDefaultGaugeMin, aDefaultGaugeMax);
    }

    /**
     * Returns a new object built from the stored one, so changing it leaves the configuration
     * untouched until it is passed back through SetBarGraphSettings.
     */
    public static  BarGraphSettings GetBarGraphSettings_Copy(int aRecordIndex){
        return new BarGraphSettings(GetInstance().graphSettings[aRecordIndex]);
    }

    public static int GetScreenCount(){ return  GetInstance().ScreenCount; }

    /**
     * Increments the count and clamps it at MAX_SCREENS: at 10 screens the call leaves the count
     * at 10 and returns false. The new screen uses a slot already reset by Initialize or
     * RemoveScreen.
     */
    public static  boolean AddScreen(){
        boolean ret = true;
        GetInstance().ScreenCount++;
        if (GetInstance().ScreenCount  > MAX_SCREENS){
            GetInstance().ScreenCount = MAX_SCREENS;
            ret = false;
        }
        return ret;
    }

    /**
     * Shifts later screens down over the removed one and returns the screen index to show next.
     * Example with 4 screens, removing index 1: remainingCount is 2, slots 2 and 3 move to 1 and
     * 2, slot 3 is reset, the count becomes 3 and 1 is returned. Removing index 3 instead shifts
     * nothing and returns 2.
     */
    public static int RemoveScreen(int aScreenNum){

        if ( GetInstance().ScreenCount == 1){
            //If you have only one screen and you remove it, reset it instead.
            GetInstance().gaugeSelections[0] = new GaugeSelections();
            aScreenNum = 0;
        }else{

            int remainingCount = GetInstance().ScreenCount - aScreenNum -1;
            for (int i = aScreenNum; i< remainingCount + aScreenNum; i++ )
                GetInstance().gaugeSelections[i] = GetInstance().gaugeSelections[i+1];

            // The vacated last slot gets a fresh selection, so slots past ScreenCount stay reset
            // for AddScreen.
            GetInstance().gaugeSelections[GetInstance().ScreenCount -1] = new GaugeSelections();
            GetInstance().ScreenCount--;

            //If the screen number to display was last screen and you remove it, display current last screen. This is only needed when removing screens.
            if (aScreenNum > GetInstance().ScreenCount - 1)
                aScreenNum = GetInstance().ScreenCount - 1;
        }


        return aScreenNum;
    }


    public static GaugeSelections GetSelectionObj(int aIndex){
        return GetInstance().gaugeSelections[aIndex];
    }

    /**
     * Looks up text returned by GetSortedCalcsUnitString; the Integer is unboxed, so text not in
     * the map, or a call made before that method has filled it, throws NullPointerException.
     */
    public static int GetRecordIDforCalcsWithUnitString(String aSel){
        return GetInstance().mapRecIDToCalcText.get(aSel);
    }

    /**
     * Checks only the first ScreenCount slots and returns true when ScreenCount is 0.
     */
    public static boolean AllScreensInitialized(){
        boolean ret = false;
        for (int i = 0; i<  GetInstance().GetScreenCount(); i++) {
            if (!GetInstance().gaugeSelections[i].IsInitialized())
                return ret;
        }
        return true;
    }

    /**
     * Initialize runs first to check the ECU name and size the arrays for the current ECU list. If
     * all array lengths match, the parsed instance is adopted whole. Otherwise the first min(n)
     * calcs and graph settings are copied over, and the gauge selections and screen count are taken
     * as loaded.
     */
    public static void LoadFromJSONString(String aJsonStr, Context aContext) throws Exception {

        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // mapRecIDToCalcText is transient, so Gson neither writes nor reads it, and the parsed
        // instance starts with an empty map.
        CurrentConfig  tmpInstance = gson.fromJson(aJsonStr, CurrentConfig.class );

        if (tmpInstance == null)
            throw new Exception("Unable to load configuration from JSON text");

        //We will first initialize the current config with proper size
        Initialize(tmpInstance.StrSelectedECUName, aContext);

        //Take the loaded config as is if sizes match; otherwise copy over what fits.
        if (AreMetaDataSame(tmpInstance, GetInstance()))
        {
            // Adopting the parsed instance also drops the arrays and the ecu that Initialize just
            // built, keeping whatever the JSON held for them.
            mInstance = tmpInstance;
        }else{
            // Example: JSON with 15 calculations against an ECU that now lists 18 copies the first
            // 15 calculations and graph settings, and the last 3 keep the defaults from
            // Initialize.
            int MinLen =  Math.min(tmpInstance.cs.length,  GetInstance().cs.length);
            for (int i = 0; i < MinLen; i++) {
                GetInstance().cs[i] = tmpInstance.cs[i];
                GetInstance().graphSettings[i] = tmpInstance.graphSettings[i];
            }

            GetInstance().gaugeSelections = tmpInstance.gaugeSelections;
            GetInstance().ScreenCount = tmpInstance.ScreenCount;
        }

    }

    /**
     * Compares only the three array lengths, not names or contents, so any two configurations of
     * equal sizes count as the same.
     */
    static public boolean AreMetaDataSame(CurrentConfig aCfg1, CurrentConfig aCfg2){
        boolean ret = (aCfg1.cs.length == aCfg2.cs.length);
        ret &= aCfg1.graphSettings.length == aCfg2.graphSettings.length;
        ret &= aCfg1.gaugeSelections.length == aCfg2.gaugeSelections.length;
        return ret;
    }

    /**
     * Serializes mInstance without creating it, so before any GetInstance call Gson yields the
     * text null.
     */
    public static String  ToJSONString(){
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String  jsonStr = gson.toJson(mInstance);
        return jsonStr;
    }

    public static byte[] GetCalcSerializedArray () throws Exception{
        //Each record: 48 bytes, with the bar graph settings starting at offset 30.
        int retLen = GetInstance().cs.length * 48 + 1;
        // Holds one leading count byte plus 48 bytes per calculation; for example, 20 calculations
        // give 961 bytes, and bytes that neither serializer writes stay zero.
        byte[] retB = new byte[retLen];

        retB[0] = (byte)  GetInstance().cs.length;


        for (int i = 0; i < GetInstance().cs.length ; i ++) {
            byte[] b = GetInstance().cs[i].serializeForMCU();
            // Record i starts at i*48+1, after the count byte; its graph settings follow
            // Calculation.SIZ_SERIALIZE bytes into the record.
            int destStart = i * 48 + 1;
            System.arraycopy(b, 0, retB, destStart, b.length);
            b = GetInstance().graphSettings[i].serializeForMCU();
            destStart += Calculation.SIZ_SERIALIZE;
            System.arraycopy(b, 0, retB, destStart, b.length);
        }

        if (retB.length > SIZ_STORAGE_PAGE_BYTES){
            String strException =  "Size of Calculations array is too large for storage in the MCU.";
            throw new Exception(strException);
        }
        return retB;
    }

    public static byte[] GetGaugeSettingArray() {
        byte[] retB = null;
        // Returns null, and logs why, when any live screen is uninitialized or there are no
        // screens; callers must handle the null.
        if (CurrentConfig.AllScreensInitialized() && GetInstance().ScreenCount > 0) {
            //CAN speed code, screen count, then 9 bytes per screen.
            retB = new byte[1 + 1 + (9 * CurrentConfig.GetScreenCount())];
            retB[0] = GetCANSpeedCode();
            retB[1] = (byte) (GetInstance().ScreenCount);

            for (int j = 0; j < GetInstance().ScreenCount; j++) {
                byte[] EEPBytes = GetInstance().gaugeSelections[j].GetByteArrayEEPROM();
                // Screen j starts after the two header bytes at offset 2 + 9*j; with 3 screens the
                // block is 29 bytes and the last screen starts at 20.
                int destStart = 1 + 1 + (j * 9);
                System.arraycopy(EEPBytes, 0, retB, destStart, EEPBytes.length);
            }
        }else {
            Timber.d("GetGaugeSettingArray failed as config does not seem initialized.");
        }
        return retB;
    }

    /**
     * Maps the ECU's BAUD to an ASCII digit: 1000 gives '2', 500 gives '1', 250 gives '3', and any
     * other rate gives 0. It needs an initialized ecu.
     */
    public static byte GetCANSpeedCode(){
        byte RetByte;
        switch (GetInstance().ecu.getBAUD()) {
            case 1000:
                RetByte = '2';
                break;
            case 500:
                RetByte = '1';
                break;
            case 250:
                RetByte = '3';
                break;
            default:
                RetByte = 0x0;
        }
        return RetByte;
    }

    /**
     * Pairs the gauge block with address 0x53800 and the calculation block with 0x54000, in that
     * order. The gauge bytes may be null when screens are not all initialized, and the calculation
     * step throws when its block exceeds one storage page.
     */
    public static List<EEPROMSettings> GetEEPROMSettingsData() throws Exception {
        List<EEPROMSettings> ret = new ArrayList<EEPROMSettings>();

        final int ADDR_Gauge_Settings = 0x53800;
        final int ADDR_Calc_Settings = 0x54000;

        EEPROMSettings gaugeSetttingsEEPROMObj = new EEPROMSettings( GetGaugeSettingArray(), ADDR_Gauge_Settings);
        EEPROMSettings calcSettingsEEPROMObj = new EEPROMSettings( GetCalcSerializedArray(), ADDR_Calc_Settings);

        ret.add(gaugeSetttingsEEPROMObj);
        ret.add(calcSettingsEEPROMObj);

        return ret;
    }

    public static Region GetRegionForBinPreparation(){
        Region region;
        final int APP_ADDRESS_START_KB = 36;
        final long START_ADDR = 1024 * APP_ADDRESS_START_KB;
        // The start is 36 * 1024 = 36864, and 638976 is the second bound; ParseFlashHexRecords
        // hands the region to BinWriter.
        region = new Region(START_ADDR, 638976L);
        return region;
    }

    public static String GetHexFileName(){
        return "Gauge52mm_BL_dsPIC33.production.hex";
    }

    /*********
     * Parses the bundled hex file into a binary image, writes it to the app files directory
     * and copies the resulting bytes into aRetBytes.
     ***/
    public static boolean ParseFlashHexRecords(Context context, byte[] aRetBytes){
        boolean ret = false;
        Region region = CurrentConfig.GetRegionForBinPreparation();
        String strOutFile = context.getFilesDir().toString() + "/GaugeART52mm/AppBinWrite.BIN";
        FileOutputStream outstream1 = null;
        File file1 = new File(strOutFile);
        // Any failure, including an aRetBytes shorter than the produced image, is logged and
        // reported as false; bytes already copied stay in aRetBytes.
        try {
            // An existing file is truncated rather than appended to; otherwise its directory and
            // the file are created first.
            if (file1.exists())
                outstream1 = new FileOutputStream(file1,false);
            else{
                file1.getParentFile().mkdirs();
                file1.createNewFile();
                outstream1 = new FileOutputStream(file1);
            }

            BinWriter binwriter = new BinWriter(region, outstream1, false);


            String fileName = CurrentConfig.GetHexFileName() ;
            // try-with-resources closes the asset stream even if parsing throws; the parser pushes
            // data records to binwriter as it reads them.
            try (InputStream is = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_UNKNOWN)) {
                Parser parser = new Parser(is);
                parser.setDataListener(binwriter);
                parser.parse();
            }

            // Copies the whole image into the caller's buffer, which must be at least as long as
            // the image.
            byte[] bytesToWrite = binwriter.getBytesToWrite();
            for (int i=0; i<bytesToWrite.length ;i++)
                aRetBytes[i] = bytesToWrite[i];

            outstream1.close();

            ret = true;
        } catch (Exception e) {
            Timber.e( e.toString());
        }
        return ret;
    }

    /*********
     * Input the array, and output an array with padding added up to
     *  32-bit (4-byte) format
     * @param aInputArr
     ***/
    public static byte[] PadArray_4Bytes(byte[] aInputArr){
        // Extra bytes are zero because new Java arrays are zero-filled; for example, 10 input
        // bytes give 12, with two zero bytes appended.
        byte[] retArr = new byte[CeilInt_NearUpper_4(aInputArr.length)];
        System.arraycopy(aInputArr, 0, retArr, 0, aInputArr.length);
        return retArr;
    }

    /*********
     * If not multiple of 4; rounds up to next multiple of 4
     * @param aInputVal
     ***/
    public static int CeilInt_NearUpper_4(int aInputVal){
        // Example: 13 % 4 is 1, so 3 is added to give 16, while 12 is returned unchanged.
        int modulo = aInputVal % 4;
        if (modulo != 0)
            aInputVal +=  (4-modulo);
        return aInputVal;
    }

    public static int GetProgBlockSize(){

        // 0x200 is 512 bytes.
        return 0x200;
    }

}
