/*
 * Part of the ECG device stand-in: a discovery started on the Robolectric Bluetooth adapter
 * announces the devices in range as the platform does (started, one found per device, finished).
 */
package ecgdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class EcgBluetoothAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                for (BluetoothDevice device : EcgDevice.inRange) {
                    RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                }
                cancelDiscovery();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
        });
        return started;
    }
}
