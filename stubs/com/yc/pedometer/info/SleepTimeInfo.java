// Stand-in for the band SDK's com.yc.pedometer.info.SleepTimeInfo: one night's sleep summary, all
// values in minutes (beginTime and endTime as minutes of the day).
package com.yc.pedometer.info;

public class SleepTimeInfo {
    private final int sleepTotalTime;
    private final int deepTime;
    private final int lightTime;
    private final int awakeTime;
    private final int beginTime;
    private final int endTime;

    public SleepTimeInfo(int sleepTotalTime, int deepTime, int lightTime, int awakeTime, int beginTime, int endTime) {
        this.sleepTotalTime = sleepTotalTime;
        this.deepTime = deepTime;
        this.lightTime = lightTime;
        this.awakeTime = awakeTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getSleepTotalTime() {
        return sleepTotalTime;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
