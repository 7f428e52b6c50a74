/* Stand-in for MPAndroidChart (not served here): the label a chart draws over its plot. */
package com.github.mikephil.charting.components;

import android.graphics.Paint;

public class Description extends ComponentBase {
    public String text = "";
    public float x = Float.NaN;
    public float y = Float.NaN;
    public Paint.Align textAlign = Paint.Align.RIGHT;

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setTextAlign(Paint.Align align) {
        textAlign = align;
    }
}
