/*
 * Keeps the settings activity's signature buttons in step with the pad. Save, clear and compress
 * are enabled once a signature is drawn and disabled when the pad is cleared. Starting to sign
 * changes nothing.
 */
package app.cardio.ui;

import com.williamww.silkysignature.views.SignaturePad;

import in.solvilia.kavitul.drcardio.SettingsActivity;

public class SignatureStateListener implements SignaturePad.OnSignedListener {

    public final SettingsActivity activity;

    public SignatureStateListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartSigning() {
    }

    @Override
    public void onSigned() {
        activity.saveSignatureButton.setEnabled(true);
        activity.clearButton.setEnabled(true);
        activity.compressButton.setEnabled(true);
    }

    @Override
    public void onClear() {
        activity.saveSignatureButton.setEnabled(false);
        activity.clearButton.setEnabled(false);
        activity.compressButton.setEnabled(false);
    }
}
