/*
 * Holder of two strings, date1 and time1, set by its constructor.
 */
package com.mimerex.objects;

public class TodaysReports {

    public String date1, time1;

    public TodaysReports(String date, String time) {

        this.date1 = date;
        this.time1 = time;
    }
}
