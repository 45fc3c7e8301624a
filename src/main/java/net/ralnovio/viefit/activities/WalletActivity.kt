/*
 * Shows the user's wallet of points and calories, and uploads hourly step records from the
 * pedometer store. On creation it requests the points details. Once that answer is handled, it
 * requests the by-date points, whose grouped list and totals replace the first ones. The tab strip
 * then swaps in a list of the first 7 or 30 point entries. The sync button copies the pedometer's
 * hourly step data into Realm, picks the unsynced rows stamped before the date
 * CalendarUtils.getCalendar(0) gives, posts them, and marks each row the server lists as saved.
 * Every request runs on the io scheduler and answers on the main thread, sharing one progress
 * dialog and one CompositeDisposable.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.gigamole.navigationtabstrip.NavigationTabStrip
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.utils.CalendarUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.activity_wallet.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.WalletAdapter
import net.ralnovio.viefit.adapters.WalletGroupByDateAdapter
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.apiCall.PointsByDate
import net.ralnovio.viefit.apiCall.SyncResult
import net.ralnovio.viefit.models.SportWalkRunEntity
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.get

import java.util.Date

/**
 * Registered as the tab strip's listener in initializeView, so tab selections arrive at
 * onEndTabSelected and onStartTabSelected.
 */
class WalletActivity : AppCompatActivity(), NavigationTabStrip.OnTabStripSelectedIndexListener {

    //Global Variables
    private lateinit var progressDialog: AlertDialog
    private val disposables = CompositeDisposable()
    /**
     * Replaced by the points answer's "points" array in addDataToView; it stays empty until then,
     * so a tab switch before that answer yields an empty list.
     */
    private var pointsDetailJsonArray = JsonArray()
    private var keysList = listOf<String>()
    private var keysDateList = mutableListOf<Date>()
    private var sortedKeyList = listOf<Date>()
    /**
     * Counts of leading entries, not days: getPointsSubJsonArray keeps the first 7 or 30 elements
     * in the order received.
     */
    private val week = 7
    private val month = 30

    private val TAG = "Wallet Activity"

    //Initiate Action Bar
    private fun setUpActionBar() {
        actionbar_iv_left.setImageResource(R.drawable.icon_back_left)
        actionbar_iv_2right.setImageResource(R.drawable.ic_info_outline_white_36dp)

        actionbar_tv_title.text = getString(R.string.wallet).toUpperCase()

        actionbar_iv_left.setOnClickListener {
            onBackPressed()
        }

        // The first right icon starts the step sync: Realm copy, query, then upload.
        actionbar_iv_1right.setOnClickListener {
            syncForAPI()
        }

        actionbar_iv_2right.setOnClickListener {
            startActivity(Intent(this, InfoActivity::class.java))
        }
    }

