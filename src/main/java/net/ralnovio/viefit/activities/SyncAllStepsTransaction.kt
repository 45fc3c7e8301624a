/*
 * Writes the device's per-day hourly step samples into Realm, one SportWalkRunEntity per hour.
 * Each day's hour list is also handed to the activity for display on the UI thread before its rows
 * are written.
 */
package net.ralnovio.viefit.activities

import com.yc.pedometer.info.StepOneDayAllInfo
import com.yc.pedometer.info.StepOneHourInfo

import io.realm.Realm
import net.ralnovio.viefit.models.SportWalkRunEntity

internal class SyncAllStepsTransaction(
    private val activity: BaseActivity,
    private val stepsList: MutableList<StepOneDayAllInfo>?
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        stepsList?.forEach { stepsInfo ->
            val bluetoothStepList = stepsInfo.stepOneHourArrayInfo as? List<StepOneHourInfo>

            bluetoothStepList?.apply {
                activity.runOnUiThread { activity.updateStepData(this) }
                this.forEach { sampleHourInfo ->
                    if (sampleHourInfo !is StepOneHourInfo) {
                        // Skips items of any other type, since the unchecked cast above does not
                        // rule them out.
                        return@forEach
                    }

                    val date = stepsInfo.calendar
                    // Hours of a day whose calendar is null or blank are skipped and never
                    // written.
                    if (date.isNullOrBlank()) {
                        return@forEach
                    }
                    // Upserts one walk/run entity per hour of the day, keeping its synced state.
                    val entity = activity.createWalkRunEntity(stepsInfo, sampleHourInfo)
                    // A stored row with the same deviceTime passes on its state, so an hour
                    // already marked 1 stays 1 when re-synced. An hour with no stored row starts
                    // at 0.
                    entity.syncedState = realm.where(SportWalkRunEntity::class.java).equalTo("deviceTime", entity.deviceTime).findFirst()?.syncedState ?: 0
                    realm.copyToRealmOrUpdate(entity)
                }
            }
        }
    }
}
