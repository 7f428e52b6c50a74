package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of a one-button fragment layout: its root, the button (primaryView) and the text.
 */
public class ViewBindingHolder {
    public final ConstraintLayout root;
    public final View primaryView;
    public final TextView textView;
    public final int layoutNumber;

    public ViewBindingHolder(ConstraintLayout root, View primaryView, TextView textView, int layoutNumber) {
        this.root = root;
        this.primaryView = primaryView;
        this.textView = textView;
        this.layoutNumber = layoutNumber;
    }
}
