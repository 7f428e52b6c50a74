package app.cardio.ui;

import android.content.Intent;

import app.ecg.AppSettings;
import app.ecg.LocaleHelper;

import in.solvilia.kavitul.drcardio.MainActivity;
import in.solvilia.kavitul.drcardio.StartupActivity;
import in.solvilia.kavitul.drcardio.SupportClass.App;
import in.solvilia.kavitul.drcardio.walkthroughscreen.IntroductionActivity;

/**
 * Runs when the splash delay ends: loads the settings and applies their language, then opens the introduction on the first
 * run, else the main screen, and closes the splash.
 */
public class SplashRunnable implements Runnable {
    public final StartupActivity activity;

    public SplashRunnable(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppSettings.loadSettings();
        LocaleHelper.updateLocale(activity.getApplicationContext());
        boolean firstRun = App.sharedPreferences.getBoolean("isFirstTimeLoad", true);
        activity.startActivity(new Intent(activity, firstRun ? IntroductionActivity.class : MainActivity.class));
        activity.finish();
    }
}
