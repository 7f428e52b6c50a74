/*
 * Runs on the Handler's thread and calls the screen's returnConnectedDevice when a message's data
 * bundle holds "Connected" under the key "ConnectedTodevice"; any other message is ignored.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Message;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

public class ConnectionHandler extends Handler {
    public final ScanConnect screen;

    public ConnectionHandler(ScanConnect scanConnect) {
        screen = scanConnect;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        if (inputMessage.getData().getString("ConnectedTodevice") == "Connected") {
            screen.returnConnectedDevice();
        }
    }
}
