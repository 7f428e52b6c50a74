/*
 * Forwards any view click to the accounts activity's onBackPressed, giving an on-screen button the
 * same effect as the system back key.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class AccountsBackListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public AccountsBackListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
