/*
 * Runs the home dashboard for a Bluetooth band: it connects to the band address saved in
 * preferences, receives live steps, heart rate and blood pressure through SDK listeners, and
 * redraws the step, heart-rate, blood-pressure and sleep cards. Every SDK callback only records
 * values and posts a message code to one main-thread handler, which then touches the views. After
 * a connection, the offline sync runs as a chain: the steps result starts the 24-hour rate sync,
 * that result starts the blood-pressure sync, which starts the sleep sync. Each step is also
 * stored hourly in Realm, and the refresh button uploads the rows from earlier days that are not
 * yet marked synced.
 */
package net.ralnovio.viefit.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.yc.pedometer.info.Rate24HourDayInfo
import com.yc.pedometer.info.SleepTimeInfo
import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.BLEServiceOperate
import com.yc.pedometer.sdk.BloodPressureChangeListener
import com.yc.pedometer.sdk.BluetoothLeService
import com.yc.pedometer.sdk.DataProcessing
import com.yc.pedometer.sdk.ICallback
import com.yc.pedometer.sdk.OnServerCallbackListener
import com.yc.pedometer.sdk.RateChangeListener
import com.yc.pedometer.sdk.ServiceStatusCallback
import com.yc.pedometer.sdk.SleepChangeListener
import com.yc.pedometer.sdk.StepChangeListener
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.sdk.WriteCommandToBLE
import com.yc.pedometer.update.Updates
import com.yc.pedometer.utils.CalendarUtils
import com.yc.pedometer.utils.GlobalVariable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import khronos.toDate
import khronos.toString

import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.ActivityAdapter
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.apiCall.SyncResult
import net.ralnovio.viefit.models.SportWalkRunEntity
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.get
import net.ralnovio.viefit.utils.PreferenceHelper.set

/**
 * Serves as the band SDK's callback target for service status, command results, step, sleep, rate
 * and blood-pressure changes, and also as the click listener for the cards and bottom bar. onClick
 * picks its destination from the id of the clicked view.
 */