    //Overriden Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        initializeView()
        setUpActionBar()
    }

    private fun initializeView() {
        // Must be assigned before getWalletDetailsAPI, which reads isShowing on this lateinit
        // field; this one dialog serves every request on the screen.
        progressDialog = UtilClass.showCustomProgressDialog(this)
        // The by-date request starts once the points answer is handled, so its list and totals are
        // the ones left showing.
        getWalletDetailsAPI()
        navigationTabStrip.setOnTabStripSelectedIndexListener(this)

        recyclerView_wallet.layoutManager = LinearLayoutManager(this)

    }

    override fun onEndTabSelected(title: String?, index: Int) {
        pointsDetailJsonArray.size()

        recyclerView_wallet.invalidate()

        // A null title, or any title other than the week string, falls to the 30-entry list.
        if (!title.isNullOrEmpty() && title == getString(R.string.week)) {
            recyclerView_wallet.adapter =
                WalletAdapter(this, getPointsSubJsonArray(week))
        } else {
            recyclerView_wallet.adapter =
                WalletAdapter(this, getPointsSubJsonArray(month))
        }
    }

    override fun onStartTabSelected(title: String?, index: Int) {
        recyclerView_wallet.invalidate()
    }

    /**
     * Slices by a Gson round trip: the JsonArray becomes a list, take keeps its first range
     * elements (all of them if there are fewer, so 10 entries with range 30 give 10), and the
     * slice is turned back into a JsonArray for WalletAdapter.
     */
    private fun getPointsSubJsonArray(range: Int): JsonArray {

        val pointsArrayList = Gson().fromJson(pointsDetailJsonArray, ArrayList::class.java)
        val jsonArray = Gson().toJsonTree(pointsArrayList.take(range), MutableList::class.java)

        return jsonArray.asJsonArray
    }

    /*------------------------------API Calls -------------------------------------------------*/
    private fun getWalletDetailsAPI() {
        val prefs = PreferenceHelper.defaultPrefs(this)
        // A missing or blank token ends the call silently, with no dialog or message.
        val token: String? = prefs["KeyAuthToken", ""]
        if (token.isNullOrBlank()) {
            return
        }

        // Without network nothing is requested, and the snackbar's retry action calls this method
        // again.
        if (!UtilClass.isNetworkAvailable(this)) {
            UtilClass.showSnackBar(
                    findViewById(android.R.id.content),
                    getString(R.string.noNetworkErrorMsg),
                    getString(R.string.retryMsg)
            ) {
                getWalletDetailsAPI()
            }
            return
        }

        if (! progressDialog.isShowing) {
            progressDialog.show()
        }

        val authToken = "Bearer $token"
        // subscribeOn puts the request on the io scheduler and observeOn brings both callbacks to
        // the main thread, where they touch views; keeping the subscription in disposables lets
        // onDestroy drop it.
        disposables.add(APICalls().getAPIService().getPointsDetails(authToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response -> onPointsResponseSuccess(response)},
                { error -> onPointsResponseFailure(error)}
            ))
    }

    /**
     * Same checks as getWalletDetailsAPI, but called only from onPointsResponseSuccess, so its
     * list replaces the one addDataToView set.
     */
    private fun getWalletDetailByDateAPI() {
        val prefs = PreferenceHelper.defaultPrefs(this)
        val token: String? = prefs["KeyAuthToken", ""]
        if (token.isNullOrBlank()) {
            return
        }

        if (!UtilClass.isNetworkAvailable(this)) {
            UtilClass.showSnackBar(
                findViewById(android.R.id.content),
                getString(R.string.noNetworkErrorMsg),
                getString(R.string.retryMsg)
            ) {
                getWalletDetailByDateAPI()
            }
            return
        }

        if (! progressDialog.isShowing) {
            progressDialog.show()
        }

        val authToken = "Bearer $token"
        // Errors go to onPointsResponseFailure, the same handler the points request uses.
        disposables.add(APICalls().getAPIService().getPointsDetailByDate(authToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response -> Log.d(TAG, response.toString())
                    onPointsByDateResponseSuccess(response)},
                { error -> onPointsResponseFailure(error)}
            ))
    }

    /*------------------------------API Call responses -------------------------------------------------*/
    private fun onPointsResponseFailure(error: Throwable) {
        // Shows the throwable's text with an OK action that does nothing more; no retry is
        // offered.
        UtilClass.dismissCustomProgressDialog(progressDialog)
        UtilClass.showSnackBar(findViewById(android.R.id.content), error.toString(), getString(android.R.string.ok)
        ) {}
    }

    private fun onPointsResponseSuccess(response: JsonObject) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        if (!response.isJsonNull) {
            addDataToView(response)
        }
        // Runs whether or not the body was JSON null, so every successful points answer is
        // followed by the by-date request.
        getWalletDetailByDateAPI()

    }

    private fun onPointsByDateResponseSuccess(result: PointsByDate) {
        UtilClass.dismissCustomProgressDialog(progressDialog)

        // Overwrites the totals addDataToView wrote from the first answer.
        tv_calories_count.text = UtilClass.getNumberFormatString(result.caloriesCreditTotal)
        tv_points_count.text = UtilClass.getNumberFormatString(result.pointsCreditTotal)

        // The keys of result.points are date-time strings; each one is parsed with the pattern
        // below and appended to keysDateList.
        keysList = result.points.keys.toList()

        for (key: String in keysList) {
            keysDateList.add(key.toDate("yyyy-MM-dd HH:mm:ss"))
        }

        // Newest first: keys at 08:00:00 and 20:00:00 on the same day come out with 20:00:00
        // first. The adapter gets these dates and the whole result.
        sortedKeyList = keysDateList.sortedDescending()
        recyclerView_wallet.adapter = WalletGroupByDateAdapter(this, sortedKeyList, result)

    }

    private fun addDataToView(jsonObject: JsonObject) {
        tv_calories_count.text = jsonObject.has("calories_total").let {
            jsonObject["calories_total"].asString }
        tv_points_count.text = jsonObject.has("points_credited_total").let {
            jsonObject["points_credited_total"].asString }

        pointsDetailJsonArray = jsonObject.has("points").let {
            jsonObject["points"].asJsonArray }

        // Starts with the first 7 entries, matching the week tab; the by-date answer replaces this
        // adapter later.
        recyclerView_wallet.adapter =
            WalletAdapter(
                this, getPointsSubJsonArray(week))
    }

    private fun syncForAPI() {

        // The dialog stays up through the Realm copy and query; queryAllSteps dismisses it, and
        // stepsAPI shows it again for the upload.
        progressDialog.show()

        val sqlOperate = UTESQLOperate.getInstance(this)

        // Each StepOneDayAllInfo carries a list of StepOneHourInfo; a null store result, list or
        // hour item is skipped.
        val stepsInfo = sqlOperate?.queryRunWalkAllDay()
        Log.d(TAG, "${stepsInfo?.size}")

        val realm = Realm.getDefaultInstance()

        // All hourly rows are written in one transaction on the calling thread, and this instance
        // is closed before queryAllSteps opens its own.
        realm.executeTransaction { transactionRealm ->

            stepsInfo?.let {

                for (info in it) {

                    info.stepOneHourArrayInfo?.let {

                        for (item in it) {

                            item?.let { hourInfo ->

                                if (!info.calendar.isNullOrBlank()) {
                                    // Days with a blank calendar are skipped, since
                                    // createTimeStringStamp builds the stamp from that string.
                                    val walkRunEntity = createWalkRunEntity(info, hourInfo)
                                    // A row already stored keeps its synced state.
                                    walkRunEntity.syncedState = transactionRealm.where(SportWalkRunEntity::class.java)
                                        .equalTo("deviceTime", walkRunEntity.deviceTime).findFirst()?.syncedState ?: 0
                                    // copyToRealmOrUpdate replaces a row with the same primary key
                                    // and inserts otherwise, so a repeated sync updates rows
                                    // instead of adding them again.
                                    transactionRealm.copyToRealmOrUpdate(walkRunEntity)
                                }
                            }
                        }

                    }

                }

            }

        }
        realm.close()

        queryAllSteps()

    }

    /**
     * Hands the matching rows to stepsAPI. The dialog is dismissed even when no row qualifies, and
     * the sync then ends with no message.
     */
    private fun queryAllSteps() {
        val realm = Realm.getDefaultInstance()
        val stepsInfo = realm.where(SportWalkRunEntity::class.java)
        stepsInfo?.let { realmQuery: RealmQuery<SportWalkRunEntity> ->

            val todaysDate = CalendarUtils.getCalendar(0).toDate("yyyyMMdd")
            // Only records stamped strictly before that date and not yet synced are sent.
            val results = realmQuery.lessThan("timeStamp", todaysDate)
                ?.lessThan("syncedState", 1)?.findAll()
            progressDialog.dismiss()

            // An empty result means nothing to send: no request and no toast.
            if (results != null && results.isNotEmpty()) {
                stepsAPI(results)
            }
            // stepsAPI has read the results into the request body by now.
            realm.close()

        }
    }

    /**
     * Same token and network checks as the wallet calls, but the no-network snackbar's action is
     * empty, so the user must press sync again.
     */
    private fun stepsAPI(result: RealmResults<SportWalkRunEntity>) {
        val prefs = PreferenceHelper.defaultPrefs(this)
        val token: String? = prefs["KeyAuthToken", ""]
        if (token.isNullOrBlank()) {
            return
        }

        if (! UtilClass.isNetworkAvailable(this)) {
            UtilClass.showSnackBar(findViewById(android.R.id.content), getString(R.string.noNetworkErrorMsg), getString(R.string.retryMsg)) {}
            return
        }

        progressDialog.show()
        val authToken = "Bearer $token"

        // The body is built here, on the main thread, from the live results before queryAllSteps
        // closes the Realm.
        val jsonArray = getStepsDetails(result)
        disposables.add(APICalls().getAPIService().stepsCount(authToken, jsonArray)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    onStepsResponseSuccess(response)
                }, { error ->
                    onStepsResponseFailure(error)
                }
            ))

    }

    /**
     * Each row becomes one object whose mobile_time is the row's deviceTime string, the field
     * markStepsSync later matches saved strings against. The walk distance and calories take the
     * row's totals, and both run fields are sent as 0.
     */
    private fun getStepsDetails(result: RealmResults<SportWalkRunEntity>): JsonArray {
        //Add data to json array
        val steps = JsonArray()
        for (step in result) {

            val stepObj = JsonObject()
            stepObj.addProperty("mobile_time", step.deviceTime)
            stepObj.addProperty("steps_total", step.stepsTotal)
            stepObj.addProperty("walk_distance", step.totalDistance)
            stepObj.addProperty("walk_calories", step.totalCalories)
            stepObj.addProperty("run_distance", 0)
            stepObj.addProperty("run_calories", 0 )

            steps.add(stepObj)
        }

        return steps
    }

    /**
     * Rows stay unsynced, so the next sync sends them again.
     */
    private fun onStepsResponseFailure(error: Throwable) {
        progressDialog.dismiss()
        UtilClass.showSnackBar(findViewById(android.R.id.content), error.toString(), getString(android.R.string.ok)
        ) {}
    }

    /**
     * Only the strings in response.saved are marked; rows left out of that list are not touched
     * and qualify again on the next sync.
     */
    private fun onStepsResponseSuccess(response: SyncResult) {
        progressDialog.dismiss()
        markStepsSync(response.saved)
        UtilClass.showToast(this, "Sync Successful")
    }

    /**
     * Combines one day's record with one of its hours: the step count is the hour's, while the
     * calories and distances are the day's figures.
     */
    private fun createWalkRunEntity(stepOneDayInfo: StepOneDayAllInfo, stepOneHourInfo: StepOneHourInfo) : SportWalkRunEntity {
        val entity = SportWalkRunEntity()

        val deviceTime = createTimeStringStamp(stepOneDayInfo.calendar, stepOneHourInfo.time)
        // The stamp is "<calendar>-<hour>", parsed as yyyyMMdd-HH and stored as yyyy-MM-dd-HH, so
        // a calendar of the form yyyyMMdd and time 540 become yyyy-MM-dd-09. getStepsDetails sends
        // this string as mobile_time, and markStepsSync matches against it.
        entity.deviceTime = deviceTime.toDate("yyyyMMdd-HH").toString("yyyy-MM-dd-HH")
        entity.timeStamp = deviceTime.toDate("yyyyMMdd-HH")
        entity.stepsTotal = stepOneHourInfo.step
        entity.totalCalories = stepOneDayInfo.calories
        entity.totalDistance = stepOneDayInfo.distance
        entity.walkDistance = stepOneDayInfo.walkDistance
        entity.runDistance = stepOneDayInfo.runDistance
        entity.runCalories = stepOneDayInfo.runCalories
        entity.walkCalories = stepOneDayInfo.walkCalories

        return entity
    }


    // Each record is stamped with its hour, from the minute of the day that starts it
    private fun createTimeStringStamp(date: String, time: Int) : String {
        var dateStr = "$date-"
        // Integer division drops the minutes, so 75 gives "01" and 1439 gives "23"; %02d pads only
        // single digits.
        dateStr += String.format("%02d", time / 60)

        return dateStr
    }

    /**
     * A null or empty list does nothing. Each non-blank string opens its own Realm instance, looks
     * up the first row with that deviceTime and runs SportWalkRunSyncTransaction on it; strings
     * with no matching row are skipped.
     */
    private fun markStepsSync(synced: List<String>?) {
        if (!synced.isNullOrEmpty()) {
            for (item in synced) {

                if (item.isBlank()) {continue}

                val realm = Realm.getDefaultInstance()
                // get steps
                val step = realm.where(SportWalkRunEntity::class.java)
                    .equalTo("deviceTime", item).findFirst()
                step?.let {

                    // sync step
                    realm.executeTransaction(SportWalkRunSyncTransaction(step))
                }
                // Closed for each item, after its transaction has finished.
                realm.close()
            }

        }

    }

    override fun onDestroy() {
        // Requests still under way are dropped, so their callbacks never touch this closed screen.
        disposables.clear()
        super.onDestroy()
    }
}
