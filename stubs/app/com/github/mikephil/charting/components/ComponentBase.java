/* Stand-in for MPAndroidChart (not served here): a chart part's common settings. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    public boolean mEnabled = true;
    public int mTextColor = Color.BLACK;
    public float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
