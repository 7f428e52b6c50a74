/*
 * Robolectric tests of launching and navigating the app, plus start(), the cold-launch helper that
 * SettingsTest also calls. start() points the public Documents folder at external storage and
 * empties FileProvider's static cache. It then builds the splash activity, lets two seconds of
 * main-looper time pass, and returns the intent the finished splash sent. The tests use start() to
 * check the first-run walkthrough and its stored flag. Other tests open the bottom-bar and menu
 * screens from MainActivity, and trigger the default uncaught-exception handler to check its log
 * and restart.
 */
package in.solvilia.kavitul.drcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.ecg.EcgFilter;

import in.solvilia.kavitul.drcardio.SupportClass.App;
import in.solvilia.kavitul.drcardio.walkthroughscreen.IntroductionActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.kavitul.drcardioecg.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as the launcher does and returns the screen the splash opened. */
    public static Intent start() {
        // A phone keeps the public Documents folder on its one external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it found for the life of the process; each test has its own storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Idling the main looper for 2000 ms of fake time lets the splash run its queued work;
        // start fails here if the splash is not finishing by then.
        Activity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsIntroductionThenGetStartedOpensMainScreen() {
        Intent next = start();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        intro.viewPager.setCurrentItem(2);
        intro.finishButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The default of true means this passes only if the walkthrough stored false, which is why
        // the second start goes straight to MainActivity.
        assertFalse(App.sharedPreferences.getBoolean("isFirstTimeLoad", true));

        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void bottomNavigationOpensReportsAndMyAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 1 must take a third of the bar's width, give or take one pixel.
        assertEquals(main.navigationBar.getWidth() / 3f, main.navigationBar.getChildAt(1).getWidth(), 1);
        main.navigationBar.getChildAt(1).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.navigationBar.getChildAt(2).performClick();
        assertEquals(MyAccountsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theMenuOpensEachOtherScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and screens are parallel arrays: menu item i must start screens[i].
        int[] items = {R.id.menu_csv, R.id.menu_previous, R.id.menu_help, R.id.menu_pdf, R.id.menu_hrv};
        Class<?>[] screens = {CsvDataActivity.class, LoadPrevVerDataActivity.class, HelpActivity.class, PDFViewActivity_.class,
            NewHRVActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each target is built from the very intent MainActivity sent, so a screen that
            // rejects its extras and finishes at once fails here.
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().isFinishing());
        }
    }

    @Test
    public void crashWritesItsLogAndRestarts() throws Exception {
        start();
        // The crash handler ends the process. This manager turns System.exit into a
        // SecurityException so the test JVM survives, and its empty checkPermission lets every
        // other check through, including removing the manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // A thread without a looper, where no toast can be shown, restarts the app too.
        Thread worker = new Thread(() -> {
            try {
                // Calls the default handler directly, as the runtime would for an uncaught
                // exception.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            } catch (SecurityException expected) {
                // the handler ends the process last
            }
        });
        try {
            worker.start();
            worker.join();
        } finally {
            // Removed in finally so later tests can exit normally even if join is interrupted.
            System.setSecurityManager(null);
        }
        File[] logs = new File(EcgFilter.storageFolder + "/Logs").listFiles();
        // Exactly one log file must exist, since each test starts with its own storage.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Error: Unhandled exception occured \nboom"));
        // The restart is started from the application object, so the intent is read from
        // App.instance rather than from an activity.
        Intent restart = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
    }
}
