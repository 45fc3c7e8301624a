/*
 * Orders heart-rate records by ascending rate: rates 60 against 72 return -1, and equal rates
 * return 0.
 */
package net.ralnovio.viefit.activities

import com.yc.pedometer.info.Rate24HourDayInfo

internal object MaxHeartRateComparator : Comparator<Rate24HourDayInfo> {
    override fun compare(a: Rate24HourDayInfo, b: Rate24HourDayInfo): Int {
        return when {
            a.rate > b.rate -> 1
            a.rate == b.rate -> 0
            else -> -1
        }
    }
}
