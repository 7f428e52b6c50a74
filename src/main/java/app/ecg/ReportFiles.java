/*
 * Writes a recording from the static EcgData, AppSettings and ReportConfig fields to a binary .dat
 * file. The header fields are written in a fixed order, followed by sampleCount rows of 12 floats,
 * so a reader has to use the same order. Also posts a status code to the UI handler, and appends
 * messages that contain "Error" to a log file named by date and time.
 */
package app.ecg;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.EcgData;

/**
 * Static helpers that write the recording and the error logs under EcgFilter.storageFolder.
 */
public class ReportFiles {
    public static String lineSeparator;
    /**
     * hh is the 12-hour field and the pattern has no AM/PM marker, so messages from the same clock
     * second twelve hours apart are appended to one file.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
    static {
        // Log lines always end in CR LF, whatever the platform.
        lineSeparator = "\r\n";
    }

    /**
     * Returns false when the file could not be written whole; the partial file is then removed.
     */
    public static boolean saveDatFile() {
        File mFileRec = null;
        RandomAccessFile inputRecord = null;
        try {
            // Keeps at most the first 20 characters of the name, so a 25-character name is cut to
            // characters 0-19.
            String filename = EcgData.patientName.length() < 20 ? EcgData.patientName : EcgData.patientName.substring(0, 20);

            mFileRec = new File(EcgFilter.storageFolder + "/" + EcgFilter.subFolders[0] + "/" + filename + "_" + EcgData.reportTime + ".dat");
            inputRecord = new RandomAccessFile(mFileRec, "rw");
            Log.d("mFile: write dat", "1 " + EcgData.sampleCount + " " + EcgData.sampleRate);
            // writeUTF writes a 2-byte length followed by modified UTF-8, and writeInt writes 4
            // bytes big-endian. "1" leads the header.
            inputRecord.writeUTF("1");
            inputRecord.writeInt(EcgData.recordMode);
            inputRecord.writeUTF(EcgData.recordInfo);
            inputRecord.writeUTF(EcgData.reportTime);

            inputRecord.writeInt(EcgData.sampleCount);
            inputRecord.writeInt(EcgData.sampleRate);
            // Lead names joined by EcgData.headerSeparator, from lead 0 to lead 11.
            String dataHeaders = String.valueOf(EcgData.leadNames[0]);
            for (int i = 1; i < 12; i++) {
                dataHeaders += EcgData.headerSeparator;
                dataHeaders += EcgData.leadNames[i];
            }
            inputRecord.writeUTF(dataHeaders);
            inputRecord.writeUTF(AppSettings.testModeDefault);
            inputRecord.writeUTF(EcgData.getRecordSummary());
            // writeUTF throws on strings over 65535 encoded bytes.
            inputRecord.writeUTF(EcgData.comments);
            inputRecord.writeUTF(ReportConfig.recordLabel);
            inputRecord.writeUTF(ReportConfig.recordDetail);
            // Row-major: each sample row writes its 12 leads as 4-byte floats, so 5000 rows take
            // 240000 bytes.
            for (int i = 0; i < EcgData.sampleCount; i++) {
                for (int j = 0; j < 12; j++) {
                    inputRecord.writeFloat(EcgData.samples[i][j]);
                }
            }
            inputRecord.close();

            Log.d("mFile", "saveDatFile: complete");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mFile", "saveDatFile: error ", e);
            try {
                if (inputRecord != null) inputRecord.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            if (mFileRec != null) mFileRec.delete();
            return false;
        }
    }


    /**
     * Wraps the status under the key "status" in a Bundle and posts it through the source's
     * uiHandler, which handles it on that handler's thread.
     */
    public static void sendStatus(int status) {
        Bundle bndl = new Bundle();
        Message msg = EcgFilter.ecgSource.uiHandler.obtainMessage();
        bndl.putInt("status", status);
        msg.setData(bndl);
        EcgFilter.ecgSource.uiHandler.sendMessage(msg);
    }

    /**
     * Appends the message to a dated log file if it contains "Error".
     * @param info Error message.
     */
    public static void writeErrorLog(String info) {
        // The match is case-sensitive, so a message containing only "error" is not logged.
        if (info.indexOf("Error") < 0) return;

        String logFileName = dateFormat.format(new Date()) + ".log";
        String logDir = EcgFilter.storageFolder + "/Logs/";

        File newdir = new File(logDir);
        if(!newdir.exists()) newdir.mkdirs();
        // If createNewFile fails, the stack trace is printed and the append below is still
        // attempted.
        File logFile = new File(logDir + logFileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Opens the file in append mode; try-with-resources closes the writer and stream even when
        // writing throws. Text is written in the default charset.
        try (FileOutputStream fos = new FileOutputStream(logFile, true);
             OutputStreamWriter writer = new OutputStreamWriter(fos)) {
            writer.append(info); // Error string
            writer.append(lineSeparator);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

}
