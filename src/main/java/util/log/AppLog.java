package util.log;

import android.util.Log;

import app.ecg.AppSettings;

/**
 * The app's log: one line a call, tagged with the screen and method, silent while the chosen
 * log level (AppSettings.log) is the first of logLevels.
 */
public class AppLog {
    /** The log_level entries; set by StartupActivity. */
    public static String[] logLevels;

    public static void log(String tag, String method, String event, String msg) {
        if (logLevels != null && logLevels[0].equals(AppSettings.log)) return;
        Log.d(tag, method + ": " + event + " - " + msg);
    }
}
