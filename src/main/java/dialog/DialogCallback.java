package dialog;

import android.app.Dialog;

/**
 * What a DialogBuilder dialog's buttons do: positive and negative, each given the dialog.
 */
public abstract class DialogCallback {

    public abstract void onPositive(Dialog dialog);

    public abstract void onNegative(Dialog dialog);

    public void dismiss(Dialog dialog) {
        dialog.dismiss();
    }
}
