package navigation;

import android.view.View;

/**
 * Told which item of the bottom navigation bar was chosen.
 */
public interface OnItemSelectedListener {
    void onItemSelected(View v, int position);
}
