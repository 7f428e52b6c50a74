/*
 * Click handler that hands any click on its view to the settings activity's back-press handling,
 * so the view acts like the system back button.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.SettingsActivity;

public class BackClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public BackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
