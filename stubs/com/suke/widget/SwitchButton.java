// Stand-in for the SwitchButton library (com.suke.widget), which no registry here serves: SwitchButton, with only what the app calls.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Stand-in for com.suke.widget:SwitchButton: a two-state switch. A tap (performClick) toggles it;
 * every change of state, from a tap or from setChecked/toggle, is reported to the listener.
 * Draws a rounded track with a round thumb, left and grey when off, right and coloured when on.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (58 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(checked ? Color.rgb(0x51, 0xD3, 0x67) : Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = h * 0.1f;
        float thumbRadius = radius - inset;
        float cx = checked ? w - radius : radius;
        paint.setColor(checked ? Color.WHITE : Color.rgb(0xF5, 0xF5, 0xF5));
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }
}
