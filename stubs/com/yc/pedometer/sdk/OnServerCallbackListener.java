// Stand-in for the band SDK's com.yc.pedometer.sdk.OnServerCallbackListener: listener for firmware-update server results.
package com.yc.pedometer.sdk;

public interface OnServerCallbackListener {
    void OnServerCallback(int status);
}
