// Stand-in for the band SDK's com.yc.pedometer.sdk.DeviceScanInterfacer: listener for each device found by a scan.
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothDevice;

public interface DeviceScanInterfacer {
    void LeScanCallback(BluetoothDevice device, int rssi);
}
