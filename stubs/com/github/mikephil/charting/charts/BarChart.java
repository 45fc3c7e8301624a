// Stand-in for MPAndroidChart, which no registry here serves: BarChart, with only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from y = 0 to each entry's y, barWidth wide, coloured by entry index from the set's colours. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawValueAboveBar = true, mFitBars;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
    public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
    /** With fit bars the x axis reaches half a bar width past the outer entries, so whole bars show. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        if (mData != null) calcMinMax();
    }

    /** The y axes always include 0, where the bars start. */
    @Override
    protected void calcMinMax() {
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        float yMin = Math.min(0f, mData.getYMin()), yMax = Math.max(0f, mData.getYMax());
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float l = px(e.getX() - half), r = px(e.getX() + half);
                float t = py(Math.max(0f, e.getY())), b = py(Math.min(0f, e.getY()));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                c.drawRect(l, t, r, b, mPaint);
                if (set.getBarBorderWidth() > 0f) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(set.getBarBorderWidth()));
                    mPaint.setColor(set.getBarBorderColor());
                    c.drawRect(l, t, r, b, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    float top = e.getY() >= 0 ? t : b;
                    float y = mDrawValueAboveBar ? top - dp(4) : top + dp(4) + dp(set.getValueTextSize());
                    drawValue(c, set, e.getY(), (l + r) / 2f, y);
                }
            }
        }
    }
}
