/*
 * Gson model of the password-reset reply: an error flag and its message text.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.annotations.SerializedName

data class ResetRequestResponse(
        @SerializedName("error") val isError: Boolean,
        @SerializedName("msg") val message: String
)
