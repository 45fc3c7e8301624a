// Stand-in for the band SDK's com.yc.pedometer.sdk.DataProcessing: holds the data listeners (one
// of each kind; setting one replaces the previous). WriteCommandToBLE reports to them.
package com.yc.pedometer.sdk;

import android.content.Context;

public class DataProcessing {
    private static DataProcessing instance;

    private final Context context;
    StepChangeListener stepListener;
    SleepChangeListener sleepListener;
    RateChangeListener rateListener;
    BloodPressureChangeListener bloodPressureListener;

    private DataProcessing(Context context) {
        this.context = context;
    }

    /** One per Application (see Band). */
    public static synchronized DataProcessing getInstance(Context context) {
        Context app = Band.app(context);
        if (Band.stale(instance, instance == null ? null : instance.context, app)) {
            instance = new DataProcessing(app);
        }
        return instance;
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        sleepListener = listener;
    }

    public void setOnRateListener(RateChangeListener listener) {
        rateListener = listener;
    }

    public void setOnBloodPressureListener(BloodPressureChangeListener listener) {
        bloodPressureListener = listener;
    }
}
