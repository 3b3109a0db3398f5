/*
 * Callback through which CustomDataTimePicker hands the picked date and time to its host.
 */
package com.fenterex.picker;

public interface  CustomDateTimepickerInterface {
    public void getDateAndTime(int view_id, String start_time, String end_time, String yr, String mnth, String day, String zoneFormattedDateTime, String date);
}
