package com.mitabex.alarm.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mitabex.alarm.utils.CalendarUtil;

import java.util.Calendar;

/**
 * Schedules and cancels broadcasts to AlarmActivity. Each broadcast carries the alarm code as
 * PREF_VALUE.
 */
public class AlarmSetter {

    /**
     * Setting alarm (or re-settings)
     *
     * @param context  Context used to reach the alarm service.
     * @param code     identifier of the alarm, also used as the request code.
     * @param day      day value; 1 sets the alarm on each of the next seven days.
     * @param hour     {0 - 23} just HOUR OF DAY
     * @param minute   {0 - 59} nothing to read for.
     * @param isRepeat {TRUE / FALSE} to make this a repeating alarm, set this to TRUE.
     * @return TRUE if the alarm was set, FALSE if setting it failed.
     */
    public static boolean setAlarm(Context context, int code, int day, int hour, int minute, boolean isRepeat) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmActivity.class);
            Bundle b = new Bundle();
            b.putString("PREF_VALUE", String.valueOf(code));
            i.putExtras(b);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, i, 0);

            Calendar calTemp = Calendar.getInstance();
            int displacement = 0;
            // day uses Calendar.DAY_OF_WEEK + 1 numbering. Example: today is Wednesday (4) and day
            // is 6, so 5 - 4 = 1 and the alarm is tomorrow. Day 3 gives -2, wrapped to 5. Day 1
            // gives -7, wrapped to 0, so it starts today; a time already past today moves on below.
            if (day == 1) {
                displacement = -7;
            } else {
                displacement = (day - 1) - calTemp.get(Calendar.DAY_OF_WEEK);
            }
            if (displacement < 0) {
                displacement += 7;
            }

            calTemp.add(Calendar.DAY_OF_MONTH, displacement);
            // The 12-hour fields are set, so hour 14 becomes PM with HOUR 2.
            calTemp.set(Calendar.AM_PM, ((hour >= 12 && hour < 24) ? Calendar.PM : Calendar.AM));
            calTemp.set(Calendar.HOUR, (hour % 12));
            calTemp.set(Calendar.MINUTE, minute % 60);
            calTemp.set(Calendar.SECOND, 0);
            calTemp.set(Calendar.MILLISECOND, 0);
            int dayMax = day == 1 ? 7 : 1; // Number of consecutive days to set an alarm on.
            // A time already past today goes to next week, or for day 1 starts the seven days tomorrow.
            if (!calTemp.after(Calendar.getInstance()))
                calTemp.add(Calendar.DAY_OF_MONTH, day == 1 ? 1 : 7);

            for (int i1 = 0; i1 < dayMax; i1++) {
                // Each day uses request code code + i1 so the seven pending intents stay distinct.
                // With the same code, each day would replace the previous one.
                pendingIntent = PendingIntent.getBroadcast(context, code + i1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                if (i1 > 0) {
                    calTemp.add(Calendar.DAY_OF_MONTH, 1);
                }

                if (isRepeat) {
                    // A repeating alarm fires again every 120000 ms (two minutes).
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calTemp.getTimeInMillis(), 1000 * 60 * 2, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, calTemp.getTimeInMillis(), pendingIntent);
                }
                // For logs
                Log.i("Ding", "No." + code + " Alarm Set On " + CalendarUtil.getDayOfWeek(context, calTemp.get(Calendar.DAY_OF_WEEK) + 1) + " " + calTemp.get(Calendar.HOUR_OF_DAY) + ":" + calTemp.get(Calendar.MINUTE) +
                        " , Repeat : " + isRepeat);
            }
            return true; // Returning that alarm is completely set and no error occured while setting.
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Ding", "Alarm Setting Failed " + e.getMessage()); // Debug point
            return false; // Returning that the alarm setting is failed.
        }
    }


    /**
     * Release the alarm registered under the given code.
     *
     * @param context is same with above.
     * @param code    is same with above.
     * @return TRUE if the alarm was cancelled, FALSE otherwise.
     */
    public static boolean releaseAlarm(Context context, int code) {
        boolean result_temp = false;
        try {
            AlarmManager am;
            Intent i;
            PendingIntent pendingIntent;

            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            i = new Intent(context, AlarmActivity.class);
            // cancel matches on request code and target component, not extras, so an empty intent
            // is enough.
            pendingIntent = PendingIntent.getBroadcast(context, code, i, 0);
            am.cancel(pendingIntent);

            result_temp = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Ding", "Alarm cancel failed, code : " + code);
        }
        return result_temp;
    }
}
