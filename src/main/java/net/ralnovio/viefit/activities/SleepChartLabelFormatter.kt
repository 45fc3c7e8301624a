/*
 * Truncates each axis value to an index into the label list, so 2.0 shows the third label. An
 * index outside the list throws.
 */
package net.ralnovio.viefit.activities

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal class SleepChartLabelFormatter(private val xAxisLabels : ArrayList<String>) : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return xAxisLabels[value.toInt()]
    }
}
