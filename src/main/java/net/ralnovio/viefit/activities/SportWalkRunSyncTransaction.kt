/*
 * Builds a fresh entity from the given one's time, step, distance and calorie fields and marks it
 * synced. It then upserts the entity with copyToRealmOrUpdate, so a stored row with the same
 * primary key is replaced. The passed entity is only read.
 */
package net.ralnovio.viefit.activities

import io.realm.Realm

import net.ralnovio.viefit.models.SportWalkRunEntity

internal class SportWalkRunSyncTransaction(private val sport: SportWalkRunEntity) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val entity = SportWalkRunEntity()
        entity.apply {
            deviceTime = sport.deviceTime
            timeStamp = sport.timeStamp
            stepsTotal = sport.stepsTotal
            totalCalories = sport.totalCalories
            totalDistance = sport.totalDistance
            walkDistance = sport.walkDistance
            runDistance = sport.runDistance
            runCalories = sport.runCalories
            walkCalories = sport.walkCalories
            syncedState = 1 // 1 = synced
        }
        realm.copyToRealmOrUpdate(entity)
    }
}
