/*
 * Gson model of one points record for a user, with its calorie value and calculation date.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * dateStamp has no serialized name, so Gson matches it by the Kotlin field name.
 */
data class Point(
		@Expose
		val dateStamp:Date,
		@SerializedName("id")
		val id: Int,
		@SerializedName("user_id")
		val userID: Int,
		@SerializedName("points")
		val points: Float,
		@SerializedName("calorie_value")
		val calorie: Float,
		@SerializedName("calculation_for_date")
		val calculationDate: String,
		@SerializedName("user")
		val user: UserSummary)
