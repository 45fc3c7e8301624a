// Stand-in for the band SDK's com.yc.pedometer.utils.GlobalVariable: the constants the app uses.
package com.yc.pedometer.utils;

public class GlobalVariable {
    private GlobalVariable() {
    }

    /** Broadcast with the band's firmware version in the String extra "get_ble_version". */
    public static final String READ_BLE_VERSION_ACTION = "com.yc.pedometer.READ_BLE_VERSION_ACTION";
    /** Broadcast with the band's battery level in the int extra "get_ble_battery". */
    public static final String READ_BATTERY_ACTION = "com.yc.pedometer.READ_BATTERY_ACTION";
    /** The SDK's SharedPreferences file (holds "ble_connected"). */
    public static final String SettingSP = "SettingSP";
}
