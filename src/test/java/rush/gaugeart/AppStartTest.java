/*
 * Checks app start-up: saved files moved from external storage into private storage, logged errors
 * written to a log file, the permission screen's outcome with all or only some permissions
 * granted, and the ECU list loaded by the launch screen.
 */
package rush.gaugeart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rush.gaugeart.Model.ECUsManager;
import rush.gaugeart.Utils.PermissionUtils;
import timber.log.Timber;

public class AppStartTest extends AppHarness {

    @Test
    public void appStartMovesFilesFromOldSharedFolder() throws Exception {
        // A saved file in the old shared folder on external storage, which startApp mounted.
        File old = new File(Environment.getExternalStorageDirectory(), "GaugeART52mm/Demo ECU A/track");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "saved".getBytes(StandardCharsets.UTF_8));

        ((Application) context).onCreate();

        // onCreate was run again after the file was written, so the move has taken place; the file
        // keeps its relative path under the private files folder.
        File moved = new File(context.getFilesDir(), "GaugeART52mm/Demo ECU A/track");
        assertEquals("saved", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        // The old copy being gone shows the file was moved, not copied.
        assertFalse(old.exists());
    }

    @Test
    public void loggedErrorLandsInLogFile() throws Exception {
        Timber.e("marker line for the log file");
        // Lets any logging work posted to the main looper finish before the folder is read.
        idle();

        // listFiles gives null if the folder is missing, which fails the test with an exception.
        // All files are joined, so it does not matter which one holds the line.
        File[] logs = new File(context.getFilesDir(), "GaugeART52mm/log").listFiles();
        StringBuilder all = new StringBuilder();
        for (File log : logs)
            all.append(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        assertTrue(all.toString(), all.toString().contains("marker line for the log file"));
    }

    @Test
    public void permissionsAllGrantedMoveOnToLaunch() throws Exception {
        shadowOf((Application) context).grantPermissions(PermissionUtils.getNeededPermissionsStrings());
        PermissionsValidationActivity activity = Robolectric.buildActivity(PermissionsValidationActivity.class).setup().get();
        // With every needed permission granted, the screen moves straight on to LaunchActivity.
        assertEquals(LaunchActivity.class, nextStarted(activity));
        // Dexter starts its own activity for a request: it must be declared, as there is no merger.
        context.getPackageManager().getActivityInfo(new ComponentName(context, com.karumi.dexter.DexterActivity.class), 0);
    }

    @Test
    public void permissionDeniedShowsDeniedAndStays() {
        shadowOf((Application) context).grantPermissions(PermissionUtils.getNeededPermissionsStrings());
        // Only fine location ends up denied.
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsValidationActivity activity = Robolectric.buildActivity(PermissionsValidationActivity.class).setup().get();
        idle();

        assertNull(nextStarted(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerView_Permissions);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes label=status;, for example INTERNET=ALLOWED;, with the labels shown
            // using spaces.
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.permissionText)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.permissionStatus)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("ACCESS FINE LOCATION=DENIED;"));
        assertTrue(shown.toString(), shown.toString().contains("INTERNET=ALLOWED;"));
    }

    @Test
    public void launchLoadsEcusAndTapStartsConfigMode() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(ECUsManager.LoadJSONSettings(context, new StringBuilder()));
        // Three ECUs are loaded in all, and two of them match the byte 1 passed here.
        assertEquals(3, ECUsManager.ECUsAll.length);
        assertEquals(2, ECUsManager.GetCompatibleECUs((byte) 1).size());

        activity.findViewById(R.id.tv_LaunchIcon).performClick();
        assertEquals(StartConfigModeActivity.class, nextStarted(activity));
    }
}
