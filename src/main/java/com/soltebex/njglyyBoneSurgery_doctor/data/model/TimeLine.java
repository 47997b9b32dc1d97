/*
 * Groups timeline points under a year string; time_line stays null when the server omits it, so
 * callers must check it before iterating.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.model;

import java.util.List;

/**
 * One year of a patient's follow-up timeline.
 */
public class TimeLine {
    private String year;
    private List<TimeLinePoint> time_line;

    public String getYear() {
        return year;
    }

    public List<TimeLinePoint> getTime_line() {
        return time_line;
    }
}
