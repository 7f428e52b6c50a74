package dialog;

import android.content.DialogInterface;

import java.util.Objects;

import android.support.v4.media.b_2;

public final class NegativeDialogClickListener implements DialogInterface.OnClickListener {

    public final DialogBuilder builder;

    public final b_2 callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final DialogBuilder builder = this.builder;
        final b_2 callback = this.callback;

        Objects.requireNonNull(builder);
        // This is the same reset as the positive path. The callback then gets the dialog through u
        // instead of v.
        DialogBuilder.current = null;
        callback.u(builder.dialog);
    }

    public NegativeDialogClickListener(DialogBuilder builder, b_2 callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
