/*
 * Opens the system share sheet from the accounts screen with a plain-text promotional message for
 * the app that includes its store link.
 */
package app.cardio.ui;

import android.content.Intent;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class ShareAppListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public ShareAppListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Typing the intent as text/plain and filling EXTRA_SUBJECT and EXTRA_TEXT lets any
            // text-sharing app take the subject and body.
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Dr. Cardio app");
            String shareText = "Revolutionize your patient's heart health with Dr. Cardio! For cardiac care and proactive wellness management Download the app now. #DrCardio"
                    + " #HeartHealth\n\nhttps://play.google.com/store/apps/details?id=com.example.drcardioecg" + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // createChooser makes the system show an app picker every time instead of a saved
            // default. Any exception from starting it is caught and ignored.
            this.activity.startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception ex) {
            // Handle error silently
        }
    }
}
