// Stand-in for MPAndroidChart, which no registry here serves: Legend, with only what the app calls.
package com.github.mikephil.charting.components;

/** One coloured square (and the data set's label, when it has one) per data set, below the chart. */
public class Legend extends ComponentBase {
    private float mFormSize = 8f;

    public float getFormSize() { return mFormSize; }
    public void setFormSize(float size) { mFormSize = size; }
}
