package dialog;

import android.app.Dialog;
import android.view.View;

import java.util.Objects;

import android.support.v4.media.b_2;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final int buttonType;

    public final DialogBuilder builder;

    public final b_2 callback;

    @Override
    public final void onClick(View view) {
        // Type 0 is the custom positive button and forwards the dialog. Any other type is the
        // status-layout dismiss button, which only closes the dialog.
        switch (buttonType) {
            case 0: {
                final DialogBuilder builder = this.builder;
                final b_2 callback = this.callback;

                callback.v(builder.dialog);
            }
            break;
            default: {
                final DialogBuilder builder = this.builder;
                final b_2 callback = this.callback;

                final Dialog dialog = builder.dialog;
                // Fails fast on a null callback, even though dismissing does not use it.
                Objects.requireNonNull(callback);
                dialog.dismiss();
            }
            break;
        }
    }

    public DialogButtonClickListener(DialogBuilder builder, b_2 callback, int buttonType) {
        this.buttonType = buttonType;
        this.builder = builder;
        this.callback = callback;
    }
}
