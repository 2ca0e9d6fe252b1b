/*
 * Timber tree for release builds that drops verbose and debug messages. It joins tag, message,
 * throwable message and stack trace into one line, writes it to the Android log at the matching
 * level (assert as error), and passes the same line to GaugeApplication.PostLogMessage.
 */
package rush.gaugeart;

import android.util.Log;

import java.util.Arrays;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {

    public static final String TAG = ReleaseTree.class.getCanonicalName();

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return;
        }

        if(tag == null)
            tag = "";

        try {
            String stacktrace = "";
            if (t != null)
                stacktrace = t.getMessage() + "," + Arrays.toString(t.getStackTrace());
            String completeLine = tag + ": " + message + "," + stacktrace + "\n";

            if (priority == Log.INFO) {
                Log.i(tag, completeLine);
            } else if (priority == Log.WARN) {
                Log.w(tag, completeLine);
            } else if (priority == Log.ERROR) {
                Log.e(tag, completeLine);

            } else if (priority == Log.ASSERT) {
                Log.e(tag, completeLine);
            }

            GaugeApplication.PostLogMessage(completeLine);
        }catch(Exception e){
            // Failures while logging are written straight to the Android log under this class's
            // name.
            Log.e(TAG, e.toString());
        }
    }
}
