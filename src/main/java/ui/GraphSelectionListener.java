package ui;

import android.content.DialogInterface;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

/**
 * Marks a chart shown or hidden as its box in the graph selection dialog is ticked.
 */
public class GraphSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    public final NewEcgActivity activity;

    public GraphSelectionListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        NewEcgActivity.channelEnabled[which] = isChecked;
    }
}
