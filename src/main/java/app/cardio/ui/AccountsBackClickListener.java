/*
 * Routes a view click to the accounts screen's back handling, so the button behaves exactly like
 * pressing the system back key.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class AccountsBackClickListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public AccountsBackClickListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
