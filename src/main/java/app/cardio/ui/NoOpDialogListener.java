/*
 * Dialog button handler whose click does nothing. The activity passed to the constructor is not
 * kept.
 */
package app.cardio.ui;

import android.content.DialogInterface;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(NewEcgActivity newEcgActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
