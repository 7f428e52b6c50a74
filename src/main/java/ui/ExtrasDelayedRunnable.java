/*
 * Replays a saved file on the recording screen instead of recording. It hides the start/stop
 * button, reads the header field by field, then the samples row by row, and runs each channel
 * through EcgFilter.filterSample before showing the report button. DataInputStream fields carry no
 * names, so every read here must match the writer's order and type; one skipped or extra read
 * shifts every later field. Results reach the screen only through ReportFiles.sendStatus.
 */
package ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.ecg.EcgFilter;
import app.ecg.ReportFiles;

import in.solvilia.kavitul.drcardio.NewEcgActivity;
import model.EcgData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Loads the saved recording named by the "file_name" extra (in the "folder" extra, else the
 * recordings folder) into EcgData, reading the fields in the order ReportFiles.saveDatFile writes
 * them, and has the charts show it (status 3); another file version gives status 2.
 */
public class ExtrasDelayedRunnable implements Runnable {
    /**
     * The screen whose button, report button and charts this run changes.
     */
    public final NewEcgActivity activity;
    /**
     * Supplies "folder" and "file_name"; a missing "file_name" makes the path end in null.dat.
     */
    public final Bundle extras;

    public ExtrasDelayedRunnable(NewEcgActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void run() {
        String folder = extras.getString("folder", EcgFilter.subFolders[0]);
        File file = new File(EcgFilter.storageFolder + "/" + folder + "/" + extras.getString("file_name") + ".dat");
        activity.startStopButton.setVisibility(View.GONE);
        // Try-with-resources closes the stream on every exit, including the early return on a
        // wrong version.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A version other than "1" returns before any EcgData field is written, so the current
            // recording stays as it was.
            if (!in.readUTF().equals("1")) {
                ReportFiles.sendStatus(2);
                return;
            }
            EcgData.recordMode = in.readInt();
            EcgData.recordInfo = in.readUTF();
            EcgData.reportTime = in.readUTF();
            // The number of 12-float rows that follow the header.
            int count = in.readInt();
            EcgData.sampleRate = in.readInt();
            in.readUTF(); // lead headers
            in.readUTF(); // test mode at the time of recording
            // The -1 limit keeps trailing empty fields: "A,,," gives four entries instead of one.
            // A summary with fewer than four fields throws here and ends in status 2.
            String[] summary = in.readUTF().split(EcgData.headerSeparator, -1);
            EcgData.patientName = summary[0];
            EcgData.patientId = summary[1];
            EcgData.patientAge = summary[2];
            EcgData.patientSex = summary[3];
            EcgData.comments = in.readUTF();
            in.readUTF(); // record label
            in.readUTF(); // record detail
            // The arrays are never shrunk. A 5000-row file read after clear() made 15000 rows
            // keeps 15000, and rows past count stay zero.
            EcgData.samples = new float[Math.max(count, EcgData.samples.length)][12];
            EcgData.filtered = new float[EcgData.samples.length][12];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 12; j++) {
                    EcgData.samples[i][j] = in.readFloat();
                }
            }
            // Channel outside, time inside, so filterSample receives each channel's samples one
            // after another in index order.
            for (int j = 0; j < 12; j++) {
                for (int i = 0; i < count; i++) {
                    EcgData.filtered[i][j] = EcgFilter.filterSample(j, i, EcgData.samples[i][j]);
                }
            }
            // Set only after both arrays are complete.
            EcgData.sampleCount = count;
            activity.setReportButtonVisible(true);
            ReportFiles.sendStatus(3);
        } catch (Exception e) {
            Log.e("ExtrasDelayedRunnable", "cannot read " + file, e);
            ReportFiles.sendStatus(2);
        }
    }
}
