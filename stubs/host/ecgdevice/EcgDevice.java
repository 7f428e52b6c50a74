/*
 * Stand-in for the 12-lead ECG device (hardware that cannot be had here). Under Robolectric it is a
 * paired, bonded Bluetooth device named with the app's bt_prefix that answers on the shadow
 * Bluetooth socket as the device does: idle until CMD_START (or CMD_TEST_START), then 500 frames
 * a second of a synthetic ECG (P-QRS-T at a set heart rate; a 1 Hz, 1 mV square wave in test
 * mode) until CMD_STOP. ACK/NAK and gain commands are read and ignored.
 * Frame: SORa, status_bytes status bytes, 8 channels of 2 bytes big-endian, EOR.
 */
package ecgdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Resources;

import com.kavitul.drcardioecg.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

public class EcgDevice implements Runnable {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** 1 mV in sample units at gain 1 (AppSettings.baseValue). */
    public static final double COUNTS_PER_MV = 54.61;
    /** Devices in radio range, announced by a discovery (see EcgBluetoothAdapterShadow). */
    public static final List<BluetoothDevice> inRange = new ArrayList<>();
    /** The device paired last; pairing another switches it off. */
    public static EcgDevice current;

    /**
     * The synthetic beat as multiples of lead II, by device column: V6, I, II, V2, V4, V3, V5, V1
     * (the order of EcgAnalyser.leadOrder).
     */
    public static final double[] COLUMN_SCALE = {0.6, 0.5, 1.0, 0.4, 0.8, 1.1, 0.9, -0.5};

    public final BluetoothDevice device;
    public final int heartRate;
    public final Resources resources;
    public final List<Integer> commands = new ArrayList<>();
    public volatile boolean streaming, testSignal, running = true;
    public long framesSent;

    public EcgDevice(BluetoothDevice device, int heartRate, Resources resources) {
        this.device = device;
        this.heartRate = heartRate;
        this.resources = resources;
    }

    /**
     * Makes the device paired and in range on an enabled adapter, and starts its radio thread.
     */
    public static EcgDevice pair(Context context, int heartRate) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(context.getString(R.string.bt_prefix) + "0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HashSet<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        inRange.clear();
        inRange.add(device);
        if (current != null) current.stop();
        EcgDevice ecgDevice = current = new EcgDevice(device, heartRate, context.getResources());
        Thread thread = new Thread(ecgDevice, "EcgDevice");
        thread.setDaemon(true);
        thread.start();
        return ecgDevice;
    }

    @Override
    public void run() {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            InputStream fromApp = shadowOf(socket).getOutputStreamSink();
            OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
            long start = 0;
            while (running) {
                while (fromApp.available() > 0) {
                    int command = fromApp.read();
                    if (command == resources.getInteger(R.integer.CMD_START) || command == resources.getInteger(R.integer.CMD_TEST_START)) {
                        testSignal = command == resources.getInteger(R.integer.CMD_TEST_START);
                        streaming = true;
                        start = System.nanoTime();
                        framesSent = 0;
                    } else if (command == resources.getInteger(R.integer.CMD_STOP)) {
                        streaming = false;
                    }
                    if (command != resources.getInteger(R.integer.CMD_ACK) && command != resources.getInteger(R.integer.CMD_ERR)) {
                        synchronized (commands) {
                            commands.add(command);
                        }
                    }
                }
                if (streaming) {
                    long due = (System.nanoTime() - start) / 2_000_000L;
                    // At most 50 frames between two reads of the app's answers, so that neither side's
                    // pipe fills while the other waits.
                    for (int burst = 0; burst < 50 && framesSent < due && streaming; burst++) {
                        toApp.write(frame(framesSent++));
                    }
                    toApp.flush();
                }
                Thread.sleep(2);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    /** The command bytes the app has sent, ACK and NAK left out. */
    public List<Integer> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public void stop() {
        running = false;
    }

    public byte[] frame(long index) {
        int status = resources.getInteger(R.integer.status_bytes);
        byte[] frame = new byte[2 + status + 16];
        frame[0] = (byte) resources.getInteger(R.integer.SORa);
        double t = index / 500.0;
        double lead2 = testSignal ? (t % 1.0 < 0.5 ? 1.0 : 0.0) : beat(t);
        for (int column = 0; column < 8; column++) {
            int value = (int) Math.round((testSignal ? lead2 : lead2 * COLUMN_SCALE[column]) * COUNTS_PER_MV);
            frame[1 + status + column * 2] = (byte) (value >> 8);
            frame[2 + status + column * 2] = (byte) value;
        }
        frame[frame.length - 1] = (byte) resources.getInteger(R.integer.EOR);
        return frame;
    }

    /** Lead II in mV at time t: P, Q, R, S and T waves of a beat every 60/heartRate seconds. */
    public double beat(double t) {
        double x = t % (60.0 / heartRate);
        return wave(x, 0.10, 0.025, 0.15) + wave(x, 0.19, 0.008, -0.10) + wave(x, 0.21, 0.010, 1.20)
            + wave(x, 0.23, 0.008, -0.25) + wave(x, 0.40, 0.035, 0.35);
    }

    public static double wave(double x, double centre, double width, double amplitude) {
        return amplitude * Math.exp(-(x - centre) * (x - centre) / (2 * width * width));
    }
}
