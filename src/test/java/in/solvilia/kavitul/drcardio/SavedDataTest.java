/*
 * Robolectric tests of saving recordings with ReportFiles.saveDatFile() and of the lists that
 * load, delete and open saved files. saveRecording fills EcgData with a sine pattern, sets the
 * name and reportTime that make up the file name, saves, keeps a copy and clears EcgData, so a
 * later load has to repopulate it from the file. longPress hands the activity a context-menu item
 * that carries the row's AdapterContextMenuInfo. The tests use folder 0 for .dat, 2 for .csv and 4
 * for files of another version.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ecg.EcgFilter;
import app.ecg.ReportFiles;

import com.kavitul.drcardioecg.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import model.EcgData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {

    @Before
    public void setUp() {
        StartTest.start();
    }

    /** Saves a recording of n samples as the report path does and returns its samples. */
    public static float[][] saveRecording(String name, int n) {
        // Clearing first keeps leftovers from an earlier test out of the saved file.
        EcgData.clear();
        for (int i = 0; i < n; i++) {
            // Each column is 30·sin(i/40 + j), phase-shifted by j radians. For example, row 0 has
            // column 0 at 0 and column 1 at 30·sin 1 ≈ 25.2.
            for (int j = 0; j < 12; j++) EcgData.samples[i][j] = (float) (30 * Math.sin(i / 40.0 + j));
        }
        EcgData.sampleCount = n;
        EcgData.patientName = name;
        // A fixed reportTime makes the saved name predictable as name_reportTime.
        EcgData.reportTime = "2026-01-02_10-00";
        ReportFiles.saveDatFile();
        float[][] saved = new float[n][];
        // Rows are cloned before EcgData.clear(), so the returned values do not depend on what
        // clear does to the shared arrays.
        for (int i = 0; i < n; i++) saved[i] = EcgData.samples[i].clone();
        EcgData.clear();
        return saved;
    }

    /** Long-presses a row and picks the context menu entry with the given title. */
    public static void longPress(android.app.Activity screen, ListView list, final int row, String title) {
        final View rowView = list.getChildAt(row);
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The override returns info for the given row, so the activity can find the row as
                // it would from a real long press.
                return new AdapterView.AdapterContextMenuInfo(rowView, row, row);
            }
        };
        // The title picks the entry, for example "Delete".
        item.setTitle(title);
        screen.onContextItemSelected(item);
    }

    @Test
    public void aSavedRecordingOpensWithTheSameSamples() {
        float[][] saved = saveRecording("Ann", 7001);
        LoadDataActivity list = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
        // The list shows the file name without its .dat ending.
        assertEquals("Ann_2026-01-02_10-00", list.fileNames.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        list.fileList.performItemClick(list.fileList.getChildAt(0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();

        NewEcgActivity screen = Robolectric.buildActivity(NewEcgActivity.class, open).setup().get();
        // 600 ms of looper time lets the load finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(7001, EcgData.sampleCount);
        // A delta of 0 requires every loaded sample to equal the saved one exactly.
        for (int i = 0; i < 7001; i++) assertArrayEquals(saved[i], EcgData.samples[i], 0);
        assertEquals("Ann", EcgData.patientName);
        // 3501 entries for 7001 samples is every second sample: (7001 + 1) / 2 = 3501.
        assertEquals(3501, EcgData.charts[0].getData().getDataSetByIndex(0).getEntryCount());
        // A loaded recording hides start/stop and shows the report button.
        assertEquals(View.GONE, screen.startStopButton.getVisibility());
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
    }

    @Test
    public void aSaveThatFailsLeavesNoPartialFile() {
        EcgData.clear();
        EcgData.sampleCount = 100;
        EcgData.patientName = "Long";
        EcgData.reportTime = "2026-01-02_10-00";
        // Comments longer than a saved string can hold.
        EcgData.comments = new String(new char[70000]).replace('\0', 'x');
        assertFalse(ReportFiles.saveDatFile());
        // The failed save must also leave no .dat behind.
        assertFalse(new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/Long_2026-01-02_10-00.dat").exists());
        // Reset so the oversized comments do not reach later saves.
        EcgData.comments = "";
    }

    @Test
    public void anotherFileVersionIsRefused() throws Exception {
        File dat = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[4] + "/old.dat");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dat))) {
            // The file holds only the UTF string "2" as its first field, which the loader must
            // refuse as another version.
            out.writeUTF("2");
        }
        LoadPrevVerDataActivity list = Robolectric.buildActivity(LoadPrevVerDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.fileList.performItemClick(list.fileList.getChildAt(0), 0, 0);
        Robolectric.buildActivity(NewEcgActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Opening that file must show the version toast.
        assertEquals("File Version not compatible with the current version of the application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheChosenRecording() {
        saveRecording("Ann", 100);
        // Both saves share one reportTime, so the two names differ only in the patient.
        saveRecording("Bob", 100);
        LoadDataActivity list = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name is read before the delete, since the list changes afterwards.
        String chosen = list.fileNames.get(1);
        longPress(list, list.fileList, 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/" + chosen + ".dat").exists());
        assertEquals(1, list.fileNames.size());
        // Exactly one name must remain, and it must not be the deleted one.
        assertFalse(list.fileNames.contains(chosen));
    }

    @Test
    public void theCsvListOpensTheChosenFile() throws Exception {
        for (String name : new String[] {"Ann_1", "Bob_2"}) {
            // Two empty CSV files in folder 2 are enough for the list to show two rows.
            new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[2] + "/" + name + ".csv").createNewFile();
        }
        CsvDataActivity list = Robolectric.buildActivity(CsvDataActivity.class).setup().get();
        ListView files = list.findViewById(R.id.file_names_list);
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = list.fileNames.get(1);
        // Clicking row 1 must start an intent that wraps a text/plain view intent for the chosen
        // file.
        files.performItemClick(files.getChildAt(1), 1, 1);
        Intent view = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith(chosen + ".csv"));
    }
}
