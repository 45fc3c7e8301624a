// Stand-in for MPAndroidChart, which no registry here serves: BarDataSet, with only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

/** Bars; a border (in barBorderColor) is drawn when barBorderWidth (dp) is above 0. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarBorderWidth = 0f;
    private int mBarBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }

    @Override public float getBarBorderWidth() { return mBarBorderWidth; }
    public void setBarBorderWidth(float width) { mBarBorderWidth = width; }
    @Override public int getBarBorderColor() { return mBarBorderColor; }
    public void setBarBorderColor(int color) { mBarBorderColor = color; }
}
