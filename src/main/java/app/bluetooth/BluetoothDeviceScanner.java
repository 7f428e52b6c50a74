/*
 * Finds nearby and bonded Bluetooth devices whose names start with the bt_prefix string. startScan
 * registers the helper's receiver for found, started and finished discovery events, clears both
 * static sets and starts discovery; the receiver then fills foundDevices. loadPairedDevices fills
 * pairedDevices from the adapter's bonded list. The sets and resources are static, and the
 * receiver reads them through the class.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Process;
import android.util.Log;

import com.kavitul.drcardioecg.R;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothDeviceScanner implements Runnable {
	public final BluetoothHelper helper;
	/**
	 * Overwritten by each new scanner; the receiver reads the name prefix through it.
	 */
	public static Resources resources;
	public static Set<BluetoothDevice> pairedDevices = new HashSet<>();
	public static Set<BluetoothDevice> foundDevices = new HashSet<>();

	public BluetoothDeviceScanner(BluetoothHelper inputHelper){
		helper = inputHelper;
		resources = inputHelper.resources;
	}

	/**
	 * Starts scanning for available Bluetooth devices
	 */

	public void startScan(){
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		helper.activity.registerReceiver(helper.receiver, intentFilter);
		IntentFilter discoveryStartIntentfilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		helper.activity.registerReceiver(helper.receiver, discoveryStartIntentfilter);
		IntentFilter discoveryFinishedIntentfilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		helper.activity.registerReceiver(helper.receiver, discoveryFinishedIntentfilter);
		if(helper.bluetoothAdapter.isDiscovering()) helper.bluetoothAdapter.cancelDiscovery();

		// Both sets are emptied, so results from an earlier scan are dropped; call
		// loadPairedDevices after startScan if bonded devices are wanted.
		foundDevices.clear();
		pairedDevices.clear();

		//Check which devices are available by scan
		helper.bluetoothAdapter.startDiscovery();
		Log.d("Acme_Bluetooth_Devices", "scanAvailableBluetoothDevices: search");
	}

	public void loadPairedDevices(){
		// Fetches the default adapter again if the helper's field was set to null.
		if(helper.bluetoothAdapter == null) helper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevicesSet = helper.bluetoothAdapter.getBondedDevices();
		if (pairedDevicesSet.size() > 0) {
			for(BluetoothDevice iterator: pairedDevicesSet){
				String deviceName = iterator.getName();
				String macAddress = iterator.getAddress();
				if(deviceName != null && deviceName.startsWith(helper.resources.getString(R.string.bt_prefix))) {
					pairedDevices.add(iterator);
				}
			}
		}
	}

	/**
	 * Only raises the calling thread's priority; the scanning itself is done by startScan.
	 */
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
	}
}
