/*
 * Click handler that opens LoadDataActivity on top of the accounts screen. The accounts screen is
 * not finished, so going back returns to it.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.LoadDataActivity;
import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class OpenLoadDataListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public OpenLoadDataListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent loadIntent = new Intent(this.activity, LoadDataActivity.class);
        this.activity.startActivity(loadIntent);
    }
}
