package app.cardio.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import in.solvilia.kavitul.drcardio.SettingsActivity;

/**
 * Saves the doctor's signature at half size, the same way as a full save.
 */
public class CompressClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public CompressClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bitmap compressedSignature = activity.signaturePad.getCompressedSignatureBitmap(50);
        String message = activity.saveBitmap(compressedSignature)
                ? "50% compressed signature saved into the Gallery"
                : "Unable to store the signature";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
