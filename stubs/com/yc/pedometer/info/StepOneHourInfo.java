// Stand-in for the band SDK's com.yc.pedometer.info.StepOneHourInfo: the steps of one hour of a day.
package com.yc.pedometer.info;

public class StepOneHourInfo {
    private final int time;
    private final int step;

    /** @param time the hour's start as minutes of the day (e.g. 600 = 10:00); @param step its steps */
    public StepOneHourInfo(int time, int step) {
        this.time = time;
        this.step = step;
    }

    public int getTime() {
        return time;
    }

    public int getStep() {
        return step;
    }
}
