/*
 * Gson model of a user summary; each property reads the JSON key named in its SerializedName
 * annotation, such as first_name.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.annotations.SerializedName

data class UserSummary(@SerializedName("id") val id: Int,
                       @SerializedName("first_name") val firstName:String,
                       @SerializedName("last_name") val lastName: String,
                       @SerializedName("email") val email: String,
                       @SerializedName("type") val type: String
)
