package ui;

import android.widget.SeekBar;

import in.solvilia.kavitul.drcardio.NewEcgActivity;
import model.EcgData;

/**
 * Scrolls the charts to the bar's position and makes it the start of the report window.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final NewEcgActivity activity;

    public SeekBarChangeListener(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < 12; i++) {
            EcgData.charts[i].moveViewToX(progress);
        }
        // The bar counts plotted points; the report window starts at the matching sample.
        activity.dataOffset = progress * EcgData.decimation;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
