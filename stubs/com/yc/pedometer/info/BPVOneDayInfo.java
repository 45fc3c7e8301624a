// Stand-in for the band SDK's com.yc.pedometer.info.BPVOneDayInfo: one blood-pressure reading
// (its day is the key it is saved under in UTESQLOperate). "hight" is the SDK's spelling.
package com.yc.pedometer.info;

public class BPVOneDayInfo {
    private final int hightBloodPressure;
    private final int lowBloodPressure;
    private final int bloodPressureTime;

    /** @param hightBloodPressure systolic; @param lowBloodPressure diastolic; @param bloodPressureTime minutes of the day */
    public BPVOneDayInfo(int hightBloodPressure, int lowBloodPressure, int bloodPressureTime) {
        this.hightBloodPressure = hightBloodPressure;
        this.lowBloodPressure = lowBloodPressure;
        this.bloodPressureTime = bloodPressureTime;
    }

    public int getHightBloodPressure() {
        return hightBloodPressure;
    }

    public int getLowBloodPressure() {
        return lowBloodPressure;
    }

    public int getBloodPressureTime() {
        return bloodPressureTime;
    }
}
