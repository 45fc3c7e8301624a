// Stand-in for the Croller dial library, which no registry here serves: Croller, with only what the app calls.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.sdsmdg.harjot:croller: a round dial holding a progress between min and max.
 * Dragging around the centre sets the progress from the touch angle (clockwise from 12 o'clock,
 * a full turn spans min..max). Every change of progress, from a drag or from code (setProgress,
 * or a setMin/setMax that pushes it back into range), is reported through onProgressChanged, as a
 * real knob does. XML attributes: crollerMin, crollerMax, crollerProgress (integers).
 * Defaults: min 0, max 100, progress = min.
 */
public class Croller extends View {
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private OnCrollerChangeListener listener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Croller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6 * density);
        circlePaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x6A, 0x1B, 0x9A));
        setClickable(true);
        if (attrs != null) readAttributes(context, attrs);
        progress = clamp(progress);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        String pkg = context.getPackageName();
        int minId = context.getResources().getIdentifier("crollerMin", "attr", pkg);
        int maxId = context.getResources().getIdentifier("crollerMax", "attr", pkg);
        int progressId = context.getResources().getIdentifier("crollerProgress", "attr", pkg);
        if (minId == 0 || maxId == 0 || progressId == 0) return;
        // obtainStyledAttributes needs the ids in ascending order.
        int[] ids = {minId, maxId, progressId};
        java.util.Arrays.sort(ids);
        TypedArray a = context.obtainStyledAttributes(attrs, ids);
        try {
            min = a.getInt(java.util.Arrays.binarySearch(ids, minId), min);
            max = a.getInt(java.util.Arrays.binarySearch(ids, maxId), max);
            progress = a.getInt(java.util.Arrays.binarySearch(ids, progressId), min);
        } finally {
            a.recycle();
        }
    }

    public int getMin() { return min; }

    public void setMin(int min) {
        this.min = min;
        updateProgress(progress);
    }

    public int getMax() { return max; }

    public void setMax(int max) {
        this.max = max;
        updateProgress(progress);
    }

    public int getProgress() { return progress; }

    /** Sets the progress (kept within min..max); a change is reported to the listener. */
    public void setProgress(int progress) {
        updateProgress(progress);
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int value) {
        return Math.max(min, Math.min(max, value));
    }

    private void updateProgress(int value) {
        int clamped = clamp(value);
        boolean changed = clamped != progress;
        progress = clamped;
        invalidate();
        if (changed && listener != null) listener.onProgressChanged(this, progress);
    }

    private float fraction() {
        return max > min ? (progress - min) / (float) (max - min) : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = circlePaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        if (radius <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90f, 360f * fraction(), false, arcPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                updateProgress(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                updateProgress(progressAt(event.getX(), event.getY()));
                if (listener != null) listener.onStopTrackingTouch(this);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Progress for a touch at (x, y): the angle clockwise from 12 o'clock, over a full turn. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2.0, getHeight() / 2.0 - y));
        if (angle < 0) angle += 360;
        return min + (int) Math.round(angle / 360.0 * (max - min));
    }
}
