package dialog;

import android.content.DialogInterface;

import java.util.Objects;

import android.support.v4.media.b_2;

public final class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    public final DialogBuilder builder;

    public final b_2 callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final DialogBuilder builder = this.builder;
        final b_2 callback = this.callback;

        Objects.requireNonNull(builder);
        // Clearing the shared builder first means the next factory request builds a new one
        // instead of reusing this one.
        DialogBuilder.current = null;
        callback.v(builder.dialog);
    }

    public PositiveDialogClickListener(DialogBuilder builder, b_2 callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
