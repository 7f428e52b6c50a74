package app.cardio.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;

import in.solvilia.kavitul.drcardio.ReportActivity;

/**
 * Shows the per-report option list for the tapped row.
 */
public class ReportItemClickListener implements AdapterView.OnItemClickListener {

    public final ReportActivity reportActivity;

    public ReportItemClickListener(ReportActivity activity) {
        this.reportActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportActivity reportActivity = this.reportActivity;
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(reportActivity);
        AlertController.b_2 params = builder.a;
        params.d = "Choose an option";
        // The order must match which values 0, 1 and 2 in ReportOptionDialogListener.
        String[] items = new String[]{"View", "Share", "Delete"};
        // The row position is captured now and later indexes reportNames.
        ReportOptionDialogListener listener = new ReportOptionDialogListener(reportActivity, position);
        params.n = items;
        params.p = listener;
        builder.a().show();
    }
}
