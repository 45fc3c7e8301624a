// Stand-in for MPAndroidChart, which no registry here serves: IDataSet, with only what the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from a data set. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getColor(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    float getValueTextSize();
    void setValueTextSize(float size);
}
