/*
 * Shows a cancelable single-date dialog and, on Submit, reports the picked day to the host, which
 * must be a Context implementing CustomDatePickerInterface. showDatePicker builds the dialog and
 * keeps the DatePicker in a field. onClick reads that field into padded month, day and year
 * strings, formats the date with the stored preference via getProfileTypeDate, and calls getDate.
 * Submit and Cancel both dismiss the dialog and clear its field.
 */
package com.fenterex.picker;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.fenterex.R;
import com.fenterex.preferences.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomDatePicker implements android.view.View.OnClickListener {

    private int view_id;
    private Object host=null;
    /**
     * Cleared only by the two buttons. Closing with the back key leaves it set, so the next show
     * reuses that Dialog and resets its content.
     */
    private Dialog dateDialog=null;
    private DatePicker date_picker;

    public CustomDatePicker(int view_id, Object host) {
        this.host = host;
        this.view_id=view_id;
    }

    public void showDatePicker(){

        try{

            if(dateDialog ==null)
                dateDialog =new Dialog((Context) host);

            dateDialog.setContentView(R.layout.custom_date_picker);
            dateDialog.setTitle("Set Date");
            dateDialog.setCancelable(true);
            dateDialog.show();

            date_picker=(DatePicker)dateDialog.findViewById(R.id.date_picker);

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

                // Months are 0-based, so index 0 becomes 1 and is padded to "01".
                if((date_picker.getMonth()+1) <10)
                    month="0"+Integer.toString(date_picker.getMonth()+1);
                else
                    month=Integer.toString(date_picker.getMonth()+1);

                if( date_picker.getDayOfMonth()<10)
                    day="0"+date_picker.getDayOfMonth();
                else
                    day=Integer.toString(date_picker.getDayOfMonth());

                year=Integer.toString(date_picker.getYear());

                // Holds the date as MM/dd/yyyy, the exact pattern getProfileTypeDate parses.
                unformatedTime=month+"/"+day+"/"+year;

                Log.i("info", "month :" + month);
                Log.i("info", "day :" + day);
                Log.i("info", "year :" + year);

                // This cast is outside any try, so a host not implementing the interface throws
                // here.
                CustomDatePickerInterface dateInterface=(CustomDatePickerInterface)host;
                String date= getProfileTypeDate(unformatedTime);
                Log.i("info", "date1111 " +date);
                // The host receives the year, the padded month and day, and the display string,
                // which is null if formatting failed.
                dateInterface.getDate(view_id,year,month,day,date);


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
     * Parses the MM/dd/yyyy input with an English locale and reformats it with the "date_format"
     * preference in the default locale. For example, "dd/MM/yyyy" swaps the first two fields.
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
