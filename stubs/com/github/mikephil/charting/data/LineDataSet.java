/* Stand-in for MPAndroidChart (not served here): a list of entries drawn as one line. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public List<Entry> mValues;
    public final String label;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public int color = Color.CYAN;
    public int fillColor = Color.CYAN;
    public int fillAlpha = 85;
    public int valueTextColor = Color.BLACK;
    public float lineWidth = 1f;
    public boolean drawValues = true;
    public boolean drawCircles = true;
    public boolean drawFilled;

    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        mValues = values;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public boolean addEntry(Entry entry) {
        return mValues.add(entry);
    }

    @Override
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }
}
