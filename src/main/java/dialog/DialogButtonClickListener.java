/*
 * Click handler for the custom layouts' buttons: type 0 passes the shared Dialog to the callback's
 * onPositive, and any other type dismisses that Dialog.
 */
package dialog;

import android.view.View;

import java.util.Objects;


public final class DialogButtonClickListener implements View.OnClickListener {

    public final int buttonType;

    public final DialogBuilder builder;

    public final DialogCallback callback;

    @Override
    public final void onClick(View view) {
        switch (buttonType) {
            case 0: {
                callback.onPositive(builder.dialog);
            }
            break;
            default: {
                // A null callback throws here before dismissal, even though this branch never
                // calls it.
                Objects.requireNonNull(callback);
                builder.dialog.dismiss();
            }
            break;
        }
    }

    public DialogButtonClickListener(DialogBuilder builder, DialogCallback callback, int buttonType) {
        this.buttonType = buttonType;
        this.builder = builder;
        this.callback = callback;
    }
}
