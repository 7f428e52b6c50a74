/*
 * Builds and shows the cancelable two-button help dialog on the accounts screen and wires its
 * buttons to ContactSupportCallback.
 */
package app.cardio.ui;

import android.view.View;

import com.kavitul.drcardioecg.R;

import dialog.DialogBuilder;
import dialog.DialogBuilderFactory;

import in.solvilia.kavitul.drcardio.MyAccountsActivity;

public class HelpDialogListener implements View.OnClickListener {

    public final MyAccountsActivity activity;

    public HelpDialogListener(MyAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogBuilderFactory.getInstance(activity).createBuilder(2).title = "Help";
        // The rest of the setup goes through DialogBuilder.current rather than the object returned
        // on the line above.
        DialogBuilder builder = DialogBuilder.current;
        builder.message = "Do you want to contact support via phone call or chat using WhatsApp?";
        // Call is the negative button and WhatsApp the positive one, matching onNegative and
        // onPositive in ContactSupportCallback.
        builder.negativeText = "Call";
        builder.positiveText = "WhatsApp";
        builder.setPositiveColor(R.color.colorPrimary).setNegativeColor(R.color.colorPrimary).setCancelable(true).display(new ContactSupportCallback(activity));
    }
}
