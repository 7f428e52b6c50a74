package app.cardio.ui;

import android.content.DialogInterface;

import in.solvilia.kavitul.drcardio.SettingsActivity;

/**
 * OK of the report selection dialog: shows the new count, keeping at least one report.
 */
public class ReportDialogOkListener implements DialogInterface.OnClickListener {

    public final SettingsActivity activity;

    public ReportDialogOkListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshReportSelection();
    }
}
