/*
 * Checks two screens that show fixed sample content: gender selection, whose switch toggles which
 * of two labels is bold, and the home dashboard it leads to. Three extension helpers read what the
 * screens show: a card by its include id, the texts of several TextViews under a view, and the y
 * values of a chart's first data set. Most home figures are compared exactly, but the two line
 * charts are checked only by size and range. The test ends by following the steps and sleep links
 * to their screens.
 */
package net.ralnovio.viefit

import android.app.Activity
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.BarLineChartBase
import net.ralnovio.viefit.activities.HomeActivity
import net.ralnovio.viefit.activities.SelectGenderActivity
import net.ralnovio.viefit.activities.SleepDetailActivity
import net.ralnovio.viefit.activities.StepTabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {

    /**
     * Every card is an included layout reusing the same child ids, so lookups must start from the
     * card to reach that card's copy rather than the first match in the activity.
     */
    private fun Activity.card(card: Int) = findViewById<View>(card)

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /**
     * Only the first data set is read, in entry-index order; the !! fails the test if the chart
     * was given no data.
     */
    private fun View.chartValues(chart: Int) = findViewById<BarLineChartBase<*>>(chart).data!!.getDataSetByIndex(0)
            .let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }

    /**
     * Job 24: the switch bolds the chosen side; Next opens the sample home with its figures, cards,
     * charts and activity tiles, whose steps and sleep links open their screens.
     */
    @Test
    fun selectGenderThenSampleHome() {
        val select = Robolectric.buildActivity(SelectGenderActivity::class.java).setup().get()
        // A local function, so the bold state can be read again after each click; a null typeface
        // counts as not bold.
        fun bold() = listOf(R.id.tv_men, R.id.tv_woman).map { select.findViewById<TextView>(it).typeface?.style == Typeface.BOLD }
        assertEquals(listOf(true, false), bold())
        select.findViewById<View>(R.id.switchButton).performClick()
        assertEquals(listOf(false, true), bold())
        // A second click proves the switch toggles back, not only once.
        select.findViewById<View>(R.id.switchButton).performClick()
        assertEquals(listOf(true, false), bold())
        select.findViewById<View>(R.id.btn_next).performClick()

        val home = TestSupport.follow(select, HomeActivity::class.java)
        assertEquals(listOf("11,001", "44 Kcal", "3.5 Kms", "4.2 °C"), home.window.decorView.texts(
                R.id.tv_targetCount, R.id.tv_caloriesCount, R.id.tv_distanceCount, R.id.tv_weatherCount))
        // The same five ids are read in order from each card: title, left label, left value, right
        // label, right value.
        val cardIds = intArrayOf(R.id.tv_sleepCardTitle, R.id.tv_cardLeft, R.id.tv_cardLeftCount, R.id.tv_cardRight, R.id.tv_cardRightCount)
        assertEquals(listOf("Steps", "Target", "11,011", "Done", "78%"), home.card(R.id.includeSteps).texts(*cardIds))
        assertEquals(listOf("Heart rate", "Minimum", "35 BPM", "Maximum", "135 BPM"), home.card(R.id.includeHRate).texts(*cardIds))
        assertEquals(listOf(30f, 40f, 50f, 60f, 10f, 20f, 30f), home.card(R.id.includeSleep).chartValues(R.id.chart_sleep))
        val heart = home.card(R.id.includeHRate).chartValues(R.id.chart_line)
        val steps = home.card(R.id.includeSteps).chartValues(R.id.chart_line)
        // Both lists go into the failure message so the actual values show. Heart values must lie
        // in [20, 24) and step values in [20, 26), five of each.
        assertTrue("$heart $steps", heart.size == 5 && heart.all { it >= 20 && it < 24 } && steps.size == 5 && steps.all { it >= 20 && it < 26 })
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView_activity)
        assertEquals(6, tiles.adapter!!.itemCount)
        // getChildAt(0) is the first laid-out tile, which must be the walking activity.
        assertEquals("Walking", tiles.getChildAt(0).findViewById<TextView>(R.id.tv_avtivity_name).text.toString())

        // The analysis links sit inside their cards, and each click must start the named screen.
        home.card(R.id.includeSteps).findViewById<View>(R.id.tv_cvStepsAnalysis).performClick()
        assertEquals(StepTabActivity::class.java.name, TestSupport.nextStarted(home)?.component?.className)
        home.card(R.id.includeSleep).findViewById<View>(R.id.tv_cvSleepAnalysis).performClick()
        assertEquals(SleepDetailActivity::class.java.name, TestSupport.nextStarted(home)?.component?.className)
    }
}
