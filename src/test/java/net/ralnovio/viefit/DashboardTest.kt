/*
 * Drives the dashboard screen (BaseActivity) under Robolectric against a local BackendServer that
 * setUp starts and tearDown stops for each test. Band data is written through the SDK's
 * UTESQLOperate before the activity is built, so the screen reads it when it starts. The tests
 * then check the cards and charts, the bottom bars for each user type, disconnect and reconnect,
 * the per-day reset of hour counters, and the upload of hourly step entities from Realm. What an
 * upload did is read back from the server through uploaded() and from Realm through synced().
 */
package net.ralnovio.viefit

import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.BarLineChartBase
import com.yc.pedometer.info.BPVOneDayInfo
import com.yc.pedometer.info.Rate24HourDayInfo
import com.yc.pedometer.info.SleepTimeInfo
import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.sdk.WriteCommandToBLE
import com.yc.pedometer.utils.CalendarUtils
import com.yc.pedometer.utils.GlobalVariable
import io.realm.Realm
import khronos.toDate
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.models.SportWalkRunEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * prefs and bandPrefs are two separate stores: the default preferences hold the login and the
     * band address, and GlobalVariable.SettingSP holds the band's connection flag and hour
     * counters.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val bandPrefs = app.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE)
    private lateinit var server: BackendServer
    private lateinit var token: String

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        token = TestSupport.token(server)
        // commit writes synchronously, unlike apply, so the activity built later in each test
        // already sees the token and the primary user type.
        prefs.edit().putString("KeyAuthToken", token).putString("KeyUserType", "primary").commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the band's day key n days before today; iso() and the toDate("yyyyMMdd-HH") check
     * below show that it is formatted as yyyyMMdd.
     */
    private fun day(n: Int) = CalendarUtils.getCalendar(-n)

    /**
     * Looks the TextView up inside a card first because included cards reuse ids: tv_cardLeftCount
     * exists in both includeSteps and includeHRate. The default card is the whole content view.
     */
    private fun text(a: BaseActivity, id: Int, card: Int = android.R.id.content) =
            a.findViewById<View>(card).findViewById<TextView>(id).text.toString()

    private fun refresh(a: BaseActivity) = a.findViewById<View>(R.id.actionbar_iv_1right).performClick()

    /**
     * Lists syncedState for every stored SportWalkRunEntity in the order Realm's findAll returns
     * them, with 1 for synced and 0 for not.
     */
    private fun synced() = Realm.getDefaultInstance().where(SportWalkRunEntity::class.java).findAll().map { it.syncedState }

    /**
     * Reads what the server stored: each point becomes its calculation_for_date cut to 10
     * characters, the yyyy-MM-dd day, paired with its calorie value.
     */
    private fun uploaded() = TestSupport.api(server, "/api/points", token = token).asJsonObject.getAsJsonArray("points")
            .map { it.asJsonObject.get("calculation_for_date").asString.take(10) to it.asJsonObject.get("calorie_value").asDouble }

    @Test
    fun connectSyncsTheBandIntoTheCardsAndRefreshUploadsFinishedDays() {
        val band = UTESQLOperate.getInstance(app)
        // Day 2 has one hour, day 1 has two and today has three, six hourly entities in all; only
        // days 2 and 1 are finished days.
        band.saveStepInfo(StepOneDayAllInfo(day(2), 7000, 280f, 5.0f, 280f, 5.0f, 0f, 0f, listOf(StepOneHourInfo(600, 7000))))
        band.saveStepInfo(StepOneDayAllInfo(day(1), 9000, 350f, 6.4f, 300f, 5.4f, 50f, 1f,
                listOf(StepOneHourInfo(480, 4000), StepOneHourInfo(1080, 5000))))
        band.saveStepInfo(StepOneDayAllInfo(day(0), 5432, 210.5f, 3.9f, 210.5f, 3.9f, 0f, 0f,
                listOf(StepOneHourInfo(540, 1200), StepOneHourInfo(600, 2000), StepOneHourInfo(660, 2232))))
        // Today's rates are 58, 95, 120 and 72, so the heart card shows 58 as its minimum and 120
        // as its maximum. The later blood pressure, 125/82 at minute 700, gives "11:40 AM".
        band.saveRate24Hour(day(0), Rate24HourDayInfo(60, 58), Rate24HourDayInfo(600, 95), Rate24HourDayInfo(615, 120), Rate24HourDayInfo(1200, 72))
        band.saveBloodPressure(day(0), BPVOneDayInfo(118, 76, 545), BPVOneDayInfo(125, 82, 700))
        band.saveSleepInfo(day(0), SleepTimeInfo(435, 120, 270, 45, 1350, 405))
        // The stored band address is the one the activity connects to on start; the title check
        // below expects Connected.
        prefs.edit().putString("keyBleAddress", "C4:7C:8D:6A:10:01").commit()

        val base = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertEquals("Connected", text(base, R.id.actionbar_tv_title))
        TestSupport.idleFor(4) // the sync chain starts ~2.9 s after connect
        val content = android.R.id.content
        // The percent is truncated: 5432 of the 8,000 target is 67.9%, shown as 67%. Sleep of 435
        // minutes shows as 7 hrs 15 min.
        assertEquals(listOf("5,432", "210.5 KCal", "8,000", "67%", "58 BPM", "120 BPM", "125/82 mmgh", "11:40 AM", "7 hrs 15 min"),
                listOf(content to R.id.tv_targetCount, content to R.id.tv_caloriesCount, R.id.includeSteps to R.id.tv_cardLeftCount,
                        R.id.includeSteps to R.id.tv_cardRightCount, R.id.includeHRate to R.id.tv_cardLeftCount,
                        R.id.includeHRate to R.id.tv_cardRightCount, R.id.includeBPressure to R.id.tv_bpNormalCount,
                        R.id.includeBPressure to R.id.tv_bpCheckedOnCount, R.id.includeSleep to R.id.tv_sleepTime)
                        .map { text(base, it.second, it.first) })
        // Entry counts follow the saved data: three step hours, four heart rates and three sleep
        // bars.
        assertEquals(listOf(3, 4, 3), listOf(R.id.includeSteps to R.id.chart_line, R.id.includeHRate to R.id.chart_line,
                R.id.includeSleep to R.id.chart_sleep).map { base.findViewById<View>(it.first).findViewById<BarLineChartBase<*>>(it.second).data.entryCount })

        // A live record with no hour list updates the steps and distance cards directly.
        base.onStepChange(StepOneDayAllInfo(day(0), 6100, 250f, 4.4f, 250f, 4.4f, 0f, 0f, null)) // a live record
        TestSupport.idle()
        assertEquals("6,100", text(base, R.id.tv_targetCount))
        assertEquals("4.4 Km", text(base, R.id.tv_distanceCount))

        refresh(base)
        TestSupport.waitUntil("upload") { ShadowToast.getTextOfLatestToast() == "Synced Calories successfully" }
        // Only finished days are sent: yesterday's 350 kcal and day 2's 280 kcal. Today's 210.5
        // kcal never appears.
        assertEquals(listOf(iso(1) to 350.0, iso(2) to 280.0), uploaded())
        // The three hourly entities of days 2 and 1 are marked synced; today's three stay 0
        // because today is not uploaded.
        assertEquals(listOf(1, 1, 1, 0, 0, 0), synced()) // one entity per hour
        // The toast count is saved so the second refresh can be shown to add no toast, meaning
        // nothing was left to send.
        val toasts = ShadowToast.shownToastCount()
        WriteCommandToBLE.getInstance(app).syncAllStepData() // the band syncs again; synced hours stay synced
        TestSupport.idle()
        refresh(base)
        TestSupport.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // no request under way
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    /**
     * Rewrites yyyyMMdd as yyyy-MM-dd, the form that uploaded() and deviceTime use.
     */
    private fun iso(n: Int) = day(n).let { "${it.take(4)}-${it.substring(4, 6)}-${it.takeLast(2)}" }

    /** Primary: profile, wallet, device, invite; others: profile, device; each button and card link opens its screen. */
    @Test
    fun bottomBarFollowsUserTypeAndLinksOpenTheirScreens() {
        // Clicks each card and view pair and returns the simple class name of the activity it
        // started, or null when nothing started.
        fun opens(a: BaseActivity, vararg links: Pair<Int, Int>) = links.map { (card, id) ->
            a.findViewById<View>(card).findViewById<View>(id).performClick()
            TestSupport.nextStarted(a)?.component?.className?.substringAfterLast('.')
        }
        val primary = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertEquals(View.GONE, primary.findViewById<View>(R.id.bottomSecondaryBar).visibility)
        val bar = R.id.bottomPrimaryBar
        assertEquals(listOf("EditProfileActivity", "WalletActivity", "DeviceActivity", "InviteActivity", "StepTabActivity",
                "HRDetailActivity", "BPDetailActivity", "SleepDetailActivity"), opens(primary, bar to R.id.btnProfile,
                bar to R.id.btnWallet, bar to R.id.btnDevice, bar to R.id.fabInvite, R.id.includeSteps to R.id.tv_cvStepsAnalysis,
                R.id.includeHRate to R.id.tv_cvStepsAnalysis, R.id.includeBPressure to R.id.tv_cvBloodAnalysis,
                R.id.includeSleep to R.id.tv_cvSleepAnalysis))

        // The new user type must be committed before the second activity is built, because the
        // bars are chosen when the activity is created.
        prefs.edit().putString("KeyUserType", "secondary").commit()
        val secondary = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertEquals(View.GONE, secondary.findViewById<View>(R.id.bottomPrimaryBar).visibility)
        assertEquals(View.VISIBLE, secondary.findViewById<View>(R.id.bottomSecondaryBar).visibility)
        assertEquals(listOf("EditProfileActivity", "DeviceActivity"),
                opens(secondary, R.id.bottomSecondaryBar to R.id.btnProfile, R.id.bottomSecondaryBar to R.id.btnDevice))
    }

    /**
     * The SDK's disconnect (status 19) shows Disconnected, then the stored band is connected again with
     * one signal-strength loop; closing the screen stops the loop and unregisters its receiver.
     */
    @Test
    fun disconnectShowsDisconnectedAndReconnects() {
        // Matches BaseActivity and its nested or anonymous classes, whose names all start with the
        // outer class name.
        fun ownedBy(name: String) = name.startsWith(BaseActivity::class.java.name)
        // Counts live threads with any stack frame in those classes; the assertions treat each one
        // as a signal-strength loop.
        fun loops() = Thread.getAllStackTraces().keys.count { t -> t.stackTrace.any { ownedBy(it.className) } }
        fun receivers() = shadowOf(app).registeredReceivers.count { ownedBy(it.broadcastReceiver.javaClass.name) }
        // The baselines are taken before the activity exists, so threads and receivers from other
        // code do not skew the counts.
        val (loops0, receivers0) = loops() to receivers()
        prefs.edit().putString("keyBleAddress", "C4:7C:8D:6A:10:01").commit()
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val base = screen.get()
        // Clears the band's connected flag, as the SDK would, before it reports the disconnect.
        bandPrefs.edit().putBoolean("ble_connected", false).commit()
        base.OnResult(false, 19)
        // Runs exactly one main-looper task, so the Disconnected state can be seen before idle()
        // lets the reconnect run.
        shadowOf(app.mainLooper).runOneTask()
        assertEquals("Disconnected", text(base, R.id.actionbar_tv_title))
        assertEquals("If Device doesn't connect try restarting the App", ShadowToast.getTextOfLatestToast())
        TestSupport.idle()
        assertEquals("Connected", text(base, R.id.actionbar_tv_title))
        assertEquals(true, bandPrefs.getBoolean("ble_connected", false))
        // Exactly one loop more than the baseline: reconnecting must not start a second loop.
        TestSupport.waitUntil("one signal loop") { loops() == loops0 + 1 }
        assertEquals(receivers0 + 1, receivers())
        // Destroying the activity must end the loop thread and unregister the receiver, bringing
        // both counts back to the baselines.
        screen.destroy()
        TestSupport.waitUntil("no signal loop") { loops() == loops0 }
        assertEquals(receivers0, receivers())
    }

    /** On resume: first open stores the day; the same day keeps the hour counters; the next day or a gap resets them. */
    @Test
    fun newDayOnResumeResetsTheHourCounters() {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Seeds the band prefs, builds a new activity so its resume runs, and returns the stored
        // day and both hour counters, with -1 where a key is missing.
        fun resume(firstOpen: Boolean, lastDay: Int): List<Int> {
            bandPrefs.edit().putBoolean("first_open_apk", firstOpen).putInt("last_day_number", lastDay)
                    .putInt("unfinish_hour_step", 250).putInt("last_hour_step", 900).commit()
            Robolectric.buildActivity(BaseActivity::class.java).setup()
            assertFalse(bandPrefs.getBoolean("first_open_apk", true))
            return listOf("last_day_number", "unfinish_hour_step", "last_hour_step").map { bandPrefs.getInt(it, -1) }
        }
        // A first open with an old day stores today but keeps the counters at 250 and 900. Only a
        // later day on a non-first open resets them to 0.
        assertEquals(listOf(today, 250, 900), resume(true, today - 5))
        assertEquals(listOf(today, 250, 900), resume(false, today))
        assertEquals(listOf(today, 0, 0), resume(false, today - 1))
        assertEquals(listOf(today, 0, 0), resume(false, today - 3))
        assertEquals(day(0), bandPrefs.getString("last_day_calendar", null))
    }

    /**
     * One entity per band hour, keyed "yyyy-MM-dd-HH" at that hour with its steps and the day's totals; refresh sends the
     * entities of days before today not yet synced, and marks synced only what the server saved.
     */
    @Test
    fun uploadSendsFinishedUnsyncedDaysAndMarksWhatTheServerSaved() {
        val base = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // Builds an entity for day n with the hour at minute 540 (09:00) and 1500 steps. The day
        // totals depend on n: calories are 100 + n and run calories are 10 + n.
        fun entity(n: Int, synced: Int) = base.createWalkRunEntity(StepOneDayAllInfo(day(n), 3000, 100f + n, 2f, 90f, 1.8f, 10f + n, 0.2f,
                null), StepOneHourInfo(540, 1500)).apply { syncedState = synced }
        val yesterday = entity(1, 0)
        assertEquals(iso(1) + "-09", yesterday.deviceTime)
        assertEquals((day(1) + "-09").toDate("yyyyMMdd-HH"), yesterday.timeStamp)
        // stepsTotal is the hour's 1500 steps, not the day's 3000. The other fields are the day's
        // totals, giving 101 and 11 for n = 1.
        assertEquals(listOf(1500f, 101f, 2f, 90f, 11f), with(yesterday) { listOf(stepsTotal.toFloat(), totalCalories, totalDistance, walkCalories, runCalories) })
        // An entity whose deviceTime is not a day, used to show that rows the server does not save
        // stay unsynced.
        val bad = SportWalkRunEntity().apply { deviceTime = "not a day"; timeStamp = yesterday.timeStamp }
        Realm.getDefaultInstance().executeTransaction { r ->
            listOf(entity(0, 0), yesterday, entity(2, 1), entity(3, 0), bad).forEach { r.copyToRealmOrUpdate(it) }
        }
        refresh(base)
        TestSupport.waitUntil("upload") { ShadowToast.getTextOfLatestToast() == "Synced Calories successfully" }
        // Day 2 is already synced and today is unfinished, so only days 1 and 3 are sent, each
        // with 100 + n kcal.
        assertEquals(listOf(iso(1) to 101.0, iso(3) to 103.0), uploaded())
        // Today stays 0, yesterday and day 3 become 1, day 2 was already 1, and the bad entity
        // stays 0.
        assertEquals(listOf(0, 1, 1, 1, 0), synced())
    }
}
