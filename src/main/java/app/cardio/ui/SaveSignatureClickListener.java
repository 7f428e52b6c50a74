package app.cardio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import in.solvilia.kavitul.drcardio.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SaveSignatureClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public SaveSignatureClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //Get bitmap from SignaturePad and save it
        final Bitmap bitmap = activity.signaturePad.getSignatureBitmap();
        // The bitmap result gets its own toast, independent of the SVG save below.
        boolean bitmapSaved = activity.saveBitmap(bitmap);
        Toast.makeText(activity,
                bitmapSaved ? "Signature saved into the Gallery" : "Unable to store the signature",
                Toast.LENGTH_SHORT).show();

        //Get SVG from SignaturePad and save it
        final String svgSignature = activity.signaturePad.getSignatureSvg();
        boolean isSvgSignatureSaved = false;
        try {
            // save the SVG in a file

            final File svgFile = new File(activity.createDocumentsDirectory("DrCardioDocuments18"), String.format("DoctorSignature.svg", System.currentTimeMillis()));
            // Closing the writer, also on a failed write, flushes buffered characters to the file.
            // The flag is set only after every write succeeds.
            try (OutputStream stream = new FileOutputStream(svgFile);
                 OutputStreamWriter writer = new OutputStreamWriter(stream)) {
                writer.write(svgSignature);
            }
            isSvgSignatureSaved = true;

            //Let the media scanner pick up the SVG file
            final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(svgFile));
            activity.sendBroadcast(mediaScanIntent);

        } catch (IOException e) {
            // On IOException the flag stays false and the toast reports failure.
            e.printStackTrace();
        }
        Toast.makeText(activity,
                isSvgSignatureSaved ? "SVG Signature saved into the Gallery" : "Unable to store the SVG signature",
                Toast.LENGTH_SHORT).show();

    }
}
