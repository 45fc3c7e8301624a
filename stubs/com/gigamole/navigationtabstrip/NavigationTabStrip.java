// Stand-in for the NavigationTabStrip library, which no registry here serves: NavigationTabStrip, with only what the app calls.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.gigamole.navigationtabstrip: a row of titles (XML attribute nts_titles, a
 * string-array reference) drawn evenly spaced, the selected one coloured and underlined.
 * setViewPager ties it to a pager both ways: a tapped title becomes the pager's current item, and
 * a page change selects that title. Each new selection is reported to the listener,
 * onStartTabSelected then onEndTabSelected. setViewPager itself selects the pager's current item
 * without reporting it.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private String[] titles = new String[0];
    private int index = 0;
    private ViewPager viewPager;
    private OnTabStripSelectedIndexListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The colours are fixed and no XML colour attribute is read, whereas the library takes
     * nts_active_color and nts_inactive_color and has setters for them.
     */
    private final int activeColor = Color.rgb(0x6A, 0x1B, 0x9A);
    private final int inactiveColor = Color.GRAY;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        linePaint.setColor(activeColor);
        setClickable(true);
        int attrId = context.getResources().getIdentifier("nts_titles", "attr", context.getPackageName());
        if (attrs != null && attrId != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            try {
                CharSequence[] values = a.getTextArray(0);
                if (values != null) {
                    titles = new String[values.length];
                    for (int i = 0; i < values.length; i++) titles[i] = String.valueOf(values[i]);
                }
            } finally {
                a.recycle();
            }
        }
    }

    /** Selects a tab: moves the pager when tied to one, else selects and reports it directly. */
    private void setTabIndex(int newIndex) {
        if (newIndex < 0 || newIndex >= titles.length) return;
        if (viewPager != null && viewPager.getAdapter() != null
                && newIndex < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(newIndex, true);
        } else {
            select(newIndex);
        }
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            index = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    private void select(int newIndex) {
        if (newIndex == index) return;
        index = newIndex;
        invalidate();
        if (listener != null) {
            String title = newIndex < titles.length ? titles[newIndex] : null;
            // Both callbacks fire back to back with no animation; in the library
            // onStartTabSelected comes when the indicator starts moving and onEndTabSelected when
            // its animation ends.
            listener.onStartTabSelected(title, newIndex);
            listener.onEndTabSelected(title, newIndex);
        }
    }

    /**
     * The indicator does not follow a swipe here; the library moves it along with the scroll
     * offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || titles.length == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int tab = (int) (event.getX() / (getWidth() / (float) titles.length));
            performClick();
            setTabIndex(Math.max(0, Math.min(titles.length - 1, tab)));
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.length == 0 || getWidth() == 0) return;
        float tabWidth = getWidth() / (float) titles.length;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setColor(i == index ? activeColor : inactiveColor);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, textPaint);
        }
        float lineHeight = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(tabWidth * index, getHeight() - lineHeight, tabWidth * (index + 1), getHeight(), linePaint);
    }
}
