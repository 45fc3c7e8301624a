/*
 * Builds the home dashboard from fixed and random sample values: text counters, a sleep bar chart,
 * heart-rate and steps line charts, and a horizontal list of activities. onCreate must inflate the
 * layout before initializeViewValues runs, because every view reference used afterwards is looked
 * up in that inflated layout. The three cards are included layouts that share child ids, so each
 * child is reached through its card's root (includeSteps, includeHRate, includeSleep). The
 * activity listens for clicks on the two analysis links and opens the matching detail screen.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_home.view.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.ActivityAdapter
import net.ralnovio.viefit.utils.UtilClass

class HomeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The order matters: setContentView has to come before initializeViewValues, or the view
     * lookups have no layout to search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initializeViewValues()
    }

    /**
     * Fills each counter, then each card, then each chart, and finally attaches the activity list;
     * each helper writes only to its own card's views.
     */
    private fun initializeViewValues() {
        tv_targetCount.text = UtilClass.getNumberFormatString(11001)
        tv_caloriesCount.text = UtilClass.getStringWithCelsius("3.4")
        tv_weatherCount.text = UtilClass.getStringWithCelsius("4.2")
        UtilClass.getSuperScriptText("3.5", tv_distanceCount, "Kms")
        UtilClass.getSuperScriptText("44", tv_caloriesCount, "Kcal")
        initStepCardValues()
        initHRateCardValues()
        loadSleepChart()
        loadHeartChart()
        loadStepsChart()

        // Horizontal, non-reversed orientation makes the activity items scroll sideways in one
        // row.
        recyclerView_activity.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_activity.adapter = ActivityAdapter(this);
    }

    /**
     * Reuses the generic card layout for heart rate, so the title view keeps its tv_sleepCardTitle
     * id even here.
     */
    private fun initHRateCardValues() {
        includeHRate.tv_sleepCardTitle.text = "Heart rate"
        includeHRate.iv_cardImage.setImageResource(R.drawable.icon_heartrate)
        includeHRate.tv_cardLeft.text = "Minimum"
        UtilClass.getSuperScriptText("35", includeHRate.tv_cardLeftCount, "BPM")
        includeHRate.tv_cardRight.text = "Maximum"
        UtilClass.getSuperScriptText("135", includeHRate.tv_cardRightCount, "BPM")
    }

    /**
     * Besides filling the steps card, registers this activity as the click listener for the steps
     * analysis link, which onClick routes to StepTabActivity.
     */
    private fun initStepCardValues() {
        includeSteps.tv_sleepCardTitle.text = "Steps"
        includeSteps.iv_cardImage.setImageResource(R.drawable.icon_steps)
        includeSteps.tv_cardLeft.text = "Target"
        includeSteps.tv_cardLeftCount.text = UtilClass.getNumberFormatString(11011)
        includeSteps.tv_cardRight.text = "Done"
        includeSteps.tv_cardRightCount.text = "78%"
        includeSteps.tv_cvStepsAnalysis.setOnClickListener(this)
    }

    /**
     * Registers the sleep analysis link for onClick, then plots seven fixed bars at x = 0 to 6
     * with heights from 10 to 60.
     */
    private fun loadSleepChart() {
        includeSleep.tv_cvSleepAnalysis.setOnClickListener(this)

        var entries = ArrayList<BarEntry>()
        entries.add(BarEntry(0F, 30F))
        entries.add(BarEntry(1F, 40F))
        entries.add(BarEntry(2F, 50F))
        entries.add(BarEntry(3F, 60F))
        entries.add(BarEntry(4F, 10F))
        entries.add(BarEntry(5F, 20F))
        entries.add(BarEntry(6F, 30F))
        // A null label leaves the data set unnamed; the legend that would show it is disabled
        // below anyway.
        var barDataSet = BarDataSet(entries, null)
        // Border width works out to 16 (8 × 2).
        barDataSet.setBarBorderWidth(8f * 2)


        includeSleep.chart_sleep.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        includeSleep.chart_sleep.setDrawValueAboveBar(false)
        includeSleep.chart_sleep.setScaleEnabled(false)
        includeSleep.chart_sleep.getDescription().setEnabled(false)

        // Data is assigned before animateXY so the animation has bars to grow from zero on both
        // axes over 2000 ms each.
        includeSleep.chart_sleep.data = BarData(barDataSet)
        includeSleep.chart_sleep.animateXY(2000, 2000)
        includeSleep.chart_sleep.invalidate()

        includeSleep.chart_sleep.getLegend().setEnabled(false);
        includeSleep.chart_sleep.getAxisRight().setEnabled(false);
        includeSleep.chart_sleep.getAxisLeft().setDrawGridLines(false)
        includeSleep.chart_sleep.getAxisRight().setDrawGridLines(false)
        includeSleep.chart_sleep.getXAxis().setDrawGridLines(false)
    }

    /**
     * Plots five smoothed heart-rate points at x = 0 to 4; each y is 20 + 4 × random, so it lies
     * in [20, 24); for example a random value of 0.5 gives 22.0.
     */
    private fun loadHeartChart() {
        val heartRateValues = ArrayList<Entry>()
        for (i in 0..4) {
            val heartRateValue = (20 + 4 * Math.random()).toFloat()
            heartRateValues.add(Entry(i.toFloat(), heartRateValue))
        }

        val set1 = LineDataSet(heartRateValues, null)
        // Horizontal bezier mode draws a smooth curve through the points instead of straight
        // segments.
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(true)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.8f
        set1.circleRadius = 4f
        set1.setCircleColor(Color.GREEN)
        set1.highLightColor = Color.rgb(244, 117, 117)
        set1.color = Color.GREEN
        set1.fillColor = Color.WHITE
        // Fill alpha 100 out of 255 keeps the area under the line partly see-through.
        set1.fillAlpha = 100
        set1.setDrawHorizontalHighlightIndicator(false)

        // create a data object with the data set
        val data = LineData(set1)
        data.setDrawValues(false)
        data.setValueTextSize(9f)

        includeHRate.chart_line.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        includeHRate.chart_line.getXAxis().setEnabled(true)
        // Asks for about six left-axis labels; passing false lets the library round the count
        // rather than forcing exactly six.
        includeHRate.chart_line.getAxisLeft().setLabelCount(6, false)
        includeHRate.chart_line.getAxisLeft().setDrawGridLines(false)
        includeHRate.chart_line.setScaleEnabled(false)
        includeHRate.chart_line.getDescription().setEnabled(false)

        includeHRate.chart_line.getAxisRight().setEnabled(false)
        includeHRate.chart_line.getXAxis().setDrawGridLines(false)
        includeHRate.chart_line.animateXY(2000, 2000)
        includeHRate.chart_line.getLegend().setEnabled(false)
        includeHRate.chart_line.data = data
        includeHRate.chart_line.invalidate()
    }


    /**
     * Same setup as the heart chart, but the line is straight (LINEAR mode), the fill is green,
     * and each y is 20 + 6 × random, so it lies in [20, 26).
     */
    private fun loadStepsChart() {
        val stepsValues = ArrayList<Entry>()
        for (i in 0..4) {
            val stepsValue = (20 + 6 * Math.random()).toFloat()
            stepsValues.add(Entry(i.toFloat(), stepsValue))
        }

        val set1 = LineDataSet(stepsValues, null)
        set1.mode = LineDataSet.Mode.LINEAR
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(true)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.8f
        set1.circleRadius = 4f
        set1.setCircleColor(Color.GREEN)
        set1.highLightColor = Color.rgb(244, 117, 117)
        set1.color = Color.GREEN
        set1.fillColor = Color.GREEN
        set1.fillAlpha = 100
        set1.setDrawHorizontalHighlightIndicator(false)

        // create a data object with the data set
        val data = LineData(set1)
        data.setDrawValues(false)
        data.setValueTextSize(9f)


        includeSteps.chart_line.getDescription().setEnabled(false)
        includeSteps.chart_line.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        includeSteps.chart_line.getXAxis().setEnabled(true)
        includeSteps.chart_line.getAxisLeft().setLabelCount(6, false)
        includeSteps.chart_line.getAxisLeft().setDrawGridLines(false)
        includeSteps.chart_line.setScaleEnabled(false)
        includeSteps.chart_line.getAxisRight().setEnabled(false)
        includeSteps.chart_line.getXAxis().setDrawGridLines(false)
        includeSteps.chart_line.animateXY(2000, 2000)
        includeSteps.chart_line.getLegend().setEnabled(false)
        includeSteps.chart_line.data = data
        includeSteps.chart_line.invalidate()
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens; ids other than the
     * two analysis links are ignored as well.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_cvStepsAnalysis -> startActivity(Intent(this, StepTabActivity::class.java))
            R.id.tv_cvSleepAnalysis -> startActivity(Intent(this, SleepDetailActivity::class.java))
        }
    }
}
