package app.cardio.ui;

import android.content.DialogInterface;

import app.ecg.AppSettings;

import in.solvilia.kavitul.drcardio.SettingsActivity;

/**
 * Turns a report type on or off as its box is ticked.
 */
public class ReportChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final SettingsActivity activity;

    public ReportChoiceListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        AppSettings.reportsEnabled[which] = isChecked;
    }
}
