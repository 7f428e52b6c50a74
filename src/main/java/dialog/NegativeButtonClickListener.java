package dialog;

import android.view.View;

import android.support.v4.media.b_2;

public final class NegativeButtonClickListener implements View.OnClickListener {

    public final DialogBuilder builder;

    public final b_2 callback;

    @Override
    public final void onClick(View v) {
        final DialogBuilder builder = this.builder;
        final b_2 callback = this.callback;

        // Unlike NegativeDialogClickListener, this does not clear DialogBuilder.current.
        callback.u(builder.dialog);
    }

    public NegativeButtonClickListener(DialogBuilder builder, b_2 callback) {
        this.builder = builder;
        this.callback = callback;
    }
}
