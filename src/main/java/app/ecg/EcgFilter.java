package app.ecg;

import android.content.SharedPreferences;
import android.content.res.Resources;

import app.bluetooth.BluetoothConnectedThread;
import app.bluetooth.BluetoothHelper;

/**
 * The shared state that StartupActivity fills (device helper, resources, preferences, storage
 * folders) and the per-channel filters that the recording runs every sample through.
 */
public class EcgFilter {
    public static BluetoothHelper ecgSource;
    public static BluetoothConnectedThread ecgListener;
    public static Resources resources;
    public static String packageName;
    public static SharedPreferences preferences;
    public static String storageFolder;
    public static String[] subFolders;

    /** Low-pass cut-off in Hz; 0 lets every sample through. */
    public static float cutoff;
    public static float[] lowPassState = new float[12];
    public static float[] driftInput = new float[12];
    public static float[] driftOutput = new float[12];

    /**
     * Sets the low-pass cut-off from a spinner_actual_filter value (Hz; "0" or no number is off).
     */
    public static void setFilter(String actualFilter) {
        try {
            cutoff = Float.parseFloat(actualFilter);
        } catch (Exception e) {
            cutoff = 0;
        }
    }

    /**
     * First-order low-pass at the cut-off, 500 samples a second, kept per channel; sample 0 of a
     * channel starts it afresh.
     */
    public static float filterSample(int channel, int sampleIndex, float value) {
        if (sampleIndex == 0 || cutoff <= 0) {
            lowPassState[channel] = value;
            return value;
        }
        float rc = (float) (1.0 / (2 * Math.PI * cutoff));
        float dt = 1f / 500;
        lowPassState[channel] += dt / (rc + dt) * (value - lowPassState[channel]);
        return lowPassState[channel];
    }

    /** DC block per channel: y[n] = x[n] - x[n-1] + 0.995 y[n-1]. */
    public static float removeDrift(int channel, float value) {
        driftOutput[channel] = value - driftInput[channel] + 0.995f * driftOutput[channel];
        driftInput[channel] = value;
        return driftOutput[channel];
    }
}
