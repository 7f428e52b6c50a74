package app.cardio.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

/**
 * Opens this app's store page, in the store app when there is one, else in the browser.
 */
public class ReviewClickListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public ReviewClickListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
