// Stand-in for MPAndroidChart, which no registry here serves: LineDataSet, with only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

/** A line through the entries (in x order as given), optionally filled below and with circles. */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private float mCubicIntensity = 0.2f, mLineWidth = 2.5f, mCircleRadius = 8f;
    private boolean mDrawFilled, mDrawCircles = true;
    private boolean mDrawHorizontalHighlight = true;
    private int mCircleColor = Color.rgb(140, 234, 255), mHighLightColor = Color.rgb(255, 187, 115);
    private int mFillColor = Color.rgb(140, 234, 255), mFillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public Mode getMode() { return mMode; }
    public void setMode(Mode mode) { mMode = mode; }
    public float getCubicIntensity() { return mCubicIntensity; }
    public void setCubicIntensity(float intensity) { mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    /** Line width in dp. */
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(10f, width)); }
    /** Circle radius in dp. */
    public float getCircleRadius() { return mCircleRadius; }
    /**
     * Any radius is stored here, while MPAndroidChart ignores a radius below 1.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public int getCircleColor() { return mCircleColor; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public int getHighLightColor() { return mHighLightColor; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public int getFillColor() { return mFillColor; }
    public void setFillColor(int color) { mFillColor = color; }
    /** Fill alpha, 0..255. */
    public int getFillAlpha() { return mFillAlpha; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public boolean isHorizontalHighlightIndicatorEnabled() { return mDrawHorizontalHighlight; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlight = enabled; }
}
