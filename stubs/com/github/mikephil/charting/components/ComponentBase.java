// Stand-in for MPAndroidChart, which no registry here serves: ComponentBase, with only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart component has: an enabled flag, a text colour and a text size in dp. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.GRAY; // readable on the light and the dark cards
    protected float mTextSize = 10f;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public int getTextColor() { return mTextColor; }
    public void setTextColor(int color) { mTextColor = color; }
    /** Text size in dp. */
    public float getTextSize() { return mTextSize; }
    public void setTextSize(float size) { mTextSize = size; }
}
