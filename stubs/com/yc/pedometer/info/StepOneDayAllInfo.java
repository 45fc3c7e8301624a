// Stand-in for the band SDK's com.yc.pedometer.info.StepOneDayAllInfo: one day's step record with
// its totals (calories in kcal, distances in km) and its hourly entries.
package com.yc.pedometer.info;

import java.util.ArrayList;
import java.util.List;

public class StepOneDayAllInfo {
    private final String calendar;
    private final int step;
    private final float calories;
    private final float distance;
    private final float walkCalories;
    private final float walkDistance;
    private final float runCalories;
    private final float runDistance;
    private final ArrayList<StepOneHourInfo> stepOneHourArrayInfo;

    /** @param calendar the day, yyyyMMdd; @param hours the hourly entries (null for none) */
    public StepOneDayAllInfo(String calendar, int step, float calories, float distance,
                             float walkCalories, float walkDistance, float runCalories, float runDistance,
                             List<StepOneHourInfo> hours) {
        this.calendar = calendar;
        this.step = step;
        this.calories = calories;
        this.distance = distance;
        this.walkCalories = walkCalories;
        this.walkDistance = walkDistance;
        this.runCalories = runCalories;
        this.runDistance = runDistance;
        this.stepOneHourArrayInfo = hours == null ? new ArrayList<>() : new ArrayList<>(hours);
    }

    public String getCalendar() {
        return calendar;
    }

    public int getStep() {
        return step;
    }

    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    public float getWalkCalories() {
        return walkCalories;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public float getRunCalories() {
        return runCalories;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public ArrayList<StepOneHourInfo> getStepOneHourArrayInfo() {
        return stepOneHourArrayInfo;
    }
}
