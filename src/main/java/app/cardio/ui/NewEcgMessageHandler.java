/*
 * Receives status messages and updates the ECG screen from them. Each message carries an int
 * status in its data bundle. Codes 1, 2, 3, 4, 9 and 10 are handled, and any other code is
 * ignored. Status 3 ends loading by hiding the loading layout and styling all twelve charts.
 * Status 9 shows an error toast and closes the screen. Status 10 shows the elapsed time.
 */
package app.cardio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.ecg.EcgFilter;
import model.EcgData;

import com.kavitul.drcardioecg.R;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

public class NewEcgMessageHandler extends Handler {

    public final NewEcgActivity activity;

    public NewEcgMessageHandler(NewEcgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        // A bundle without a status key yields 0, which matches no case, so such a message does
        // nothing.
        int status = bundle.getInt("status");
        switch (status) {
            case 1:
                Log.d(activity.logTag, "handleMessage: received 1");
                break;
            case 2:
                Toast.makeText(
                        activity.getApplicationContext(),
                        "File Version not compatible with the current version of the application",
                        Toast.LENGTH_SHORT
                ).show();
                break;
            case 3:
                activity.loadingLayout.setVisibility(View.GONE);
                Toast.makeText(activity.getApplicationContext(),
                        R.string.graph_display_disclaimer,
                        Toast.LENGTH_LONG)
                        .show();
                // All 12 charts in EcgData.charts are styled before the single refreshCharts call
                // that follows.
                for (int i = 0; i < 12; i++) {
                    activity.styleChart(EcgData.charts[i]);
                }
                activity.refreshCharts();
                break;
            case 4:
                // Sends the stop command to the device again.
                activity.sendGainCommand(EcgFilter.ecgSource.cmdStop);
                break;
            case 9:
                Toast.makeText(activity.getApplicationContext(),
                        "Error communicating to device", Toast.LENGTH_LONG
                ).show();
                activity.finish();
                break;
            case 10:
                // The elapsed seconds are split into minutes and seconds; for example, 125 gives
                // twoDigits(2) and twoDigits(5) joined by a colon.
                int seconds = bundle.getInt("sec");
                activity.timerText.setText(activity.twoDigits(seconds / 60) + ":" + activity.twoDigits(seconds % 60));
                break;
        }
    }
}
