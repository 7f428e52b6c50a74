package model;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The one static holder of the current recording: the charts, the samples as received and
 * filtered, the patient details and the recording's identity.
 */
public class EcgData {
    /** Samples received each second; the device sends 500 frames a second. */
    public static int sampleRate = 500;
    /** Length of a reading, in seconds; at least the 20 seconds a report needs. */
    public static int durationSeconds = 30;
    /** The first samples of a reading only set each channel's baseline. */
    public static int baselineSamples = 500;
    /** 2 when the device sends three bytes per channel. */
    public static int packetMode = 1;
    public static int recordMode = 1;
    public static String recordInfo = "12 lead ECG";
    public static String headerSeparator = ",";

    public static final LineChart[] charts = new LineChart[12];
    /** Chart position to stored column; the inverse of EcgAnalyser.leadOrder. */
    public static final int[] channelMap = {1, 2, 8, 9, 10, 11, 7, 3, 5, 4, 6, 0};
    public static final String[] leadNames = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};

    public static boolean recording;
    public static int sampleIndex;
    public static int sampleCount;
    /** Points plotted in each chart. */
    public static int dispCount;
    /** Points visible at once in a chart. */
    public static int pointCount = 1250;
    /** Only every decimation-th sample is plotted. */
    public static int decimation = 2;
    public static float displayGain = 1f;
    /** Report scale: 10 mm/mV at 1. */
    public static float amplitudeScale = 1f;

    public static float[][] samples = new float[0][12];
    public static float[][] filtered = new float[0][12];
    public static float[][] deviations = new float[0][12];
    public static float[][] rawBuffer = new float[12][baselineSamples];
    public static float[] baseline = new float[12];

    public static String reportTime = "";
    public static String deviceName = "";
    public static String patientName = "";
    public static String patientId = "";
    public static String patientAge = "";
    public static String patientSex = "";
    public static String comments = "";
    public static String patientPhotoPath = "";
    public static String signaturePath;

    /** Empties the recording, not running, with room for durationSeconds of samples. */
    public static void clear() {
        recording = false;
        int length = durationSeconds * sampleRate;
        samples = new float[length][12];
        filtered = new float[length][12];
        deviations = new float[length][12];
        rawBuffer = new float[12][baselineSamples];
        baseline = new float[12];
        sampleIndex = 0;
        sampleCount = 0;
        dispCount = 0;
    }

    public static void setRunning(boolean running) {
        recording = running;
    }

    /** One line that names the recording in a saved file. */
    public static String getRecordSummary() {
        return patientName + headerSeparator + patientId + headerSeparator + patientAge + headerSeparator + patientSex
            + headerSeparator + reportTime + headerSeparator + sampleCount;
    }
}
