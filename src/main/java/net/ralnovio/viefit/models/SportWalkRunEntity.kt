/*
 * Realm-stored record of step, calorie and distance figures, each split into walk, run and total,
 * and keyed by deviceTime; totals are stored fields, not computed from the walk and run parts.
 */
package net.ralnovio.viefit.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class SportWalkRunEntity: RealmObject() {
    @PrimaryKey
    var deviceTime = ""
    var syncedState: Int = 0
    /**
     * Defaults to the moment the object is constructed.
     */
    var timeStamp: Date = Date()

    var stepsTotal: Int = 0
    var walkCalories: Float = 0F
    var runCalories: Float = 0F
    var totalCalories: Float = 0F

    var walkDistance: Float = 0F
    var runDistance: Float = 0F
    var totalDistance: Float = 0F
}
