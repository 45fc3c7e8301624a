// Stand-in for MPAndroidChart, which no registry here serves: AxisBase, with only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import java.util.Locale;

/** Settings shared by both axes, and the axis bounds the chart computes when data is set. */
public abstract class AxisBase extends ComponentBase {
    /** Formats a value as a plain number: "3", "2.5", "0.33". */
    public static final IAxisValueFormatter DEFAULT_FORMATTER = (value, axis) -> formatNumber(value);

    private IAxisValueFormatter mFormatter;
    private int mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    private float mGranularity = 1f;
    private boolean mDrawGridLines = true, mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels, mLabelCountSet;

    public float mAxisMinimum = 0f;
    private boolean mCustomAxisMin, mCustomAxisMax;
    public float mAxisMaximum = 0f;
    /** mAxisMaximum - mAxisMinimum, kept up to date whenever the chart's data is set. */
    public float mAxisRange = 0f;

    public IAxisValueFormatter getValueFormatter() { return mFormatter != null ? mFormatter : DEFAULT_FORMATTER; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }
    /** The label text for a value: through the value formatter when one is set, else the number. */
    public String getFormattedLabel(float value) {
        String s = getValueFormatter().getFormattedValue(value, this);
        return s == null ? "" : s;
    }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public int getGridColor() { return mGridColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    /** Smallest step between two labels; setting it enables it. */
    public float getGranularity() { return mGranularity; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public void setLabelCount(int count) { setLabelCount(count, false); }
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
        mLabelCountSet = true;
    }
    public int getLabelCount() { return mLabelCount; }
    public boolean isForceLabelsEnabled() { return mForceLabels; }
    public boolean isLabelCountSet() { return mLabelCountSet; }

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; mAxisRange = Math.abs(mAxisMaximum - min); }
    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; mAxisRange = Math.abs(max - mAxisMinimum); }

    /** Sets the bounds from the data's extremes, or the ones set (widened by 1 each way when they coincide). */
    public void calculate(float dataMin, float dataMax) {
        if (mCustomAxisMin) dataMin = mAxisMinimum;
        if (mCustomAxisMax) dataMax = mAxisMaximum;
        if (dataMax - dataMin == 0f) { dataMax += 1f; dataMin -= 1f; }
        mAxisMinimum = dataMin;
        mAxisMaximum = dataMax;
        mAxisRange = Math.abs(dataMax - dataMin);
    }

    public static String formatNumber(float v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        String s = String.format(Locale.US, "%.2f", v);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }
}
