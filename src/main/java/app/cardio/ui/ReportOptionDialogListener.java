/*
 * Carries out the option picked for one report row. Index 0 opens the report's PDF through a
 * viewer chooser. Index 1 hands sharing to ReportActivity.sharePdf. Index 2 asks for confirmation
 * and then calls ReportActivity.deleteReport. The row position is fixed at construction and used
 * for every choice, and other indexes do nothing.
 */
package app.cardio.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ecg.EcgFilter;

import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.drcardio.ReportActivity;

import java.io.File;

public class ReportOptionDialogListener implements DialogInterface.OnClickListener {

    public final ReportActivity reportActivity;
    /**
     * Index into reportActivity.reportNames, as passed from the list's item click.
     */
    public final int position;

    public ReportOptionDialogListener(ReportActivity activity, int position) {
        this.reportActivity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String reportName;
        if (which == 0) {
            ReportActivity activity = this.reportActivity;
            reportName = activity.reportNames.get(this.position);

            // The path is the storage folder, then the second sub-folder, then the report name
            // plus ".pdf". For example, a name "R1" gives storageFolder/subFolders[1]/R1.pdf.
            String filePath = EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/" + reportName + ".pdf";
            File pdfFile = new File(filePath);
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The file is exposed as a content URI from the FileProvider whose authority is
                // the package name plus ".provider".
                viewIntent.setDataAndType(FileProvider.getUriForFile(activity.getBaseContext(), activity.getApplicationContext().getPackageName() + ".provider", pdfFile), "application/pdf");
                // Without this read grant the chosen viewer could not open the content URI.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no app accepts the intent, ActivityNotFoundException leads to the toast,
                // which shows the file path.
                activity.startActivity(Intent.createChooser(viewIntent, "Open PDF report using.."));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Unable to open report. make sure your phone has a PDF viewer installed. Report file: " + pdfFile, Toast.LENGTH_LONG).show();
            }
        } else if (which == 1) {
            this.reportActivity.sharePdf(this.position);
        } else if (which == 2) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.reportActivity);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.are_you_sure);
            // Deletion happens only on the yes button. The no button has no listener and just
            // closes the dialog.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportOptionDialogListener.this.reportActivity.deleteReport(ReportOptionDialogListener.this.position);
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.create().show();
        }
    }
}
