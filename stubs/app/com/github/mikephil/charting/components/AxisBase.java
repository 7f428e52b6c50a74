/* Stand-in for MPAndroidChart (not served here): an axis' range and what it draws. */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;
    public boolean mCustomAxisMin;
    public boolean mCustomAxisMax;
    public boolean mDrawGridLines = true;
    public boolean mDrawLabels = true;

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    /** Takes the data's range for each end that no setter fixed. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) mAxisMinimum = dataMin;
        if (!mCustomAxisMax) mAxisMaximum = dataMax;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }
}
