// Stand-in for MPAndroidChart, which no registry here serves: LineData, with only what the app calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Line data sets. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) { super(dataSets == null ? null : Arrays.asList(dataSets)); }
    public LineData(List<LineDataSet> dataSets) { super(dataSets); }
}
