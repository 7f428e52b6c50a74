/*
 * Dialog dismiss handler that finishes the ECG activity whenever the dialog goes away, so closing
 * the dialog also closes that screen.
 */
package app.cardio.ui;

import android.content.DialogInterface;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

public class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final NewEcgActivity activity;

    public FinishOnDismissListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
