package com.fenterex.misc;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/***
 * <p>
 * This class is provide method to get converted time according to time zone
 * </p>
 */
public class TimeZoneConverter {
	
	public static final String BASE_TIMEZONE = "GMT";
	public static final String HHMMSS 			= "HH:mm:ss";
	public static final String HHMM 			= "HH:mm";
	
	private final String MDY    					= "MM/dd/yyyy";
	private final String DMY    					= "dd/MM/yyyy";
	private final String YMD    					= "yyyy/MM/dd";
	
	
	/***
	 * <p>
	 * This method are converted time zone for date 
	 * @param dateObj : - which present in date object format
	 * @param fromTZ
	 * @param toTZ
	 * @param pattern -  pass specified pattern to format date and time for eg "dd/MM/yyyy HH:mm:ss"
	 * </p>
	 */
	public String updateTimeZone(Date dateObj,String fromTZ,String toTZ,String pattern){
		// Unlike the String overload, this overload uses toTZ as given.
		return timeZoneConvert(dateObj, fromTZ, toTZ, pattern);
	}
	
	
	/***
	 * <p>
	 * This method are converted time zone for string date; the destination time zone is always GMT
	 * @param dateStr : - which present in string date
	 * @param fromTZ
	 * @param toTZ
	 * @param pattern -  pass specified pattern to parse date and time for eg "dd/MM/yyyy HH:mm:ss"
	 */
	public String updateTimeZone(String dateStr,String fromTZ,String toTZ,String pattern){
		
		String converterDate  = null;	
		Date date1            = null;
		
		
		try{
		
			// dateStr is parsed in the device's default time zone.
			DateFormat formatter = new SimpleDateFormat(pattern.toString());
			
			// A null toTZ throws here, and the method then returns null.
			if(toTZ.equals(null))	Log.i ("info", "If toTZ is equal null" );
			
			
			// toTZ is always replaced by GMT, so the caller's value has no effect.
			toTZ = "GMT";			// Converting destination time zone into GMT
							                    
		    try{
	
		    	date1 = formatter.parse(dateStr);
		    	converterDate 	= timeZoneConvert(date1, fromTZ, toTZ, pattern);
		  
		    }catch(ParseException ne){
		    	System.out.println("Exception in string to date parse "+ne.getMessage());
		    	// A parse failure returns "", while other exceptions return null.
		    	return "";
		    }
		
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return converterDate;

	}// END OF METHOD updateTimeZone
	
	/**
	 * Returns null when dateStr does not match pattern.
	 */
	public Date getDateObj(String dateStr, String pattern) {
		Date date1 = null;
		try {
			DateFormat formatter = new SimpleDateFormat(pattern.toString());
			date1 = formatter.parse(dateStr);
		} catch (ParseException ex) {
			System.out.println("Exception occured while converting date sting into objecdt : " + ex.getMessage());
			ex.printStackTrace();
		}

		return date1;
	}
	
	/***
	 * <p>
	 * This method are converted time zone for Date object 
	 * @param date : - date to convert
	 * @param fromTZ
	 * @param toTZ
	 * @param pattern -  pass specified pattern to format date and time for eg "dd/MM/yyyy HH:mm:ss"
	 * </p>
	 */
	private String timeZoneConvert(Date date, String fromTZ, String toTZ, String pattern) {
		

		String converterDate  = "";
		
		try 
		{
			
			// A null fromTZ falls back to GMT.
			if (fromTZ == null)
			{
				Log.i ("info", "If fromTZ is equal null" );
				fromTZ = "GMT";
			}
			

			// get tz object from param
			TimeZone tzFrom = TimeZone.getTimeZone(fromTZ);
			// TimeZone.getTimeZone returns GMT for an unrecognised ID, so a misspelt zone is
			// quietly treated as GMT.
			TimeZone tzTo = TimeZone.getTimeZone(toTZ);

			// get calendar object with input TimeZone
			Calendar calFrom = Calendar.getInstance();
			calFrom.setTimeZone(tzFrom);
			calFrom.setTime(date);

			// remove the source offset (and its daylight saving)
			calFrom.add(Calendar.MILLISECOND, tzFrom.getRawOffset() * -1);
			// The instant itself is shifted by the offsets. For example, going from GMT+05:30 to
			// GMT turns 12:00 into 06:30. The daylight check runs on the already shifted time.
			if (tzFrom.inDaylightTime(calFrom.getTime())) {
				calFrom.add(Calendar.MILLISECOND, calFrom.getTimeZone().getDSTSavings() * -1);
			}

			// now get out date from tzOut
			calFrom.add(Calendar.MILLISECOND, tzTo.getRawOffset());
			if (tzTo.inDaylightTime(calFrom.getTime())) {
				calFrom.add(Calendar.MILLISECOND, tzTo.getDSTSavings());
			}
			
			SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
			// Formatting uses the device default zone, which is why the offsets were applied to
			// the instant.
			converterDate = sdf1.format(calFrom.getTime());
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
		}
		catch (Exception e) 
		{
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
		}
		
		return converterDate;
	} // END OF METHOD timeZoneConvert
	
	
	public String getDateFormat(String dateFormat){
		String format = "yyyy/MM/dd";
		// Any code other than "MDY" or "DMY" gives YMD, and a null code throws
		// NullPointerException.
		if(dateFormat.equals("MDY")) 	format = MDY;
		else if(dateFormat.equals("DMY"))	format = DMY;
		else	format = YMD;;
		
		return format;
	}//END OF METHOD getDateFormat
	
	public String getDateFormat(String dateFormat, String timeFormat){

		// For example, "DMY" with HHMM gives "dd/MM/yyyy HH:mm".
		return getDateFormat(dateFormat)+" "+timeFormat;
	}//END OF METHOD getDateFormat

	
	public int getDayFromDate(Date dd)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dd);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getMonthFromDate(Date dd)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dd);
		// Calendar.MONTH is zero-based, so January is 0. All three getters read the device default
		// zone.
		return calendar.get(Calendar.MONTH);
	}
	
	public int getYearFromDate(Date dd)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dd);
		return calendar.get(Calendar.YEAR);
	}
	
}
