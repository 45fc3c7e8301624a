// Stand-in for the band SDK's com.yc.pedometer.sdk.SleepChangeListener: listener for new sleep data.
package com.yc.pedometer.sdk;

public interface SleepChangeListener {
    void onSleepChange();
}
