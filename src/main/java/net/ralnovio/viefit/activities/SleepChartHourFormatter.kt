/*
 * Labels chart axis values as whole hours by truncating toward zero, so 7.9 becomes 7HR.
 */
package net.ralnovio.viefit.activities

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object SleepChartHourFormatter : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return "${value.toInt()}HR"
    }

}
