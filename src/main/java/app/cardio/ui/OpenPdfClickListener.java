/*
 * Dialog button handler that opens the current patient's PDF report in an outside viewer. It
 * rebuilds the report path from EcgData's patient name and report time. It turns that path into a
 * content URI through the app's FileProvider with read permission granted, and then shows a
 * chooser. If no activity can take the intent, a toast shows the report file path instead.
 */
package app.cardio.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ecg.EcgFilter;
import model.EcgData;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

import java.io.File;

public class OpenPdfClickListener implements DialogInterface.OnClickListener {

    public final NewEcgActivity activity;

    public OpenPdfClickListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File mFile;
        String mSanitizedPatientName;
        // Names of 12 or more characters keep only their first 11; for example, a 15-character
        // name keeps characters 0 to 10. Shorter names are used whole.
        if (EcgData.patientName.length() < 12) {
            mSanitizedPatientName = EcgData.patientName;
        } else {
            mSanitizedPatientName = EcgData.patientName.substring(0, 11);
        }
        // Reads the PDF from storageFolder/subFolders[1] with the name pattern name + "_" + reportId
        // + ".pdf".
        mFile = new File(EcgFilter.storageFolder + "/"
                + EcgFilter.subFolders[1] + "/"
                + mSanitizedPatientName + "_" + EcgData.reportTime + ".pdf");

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Same provider authority as the CSV viewer: the package name plus .provider.
            Uri uri = FileProvider.getUriForFile(
                    activity.getBaseContext(),
                    activity.getApplicationContext().getPackageName() + ".provider",
                    mFile);

            // The application/pdf type restricts the chooser to apps that declare they open PDFs.
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Open PDF report using.."));
        } catch (ActivityNotFoundException e) {
            // The toast message includes the full path of the report file.
            Toast.makeText(activity.getApplicationContext(),
                    "Unable to open report. make sure your phone has a PDF viewer installed."
                            + " Report file: " + mFile, Toast.LENGTH_LONG).show();
        }

    }
}
