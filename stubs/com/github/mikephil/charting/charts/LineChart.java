// Stand-in for MPAndroidChart, which no registry here serves: LineChart, with only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** A line through each set's entries (LINEAR, STEPPED, or a horizontal bezier), optionally filled below. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas c) {
        for (LineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path path = new Path();
            float prevX = 0f, prevY = 0f;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY());
                // Any mode but STEPPED and LINEAR is drawn as a horizontal bezier; in
                // MPAndroidChart CUBIC_BEZIER is a different curve, shaped by the set's cubic
                // intensity.
                if (i == 0) path.moveTo(x, y);
                else if (set.getMode() == LineDataSet.Mode.STEPPED) { path.lineTo(x, prevY); path.lineTo(x, y); }
                else if (set.getMode() == LineDataSet.Mode.LINEAR) path.lineTo(x, y);
                else { float mid = prevX + (x - prevX) / 2f; path.cubicTo(mid, prevY, mid, y, x, y); }
                prevX = x;
                prevY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(prevX, mContent.bottom);
                fill.lineTo(px(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                int fc = set.getFillColor();
                mPaint.setColor(Color.argb(set.getFillAlpha(), Color.red(fc), Color.green(fc), Color.blue(fc)));
                c.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            c.drawPath(path, mPaint);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    c.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                }
                if (set.isDrawValuesEnabled())
                    drawValue(c, set, e.getY(), x, y - dp(set.isDrawCirclesEnabled() ? set.getCircleRadius() + 4 : 4));
            }
        }
    }
}
