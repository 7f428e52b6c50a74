/*
 * Makes a view click on the report screen act like the system back key by calling the report
 * activity's onBackPressed.
 */
package app.cardio.ui;

import android.view.View;

import in.solvilia.kavitul.drcardio.ReportActivity;

public class ReportBackListener implements View.OnClickListener {

    public final ReportActivity reportActivity;

    public ReportBackListener(ReportActivity activity) {
        this.reportActivity = activity;
    }

    @Override
    public void onClick(View v) {
        this.reportActivity.onBackPressed();
    }
}
