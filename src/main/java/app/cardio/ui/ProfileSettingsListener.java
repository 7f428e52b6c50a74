/*
 * Opens SettingsActivity from the accounts screen with the extra "From" set to "Profile". That
 * value is what separates this entry point from the "Settings" one sent by SettingsListener2.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;
import in.solvilia.kavitul.drcardio.SettingsActivity;

public class ProfileSettingsListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public ProfileSettingsListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent profileIntent = new Intent(this.activity, SettingsActivity.class);
        profileIntent.putExtra("From", "Profile");
        this.activity.startActivity(profileIntent);
    }
}
