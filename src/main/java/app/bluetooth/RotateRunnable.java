/*
 * Spins the scan button in full turns of two seconds each, running itself again as the end action
 * of every turn.
 */
package app.bluetooth;

import android.view.animation.LinearInterpolator;

import in.solvilia.kavitul.bluetoothmodule.ScanConnect;

public class RotateRunnable implements Runnable {
	public RotateRunnable(BluetoothEventReceiver bluetoothEventReceiver) {
	}

	@Override
	public void run() {
		ScanConnect.scanFab.animate().rotationBy(360).withEndAction(this).setDuration(2000)
				.setInterpolator(new LinearInterpolator()).start();
	}
}
