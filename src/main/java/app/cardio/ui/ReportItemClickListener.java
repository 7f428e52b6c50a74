/*
 * When a row in the report list is tapped, shows a dialog offering View, Share and Delete for that
 * row.
 */
package app.cardio.ui;

import android.view.View;
import android.widget.AdapterView;


import in.solvilia.kavitul.drcardio.ReportActivity;

public class ReportItemClickListener implements AdapterView.OnItemClickListener {

    public final ReportActivity reportActivity;

    public ReportItemClickListener(ReportActivity activity) {
        this.reportActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(reportActivity);
        builder.setTitle("Choose an option");
        // The array order sets the index ReportOptionDialogListener receives as which: 0 is View,
        // 1 is Share and 2 is Delete.
        String[] items = new String[]{"View", "Share", "Delete"};
        // The tapped row's position is captured so the chosen action applies to that report.
        ReportOptionDialogListener listener = new ReportOptionDialogListener(reportActivity, position);
        builder.setItems(items, listener);
        builder.create().show();
    }
}
