/*
 * Wraps Android SharedPreferences with index-style read and write operators used with the KEY_
 * constants below. Callers get a SharedPreferences from defaultPrefs or customPrefs. The set
 * operator chooses the typed putter from the runtime type of the value, and the reified get
 * chooses the typed getter from the requested type.
 */
package net.ralnovio.viefit.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    const val PRIMARY_USER = "primary"

    const val KEY_IS_CONNECTED = "keyIsConnected"
    const val KEY_IS_REGISTERED = "KeyIsRegistered"
    const val KEY_USER_TYPE = "KeyUserType"
    const val KEY_BLE_ADDRESS = "keyBleAddress"
    const val KEY_BLE_NAME = "keyBleName"
    const val KEY_AUTH_TOKEN = "KeyAuthToken"
    const val KEY_FIRST_NAME = "KeyFirstName"
    const val KEY_LAST_NAME = "KeyLastName"
    const val KEY_TARGET = "KeyTarget"
    const val KEY_EMAIL = "KeyEmail"
    const val KEY_COUNTRY = "KeyCountry"
    const val KEY_ACCESS_CODE = "KeyAccessCode"
    const val KEY_PASSWORD = "KeyPassword"
    const val KEY_WEIGHT = "keyWeight"
    const val KEY_HEIGHT = "keyHeight"
    const val KEY_AGE = "keyAge"
    const val KEY_GENDER = "keyGender"
    const val KEY_PROFILE_IMAGE = "KeyProfileImage"


    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Opens a new editor on every call, so each set is applied on its own. apply queues the write
     * asynchronously instead of blocking the way commit does.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    operator fun SharedPreferences.set(key: String, value: Any?) {
        // A null value matches the String? branch, so it is written through putString with null.
        // Any type other than the five listed throws.
        when (value) {
            is String? -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        // With no default given, a missing key reads back as null for String, -1 for Int, Float
        // and Long, and false for Boolean. A default of the wrong type is dropped by the safe
        // cast, and the same fallback applies.
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * The JVM name keeps this member apart from the extension set above, which compiles to the
     * same parameter list.
     */
    @JvmName("setValue")
    operator fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    /**
     * Passes no default, so a missing key yields the fallbacks described on the extension get.
     */
    inline operator fun <reified T : Any> get(prefs: SharedPreferences, key: String): T? = prefs.get(key)
}
