/*
 * Handles the report screen's navigation items by position. Position 0 closes the screen, and 2
 * opens MyAccountsActivity and closes this one. Position 1 or any other value returns without
 * doing anything.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;
import in.solvilia.kavitul.drcardio.ReportActivity;

import navigation.OnItemSelectedListener;

public class ReportOptionListener implements OnItemSelectedListener {

    public final ReportActivity reportActivity;

    public ReportOptionListener(ReportActivity activity) {
        this.reportActivity = activity;
    }

    @Override
    public void onItemSelected(View v, int position) {
        switch (position) {
            case 0:
                this.reportActivity.finish();
                return;
            case 1:
            default:
                return;
            case 2:
                Intent backIntent = new Intent(this.reportActivity, MyAccountsActivity.class);
                this.reportActivity.startActivity(backIntent);
                // Finishing after the start keeps the report screen from staying on the back stack
                // beneath the accounts screen.
                this.reportActivity.finish();
                return;
        }
    }
}
