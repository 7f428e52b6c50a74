package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of fragment_first.
 */
public class FragmentFirstBinding {
    public final ConstraintLayout root;
    public final Button buttonFirst;
    public final TextView textviewFirst;

    public FragmentFirstBinding(ConstraintLayout root, Button buttonFirst, TextView textviewFirst) {
        this.root = root;
        this.buttonFirst = buttonFirst;
        this.textviewFirst = textviewFirst;
    }
}
