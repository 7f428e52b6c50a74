/*
 * Saves a compressed copy of the drawn signature through PatientData.saveSignature and tells the
 * user by toast whether the save worked.
 */
package app.cardio.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import in.solvilia.kavitul.drcardio.PatientData;

public class SaveCompressedSignatureListener implements View.OnClickListener {

    public final PatientData patient;

    public SaveCompressedSignatureListener(PatientData activity) {
        this.patient = activity;
    }

    @Override
    public void onClick(View v) {
        // 50 is passed as the compression value, which the success message reports as 50%
        // compressed.
        Bitmap compressedSignature = this.patient.signaturePad.getCompressedSignatureBitmap(50);
        PatientData activity;
        String message;
        // saveSignature returns whether the bitmap was stored, and false selects the failure
        // message.
        if (this.patient.saveSignature(compressedSignature)) {
            activity = this.patient;
            message = "50% compressed signature saved into the Gallery";
        } else {
            activity = this.patient;
            message = "Unable to store the signature";
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
