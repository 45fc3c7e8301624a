// Stand-in for MPAndroidChart, which no registry here serves: BarLineChartBase, with only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A chart View with an x axis, left and right y axes, a description and a legend. It keeps its data
 * and settings and draws them in onDraw: subclasses draw the data inside the content rectangle,
 * mapping values with {@link #px(float)} and {@link #py(float)}.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the data is drawn, in pixels; set at the start of each onDraw. */
    protected final RectF mContent = new RectF();
    private boolean mScaleEnabled = true, mLogEnabled;

    public BarLineChartBase(Context context) { super(context); }
    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public T getData() { return mData; }

    /** Keeps the data, recomputes the axes' bounds (and mAxisRange), and redraws. */
    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mData != null) { mData.calcMinMax(); calcMinMax(); }
        invalidate();
    }

    /** Sets the x axis to the data's x extremes, both y axes to its y extremes. */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes take the extremes of all sets and get no headroom; in MPAndroidChart each
        // axis takes the extremes of the sets that depend on it and is padded by its space
        // percentages, 10% top and bottom by default.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** No animation here: the chart is simply redrawn. */
    public void animateXY(int durationX, int durationY) { invalidate(); }
    /**
     * Only stored: this view has no touch handling, so nothing pans, zooms or highlights, while in
     * MPAndroidChart this flag turns pinch zoom on both axes on or off.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public boolean isScaleEnabled() { return mScaleEnabled; }
    /**
     * Stored but never read here; MPAndroidChart writes debug log output when it is set.
     */
    public void setLogEnabled(boolean enabled) { mLogEnabled = enabled; }
    public boolean isEmpty() { return mData == null || mData.getEntryCount() == 0; }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }
    protected float px(float x) {
        return mContent.left + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * mContent.width();
    }
    protected float py(float y) {
        // Every value is mapped through the left axis bounds, even for sets that depend on the
        // right axis; MPAndroidChart maps each set with the transformer of its own axis.
        return mContent.bottom - (y - mAxisLeft.mAxisMinimum) / mAxisLeft.mAxisRange * mContent.height();
    }

    /** Draws the data sets inside mContent. */
    protected abstract void drawData(Canvas c);

    /** Values where y labels stand: evenly spaced, at least the granularity apart when it is enabled. */
    protected List<Float> yLabelValues(YAxis axis) {
        List<Float> out = new ArrayList<>();
        float min = axis.mAxisMinimum, max = axis.mAxisMaximum, range = max - min;
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) out.add(min + range * i / (count - 1));
            return out;
        }
        double interval = range / (count - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(interval)));
        double sig = interval / mag;
        interval = (sig <= 1 ? 1 : sig <= 2 ? 2 : sig <= 5 ? 5 : 10) * mag;
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) interval = axis.getGranularity();
        for (long k = (long) Math.ceil(min / interval - 1e-6); k * interval <= max + interval * 1e-6; k++) {
            out.add((float) (k * interval));
        }
        return out;
    }

    /** X label values: the entries' distinct x values, at least the granularity apart when enabled. */
    protected List<Float> xLabelValues() {
        // The library spaces x labels evenly over the axis range, as it does y labels, instead of
        // placing them at the entries' x values.
        TreeSet<Float> xs = new TreeSet<>();
        for (IDataSet<? extends Entry> s : mData.getDataSets())
            for (int i = 0; i < s.getEntryCount(); i++) xs.add(s.getEntryForIndex(i).getX());
        List<Float> out = new ArrayList<>();
        for (float x : xs) {
            if (mXAxis.isGranularityEnabled() && !out.isEmpty()
                    && x - out.get(out.size() - 1) < mXAxis.getGranularity() - 1e-4f) continue;
            out.add(x);
        }
        if (mXAxis.isLabelCountSet() && out.size() > mXAxis.getLabelCount()) {
            int step = (int) Math.ceil(out.size() / (double) mXAxis.getLabelCount());
            List<Float> thin = new ArrayList<>();
            for (int i = 0; i < out.size(); i += step) thin.add(out.get(i));
            out = thin;
        }
        return out;
    }

    private float labelWidth(YAxis axis, List<Float> values) {
        if (!axis.isEnabled()) return 0f;
        setText(axis.getTextSize(), axis.getTextColor());
        float w = 0f;
        for (float v : values) w = Math.max(w, mPaint.measureText(axis.getFormattedLabel(v)));
        return w + dp(8);
    }

    private void setText(float sizeDp, int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setColor(color);
    }

    private float textHeight() { Paint.FontMetrics fm = mPaint.getFontMetrics(); return fm.descent - fm.ascent; }

    private void line(Canvas c, float x0, float y0, float x1, float y1, int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(1));
        c.drawLine(x0, y0, x1, y1, mPaint);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float left = getPaddingLeft() + dp(5), top = getPaddingTop() + dp(5);
        float right = getWidth() - getPaddingRight() - dp(5), bottom = getHeight() - getPaddingBottom() - dp(5);
        if (isEmpty()) {
            setText(12, Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        mData.calcMinMax(); // entries may have changed since setData
        calcMinMax();
        // Bottom strip: the legend at the left, the description at the right.
        boolean desc = mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty();
        float strip = 0f;
        if (desc) {
            setText(mDescription.getTextSize(), mDescription.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(mDescription.getText(), right, bottom - mPaint.getFontMetrics().descent, mPaint);
            strip = textHeight();
        }
        if (mLegend.isEnabled()) {
            setText(mLegend.getTextSize(), mLegend.getTextColor());
            float form = dp(mLegend.getFormSize()), h = Math.max(textHeight(), form), x = left;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (IDataSet<? extends Entry> s : mData.getDataSets()) {
                mPaint.setColor(s.getColor());
                c.drawRect(x, bottom - h / 2 - form / 2, x + form, bottom - h / 2 + form / 2, mPaint);
                x += form + dp(4);
                if (s.getLabel() != null) {
                    mPaint.setColor(mLegend.getTextColor());
                    c.drawText(s.getLabel(), x, bottom - mPaint.getFontMetrics().descent, mPaint);
                    x += mPaint.measureText(s.getLabel()) + dp(8);
                }
            }
            strip = Math.max(strip, h);
        }
        if (strip > 0f) bottom -= strip + dp(4);
        List<Float> yValues = yLabelValues(mAxisLeft), yRightValues = yLabelValues(mAxisRight);
        List<Float> xValues = xLabelValues();
        left += labelWidth(mAxisLeft, yValues);
        right -= labelWidth(mAxisRight, yRightValues);
        XAxisPosition pos = mXAxis.getPosition();
        setText(mXAxis.getTextSize(), mXAxis.getTextColor());
        float xh = mXAxis.isEnabled() ? textHeight() + dp(4) : 0f;
        // The *_INSIDE positions are drawn like their outside counterparts.
        boolean xTop = pos != XAxisPosition.BOTTOM && pos != XAxisPosition.BOTTOM_INSIDE;
        boolean xBottom = pos != XAxisPosition.TOP && pos != XAxisPosition.TOP_INSIDE;
        if (xTop) top += xh;
        if (xBottom) bottom -= xh;
        mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        // Grid lines, then the data, then axis lines and labels on top.
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled())
            for (float x : xValues) line(c, px(x), mContent.top, px(x), mContent.bottom, mXAxis.getGridColor());
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled())
            for (float y : yValues) line(c, mContent.left, py(y), mContent.right, py(y), mAxisLeft.getGridColor());
        if (mAxisRight.isEnabled() && mAxisRight.isDrawGridLinesEnabled())
            for (float y : yRightValues) line(c, mContent.left, py(y), mContent.right, py(y), mAxisRight.getGridColor());
        drawData(c);
        drawYAxis(c, mAxisLeft, yValues, mContent.left, Paint.Align.RIGHT, -dp(4));
        drawYAxis(c, mAxisRight, yRightValues, mContent.right, Paint.Align.LEFT, dp(4));
        if (mXAxis.isEnabled()) {
            int lc = mXAxis.getAxisLineColor();
            if (xTop) line(c, mContent.left, mContent.top, mContent.right, mContent.top, lc);
            if (xBottom) line(c, mContent.left, mContent.bottom, mContent.right, mContent.bottom, lc);
            setText(mXAxis.getTextSize(), mXAxis.getTextColor());
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float lastRight = -Float.MAX_VALUE;
            for (float x : xValues) {
                String s = mXAxis.getFormattedLabel(x);
                float w = mPaint.measureText(s), cx = px(x);
                if (cx - w / 2 < lastRight + dp(2)) continue; // would overlap the previous label
                lastRight = cx + w / 2;
                if (xTop) c.drawText(s, cx, mContent.top - dp(4) - fm.descent, mPaint);
                if (xBottom) c.drawText(s, cx, mContent.bottom + dp(4) - fm.ascent, mPaint);
            }
        }
    }

    private void drawYAxis(Canvas c, YAxis axis, List<Float> values, float x, Paint.Align align, float offset) {
        if (!axis.isEnabled()) return;
        line(c, x, mContent.top, x, mContent.bottom, axis.getAxisLineColor());
        setText(axis.getTextSize(), axis.getTextColor());
        mPaint.setTextAlign(align);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (float v : values)
            c.drawText(axis.getFormattedLabel(v), x + offset, py(v) - (fm.ascent + fm.descent) / 2, mPaint);
    }

    /** Draws an entry's y value as text centred at (x, baseline), when the set draws values. */
    protected void drawValue(Canvas c, IDataSet<? extends Entry> set, float value, float x, float baseline) {
        // Values are always black and go through formatNumber; MPAndroidChart draws them in the
        // set's value text colour through the set's value formatter.
        setText(set.getValueTextSize(), Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        c.drawText(AxisBase.formatNumber(value), x, baseline, mPaint);
    }
}
