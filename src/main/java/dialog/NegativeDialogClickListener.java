package dialog;

import android.content.DialogInterface;

import java.util.Objects;


public final class NegativeDialogClickListener implements DialogInterface.OnClickListener {

    public final DialogBuilder builder;

    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Objects.requireNonNull(builder);
        // This is the same reset as the positive path. The callback then gets the dialog through onNegative
        // instead of onPositive.
        DialogBuilder.current = null;
        callback.onNegative(builder.dialog);
    }

    public NegativeDialogClickListener(DialogBuilder builder, DialogCallback callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
