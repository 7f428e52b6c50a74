/*
 * Click handler that wipes the current drawing from the settings activity's signature pad,
 * whichever view was clicked.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.SettingsActivity;

public class ClearSignatureClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public ClearSignatureClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.signaturePad.clear();
    }
}
