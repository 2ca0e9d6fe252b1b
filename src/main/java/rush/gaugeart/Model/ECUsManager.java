/*
 * Static registry of ECU definitions read from assets. LoadJSONSettings parses ECU_TYPE.JSON into
 * ECUsAll and then each ECU's own calculation file. GetCompatibleECUs keeps the ECUs whose start
 * byte equals the hardware run byte, storing both the byte and the filtered list. GetValidECUsList
 * performs that load and filter once, using the run byte saved by SavePref_RunCode, and returns
 * the cached list afterwards.
 */
package rush.gaugeart.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;

import timber.log.Timber;

public class ECUsManager {

    public static final String TAG = "rush.gaugeart.Model.ECUsManager";

    public  static  final String PREF_KEY_RUNBYTE = "RUN_BYTE";
    private  static byte HWRunByte;

    public static final String ECU_LIST_FILENAME = "ECU_TYPE.JSON";


    public static ECU[] ECUsAll;
    private static ArrayList<ECU> ECUsValid;
    public static byte getHWRunByte(){
        return HWRunByte;
    }


    public static  void ReadECUsFromJSONString(String aJsonStr) {

        final Gson gson = new Gson();
        ECUsAll = gson.fromJson(aJsonStr, ECU[].class);
    }

    public static void ReadECUsCalcFromJSONString(final int aEcuIndex, String aJsonStr) throws Exception {

        ECUsAll[aEcuIndex].LoadCalcsFromJSONString(aJsonStr);
    }


    /**
     * Replaces ECUsValid on each call, so a later call with another run byte changes what
     * GetValidECUsList returns.
     */
    public static ArrayList<ECU> GetCompatibleECUs(byte aRunByte){
        HWRunByte = aRunByte;

        ArrayList<ECU> ecuList = new ArrayList<>();
        for (int i = 0; i < ECUsAll.length; i++){
            if (ECUsAll[i].getSTART_BYTE()== HWRunByte)
                ecuList.add(ECUsAll[i]);
        }

        ECUsValid = ecuList;

        return ecuList;
    }

    public static ArrayList<ECU> GetValidECUsList(Context context){

        if (ECUsValid==null) {
            StringBuilder strException = new StringBuilder();
            LoadJSONSettings(context, strException);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            byte runByteRead = (byte)pref.getInt(ECUsManager.PREF_KEY_RUNBYTE, 0);   //Defaults to 0 if no run byte has been saved yet.

            GetCompatibleECUs(runByteRead);
        }
        return ECUsValid;
    }

    public static  void SavePref_RunCode(Context context, byte aRunCode){
        SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(context );
        SharedPreferences.Editor editor = pref.edit();
        // The byte is widened to a signed int, so 0xA5 is stored as -91, and the cast back to byte
        // in GetValidECUsList restores 0xA5.
        editor.putInt(PREF_KEY_RUNBYTE, aRunCode);
        editor.commit();

    }

    public static boolean LoadJSONSettings(Context aContext, StringBuilder a_strException){
        boolean ret = false;

        try {
            a_strException.append( "");

            AssetManager am = aContext.getAssets();
            InputStream is = am.open(ECU_LIST_FILENAME);
            // Each asset is read in one read call into a buffer sized by available(), then decoded
            // with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String text= new String(buffer);

            ECUsManager.ReadECUsFromJSONString(text);

            // Calculation files load in ECUsAll order. The first failure stops the loop and leaves
            // later ECUs without calculations; its message is appended to a_strException and false
            // is returned.
            for (int i=0; i<ECUsManager.ECUsAll.length; i++) {
                is = am.open(ECUsManager.ECUsAll[i].getJSON_FILE());
                buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                text = new String(buffer);

                ReadECUsCalcFromJSONString(i, text);
            }

            ret = true;

        } catch (Exception e) {
            Timber.e( e.toString());
            a_strException.append(e.toString());
        }
        return ret;
    }

}
