// Stand-in for MPAndroidChart, which no registry here serves: ChartData, with only what the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart and their combined extremes. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();
    private float mXMin, mXMax, mYMin, mYMax;

    protected ChartData(List<T> sets) {
        // Copies the given sets into a list of its own and drops null ones, where MPAndroidChart
        // keeps the caller's list.
        if (sets != null) for (T s : sets) if (s != null) mDataSets.add(s);
        calcMinMax();
    }

    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T s : mDataSets) {
            if (s instanceof DataSet) ((DataSet<?>) s).calcMinMax();
            if (s.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, s.getXMin()); mXMax = Math.max(mXMax, s.getXMax());
            mYMin = Math.min(mYMin, s.getYMin()); mYMax = Math.max(mYMax, s.getYMax());
        }
        // With no entries, all four extremes become 0 here; MPAndroidChart leaves them at the
        // float limits.
        if (getEntryCount() == 0) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public int getEntryCount() {
        int n = 0;
        for (T s : mDataSets) n += s.getEntryCount();
        return n;
    }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }

    public void setDrawValues(boolean enabled) { for (T s : mDataSets) s.setDrawValues(enabled); }
    public void setValueTextSize(float size) { for (T s : mDataSets) s.setValueTextSize(size); }
}
