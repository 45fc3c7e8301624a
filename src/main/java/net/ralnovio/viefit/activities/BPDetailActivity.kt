/*
 * Shows the blood-pressure readings stored for the day from CalendarUtils.getCalendar(0) and lets
 * the user start a new measurement over Bluetooth. onCreate sets up the action bar, fills the
 * screen from the local store and wires the measure button. It then fetches the WriteCommandToBLE
 * and DataProcessing singletons and registers the activity as the blood-pressure listener. A
 * button press shows the progress dialog and sends test command 1. When DataProcessing reports
 * state 4, the activity requests a blood-pressure sync, dismisses the dialog and redraws from the
 * store on the main thread. onStop sends test command 0 and onDestroy removes the listener.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yc.pedometer.sdk.BloodPressureChangeListener
import com.yc.pedometer.sdk.DataProcessing
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.sdk.WriteCommandToBLE
import com.yc.pedometer.utils.CalendarUtils

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.activity_bpdetail.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass

class BPDetailActivity : AppCompatActivity(),
    BloodPressureChangeListener {

    private val TAG = "Blood Pressure"

    /**
     * Both handles stay null until the end of onCreate. Every use goes through a safe call, so a
     * null handle turns that call into a no-op.
     */
    private var mDataProcessing: DataProcessing? = null
    private var mWriteCommand: WriteCommandToBLE? = null

    /**
     * Shown only by the measure button and dismissed only on state 4.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * Only states 3 and 4 are handled and other states are ignored. The systolic and diastolic
     * arguments are never read, because the screen is redrawn from the local store instead.
     */
    override fun onBloodPressureChange(systolic: Int, diastolic: Int, state: Int) {
        when (state) {
            3 -> { // testing
                Log.d(TAG, "Testing")
            }
            4 -> {
                mWriteCommand?.syncAllBloodPressureData()
                progressDialog?.dismiss()
                // Views may only be changed on the main thread, so the redraw is posted there
                // through runOnUiThread.
                runOnUiThread { updateBloodPressureData() }
            }
        }
    }

    private fun setUpActionBar() {
        findViewById<ImageView>(R.id.actionbar_iv_left).setImageResource(R.drawable.icon_back_left)
        findViewById<ImageView>(R.id.actionbar_iv_2right).visibility = View.GONE
        findViewById<ImageView>(R.id.actionbar_iv_1right).visibility = View.GONE
        // toUpperCase() with no argument uses the device's default locale.
        findViewById<TextView>(R.id.actionbar_tv_title).text =
            getString(R.string.blood_pressure).toUpperCase()

        findViewById<ImageView>(R.id.actionbar_iv_left).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bpdetail)
        progressDialog = UtilClass.showCustomProgressDialog(this)
        setUpActionBar()

        // Update blood pressure data UI
        updateBloodPressureData()

        // The click does nothing while mWriteCommand is null. It is assigned later in this same
        // onCreate, before any click can be delivered.
        btnMeasureBP.setOnClickListener {
            mWriteCommand?.let {
                progressDialog?.show()
                it.sendBloodPressureTestCommand(1)
            }
        }

        mWriteCommand = WriteCommandToBLE.getInstance(this)
        mDataProcessing = DataProcessing.getInstance(applicationContext)
        mDataProcessing?.setOnBloodPressureListener(this)
    }

    /**
     * Does nothing when the query returns null or an empty list, leaving the views as the layout
     * defines them.
     */
    private fun updateBloodPressureData() {
        val queryBloodPressureOneDayInfo =
            UTESQLOperate.getInstance(this)
                ?.queryBloodPressureOneDayInfo(CalendarUtils.getCalendar(0))

        if (queryBloodPressureOneDayInfo != null && queryBloodPressureOneDayInfo.isNotEmpty()) {
            // The last element of the day's list fills the header date, both progress bars and the
            // combined systolic/diastolic text.
            queryBloodPressureOneDayInfo.last()?.let { bpInfo ->
                val formattedDate =
                    CalendarUtils.getCalendar(0).toDate("yyyyMMdd").toString("dd MMM yyyy")
                val bpCount = "${bpInfo.hightBloodPressure}/${bpInfo.lowBloodPressure}"
                tv_bp_date.text = formattedDate
                systolicBpPb.progress = bpInfo.hightBloodPressure
                disBpPb.progress = bpInfo.lowBloodPressure
                tvBPCount.text = bpCount
            }

            // Up to three trailing records, in list order, fill includeBP1 to includeBP3. With
            // fewer records, the remaining cards keep their previous content.
            val lastBPRecords = queryBloodPressureOneDayInfo.takeLast(3)
            if (lastBPRecords.isNotEmpty()) {
                for ((idx, record) in lastBPRecords.withIndex()) {
                    // bloodPressureTime is treated as minutes and split into hour and minute. For
                    // example, 605 gives 10 and 5, so the string ends in -10:5, which the
                    // yyyyMMdd-HH:mm pattern parses and hh:mm aa prints as 10:05 AM.
                    val hour = record.bloodPressureTime / 60
                    val minute = record.bloodPressureTime % 60
                    val dateTime = "${CalendarUtils.getCalendar(0)}-$hour:$minute"
                    val formattedTime = dateTime.toDate("yyyyMMdd-HH:mm").toString("hh:mm aa")
                    val bpBarCount = "${record.hightBloodPressure}/${record.lowBloodPressure}"

                    when (idx) {
                        0 -> {
                            includeBP1.findViewById<AppCompatTextView>(R.id.tvCheckOn).text =
                                getString(R.string.checked_on)
                            includeBP1.findViewById<AppCompatTextView>(R.id.tvBPTime).text =
                                formattedTime
                            includeBP1.findViewById<AppCompatTextView>(R.id.tgBPType).text =
                                getString(R.string.normal)
                            val bpCountText: AppCompatTextView = includeBP1.findViewById(R.id.tvDetailBPCount)
                            UtilClass.getSuperScriptText(bpBarCount, bpCountText, "mmgh")
                        }
                        1 -> {
                            includeBP2.findViewById<AppCompatTextView>(R.id.tvCheckOn).text =
                                getString(R.string.checked_on)
                            includeBP2.findViewById<AppCompatTextView>(R.id.tvBPTime).text =
                                formattedTime
                            includeBP2.findViewById<AppCompatTextView>(R.id.tgBPType).text =
                                getString(R.string.normal)
                            val bpCountText: AppCompatTextView = includeBP2.findViewById(R.id.tvDetailBPCount)
                            UtilClass.getSuperScriptText(bpBarCount, bpCountText, "mmgh")
                        }
                        2 -> {
                            includeBP3.findViewById<AppCompatTextView>(R.id.tvCheckOn).text =
                                getString(R.string.checked_on)
                            includeBP3.findViewById<AppCompatTextView>(R.id.tvBPTime).text =
                                formattedTime
                            includeBP3.findViewById<AppCompatTextView>(R.id.tgBPType).text =
                                getString(R.string.normal)
                            val bpCountText: AppCompatTextView = includeBP3.findViewById(R.id.tvDetailBPCount)
                            UtilClass.getSuperScriptText(bpBarCount, bpCountText, "mmgh")
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends test command 0 each time the screen stops, whether or not a test was started.
     */
    override fun onStop() {
        super.onStop()
        mWriteCommand?.sendBloodPressureTestCommand(0)
    }

    override fun onDestroy() {
        // The shared DataProcessing would otherwise keep this closed screen and call it.
        mDataProcessing?.setOnBloodPressureListener(null)
        super.onDestroy()
    }
}
