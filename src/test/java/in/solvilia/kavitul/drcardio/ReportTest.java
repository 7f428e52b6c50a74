/*
 * Robolectric tests of report generation from NewEcgActivity, with the recordings made through
 * RecordingTest's helpers. generate taps the report button, confirms, and advances the main looper
 * 2100 ms so the analysis and PDF run. The results are checked through PDFBox text extraction, the
 * open dialog and the .dat and .csv written afterwards. file() rebuilds output paths from the
 * storage folder, a subfolder index, a name and EcgData.reportTime, so it must be called after the
 * report has set reportTime. Other tests cover the failure paths and call EcgAnalyser directly on
 * synthetic data. The static EcgData and AppSettings fields are set before generate runs.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.kavitul.drcardioecg.R;

import app.ecg.AppSettings;
import app.ecg.EcgAnalyser;
import app.ecg.EcgFilter;

import ecgdevice.EcgDevice;

import in.solvilia.kavitul.bluetoothmodule.BluetoothTest;

import java.io.File;
import java.time.Duration;

import model.EcgData;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @After
    public void tearDown() {
        // Disconnects after each test, including those that called RecordingTest.setUp by hand.
        BluetoothTest.disconnect();
    }

    /** Taps the report button, confirms, and lets the analysis and the PDF run. */
    public static void generate(NewEcgActivity screen) {
        screen.reportButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    public static File file(int folder, String name, String ending) {
        // The name is name + "_" + reportTime + ending. These tests use folder 0 for .dat, 1 for
        // .pdf and 2 for .csv.
        return new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[folder] + "/" + name + "_" + EcgData.reportTime + ending);
    }

    @Test
    public void aRecordingGivesThePdfDatAndCsv() throws Exception {
        RecordingTest recording = new RecordingTest();
        // RecordingTest is used as a helper, so its @Before does not run by itself and is called
        // here.
        recording.setUp();
        RecordingTest.record(recording.screen, 21000, 10100);
        EcgData.patientName = "Test Patient";
        // Only the first and third of the seven report flags are on, and the PDF below has two
        // pages.
        AppSettings.reportsEnabled = new boolean[] {true, false, true, false, false, false, false};
        generate(recording.screen);

        // The PDF file name carries the name cut to "Test Patien", while the page text and the
        // .dat and .csv names keep "Test Patient".
        try (PDDocument pdf = Loader.loadPDF(file(1, "Test Patien", ".pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("HR: 72/min"));
            assertTrue(text.contains("Name : Test Patient"));
            assertTrue(text.contains("Device ID : " + recording.device.device.getName()));
        }
        AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the dialog shown after the PDF starts an intent that carries a
        // view intent in EXTRA_INTENT.
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(recording.screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI encodes the space in the name as %20.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("Test%20Patien_" + EcgData.reportTime + ".pdf"));
        assertTrue(recording.screen.isFinishing());
        int samples = EcgData.sampleCount;
        File dat = file(0, "Test Patient", ".dat");
        File csv = file(2, "Test Patient", ".csv");
        // The .dat and .csv are written off the UI thread.
        for (int i = 0; i < 100 && (dat.length() <= samples * 48L || !csv.exists() || java.nio.file.Files.readAllLines(csv.toPath()).size() < 5001); i++) {
            Thread.sleep(50);
        }
        // The CSV has exactly 5001 lines even though more than 10000 samples were recorded.
        assertEquals(5001, java.nio.file.Files.readAllLines(csv.toPath()).size());
        assertTrue(dat.length() > samples * 48L);
    }

    @Test
    public void aReportThatCannotBeWrittenIsReportedAsFailed() {
        StartTest.start();
        SavedDataTest.saveRecording("Ann", 7001);
        // File.delete() removes a directory only when it is empty. The assertion requires the
        // reports folder to be gone, so the PDF has nowhere to be written.
        assertTrue(new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1]).delete());
        LoadDataActivity list = org.robolectric.Robolectric.buildActivity(LoadDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first saved recording yields the intent that loads it into NewEcgActivity.
        list.fileList.performItemClick(list.fileList.getChildAt(0), 0, 0);
        NewEcgActivity screen = org.robolectric.Robolectric.buildActivity(NewEcgActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // 600 ms of looper time lets the load finish before the report is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        generate(screen);
        assertEquals("Unable to generate report", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theAnalysisKeepsEveryBeatAndItsRules() {
        StartTest.start();
        // 14 s of the device stand-in's 72/min waveform, as the data handler stores it.
        EcgDevice device = new EcgDevice(null, 72, null);
        EcgData.clear();
        EcgData.sampleCount = 7000;
        for (int i = 0; i < 7000; i++) {
            float[] row = EcgData.filtered[i];
            // Columns 0–7 are the beat at time i/500 s, scaled per column and to counts. Columns
            // 8–11 come from columns 1 and 2: with a = row[1] and b = row[2], they are b−a,
            // −(a+b)/2, a−b/2 and b−a/2.
            for (int c = 0; c < 8; c++) row[c] = (float) (device.beat(i / 500.0) * EcgDevice.COLUMN_SCALE[c] * EcgDevice.COUNTS_PER_MV);
            row[8] = row[2] - row[1];
            row[9] = -(row[1] + row[2]) / 2;
            row[10] = row[1] - row[2] / 2;
            row[11] = row[2] - row[1] / 2;
        }
        EcgAnalyser analyser = new EcgAnalyser(EcgData.filtered, 100, 1);
        // analyse() must return 0 on these 7000 rows.
        assertEquals(0, analyser.analyse());
        int tEnds = 0;
        // Counts the positive entries of fiducialPoints[1][10], which the message calls T wave
        // ends. More than one is required.
        for (int end : analyser.fiducialPoints[1][10]) if (end > 0) tEnds++;
        assertTrue("T wave ends " + tEnds, tEnds > 1);

        // Two peaks at one sample end the count.
        analyser.computeHeartRate(new int[] {100, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    @Test
    public void tooShortARecordingFails() throws Exception {
        RecordingTest recording = new RecordingTest();
        recording.setUp();
        RecordingTest.record(recording.screen, 2000, 0);
        EcgData.patientName = "Short";
        // generateReport() is called directly, skipping the confirm dialog.
        recording.screen.generateReport();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("Data not ready for ECG analysis", ShadowToast.getTextOfLatestToast());
        // The toast appears and the dialog is still showing, so the short recording ends at the
        // readiness check.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void testModeStartsTheTestSignalAndSkipsTheAnalysis() throws Exception {
        RecordingTest recording = new RecordingTest();
        recording.setUp();
        // Set before recording, so the start click must send the test-start command.
        AppSettings.testModeDefault = "true";
        RecordingTest.record(recording.screen, 2000, 0);
        assertTrue(recording.device.commands().contains(recording.command(R.integer.CMD_TEST_START)));
        recording.screen.generateReport();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // In test mode, the short recording gets the 20-second toast instead of the
        // analysis-readiness message.
        assertEquals("Need to acquire for at least 20 seconds!", ShadowToast.getTextOfLatestToast());
    }
}
