/*
 * Checks whether Bluetooth can be used and asks for any runtime permissions that are missing.
 * checkPermissions first reports a missing adapter or a disabled adapter through host.showError
 * (codes 0 and 1). Only when the adapter is present and enabled does it compare each entry of
 * mPerms with the granted set and ask the system for the missing ones. It returns true only when
 * nothing is missing. The fields attemptCount, missingPermissions and rational persist between
 * calls, so repeated checks on one instance build on each other.
 */
package app.bluetooth;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPermissionChecker {
    /**
     * Counts permission requests sent so far; it limits how many times the system dialog is shown.
     */
    public int attemptCount = 0;
    /**
     * Pre-Android-12 permission set; scanning on those versions also needs location access.
     */
    public String[] mPerms = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public BluetoothPermissionChecker(BluetoothHelper host) {
        this.host = host;
        // On Android 12 (S) and later, the location permissions are replaced by BLUETOOTH_CONNECT
        // and BLUETOOTH_SCAN.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            mPerms = new String[] {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
        }
    }

    public final BluetoothHelper host;
    /**
     * Rebuilt on every check, so it holds only the permissions still denied at the last call.
     */
    public List<String> missingPermissions = new ArrayList<>();
    /**
     * Set when the system says a rationale should be shown for any denied permission; nothing here
     * sets it back to false, so once true it steers every later call to error 2.
     */
    public boolean rational = false;

    public boolean checkPermissions() {
        boolean isBLPermAllowed = true;

        // Ensure that the device supports Bluetooth and Bluetooth is enabled
        if (!(host.bluetoothAdapter != null)) {     // means bluetooth not supported
            // A null adapter means the device has no Bluetooth, so permission checks are skipped.
            host.showError(0);
            isBLPermAllowed = false;
        } else if (!host.bluetoothAdapter.isEnabled()) { // means bluetooth not enabled
            host.showError(1);
            isBLPermAllowed = false;
        }

        if (isBLPermAllowed) {
            Log.d("ACME_Bluetooth_Permissions",  "checkPermissions: ");
            // Cleared so permissions that were granted since the last call are not requested
            // again.
            missingPermissions.clear();
            for (String perm : mPerms) {
                if (PermissionChecker.checkSelfPermission(host.activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    // Android returns true here once the user has denied this permission before
                    // without choosing never ask again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(host.activity, perm)) {
                        rational = true;
                    }
                    missingPermissions.add(perm);
                }

                Log.d("ACME_Bluetooth_Permissions",  "checkBluetoothPermissions: perm - " + perm + " - " + ContextCompat.checkSelfPermission(host.activity, perm));
            }

            if (!missingPermissions.isEmpty()) {
                if (!missingPermissions.isEmpty()) {
                    // Because the test is <= 3, counts 0, 1, 2 and 3 all pass, so up to four
                    // requests are made before error 2 is shown.
                    if (!rational && (attemptCount <= 3)) {
                        Log.d("ACME_Bluetooth_Permissions",  "checkBluetoothPermissions: requesting - " + missingPermissions.size() + " permissions");

                        if(!missingPermissions.isEmpty()) {
                            // Runtime permission requests exist only from Marshmallow (API 23);
                            // older versions grant these at install time.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(host.activity,
                                        missingPermissions.toArray(new String[missingPermissions.size()]),
                                        (short) 2131427413 // permission request code
                                );
                            }
                        }
                        // Counted even below API 23, where no request is actually sent.
                        attemptCount += 1;
                    } else {
                        host.showError(2);
                    }

                    // The result stays false whether a request was sent or an error shown; the
                    // caller must check again after the user answers.
                    isBLPermAllowed = false;
                }
            }
        }

        return isBLPermAllowed;
    }
}
