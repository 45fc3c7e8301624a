/*
 * Checks the detail screens (the today, week and month step tabs, sleep, blood pressure and heart
 * rate) against band data saved through UTESQLOperate before each activity is built. Most
 * assertions read values through small helpers: text() for one TextView, bars() for a chart's
 * first data set as x to y pairs, and page() to reach a fragment's view inside the step tabs.
 * Expected values are worked out from the saved records. Changing a record therefore changes the
 * sums, truncated averages and percentages asserted next to it.
 */
package net.ralnovio.viefit

import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.yc.pedometer.info.BPVOneDayInfo
import com.yc.pedometer.info.Rate24HourDayInfo
import com.yc.pedometer.info.SleepTimeInfo
import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.utils.CalendarUtils
import khronos.toDate
import khronos.toString
import net.ralnovio.viefit.activities.BPDetailActivity
import net.ralnovio.viefit.activities.HRDetailActivity
import net.ralnovio.viefit.activities.SleepDetailActivity
import net.ralnovio.viefit.activities.StepTabActivity
import net.ralnovio.viefit.fragments.StepsMonthFragment
import net.ralnovio.viefit.fragments.StepsTodayFragment
import net.ralnovio.viefit.fragments.StepsWeekFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One SDK database shared by every test in the class; each test saves the records it needs
     * before building its screen.
     */
    private val band = UTESQLOperate.getInstance(app)

    private fun day(n: Int) = CalendarUtils.getCalendar(-n)
    /**
     * The band day n days ago, formatted as dd MMM yyyy with the default locale, the way the
     * screens show dates.
     */
    private fun shown(n: Int) = day(n).toDate("yyyyMMdd").toString("dd MMM yyyy")
    /**
     * Saves a day whose walking calories and distance equal its totals and whose running values
     * are zero. Hours are optional, so a day can have totals but no hourly chart.
     */
    private fun steps(n: Int, steps: Int, kcal: Float, km: Float, vararg hours: StepOneHourInfo) =
            band.saveStepInfo(StepOneDayAllInfo(day(n), steps, kcal, km, kcal, km, 0f, 0f, hours.toList()))

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Pairs the x and y of each entry in the chart's first data set, in entry order.
     */
    private fun bars(chart: BarLineChartBase<*>) = chart.data.getDataSetByIndex(0).let { set ->
        (0 until set.entryCount).map { set.getEntryForIndex(it).let { e -> e.x to e.y } } }

    /**
     * Picks the first fragment of type F; view!! fails the test if that page has not been created
     * yet.
     */
    private inline fun <reified F : Fragment> page(tab: AppCompatActivity): View =
            tab.supportFragmentManager.fragments.first { it is F }.view!!

    private fun tapStrip(tab: StepTabActivity, index: Int) {
        val strip = tab.findViewById<View>(R.id.navigationTabStrip)
        // Taps the middle of the index-th of three equal tabs: on a 300 px strip, index 1 gives
        // 300 * 1.5 / 3 = 150.
        val x = strip.width * (index + 0.5f) / 3
        val t = SystemClock.uptimeMillis()
        // A down event and an up event at the same point and time make a tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10f, 0))
        // Lets the page change settle before the caller reads the pager.
        TestSupport.idleFor(1)
    }

    /**
     * Returns five texts followed by the chart's pairs. The assertions read them as date range,
     * daily average, percent of target, total calories and total distance, then the bars.
     */
    private fun week(v: View) = listOf(R.id.tv_week_date, R.id.tv_week_dailySCount, R.id.tv_week_dailyAvgCompCount,
            R.id.tv_week_totalConsCount, R.id.tv_week_totalCons).map { text(v, it) } + bars(v.findViewById<BarChart>(R.id.steps_week_chart))

    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun stepTabsShowTodayWeekAndMonthFromTheBand() {
        steps(1, 9000, 350f, 6.4f)
        steps(2, 7000, 280f, 5f)
        steps(10, 6000, 240f, 4.5f)
        val todayIds = listOf(R.id.tv_today_totalStepsCount, R.id.tv_today_caloriesCount, R.id.tv_today_distanceCount, R.id.tvTodayDateStep)
        // No record for today yet: Today keeps the layout's values and no chart, Week still fills.
        val early = Robolectric.buildActivity(StepTabActivity::class.java).setup().get()
        // With no record for today, the Today page keeps its layout defaults and has no chart
        // data.
        assertEquals(listOf("0", "0", "0", ""), todayIds.map { text(page<StepsTodayFragment>(early), it) })
        assertEquals(null, page<StepsTodayFragment>(early).findViewById<BarChart>(R.id.today_steps_bChart).data)
        // Week still averages days 1 and 2: (9000 + 7000) / 2 = 8,000, and 350 + 280 = 630.00
        // KCal.
        assertEquals(listOf("8,000", "630.00 KCal"), week(page<StepsWeekFragment>(early)).let { listOf(it[1], it[3]) })

        steps(0, 5432, 210.5f, 3.9f, StepOneHourInfo(540, 1200), StepOneHourInfo(600, 2000), StepOneHourInfo(660, 2232))
        val tab = Robolectric.buildActivity(StepTabActivity::class.java).setup().get()
        val today = page<StepsTodayFragment>(tab)
        assertEquals(listOf("5,432", "210.5 KCal", "3.9 Km", shown(0)), todayIds.map { text(today, it) })
        // Hour minutes become bar x values: minutes 540, 600 and 660 give hours 9, 10 and 11.
        assertEquals(listOf(9f to 1200f, 10f to 2000f, 11f to 2232f), bars(today.findViewById<BarChart>(R.id.today_steps_bChart)))

        tapStrip(tab, 1)
        assertEquals(1, tab.findViewById<ViewPager>(R.id.strip_container).currentItem)
        // Week covers days 1 to 7, so day 10 is left out. 8,000 against the 8,000 target gives
        // 100%, and 6.4 + 5 = 11.40 Kms. Bar x is the number of days ago.
        assertEquals(listOf("${shown(7)} - ${shown(1)}", "8,000", "100%", "630.00 KCal", "11.40 Kms", 1f to 9000f, 2f to 7000f),
                week(page<StepsWeekFragment>(tab)))
        tapStrip(tab, 2)
        assertEquals(2, tab.findViewById<ViewPager>(R.id.strip_container).currentItem)
        // Month covers days 1 to 30: (9000 + 7000 + 6000) / 3 = 7333.3, shown as 7,333; 7333 /
        // 8000 = 91.6%, shown as 91%; plus 870.00 KCal and 15.90 Kms. The trailing 3 is the bar
        // count.
        assertEquals(listOf("${shown(1)} - ${shown(30)}", "7,333", "91%", "870.00 KCal", "15.90 Kms", 3), week(page<StepsMonthFragment>(tab)).let { it.take(5) + (it.size - 5) })
    }

    /** Week: the 7 days before today; month: the 30 before; averages over recorded days only, truncated, against KeyTarget. */
    @Test
    fun weekAndMonthAveragesAndPercentOfTarget() {
        prefs().edit().putInt("KeyTarget", 7500).commit()
        // Days 0, 8 and 31 fall outside the week, and days 0 and 31 outside the month, so their
        // large values must never reach those sums.
        steps(0, 100000, 9000f, 90f)
        steps(1, 8001, 300.25f, 5.5f)
        steps(7, 6000, 200.5f, 4.25f)
        steps(8, 50000, 1000f, 30f)
        steps(30, 3000, 100f, 2f)
        steps(31, 90000, 5000f, 60f)
        val tab = Robolectric.buildActivity(StepTabActivity::class.java).setup().get()
        // Week: (8001 + 6000) / 2 = 7000.5, shown as 7,000, and 7000 / 7500 = 93.3%, shown as 93%.
        // Calories are 300.25 + 200.5 and distance is 5.5 + 4.25.
        assertEquals(listOf("7,000", "93%", "500.75 KCal", "9.75 Kms", 1f to 8001f, 7f to 6000f), week(page<StepsWeekFragment>(tab)).drop(1))
        tab.findViewById<ViewPager>(R.id.strip_container).currentItem = 2
        TestSupport.idle()
        // Month: (8001 + 6000 + 50000 + 3000) / 4 = 16750.25, shown as 16,750, which is 223% of
        // 7,500. Calories and distance add up the same four days.
        assertEquals(listOf("16,750", "223%", "1600.75 KCal", "41.75 Kms"), week(page<StepsMonthFragment>(tab)).subList(1, 5))
        val month = page<StepsMonthFragment>(tab).findViewById<BarChart>(R.id.steps_week_chart)
        // Month bars use x = 31 minus days ago (day 30 is 1 and day 1 is 30), so the bars stay in
        // date order.
        assertEquals(listOf(1f, 23f, 24f, 30f), bars(month).map { it.first }) // in order, across a month's end too
        // The formatter labels each bar with the two-digit day of the month of its record.
        assertEquals(listOf(30, 8, 7, 1).map { day(it).takeLast(2) }, bars(month).map { month.xAxis.valueFormatter.getFormattedValue(it.first, month.xAxis) })
    }

    @Test
    fun sleepDetailShowsLastNight() {
        // The assertions read SleepTimeInfo's fields as total, deep, light and awake minutes,
        // followed by bedtime and wake time as minutes of the day.
        band.saveSleepInfo(day(0), SleepTimeInfo(435, 120, 270, 45, 1350, 405))
        val sleep = Robolectric.buildActivity(SleepDetailActivity::class.java).setup().get()
        // Bedtime minute 1350 is 22:30, shown as 10:30 PM; wake minute 405 shows as 06:45 AM.
        assertEquals(listOf(shown(0), "7 hrs 15 min", "4 hrs 30 min", "2 hrs 0 min", "0 hrs 45 min", "10:30 PM", "06:45 AM"),
                listOf(R.id.tv_sleep_date, R.id.tv_sleep_time, R.id.tv_light_sleep_time, R.id.tv_deep_sleep_time,
                        R.id.tv_awake_time, R.id.tv_bedTime_time, R.id.tv_upTime_time).map { text(sleep.window.decorView, it) })
        val chart = sleep.findViewById<BarChart>(R.id.bChart_sleep)
        // Bars are in hours: light 270 / 60 = 4.5, deep 120 / 60 = 2, and awake 45 / 60 = 0.75.
        assertEquals(listOf(0f to 4.5f, 1f to 2f, 2f to 0.75f), bars(chart))
        assertEquals(listOf("Light Sleep", "Deep Sleep", "Awake"), (0..2).map { chart.xAxis.valueFormatter.getFormattedValue(it.toFloat(), chart.xAxis) })
    }

    @Test
    fun bpDetailShowsReadingsAndMeasureAsksTheBandUntilLeft() {
        // Minute 545 is 09:05 and minute 700 is 11:40; the header shows the later reading.
        band.saveBloodPressure(day(0), BPVOneDayInfo(118, 76, 545), BPVOneDayInfo(125, 82, 700))
        val screen = Robolectric.buildActivity(BPDetailActivity::class.java).setup()
        val bp = screen.get()
        fun slot(id: Int) = bp.findViewById<View>(id).let { v -> listOf(R.id.tvCheckOn, R.id.tvBPTime, R.id.tvDetailBPCount).map { text(v, it) } }
        assertEquals(listOf(shown(0), "125/82"), listOf(text(bp.window.decorView, R.id.tv_bp_date), text(bp.window.decorView, R.id.tvBPCount)))
        // The progress bars hold the header reading's systolic and diastolic values.
        assertEquals(listOf(125, 82), listOf(R.id.systolicBpPb, R.id.disBpPb).map { bp.findViewById<ProgressBar>(it).progress })
        assertEquals(listOf("Checked on", "09:05 AM", "118/76 mmgh"), slot(R.id.includeBP1))
        assertEquals(listOf("Checked on", "11:40 AM", "125/82 mmgh"), slot(R.id.includeBP2))

        // Saved before the click, so the measurement returns this reading; minute 800 gives 01:20
        // PM in the third slot.
        band.saveBloodPressure(day(0), BPVOneDayInfo(131, 85, 800)) // what the band measures
        bp.findViewById<View>(R.id.btnMeasureBP).performClick()
        TestSupport.idle()
        assertEquals("131/85", text(bp.window.decorView, R.id.tvBPCount))
        assertEquals(listOf("Checked on", "01:20 PM", "131/85 mmgh"), slot(R.id.includeBP3))

        band.saveBloodPressure(day(0), BPVOneDayInfo(140, 90, 900))
        bp.findViewById<View>(R.id.btnMeasureBP).performClick()
        // pause and stop run before idle lets the band's answer arrive, so the 140/90 reading must
        // not appear.
        screen.pause().stop() // leaving stops the measurement before the band answers
        TestSupport.idle()
        assertEquals("131/85", text(bp.window.decorView, R.id.tvBPCount))
    }

    /**
     * Each zone view gives its title and its percentage text; the percentage text ends with a
     * space.
     */
    private fun zones(hr: HRDetailActivity) = listOf(R.id.viewExtremity, R.id.viewAnarobic, R.id.viewCardioP, R.id.viewFatBurning,
            R.id.viewStressRelieving, R.id.viewTran).map { hr.findViewById<View>(it).let { v -> text(v, R.id.hrPbTitle) to text(v, R.id.tvHRPer) } }

    @Test
    fun hrDetailShowsMinMaxAndZonesFromTheStoredAge() {
        prefs().edit().putInt("keyAge", 30).commit()
        // With age 30 the maximum is 220 - 30 = 190. That makes 175 92% (Extremity), 120 63% (Fat
        // Burning), 95 50% (Stress Relieving), and 58 and 60 about 31% (Tranquilization), so one
        // reading in five is 20% and two are 40%.
        band.saveRate24Hour(day(0), Rate24HourDayInfo(60, 58), Rate24HourDayInfo(600, 95), Rate24HourDayInfo(615, 120),
                Rate24HourDayInfo(1200, 175), Rate24HourDayInfo(1260, 60))
        val hr = Robolectric.buildActivity(HRDetailActivity::class.java).setup().get()
        assertEquals(listOf("58 bpm", "175 bpm", shown(0)), listOf(R.id.tvMinimum, R.id.tvMaximum, R.id.tv_hr_date).map { text(hr.window.decorView, it) })
        assertEquals(listOf("Extremity" to "20.00% ", "Anaerobic" to "0.00% ", "Cardiopalmonary" to "0.00% ", "Fat Burning" to "20.00% ",
                "Stress Relieving" to "20.00% ", "Tranquilization" to "40.00% "), zones(hr))
        // One chart entry per saved reading.
        assertEquals(5, hr.findViewById<BarLineChartBase<*>>(R.id.char_line_hr).data.entryCount)
    }

    /** Zones are fractions of 220 - age: [0.9, 1], [0.8, 0.9), [0.7, 0.8), [0.6, 0.7), [0.5, 0.6), [0.25, 0.5); none outside. */
    @Test
    fun heartRateZoneEdges() {
        // Saves a single reading for today and returns the index of the zone showing 100%, or -1
        // when no zone holds it.
        fun zoneOf(rate: Int): Int {
            band.saveRate24Hour(day(0), Rate24HourDayInfo(600, rate))
            return zones(Robolectric.buildActivity(HRDetailActivity::class.java).setup().get()).indexOfFirst { it.second == "100.00% " }
        }
        prefs().edit().putInt("keyAge", 30).commit() // 190
        // Each pair checks one side of a fraction of 190: 171 is 0.9 * 190, 152 is 0.8, 133 is
        // 0.7, 114 is 0.6 and 95 is 0.5. 0.25 * 190 = 47.5, so 48 is inside and 47 is outside.
        val edges = listOf(191 to -1, 190 to 0, 171 to 0, 170 to 1, 152 to 1, 151 to 2, 133 to 2, 132 to 3, 114 to 3,
                113 to 4, 95 to 4, 94 to 5, 48 to 5, 47 to -1)
        assertEquals(edges, edges.map { it.first to zoneOf(it.first) })
        prefs().edit().remove("keyAge").commit() // 220
        // Without keyAge the maximum is 220, so 198 = 0.9 * 220 is Extremity and 197 falls to
        // Anaerobic.
        assertEquals(listOf(0, 1), listOf(198, 197).map { zoneOf(it) })
    }

    /** Minutes of the day show as 12-hour times; durations as whole hours and minutes; the BP list keeps the last three. */
    @Test
    fun sleepAndBloodPressureTimeFormatting() {
        // A total of 59 minutes and a deep time of 60 check the hour boundary; bedtime 0 and wake
        // time 725 check midnight and just past noon.
        band.saveSleepInfo(day(0), SleepTimeInfo(59, 60, 0, 0, 0, 725))
        val sleep = Robolectric.buildActivity(SleepDetailActivity::class.java).setup().get().window.decorView
        assertEquals(listOf("0 hrs 59 min", "1 hrs 0 min", "12:00 AM", "12:05 PM"),
                listOf(R.id.tv_sleep_time, R.id.tv_deep_sleep_time, R.id.tv_bedTime_time, R.id.tv_upTime_time).map { text(sleep, it) })
        // Four readings at minutes 0, 60, 725 and 1439. The slots keep only the last three, so the
        // reading at midnight is dropped.
        band.saveBloodPressure(day(0), BPVOneDayInfo(110, 70, 0), BPVOneDayInfo(111, 71, 60), BPVOneDayInfo(112, 72, 725), BPVOneDayInfo(113, 73, 1439))
        val bp = Robolectric.buildActivity(BPDetailActivity::class.java).setup().get()
        assertEquals(listOf("01:00 AM", "12:05 PM", "11:59 PM"), listOf(R.id.includeBP1, R.id.includeBP2, R.id.includeBP3).map { text(bp.findViewById(it), R.id.tvBPTime) })
        assertEquals("113/73", text(bp.window.decorView, R.id.tvBPCount))
    }
}
