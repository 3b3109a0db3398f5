/*
 * Formats names, costs, weights, phone numbers and dates for display using settings from the
 * ApplicationClass instance or AppPreferences, and reads one profile value from the database. The
 * constructor keeps an untyped context that the methods cast as they need: to Activity to reach
 * the application object, or to Context for preferences and database access. Several methods catch
 * their own exceptions and return a fallback such as null, 0, an empty string or the unchanged
 * input.
 */
package com.fenterex.profileSettings;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonSettings {

    private Object context;

    public CommonSettings(Object context) {
        this.context = context;
    }

    public String getProfileName(String fName, String mName, String lName) {
        String profileName = null;
        try {
            ApplicationClass applicationObj = (ApplicationClass) ((Activity) context).getApplication();
            // The FIRST_NAME, MIDDLE_NAME and LAST_NAME tokens in the format are replaced, so
            // format "LAST_NAME, FIRST_NAME" with "Ana", null, "Lim" gives "Lim, Ana". Null names
            // become empty text, and a failure returns null.
            String nameFormat = applicationObj.getNameFormat() != null ? applicationObj.getNameFormat() : "FIRST_NAME MIDDLE_NAME LAST_NAME";

            profileName = nameFormat.replace("FIRST_NAME", fName != null ? fName : "")
                    .replace("MIDDLE_NAME", mName != null ? mName : "")
                    .replace("LAST_NAME", lName != null ? lName : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileName;
    }

    public double getProfileCost(double dcost) {
        try {
            ApplicationClass applicationObj = (ApplicationClass) ((Activity) context).getApplication();
            // Any currency other than "$" divides by 60.1, so 601.0 becomes 10.0. A null currency
            // throws, is caught, and the amount comes back unchanged.
            if (!applicationObj.getCostCurrency().equalsIgnoreCase("$")) dcost = dcost / 60.1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcost;
    }

    public double getProfileWeight(double weight) {
        double profileWeight = 0;
        try {
            ApplicationClass applicationObj = (ApplicationClass) ((Activity) context).getApplication();
            String weightFormat = applicationObj.getVehicleWeight();
            // "KG" keeps the value and "POUND" multiplies by 2.20462, so 10 becomes 22.0462. Any
            // other format, or a null one, returns 0.
            if (weightFormat.equalsIgnoreCase("KG")) profileWeight = weight;
            else if (weightFormat.equalsIgnoreCase("POUND")) profileWeight = weight * 2.20462;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileWeight;
    }

    public String getProfilePhoneNo(String phoneNo) {
        // This cast is outside the try, so a context that is not an Activity throws to the caller.
        ApplicationClass applicationObj = (ApplicationClass) ((Activity) context).getApplication();
        String phoneNoFormat = applicationObj.getPhoneFormat() != null ? applicationObj.getPhoneFormat() : "123-456-7890";
        String profilePhoneNo = "";
        try {
            if (phoneNoFormat.equalsIgnoreCase("123-456-7890")) {
                // In the dashed format, a number that is not exactly ten characters comes back
                // unchanged. "5551234567" becomes "555-123-4567".
                if (phoneNo.length() != 10) {
                    return phoneNo;
                }
                profilePhoneNo = (phoneNo.substring(0, 3).concat("-")) + (phoneNo.substring(3, 6).concat("-"))
                        + (phoneNo.substring(6, 10));
                Log.i("info", "profilePhoneNo :: " + profilePhoneNo);
            } else if (phoneNoFormat.equalsIgnoreCase("1234567890")) {
                // The plain format passes through only ten-character input. Other lengths, an
                // unknown format, or a null number in either format (its exception is caught) give
                // an empty string.
                if (phoneNo.length() == phoneNoFormat.length()) {
                    profilePhoneNo = phoneNo;
                }
            }
        } catch (Exception e) {
            Log.i("info", "exception in get profile phone no :" + e.getMessage());
            e.printStackTrace();
        }
        phoneNo = profilePhoneNo;
        return phoneNo;
    }

    public String getFormattedDate(Long second) {
        String dateFormat = AppPreferences.getAppPreferences((Context) context).getStringValue("date_format", "");
        // The argument is seconds since the epoch, scaled to milliseconds. The pattern is the
        // date_format preference that SettingDetailsFragment writes.
        Date date = new Date(second * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    public static String getFormattedDateTime(Long second, AppPreferences mPrefs) {
        String dateFormat = mPrefs.getStringValue("date_format", "");
        String timeFormat = mPrefs.getStringValue("time_format", "");
        // "12 Hours" appends a 12-hour clock with an AM/PM marker, and any other value appends a
        // 24-hour clock. So "dd/MM/yyyy" becomes "dd/MM/yyyy hh:mm a" or "dd/MM/yyyy HH:mm".
        if (timeFormat.equalsIgnoreCase("12 Hours")) {
            dateFormat = dateFormat + " hh:mm a";
        } else {
            dateFormat = dateFormat + " HH:mm";
        }
        Date date = new Date(second * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    public Date getProfileDate(String second) {
        Date formatteddate = null;
        try {
            ApplicationClass application = (ApplicationClass) ((Activity) context).getApplication();
            // Non-numeric or null input throws, is caught, and the method returns null.
            long milisecond = Long.parseLong(second) * 1000;
            formatteddate = new Date(milisecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatteddate;
    }

    public String getProfileSign(String profileName, String userId){
        String profieSign = "";
        // Both values go through escapeSql before they are quoted. The result is whatever
        // getSingleValue returns for PROFILE_VALUE.
        String sql = "SELECT PROFILE_VALUE  FROM VW_USER_PROFILE WHERE USER_ID ='" + escapeSql(userId) + "'  AND PROFILE_NAME='" + escapeSql(profileName) + "'";
        DataBaseCommonFunction dataBaseCommonFunction = new DataBaseCommonFunction();
        profieSign = dataBaseCommonFunction.getSingleValue(sql,(Context) context);
        return profieSign;
    }

    // Doubles single quotes so the value stays inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
