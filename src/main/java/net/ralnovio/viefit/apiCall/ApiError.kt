package net.ralnovio.viefit.apiCall

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * Reduces any failure to one display message; a non-HTTP error with a null message, or an HTTP
 * error whose body carries no "msg" text, keeps the default text.
 */
class ApiError(error: Throwable) {
    var message = "An error occurred"

    init {
        if (error is HttpException) {
            // The server puts its error text in the "msg" field of the body
            try {
                val errorBody = error.response().errorBody()?.string()
                message = JsonParser().parse(errorBody).asJsonObject.get("msg").asString
            } catch (e: Exception) {
                // An empty or non-JSON body, or one without "msg", keeps the default text.
            }
        } else {
                message = error.message ?: message
        }
    }
}
