package in.solvilia.kavitul.drcardio;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import app.bluetooth.BluetoothHelper;
import app.cardio.ui.SplashRunnable;
import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;

import base.BaseActivity;

import util.log.AppLog;

import java.io.File;

/**
 * To get prepared to run the core app, the first activity launch the splash screen
 */
public class StartupActivity extends BaseActivity
{
/**
* Create the ingredients for the activity to run core app
*
* @param savedInstanceState saved state data
*/
@Override
public void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_splashscreen);

    // 1. Create the device helper
    EcgFilter.ecgSource = new BluetoothHelper(this);

    // 2. Obtain handles to local and global resources
    EcgFilter.resources = getResources();
    EcgFilter.packageName = getPackageName();

    // 3. Get the protocol values from resources and store them in the device helper
    EcgFilter.ecgSource.resources = getResources();
    // Frame markers, lengths and command codes all come from integer resources and must be set
    // before the helper is used.
    EcgFilter.ecgSource.headerByte = EcgFilter.ecgSource.resources.getInteger(R.integer.SORa);
    EcgFilter.ecgSource.altHeaderByte = EcgFilter.ecgSource.resources.getInteger(R.integer.SORb);
    EcgFilter.ecgSource.tailByte = EcgFilter.ecgSource.resources.getInteger(R.integer.EOR);
    EcgFilter.ecgSource.statusLength = EcgFilter.ecgSource.resources.getInteger(R.integer.status_bytes);
    EcgFilter.ecgSource.dataLength = EcgFilter.ecgSource.resources.getInteger(R.integer.data_bytes);
    EcgFilter.ecgSource.cmdStart = EcgFilter.ecgSource.resources.getInteger(R.integer.CMD_START);
    EcgFilter.ecgSource.cmdTestStart = EcgFilter.ecgSource.resources.getInteger(R.integer.CMD_TEST_START);
    EcgFilter.ecgSource.cmdStop = EcgFilter.ecgSource.resources.getInteger(R.integer.CMD_STOP);
    EcgFilter.ecgSource.ackByte = EcgFilter.ecgSource.resources.getInteger(R.integer.CMD_ACK);
    EcgFilter.ecgSource.nakByte = EcgFilter.ecgSource.resources.getInteger(R.integer.CMD_ERR);
    
    // 4. Get shared preferences
    EcgFilter.preferences = getApplicationContext().getSharedPreferences(EcgFilter.resources.getString(R.string.shared_pref_title),
        MODE_PRIVATE);

    // 5. Get the main folder name for storing output files
    String mainFolder = EcgFilter.ecgSource.resources.getString(R.string.storage_folder);

    // 6. Get subFolders for storing filtered output files
    EcgFilter.subFolders = EcgFilter.ecgSource.resources.getStringArray(R.array.storage_sub_folders);

    // 7. Set up main cached directory
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
        EcgFilter.storageFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" +
            mainFolder;
        }
    else
        {
        EcgFilter.storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mainFolder;
        }

    // This folder will be the parent for all files which would be created later
    File folder = new File(EcgFilter.storageFolder);
    if (!folder.exists())
        {
        // mkdir creates one level only and its result is ignored, so the parent must already
        // exist.
        folder.mkdir();
        }

    // 8. Create sub folders for storing filter files
    for (int index = 0; index < EcgFilter.subFolders.length; index++)
        {
        File subFolder = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[index]);
        if (!subFolder.exists())
            {
            subFolder.mkdir();
            }
        }

    // Log levels are loaded before the first AppLog.log call below.
    AppLog.logLevels = EcgFilter.resources.getStringArray(R.array.log_level);
    AppLog.log("SplashScreen", "initApp", "Start Splash", "Splash successful");
    // 9. At the end, continue after the splash delay
    final int splashSleep = 2000;
    // A Handler created here posts to this thread's looper, so SplashRunnable runs 2000 ms later
    // on the main thread.
    new Handler().postDelayed(new SplashRunnable(this), splashSleep);
    }

@Override
public void onPostResume()
    {
    super.onPostResume();
    }
}
