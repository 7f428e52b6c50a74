/*
 * Stand-in for MPAndroidChart's LineChart (the library is not served here): a view that draws
 * its data sets as lines over the visible x range, with the description, on its background.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    public LineData mData;
    public final Description mDescription = new Description();
    public final Legend mLegend = new Legend();
    public final XAxis mXAxis = new XAxis();
    public final YAxis mAxisLeft = new YAxis();
    public final YAxis mAxisRight = new YAxis();
    public final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    public final float[] offsets = new float[4];
    public float visibleXRangeMaximum = Float.MAX_VALUE;
    /** The left edge of the visible range, or NaN to follow the newest entries. */
    public float viewX = Float.NaN;
    public boolean touchEnabled = true;
    public boolean autoScaleMinMax;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Drops the data; the chart draws only its background until new data is set. */
    public void clear() {
        mData = null;
        viewX = Float.NaN;
        invalidate();
    }

    /**
     * Only the left axis takes the data's range here; MPAndroidChart computes the right axis from
     * the data as well.
     */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        mXAxis.calculate(mData.xMin, mData.xMax);
        mAxisLeft.calculate(mData.yMin, mData.yMax);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * This stub only fills offsets for onDraw; MPAndroidChart also applies the offsets to its
     * view-port handler.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The flag is only stored: this onDraw never rescales the y axis to the visible entries, as
     * MPAndroidChart does when the flag is set.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    /**
     * Draws only the data lines and the description, unlike MPAndroidChart, which also draws grid
     * lines, axis labels and the legend.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = offsets[0], top = offsets[1];
        float width = getWidth() - offsets[0] - offsets[2], height = getHeight() - offsets[1] - offsets[3];
        if (mData != null && width > 0 && height > 0) {
            float range = Math.min(visibleXRangeMaximum, Math.max(1f, mData.xMax - mData.xMin));
            float fromX = Float.isNaN(viewX) ? Math.max(mData.xMin, mData.xMax - range) : viewX;
            float yMin = mAxisLeft.mAxisMinimum, yRange = Math.max(1e-6f, mAxisLeft.mAxisMaximum - yMin);
            paint.setStyle(Paint.Style.STROKE);
            for (ILineDataSet set : mData.getDataSets()) {
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth());
                float lastX = Float.NaN, lastY = 0;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (e.x < fromX || e.x > fromX + range) continue;
                    float px = left + (e.x - fromX) / range * width;
                    float py = top + height - (e.y - yMin) / yRange * height;
                    if (!Float.isNaN(lastX)) canvas.drawLine(lastX, lastY, px, py, paint);
                    lastX = px;
                    lastY = py;
                }
            }
        }
        if (mDescription.isEnabled() && !mDescription.text.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mDescription.mTextColor);
            paint.setTextSize(mDescription.mTextSize);
            paint.setTextAlign(mDescription.textAlign);
            float x = Float.isNaN(mDescription.x) ? getWidth() - 10 : mDescription.x;
            float y = Float.isNaN(mDescription.y) ? getHeight() - 10 : mDescription.y;
            canvas.drawText(mDescription.text, x, y, paint);
        }
    }
}
