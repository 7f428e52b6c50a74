/*
 * Handles the search button on the ScanConnect screen. It checks permissions and location, clears
 * the cancelled flag and starts the scan thread if it is not running. It then begins a scan and
 * loads the devices that are already paired.
 */
package app.bluetooth;

import android.util.Log;
import android.view.View;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

public class SearchClickListener implements View.OnClickListener{
    public final ScanConnect screen;

    public SearchClickListener(ScanConnect scanConnect) {
        screen = scanConnect;
    }

    @Override
    public void onClick(View v) {
        // The boolean result is not checked, so the scan below still starts when permissions are
        // missing.
        screen.scanHelper.checkPermissions();
        screen.checkLocationEnabled();

        ScanConnect.cancelled = false;

        // A Java Thread can be started only once; after it has finished, isAlive is false again
        // and start throws IllegalThreadStateException, which is caught and printed here.
        if (!screen.scanThread.isAlive()) {
            try {
                screen.scanThread.start();  // Start the thread
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Scanning runs even when the thread start above failed.
        screen.scanTask.startScan();
        screen.scanTask.loadPairedDevices();

        Log.d(screen.logTag,  "onClick: search");
    }
}
