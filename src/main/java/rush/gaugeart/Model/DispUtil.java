/*
 * Display helpers: two hex formatters for text output and an estimate of the screen's diagonal
 * size from display metrics.
 */
package rush.gaugeart.Model;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Formatter;

public class DispUtil {
    static public  String GetFormattedByte(byte aByte){
        String strOut;
        Formatter formatter = new Formatter();
        // For a Byte argument, %X prints the unsigned value, so (byte)-1 gives 0xFF.
        formatter.format("0x%02X",  aByte);

        strOut = formatter.toString();
        formatter.close();
        return strOut;
    }

    static public String GetFormattedHexStyle(int aInt){
        String strOut;
        Formatter formatter = new Formatter();
        // Always prints eight hex digits; for example, 255 gives 0x000000FF.
        formatter.format("0x%08X",  aInt);

        strOut = formatter.toString();
        formatter.close();
        return strOut;
    }

    //Access Screen Diagonal Size
    public static double GetScreenDiagSizeInches(Activity aActivity){
        DisplayMetrics metrics = new DisplayMetrics();
        aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        int dpi = metrics.densityDpi;

        // Example: 1080 by 1920 pixels at 480 dpi gives 2.25 by 4 inches and a diagonal of about
        // 4.59 inches.
        double widthInches = widthPixels / (double)dpi;
        double heightInches = heightPixels / (double)dpi;
        //*** Find the diagonal size of the device
        double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        return screenInches;
    }



}
