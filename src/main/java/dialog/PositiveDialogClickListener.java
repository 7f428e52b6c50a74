/*
 * Handles the AlertDialog's positive button by clearing DialogBuilder.current, so the next
 * createBuilder makes a new builder, then calling onPositive with the shared Dialog.
 */
package dialog;

import android.content.DialogInterface;

import java.util.Objects;


public final class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    public final DialogBuilder builder;

    public final DialogCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Objects.requireNonNull(builder);
        DialogBuilder.current = null;
        callback.onPositive(builder.dialog);
    }

    public PositiveDialogClickListener(DialogBuilder builder, DialogCallback callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
