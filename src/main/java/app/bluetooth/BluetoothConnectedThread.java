/*
 * Reads framed packets from a connected Bluetooth socket on its own thread and forwards each good
 * frame to the helper's data handler. A frame is a start byte (headerByte or altHeaderByte), then
 * statusLength status bytes only after headerByte, then dataLength data bytes, then tailByte. All
 * sizes and marker bytes come from the helper. Good frames are acknowledged and posted as what 1
 * with a running packet number in arg1; a bad tail sends a NAK and triggers a resync. write sends
 * single command bytes and posts what 9 if sending fails.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a thread that constantly controls the bluetooth data transfer till the connection is active.
 */
public class BluetoothConnectedThread extends Thread {
	/**
	 * A stream is null if the socket would not provide it, and run then stops on its first pass.
	 */
	public final BluetoothSocket socket;
	public final InputStream inputStream;
	public final OutputStream outputStream;
	public BluetoothHelper helper;

	/**
	 * Counts posted frames; it numbers each message and sets the pace of acknowledgements in
	 * sendAck.
	 */
	public int packetCount = 0;

	public BluetoothConnectedThread(BluetoothSocket socket) {
		super("ConnectedThread");
		String tag = "Acme_Bt_ConnectedThread";
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the input and output streams; using temp objects because member streams are final.
		try {
			tmpIn = socket.getInputStream();
		} catch (IOException e) {
			Log.e(tag, "Error occurred when creating input stream", e);
		}
		try {
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(tag, "Error occurred when creating output stream", e);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	public void run() {
		String tag = "Acme_Bt_ConnectedThread";
		Log.d(tag, "run: ");
		// interrupt() or a failed read ends the loop, after which the socket is closed.
		while (!isInterrupted()) {
			if (inputStream == null || outputStream == null) {
				Log.e(tag, "Lost bluetooth connection!");
				break;
			}
			if (socket.isConnected()) {
				try {
					byte startByte;
					byte[] statusBytes;
					byte endByte;
					if (inputStream.available() > 0) {

						// After altHeaderByte no status bytes are read, so statusBytes stays this
						// zero-filled array of statusLength bytes.
						statusBytes = new byte[helper.statusLength];
						char[] dataChar = new char[helper.dataLength];
						startByte = readBytes(1)[0];
						// & 0xff turns the signed byte into 0..255 so it can match the int
						// markers; for example, byte -86 becomes 170.
						boolean packetStarted = ((startByte & 0xff) == helper.headerByte || (startByte & 0xff) == helper.altHeaderByte);

						if(packetStarted) {
							if ((startByte & 0xff) == helper.headerByte) statusBytes = readBytes(helper.statusLength);
							int index = 0;
							int bytesLeft = helper.dataLength;
							// Reads one byte at a time whenever input is available, so each data
							// byte becomes one char with a value from 0 to 255.
							while (bytesLeft > 0) {
								try {
									if(inputStream.available() < 1) continue;
									dataChar[index++] = (char) inputStream.read();
									bytesLeft -= 1;
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
							}

							endByte = readBytes(1)[0];
							if ((endByte & 0xff) == helper.tailByte) {
								Message message = helper.handler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putByte("packetType", endByte);
								bundle.putByteArray("statusBytes", statusBytes);
								bundle.putCharArray("dataChar", dataChar);
								// arg1 takes the count before the increment, so the first frame is
								// numbered 0.
								message.arg1 = packetCount++;
								message.what = 1;
								message.setData(bundle);
								helper.handler.sendMessage(message);
								sendAck(true);
							} else {
								sendAck(false);
								//sync packet start byte by looking for tail byte
								StringBuilder hexString = new StringBuilder(dataChar.length * 2);
								for (char c : dataChar) {
									hexString.append(String.format(" 0x%02x", (byte) c));
								}
								Log.d(tag, "read: packet mismatch " + hexString.toString());
								// Discards at most dataLength bytes, stopping after the first
								// tailByte, so the next read starts just past the end of the
								// broken frame.
								for (int i = 0; i < helper.dataLength; i++) {
									byte sp = readBytes(1)[0];
									if ((sp & 0xff) == helper.tailByte)
										break;
								}
							}
						}else{
							// A stray byte of 32 outside a frame is reported as what 2 with
							// deviceResponce -4 and deviceVersion 2; every other stray byte is
							// dropped.
							if (startByte == (byte)(32)) {
								Message dwMessage = helper.handler.obtainMessage();
								Bundle responseBundle = new Bundle();
								responseBundle.putInt("deviceResponce", -4);
								responseBundle.putInt("deviceVersion", 2);
								dwMessage.what = 2;
								dwMessage.setData(responseBundle);
								helper.handler.sendMessage(dwMessage);
							}
						}
					}
				} catch (Exception e) {
					// The device is gone: the loop ends and the socket is closed.
					Log.e(tag, "Read failed!", e);
					break;
				}
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(tag, "Could not close the connect socket", e);
		}
		Log.d(tag, "run: disconnected");
	}

	/**
	 * Spins until at least length bytes are available, then reads them. On IOException the array
	 * is returned as it stands.
	 */
	public final byte[] readBytes(int length){
		byte[] bytes = new byte[length];
		try {
			while (inputStream.available() < length) {}
			inputStream.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Sends only bytes[0]. After an 'S' byte, all input already buffered is skipped, so bytes that
	 * arrived before the command are not parsed as a frame.
	 */
	public void write(byte[] bytes) {
		try {
			outputStream.write(bytes[0]);
			if(bytes[0] == 'S'){
				try {
					inputStream.skip(inputStream.available());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any write failure sends what 9 to the data handler, which tells the screen (status 9).
			Log.e("Acme_Bt_ConnectedThread", "Write failed!", e);
			Message bluetoothMessage = helper.handler.obtainMessage();
			bluetoothMessage.what = 9;
			helper.handler.sendMessage(bluetoothMessage);
		}
	}

	/**
	 * With dataLength 16 every frame is answered. Otherwise an answer goes out only when
	 * packetCount is a multiple of 500; since the count is raised first, frame 499 (count 500)
	 * gets the ACK. A NAK before any good frame is always sent, because 0 % 500 is 0.
	 */
	public void sendAck(boolean acked) {
		if (helper.dataLength==16 || packetCount % 500 == 0) {
			write(new byte[]{(byte) (acked ? helper.ackByte : helper.nakByte)});
		}
	}
}
