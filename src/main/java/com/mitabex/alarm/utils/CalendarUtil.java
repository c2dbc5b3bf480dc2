/*
 * Maps numeric day and month codes to localized names from the app's string resources. Any code
 * without a case returns an empty string.
 */
package com.mitabex.alarm.utils;

import android.content.Context;

import com.mitabex.alarm.R;

import java.util.Calendar;

public class CalendarUtil {
	
	// 1 means every day, 2 to 8 are Sunday to Saturday
	public static String getDayOfWeek(Context context, int day) {
		// The codes are Calendar's day constants plus one, since Calendar.SUNDAY is 1. So
		// Calendar.MONDAY, which is 2, gives 3 and the Monday string. Code 1 gives the every-day
		// string, and 0 or 9 give the empty string.
		String result = "";
		switch(day) {
		case 1:
			result = context.getString(R.string.alarm_allday);
			break;
		case 2:
			result = context.getString(R.string.alarm_sunday);
			break;
		case 3:
			result = context.getString(R.string.alarm_monday);
			break;
		case 4:
			result = context.getString(R.string.alarm_tuesday);
			break;
		case 5:
			result = context.getString(R.string.alarm_wednesday);
			break;	
		case 6:
			result = context.getString(R.string.alarm_thursday);
			break;			
		case 7:
			result = context.getString(R.string.alarm_friday);
			break;
		case 8:
			result = context.getString(R.string.alarm_saturday);
			break;
		}
		return result;
	}
	
	/**
	 * Months are expected zero-based, as Calendar.get(Calendar.MONTH) returns them: 0 gives
	 * January, 11 gives December, and 12 falls through to the empty string.
	 */
	public static String getMonthOfYear(Context context, int month) {
		String result = "";
		switch(month) {
		case Calendar.JANUARY:
			result = context.getString(R.string.alarm_january);
			break;
		case Calendar.FEBRUARY:
			result = context.getString(R.string.alarm_february);
			break;
		case Calendar.MARCH:
			result = context.getString(R.string.alarm_march);
			break;
		case Calendar.APRIL:
			result = context.getString(R.string.alarm_april);
			break;
		case Calendar.MAY:
			result = context.getString(R.string.alarm_may);
			break;	
		case Calendar.JUNE:
			result = context.getString(R.string.alarm_june);
			break;		
		case Calendar.JULY:
			result = context.getString(R.string.alarm_july);
			break;
		case Calendar.AUGUST:
			result = context.getString(R.string.alarm_august);
			break;
		case Calendar.SEPTEMBER:
			result = context.getString(R.string.alarm_september);
			break;
		case Calendar.OCTOBER:
			result = context.getString(R.string.alarm_october);
			break;
		case Calendar.NOVEMBER:
			result = context.getString(R.string.alarm_november);
			break;
		case Calendar.DECEMBER:
			result = context.getString(R.string.alarm_december);
			break;
		}
		
		return result;
	}
	
}
