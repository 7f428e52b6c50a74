/*
 * Stateless dialog button handler, shared through one static instance, that cancels the dialog
 * whichever button was pressed.
 */
package app.cardio.ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
	public static final CancelDialogListener instance = new CancelDialogListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
