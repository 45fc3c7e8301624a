// Stand-in for MPAndroidChart, which no registry here serves: BarEntry, with only what the app calls.
package com.github.mikephil.charting.data;

/** One bar: its x position and its height y. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
}
