/*
 * Click handler that wipes everything drawn on the patient screen's signature pad, leaving it
 * empty for a fresh signature.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.PatientData;

public class ClearSignatureListener implements View.OnClickListener {

    public final PatientData patient;

    public ClearSignatureListener(PatientData activity) {
        this.patient = activity;
    }

    @Override
    public void onClick(View v) {
        this.patient.signaturePad.clear();
    }
}
