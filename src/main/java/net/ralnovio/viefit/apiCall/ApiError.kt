package net.ralnovio.viefit.apiCall

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * Reduces any failure to one display message; a non-HTTP error with a null message keeps the
 * default text.
 */
class ApiError(error: Throwable) {
    var message = "An error occurred"

    init {
        if (error is HttpException) {
            // The server puts its error text in the "msg" field of the body
            val errorBody = error.response().errorBody()?.string()
            val obj = JsonParser().parse(errorBody)
            val objJsonObject = obj.asJsonObject
            val thisElem = objJsonObject.get("msg")


            message = thisElem.asString
        } else {
                message = error.message ?: message
        }
    }
}
