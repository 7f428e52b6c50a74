/* Stand-in for MPAndroidChart (not served here): the data sets of a line chart and their bounds. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the data sets and their joint bounds; addEntry here leaves those bounds as they were and
 * throws on a bad index, where MPAndroidChart widens the bounds and logs the bad index.
 */
public class LineData {
    public final List<ILineDataSet> mDataSets = new ArrayList<>();
    public float xMin, xMax, yMin, yMax;

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public void addDataSet(ILineDataSet set) {
        mDataSets.add(set);
        notifyDataChanged();
    }

    public void addEntry(Entry entry, int dataSetIndex) {
        mDataSets.get(dataSetIndex).addEntry(entry);
    }

    /** Recomputes the bounds of all data sets. */
    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }
}
