/* Stand-in for MPAndroidChart (not served here): the chart's zoom limits. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    public float minScaleX = 1f;
    public float maxScaleX = Float.MAX_VALUE;

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        this.minScaleX = minScaleX < 1f ? 1f : minScaleX;
        this.maxScaleX = maxScaleX == 0f ? Float.MAX_VALUE : maxScaleX;
    }
}
