/*
 * Mutable device record: nullable name and address, rssi defaulting to 0.
 */
package net.ralnovio.viefit.models

data class BleDevices(var name: String? = null,var address: String? = null,var rssi: Int = 0)
