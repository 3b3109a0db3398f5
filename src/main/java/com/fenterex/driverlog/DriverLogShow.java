/*
 * Builds and shows a one-day Gantt chart of a driver's duty log in a WebView, and computes
 * per-status duty totals for that day. drawDriverLog wraps the XML from getDriverLog in an HTML
 * page that runs the FusionCharts script from the app assets. getDriverLog and totalDutyHour both
 * run the query from driverLogSql and add each row into the four shared total fields, which each
 * call resets first. Both then hand the totals to the host through DriverLogStateTimeInterface, so
 * the host object must be both a Context and an implementation of that interface. Ids reach the
 * SQL text through numericId.
 */
package com.fenterex.driverlog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DriverLogShow {

	/**
	 * Used as the Context for the database, preferences and name lookups, and by cast as the
	 * DriverLogStateTimeInterface that receives the totals; a host that is not both makes one of
	 * these casts throw ClassCastException.
	 */
	private Object host;
	/**
	 * The totals are set back to 00:00 at the start of each call and then added to, so each call
	 * reports only its own day.
	 */
	private String sbTotalTime = "00:00";
	private String offDutyTotalTime = "00:00";
	private String onDutyTotalTime = "00:00";
	private String drivingTotalTime = "00:00";
	/**
	 * Read only for the stored user_id, which goes to the date change check for entries that are
	 * still open.
	 */
	private AppPreferences mPrefs;

	public DriverLogShow(Object host) {
		this.host = host;
		mPrefs = AppPreferences.getAppPreferences((Context) host);
	}

	/**
	 * secondForDate is a Unix time in seconds, and only its local calendar day matters. The chart
	 * XML is placed inside a double-quoted JavaScript string; this works because getDriverLog
	 * writes every attribute with single quotes.
	 */
	public void drawDriverLog(long secondForDate, String driverID,
			String copmanyId, int width, int height, WebView chartSection) {
		try {

			String xmlData = getDriverLog(copmanyId, driverID, secondForDate);

			// The page loads the chart script from the app assets, creates a Gantt chart of the
			// given width and height in the chartContainer div, feeds it the XML and renders it
			// there.
			String summary = "<html>  "
					+ "\t\t<head>  "
					+ "\t\t\t<title>Multi Series Step Line Chart</title>"
					+ "\t\t\t\t<script type=\"text/javascript\" src=\"file:///android_asset/FusionCharts.js\"></script>"
					+ "\t\t\t</head>         <body> "
					+ "\t\t\t<div align='center' id=\"chartContainer\">FusionCharts XT will load here!</div>"
					+ "\t\t\t\t<script type=\"text/javascript\">    "
					+ "\t\t\t\tvar myChart = new FusionCharts( \"Gantt\","
					+ "\"myChartId\", \" " + width + " \",\" " + height
					+ " \", \"0\", \"1\" );   "
					+ "\t\t\t\tmyChart.setXMLData(\"" + xmlData + "\");     "
					+ "\t "
					+ "\t\tmyChart.render(\"chartContainer\"); "
					+ "\t\t\t\t</script>     \t</body> \t</html>";

			Log.i("info", "Driver log String :" + summary);
			// JavaScript must be enabled before the page loads, or the chart script never runs and
			// only the div's placeholder text shows.
			chartSection.getSettings().setJavaScriptEnabled(true);
			chartSection.loadDataWithBaseURL(null, summary, "text/html",
					"UTF-8", null);
		} catch (Exception e) {
			// Failures are only printed; if one happens before the load, the WebView keeps
			// whatever it showed before.
			e.printStackTrace();
		}
	}

	/**
	 * This function is to generate the XML code for chart
	 */

	public String getDriverLog(String selectedCompanyId, String selectedDriverId,
			long secondForDate) {

		Log.i("Info", "Second for the date log :: " + secondForDate);
		sbTotalTime = "00:00";
		offDutyTotalTime = "00:00";
		onDutyTotalTime = "00:00";
		drivingTotalTime = "00:00";
		// chartXML stays empty until every part has been built near the end, so an exception
		// before that point makes the method return an empty string.
		StringBuffer chartXML = new StringBuffer("");
		StringBuffer chartHeader = new StringBuffer("");
		StringBuffer chartCategory = new StringBuffer("");
		Calendar calStartDate = null;
		Calendar calMin = null;
		SimpleDateFormat sdf = null;
		SimpleDateFormat proSdf = null;
		String m_inputTimePattern = "MM/dd/yyyy";
		String m_outputTimePattern = "yyyy-MM-dd";

		sdf = new SimpleDateFormat(m_inputTimePattern);
		proSdf = new SimpleDateFormat(m_outputTimePattern);
		Cursor cur = null;
		DataBaseHelper dbmanager = null;
		Log.i("info", "start at driver log graph generation " + secondForDate);
		// Seconds to milliseconds, e.g. 86,400 s becomes 86,400,000 ms, as java.util.Date expects.
		long currentTimeInMilliSec1 = (long) ((secondForDate) * 1000L);
		java.util.Date datte = new java.util.Date(currentTimeInMilliSec1);
		Log.i("info", "date " + datte);

		// Formatting to MM/dd/yyyy and parsing the result back drops the time of day, so
		// calStartDate and calMin start at local midnight of the selected day; a time of 14:35
		// becomes 00:00.
		String startDate = sdf.format(datte);
		Log.i("info", "startDate " + startDate);
		try {
			dbmanager = new DataBaseHelper((Context) host);
			calStartDate = Calendar.getInstance();
			calStartDate.setTime(sdf.parse(startDate));

			// The chart tag is left open here; its closing > is appended only just before the
			// parts are joined.
			chartHeader
					.append("<chart manageResize='1' showTaskNames='1' tooltextBgColor='FFFFFF' dateFormat='");

			chartHeader.append(m_outputTimePattern);
			chartHeader
					.append("' tooltextBorderColor='333333' ganttLineColor='99CC00' ganttLineAlpha='20' baseFontColor='333333' gridBorderColor='99CC00' taskBarRoundRadius='4' outputDateFormat='hh:mn' showShadow='0'");
			chartCategory
					.append("<categories  bgColor='333333' fontColor='99cc00' isBold='1' fontSize='14' showHoverBand='0' >");
			// Top band: a single category spanning the whole selected day from 00:00:00 to
			// 23:59:59, written in yyyy-MM-dd as the header's dateFormat declares.
			chartCategory.append("<category start='");
			chartCategory.append(proSdf.format(calStartDate.getTime()));
			chartCategory.append(" 00:00:00'");
			chartCategory.append(" end='");
			chartCategory.append(proSdf.format(calStartDate.getTime()));
			chartCategory.append(" 23:59:59'");
			chartCategory.append(" />");

			chartCategory
					.append("</categories>");
			chartCategory
					.append("<categories  bgColor='99cc00' bgAlpha='40' fontColor='333333' align='center' fontSize='10' isBold='1' hoverBandColor='a8d326' hoverBandAlpha='20'>");
			calMin = Calendar.getInstance();
			calMin.setTime(sdf.parse(startDate));
			// Second band: 24 hourly categories, one for each min from 0 to 23. Each spans H:00:00
			// to H:59:59 of the day and is named H; the third pass, for example, gives start
			// 2:00:00, end 2:59:59 and name 2. The hour is appended without zero padding.
			for (int min = 0; min <= 23; min++) {

				chartCategory.append("<category start=' ");

				chartCategory.append(proSdf.format(calMin.getTime()));
				chartCategory.append(" ");
				chartCategory.append(calMin.get(Calendar.HOUR_OF_DAY));
				chartCategory.append(":00:00'");
				chartCategory.append(" end=' ");
				chartCategory.append(proSdf.format(calMin.getTime()));
				chartCategory.append(" ");
				chartCategory.append(calMin.get(Calendar.HOUR_OF_DAY));
				chartCategory.append(":59:59 ");
				chartCategory.append("' name='");
				chartCategory.append(calMin.get(Calendar.HOUR_OF_DAY));
				chartCategory.append("' />");

				// Moves one hour ahead so that the next pass reads the next hour of the day.
				calMin.add(calMin.HOUR_OF_DAY, 1);

			}
			chartCategory.append("</categories>");

			// The four process names are placeholder tokens that are swapped for the computed
			// totals once the rows are summed. Ids 1 to 4 match the PROCESS_ID values the query
			// gives OFF_DUTY, SLEEPER_BIRTH, DRIVING and ON_DUTY.
			chartCategory
					.append("<processes positionInGrid='right' align='center' width='100' headerText=' Total Hours' fontColor='ffffff' fontSize='14' isBold='1' isAnimated='1' bgColor='453269' headerbgColor='453269' headerFontColor='ffffff' headerFontSize='17' bgAlpha='40' hoverBandColor='453269' hoverBandAlpha='30' >");
			chartCategory
					.append("<process Name='offDutyTotalTime' id='1'/>");
			chartCategory.append("<process Name='sbTotalTime' id='2'/>");
			chartCategory.append("<process Name='drivingTotalTime' id='3'/>");
			chartCategory.append("<process Name='onDutyTotalTime' id='4'/>");
			chartCategory.append("</processes>");

			// The data table labels the four process rows in the same order and colors as the task
			// bars below.
			chartCategory
					.append("<dataTable showProcessName='1' fontColor='ffffff' fontSize='14' isBold='1' >");
			chartCategory
					.append("<dataColumn headerbgColor='453269' width='120' headerfontSize='17' headerAlign='left' headerfontcolor='ffffff'  bgColor='453269' headerText=' Duty Status' align='left' bgAlpha='65'>");
			chartCategory.append("<text label=' Off Duty ' bgColor='074d8a'/>");
			chartCategory.append("<text label=' SB' bgColor='7e0b80' />");
			chartCategory.append("<text label=' Driving ' bgColor='4cb849' />");
			chartCategory
					.append("<text label=' On Duty ' bgColor='fcd209' />");
			chartCategory.append("</dataColumn></dataTable>");

			// Tasks are collected in a separate buffer and appended after the categories,
			// processes and data table.
			StringBuffer taskString = new StringBuffer("<tasks  width='5'>");

			calStartDate.setTime(sdf.parse(startDate));
			String query = driverLogSql(secondForDate, selectedDriverId, selectedCompanyId);
			Log.i("Info", "Query for driver log :: " + query);
			// Current date-time text in yyyy-MM-dd HH:mm:ss. It ends an open entry when the date
			// has not changed, and it is passed to modifyTime with every row.
			String utc_date = DateTimeConverterFunction.todayDate(
					"yyyy-MM-dd HH:mm:ss");

			cur = dbmanager.getCursor(query);
			int taskId = 1;
			// One bar per returned row, in ascending start time. The query has already clipped
			// each row's START_TIME and END_TIME to the selected day, except that an open entry
			// keeps END_TIME '0'.
			if (cur.moveToFirst()) {

				do {
					taskString.append("<task topPadding='19' ");
					
					// The raw TYPE_CODE, such as DRIVING, becomes the hover text.
					taskString
							.append("hoverText='"
									+ cur.getString(cur
											.getColumnIndex("TYPE_CODE"))
									+ "' ");
					String datestart = cur.getString(cur
							.getColumnIndex("START_TIME"));

					taskString.append("start='" + datestart + "' ");

					String endDate;
					endDate = cur.getString(cur.getColumnIndex("END_TIME"));
					// An open entry ends at midnight after a date change, otherwise now
					if (endDate.equalsIgnoreCase("0")) {

						DriverLogCommonFunction dlcf = new DriverLogCommonFunction((Context) host);
						if (dlcf.dateChangeCheck(
								DateTimeConverterFunction.getDefaultSecond(),
								mPrefs.getStringValue("user_id", ""), "", 1)) {
							// Keeps the part of the query's yyyy-MM-dd HH:mm:ss start value before
							// the first space, so the bar ends at 23:59:59 of its start day.
							String splitDate = datestart.substring(0,
									datestart.indexOf(" "));
							Log.i("info", "Start :" + datestart);
							endDate = splitDate + " " + "23:59:59";

						} else {
							endDate = utc_date;
						}
					}
					Log.i("info", "endDate1 " + endDate);
					taskString.append("end='" + endDate + "' ");
					taskString.append("id='" + taskId + "' ");
					
					
					
					// processId places the bar on the matching process row, and the same value
					// selects the total and the color below.
					taskString
							.append("processId='"
									+ cur.getString(cur
											.getColumnIndex("PROCESS_ID")) + "' ");
					
					//Off Duty
					if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("1")) {
						// modifyTime takes the running total and returns the new one for this row.
						// It receives the row's START_TIME and END_TIME column values, which for
						// an open entry is '0', together with utc_date. All four statuses use the
						// same call shape.
						offDutyTotalTime = DriverLogCommonFunction.modifyTime(
								offDutyTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);
						Log.i("info", "Off Duty Total Time :" + offDutyTotalTime);
						// The color attribute closes the task tag and matches this status's label
						// color in the data table.
						taskString.append(" color='074d8a' />");
					} 
					//Sleeper Birth 
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("2")) {
						sbTotalTime = DriverLogCommonFunction.modifyTime(
								sbTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);

						Log.i("info", "Sb Total Time :" + sbTotalTime);
						taskString.append(" color='7e0b80' />");
					} 
					//Driving 
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("3")) {
						drivingTotalTime = DriverLogCommonFunction.modifyTime(
								drivingTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);

						Log.i("info", "Driving Total Time :"
								+ drivingTotalTime);
						taskString.append(" color='4cb849' />");
					} 
					//On Duty Show in the View 
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("4")) {
						onDutyTotalTime = DriverLogCommonFunction.modifyTime(
								onDutyTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);

						Log.i("info", "OnDuty Total Time :" + onDutyTotalTime);
						taskString.append(" color='fcd209' />");
					}
				} while (cur.moveToNext());

				Log.i("info", "Task String :" + taskString);
				
				//DriverLogStateTimeInterface object set the value.
				DriverLogStateTimeInterface stateTimeInterface = (DriverLogStateTimeInterface) host;
				// Reported once after all rows, with no view, true because data was found, and
				// CALL_FROM_LOG so the host can tell that the chart path made the call.
				stateTimeInterface.driverLogStateTotalTime(offDutyTotalTime,
						sbTotalTime, onDutyTotalTime, drivingTotalTime,
						selectedDriverId,
						userProfileName(selectedDriverId), null, true,
						DriverLogStateTimeInterface.CALL_FROM_LOG);

				// Replace Tag in the header
				chartCategory.replace(chartCategory
						.indexOf("offDutyTotalTime"), chartCategory
						.indexOf("offDutyTotalTime") + 16, offDutyTotalTime);
				// Each token is found with indexOf and replaced over its own length: 16 for
				// offDutyTotalTime, 11 for sbTotalTime, 16 for drivingTotalTime and 15 for
				// onDutyTotalTime. For example, Name='sbTotalTime' becomes Name='02:15'.
				chartCategory.replace(chartCategory.indexOf("sbTotalTime"),
						chartCategory.indexOf("sbTotalTime") + 11, sbTotalTime);
				chartCategory.replace(chartCategory
						.indexOf("drivingTotalTime"), chartCategory
						.indexOf("drivingTotalTime") + 16, drivingTotalTime);
				chartCategory.replace(chartCategory
						.indexOf("onDutyTotalTime"), chartCategory
						.indexOf("onDutyTotalTime") + 15, onDutyTotalTime);
			} else {
				
				//DriverLogStateTimeInterface object set the value when Record not found.
				DriverLogStateTimeInterface stateTimeInterface = (DriverLogStateTimeInterface) host;
				// With no rows, the listener gets the reset 00:00 totals and false, and the tokens
				// below still become 00:00.
				stateTimeInterface.driverLogStateTotalTime(offDutyTotalTime,
						sbTotalTime, onDutyTotalTime, drivingTotalTime,
						selectedDriverId,
						userProfileName(selectedDriverId), null, false,
						DriverLogStateTimeInterface.CALL_FROM_LOG);

				// Replace Tag in the header
				chartCategory.replace(chartCategory
						.indexOf("offDutyTotalTime"), chartCategory
						.indexOf("offDutyTotalTime") + 16, offDutyTotalTime);
				chartCategory.replace(chartCategory.indexOf("sbTotalTime"),
						chartCategory.indexOf("sbTotalTime") + 11, sbTotalTime);
				chartCategory.replace(chartCategory
						.indexOf("drivingTotalTime"), chartCategory
						.indexOf("drivingTotalTime") + 16, drivingTotalTime);
				chartCategory.replace(chartCategory
						.indexOf("onDutyTotalTime"), chartCategory
						.indexOf("onDutyTotalTime") + 15, onDutyTotalTime);
			}
			// Closed in both branches, so a day without rows yields an empty tasks element.
			taskString.append("</tasks>");

			// Closes the opening chart tag now that all its attributes are in place.
			chartHeader.append(">");
			Log.i("xml", chartHeader.toString());
			Log.i("xml", chartCategory.toString());
			Log.i("task xml", taskString.toString());

			// Order matters: the chart tag, then the categories, processes and data table, then
			// the tasks, then the closing chart tag.
			chartXML.append(chartHeader);
			chartXML.append(chartCategory);
			chartXML.append(taskString);

			calMin.setTime(sdf.parse(startDate));

			chartXML.append("</chart>");
			Log.i("xml", "chartXML 222 " + chartXML.toString());

			return chartXML.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Info", "Exception in graph data :: " + e.getMessage());
			e.printStackTrace();
			return chartXML.toString();
		} finally {
			// The helper and the cursor are released whether the XML is returned normally or
			// through the exception path.
			if (dbmanager != null) {
				dbmanager.close();
			}
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Driver Log Query
	 * */
	private String driverLogSql(long secondForDate, String selectedDriverId,
			String selectedCompanyID) {

		// Times are Unix seconds shown in local time. PROCESS_ID maps the four type codes to 1 to
		// 4. A START_TIME on another day becomes 00:00:00 of the selected day, and an END_TIME on
		// another day becomes 23:59:59 of it, so bars stay within the chart's day; END_TIME '0'
		// marks an open entry and stays '0'. The query keeps active rows of the company and driver
		// when the selected day lies between the start and end days, or equals the start day of an
		// open entry, and it orders them by start time.
		return "SELECT LOG_TYPE,  TYPE_CODE, LOG_TYPE, LOG_TOTAL_MILES, CASE TYPE_CODE WHEN  'OFF_DUTY' THEN '1'  WHEN 'SLEEPER_BIRTH' THEN '2'   WHEN 'DRIVING' THEN '3'  WHEN  'ON_DUTY'  THEN '4' END AS PROCESS_ID, CASE WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  <> DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME')  THEN DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME') ||' 00:00:00'  WHEN DATE (START_TIME,'UNIXEPOCH','LOCALTIME')  = DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME')  THEN DATETIME(START_TIME,'UNIXEPOCH','LOCALTIME') END AS START_TIME, CASE WHEN END_TIME=='0'   THEN '0'  WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') <>   DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME')  THEN DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME') ||' 23:59:59'  WHEN DATE (END_TIME,'UNIXEPOCH','LOCALTIME') =  DATE ("
				+ secondForDate
				+ ",'UNIXEPOCH','LOCALTIME') THEN DATETIME(END_TIME,'UNIXEPOCH','LOCALTIME') END AS END_TIME, DATETIME(END_DATE,'UNIXEPOCH','LOCALTIME') FROM  (select * FROM VW_TEMP_DRIVER_LOGS  WHERE  "
				+ "COMPANY_ID = "
				+ numericId(selectedCompanyID)
				+" AND DRIVER_ID = "
				+ numericId(selectedDriverId)
				+ "  AND RECORD_STATUS = 'Y' "
				+ "AND((date('"
				+ secondForDate
				+ "','unixepoch','localtime') between  "
				+ "date(START_TIME,'unixepoch','localtime') and   date(END_TIME,'unixepoch','localtime')) or (date('"
				+ secondForDate
				+ "','unixepoch','localtime') = date( START_TIME,'unixepoch','localtime') AND end_time='0' )) order by start_time  asc)";
		
	}

	/**
	 * Renders an id as a numeric SQL literal.
	 */
	private static String numericId(String id) {
		// A null id becomes SQL NULL, which an = comparison matches against no row.
		if (id == null) {
			return "NULL";
		}
		// Trims and parses, so " 42 " gives 42, and a non-numeric id throws NumberFormatException
		// before any SQL text is returned.
		return String.valueOf(Long.parseLong(id.trim()));
	}
	
	/**
	 * Function to set total duty time.
	 */
	public void totalDutyHour(String selectedCompanyId, String selectedDriverId,
			long secondForDate, View popupView) {

		// Computes the same sums as getDriverLog without building the chart, and reports them with
		// CALL_FROM_DUTY_VALUE and popupView. It uses the same fields, which start again from
		// 00:00 on every call.
		Cursor cur = null;
		sbTotalTime = "00:00";
		offDutyTotalTime = "00:00";
		onDutyTotalTime = "00:00";
		drivingTotalTime = "00:00";
		String m_outputTimePattern = "yyyy-MM-dd";
		DataBaseHelper dbmanager = null;
		
		// The same current time text that getDriverLog uses, passed to modifyTime for every row.
		String utc_date = DateTimeConverterFunction.todayDate(
				"yyyy-MM-dd HH:mm:ss");
		try {
			String query = driverLogSql(secondForDate, selectedDriverId,
					selectedCompanyId);

			dbmanager = new DataBaseHelper((Context) host);
			cur = dbmanager.getCursor(query);
			// Each row is added to the total for its PROCESS_ID in the same way as in
			// getDriverLog, but no chart text is built.
			if (cur.moveToFirst()) {
				do {
					//Off Duty
					if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("1")) {
						offDutyTotalTime = DriverLogCommonFunction.modifyTime(
								offDutyTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);
						Log.i("info", "Off Duty Total Time :" + offDutyTotalTime);
					} 
					//SB
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("2")) {
						sbTotalTime = DriverLogCommonFunction.modifyTime(
								sbTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);

						Log.i("info", "Sb Total Time :" + sbTotalTime);
					} 
					//Driving
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("3")) {
						drivingTotalTime = DriverLogCommonFunction.modifyTime(
								drivingTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);
						Log.i("info", "Driving Total Time :"
								+ drivingTotalTime);
					} 
					//On Duty
					else if (cur.getString(cur.getColumnIndex("PROCESS_ID"))
							.equalsIgnoreCase("4")) {
						onDutyTotalTime = DriverLogCommonFunction.modifyTime(
								onDutyTotalTime, cur.getString(cur
										.getColumnIndex("START_TIME")), cur
										.getString(cur
												.getColumnIndex("END_TIME")),
								m_outputTimePattern, utc_date);

						Log.i("info", "OnDuty Total Time :" + onDutyTotalTime);
					}

				} while (cur.moveToNext());
				// The name is looked up only after the whole cursor has been read, and both
				// branches report with the given popupView.
				String employeeName = userProfileName(selectedDriverId);
				
				//DriverLogStateTimeInterface object set the value.
				DriverLogStateTimeInterface stateTimeInterface = (DriverLogStateTimeInterface) host;
				stateTimeInterface.driverLogStateTotalTime(offDutyTotalTime,
						sbTotalTime, onDutyTotalTime, drivingTotalTime,
						selectedDriverId, employeeName, popupView, true,
						DriverLogStateTimeInterface.CALL_FROM_DUTY_VALUE);

			} else {

				String employeeName = userProfileName(selectedDriverId);
				//DriverLogStateTimeInterface object set the value when no record found.
				DriverLogStateTimeInterface stateTimeInterface = (DriverLogStateTimeInterface) host;
				stateTimeInterface.driverLogStateTotalTime(offDutyTotalTime,
						sbTotalTime, onDutyTotalTime, drivingTotalTime,
						selectedDriverId, employeeName, popupView, false,
						DriverLogStateTimeInterface.CALL_FROM_DUTY_VALUE);
			}

		} catch (Exception e) {
			// Failures are only printed, so the listener is not called if the query or a lookup
			// throws first.
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (dbmanager != null) {
				dbmanager.close();
			}

		}

	}

	/**
	 * Returns the value that getSingleValue yields for USER_PROFILE_NAME of the numeric user id;
	 * both callers pass it to the listener as the driver name.
	 */
	private String userProfileName(String userId) {
		DataBaseCommonFunction dataCommon = new DataBaseCommonFunction();
		String userQuery = "SELECT USER_PROFILE_NAME FROM VW_USER WHERE USER_ID="
				+ numericId(userId);
		String user_profile = dataCommon.getSingleValue(userQuery, (Context) host);
		return user_profile;
	}

}
