/*
 * Callback through which the date pickers hand the chosen date to their host.
 */
package com.fenterex.picker;

public interface CustomDatePickerInterface {
    public void getDate(int view_id,String yr,String mnth,String day,String date);
}
