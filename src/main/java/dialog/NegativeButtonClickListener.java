/*
 * Sends a click on a custom layout's negative button to onNegative with the shared Dialog, without
 * dismissing it or clearing DialogBuilder.current.
 */
package dialog;

import android.view.View;


public final class NegativeButtonClickListener implements View.OnClickListener {

    public final DialogBuilder builder;

    public final DialogCallback callback;

    @Override
    public final void onClick(View v) {
        callback.onNegative(builder.dialog);
    }

    public NegativeButtonClickListener(DialogBuilder builder, DialogCallback callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
