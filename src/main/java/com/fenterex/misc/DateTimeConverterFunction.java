/*
 * Static helpers that convert between date-time strings, java.util.Date values and epoch seconds
 * using SimpleDateFormat, with either a pattern passed in or the fixed DATEFORMAT. Moves between
 * time zones are delegated to TimeZoneConverter.updateTimeZone, with Etc/UTC as one side. Most
 * methods print errors and return a fallback (0, null or an empty string) instead of throwing, so
 * callers must check for those values. Parsing and formatting use the device's default zone and
 * locale unless a zone is set explicitly.
 */
package com.fenterex.misc;

import android.net.ParseException;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeConverterFunction {
	/**
	 * Month/day/year with a 12-hour clock (hh is 01 to 12) followed by the AM/PM marker; the
	 * no-pattern StringDateToDate and GetUTCdatetimeAsString use the same layout.
	 */
	public static final String
	DATEFORMAT="MM/dd/yyyy hh:mm:ss a";
	
	/**
	 * Compares the text case-insensitively without parsing, so the same moment written in two
	 * formats is not equal. A null first argument throws NullPointerException.
	 */
	public static boolean isDateSame(String newSelecDate,String alertCreatedDate)
	{
		if(newSelecDate.equalsIgnoreCase(alertCreatedDate))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public static String todayDate(String dateFormat)
	{
		Date date = new Date(); //Takes current date
		SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat);
		String todayDate = sdfDate.format(date);
		return todayDate;
	}
	
	/**
	 * Only "12 HOURS", in any case, selects hh with an AM/PM marker. Every other value selects kk,
	 * which counts hours 1 to 24, so "MM/dd/yyyy" with "24 HOURS" gives "MM/dd/yyyy kk:mm:ss". A
	 * null timeFormat throws.
	 */
	public static String profileBaseDateTimeFormat(String dateFormat,String timeFormat)
	{
		String pattern;
		
		if(timeFormat.equalsIgnoreCase("12 HOURS"))
		{
			pattern=dateFormat+" hh:mm:ss a";	
		}else
		{
			pattern=dateFormat+" kk:mm:ss";
		}
		
		return pattern;
	}
	
	public static String profileBaseTimeFormat(String timeFormat)
	{
		String pattern;
		
		if(timeFormat.equalsIgnoreCase("12 HOURS"))
		{
			pattern="hh:mm:ss a";	
		}else
		{
			pattern="kk:mm:ss";
		}
		
		return pattern;
	}
	
	
	/**
	 * Integer division drops the milliseconds, so the result is whole epoch seconds.
	 */
	public static long getDefaultSecond()
	{
   	    long second= 0;
		try
		{   	
			Date date = new Date();

			// Creating Calendar instance
	        Calendar lCDateTime = Calendar.getInstance();
	        // Getting calendar date and time in millisec and converting it to sec
	        lCDateTime.setTime(date);
	        second= lCDateTime.getTimeInMillis() / 1000;

		}catch(Exception e)
		{
			e.printStackTrace();
		}
        return second;
	}
	
	/**
	 * Returns 0 when parsing fails, the same value as the epoch itself. A java.text.ParseException
	 * from parse is caught by the general Exception handler.
	 */
	public static long getDateTimeInSeconds(String dateTimeFormat,String strDateTime)
	{
		Log.i("info","strDateTime "+strDateTime);
		long starDateTimeInSec = 0;
		DateFormat formatter = new SimpleDateFormat(dateTimeFormat);  // Source date format

	    try
		{
	    	// Parsing the date
			 Date date = formatter.parse(strDateTime);

			 starDateTimeInSec=getSecondFromDate(date);

		} 
	    catch (ParseException e)
		{
			e.printStackTrace();
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
		return starDateTimeInSec; 
	}
	
	/**
	 * Unlike the other helpers this method is not static, so it needs an instance. It reparses
	 * from current_format into dateTimeFormat and returns "" on failure.
	 */
	public String getDateTimeInSecond(String dateTimeFormat,String strDateTime,String current_format)
	{
		Log.i("info","strDateTime "+strDateTime);
		String output = "";	
		DateFormat formatter = new SimpleDateFormat(current_format);  // Source date format
		DateFormat targetFormat = new SimpleDateFormat(dateTimeFormat);  // The desired format

	    try
		{
	    	// Parsing the date
			 Date date = formatter.parse(strDateTime);

			 // Formatting datetime to the desired format
			 output = targetFormat.format(date);

		} 
	    catch (ParseException e)
		{
			e.printStackTrace();
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
		return output; 
	}
	
	public static Date getDateFromSecond(long second)
	{
		Date date = null;
		// Multiplying by 1000L keeps the arithmetic in long, so large second counts do not wrap.
		long milliseconds = second*1000L;
		try
		{
			date=new Date(milliseconds);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * @return the date as shown in the given time zone, parsed back into a Date
	 */
	public static Date GetUTCdatetimeAsDate(final String myTimeZone,Date date)
	{
	    // The string is parsed back in the default zone, so the resulting Date is shifted by the
	    // offset between myTimeZone and the device's zone.
	    return StringDateToDate(GetUTCdatetimeAsString(myTimeZone,date));
	}
	/**
	 * @return the date formatted as "MM/dd/yyyy hh:mm:ss a" in the given time zone
	 */
	public static String GetUTCdatetimeAsString(String myTimeZone,Date date)
	{
	    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	    // TimeZone.getTimeZone returns GMT for an unrecognised id, so a mistyped zone silently
	    // yields GMT time.
	    sdf.setTimeZone(TimeZone.getTimeZone(myTimeZone));
	    String utcTime = sdf.format(date);
	    Log.i("info", "utcTime "+utcTime);
	    return utcTime;
	}
	public static Date StringDateToDate(String StrDate) 
	{
	     Date dateToReturn = null;
	     // Parses in the default zone and locale; a string not matching the pattern leaves null.
	     SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	     try {
	    	 try 
	    	 {
	             dateToReturn = (Date)dateFormat.parse(StrDate);
	         } catch (java.text.ParseException e) 
	         {
	             e.printStackTrace();
	         }
	     } catch (ParseException e) 
	     {
	         e.printStackTrace();
	     }
	     Log.i("info", "dateToReturn "+dateToReturn);
	     return dateToReturn;
	 }
	
	/**
	 * The DATEFORMAT parameter hides the class constant, so the caller's pattern is used here.
	 */
	public static Date StringDateToDate(String StrDate,String DATEFORMAT) 
	{
	     Date dateToReturn = null;
	     SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
	     try {
	    	 try 
	    	 {
	             dateToReturn = (Date)dateFormat.parse(StrDate);
	         } catch (java.text.ParseException e) 
	         {
	             e.printStackTrace();
	         }
	     } catch (ParseException e) 
	     {
	         e.printStackTrace();
	     }
	     Log.i("info", "dateToReturn "+dateToReturn);
	     return dateToReturn;
	 }
	public static String getCurrentDateTime(String fromTZ){
		String currentDateTime=null;
		try {
			Date today = new Date();
			String toTZ = "Etc/UTC";
			TimeZoneConverter tz = new TimeZoneConverter();
			// Passes the current moment to TimeZoneConverter with fromTZ as source and Etc/UTC as
			// target, formatted with DATEFORMAT; the result is null if that call throws.
			currentDateTime= tz.updateTimeZone(today, fromTZ, toTZ,	DATEFORMAT);// MM/dd/yyyy hh:mm:ss a

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentDateTime;		
	}
	public static long getSecondFromDate(Date date)
	{
		long second=0;
		try
		{
			// Creating Calendar instance
	        Calendar lCDateTime = Calendar.getInstance();
	        lCDateTime.setTime(date);
	        // Epoch time in seconds
	        second = lCDateTime.getTimeInMillis() / 1000;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return second;
	}
	public static String getLocalDateTime(String toTz,Date today)
	{
		String date=null;
		try
		{
			// timezone convertion of date created
			String fromTz = "Etc/UTC";
			TimeZoneConverter tz=new TimeZoneConverter();
			// Converts in the opposite direction from getCurrentDateTime, from Etc/UTC to toTz,
			// and drops the seconds from the output.
			date=tz.updateTimeZone(today, fromTz, toTz, "MM/dd/yyyy hh:mm a");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Expects time as "hours:minutes" and returns hr hours minus that time. For hr = 8 and
	 * "05:30", 28800 - (18000 + 1800) = 9000 seconds, formatted as "2:30". A string without ":" or
	 * with non-numeric parts throws, because nothing here catches the exception.
	 */
	public static String getTimeDiffernce(int hr, String time)
	{
		String str[] = time.split(":");
		long temp[]={Long.parseLong(str[0]),Long.parseLong(str[1])};
		
		return getFormattedTime((hr * 60 * 60) - (temp[0] * 60*60 + temp[1] * 60));
	}
	/**
	 * Minutes are not zero-padded, so 3900 seconds gives "1:5". Inputs of -3600 or less make hours
	 * negative and return "0:0".
	 */
	public static String getFormattedTime(long seconds){
		 int hours = (int) seconds / 60 / 60;
		 int minute=(int)(seconds - (hours * 60 * 60)) / 60;
		 if(hours < 0)
		 {
			 return "0:0";
		 }
		 return hours+":"+minute;
	}
	/**
	 * Returns "" when parsing fails, so the caller cannot tell a bad input from an empty result.
	 */
	public static String convertDateFormat(String selectedDate,String read,String write)
	{
		DateFormat readFormat = new SimpleDateFormat(read);
		DateFormat writeFormat = new SimpleDateFormat(write);
		
		Date date;
		String formattedDate="";
		try
		{
			date = readFormat.parse(selectedDate);

			 if(date != null)
			 {
				 formattedDate = writeFormat.format(date);
			 }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return formattedDate;
	}
	/**
	 * Formats only the calendar date in the default zone, so the same second can show a different
	 * day on devices in different zones.
	 */
	public static String getDateStringFromSecond(long second)
	{
		String formattedDate = null;
		try{
			SimpleDateFormat readFormat = new SimpleDateFormat("MM/dd/yyyy");
			long milliseconds = second*1000L;
			Date date = new Date(milliseconds);
			formattedDate = readFormat.format(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		return formattedDate;
	}
}
