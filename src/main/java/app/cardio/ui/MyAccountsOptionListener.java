/*
 * Handles taps on the accounts screen's navigation items by position. Position 0 closes the
 * screen, 1 opens the report list and closes the accounts screen, and any other position does
 * nothing.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;
import in.solvilia.kavitul.drcardio.ReportActivity;

import navigation.OnItemSelectedListener;

public class MyAccountsOptionListener implements OnItemSelectedListener {

    public final MyAccountsActivity activity;

    public MyAccountsOptionListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(View v, int position) {
        switch (position) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                Intent intent = new Intent(this.activity, ReportActivity.class);
                this.activity.startActivity(intent);
                // Finishing right after starting ReportActivity keeps the accounts screen from
                // staying on the back stack beneath the reports.
                this.activity.finish();
                return;
        }
    }
}
