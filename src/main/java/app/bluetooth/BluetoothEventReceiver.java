/*
 * Reacts to Bluetooth system broadcasts for one helper and drives the scan-and-connect flow. Found
 * devices whose names carry the bt_prefix go into BluetoothDeviceScanner.foundDevices and refresh
 * ScanConnect's list; discovery start and finish turn the scan button. When a bond completes, a
 * new BluetoothConnectThread is started for ScanConnect.bluetoothState. When the chosen device's
 * ACL link comes up, a success dialog appears, and when it drops, error code 3 is shown. Adapter
 * power-off shows error code 1.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

import java.util.Objects;
import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothEventReceiver extends BroadcastReceiver {
	/**
	 * Set on the ACL connect of helper.device and cleared on its disconnect, so the disconnect
	 * error appears only after a connect.
	 */
	public boolean isConnected = false;
	public boolean bondFiltersRegistered = false;
	/**
	 * The helper that creates this receiver.
	 */
	public BluetoothHelper helper;
	public String tag = "Acme_Bluetooth_BroadcastReceiver";
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(tag, "onReceive: " + action);

		// requireNonNull throws NullPointerException for an intent with no action.
		switch (Objects.requireNonNull(action)) {
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
				BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(tag, "onReceive: bond state for " + mDevice.getName() + " changed to " + mDevice.getBondState());
				if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					ScanConnect scanConnect = new ScanConnect();
					Log.d(scanConnect.logTag, "onItemClick: connecting to " + mDevice.getName());
					// Registered once; each further call would add one more registration of the
					// same receiver.
					if (!bondFiltersRegistered) {
						IntentFilter ACLConnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
						// These registrations go through ScanConnect.bluetoothState's activity and
						// receiver rather than this receiver's helper.
						ScanConnect.bluetoothState.activity.registerReceiver(ScanConnect.bluetoothState.receiver, ACLConnectFilter);

						IntentFilter ACLDisconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
						ScanConnect.bluetoothState.activity.registerReceiver(ScanConnect.bluetoothState.receiver, ACLDisconnectFilter);

						IntentFilter bondStateChangeFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
						ScanConnect.bluetoothState.activity.registerReceiver(ScanConnect.bluetoothState.receiver, bondStateChangeFilter);

						IntentFilter intentFilterPairRequest = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
						ScanConnect.bluetoothState.activity.registerReceiver(ScanConnect.bluetoothState.receiver, intentFilterPairRequest);
						bondFiltersRegistered = true;
					}

					// Each bonded event starts a new connect thread and replaces the reference
					// held in bluetoothState.
					ScanConnect.bluetoothState.connectThread = new BluetoothConnectThread(mDevice, ScanConnect.bluetoothState);
					ScanConnect.bluetoothState.connectThread.start();
				}
				break;
			}
			case BluetoothDevice.ACTION_FOUND: {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Set<BluetoothDevice> pairedDevices = BluetoothDeviceScanner.pairedDevices;
				try {
					String deviceName = device.getName();
					// Devices with no name are skipped; the prefix comes from the static resources
					// that a scanner set.
					if (deviceName != null &&
							deviceName.startsWith(BluetoothDeviceScanner.resources.getString(R.string.bt_prefix))) {
						BluetoothDeviceScanner.foundDevices.add(device);
						ScanConnect.updateDeviceList();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				Log.d(tag, "onReceive: Found " + device.getName());
				break;
			}
			case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
				Log.d(tag, "onReceive: discovery started");
				// Once this first quarter turn ends, RotateRunnable keeps the button spinning in
				// full turns.
				Runnable rotateRunnable = new RotateRunnable(this);

				ScanConnect.scanFab.animate().rotationBy(90).withLayer().setDuration(1000)
						.withEndAction(rotateRunnable).setInterpolator(new LinearInterpolator()).start();
				break;
			}
			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
				Log.d(tag, "onReceive: discovery stopped");
				// A last quarter turn with no end action, so it does not repeat.
				ScanConnect.scanFab.animate().rotationBy(90).withLayer().setDuration(1000)
						.setInterpolator(new LinearInterpolator()).start();
				break;
			}
			case BluetoothDevice.ACTION_PAIRING_REQUEST: {
				BluetoothDevice responseDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(tag, "onReceive: pairing to " + responseDevice.getName());
				break;
			}
			case BluetoothDevice.ACTION_ACL_CONNECTED: {
				BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(tag, "onReceive: connected to " + connectedDevice.getName());
				// Only the chosen device counts; another device, such as a headset, is ignored.
				if (!connectedDevice.equals(helper.device)) break;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(helper.activity);
				// Uses helper.deviceName, set by the connect thread.
				alertDialogBuilder
						.setMessage(helper.resources.getString(R.string.connected) + helper.deviceName + ". "
								+ helper.resources.getString(R.string.tapContinue)).setCancelable(false)
						.setPositiveButton(helper.resources.getString(android.R.string.ok), new ConnectedToDeviceListener(helper));
				AlertDialog alertDialog1 = alertDialogBuilder.create();
				alertDialog1.setTitle(helper.resources.getString(R.string.success));
				alertDialog1.show();
				isConnected = true;
				break;
			}
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:{
				// Checking against helper.device stops disconnects of other devices from showing
				// the error.
				if (isConnected && helper.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
					BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.d(tag, "onReceive: disconnected from " + disconnectedDevice.getName());
					// Pressing OK on the code 3 dialog sends deviceResponce -3 to uiHandler.
					helper.showError(3);
					isConnected = false;
				}
				break;
			}
			case BluetoothAdapter.ACTION_STATE_CHANGED:{
				// -1 is the default when the intent carries no state, and it never equals
				// STATE_OFF.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if( state == BluetoothAdapter.STATE_OFF )
					helper.showError(1);
				break;
			}
		}
	}
}
