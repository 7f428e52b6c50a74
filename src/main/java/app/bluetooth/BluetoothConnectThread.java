/*
 * Connects to one Bluetooth device over an RFCOMM serial-port socket on its own thread, then
 * reports the result to the helper's UI handler. run cancels discovery, creates the socket from
 * BluetoothHelper.SPP_UUID, and connects only if the device is already bonded; an unbonded device
 * is sent to bonding and left without a socket. If the first connect throws, a bonded device gets
 * a second socket made through reflection on channel 1. After run succeeds, createConnectedThread
 * hands the open socket to a BluetoothConnectedThread, and disconnect closes it.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.IOException;

@SuppressLint("MissingPermission")
public class BluetoothConnectThread extends Thread {
	public String tag = "Acme_Bluetooth_BluetoothConnection";
	public BluetoothDevice device;
	public BluetoothHelper helper;

	/**
	 * socket holds the result that other methods read after run ends; tempSocket only carries the
	 * created socket out of the first try block.
	 */
	public BluetoothSocket socket, tempSocket = null;
	/**
	 * Set to "connected" only when a connect succeeds, and sent as connectionStatus either way.
	 */
	public String status = "";

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
		Log.d(tag, "run: ");
		// Cancel bluetooth device discovery
		if (helper.bluetoothAdapter.isDiscovering()) {helper.bluetoothAdapter.cancelDiscovery();}

		//create socket to selected Bluetooth device
		try {
			tempSocket = device.createRfcommSocketToServiceRecord(BluetoothHelper.SPP_UUID);
			Log.d(tag, "AppBluetoothConnectionThread: created socket for device" + device.getName());
		} catch (IOException e) {
			Log.e(tag, "Socket's create() method failed", e);
		}
		// If socket creation failed, socket stays null; a bonded device then tries the fallback.
		socket = tempSocket;

		// Connect to the remote device through the socket. This call blocks until it is successful or throws an exception.
		Log.d(tag, "run: conecting");
		try {
			//already paired
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Log.d(tag, "AppBluetoothConnectionThread: already bonded to device.connecting");
				// Throwing here sends a failed socket creation down the same fallback path as a
				// failed connect.
				if (socket == null) throw new IOException("no socket created");
				socket.connect();
			} else {
				Log.d(tag, "run: createbond");
				device.createBond();
				// Bonding only; the bond receiver connects once it completes.
				socket = null;
			}
		} catch (IOException ce) {
			Log.d(tag, "run: IO exeption: " + ce);
			try {
				Log.e("", "trying fallback...");
				// The bond state is checked again here; an unbonded device is sent to bonding
				// instead of being retried.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					Log.d(tag, "run: device already bonded" );
					if (socket != null) socket.close();
					// Builds a socket on RFCOMM channel 1 by calling the device's
					// createRfcommSocket(int) method through reflection; any reflection failure
					// lands in the outer catch and leaves socket null.
					socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(device, new Object[]{1});
					try {
						socket.connect();
						Log.e("", "Connected");
					} catch (IOException e2) {
						Log.e(tag, "Could not establish a the bt socket", e2);
						socket.close();
						socket = null;
					}
				} else {
					Log.d(tag, "run: createbond");
					device.createBond();
					socket = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				socket = null;
			}
		}
		// A non-null socket is left only by a successful connect, and reports "connected".
		if (socket != null) {
			status = "connected";
			helper.device = device;
			helper.deviceName = device.getName();
		}
		// deviceResponce -1 marks a connect result. The message goes out whether or not the
		// connect worked, with an empty status on failure. Nothing is sent if uiHandler is null.
		Bundle messageBundle = new Bundle();
		if (helper.uiHandler != null ) {
			Message message = helper.uiHandler.obtainMessage();
			messageBundle.putInt("deviceResponce", -1);
			messageBundle.putString("connectionStatus", status);
			messageBundle.putString("deviceName", device.getName());
			message.setData(messageBundle);
			helper.uiHandler.sendMessage(message);
		}
	}

	/**
	 * start() must be called to run the connect; the constructor only stores the device and
	 * helper.
	 */
	public BluetoothConnectThread(BluetoothDevice dev, BluetoothHelper blHelper) {
		super("ConnectionThread");
		helper = blHelper;
		device = dev;
	}

	// Closes the client socket.
	public void disconnect() {
		Log.d(tag, "disconnect: ");
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(tag, "Could not close the client socket", e);
		}
		return;
	}

	/**
	 * Returns null unless run has left an open socket, so call it only after run has finished.
	 */
	public BluetoothConnectedThread createConnectedThread() {
		if (socket != null) {
			BluetoothConnectedThread createdConnectedThread = new BluetoothConnectedThread(socket);
			long connectedThreadID = createdConnectedThread.getId();
			// helper must be set before start, because the new thread's run reads the frame sizes,
			// marker bytes and handler from it.
			createdConnectedThread.helper = helper;
			createdConnectedThread.start();
			return createdConnectedThread;
		} else {return null;}
	}
}
