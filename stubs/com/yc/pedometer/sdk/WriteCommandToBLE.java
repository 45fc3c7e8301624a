// Stand-in for the band SDK's com.yc.pedometer.sdk.WriteCommandToBLE: the commands sent to the
// band. The stand-in band is always in reach and answers later on the main thread:
// - each sync reports its completion status to the ICallback of BLEServiceOperate's
//   BluetoothLeService, OnResult(true, status), with the codes BaseActivity.OnResult maps:
//   steps 2 (today's record, if stored, first goes to the step listener), 24-hour rate 82,
//   blood pressure 47, sleep 5 (the sleep listener is told first);
// - sendBloodPressureTestCommand(1) measures: the latest stored reading (UTESQLOperate) goes to
//   the blood-pressure listener with status 4; nothing if no reading is stored or
//   sendBloodPressureTestCommand(0) stopped it first;
// - every other command is accepted with no effect.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.BPVOneDayInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.utils.CalendarUtils;

public class WriteCommandToBLE {
    static final int STEP_SYNC_DONE = 2;
    static final int SLEEP_SYNC_DONE = 5;
    static final int BLOOD_PRESSURE_SYNC_DONE = 47;
    static final int RATE_24_HOUR_SYNC_DONE = 82;
    /** BloodPressureChangeListener status: measurement done. */
    static final int BLOOD_PRESSURE_MEASURED = 4;

    private static WriteCommandToBLE instance;

    private final Context context;
    private volatile boolean measuring;

    private WriteCommandToBLE(Context context) {
        this.context = context;
    }

    /** One per Application (see Band). */
    public static synchronized WriteCommandToBLE getInstance(Context context) {
        Context app = Band.app(context);
        if (Band.stale(instance, instance == null ? null : instance.context, app)) {
            instance = new WriteCommandToBLE(app);
        }
        return instance;
    }

    public void syncAllStepData() {
        Band.post(() -> {
            StepOneDayAllInfo today = UTESQLOperate.getInstance(context).queryRunWalkInfo(CalendarUtils.getCalendar(0));
            StepChangeListener listener = DataProcessing.getInstance(context).stepListener;
            if (today != null && listener != null) {
                listener.onStepChange(today);
            }
            answer(STEP_SYNC_DONE);
        });
    }

    public void sync24HourRate() {
        Band.post(() -> answer(RATE_24_HOUR_SYNC_DONE));
    }

    public void syncAllBloodPressureData() {
        Band.post(() -> answer(BLOOD_PRESSURE_SYNC_DONE));
    }

    public void syncAllSleepData() {
        Band.post(() -> {
            SleepChangeListener listener = DataProcessing.getInstance(context).sleepListener;
            if (listener != null) {
                listener.onSleepChange();
            }
            answer(SLEEP_SYNC_DONE);
        });
    }

    /** 1 starts a measurement (see above); 0 stops it: a measurement not yet reported reports nothing. */
    public void sendBloodPressureTestCommand(int start) {
        measuring = start == 1;
        if (start != 1) {
            return;
        }
        Band.post(() -> {
            if (!measuring) {
                return;
            }
            BPVOneDayInfo latest = UTESQLOperate.getInstance(context).latestBloodPressure();
            BloodPressureChangeListener listener = DataProcessing.getInstance(context).bloodPressureListener;
            if (latest != null && listener != null) {
                listener.onBloodPressureChange(latest.getHightBloodPressure(), latest.getLowBloodPressure(),
                        BLOOD_PRESSURE_MEASURED);
            }
        });
    }

    // Accepted with no effect.

    public void sendToQueryPasswardStatus() {
    }

    public void sendQQWeChatVibrationCommand(int times) {
    }

    public void sendUnitAndHourFormatToBLE(int unit, int hourFormat) {
    }

    public void sendKeyOpenDynamicOrStaticRate(int mode) {
    }

    public void open24HourRate(boolean open) {
    }

    public void sendSedentaryRemindCommand(int open, int minutes) {
    }

    public void sendStepLenAndWeightToBLE(int stepLen, int weight, int machineValue, int stepNum,
                                          boolean flag1, boolean flag2, int userType,
                                          boolean isNotKg, int age, boolean flag3) {
    }

    private void answer(int status) {
        ICallback callback = BLEServiceOperate.getInstance(context).getBleService().getICallback();
        if (callback != null) {
            callback.OnResult(true, status);
        }
    }
}
