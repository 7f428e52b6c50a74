/*
 * Holds the Bluetooth state shared by the scanner, the receiver and both threads: the adapter, the
 * chosen device and its name, the handlers they post to, and the frame settings used for parsing.
 * The constructor links a new receiver back to this helper. activity, resources, handlers and
 * frame fields are public and are read directly by the other classes, so they must be filled in
 * before scanning or connecting. showError shows a modal dialog whose OK button acts on the code
 * and whose exit button finishes the activity.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.kavitul.drcardioecg.R;

import java.util.UUID;

/**
 * Helper class for Bluetooth functionality
 */
@SuppressLint("MissingPermission")
public class BluetoothHelper {
	public BluetoothEventReceiver receiver;
	public BluetoothConnectThread connectThread;
	public Activity activity;
	public Resources resources;
	/**
	 * Receives connect results (deviceResponce -1) and the disconnect notice (-3).
	 */
	public Handler uiHandler;
	/**
	 * Receives the message sent when the user confirms the connected dialog.
	 */
	public Handler connectHandler;
	public Handler statusHandler;
	/**
	 * DataHandlerThread's handler: the connected thread posts each frame (what 1) and write
	 * failures (what 9) here.
	 */
	public Handler handler;
	public BluetoothDevice device;

	/**
	 * Frame markers are compared with bytes masked to 0..255, so values outside that range never
	 * match.
	 */
	public int headerByte;
	public int altHeaderByte;
	public int tailByte;
	public int ackByte;
	public int nakByte;
	public int cmdStart;
	public int cmdTestStart;
	public int cmdStop;

	/**
	 * Standard Serial Port Profile UUID used to open the RFCOMM socket.
	 */
	public static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Data bytes per frame; a value of 16 also makes the connected thread acknowledge every frame.
	 */
	public int dataLength;
	/**
	 * Status bytes read after a headerByte start; none are read after altHeaderByte.
	 */
	public int statusLength;

	public int timeoutMs;
	public int maxRetries;
	public int retryCount;

	public String deviceName = "";
	public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Shared by showError and ConnectedToDeviceListener, so keys put in by one also travel in
	 * messages sent by the other.
	 */
	public Bundle messageBundle = new Bundle();

	public BluetoothHelper(Activity inputActivity){
		// Create BroadcastReceiver
		activity = inputActivity;
		receiver = new BluetoothEventReceiver();
		receiver.helper = this;
	}

	/**
	 * Displays error corresponding to the inputted code (available in string array "bt_connect_error")
	 * @param code Error code
	 */
	public void showError(final int code) {
		// Display alert dialogue with option to retry or quit app
		Log.d("Acme_Bluetooth_BTHelper", "alertError: type=" + "bluetooth" + " -- code=" + code);
		// code indexes the bt_connect_error array, so it must be below that array's length or the
		// lookup throws.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder
				.setMessage(
						resources.getStringArray(R.array.bt_connect_error)[code])
				.setCancelable(false)
				.setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, close
						dialog.dismiss();
						// Code 3 sends deviceResponce -3 to uiHandler, code 1 asks the user to
						// turn Bluetooth on, and code 2 opens this app's settings page; other
						// codes only close the dialog.
						switch (code){
							case 3:{
								Message btDisconnectMsg = uiHandler.obtainMessage();
								messageBundle.putInt("deviceResponce", -3);
								btDisconnectMsg.setData(messageBundle);
								uiHandler.sendMessage(btDisconnectMsg);
								break;
							}
							case 1:{
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								activity.startActivityForResult(enableBtIntent, (short) 2131427412);
								break;
							}
							case 2:{
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
								intent.setData(uri);
								activity.startActivity(intent);
							}
						}
					}
				})
				.setNegativeButton(resources.getString(R.string.exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, finish the activity
						activity.finish();
					}
				});
		{
			AlertDialog diag = alertDialogBuilder.create();
			diag.setTitle(resources.getString(R.string.bt_error));
			// If show throws, the error is printed and no dialog appears.
			try {
				diag.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
