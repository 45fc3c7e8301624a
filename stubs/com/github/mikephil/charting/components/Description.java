// Stand-in for MPAndroidChart, which no registry here serves: Description, with only what the app calls.
package com.github.mikephil.charting.components;

/** Text drawn at the chart's bottom-right corner while enabled. */
public class Description extends ComponentBase {
    private String mText = "Description Label";

    public Description() { mTextSize = 8f; }

    public String getText() { return mText; }
    public void setText(String text) { mText = text; }
}
