package app.ecg;

/**
 * The recording's label and detail that a saved .dat file carries.
 */
public class ReportConfig {
    public static String recordLabel = "Resting ECG";
    public static String recordDetail = "12 leads, 500 samples/s";
}
