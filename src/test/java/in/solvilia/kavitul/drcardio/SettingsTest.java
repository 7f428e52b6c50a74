/*
 * Robolectric tests of the settings screen. One activity shows either settings or profile,
 * depending on its "From" extra. Each test first launches the app through StartTest.start, then
 * drives the screen's views, presses save, and checks what reached the AppSettings static fields
 * and the EcgFilter preferences. Some tests read stored values back after clearing the fields,
 * recreating the screen or restarting the app, so that only stored data can pass.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ecg.AppSettings;
import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs the splash launch before every test, so each test starts from the storage and
        // FileProvider setup of a cold start.
        StartTest.start();
    }

    public static SettingsActivity open(String from) {
        // setup() takes the activity through create, start and resume. In these tests, "Settings"
        // gives the SETTINGS header and "Profile" gives the PROFILE header.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("From", from)).setup().get();
    }

    @Test
    public void savedSettingsAreReadBackAndTheToggleSetsTestMode() {
        SettingsActivity screen = open("Settings");
        assertEquals("SETTINGS", screen.headerText.getText().toString());
        // Child 1 of the toggle is the TEST option, which is later read back as testModeDefault
        // "true".
        screen.modeToggle.getChildAt(1).performClick();
        assertEquals("You selected TEST Mode", screen.modeText.getText().toString());
        // Worked example: position 2 in the filter spinner is stored as filter "100", while
        // position 2 in the gain spinner is stored as gain "2".
        screen.filterSpinner.setSelection(2);
        screen.gainSpinner.setSelection(2);
        screen.csvSwitch.setChecked(false);
        screen.findViewById(R.id.settings_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The fields are nulled and csv is set to true, the opposite of what was saved, so the
        // asserts pass only if loadSettings read the stored values.
        AppSettings.testModeDefault = AppSettings.filter = AppSettings.gain = null;
        AppSettings.csv = true;
        AppSettings.loadSettings();
        assertEquals("true", AppSettings.testModeDefault);
        assertEquals("100", AppSettings.filter);
        assertEquals("2", AppSettings.gain);
        assertFalse(AppSettings.csv);
    }

    @Test
    public void aLanguageChangeRecreatesTheScreenInItAndLastsAfterARestart() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
            new Intent().putExtra("From", "Settings")).setup();
        controller.get().languageSpinner.setSelection(1);
        controller.get().findViewById(R.id.settings_save).performClick();
        assertEquals("hi", EcgFilter.preferences.getString(AppSettings.LANGUAGE_CODE, ""));
        // Position 1 was stored as "hi". After recreate the save button shows the Hindi text, and
        // the restart under "en" qualifiers shows that the stored code still wins over the device
        // locale.
        controller.recreate();
        assertEquals("सहेजें", ((Button) controller.get().findViewById(R.id.settings_save)).getText().toString());

        RuntimeEnvironment.setQualifiers("en");
        StartTest.start();
        assertEquals("सहेजें", ((Button) open("Settings").findViewById(R.id.settings_save)).getText().toString());
    }

    @Test
    public void theReportSelectionKeepsOneType() {
        SettingsActivity screen = open("Settings");
        screen.reportCountText.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Runs pending main-thread work so the dialog's list has its rows before child 0 is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AppSettings.reportsEnabled[0]);
        // Unchecking the only checked type leaves none selected. Confirming then puts type 0 back,
        // so the count stays at one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.reportsEnabled[0]);
        assertEquals("1 selected", screen.reportCountText.getText().toString());
    }

    @Test
    public void profileSaveStaysWhenTheSignatureCannotBeStored() throws Exception {
        SettingsActivity screen = open("Profile");
        assertEquals("PROFILE", screen.headerText.getText().toString());
        // A file where the signature folder belongs makes the signature unstorable.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DrCardioDocuments18").createNewFile();
        screen.doctorName.setText("Dr. Rao");
        screen.findViewById(R.id.settings_save).performClick();
        assertEquals("Unable to store the signature and save the data", ShadowToast.getTextOfLatestToast());
        // The save is all or nothing: the toast appears, the screen stays open, and the doctor
        // name is not written to the preferences.
        assertFalse(screen.isFinishing());
        assertEquals("", EcgFilter.preferences.getString(AppSettings.DOCTOR_NAME, ""));
    }
}
