/*
 * Applies the ticks that GraphSelectionListener left in NewEcgActivity.channelEnabled, but only
 * when the dialog button this listener is set on is pressed.
 */
package ui;

import android.content.DialogInterface;
import android.view.View;

import in.solvilia.kavitul.drcardio.NewEcgActivity;
import model.EcgData;

/**
 * Shows the selected charts, hides the others and shares the container among those shown.
 */
public class SaveGraphListener implements DialogInterface.OnClickListener {
    public final NewEcgActivity activity;

    public SaveGraphListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < 12; i++) {
            EcgData.charts[i].setVisibility(NewEcgActivity.channelEnabled[i] ? View.VISIBLE : View.GONE);
        }
        // With 3 charts shown the sum is 3, so a chart of weight 1 takes a third of the container.
        activity.graphContainer.setWeightSum(activity.countEnabledChannels());
    }
}
