// Stand-in for MPAndroidChart, which no registry here serves: XAxis, with only what the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels stand at the entries' x values. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() { return mPosition; }
    public void setPosition(XAxisPosition position) { mPosition = position; }
}
