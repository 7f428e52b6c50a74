/*
 * Handles the connect button on the ScanConnect screen. It shows the device list and clears the
 * shared cancelled flag. If no device name has been chosen yet, it shows the select-device
 * message. Otherwise it passes control to the screen's returnConnectedDevice.
 */
package app.bluetooth;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

public class ConnectClickListener implements View.OnClickListener {
    public final ScanConnect screen;

    public ConnectClickListener(ScanConnect scanConnect) {
        screen = scanConnect;
    }

    @Override
    public void onClick(View v) {
        // Clearing the shared flag lets a device in the list be tapped again.
        ScanConnect.cancelled = false;
        screen.devicesList.setVisibility(View.VISIBLE);
        BluetoothHelper bluetoothState = ScanConnect.bluetoothState;
        if(bluetoothState.deviceName == "") {
            Snackbar.make(v, bluetoothState.resources.getString(R.string.selectDevice), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            screen.returnConnectedDevice();
        }
    }
}
