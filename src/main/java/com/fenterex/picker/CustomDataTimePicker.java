/*
 * Shows a dialog with a date picker and a time picker, and on Submit hands the chosen moment back
 * to the host, which must be an Activity implementing CustomDateTimepickerInterface.
 * showDateTimePicker builds the dialog and stores the TimePicker in a field. onClick then reads
 * both pickers, builds an "MM/dd/yyyy" date and a 12-hour time string, parses them together, and
 * passes the converted value plus a preference-formatted date-time to getDateAndTime. The time
 * helpers read the stored TimePicker, so they give output only after showDateTimePicker has run.
 * Submit and Cancel both dismiss the dialog and clear its field.
 */
package com.fenterex.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenterex.R;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomDataTimePicker implements  android.view.View.OnClickListener {

    private int view_id;
    /**
     * Held as Object and cast at each use: to Context for the Dialog and preferences, to Activity
     * for the Application, and to CustomDateTimepickerInterface for the result. A host of any
     * other type throws ClassCastException at that cast.
     */
    private Object host=null;
    /**
     * Null until the first show and again after Submit or Cancel. A non-null value is reused by
     * showDateTimePicker.
     */
    private Dialog dialog=null;
    private TimePicker time_picker;
    /**
     * Only sets the TimePicker's display mode. The output string's 12- or 24-hour form is chosen
     * separately in getProfileTypeDateTime.
     */
    private boolean is24HourView;


    public CustomDataTimePicker(int view_id, Object host,boolean is24HourView) {
        this.host = host;
        this.view_id=view_id;
        this.is24HourView=is24HourView;
    }

    public void showDateTimePicker(){
        try{

            // An existing Dialog is reused, but setContentView below replaces its content. That is
            // why the picker and buttons are looked up and the listeners rebound on every call.
            if(dialog ==null)
                dialog =new Dialog((Context) host);

            dialog.setContentView(R.layout.custom_date_time_picker);
            dialog.setTitle("Set Date & Time");
            // Not cancelable, so the back key does not close it; only the two buttons handled in
            // onClick dismiss it.
            dialog.setCancelable(false);
            dialog.show();

            time_picker=(TimePicker)dialog.findViewById(R.id.time_picker);
            // Changes only how the picker is displayed. getCurrentHour still returns 0 to 23,
            // which both time helpers rely on.
            time_picker.setIs24HourView(is24HourView);
            Button submit_date_and_time=(Button)dialog.findViewById(R.id.submit_date_and_time);
            Button cancel=(Button)dialog.findViewById(R.id.cancel);

            submit_date_and_time.setOnClickListener(this);
            cancel.setOnClickListener(this);

            }catch(Exception e){
            // Exceptions are printed and not rethrown to the caller.
            e.printStackTrace();
        }

    }



    @Override
    public void onClick(View view) {

        switch(view.getId()){

            case R.id.submit_date_and_time:{

                // This cast is outside any try, so a host that is not an Activity throws from
                // onClick.
                final ApplicationClass app= (ApplicationClass)((Activity)host).getApplication();

                // Gives a 12-hour string such as "01:30 PM", the shape the "hh:mm a" parser below
                // expects.
                String format12Time=get12HourFormatTime();
               DatePicker date_picker = (DatePicker)dialog.findViewById(R.id.date_picker);
                    String month=null,day=null,year=null,dbFormatDate;

                    // DatePicker months are 0-based, so +1 gives the calendar month. Index 2
                    // becomes 3 and is padded to "03" to fit "MM".
                    if((date_picker.getMonth()+1) <10)
                        month="0"+Integer.toString(date_picker.getMonth()+1);
                    else
                        month=Integer.toString(date_picker.getMonth()+1);

                    // Days below 10 are zero-padded, so 5 becomes "05" for "dd".
                    if( date_picker.getDayOfMonth()<10)
                        day="0"+date_picker.getDayOfMonth();
                    else
                        day=Integer.toString(date_picker.getDayOfMonth());

                    year=Integer.toString(date_picker.getYear());


                    dbFormatDate=month+"/"+day+"/"+year;

                    Log.i("info", "month :" + month);
                    Log.i("info", "day :" + day);
                    Log.i("info", "year :" + year);
                    Log.i("info", "dbFormatDate :" + dbFormatDate);



                    CustomDateTimepickerInterface dateTimeInterface=(CustomDateTimepickerInterface)host;

                    // Joins the two parts, for example "03/05/<year> 01:30 PM", which matches the
                    // parse pattern that follows.
                    String dbFormattedDateTime=dbFormatDate+" "+format12Time;
                    Log.i("info", "dbFormattedDateTime :" + dbFormattedDateTime);

                    // "AM"/"PM" are built as English text, so parse with an English locale
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
                    Date dbFormatDateTime1=null;

                    try {
                         dbFormatDateTime1 = (Date)formatter.parse(dbFormattedDateTime);
                    }
                    catch (Exception e) {	}

                    Log.i("info", "dbFormatDateTime1 :" + dbFormatDateTime1);

                    new CommonFunction();

                    // Appending "" turns the converter's result into the String delivered as
                    // zoneFormattedDateTime.
                    String zoneFormattedDateime=DateTimeConverterFunction.getSecondFromDate(dbFormatDateTime1)+"";

                    Log.i("info", "zone formatted date time :" + zoneFormattedDateime);

                    // Builds the display string separately. It reuses only the date part and
                    // re-reads the time picker, choosing 12 or 24 hours from the app setting
                    // rather than from is24HourView.
                    String formatttedDateTime= getProfileTypeDateTime(dbFormatDate,app);

                    // Start and end time are sent as empty strings. The host also receives the
                    // year, the padded month and day, the converted value and the display string.
                    dateTimeInterface.getDateAndTime(view_id,"","",year, month, day, zoneFormattedDateime,formatttedDateTime);

                    // Clearing the field makes the next showDateTimePicker construct a new Dialog.
                    if (dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                   break;
             }
            case R.id.cancel:{


                    // Cancel closes the dialog without calling the host.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                }

        }



    }

    /**
     * Reparses the MM/dd/yyyy date and reformats it with the pattern stored under "date_format".
     * It then appends the time, in 12-hour form when app.getTimeFormat() equals "12 Hours"
     * ignoring case, otherwise in 24-hour form. For example, a stored "dd-MM-yyyy" turns "03/05/…"
     * into "05-03-…", followed by "13:30" in 24-hour mode. Any exception is printed and null is
     * returned.
     */
    public String getProfileTypeDateTime(String unformatedDate,ApplicationClass app){
        AppPreferences mPrefs=AppPreferences.getAppPreferences((Context )host);
        final String DATE_FORMAT_NOW = "MM/dd/yyyy";
        String targetDateFormat,formattedDate,formattedDateTime=null,formattedTime;
       try{
                targetDateFormat=mPrefs.getStringValue("date_format","");

                if(app.getTimeFormat().equalsIgnoreCase("12 Hours"))
                        formattedTime=get12HourFormatTime();
                else
                        formattedTime=get24HourFormatTime();


                // The source is parsed with an English locale to match the numeric input. The
                // target pattern uses the device default locale, so any month or day names follow
                // it.
                DateFormat originalFormat = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat(targetDateFormat);
                Date date=null;
                try {
                    date = originalFormat.parse(unformatedDate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
                formattedDate = targetFormat.format(date);
                formattedDateTime= formattedDate+" "+formattedTime;

                Log.i("info", "formatted date :" + formattedDate);
                Log.i("info", "formatted date time :" + formattedDateTime);
            }catch(Exception e){
                e.printStackTrace();
            }
        return formattedDateTime;
    }


    /**
     * Pads the picker's 0–23 hour and its minute to two digits each, so 7 and 5 give "07:05". If
     * the picker field is unset, the exception is printed and null is returned.
     */
    public String get24HourFormatTime(){

        int  hourOfDay,minute;
        String strHrsToShow=null,strMinsToShow=null,dbFormatTime=null;

        try{

            hourOfDay = time_picker.getCurrentHour();
            minute=time_picker.getCurrentMinute();

            if(hourOfDay<10)
                strHrsToShow="0"+hourOfDay;
            else
                strHrsToShow=Integer.toString(hourOfDay);

            if((minute)<10)
                strMinsToShow="0"+minute;
            else
                strMinsToShow=Integer.toString(minute);


            dbFormatTime=strHrsToShow+":"+strMinsToShow;

            }catch(Exception e){

            e.printStackTrace();

            }

        return dbFormatTime;
    }

    /**
     * Puts the picked hour and minute into a Calendar and reads back AM_PM and HOUR (0–11). For
     * example, 13:30 gives HOUR 1 and PM, so the result is "01:30 PM". Returns null on any
     * exception.
     */
    public String get12HourFormatTime(){

        // intHrsToShow starts at 12 and keeps that value when HOUR reads 0.
        int  hourOfDay,intHrsToShow=12,minute;
        String am_pm="",
                strHrsToShow=null,strMinsToShow=null,dbFormatTime=null;

        try{

            hourOfDay = time_picker.getCurrentHour();
            minute=time_picker.getCurrentMinute();

            // Only the hour and minute fields are read back, so the current date held by the
            // Calendar does not affect the result.
            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            datetime.set(Calendar.MINUTE, minute);


            if (datetime.get(Calendar.AM_PM) == Calendar.AM){
                am_pm = "AM";
            }
            else if (datetime.get(Calendar.AM_PM) == Calendar.PM){
                am_pm = "PM";
            }
            // midnight and noon show as 12 rather than 0
            if(datetime.get(Calendar.HOUR) !=0){
                intHrsToShow=datetime.get(Calendar.HOUR);
            }


            if((intHrsToShow)<10)
                strHrsToShow="0"+intHrsToShow;
            else
                strHrsToShow=Integer.toString(intHrsToShow);

            if(datetime.get(Calendar.MINUTE)<10)
                strMinsToShow="0"+Integer.toString(datetime.get(Calendar.MINUTE));
            else
                strMinsToShow=Integer.toString(datetime.get(Calendar.MINUTE));


            // The exact "hh:mm a" layout with English AM/PM text is what the parser in onClick
            // reads.
            dbFormatTime=strHrsToShow+":"+strMinsToShow+" "+am_pm;


            Log.i("info", "strHrsToShow :" +  strHrsToShow);
            Log.i("info", "strMinsToShow :" + strMinsToShow);
            Log.i("info", "am_pm :" + am_pm);
            Log.i("info", "dbFormatTime :" + dbFormatTime);
            Log.i("info", "hour :" + hourOfDay);
            Log.i("info", "minute :" + minute);

            }catch(Exception e){

            e.printStackTrace();

            }

       return dbFormatTime;
    }


}
