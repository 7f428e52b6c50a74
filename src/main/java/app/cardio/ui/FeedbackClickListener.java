/*
 * Click handler that opens a mail app with a new message to the feedback address, a prefilled
 * subject and an empty body. ACTION_SENDTO with a mailto URI offers only apps that handle email.
 */
package app.cardio.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class FeedbackClickListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public FeedbackClickListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:support@feedback.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dr. Cardio app feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        activity.startActivity(emailIntent);
    }
}
