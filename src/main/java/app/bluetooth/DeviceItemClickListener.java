/*
 * Reacts to a tap on a found device. It stops discovery, records the tapped device on both the
 * screen and the shared BluetoothHelper, and starts the connection through returnConnectedDevice.
 * ScanConnect.cancelled serves as a connection-in-progress guard: it is set here and cleared by
 * the connect and search button listeners.
 */
package app.bluetooth;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.material.snackbar.Snackbar;
import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

public class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    public final ScanConnect screen;

    public DeviceItemClickListener(ScanConnect scanConnect) {
        screen = scanConnect;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // Discovery is stopped before connecting because an ongoing scan slows a Bluetooth
        // connection.
        if(ScanConnect.bluetoothState.bluetoothAdapter.isDiscovering()) {
            ScanConnect.bluetoothState.bluetoothAdapter.cancelDiscovery();
        }

        // A true flag means an earlier tap already started connecting, so this tap only shows a
        // notice.
        if(ScanConnect.cancelled) {
            Snackbar.make(v, v.getResources().getText(R.string.already_connecting), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            Log.d(screen.logTag,  "onItemClick: clicked item " + position);

            // The position is used as an index into ScanConnect.foundDevices, so that list must be
            // in the same order as the rows shown.
            screen.device = ScanConnect.foundDevices.get(position);

            Snackbar
                    .make(v,
                            ScanConnect.bluetoothState.resources.getString(R.string.connecting, screen.device.getName()),
                            Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            // Set before returnConnectedDevice so further taps are refused until one of the
            // buttons clears it.
            ScanConnect.cancelled = true;

            ScanConnect.bluetoothState.device = screen.device;
            screen.returnConnectedDevice();
        }
    }
}
