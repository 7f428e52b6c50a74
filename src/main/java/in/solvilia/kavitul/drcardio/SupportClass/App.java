/*
 * Keeps the application as a static singleton along with its default SharedPreferences. It also
 * installs a process-wide handler that turns any uncaught exception into an error-log entry and
 * then a restart. Both static fields stay null until onCreate has run, so code that reads them
 * relies on the Application being created first.
 */
package in.solvilia.kavitul.drcardio.SupportClass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.ecg.ReportFiles;

import in.solvilia.kavitul.drcardio.StartupActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class App extends Application {

    public static App instance;

    public static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Writes a crash report and restarts the app from the startup screen
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("App", "uncaughtException: " + thread.getName(), throwable);
                StackTraceElement[] arr = throwable.getStackTrace();

                // The report holds the timestamp, the message and the cause's text, then one
                // "class::method: (file:line)" line per frame of the top-level throwable; the
                // cause's own frames are not listed.
                String report =new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+"Error: Unhandled exception occured \n";
                report += throwable.getMessage()+" "+throwable.getCause()+"\n";

                for (int i = 0; i < arr.length; i++) {
                    report += arr[i].getClassName() + "::" + arr[i].getMethodName() + ": (" + arr[i].getFileName() + ":" + arr[i].getLineNumber()+") \n";
                }

                ReportFiles.writeErrorLog(report);

                // A thread without a running looper cannot show a toast; the restart goes on.
                try {
                    Toast.makeText(getApplicationContext(), "Error occured. Restarting app.", Toast.LENGTH_LONG).show();
                } catch (RuntimeException e) {
                    Log.e("App", "uncaughtException: no toast", e);
                }

                Context context = App.this.getApplicationContext();


                Intent intent = new Intent(context, StartupActivity.class);
                // This flag is needed because the activity is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);

                // Kills the process once the log is written and the restart requested, so control
                // never returns to the failing thread.
                System.exit(0);
            }
        });
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance);
    }
}
