/*
 * Opens SettingsActivity from the accounts screen with the extra "From" set to "Settings". That
 * value is what separates this entry point from the "Profile" one sent by ProfileSettingsListener.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;
import in.solvilia.kavitul.drcardio.SettingsActivity;

public class SettingsListener2 implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public SettingsListener2(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent settingsIntent = new Intent(this.activity, SettingsActivity.class);
        settingsIntent.putExtra("From", "Settings");
        this.activity.startActivity(settingsIntent);
    }
}
