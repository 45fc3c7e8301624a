/*
 * Gson model of the profile returned by fetchUserDetails and addDevice. Names, device ID and
 * country are nullable. The other fields have non-null types, but Gson can still leave them null
 * when the JSON omits them.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.annotations.SerializedName

data class UserDetails(
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("type") val type: String,
        @SerializedName("gender") val gender: String,
        @SerializedName("height") val height: Float,
        @SerializedName("weight") val weight: Float,
        @SerializedName("age") val age: Int,
        @SerializedName("device_id") val deviceID: String?,
        @SerializedName("email") val email: String,
        @SerializedName("phone") val phone: String,
        @SerializedName("country") val country: String?
)
