package ui;

import android.os.CountDownTimer;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

/**
 * Stops the reading once its duration has passed.
 */
public class ReadingCountdownTimer extends CountDownTimer {
    public final NewEcgActivity activity;

    public ReadingCountdownTimer(NewEcgActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The timer shows the elapsed seconds that the data handler reports (status 10).
    }

    @Override
    public void onFinish() {
        activity.stopReading();
    }
}
