// Stand-in for MPAndroidChart, which no registry here serves: YAxis, with only what the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right); its labels are evenly spaced values of the data's range. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;

    public YAxis() { this(AxisDependency.LEFT); }
    public YAxis(AxisDependency dependency) { mDependency = dependency; }

    public AxisDependency getAxisDependency() { return mDependency; }
}
