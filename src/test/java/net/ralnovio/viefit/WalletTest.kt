/*
 * Checks the wallet screen reached from a primary user's dashboard: its totals, the points list on
 * each tab, the by-date list with each member's entries, syncing band steps and the info screen.
 * Test data goes onto the server through its API (invites and step uploads) before the wallet
 * opens. openWallet stores the user type and token in the default preferences, so the dashboard
 * shows the primary bar. The wallet's two answers are handled on the main looper. The points
 * list's adapter is set first, then the by-date adapter replaces it on the same RecyclerView, and
 * awaitBoth checks that order by stepping the looper one task at a time. One test swaps the server
 * for a fixed-answer HttpServer to get an error status.
 */
package net.ralnovio.viefit

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.UTESQLOperate
import io.realm.Realm
import net.ralnovio.viefit.activities.BaseActivity
import net.ralnovio.viefit.activities.InfoActivity
import net.ralnovio.viefit.activities.WalletActivity
import net.ralnovio.viefit.adapters.WalletAdapter
import net.ralnovio.viefit.adapters.WalletGroupByDateAdapter
import net.ralnovio.viefit.models.SportWalkRunEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the instance is built, and JUnit builds one instance per test, so each test has
     * its own server and stop ends it.
     */
    private val server: BackendServer = TestSupport.startServer()

    @After
    fun stop() = server.stop()

    /**
     * A null body makes TestSupport.api send a GET, and any other body a POST.
     */
    private fun api(path: String, body: String?, token: String? = null) = TestSupport.api(server, path, body, token).asJsonObject

    private fun token(email: String = TestSupport.PRIMARY_EMAIL, password: String = TestSupport.PRIMARY_PASSWORD) =
            TestSupport.token(server, email, password)

    /** Uploads one step record a day as the app sends them (mobile_time yyyy-MM-dd-HH, here hour 23; run fields 0). */
    private fun upload(token: String, kcalByDay: Map<LocalDate, Int>) = api("/api/dataset/steps", kcalByDay.map { (day, kcal) ->
        """{"mobile_time":"$day-23","steps_total":${kcal * 20},"walk_distance":1,"walk_calories":$kcal,"run_distance":0,"run_calories":0}"""
    }.joinToString(",", "[", "]"), token)

    /** The wallet as a primary user's dashboard opens it, resumed but not yet visible (which idles the looper). */
    private fun openWallet(token: String): ActivityController<WalletActivity> {
        // commit rather than apply, so the dashboard built next reads both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KeyUserType", "primary")
                .putString("KeyAuthToken", token).commit()
        val dashboard = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.bottomPrimaryBar).findViewById<View>(R.id.btnWallet).performClick()
        val intent = TestSupport.nextStarted(dashboard)!!
        assertEquals(WalletActivity::class.java.name, intent.component?.className)
        // The controller stops at resume because visible() idles the looper, which would run both
        // answers before awaitBoth could watch their order.
        return Robolectric.buildActivity(WalletActivity::class.java, intent).create().start().postCreate(null).resume()
    }

    private val WalletActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView_wallet)

    /** Runs the looper a task at a time until the by-date list shows, which must come after the points list; catches its adapter and the totals. */
    private fun awaitBoth(wallet: WalletActivity): Pair<WalletGroupByDateAdapter, List<String>> {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        var sawPoints = false
        // The loop ends once the by-date adapter is set.
        while (wallet.list.adapter !is WalletGroupByDateAdapter) {
            if (System.currentTimeMillis() > deadline) fail("wallet answers missing")
            // An idle looper means the answers are still on other threads, so it sleeps. Otherwise
            // one task runs, letting the check below catch the short-lived WalletAdapter.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            if (wallet.list.adapter is WalletAdapter) sawPoints = true
        }
        assertTrue("the points list is handled before the by-date list", sawPoints)
        // Returns the by-date adapter with the points total and calorie total as shown text.
        return wallet.list.adapter as WalletGroupByDateAdapter to listOf(R.id.tv_points_count, R.id.tv_calories_count).map { wallet.text(it) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The cast lets bindViewHolder take a holder from an adapter of unknown holder type. The
     * default holder is a fresh view type 0 holder, and passing one holder reuses it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun bind(list: RecyclerView, adapter: RecyclerView.Adapter<*>, position: Int,
                     holder: RecyclerView.ViewHolder = adapter.createViewHolder(list, 0)): RecyclerView.ViewHolder {
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        return holder
    }

    private fun RecyclerView.ViewHolder.text(id: Int) = itemView.findViewById<TextView>(id).text.toString()

    private fun tapTab(wallet: WalletActivity, index: Int) {
        val strip = wallet.findViewById<View>(R.id.navigationTabStrip)
        // The strip must have been laid out, or x would be 0 for every tab.
        assertTrue(strip.width > 0)
        // The strip is split into two tabs, and x is the middle of the chosen one. At width 720,
        // tab 1 gives 720 * 1.5 / 2 = 540.
        val x = strip.width * (index + 0.5f) / 2
        val t = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5f, 0))
    }

    /** The points list's size, first and last date. */
    private fun dates(wallet: WalletActivity): List<Any> {
        val adapter = wallet.list.adapter as WalletAdapter
        // Each position is bound into a new holder to read its date, since the list's own rows may
        // not cover every item.
        val dates = (0 until adapter.itemCount).map { bind(wallet.list, adapter, it).text(R.id.tv_wallet_date) }
        return listOf(dates.size, dates.first(), dates.last())
    }

    /** Job 20: totals, points grouped by date newest first with each entry's user, and the tabs. */
    @Test
    fun walletFromDashboardShowsTotalsGroupedPointsAndTabs() {
        val owner = token()
        val sam = TestSupport.member(server, owner, "Sam")
        val lastDay = LocalDate.of(2024, 4, 4)
        // Day i back from lastDay gets 10 * (35 - i) + 5 kcal, so 355 on Apr 04 and 15 on the
        // oldest day, 6475 in all. The expectations fit one point per 10 kcal rounded down: 35
        // down to 1, totalling 630.
        upload(owner, (0L until 35L).associate { lastDay.minusDays(it) to 10 * (35 - it.toInt()) + 5 })
        upload(sam, mapOf(lastDay to 47))

        val controller = openWallet(owner)
        val wallet = controller.get()
        val (byDate, totals) = awaitBoth(wallet)
        // Made visible only after both answers were seen, so the tab strip has a width for tapTab.
        controller.visible()
        // 630 + 4 points. 6475 + 47 kcal, formatted with a thousands separator.
        assertEquals(listOf("634", "6,522"), totals)  // 630 + 4 points, 6475 + 47 kcal
        assertEquals(35, byDate.itemCount)
        val newest = bind(wallet.list, byDate, 0)
        assertEquals("Thu, Apr 04, 2024", newest.text(R.id.tv_timeline_time))
        // The newest day lists the owner then Sam, each as kcal and points.
        assertEquals(listOf("Olivia", "355.0 KCal - 35.0 Pts", "Sam", "47.0 KCal - 4.0 Pts"),
                listOf(R.id.firstLabel1, R.id.firstValue1, R.id.secondLabel1, R.id.secondValue1).map { newest.text(it) })

        tapTab(wallet, 1)
        // Tab 1 shows 30 days: Apr 04 back 29 days is Mar 06. Tab 0 shows 7: back 6 days is Mar
        // 29.
        assertEquals(listOf(30, "Thu, 04 Apr", "Wed, 06 Mar"), dates(wallet))
        tapTab(wallet, 0)
        assertEquals(listOf(7, "Thu, 04 Apr", "Fri, 29 Mar"), dates(wallet))
        val top = bind(wallet.list, wallet.list.adapter!!, 0)
        assertEquals(listOf("355.0", "35.0"), listOf(top.text(R.id.tv_wallet_calories), top.text(R.id.tv_wallet_points)))
    }

    /** Job 20: the sync button uploads the finished days' steps from the band and marks them synced. */
    @Test
    fun walletSyncUploadsFinishedDaysSteps() {
        val owner = token()
        // Two days ago, yesterday and today, oldest first. Index i gets 52.5 + 40i kcal, so 52.5,
        // 92.5 and 132.5.
        val days = (2L downTo 0L).map { LocalDate.now().minusDays(it) }  // the band has today too
        days.forEachIndexed { i, day ->
            UTESQLOperate.getInstance(app).saveStepInfo(StepOneDayAllInfo(day.toString().replace("-", ""), 3000,
                    52.5f + 40 * i, 2f, 52.5f + 40 * i, 2f, 0f, 0f, listOf(StepOneHourInfo(600, 1000), StepOneHourInfo(660, 2000))))
        }
        val wallet = openWallet(owner).visible().get()
        // Sync is tapped only after the wallet's first answer has set an adapter.
        TestSupport.waitUntil("wallet answers") { wallet.list.adapter != null }
        wallet.findViewById<View>(R.id.actionbar_iv_1right).performClick()
        TestSupport.waitUntil("sync") { ShadowToast.getTextOfLatestToast() == "Sync Successful" }

        // Only the two finished days were uploaded, newest first: 92.5 kcal gives 9 points and
        // 52.5 gives 5.
        assertEquals(listOf("${days[1]} 00:00:00" to 9, "${days[0]} 00:00:00" to 5),
                api("/api/points", null, owner)["points"].asJsonArray.map { it.asJsonObject }
                        .map { it["calculation_for_date"].asString to it["points"].asInt })
        // Each day's two hour records are stored under keys ending -10 and -11. Those of the
        // uploaded days are marked 1, and today's stay 0.
        assertEquals(mapOf("${days[0]}-10" to 1, "${days[0]}-11" to 1, "${days[1]}-10" to 1, "${days[1]}-11" to 1,
                "${days[2]}-10" to 0, "${days[2]}-11" to 0),
                Realm.getDefaultInstance().where(SportWalkRunEntity::class.java).findAll().associate { it.deviceTime to it.syncedState })

        val toasts = ShadowToast.shownToastCount()
        // A second sync finds nothing unsynced, so it must show no dialog and add no toast.
        wallet.findViewById<View>(R.id.actionbar_iv_1right).performClick() // nothing new to send
        TestSupport.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    /** A failed by-date request closes the progress dialog and shows the error. */
    @Test
    fun failedByDateRequestShowsTheError() {
        // The fixture answers with fixed bodies and ignores the token, which is why "any" is
        // passed below. The points call succeeds with an empty list, while the by-date call fails
        // with 500.
        val fixture = TestSupport.answering("/api/points" to (200 to """{"calories_total":0,"points_credited_total":0,"points":[]}"""),
                "/api/points/date_wise" to (500 to """{"msg":"Server Error"}"""))
        val wallet = openWallet("any").visible().get()
        TestSupport.waitUntil("the error") { TestSupport.snackbarText(wallet) != null }
        // The snackbar must carry the HTTP status of the failed call.
        assertTrue(TestSupport.snackbarText(wallet)!!.contains("HTTP 500"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        fixture.stop(0)
    }

    /** Job 21: the wallet's info button opens InfoActivity; its back button closes it. */
    @Test
    fun infoFromWalletShowsInformationAndBackCloses() {
        val wallet = openWallet(token()).visible().get()
        wallet.findViewById<View>(R.id.actionbar_iv_2right).performClick()
        val info = TestSupport.follow(wallet, InfoActivity::class.java)
        assertEquals("INFORMATION", info.text(R.id.actionbar_tv_title))
        // The info screen hides the action bar's right button.
        assertEquals(View.GONE, info.findViewById<View>(R.id.actionbar_iv_1right).visibility)
        info.findViewById<View>(R.id.actionbar_iv_left).performClick()
        assertTrue(info.isFinishing)
    }

    /**
     * The date keys are parsed, sorted newest first and formatted again to look up each day's
     * entries (across a year's end); a row shows one to six entries in its two-column grid, and a
     * recycled row keeps nothing of the row bound before.
     */
    @Test
    fun groupedRowsForOneToSixEntries() {
        val owner = token()
        val names = listOf("Olivia", "Ben", "Cal", "Dee", "Eve", "Fay")
        // The owner plus five members, each joined through the owner's invite.
        val tokens = listOf(owner) + names.drop(1).map { TestSupport.member(server, owner, it) }
        val firstDay = LocalDate.of(2023, 12, 27)
        // member k earns 20 kcal (2 points) on days k..5, so day d has d + 1 entries
        tokens.forEachIndexed { k, t -> upload(t, (k..5).associate { firstDay.plusDays(it.toLong()) to 20 }) }

        val controller = openWallet(owner)
        val list = controller.get().list
        // awaitBoth drives the looper itself, so the controller is never made visible here.
        val byDate = awaitBoth(controller.get()).first
        // A single holder is bound to every position in turn, so each row must clear what the row
        // before it set.
        val holder = byDate.createViewHolder(list, 0)
        val headings = listOf("Mon, Jan 01, 2024", "Sun, Dec 31, 2023", "Sat, Dec 30, 2023", "Fri, Dec 29, 2023",
                "Thu, Dec 28, 2023", "Wed, Dec 27, 2023")
        val labels = listOf(R.id.firstLabel1, R.id.secondLabel1, R.id.firstLabel2, R.id.secondLabel2, R.id.firstLabel3, R.id.secondLabel3)
        val values = listOf(R.id.firstValue1, R.id.secondValue1, R.id.firstValue2, R.id.secondValue2, R.id.firstValue3, R.id.secondValue3)
        assertEquals(6, byDate.itemCount)
        // Position 0 is Jan 01 with all six members, and each older day has one fewer: n = 6 -
        // position.
        for (position in 0..5) {
            val n = 6 - position
            bind(list, byDate, position, holder)
            assertEquals(headings[position], holder.text(R.id.tv_timeline_time))
            assertEquals(names.take(n) + List(6 - n) { "" }, labels.map { holder.text(it) })
            assertEquals(List(n) { "20.0 KCal - 2.0 Pts" } + List(6 - n) { "" }, values.map { holder.text(it) })
            // group2 shows the third and fourth entries, and group3 the fifth and sixth. So they
            // are visible from 3 and from 5 entries up.
            assertEquals("entries $n", listOf(n >= 3, n >= 5), listOf(R.id.group2, R.id.group3).map {
                holder.itemView.findViewById<Group>(it).visibility == View.VISIBLE })
        }
    }
}
