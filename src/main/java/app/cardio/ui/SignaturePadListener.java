/*
 * Keeps the patient screen's save, clear and compress buttons in step with the signature pad. They
 * are enabled once something is signed and disabled again when the pad is cleared.
 */
package app.cardio.ui;

import com.williamww.silkysignature.views.SignaturePad;

import in.solvilia.kavitul.drcardio.PatientData;

public class SignaturePadListener implements SignaturePad.OnSignedListener {

    public final PatientData patient;

    public SignaturePadListener(PatientData activity) {
        this.patient = activity;
    }

    @Override
    public void onSigned() {
        this.patient.saveButton.setEnabled(true);
        this.patient.clearButton.setEnabled(true);
        this.patient.compressButton.setEnabled(true);
    }

    @Override
    public void onClear() {
        this.patient.saveButton.setEnabled(false);
        this.patient.clearButton.setEnabled(false);
        this.patient.compressButton.setEnabled(false);
    }

    /**
     * Starting a stroke changes nothing, so the buttons switch only on onSigned and onClear.
     */
    @Override
    public void onStartSigning() {
    }
}
