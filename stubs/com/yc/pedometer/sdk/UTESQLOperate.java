// Stand-in for the band SDK's com.yc.pedometer.sdk.UTESQLOperate: the band's records, which the
// real SDK keeps in its SQLite database, kept in memory by day (yyyyMMdd): steps per day with their
// hourly entries, 24-hour heart-rate samples, blood-pressure readings, sleep per day.
// The query methods are the SDK's; the save methods stand for what the band writes during a sync,
// for tests and runs to play the band.
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.BPVOneDayInfo;
import com.yc.pedometer.info.Rate24HourDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UTESQLOperate {
    private static UTESQLOperate instance;

    private final Context context;
    private final TreeMap<String, StepOneDayAllInfo> steps = new TreeMap<>();
    private final TreeMap<String, TreeMap<Integer, Rate24HourDayInfo>> rates = new TreeMap<>();
    private final TreeMap<String, TreeMap<Integer, BPVOneDayInfo>> bloodPressure = new TreeMap<>();
    private final TreeMap<String, SleepTimeInfo> sleep = new TreeMap<>();

    private UTESQLOperate(Context context) {
        this.context = context;
    }

    /** One per Application (see Band). */
    public static synchronized UTESQLOperate getInstance(Context context) {
        Context app = Band.app(context);
        if (Band.stale(instance, instance == null ? null : instance.context, app)) {
            instance = new UTESQLOperate(app);
        }
        return instance;
    }

    // --- what a band sync writes ---

    /** Stores the day's step record under its calendar (yyyyMMdd), replacing that day's record. */
    public synchronized void saveStepInfo(StepOneDayAllInfo info) {
        steps.put(info.getCalendar(), info);
    }

    /** Adds the day's heart-rate samples; a sample at a time already stored replaces it. */
    public synchronized void saveRate24Hour(String day, Rate24HourDayInfo... samples) {
        TreeMap<Integer, Rate24HourDayInfo> byTime = rates.computeIfAbsent(day, k -> new TreeMap<>());
        for (Rate24HourDayInfo s : samples) {
            byTime.put(s.getTime(), s);
        }
    }

    /** Adds the day's blood-pressure readings; a reading at a time already stored replaces it. */
    public synchronized void saveBloodPressure(String day, BPVOneDayInfo... readings) {
        TreeMap<Integer, BPVOneDayInfo> byTime = bloodPressure.computeIfAbsent(day, k -> new TreeMap<>());
        for (BPVOneDayInfo r : readings) {
            byTime.put(r.getBloodPressureTime(), r);
        }
    }

    /** Stores the sleep of the night ending on day, replacing that day's record. */
    public synchronized void saveSleepInfo(String day, SleepTimeInfo info) {
        sleep.put(day, info);
    }

    // --- the SDK's queries ---

    /** Every day's step record, oldest day first. */
    public synchronized List<StepOneDayAllInfo> queryRunWalkAllDay() {
        return new ArrayList<>(steps.values());
    }

    /** The day's step record, or null. */
    public synchronized StepOneDayAllInfo queryRunWalkInfo(String day) {
        return steps.get(day);
    }

    /** Every heart-rate sample, by day then time. */
    public synchronized List<Rate24HourDayInfo> query24HourRateAllInfo() {
        List<Rate24HourDayInfo> all = new ArrayList<>();
        for (TreeMap<Integer, Rate24HourDayInfo> day : rates.values()) {
            all.addAll(day.values());
        }
        return all;
    }

    /** The day's heart-rate samples by time (empty if none). */
    public synchronized List<Rate24HourDayInfo> query24HourRateDayInfo(String day) {
        return values(rates.get(day));
    }

    /** The day's blood-pressure readings by time, the latest last (empty if none). */
    public synchronized List<BPVOneDayInfo> queryBloodPressureOneDayInfo(String day) {
        return values(bloodPressure.get(day));
    }

    /** The day's sleep, or null. */
    public synchronized SleepTimeInfo querySleepInfo(String day) {
        return sleep.get(day);
    }

    /** The latest stored reading of the latest day with readings, or null (what a measurement reports). */
    synchronized BPVOneDayInfo latestBloodPressure() {
        for (Map.Entry<String, TreeMap<Integer, BPVOneDayInfo>> e = bloodPressure.lastEntry(); e != null;
             e = bloodPressure.lowerEntry(e.getKey())) {
            if (!e.getValue().isEmpty()) {
                return e.getValue().lastEntry().getValue();
            }
        }
        return null;
    }

    private static <T> List<T> values(TreeMap<Integer, T> byTime) {
        Collection<T> v = byTime == null ? null : byTime.values();
        return v == null ? new ArrayList<>() : new ArrayList<>(v);
    }
}
