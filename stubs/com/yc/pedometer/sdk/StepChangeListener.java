// Stand-in for the band SDK's com.yc.pedometer.sdk.StepChangeListener: listener for today's step record.
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.StepOneDayAllInfo;

public interface StepChangeListener {
    void onStepChange(StepOneDayAllInfo info);
}
