/*
 * Dialog button handler that closes its dialog and opens the system app-details settings page for
 * this app's own package, launched for a result with request code 101 on the patient screen.
 */
package app.cardio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import in.solvilia.kavitul.drcardio.PatientData;

public final class AppSettingsClickListener2 implements DialogInterface.OnClickListener {

    public final PatientData patient;

    public AppSettingsClickListener2(PatientData activity) {
        this.patient = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled first so it does not stay up behind the settings page.
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with the app's own package name selects which app's details page
        // opens.
        intent.setData(Uri.fromParts("package", patient.getPackageName(), null));
        patient.startActivityForResult(intent, 101);
    }
}
