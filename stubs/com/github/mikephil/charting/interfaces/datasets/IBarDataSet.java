// Stand-in for MPAndroidChart, which no registry here serves: IBarDataSet, with only what the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A data set of bars. */
public interface IBarDataSet extends IDataSet<BarEntry> {
    float getBarBorderWidth();
    int getBarBorderColor();
}
