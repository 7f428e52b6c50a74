/*
 * Dialog button handler that tells connectHandler the user accepted the connection. It puts
 * ConnectedTodevice = Connected into the helper's shared bundle and sends that bundle, so any keys
 * already in it go along too.
 */
package app.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

public class ConnectedToDeviceListener implements DialogInterface.OnClickListener {
	public final BluetoothHelper helper;

	public ConnectedToDeviceListener(BluetoothHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Message connecteduiMessage = helper.connectHandler.obtainMessage();
		helper.messageBundle.putString("ConnectedTodevice", "Connected");
		connecteduiMessage.setData(helper.messageBundle);
		helper.connectHandler.sendMessage(connecteduiMessage);
	}
}
