/*
 * Shows a cancelable date dialog limited to a window of days ending at a base time from
 * DateTimeConverterFunction. It then reports the choice to the host in the same way
 * CustomDatePicker does. showDatePicker(days) sets the picker's bounds before showing the dialog.
 * onClick pads the month and day, formats the date with the stored "date_format", and calls
 * getDate on the host, which must be a Context implementing CustomDatePickerInterface. Both calls
 * share the Dialog and DatePicker fields.
 */
package com.fenterex.picker;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.fenterex.R;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomLimitedDatePicker implements android.view.View.OnClickListener {

    private int view_id;
    private DatePicker date_picker;
    private Dialog dateDialog=null;
    /**
     * Cast to Context for the Dialog and preferences and to CustomDatePickerInterface for the
     * result.
     */
    private Object host=null;

    public CustomLimitedDatePicker(int view_id, Object host) {
        this.host = host;
        this.view_id=view_id;
    }

    public void showDatePicker(int days){

        try{

            if(dateDialog ==null)
                dateDialog =new Dialog((Context) host);

            dateDialog.setContentView(R.layout.custom_date_picker);
            dateDialog.setTitle("Select Date");
            dateDialog.setCancelable(true);

            date_picker=(DatePicker)dateDialog.findViewById(R.id.date_picker);
            // Hides the calendar view and leaves only the spinners. The next lines make the picker
            // non-clickable and block focus from reaching its child views.
            date_picker.setCalendarViewShown(false);

            date_picker.setLongClickable(false);
            date_picker.setFocusable(false);
            date_picker.setClickable(false);
            date_picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

            // setMinDate and setMaxDate take epoch milliseconds. The factor 1000L keeps this
            // multiplication in long arithmetic.
            long dbDateInMilli=DateTimeConverterFunction.getDefaultSecond()*1000L;

            // allow selecting only the last `days` days, up to today
            long fromDateInMilli=dbDateInMilli-((days-1)* 24L * 60 * 60 * 1000);

            // The lower bound is days-1 whole days of 86,400,000 ms before the base, so days = 7
            // allows 7 dates inclusive and days = 1 sets min equal to max. The 24L keeps the
            // product long; as int it would overflow once days-1 reaches 25 (2,160,000,000 >
            // 2,147,483,647).
            date_picker.setMinDate(fromDateInMilli);

            // The upper bound is the base time itself.
            date_picker.setMaxDate(dbDateInMilli);

            // Shown only after both bounds are set, so the picker opens already limited to the
            // range.
            dateDialog.show();

            Button submit_time=(Button)dateDialog.findViewById(R.id.submit_date);
            Button cancel=(Button)dateDialog.findViewById(R.id.cancel);


            submit_time.setOnClickListener(this);
            cancel.setOnClickListener(this);


        }catch(Exception e){

            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {

        switch(view.getId()){

            case R.id.submit_date:{

                String month=null,day=null,year=null,unformatedTime;

                // Months are 0-based, so +1 gives the calendar month, padded to two digits for
                // "MM".
                if((date_picker.getMonth()+1) <10)
                    month="0"+Integer.toString(date_picker.getMonth()+1);
                else
                    month=Integer.toString(date_picker.getMonth()+1);

                if( date_picker.getDayOfMonth()<10)
                    day="0"+date_picker.getDayOfMonth();
                else
                    day=Integer.toString(date_picker.getDayOfMonth());

                year=Integer.toString(date_picker.getYear());

                unformatedTime=month+"/"+day+"/"+year;

                Log.i("info", "month :" + month);
                Log.i("info", "day :" + day);
                Log.i("info", "year :" + year);

                // This cast is outside any try, so a host not implementing the interface throws
                // here.
                CustomDatePickerInterface dateInterface=(CustomDatePickerInterface)host;
                String date= getProfileTypeDate(unformatedTime);
                Log.i("info", "date1111 " +date);
                // Sends the year, the padded month and day, and the preference-formatted string,
                // which is null if formatting failed.
                dateInterface.getDate(view_id,year,month,day,date);


                // Clearing the field makes the next show build a new Dialog. A back-key dismissal
                // leaves the field set.
                if (dateDialog != null){
                    dateDialog.dismiss();
                    dateDialog = null;
                }
                break;

            }

            case R.id.cancel:{
                if (dateDialog != null) {
                    dateDialog.dismiss();
                    dateDialog = null;
                }
                break;
            }
        }

    }

    /**
     * Reformats the MM/dd/yyyy string with the "date_format" preference in the default locale.
     * Exceptions are printed and null is returned.
     */
    public String getProfileTypeDate(String unformatedTime){
        AppPreferences mPrefs=null;
        final String DATE_FORMAT_NOW = "MM/dd/yyyy";
        String targetDateFormat,formattedDate=null;
        try{
                mPrefs=AppPreferences.getAppPreferences((Context )host);
                targetDateFormat=mPrefs.getStringValue("date_format","");

                DateFormat originalFormat = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);

                DateFormat targetFormat = new SimpleDateFormat(targetDateFormat);


                Date date=null;
                try {
                    date = originalFormat.parse(unformatedTime);

                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                formattedDate = targetFormat.format(date);


            Log.i("info", "start date :" + formattedDate);
        }catch(Exception e){
                e.printStackTrace();
            }
        return formattedDate;
    }

}
