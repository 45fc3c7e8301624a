// Stand-in for the band SDK's com.yc.pedometer.sdk.RateChangeListener: listener for heart-rate readings.
package com.yc.pedometer.sdk;

public interface RateChangeListener {
    void onRateChange(int rate, int status);
}
