/*
 * Stores the drawn signature twice. First it saves a bitmap through PatientData.saveSignature.
 * Then it writes the SVG text to a file in the documents directory and announces that file to the
 * media scanner. Each step shows its own toast, so one click gives two messages. The SVG step runs
 * even when the bitmap save failed.
 */
package app.cardio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import in.solvilia.kavitul.drcardio.PatientData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SaveSignatureListener implements View.OnClickListener {

    public final PatientData patient;

    public SaveSignatureListener(PatientData activity) {
        this.patient = activity;
    }

    @Override
    public void onClick(View v) {
        Bitmap signature = this.patient.signaturePad.getSignatureBitmap();
        String msg;
        if (this.patient.saveSignature(signature)) {
            msg = "Signature saved into the Gallery";
        } else {
            msg = "Unable to store the signature";
        }
        Toast.makeText(patient, msg, Toast.LENGTH_SHORT).show();

        String svg = patient.signaturePad.getSignatureSvg();
        boolean result = false;

        try {
            // The name comes out as PatientSignature.svg on every save. FileOutputStream replaces
            // an existing file's contents, so a later save overwrites the earlier one.
            File svgFile = new File(patient.getDocumentsDir("DrCardioDocuments18"), String.format("PatientSignature.svg", System.currentTimeMillis()));
            // Try-with-resources closes the writer and stream even when write throws. The
            // IOException then reaches the outer catch and result stays false.
            try (OutputStream outputStream = new FileOutputStream(svgFile);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                outputStreamWriter.write(svg);
            }
            // The scan broadcast is sent only after the file has been fully written and closed.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(svgFile);
            intent.setData(fileUri);
            patient.sendBroadcast(intent);
            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        String msg2 = result ? "SVG Signature saved into the Gallery" : "Unable to store the SVG signature";
        Toast.makeText(this.patient, msg2, Toast.LENGTH_SHORT).show();
    }
}