class BaseActivity : AppCompatActivity(), ServiceStatusCallback, ICallback,
        StepChangeListener, OnServerCallbackListener, SleepChangeListener, RateChangeListener,
        BloodPressureChangeListener, View.OnClickListener {


    /**
     * Obtained in initialSetupForBand and used for connect calls and to fetch the BLE service;
     * null until onCreate has run.
     */
    private var mBLEServiceOperate: BLEServiceOperate? = null
    /**
     * Set either during setup or later in OnServiceStatuslt, whichever first gets a non-null
     * service; the RSSI thread reads it on a background thread.
     */
    private var mBluetoothLeService: BluetoothLeService? = null
    /**
     * Created in onCreate and shown or dismissed around the step upload; it is a different dialog
     * from the ten-second one shown at start.
     */
    private var progressDialog: AlertDialog? = null
    private lateinit var defaultPref: SharedPreferences
    /**
     * The SDK's own settings file (GlobalVariable.SettingSP), separate from defaultPref; it holds
     * the connection flag, the day bookkeeping and the per-hour step counters.
     */
    private var sp: SharedPreferences?  = null
    /**
     * Latest day summary from onStepChange, read by the UPDATE_STEP_UI_MSG branch; the handler
     * uses safe calls, so a null summary shows "null" text rather than crashing.
     */
    private var stepsOneDayInfo: StepOneDayAllInfo? = null
    private var mWriteCommand: WriteCommandToBLE? = null

    private var mDataProcessing: DataProcessing? = null

    /**
     * Last live heart rate and status from onRateChange, kept for the UPDATE_REAL_RATE_MSG
     * message.
     */
    private var mHRate: Int = 0
    private var mHRStatus: Int = 0

    /**
     * Last live blood-pressure reading; the handler displays it only when mBPStatus is 4.
     */
    private var mBPDiastolic: Int = 0
    private var mBPSystolic: Int = 0
    private var mBPStatus: Int = 0
    private var mySQLOperate: UTESQLOperate? = null
    private var stepsResults: RealmResults<SportWalkRunEntity>? = null
    private lateinit var realm: Realm
    private var rssiThread: Thread? = null

    /**
     * Handler code 0 for a step UI refresh; every code handled in the when must differ from the
     * others, because only the first matching branch runs.
     */
    private var UPDATE_STEP_UI_MSG: Int = 0

    private val TAG: String = "BaseActivity"
    /**
     * Values for CURRENT_STATUS: setup sets CONNECTING, onBandConnected sets CONNECTED, and the
     * DISCONNECT_MSG branch sets DISCONNECTED.
     */
    private val CONNECTED = 1
    private val CONNECTING = 2
    private val DISCONNECTED = 3
    /**
     * Message codes are separate from the SDK status numbers in OnResult; for example status 2 is
     * posted as OFFLINE_STEP_SYNC_OK_MSG (37), and status 82 as RATE_OF_24_HOUR_SYNC_FINISH_MSG
     * (43).
     */
    private val UPDATE_SLEEP_UI_MSG = 1
    private val UPDATE_REAL_RATE_MSG = 20
    private var CURRENT_STATUS = DISCONNECTED

    private val DISCONNECT_MSG: Int = 18
    private val CONNECTED_MSG: Int = 19

    private var mUpdates: Updates? = null

    private val OFFLINE_STEP_SYNCING: Int = 44

    private val OFFLINE_STEP_SYNC_OK_MSG: Int = 37
    private val UPDATA_REAL_BLOOD_PRESSURE_MSG : Int = 29
    private val OFFLINE_24_HOUR_RATE: Int = 45
    private val RATE_OF_24_HOUR_SYNC_FINISH_MSG: Int = 43
    private val OFFLINE_SLEEP_SYNCING: Int = 47
    private val OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG: Int = 30

    private val SERVER_CALL_BACK_OK_MSG: Int = 31
    private val OFFLINE_SKIP_SYNC_OK_MSG : Int = 32
    private val test_mag1: Int = 35
    private val test_mag2: Int = 36
    private val UPDATE_SPORTS_TIME_DETAILS_MSG: Int = 38

    private val OFFLINE_SLEEP_SYNC_COMPLETE: Int = 48
    private val NEW_DAY_MSG: Int = 3

    private val OFFLINE_24_HOUR_RATE_COMPLETE : Int = 46
    private val OFFLINE_SWIM_SYNC_OK_MSG: Int = 25

    /**
     * Day bookkeeping for JudgeNewDayWhenResume; these starting values are always replaced from sp
     * before they are compared.
     */
    private var isFirstOpenAPK : Boolean? = false
    private var currentDay: Int? = 1
    private var lastDay: Int? = 0
    private var currentDayString: String? = "20101202"
    private var lastDayString: String? = "20101201"

    /**
     * Handles the two band broadcasts that registerBandReceiver subscribes to; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == GlobalVariable.READ_BLE_VERSION_ACTION) {
                val getVersion = intent.getStringExtra("get_ble_version")
                if (getVersion != null) {
                    // On the platform flagged by is_rk_platform_sp, the locally stored version
                    // name is logged next to the one the band reports.
                    if (sp!!.getBoolean("is_rk_platform_sp", false)) {
                        Log.d(TAG, "version=" + getVersion + "," + sp!!.getString("path_local_version_name", ""))
                    } else {
                        Log.d(TAG, "version=$getVersion")
                    }
                }
            } else if (action == GlobalVariable.READ_BATTERY_ACTION) {
                val battery = intent.getIntExtra("get_ble_battery", -1)

            }
        }
    }

    /**
     * A null summary is ignored, so the step card keeps its last values.
     */
    override fun onStepChange(stepInfo: StepOneDayAllInfo?) {
        if (stepInfo != null) {
            this.stepsOneDayInfo = stepInfo
            handler.sendEmptyMessage(UPDATE_STEP_UI_MSG)
        }
    }

    /**
     * May be called off the main thread, so it only stores the values and leaves view work to the
     * handler.
     */
    override fun onRateChange(rate: Int, status: Int) {
        mHRStatus = status
        mHRate = rate
        handler.sendEmptyMessage(UPDATE_REAL_RATE_MSG)
    }

    override fun onSleepChange() {
        Log.d(TAG, "I am in sleep change Listener")
    }

    /**
     * The three values are stored before the message is posted, so the handler reads one complete
     * reading.
     */
    override fun onBloodPressureChange(systolic: Int, diastolic: Int, status: Int) {
        mBPStatus = status
        mBPSystolic = systolic
        mBPDiastolic = diastolic
        handler.sendEmptyMessage(UPDATA_REAL_BLOOD_PRESSURE_MSG)
    }

    private val RATE_SYNC_FINISH_MSG = 21
    private val OPEN_CHANNEL_OK_MSG = 22
    private val CLOSE_CHANNEL_OK_MSG = 23
    private val TEST_CHANNEL_OK_MSG = 24
    private val SHOW_SET_PASSWORD_MSG = 26
    private val SHOW_INPUT_PASSWORD_MSG = 27
    private val SHOW_INPUT_PASSWORD_AGAIN_MSG = 28

    /**
     * Turns SDK status codes into handler messages or log lines; statuses not listed here are
     * ignored. Statuses 2, 82, 47 and 5 drive the offline sync chain through the handler.
     */
    override fun OnResult(result: Boolean, status: Int) {
        Log.i("BaseActivity", "result=$result,status=$status")
        when (status) {
            0 -> handler.sendEmptyMessage(UPDATE_STEP_UI_MSG)
            1 -> handler.sendEmptyMessage(OFFLINE_STEP_SYNCING) //同步步数中
            2 -> handler.sendEmptyMessage(OFFLINE_STEP_SYNC_OK_MSG) //同步离线步数完成
            4 -> handler.sendEmptyMessage(OFFLINE_SLEEP_SYNCING) //离线睡眠同步中
            5 -> handler.sendEmptyMessage(OFFLINE_SLEEP_SYNC_COMPLETE) //离线睡眠同步完成
            19 -> handler.sendEmptyMessage(DISCONNECT_MSG)
            // After connecting, the password status query fires at 600 ms and the band
            // configuration at 900 ms, so the commands go out in that order; setConfiguration then
            // starts the step sync 2 s later.
            20 -> {
                handler.sendEmptyMessage(CONNECTED_MSG)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        mWriteCommand?.sendToQueryPasswardStatus()
                    }
                }, 600)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        setConfiguration()
                    }
                }, 900)
            }
            21 -> Log.d("BaseActivity", "Shake to take a picture")
            23 -> handler.sendEmptyMessage(RATE_SYNC_FINISH_MSG)
            // Statuses 36 and 37 answer with a vibration command, using arguments 1 and 5
            // respectively.
            36 -> mWriteCommand?.sendQQWeChatVibrationCommand(1)
            37 -> mWriteCommand?.sendQQWeChatVibrationCommand(5)
            40 -> {
                Log.d("BaseActivity", "No password has been set, please set a 4-digit password.")
                handler.sendEmptyMessage(SHOW_SET_PASSWORD_MSG)
            }
            41 -> {
                Log.d("BaseActivity", "A password has been set, please enter the 4 digit password that has been set.")
                handler.sendEmptyMessage(SHOW_INPUT_PASSWORD_MSG)
            }
            42 -> Log.d("", "Successful verification or successful password setting")
            43 -> {
                Log.d("", "\nIf the verification fails or the password is set, please re-enter the 4-digit password. If the password has been set, enter the password you have set.")
                handler.sendEmptyMessage(SHOW_INPUT_PASSWORD_AGAIN_MSG)
            }
            44 -> Log.d("BaseActivity", "Swimming data synchronization")
            45 -> {
                Log.d(TAG, "Swimming data is synchronized")
                handler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG)
            }
            46 -> Log.d(TAG, "Blood pressure data synchronization")
            47 -> {
                Log.d(TAG, "Blood pressure data is synchronized")
                handler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG)
            }
            50 -> handler.sendEmptyMessage(UPDATA_REAL_BLOOD_PRESSURE_MSG)
            52 -> Log.d(TAG, "音乐播放/暂停")
            53 -> Log.d(TAG, "音乐下一首")
            54 -> Log.d(TAG, "音乐上一首")
            55 -> Log.d(TAG, "Skipping data synchronization")
            56 -> {
                Log.d(TAG, "Skipping data synchronization completed")
                handler.sendEmptyMessage(OFFLINE_SKIP_SYNC_OK_MSG)
            }
            57 -> Log.d(TAG, "打开相机ok")
            58 -> Log.d(TAG, "关闭相机ok")
            59 -> Log.d(TAG, "表示按键1长按下，一键拒接来电")
            60 -> Log.d(TAG, "表示按键2短按下，用来做一键拍照")
            61 -> {
                Log.d(TAG, "表示按键3短按下，用来做一键SOS")
                handler.sendEmptyMessage(test_mag2)
            }
            62 -> Log.d(TAG, "表示按键按下，手环查找手机的功能。")
            63 -> {
                Log.d(TAG, "表示按键1短按下，用来做切换屏,表示切换了手环屏幕")
                handler.sendEmptyMessage(test_mag1)
            }
            70 -> Log.d(TAG, "Read the current air pressure sensor pressure value and temperature value successfully, the data has been saved to the database, the query should call the query database interface, the returned data, the latest one is the data read this time.")
            71 -> Log.d(TAG, "同步当天历史数据成功，包括气压传感器气压值和温度值，数据已保存到数据库，查询请调用查询数据库接口")
            72 -> Log.d(TAG, "同步当天历史数据失败，数据不保存")
            81 -> handler.sendEmptyMessage(OFFLINE_24_HOUR_RATE)
            82 -> handler.sendEmptyMessage(RATE_OF_24_HOUR_SYNC_FINISH_MSG)
        }
    }

    override fun onQueryDialModeCallback(success: Boolean, mode: Int, value: Int, extra: Int) {
        TODO("not implemented")
    }

    override fun onSportsTimeCallback(success: Boolean, text: String?, first: Int, second: Int) {

    }

    override fun onCharacteristicWriteCallback(status: Int) {

    }

    override fun onControlDialCallback(success: Boolean, mode: Int, value: Int) {

    }

    override fun onIbeaconWriteCallback(success: Boolean, status: Int, value: Int, text: String?) {

    }

    override fun OnDataResult(result: Boolean, status: Int, data: ByteArray?) {

    }

    override fun OnServerCallback(status: Int) {

    }

    /**
     * When status 39 arrives and setup got no service, the service is fetched here and this
     * activity is attached as its ICallback; a service already held is kept as it is.
     */
    override fun OnServiceStatuslt(status: Int) {
        if (status == 39) {
            Log.d("onServiceConnected", "OnServiceStatuslt mBluetoothLeService11 =$mBluetoothLeService")
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate?.getBleService()
                mBluetoothLeService?.setICallback(this)
                Log.d("onServiceConnected", "OnServiceStatuslt mBluetoothLeService22 =$mBluetoothLeService")
            }
        }


    }

    /**
     * Built as a field, so it is bound to the main looper that creates the activity; mUpdates and
     * the BLE service's RSSI handler also post to it. The callback returns false in every case.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                // Steps come from the last onStepChange summary; calories and distance are shown
                // with superscript units through UtilClass.
                UPDATE_STEP_UI_MSG -> {
                    findViewById<TextView>(R.id.tv_targetCount).setText(UtilClass.getNumberFormatString(this@BaseActivity.stepsOneDayInfo?.step))
                    val calories = this@BaseActivity.stepsOneDayInfo?.calories.toString()
                    UtilClass.getSuperScriptText(calories, findViewById<TextView>(R.id.tv_caloriesCount), "KCal")

                    val distance = this@BaseActivity.stepsOneDayInfo?.distance.toString()
                    UtilClass.getSuperScriptText(distance, findViewById<TextView>(R.id.tv_distanceCount), "Km")
                }
                10 -> {
                }

                CONNECTED_MSG -> this@BaseActivity.onBandConnected(message)
                // After marking the state disconnected it tries one reconnect to the saved
                // address; a further retry happens only if another disconnect status arrives.
                DISCONNECT_MSG -> {
                    CURRENT_STATUS = DISCONNECTED
                    this@BaseActivity.updateUIonDisconnected()
                    Toast.makeText(this@BaseActivity, "If Device doesn't connect try restarting the App", Toast.LENGTH_LONG).show()

                    val macAddress = defaultPref.get<String>("keyBleAddress", "00:00:00:00")
                    val conn = mBLEServiceOperate?.connect(macAddress)
                    Log.i(TAG, "connection retry result =$conn")

                }
                UPDATA_REAL_BLOOD_PRESSURE_MSG -> {
                    if (mBPStatus == 4) {
                        val s = "" + mBPSystolic + "/" + mBPDiastolic
                        val number = findViewById<View>(R.id.includeBPressure).findViewById<TextView>(R.id.tv_bpNormalCount)
                        UtilClass.getSuperScriptText(s, number, "mmgh")
                        // The check-time label comes from the current calendar time parsed as
                        // yyyyMMddHHmmss and shown as, for example, "09:41 PM".
                        val myFormatDate = CalendarUtils.getCalendarAndTime().toDate("yyyyMMddHHmmss")
                        findViewById<View>(R.id.includeBPressure).findViewById<TextView>(R.id.tv_bpCheckedOnCount).text = myFormatDate.toString("hh:mm a")
                    }

                }
                // Second step of the sync chain: after the 24-hour rates are in, the heart card is
                // refreshed and the blood-pressure sync is requested.
                RATE_OF_24_HOUR_SYNC_FINISH_MSG -> {
                    this@BaseActivity.updateHRData()
                    mWriteCommand?.syncAllBloodPressureData()
                }
                OFFLINE_STEP_SYNCING -> Log.d(TAG, "Step Sync is in progress")
                // First step of the chain: stored step days are copied into Realm, then the
                // 24-hour rate sync is requested.
                OFFLINE_STEP_SYNC_OK_MSG -> {
                    syncAllStepsData()
                    mWriteCommand?.sync24HourRate()

                }
                // Third step: the blood-pressure card is refreshed from the database, then the
                // sleep sync is requested.
                OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG -> {
                    this@BaseActivity.updateBloodPressureData()
                    mWriteCommand?.syncAllSleepData()
                }
                // Last step: today's sleep is read from the SDK database. Minutes become hours and
                // minutes, so 450 shows "7 hrs 30 min", and the chart receives hours, so 30 awake
                // minutes plot as 0.5.
                OFFLINE_SLEEP_SYNC_COMPLETE -> {
                    var sleep: SleepTimeInfo? = mySQLOperate?.querySleepInfo(CalendarUtils.getCalendar(0))
                    if (sleep != null) {
                        Log.d(TAG, "Sleep Info: " + sleep.sleepTotalTime + " " + sleep.awakeTime + " " + sleep.deepTime + " " + sleep.lightTime)
                        var hours = sleep.sleepTotalTime / 60
                        var minutes = sleep.sleepTotalTime % 60
                        val sleepTime = findViewById<View>(R.id.includeSleep).findViewById<TextView>(R.id.tv_sleepTime)
                        sleepTime.text = hours.toString() + " hrs " + minutes + " min"

                        this@BaseActivity.loadSleepChart(sleep.awakeTime.toFloat() / 60, sleep.deepTime.toFloat()/60, sleep.lightTime.toFloat()/60)
                    }
                }
                // Posted by JudgeNewDayWhenResume when the day number moves on by one or the year
                // wraps to day 1.
                NEW_DAY_MSG ->{
                    this@BaseActivity.resetValues()
                }
            }
            return false
        }
    })


     /**
      * setContentView must come before initialSetupForBand and initializeViewValues, because both
      * look up views; initialSetupForBand also initialises the lateinit defaultPref that later
      * handler messages read.
      */
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        progressDialog = UtilClass.showCustomProgressDialog(this)

        initialSetupForBand()

        initializeViewValues()


        setupBottomBar(PreferenceHelper.defaultPrefs(this))


        // Blocking progress dialog, dismissed after ten seconds

        val dialog = UtilClass.showCustomProgressDialog(this@BaseActivity)
        dialog.show()
        // The dismissal is posted on a new Handler for the main looper, so it fires after 10000 ms
        // whether or not the band has connected.
        Handler().postDelayed(DismissProgressRunnable(dialog), 10000)

        // The refresh icon asks for a sleep sync and then uploads the unsynced step rows from
        // earlier days.
        findViewById<ImageView>(R.id.actionbar_iv_1right).setOnClickListener {
            mWriteCommand?.syncAllSleepData()
            syncForAPI()
        }

        findViewById<ImageView>(R.id.actionbar_iv_2right).setOnClickListener {
            UtilClass.showToast(this, "Coming Soon")
        }


    }

    /**
     * A user type of "primary", matched without regard to case, shows the bar with profile,
     * wallet, device and invite; any other value, including the empty default, shows the secondary
     * bar with only profile and device.
     */
    private fun setupBottomBar(pref: SharedPreferences) {
        val userType = pref.get<String>("KeyUserType", "")
        if (userType.equals("primary", true)) {
            findViewById<View>(R.id.bottomPrimaryBar).visibility = View.VISIBLE
            findViewById<View>(R.id.bottomSecondaryBar).visibility = View.GONE
            findViewById<View>(R.id.bottomPrimaryBar).findViewById<AppCompatImageButton>(R.id.btnProfile).setOnClickListener(this)
            findViewById<View>(R.id.bottomPrimaryBar).findViewById<AppCompatImageButton>(R.id.btnWallet).setOnClickListener(this)
            findViewById<View>(R.id.bottomPrimaryBar).findViewById<AppCompatImageButton>(R.id.btnDevice).setOnClickListener(this)
            findViewById<View>(R.id.bottomPrimaryBar).findViewById<FloatingActionButton>(R.id.fabInvite).setOnClickListener(this)
        } else {
            findViewById<View>(R.id.bottomSecondaryBar).visibility = View.VISIBLE
            findViewById<View>(R.id.bottomPrimaryBar).visibility = View.GONE
            findViewById<View>(R.id.bottomSecondaryBar).findViewById<AppCompatImageButton>(R.id.btnProfile).setOnClickListener(this)
            findViewById<View>(R.id.bottomSecondaryBar).findViewById<AppCompatImageButton>(R.id.btnDevice).setOnClickListener(this)

        }
    }


    /**
     * The connection icon follows the ble_connected flag in the SDK settings, not CURRENT_STATUS;
     * the day-change check runs on each resume, not only at launch.
     */
    override fun onResume() {
        super.onResume()
        val isConnected = sp?.getBoolean("ble_connected", false)
        if (isConnected != null) {
            if (isConnected) {
                updateUIonConnected()
            } else {
                updateUIonDisconnected()
            }
            JudgeNewDayWhenResume()
        }
    }

    /**
     * The RSSI thread is stopped and the receivers are released before the Realm instance from
     * setup is closed; super.onDestroy runs last.
     */
    override fun onDestroy() {
        rssiThread?.interrupt()
        unregisterReceiver(mReceiver)
        mUpdates?.unregisterBroadcastReceiver()
        realm.close()
        super.onDestroy()
    }

    /**
     * Compares today's day-of-year with the one stored at the last resume. For example, stored 120
     * and today 121 posts NEW_DAY_MSG; stored 365 and today 1 also posts it; stored 120 and today
     * 125 calls resetValues directly. Either way the counters are cleared once, and today is saved
     * as the new last day.
     */
    private fun JudgeNewDayWhenResume() {
        // The first-open flag is read and then cleared right away, so only the first resume takes
        // the branch that just records today.
        isFirstOpenAPK = sp?.get("first_open_apk", false)
        sp?.set("first_open_apk", false)
        lastDay = sp?.getInt("last_day_number", 0)
        lastDayString = sp?.getString("last_day_calendar", "20181101")

        var cal = Calendar.getInstance()
        currentDay = cal.get(Calendar.DAY_OF_YEAR)
        currentDayString = CalendarUtils.getCalendar(0)

        if (isFirstOpenAPK != null) {
            if (isFirstOpenAPK!!) {
                lastDay = currentDay
                lastDayString = currentDayString
                sp?.set("last_day_number", lastDay!!)
                sp?.set("last_day_calendar", lastDayString!!)
            } else {
                if (lastDay != null) {
                    val mLastDay = lastDay!!
                    if (currentDay == mLastDay) {//同一天
                        Log.d("b1offline", "currentDay == lastDay")
                    } else {
                        if (currentDay == mLastDay + 1) {
                            handler.sendEmptyMessage(NEW_DAY_MSG)
                        } else if (currentDay == 1) { //currentDay不可能为0
                            handler.sendEmptyMessage(NEW_DAY_MSG)
                        } else {
                            resetValues()
                        }
                        lastDay = currentDay
                        lastDayString = currentDayString
                        sp?.set("last_day_number", lastDay!!)
                        sp?.set("last_day_calendar", this.lastDayString!!)
                    }
                }
            }
        }
    }

    /**
     * Order matters: preferences and the SDK database come first, then the service callback,
     * receivers and command objects, then the connect call, and finally the data listeners that
     * feed the handler.
     */
    private fun initialSetupForBand() {
        defaultPref = PreferenceHelper.defaultPrefs(this)
        sp = applicationContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE)
        mySQLOperate = UTESQLOperate.getInstance(applicationContext)

        // Bluetooth Settings
        mBLEServiceOperate = BLEServiceOperate.getInstance(applicationContext)
        mBLEServiceOperate?.setServiceStatusCallback(this)
        Log.d("onServiceConnected", "setServiceStatusCallback后 mBLEServiceOperate =$mBLEServiceOperate")
        mBluetoothLeService = mBLEServiceOperate?.getBleService()
        mBluetoothLeService?.setICallback(this)

        registerBandReceiver()

        mWriteCommand = WriteCommandToBLE.getInstance(this)
        mUpdates = Updates.getInstance(this)
        mUpdates?.setHandler(handler)
        mUpdates?.registerBroadcastReceiver()
        mUpdates?.setOnServerCallbackListener(this)

        // The stored address may be null when no band has been paired; it is passed to connect
        // unchanged.
        val connectionAddress = defaultPref.get("keyBleAddress", null as String?)

        mBLEServiceOperate?.connect(connectionAddress)
        CURRENT_STATUS = CONNECTING

        mDataProcessing = DataProcessing.getInstance(applicationContext)
        mDataProcessing?.setOnStepChangeListener(this)
        mDataProcessing?.setOnSleepChangeListener(this)
        mDataProcessing?.setOnRateListener(this)
        mDataProcessing?.setOnBloodPressureListener(this)

        realm = Realm.getDefaultInstance()

    }

    private fun registerBandReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(GlobalVariable.READ_BATTERY_ACTION)
        intentFilter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION)
        registerReceiver(mReceiver, intentFilter)
    }

    /**
     * Passes the handler (the message's target) to the BLE service for RSSI results, and replaces
     * any earlier RSSI thread so a reconnect leaves only one polling thread.
     */
    private fun onBandConnected(message: Message) {
        updateUIonConnected()
        mBluetoothLeService?.setRssiHandler(message.target)
        // Asks the band for RSSI about once a second until the thread is interrupted, on a
        // reconnect or when the activity is destroyed.
        rssiThread?.interrupt()
        val thread = Thread(Runnable {
            while (!Thread.interrupted()) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // Restoring the interrupt flag lets the while check end the loop, though one
                    // last readRssi still runs after the interruption.
                    Thread.currentThread().interrupt()
                }

                if (null != this@BaseActivity.mBluetoothLeService) {
                    this@BaseActivity.mBluetoothLeService?.readRssi()
                }
            }
        })
        thread.start()
        rssiThread = thread
        CURRENT_STATUS = CONNECTED
    }

    private fun updateUIonConnected() {
        findViewById<TextView>(R.id.actionbar_tv_title).text = getString(R.string.connected)
        findViewById<ImageView>(R.id.actionbar_iv_left).setImageResource(R.drawable.icon_bluetoothblue)

    }

    private fun updateUIonDisconnected() {
        findViewById<TextView>(R.id.actionbar_tv_title).text = getString(R.string.disconnected)
        findViewById<ImageView>(R.id.actionbar_iv_left).setImageResource(R.drawable.icon_bluetoothred)
    }

    /**
     * Only logs how many 24-hour rate rows the SDK database holds.
     */
    private fun syncAllHRData() {
        var hrList = mySQLOperate?.query24HourRateAllInfo()
        Log.e(TAG, "HR List: " + hrList?.size.toString())
    }

    /**
     * Sends unit and hour format, user data, the rate mode, 24-hour rate, and the sedentary
     * reminder with arguments 1 and 60, then asks for all step data 2 s later; that request starts
     * the sync chain.
     */
    private fun setConfiguration() {

        mWriteCommand?.sendUnitAndHourFormatToBLE(1, 1)
        setUserInfo()
        mWriteCommand?.sendKeyOpenDynamicOrStaticRate(2)
        mWriteCommand?.open24HourRate(true)
        mWriteCommand?.sendSedentaryRemindCommand(1, 60)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                this@BaseActivity.mWriteCommand?.syncAllStepData()
            }
        }, 2000)
    }

    /**
     * Values come from the profile preferences with fallback numbers; keyHeight is sent in the
     * step length position and keyWeight in the arm position. isNotKg is true only when the stored
     * gender is 0 or the lookup returns null, so the default 1 gives false.
     */
    private fun setUserInfo() {


        val stepLen = defaultPref.get("keyHeight", 154) ?: 154
        val arm = defaultPref.get("keyWeight", 75) ?: 75
        val age = defaultPref.get("keyAge", 32) ?: 32
        val machineValue = 6
        val stepNum = defaultPref.get("KeyTarget", 8000) ?: 8000
        val userType = 0xFE
        val sex = defaultPref.get("keyGender", 1)
        val isNotKg = if (sex != null) sex == 0 else true
        mWriteCommand?.sendStepLenAndWeightToBLE(stepLen, arm, machineValue, stepNum,
                true, true, userType, isNotKg, age, false)
    }


    /**
     * Builds one Realm entity per hourly item. stepsTotal is that hour's count, while calories and
     * distances are the day totals copied into every hour. The timestamp ends in the item's hour,
     * so calendar "20181101" and time 540 give deviceTime "2018-11-01-09".
     */
    fun createWalkRunEntity(stepOneDayInfo : StepOneDayAllInfo, item: StepOneHourInfo) : SportWalkRunEntity {
         val entity = SportWalkRunEntity().apply {
            val hourTimestamp: Date = createTimeStringStamp(stepOneDayInfo.calendar, item.time).toDate("yyyyMMdd-HH")
            this.deviceTime = hourTimestamp.toString("yyyy-MM-dd-HH")
            this.timeStamp = hourTimestamp

            this.stepsTotal = item.step
            this.totalCalories = stepOneDayInfo.calories
            this.totalDistance = stepOneDayInfo.distance
            this.walkDistance = stepOneDayInfo.walkDistance
            this.runDistance = stepOneDayInfo.runDistance
            this.runCalories = stepOneDayInfo.runCalories
            this.walkCalories = stepOneDayInfo.walkCalories
        }
        return entity
    }

    // Each entry is stamped with its hour, from the minute of the day that starts it
    private fun createTimeStringStamp(date : String, minute : Int): String{
        return date + "-" + String.format("%02d", minute / 60)
    }

    /**
     * Parses "yyyyMMdd-HH" in the device's default time zone; text that does not match throws
     * ParseException.
     */
    private fun createUTCDateFromString(date: String) : java.util.Date{
        val sectionFormat =  SimpleDateFormat("yyyyMMdd-HH")
        val utcDate = sectionFormat.parse(date)
        return utcDate
    }

    /**
     * The SDK's day list is cast safely, so a result of another type becomes null and is passed on
     * as such; the transaction runs asynchronously on Realm's background thread.
     */
    private fun syncAllStepsData() {
        val sportWalkRunData = mySQLOperate?.queryRunWalkAllDay() as? MutableList<StepOneDayAllInfo>
        Log.d(TAG, sportWalkRunData?.size.toString())

        val stepsRealm = Realm.getDefaultInstance()
        // SyncAllStepsTransaction upserts one entity per hourly item and fills the steps card.
        stepsRealm.executeTransactionAsync(SyncAllStepsTransaction(this, sportWalkRunData))
        stepsRealm.close()

    }

    /**
     * Fills the card placeholders and wires the card and analysis clicks, and sets up a horizontal
     * list of activities.
     */
    private fun initializeViewValues() {
        initStepCardValues()
        initHRateCardValues()
        findViewById<View>(R.id.includeBPressure).findViewById<TextView>(R.id.tv_cvBloodAnalysis).setOnClickListener(this)
        findViewById<View>(R.id.includeSleep).findViewById<TextView>(R.id.tv_cvSleepAnalysis).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView_activity).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView_activity).adapter = ActivityAdapter(this)

    }

    /**
     * The heart card reuses the shared card layout, so its title sits in the view named
     * tv_sleepCardTitle; min and max show "--" until updateHRData runs.
     */
    private fun initHRateCardValues() {

        findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_sleepCardTitle).text = getString(R.string.heart_rate)
        findViewById<View>(R.id.includeHRate).findViewById<ImageView>(R.id.iv_cardImage).setImageResource(R.drawable.icon_heartrate)
        findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardLeft).text = getString(R.string.minimum)
        UtilClass.getSuperScriptText("--", findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardLeftCount), "BPM")
        findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardRight).text = getString(R.string.maximum)
        UtilClass.getSuperScriptText("--", findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardRightCount), "BPM")
        findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cvStepsAnalysis).setOnClickListener {
            startActivity(Intent(this, HRDetailActivity::class.java)) }
    }



    /**
     * Target and done show placeholders until updateStepData receives the hourly list.
     */
    private fun initStepCardValues() {

        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_sleepCardTitle).text = getString(R.string.steps)
        findViewById<View>(R.id.includeSteps).findViewById<ImageView>(R.id.iv_cardImage).setImageResource(R.drawable.icon_steps)
        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardLeft).text = getString(R.string.target)
        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardLeftCount).text = "--"
        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardRight).text = getString(R.string.done)
        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardRightCount).text = "--%"
        findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cvStepsAnalysis).setOnClickListener(this)

    }


    /**
     * Arguments are in hours. Bars sit at x 0, 1 and 2 for light, deep and awake, and the axis
     * formatter maps each index to its label, giving an empty label for any other index.
     */
    private fun loadSleepChart(awake: Float, deep: Float, light: Float) {
        val yValues : ArrayList<BarEntry>  = ArrayList()
        yValues.add(BarEntry(0f, light))
        yValues.add(BarEntry(1f, deep))
        yValues.add(BarEntry(2f, awake))


        val set1 = BarDataSet(yValues, null)

        // These are colour resource ids, which setColors resolves through the context passed with
        // them.
        val colors = intArrayOf(R.color.lime, R.color.vieFit_purple, R.color.light_pink)
        set1.setColors(colors, this)
        set1.setDrawValues(false)
        set1.barBorderWidth = 0.4f
        val labels: ArrayList<String> = ArrayList()
        labels.add("Light")
        labels.add("Deep")
        labels.add("Awake")

        val chart = findViewById<View>(R.id.includeSleep).findViewById<BarChart>(R.id.chart_sleep)

        val xAxis = chart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.light_grey))
        xAxis.setTextSize(12f)
        xAxis.setGranularity(1f)
        xAxis.setDrawGridLines(false)


        val leftAxis = chart.getAxisLeft()
        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.light_grey))
        leftAxis.setTextSize(12f)
        leftAxis.setGranularity(2f)
        leftAxis.setDrawGridLines(false)



        xAxis.valueFormatter = IAxisValueFormatter { value, _ -> labels.getOrElse(value.toInt()) { "" } }

        leftAxis.valueFormatter = IAxisValueFormatter { value, _ -> value.toInt().toString() }


        chart.setDrawValueAboveBar(false)
        chart.setScaleEnabled(false)
        val description = chart.getDescription()
        description.setEnabled(false)
        chart.animateXY(2000, 2000)
        chart.setData(BarData(set1))

        val l = chart.getLegend()
        l.setEnabled(false)


        val rightAxis = chart.getAxisRight()
        rightAxis.setEnabled(false)



        chart.getAxisLeft().setDrawGridLines(false)
        chart.getAxisRight().setDrawGridLines(false)
        chart.getXAxis().setDrawGridLines(false)

        chart.setFitBars(true)
        // The bar width is set on the data after setData, so it has to stay after that call.
        val data: BarData = chart.data
        data.barWidth = 0.2f

        chart.invalidate()

    }


    /**
     * Each reading's minute of day becomes its hour on the x axis, so time 615 plots at x 10;
     * readings from the same hour share one x value.
     */
    private fun loadHeartChart(hrList: List<Rate24HourDayInfo>) {
        val values: ArrayList<Entry> = ArrayList()
        for (it in hrList) {
            val minutes = it.time/60
            values.add(Entry(minutes.toFloat(),it.rate.toFloat()))
        }
        val data = LineDataSet(values, null)
        data.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        data.setCubicIntensity(0.1f)
        data.setDrawFilled(true)
        data.setDrawCircles(false)
        data.setLineWidth(1.8f)
        data.setCircleRadius(4f)
        data.setCircleColor(Color.GREEN)
        data.setHighLightColor(Color.rgb(244, 117, 117))
        data.setColor(Color.GREEN)
        data.setFillColor(Color.WHITE)
        data.setFillAlpha(100);
        data.setDrawHorizontalHighlightIndicator(false);

        val lineData = LineData(data);
        lineData.setDrawValues(false);
        lineData.setValueTextSize(9f);



        val chart = findViewById<View>(R.id.includeHRate).findViewById<LineChart>(R.id.chart_line)

        val xAxis = chart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setGranularity(1f)
        xAxis.setEnabled(true)


        val leftAxis = chart.getAxisLeft()
        leftAxis.setLabelCount(8, false)
        leftAxis.setGranularity(20f)
        leftAxis.setDrawGridLines(false)


        chart.setScaleEnabled(false)
        chart.setClickable(false);

        val description = chart.getDescription()
        description.setEnabled(false)
        val rightAxis = chart.getAxisRight()
        rightAxis.setEnabled(false)



        chart.getXAxis().setDrawGridLines(false)

        chart.animateXY(2000, 2000)

        val legend = chart.getLegend()
        legend.setEnabled(false)

        chart.data = lineData
        chart.invalidate()
    }

    /**
     * Plots hourly steps with x as the hour, so an item at minute 540 plots at 9.
     */
    private fun loadStepsChart(list: List<StepOneHourInfo>) {
        val values: ArrayList<Entry> = ArrayList()
        for (it in list) {
            val minutes = it.time/60
            values.add(Entry(minutes.toFloat(),it.step.toFloat()))
        }

        val data = LineDataSet(values, null)

        data.setMode(LineDataSet.Mode.LINEAR)
        data.setCubicIntensity(0.2f)
        data.setDrawFilled(true)
        data.setDrawCircles(false)
        data.setLineWidth(1.8f)
        data.setCircleRadius(4f)
        data.setCircleColor(Color.GREEN)
        data.setHighLightColor(Color.rgb(255, 255, 255))
        data.setColor(ContextCompat.getColor(this, R.color.ralnovioOrange))
        data.setFillColor(ContextCompat.getColor(this, R.color.ralnovioOrange))
        data.setFillAlpha(100)
        data.setDrawHorizontalHighlightIndicator(false)

        val lineData = LineData(data)
        lineData.setDrawValues(false)
        lineData.setValueTextSize(9f)



        val chart = findViewById<View>(R.id.includeSteps).findViewById<LineChart>(R.id.chart_line)
        val description = chart.getDescription()
        description.isEnabled = false
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isEnabled = true


        val leftAxis = chart.getAxisLeft()
        leftAxis.setLabelCount(6, false)
        leftAxis.setDrawGridLines(false)


        chart.setScaleEnabled(false)
        val rightAxis = chart.getAxisRight()
        rightAxis.isEnabled = false



        chart.getXAxis().setDrawGridLines(false)

        chart.animateXY(2000, 1000)
        val legend = chart.getLegend()
        legend.setEnabled(false)

        chart.data = lineData
        chart.invalidate()
    }





    override fun onClick(view: View?) {
        when (view?.id) {
             R.id.tv_cvStepsAnalysis -> {
                 val stepsIntent = Intent(this, StepTabActivity::class.java)
                 this.startActivity(stepsIntent)}

            R.id.tv_cvSleepAnalysis -> {
                val sleepIntent = Intent(this, SleepDetailActivity::class.java)
                this.startActivity(sleepIntent)}


            R.id.tv_cvBloodAnalysis -> {
                val bpIntent = Intent(this, BPDetailActivity::class.java)
                this.startActivity(bpIntent)
            }

            R.id.btnProfile -> {
                val intent = Intent(this, EditProfileActivity::class.java)
                this.startActivity(intent)
            }

            R.id.btnWallet -> {
                val intent = Intent(this, WalletActivity::class.java)
                this.startActivity(intent)
            }


            R.id.fabInvite -> {
                val intent = Intent(this, InviteActivity::class.java)
                this.startActivity(intent)
            }

            R.id.btnDevice -> {
                val intent = Intent(this, DeviceActivity::class.java)
                this.startActivity(intent)
            }

        }
    }

    /**
     * Clears the SDK's per-hour step counters in sp at a day change.
     */
    private fun resetValues() {
        sp?.set("unfinish_hour_step", 0)
        sp?.set("unfinish_hour_value", 0)
        sp?.set("unfinish_hour_value", 0)
        sp?.set("last_hour_step", 0)

    }

    /**
     * Percent uses integer division, so 6000 steps of an 8000 target shows "75%" and 7999 of 8000
     * shows "99%". The steps are summed from the hourly list, not taken from the live day summary.
     */
    fun updateStepData(list: List<StepOneHourInfo>){
        var steps = 0
        for(it in list){
            steps+=it.step
        }
        val target = defaultPref.get("KeyTarget", 8000)
        if (target != null) {
            findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardLeftCount).text = UtilClass.getNumberFormatString(target)
            val steppedPercent = (steps * 100 / target).toString()+"%"
            findViewById<View>(R.id.includeSteps).findViewById<TextView>(R.id.tv_cardRightCount).text = steppedPercent
        }

        loadStepsChart(list)
    }

    /**
     * Today's 24-hour rates feed the min and max labels and the line chart; for rates 62, 88 and
     * 71 it shows 62 on the left and 88 on the right. An empty or null list leaves the card as it
     * was.
     */
    private fun updateHRData(){
        var hrList = mySQLOperate?.query24HourRateDayInfo(CalendarUtils.getCalendar(0))
        if(hrList != null && !hrList.isEmpty()) {
            var minHeart = hrList.minWith(Comparator<Rate24HourDayInfo> { first, second -> first.rate.compareTo(second.rate) })
            if(minHeart != null){
                val hearRateText = minHeart.rate.toString()
                UtilClass.getSuperScriptText(hearRateText, findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardLeftCount), "BPM")
            }

            var maxHeart = hrList.maxWith(Comparator<Rate24HourDayInfo> { first, second -> first.rate.compareTo(second.rate) })
            if(maxHeart != null){
                val hearRateText = maxHeart.rate.toString()
                UtilClass.getSuperScriptText(hearRateText, findViewById<View>(R.id.includeHRate).findViewById<TextView>(R.id.tv_cardRightCount), "BPM")
            }

            loadHeartChart(hrList)
        }
    }

    /**
     * Shows the last entry of today's blood-pressure list; its minute of day 615 becomes hours 10
     * and minutes 15, parsed with today's date and shown as "10:15 AM".
     */
    private fun updateBloodPressureData(){

        var bpList = mySQLOperate?.queryBloodPressureOneDayInfo(CalendarUtils.getCalendar(0))
        if(bpList != null && !bpList.isEmpty()) {
            val latestBP = bpList.last()
            if (latestBP != null) {
                val hours = latestBP.bloodPressureTime/60
                val minutes = latestBP.bloodPressureTime%60
                val timeStamp = (CalendarUtils.getCalendar(0) + "-" + hours + ":" + minutes)

                val time = timeStamp.toDate("yyyyMMdd-HH:mm").toString("hh:mm aa")
                findViewById<View>(R.id.includeBPressure).findViewById<TextView>(R.id.tv_bpCheckedOnCount).text = time
                val bpLatestText = latestBP.hightBloodPressure.toString()+"/"+latestBP.lowBloodPressure
                UtilClass.getSuperScriptText(bpLatestText, findViewById<View>(R.id.includeBPressure).findViewById<TextView>(R.id.tv_bpNormalCount), "mmgh")
            }
        }

    }


    //API Call Related


    private fun syncForAPI() {
        progressDialog?.show()
        mWriteCommand?.syncAllSleepData()
        queryAllSteps()


    }

    /**
     * Selects Realm rows timestamped before midnight today (today's date parsed as yyyyMMdd) whose
     * syncedState is below 1, so today's hours are never uploaded. With no rows nothing is sent.
     */
    private fun queryAllSteps() {

        val realm: Realm = Realm.getDefaultInstance()
        val stepsResults = realm.where(SportWalkRunEntity::class.java)?.lessThan("timeStamp", CalendarUtils.getCalendar(0).toDate("yyyyMMdd"))?.lessThan("syncedState", 1)?.findAll()
        progressDialog?.dismiss()
        if(stepsResults != null && !stepsResults.isEmpty()) {
            stepsAPI(stepsResults)
        }
        // stepsAPI has read the results into the request body by now.
        realm.close()

    }

    /**
     * A blank token returns without any message. Without a network a snackbar offers a retry;
     * otherwise the request runs on the IO scheduler, and both outcomes are handled on the main
     * thread.
     */
    private fun stepsAPI(result : RealmResults<SportWalkRunEntity>) {
        val token = defaultPref.get("KeyAuthToken", "")
        if (token.isNullOrBlank()) {
            return
        } else {
            if(UtilClass.isNetworkAvailable(this)){
                progressDialog?.show()
                val bearerToken = "Bearer $token"
                val stepsDetails = this.getStepsDetails(result)
                APICalls().getAPIService().stepsCount(bearerToken, stepsDetails).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    onStepsResponseSuccess(it)
                }, {
                    onStepsResponseFailure(it)
                })
            }
            else{
                UtilClass.showSnackBar(findViewById<View>(android.R.id.content), this.getString(R.string.noNetworkErrorMsg), this.getString(R.string.retryMsg), StepsApiCallback)
            }

        }

    }

    /**
     * Builds one JSON object per row. The day's total distance and calories go into the walk
     * fields and the run fields are sent as 0; mobile_time carries deviceTime, which markStepsSync
     * later matches on.
     */
    private fun getStepsDetails(result : RealmResults<SportWalkRunEntity>): JsonArray {
        var stepsArray = JsonArray()
        for (eachResult in result) {
            var stepObj = JsonObject()
            stepObj.addProperty("mobile_time", eachResult.deviceTime)
            stepObj.addProperty("steps_total", eachResult.stepsTotal)
            stepObj.addProperty("walk_distance", eachResult.totalDistance)
            stepObj.addProperty("walk_calories", eachResult.totalCalories)
            stepObj.addProperty("run_distance", 0)
            stepObj.addProperty("run_calories", 0)
            Log.e(TAG,"State of the " + eachResult.syncedState.toString())
            stepsArray.add(stepObj)
        }
        return stepsArray
    }

    private fun onStepsResponseFailure(error: Throwable) {
        progressDialog?.dismiss()
        UtilClass.showSnackBar(findViewById<View>(android.R.id.content), error.toString(), this.getString(android.R.string.ok), StepsResponseFailureHandler)
    }

    /**
     * The saved list from the server is what marks rows synced; rows it leaves out stay unsynced
     * and are selected again on the next refresh.
     */
    private fun onStepsResponseSuccess(response: SyncResult) {
        progressDialog?.dismiss()
        Log.d(TAG, response.toString())
        this.markStepsSync(response.saved)
        UtilClass.showToast(this, "Synced Calories successfully")

    }

    /**
     * Each returned deviceTime marks only the first matching row with syncedState 1, so
     * queryAllSteps skips it from then on. Blank entries are skipped, and each write is a
     * synchronous transaction on its own Realm instance, which is closed afterwards.
     */
    private fun markStepsSync(synced: List<String>) {
        if (synced.isEmpty()) return
        for (eachSync in synced) {
            if (eachSync.isBlank()) continue
            val sportRealm = Realm.getDefaultInstance()
            val stepResult = sportRealm.where(SportWalkRunEntity::class.java).equalTo("deviceTime", eachSync).findFirst()
            if(stepResult != null){
                sportRealm.executeTransaction { stepResult.syncedState = 1 }
            }
            sportRealm.close()
        }
    }

}
