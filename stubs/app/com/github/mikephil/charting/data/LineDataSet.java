/* Stand-in for MPAndroidChart (not served here): a list of entries drawn as one line. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entries with x and y bounds that setValues recomputes and addEntry widens; the style
 * setters only store their values.
 */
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
    public float xMin, xMax, yMin, yMax;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        setValues(values == null ? new ArrayList<Entry>() : values);
    }

    public void setValues(List<Entry> values) {
        mValues = values;
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry entry : values) include(entry);
    }

    public void include(Entry entry) {
        xMin = Math.min(xMin, entry.x);
        xMax = Math.max(xMax, entry.x);
        yMin = Math.min(yMin, entry.y);
        yMax = Math.max(yMax, entry.y);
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
        // A null entry throws here, in include, while MPAndroidChart's addEntry returns false for
        // it.
        include(entry);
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

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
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
