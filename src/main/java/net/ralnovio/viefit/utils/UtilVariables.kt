/*
 * Constants only, with no behaviour: wire field names such as client_id, grant_type, access_token
 * and the profile fields, the fixed values paired with some of them, and the strings ending in
 * Key, which serve as SharedPreferences keys for UtilClass's save and get helpers.
 */
package net.ralnovio.viefit.utils

class UtilVariables {
    companion object {
        const val emptyStr: String = ""
        const val clientIdSec: String = "1"
        const val clientSec: String = "YOUR_CLIENT_SECRET"
        /**
         * The value equals the password field name below, but the two constants serve different
         * roles.
         */
        const val grantSec: String = "password"
        const val scopeSec: String = "*"
        const val clientId: String = "client_id"
        const val clientSecret: String = "client_secret"
        const val grantType: String = "grant_type"
        const val scope: String = "scope"
        const val username: String = "username"
        const val password: String = "password"
        const val userPresent: String = "present"
        const val validOTP: String = "valid"
        const val email = "email"
        const val age = "age"
        const val gender = "gender"
        const val height = "height"
        const val weight = "weight"
        const val country = "country"
        const val points = "points"
        const val totalPoints = "points_credited_total"
        const val totalCalories = "calories_total"
        const val caloriesForDate = "calculation_for_date"
        const val calorieValue = "calorie_value"
        const val invitee_email = "invitee_email"
        /**
         * The constant names say invitee, but the values are the plain first_name and last_name
         * field names.
         */
        const val invitee_fname = "first_name"
        const val invitee_lname = "last_name"
        const val authorization = "Authorization"
        const val accessToken = "access_token"
        const val accessCode = "invite_code"

        /**
         * Preference keys; a value must be read back with the same string and the same String or
         * Int choice it was saved with.
         */
        const val isRegisteredKey = "isRegisteredKey"
        const val isLoggedInKey = "isLoggedInKey"
        const val emailKey = "emailKey"
        const val ageKey = "ageKey"
        const val weightKey = "weightKey"
        const val heightKey = "heightKey"
        const val genderKey = "genderKey"
        const val countryKey = "countryKey"
        const val passwordKey = "passwordKey"
        const val authTokenKey = "authTokenKey"
        const val accessCodeKey = "accessCodeKey"

        /**
         * Request code sent by UtilClass.setupPermissions; the activity compares against it to
         * recognise that request's result.
         */
        val PERMISSION_REQUEST_CODE = 101
    }
}
