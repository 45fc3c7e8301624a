// Stand-in for the band SDK's com.yc.pedometer.sdk.BloodPressureChangeListener: listener for blood-pressure measurement (status 4: measured).
package com.yc.pedometer.sdk;

public interface BloodPressureChangeListener {
    void onBloodPressureChange(int hightPressure, int lowPressure, int status);
}
