/*
 * Answers the two buttons of the support dialog. The negative button opens the phone dialer with a
 * fixed support number. The positive button opens a WhatsApp chat to that number with an encoded
 * greeting. Each handler dismisses the dialog before starting the next activity.
 */
package app.cardio.ui;

import dialog.DialogCallback;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

import java.net.URLEncoder;

public class ContactSupportCallback extends DialogCallback {
    public final MyAccountsActivity activity;

    public ContactSupportCallback(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative(Dialog dialog) {
        dismiss(dialog);
        // ACTION_DIAL only fills in the number and the user still has to press call, so no call
        // permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+910000000000"));
        activity.startActivity(intent);
    }

    @Override
    public void onPositive(Dialog dialog) {
        dismiss(dialog);
        activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url;
        try {
            // Any failure in this block is caught and only logged, so the click then simply does
            // nothing. That covers a failed encode or no app handling the intent for the set
            // package.
            url = "https://api.whatsapp.com/send?phone=+910000000000&text=" + URLEncoder.encode("Hi!", "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
