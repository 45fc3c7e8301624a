// Stand-in for MPAndroidChart, which no registry here serves: IAxisValueFormatter, with only what the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label text (a SAM interface, so Kotlin lambdas convert). */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
