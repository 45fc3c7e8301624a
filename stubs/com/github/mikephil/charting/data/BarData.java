// Stand-in for MPAndroidChart, which no registry here serves: BarData, with only what the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.Arrays;
import java.util.List;

/** Bar data sets plus the bar width, in x-axis units. */
public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) { super(dataSets == null ? null : Arrays.asList(dataSets)); }
    public BarData(List<IBarDataSet> dataSets) { super(dataSets); }

    public float getBarWidth() { return mBarWidth; }
    public void setBarWidth(float width) { mBarWidth = width; }
}
