/*
 * Holds one date's data usage in megabytes and time in seconds, plus month totals that are filled
 * in after construction by the setters.
 */
package com.zaldalin.fac.connect.product.models;

import java.util.Date;

public class SessionInfoEntryModel {

    private Date date;
    private float mBForDay;
    /**
     * Stays 0 until setMBForMonth is called, because the constructor fills only the day values.
     */
    private float mBForMonth;
    private long secondsForDay;
    private long secondsForMonth;

    /**
     * usageMB and time become the day totals. The month totals must be set separately.
     */
    public SessionInfoEntryModel(Date date, float usageMB, long time) {
        this.date = date;
        this.mBForDay = usageMB;
        this.secondsForDay = time;
    }

    public Date getDate() {
        return date;
    }

    public float getMBForDay() {
        return mBForDay;
    }

    public float getMBForMonth() {
        return mBForMonth;
    }

    public long getSecondsForDay() {
        return secondsForDay;
    }

    public long getSecondsForMonth() {
        return secondsForMonth;
    }

    public void setMBForMonth(float mBForMonth) {
        this.mBForMonth = mBForMonth;
    }

    public void setSecondsForMonth(long secondsForMonth) {
        this.secondsForMonth = secondsForMonth;
    }
}
