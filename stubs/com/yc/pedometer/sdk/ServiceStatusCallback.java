// Stand-in for the band SDK's com.yc.pedometer.sdk.ServiceStatusCallback: listener for the SDK service's state (39: ready).
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {
    void OnServiceStatuslt(int status);
}
