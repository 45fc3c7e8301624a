// Stand-in for the band SDK's com.yc.pedometer.info.Rate24HourDayInfo: one heart-rate sample of
// the band's 24-hour monitoring (its day is the key it is saved under in UTESQLOperate).
package com.yc.pedometer.info;

public class Rate24HourDayInfo {
    private final int time;
    private final int rate;

    /** @param time minutes of the day; @param rate beats per minute */
    public Rate24HourDayInfo(int time, int rate) {
        this.time = time;
        this.rate = rate;
    }

    public int getTime() {
        return time;
    }

    public int getRate() {
        return rate;
    }
}
