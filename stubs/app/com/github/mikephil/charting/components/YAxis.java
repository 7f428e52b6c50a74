/* Stand-in for MPAndroidChart (not served here): a vertical axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public boolean mDrawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
