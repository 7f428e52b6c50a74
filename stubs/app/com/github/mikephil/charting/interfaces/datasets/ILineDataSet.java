/* Stand-in for MPAndroidChart (not served here): what a chart reads of a line data set. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry entry);

    void setValueTextColor(int color);

    int getColor();

    float getLineWidth();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
