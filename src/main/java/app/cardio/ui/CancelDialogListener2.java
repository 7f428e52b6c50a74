/*
 * Stateless dialog button handler that only cancels the dialog it was clicked in.
 */
package app.cardio.ui;

import android.content.DialogInterface;

public final class CancelDialogListener2 implements DialogInterface.OnClickListener {

    /**
     * One shared instance can serve every dialog because the handler holds no state.
     */
    public static final CancelDialogListener2 INSTANCE = new CancelDialogListener2();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
