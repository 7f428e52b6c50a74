/*
 * Robolectric tests of the recording screen, NewEcgActivity, against an EcgDevice paired per test
 * at a rate of 72 per minute. setUp enables the GPS provider, grants the Bluetooth permissions and
 * runs StartTest.start(). It then connects through BluetoothTest from a fresh MainActivity and
 * builds the screen from the intent that connect returns. Tests read the shared static EcgData
 * (sampleCount, samples, filtered, charts) and the command codes the device received. The static
 * helpers record and command are also used by ReportTest, which calls setUp itself. tearDown
 * disconnects so every test connects anew.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.kavitul.drcardioecg.R;

import app.ecg.EcgAnalyser;

import ecgdevice.EcgDevice;

import in.solvilia.kavitul.bluetoothmodule.BluetoothTest;

import java.time.Duration;

import model.EcgData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The paired device. Its commands() list lets tests check which command codes the screen sent.
     */
    public EcgDevice device;
    /**
     * The screen built from the connection intent. The helpers and ReportTest drive it through its
     * buttons and menu.
     */
    public NewEcgActivity screen;

    @Before
    public void setUp() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // 72 is the beats-per-minute rate that ReportTest later finds in the PDF as "HR: 72/min".
        device = EcgDevice.pair(app, 72);
        // The location provider and the Bluetooth permissions are put in place before the
        // connection step runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BluetoothTest.PERMISSIONS);
        StartTest.start();
        // connect() works from a fresh MainActivity and returns the intent that starts the
        // recording screen.
        Intent recording = BluetoothTest.connect(Robolectric.buildActivity(MainActivity.class).setup().get());
        screen = Robolectric.buildActivity(NewEcgActivity.class, recording).setup().get();
    }

    @After
    public void tearDown() {
        BluetoothTest.disconnect();
    }

    /** Records from the device stand-in for the given real time (longer while fewer than minSamples are in), then stops. */
    public static void record(NewEcgActivity screen, long millis, int minSamples) throws InterruptedException {
        // The first click starts recording, and the click after the loop stops it.
        screen.startStopButton.performClick();
        long end = System.currentTimeMillis() + millis;
        // Runs until millis have passed. If fewer than minSamples have arrived by then, it waits
        // up to 20000 ms more. For example, record(screen, 21000, 10100) runs at least 21 s and at
        // most 41 s. With minSamples 0 the second clause never holds.
        while (System.currentTimeMillis() < end || (EcgData.sampleCount < minSamples && System.currentTimeMillis() < end + 20000)) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.startStopButton.performClick();
        // Idling runs the stop handling posted to the main thread before callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public int command(int resource) {
        // Command codes are integer resources, so tests compare device.commands() with the same
        // values the app reads.
        return screen.getResources().getInteger(resource);
    }

    /** The menu item of the given group and title, once the menu has been filled. */
    public MenuItem menuItem(int group, String title) {
        // Advances the main looper by 600 ms first, so that the menu is filled before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Menu menu = screen.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only items inside submenus are searched; a matching top-level item is never
            // returned.
            if (menu.getItem(i).hasSubMenu()) {
                Menu sub = menu.getItem(i).getSubMenu();
                for (int j = 0; j < sub.size(); j++) {
                    if (sub.getItem(j).getGroupId() == group && sub.getItem(j).getTitle().equals(title)) return sub.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void twentySecondsGiveTheReportButton() throws InterruptedException {
        // The gain-6 command must already have been sent during setup, before any recording.
        assertTrue(device.commands().contains(command(R.integer.CMD_GAIN_6)));
        record(screen, 21000, 10100);
        assertTrue(device.commands().contains(command(R.integer.CMD_START)));
        assertTrue(device.commands().contains(command(R.integer.CMD_STOP)));
        // ReportTest treats 7000 samples as 14 s, which is 500 samples per second, so 10000
        // samples is 20 s of data.
        assertTrue(EcgData.sampleCount >= 10000);
        // Lead II of the stand-in peaks at 1.2 mV, 65 units at gain 1.
        float peak = 0;
        // Scans the first 1000 rows of column 2, two seconds at 500 per second, which at 72/min
        // spans more than one beat. The tolerance of 2 below accepts peaks from 64 to 68.
        for (int i = 0; i < 1000; i++) peak = Math.max(peak, EcgData.samples[i][2]);
        assertEquals(66, peak, 2);
        // Chart 1 must hold more than 4000 plotted entries once recording stops.
        assertTrue(EcgData.charts[1].getData().getDataSetByIndex(0).getEntryCount() > 4000);
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
        assertEquals(View.VISIBLE, screen.seekBar.getVisibility());
        // The V3 chart shows the column that the analyser reads as V3.
        EcgAnalyser analyser = new EcgAnalyser(EcgData.filtered, 0, 1);
        // The chart's description, prefixed with "LEAD_", must equal the name found by mapping
        // chart 8 through channelMap and then through leadOrder into leadNames.
        assertEquals("LEAD_" + EcgData.charts[8].getDescription().text, analyser.leadNames[analyser.leadOrder[EcgData.channelMap[8]]]);
    }

    @Test
    public void stoppingEarlyAsksForTwentySeconds() throws InterruptedException {
        record(screen, 2000, 0);
        assertEquals("Need to acquire for at least 20 seconds!", ShadowToast.getTextOfLatestToast());
        // Stopping after 2 s must show the toast and keep the report button hidden.
        assertEquals(View.GONE, screen.reportButton.getVisibility());
        // A second Start begins an empty reading.
        int first = EcgData.sampleCount;
        screen.startStopButton.performClick();
        // Right after the click, the count must be below both the earlier count and 100, so
        // restarting has reset the buffer.
        assertTrue(EcgData.sampleCount < Math.min(first, 100));
        screen.startStopButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks every ImageButton child of the toolbar, which includes its navigation button.
        // Clicking must finish the screen.
        for (int i = 0; i < screen.toolbar.getChildCount(); i++) {
            if (screen.toolbar.getChildAt(i) instanceof ImageButton) screen.toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chartsChangeOnTheUiThreadAndTheTimerShowsElapsedSeconds() throws InterruptedException {
        screen.startStopButton.performClick();
        // Waits up to 15 s on this thread, without idling the main looper, until 700 samples are
        // in.
        for (int i = 0; i < 1500 && EcgData.sampleCount < 700; i++) Thread.sleep(10);
        // Samples arrive on the data thread; the charts wait for the UI thread.
        assertEquals(null, EcgData.charts[1].getData().getDataSetByIndex(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EcgData.charts[1].getData().getDataSetByIndex(0).getEntryCount() > 100);
        // The assertion message is the actual text. The pattern accepts "00:01" to "00:09", that
        // is 1 to 9 elapsed seconds.
        assertTrue(screen.timerText.getText().toString(), screen.timerText.getText().toString().matches("00:0[1-9]"));
        // Stops the recording so the test does not leave it running.
        screen.startStopButton.performClick();
    }

    @Test
    public void withoutADeviceTheScreenClosesAndIsDestroyedCleanly() {
        app.ecg.EcgFilter.ecgSource = null;
        // Clearing the ECG source and the chart array gives the screen no connected device to
        // start from.
        java.util.Arrays.fill(EcgData.charts, null);
        NewEcgActivity closed = Robolectric.buildActivity(NewEcgActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        // A second instance is built and destroyed, so teardown must not throw when nothing was
        // set up.
        Robolectric.buildActivity(NewEcgActivity.class).setup().destroy();
    }

    @Test
    public void gainAndFilterMenusSendAndRefilter() throws InterruptedException {
        // 3 s of data gives about 1500 rows, so row 1000 exists for the filter check below.
        record(screen, 3000, 0);
        // Group 2 holds the gain entries. Choosing "2" must send the gain-12 command and set
        // displayGain to 2.
        screen.onOptionsItemSelected(menuItem(2, "2"));
        assertTrue(device.commands().contains(command(R.integer.CMD_GAIN_12)));
        assertEquals(2f, EcgData.displayGain, 0);

        float before = EcgData.filtered[1000][2];
        // Group 1 holds the filter entries. With "Off", filtered must equal the raw samples, and
        // differing from the earlier value proves a refilter ran.
        screen.onOptionsItemSelected(menuItem(1, "Off"));
        assertEquals(EcgData.samples[1000][2], EcgData.filtered[1000][2], 0);
        assertNotEquals(before, EcgData.filtered[1000][2]);
    }

    @Test
    public void aWriteFailureClosesTheScreen() throws InterruptedException {
        // The device is stopped and given 100 ms, so the start command's write has nothing to
        // reach.
        device.stop();
        Thread.sleep(100);
        screen.startStopButton.performClick();
        // Polls up to 50 times at about 20 ms, idling so the error toast and the finish posted
        // from the data side can run.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Error communicating to device", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
