package ui;

import android.os.CountDownTimer;

import in.solvilia.kavitul.drcardio.NewEcgActivity;

/**
 * Shows the time left of a reading as mm:ss every tick and stops the reading at the end.
 */
public class ReadingCountdownTimer extends CountDownTimer {
    public final NewEcgActivity activity;

    public ReadingCountdownTimer(NewEcgActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        activity.timerText.setText(activity.twoDigits(seconds / 60) + ":" + activity.twoDigits(seconds % 60));
    }

    @Override
    public void onFinish() {
        activity.stopReading();
    }
}
