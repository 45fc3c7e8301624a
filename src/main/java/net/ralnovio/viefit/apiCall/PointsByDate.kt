/*
 * Gson model of the date-wise points reply. It holds credited totals and point records grouped
 * under the reply's string keys.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.annotations.SerializedName

data class PointsByDate(
		@SerializedName("points_credited_total")
		val pointsCreditTotal:Int,
		@SerializedName("calories_credited_total")
		val caloriesCreditTotal:Int,
		@SerializedName("points")
		val points: Map<String, List<Point>>
)
