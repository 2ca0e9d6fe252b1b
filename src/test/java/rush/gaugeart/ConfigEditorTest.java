/*
 * Drives the configuration screens through Robolectric: choosing an ECU, laying out gauge pages,
 * entering and validating one gauge's settings, and saving, loading and deleting configuration
 * files. The editing state lives behind CurrentConfig's static methods. Each test therefore first
 * builds its starting configuration there, then opens screens that read and change it. The helpers
 * prepare either a blank configuration for Demo ECU A or one whose first gauge is already set.
 * Results are read back from CurrentConfig, from toasts and from the next started activity.
 */
package rush.gaugeart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.EnGaugeSpeeds;
import rush.gaugeart.Model.GaugeSelections;
import rush.gaugeart.Model.SavedConfigsMgr;

public class ConfigEditorTest extends AppHarness {

    /**
     * Starts a blank configuration for Demo ECU A. LOAD_INDEX is a static field, so it is reset
     * here rather than left as an earlier test set it.
     */
    private void newConfiguration() throws Exception {
        CurrentConfig.Initialize("Demo ECU A", context);
        GaugeParamSelActivity.LOAD_INDEX = 0;
    }

    @Test
    public void configChoicesOpenEachScreenAndRefuseUnfinishedConfiguration() throws Exception {
        newConfiguration();
        ConfigChoicesActivity activity = Robolectric.buildActivity(ConfigChoicesActivity.class).setup().get();

        activity.findViewById(R.id.bttnCreateConf).performClick();
        assertEquals(SelectECUActivity.class, nextStarted(activity));
        activity.findViewById(R.id.bttnLoadConf).performClick();
        assertEquals(LoadConfigActivity.class, nextStarted(activity));
        // With no gauges chosen yet, this button starts nothing and gives the reason in a toast.
        activity.findViewById(R.id.bttnStartConfig).performClick();
        assertEquals(null, nextStarted(activity));
        assertEquals("A configuration is not loaded for programming.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectEcuInitializesConfigurationAndOpensEditor() {
        SelectECUActivity activity = Robolectric.buildActivity(SelectECUActivity.class).setup().get();
        Spinner ecus = activity.findViewById(R.id.spECUs);
        // The spinner holds two ECUs, and position 1 is Demo ECU B, as the assertion on the
        // selected name shows.
        assertEquals(2, ecus.getCount());
        ecus.setSelection(1);

        activity.findViewById(R.id.bttnECUNext).performClick();
        assertEquals("Demo ECU B", CurrentConfig.GetSelectedECUName());
        // Choosing Demo ECU B gives a calculation list of length 2.
        assertEquals(2, CurrentConfig.GetListCalcs().length);
        assertEquals(GaugeParamSelActivity.class, nextStarted(activity));
    }

    @Test
    public void gaugeEditorShowsFramesAddsAndDeletesScreens() throws Exception {
        newConfiguration();
        GaugeParamSelActivity activity = Robolectric.buildActivity(GaugeParamSelActivity.class).setup().get();

        // idle then lets the two-gauge layout's fragments attach before the frames are read.
        activity.findViewById(R.id.bttn_Sel2).performClick();
        idle();
        FrameLayout left = activity.findViewById(R.id.f1_2G);
        FrameLayout right = activity.findViewById(R.id.f2_2G);
        // Each empty frame shows the placeholder label asking for a parameter.
        assertEquals("Tap to pick a parameter", ((TextView) left.getChildAt(0)).getText().toString());
        assertEquals("Tap to pick a parameter", ((TextView) right.getChildAt(0)).getText().toString());
        right.performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaugeDataEntryActivity.class, classOf(entry));
        // The right frame is gauge index 1 on its screen; -1 would mean the extra was missing.
        assertEquals(1, entry.getIntExtra(GaugeDataEntryActivity.KEY_GAUGE_ON_SCREEN_INDEX, -1));

        // Next page on the last page adds a screen, so 1 screen becomes 2 and the label reads Page
        // 2 / 2. Deleting brings both back to 1.
        activity.findViewById(R.id.bttn_NextPage).performClick();
        assertEquals(2, CurrentConfig.GetScreenCount());
        assertEquals("Page 2 / 2", ((TextView) activity.findViewById(R.id.txt_PageIndex)).getText().toString());
        activity.findViewById(R.id.bttn_DeletePage).performClick();
        assertEquals(1, CurrentConfig.GetScreenCount());
        assertEquals("Page 1 / 1", ((TextView) activity.findViewById(R.id.txt_PageIndex)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.mnu_saveconfig);
        // Saving is refused because the gauges were never chosen, so no activity starts.
        assertEquals(null, nextStarted(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("All gauge screens are not initialized."));
    }

    @Test
    public void gaugeEditorShowsSelectedGauge() throws Exception {
        newConfiguration();
        // Gauge 0 of screen 0 takes calculation index 2, which the page shows as BoostkPa. In data
        // entry the sorted spinner puts boost pressure at position 0, so spinner positions and
        // calculation indexes differ.
        CurrentConfig.GetSelectionObj(0).setSelectedCalc(0, 2);
        GaugeParamSelActivity activity = Robolectric.buildActivity(GaugeParamSelActivity.class).setup().get();
        idle();
        assertEquals("120", ((TextView) activity.findViewById(R.id.tv_1G_Top)).getText().toString());
        assertEquals("BoostkPa", ((TextView) activity.findViewById(R.id.tv_1G_Mid)).getText().toString());
    }

    private GaugeDataEntryActivity openDataEntry() {
        // Opens data entry for gauge 0 of screen 0; idle runs what the screen posted while
        // starting, before any field is touched.
        Intent intent = new Intent(context, GaugeDataEntryActivity.class)
                .putExtra(GaugeDataEntryActivity.KEY_SCREEN_INDEX, 0)
                .putExtra(GaugeDataEntryActivity.KEY_GAUGE_ON_SCREEN_INDEX, 0);
        GaugeDataEntryActivity activity = Robolectric.buildActivity(GaugeDataEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(GaugeDataEntryActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void dataEntrySavesValuesIntoConfiguration() throws Exception {
        newConfiguration();
        GaugeDataEntryActivity activity = openDataEntry();
        Spinner parameter = activity.findViewById(R.id.spParameter);
        // Sorted labels: "Boost pressure,kPa", "Coolant temperature,C", "Engine speed".
        parameter.setSelection(1);
        // Spinner selection callbacks are posted, so idle runs the parameter change before the
        // other fields are set.
        idle();
        ((Spinner) activity.findViewById(R.id.spUpdateSpeed)).setSelection(2);
        type(activity, R.id.txt_BarGaugeMin, "-20");
        type(activity, R.id.txt_BarGaugeMax, "120");
        // The maximum warning is switched on first. Its field value only counts when the box is
        // checked, as the warning-limit test shows.
        activity.findViewById(R.id.cb_en_max_warning).performClick();
        type(activity, R.id.txt_WarnMax, "105");

        // The back button validates and saves, then returns to the gauge page.
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(GaugeParamSelActivity.class, nextStarted(activity));
        GaugeSelections screen = CurrentConfig.GetSelectionObj(0);
        // Spinner position 1, coolant temperature, is stored as calculation index 1.
        assertEquals(1, screen.getSelectedCalcIndex(0));
        assertEquals(EnGaugeSpeeds.SLOW, screen.getSpeed(0));
        // Bar graph settings are read per calculation index, here 1, the one just chosen.
        assertEquals(120f, CurrentConfig.GetBarGraphSettings_Copy(1).getfGraphDispMaxValue(), 0f);
        assertTrue(CurrentConfig.GetBarGraphSettings_Copy(1).isbMaxEnabled());
        assertEquals(105f, CurrentConfig.GetBarGraphSettings_Copy(1).getfMaxWarnLevel(), 0f);
        // The speed goes into the EEPROM gauge record: count, screens, then [count, calcs, speeds].
        assertEquals(EnGaugeSpeeds.SLOW.getValue(), CurrentConfig.GetGaugeSettingArray()[2 + 5]);
    }

    @Test
    public void dataEntryRefusesInvalidInput() throws Exception {
        newConfiguration();
        GaugeDataEntryActivity activity = openDataEntry();
        // A minimum of 500 above a maximum of 100 is refused with its own message.
        type(activity, R.id.txt_BarGaugeMin, "500");
        type(activity, R.id.txt_BarGaugeMax, "100");
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Gauge graph minimum value has to be less than gauge maximum value.", ShadowToast.getTextOfLatestToast());

        // An empty minimum gets only the general validation message.
        type(activity, R.id.txt_BarGaugeMin, "");
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Error validating input.", ShadowToast.getTextOfLatestToast());

        // With the limits valid again, alternate text of 11 plus 3 characters, 14 in all, is over
        // the limit of 12.
        type(activity, R.id.txt_BarGaugeMin, "0");
        activity.findViewById(R.id.cb_en_Alternate_Text).performClick();
        type(activity, R.id.txt_ALT_GaugeName, "Boost gauge");
        type(activity, R.id.txt_ALT_GaugeUnit, "psi");
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Length of gauge text and unit string combined cannot be more than: 12", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts started the gauge page.
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void dataEntryComparesWarningLimitsOnlyWhenBothAreOn() throws Exception {
        newConfiguration();
        GaugeDataEntryActivity activity = openDataEntry();
        // Boost pressure: the hidden maximum warning stays at its default, 300.
        activity.findViewById(R.id.cb_en_min_warning).performClick();
        // A minimum warning of 350 above the hidden maximum of 300 still saves, because the
        // maximum warning is off.
        type(activity, R.id.txt_WarnMin, "350");
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());

        // Once the maximum warning is on at 200, the minimum of 350 lies above it and saving is
        // refused.
        activity.findViewById(R.id.cb_en_max_warning).performClick();
        type(activity, R.id.txt_WarnMax, "200");
        activity.findViewById(R.id.bttn_Param_PrevPage).performClick();
        assertEquals("Warning limits are not correct.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gaugePageReattachedShowsOneGaugePerFrame() throws Exception {
        newConfiguration();
        ActivityController<GaugeParamSelActivity> controller = Robolectric.buildActivity(GaugeParamSelActivity.class).setup();
        idle();
        Fragment page = controller.get().getFragmentManager().findFragmentById(R.id.containerGP);
        // Detaching and reattaching rebuilds the page's views; commitNow applies each step at
        // once.
        controller.get().getFragmentManager().beginTransaction().detach(page).commitNow();
        controller.get().getFragmentManager().beginTransaction().attach(page).commitNow();
        idle();
        // After reattaching, the page must still hold exactly one child fragment and its frame
        // exactly one view, not a second gauge added next to the first.
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
        assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.f1_1G)).getChildCount());
    }

    /**
     * Builds a configuration that passes the save check: gauge 0 of screen 0 gets calculation
     * index 2 and medium speed.
     */
    private void finishedConfiguration() throws Exception {
        newConfiguration();
        CurrentConfig.GetSelectionObj(0).setSelectedCalc(0, 2);
        CurrentConfig.GetSelectionObj(0).setSpeed(0, EnGaugeSpeeds.MEDIUM);
    }

    @Test
    public void saveWritesFileAndRefusesOverwriteUnlessAsked() throws Exception {
        finishedConfiguration();
        SaveConfigActivity activity = Robolectric.buildActivity(SaveConfigActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_save_filename)).setText("track day");

        activity.findViewById(R.id.bttnSaveConfig).performClick();
        assertEquals("Saved file successfully.", ShadowToast.getTextOfLatestToast());
        // The file lands in a folder named after the ECU, under the private files folder, and
        // keeps the typed name with its space.
        File saved = new File(context.getFilesDir(), "GaugeART52mm/Demo ECU A/track day");
        // The file holds the configuration's JSON; trim drops any surrounding whitespace.
        assertEquals(CurrentConfig.ToJSONString(), SavedConfigsMgr.GetFileContents(saved.getPath()).trim());

        // Saving under the same name again fails until the overwrite box is checked.
        activity.findViewById(R.id.bttnSaveConfig).performClick();
        assertEquals("Failed to save file.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cb_overwite_savefile).performClick();
        activity.findViewById(R.id.bttnSaveConfig).performClick();
        assertEquals("Saved file successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadFindsSavedFileLoadsItAndDeletes() throws Exception {
        finishedConfiguration();
        SavedConfigsMgr.SaveFile(context, "Demo ECU A", "track day", CurrentConfig.ToJSONString(), true);
        // Switching to Demo ECU B first shows that loading the file brings back its own ECU.
        CurrentConfig.Initialize("Demo ECU B", context);

        LoadConfigActivity activity = Robolectric.buildActivity(LoadConfigActivity.class).setup().get();
        idle();
        Spinner files = activity.findViewById(R.id.spFileName);
        assertEquals("track day", files.getSelectedItem());
        View start = activity.findViewById(R.id.bttnLoadStartConfig);
        // Programming can start only after a file is loaded.
        assertFalse(start.isEnabled());

        activity.findViewById(R.id.bttnLoadConfig).performClick();
        assertTrue(start.isEnabled());
        assertEquals("Demo ECU A", CurrentConfig.GetSelectedECUName());
        // The loaded values match those finishedConfiguration set before saving.
        assertEquals(2, CurrentConfig.GetSelectionObj(0).getSelectedCalcIndex(0));
        assertEquals(EnGaugeSpeeds.MEDIUM, CurrentConfig.GetSelectionObj(0).getSpeed(0));
        start.performClick();
        assertEquals(ProgramDeviceActivity.class, nextStarted(activity));

        // Deleting the current file removes it from disk and empties the file list.
        shadowOf(activity).clickMenuItem(R.id.mnu_load_deleteCurrent);
        assertFalse(new File(context.getFilesDir(), "GaugeART52mm/Demo ECU A/track day").exists());
        assertEquals(0, files.getCount());
    }

    @Test
    public void editingLoadedFileSavesUnderItsName() throws Exception {
        finishedConfiguration();
        SavedConfigsMgr.SaveFile(context, "Demo ECU A", "street", CurrentConfig.ToJSONString(), true);
        // Two files are saved, so the file selected after loading can differ from the one that was
        // loaded.
        SavedConfigsMgr.SaveFile(context, "Demo ECU A", "track day", CurrentConfig.ToJSONString(), true);
        LoadConfigActivity activity = Robolectric.buildActivity(LoadConfigActivity.class).setup().get();
        idle();
        Spinner files = activity.findViewById(R.id.spFileName);
        activity.findViewById(R.id.bttnLoadConfig).performClick();
        files.setSelection(1);
        // The save screen offers the name of the file that was loaded, street, not the one
        // selected afterwards.
        activity.findViewById(R.id.bttnEditLoaded).performClick();

        SaveConfigActivity save = Robolectric.buildActivity(SaveConfigActivity.class).setup().get();
        assertEquals("street", ((EditText) save.findViewById(R.id.et_save_filename)).getText().toString());
    }
}
