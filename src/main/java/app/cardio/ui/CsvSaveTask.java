/*
 * Writes the current ECG recording to a CSV file when CSV export is enabled in AppSettings. It
 * reads the patient name, report time, sample count and sample matrix from EcgData's static
 * fields. Each of the 12 leads is run through SignalFilter. The file gets one header row of lead
 * names, then 5000 rows of scaled values. The dataOffset given to the constructor picks where in
 * the recording the read window starts.
 */
package app.cardio.ui;

import android.util.Log;

import app.ecg.AppSettings;
import app.ecg.EcgFilter;
import model.EcgData;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

import dsp.SignalFilter;

import java.io.File;
import java.io.FileWriter;

public final class CsvSaveTask implements Runnable {
    public final NewEcgActivity activity;
    /**
     * Index of the first sample to read. run pulls it back when needed so that the 6500-sample
     * window stays inside the recording.
     */
    public final int dataOffset;

    public CsvSaveTask(NewEcgActivity activity, int dataOffset) {
        this.activity = activity;
        this.dataOffset = dataOffset;
    }

    @Override
    public final void run() {
        int offset = dataOffset;
        if (AppSettings.csv) {
            try {
                // Names of 20 or more characters are cut to their first 20. An underscore, the
                // report time and .csv are then appended.
                String fileName = (EcgData.patientName.length() < 20
                        ? EcgData.patientName
                        : EcgData.patientName.substring(0, 20)) + "_" + EcgData.reportTime + ".csv";
                File file = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[2] + "/" + fileName);
                Log.d("mFile: write dat", "1 " + EcgData.sampleCount + " " + EcgData.recordInfo);
                FileWriter writer = new FileWriter(file);
                SignalFilter filter = new SignalFilter(2);
                // Holds the 5000 kept samples of each lead in storage order. Columns are reordered
                // only when the rows are written.
                float[][] leads = new float[12][5000];
                for (int lead = 0; lead < 12; lead++) {
                    writer.append(String.valueOf(EcgData.leadNames[lead]));
                    writer.append(',');
                }
                writer.append('\n');
                // When the recording has fewer than 6500 samples, the file is still created but
                // contains only the header row.
                int sampleCount = EcgData.sampleCount;
                // 6500 samples per lead are filtered and the middle 5000 are kept
                if (sampleCount >= 6500) {
                    // Example: with 8000 samples and offset 2000, 2000 + 6500 is past the end, so
                    // offset becomes 1500 and samples 1500 to 7999 are read.
                    if (offset + 6500 > sampleCount) {
                        offset = sampleCount - 6500;
                    }
                    for (int lead = 0; lead < 12; lead++) {
                        double[] raw = new double[6500];
                        for (int sample = 0; sample < 6500; sample++) {
                            raw[sample] = EcgData.samples[sample + offset][lead];
                        }
                        double[] filtered = filter.apply(raw);
                        for (int sample = 0; sample < 5000; sample++) {
                            // Filtered samples 250 to 5249 are kept, which drops 250 values at the
                            // start and 1250 at the end of the 6500.
                            leads[lead][sample] = (float) filtered[sample + 250];
                        }
                    }
                    for (int sample = 0; sample < 5000; sample++) {
                        for (int lead = 0; lead < 12; lead++) {
                            // Columns follow EcgData.channelMap rather than storage order. Each value is
                            // divided by amplitudeScale, and every row ends with a trailing comma.
                            writer.append(String.valueOf(leads[EcgData.channelMap[lead]][sample] / AppSettings.amplitudeScale));
                            writer.append(',');
                        }
                        writer.append('\n');
                    }
                    Log.d("mFile", "saveCsvFile: complete");
                }
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("mFile", "saveDatFile: error ", e);
            }
        }
    }
}
