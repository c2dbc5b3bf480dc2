/*
 * Checks alarm rules without the screen: the order TimeBaseSorter gives rows and the index a new
 * row takes, then the trigger times AlarmSetter hands to the shadowed AlarmManager. Single alarms
 * are set and released one by one, so each round sees an empty schedule.
 */
package com.mitabex.alarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.customview.TimeBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The rules the alarm screen rests on: row order, and the days and slots AlarmSetter schedules.
 */
public class AlarmRulesTest extends DingTestCase {

	@Test
	public void rowsSortByDateThenHourThenMinuteAndTakeTheirSortedPlace() {
		List<TimeBaseData> datas = new ArrayList<>(Arrays.asList(new TimeBaseData(7, 5, 3),
				new TimeBaseData(24, 60, 2), new TimeBaseData(7, 4, 3), new TimeBaseData(6, 59, 3), new TimeBaseData(1, 1, 1)));
		Collections.sort(datas, new TimeBaseSorter());
		StringBuilder order = new StringBuilder();
		for (TimeBaseData d : datas)
			order.append(d.getDate()).append('/').append(d.getHour()).append(':').append(d.getMinute()).append(' ');
		// Date decides first, so "2/24:60" comes before every date-3 entry; within a date, hour
		// and then minute break ties.
		assertEquals("1/1:1 2/24:60 3/6:59 3/7:4 3/7:5 ", order.toString());

		onMain(() -> {
			LinearLayout group = new LinearLayout(app());
			for (int i = 0; i < 4; i++)
				group.addView(new View(app()));
			TimeBase row = new TimeBase(app());
			// In the sorted list 3/6:59 sits at index 2, so the row is expected at child index 2
			// among the four placeholder views.
			TimeBaseSorter.setBaseView(datas, group, row, 6, 59, 3);
			assertEquals(2, group.indexOfChild(row));
		});
	}

	@Test
	public void alarmsFallOnTheNextSuchDayAndEveryDayTakesSevenSlots() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		Calendar today = Calendar.getInstance();
		int weekday = today.get(Calendar.DAY_OF_WEEK);
		for (int ahead = 0; ahead < 7; ahead++) {
			// Calendar counts Sunday as 1; on a Wednesday (4) with ahead 4, (3 + 4) % 7 + 2 gives
			// 2, the Sunday four days on.
			int day = (weekday - 1 + ahead) % 7 + 2; // the app's numbering: 2 is Sunday
			AlarmSetter.setAlarm(app(), 0, day, 24, 60, false);
			Calendar expected = (Calendar) today.clone();
			expected.add(Calendar.DAY_OF_MONTH, ahead == 0 ? 7 : ahead); // today's midnight is past: next week
			expected.set(Calendar.HOUR_OF_DAY, 0);
			expected.set(Calendar.MINUTE, 0);
			expected.set(Calendar.SECOND, 0);
			expected.set(Calendar.MILLISECOND, 0);
			// Hour 24 with minute 60 is expected to fire at 00:00 of the chosen day.
			assertEquals(expected.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
			assertTrue(AlarmSetter.releaseAlarm(app(), 0));
			assertTrue(alarms.getScheduledAlarms().isEmpty());
		}

		// Date 1 is expected to become seven slots, a day apart.
		AlarmSetter.setAlarm(app(), 3, 1, 24, 60, true); // every day from midnight, today's being past
		List<ShadowAlarmManager.ScheduledAlarm> every = alarms.getScheduledAlarms();
		assertEquals(7, every.size());
		List<Long> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : every) {
			times.add(alarm.triggerAtTime);
			assertEquals(120000, alarm.interval);
		}
		Collections.sort(times);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(times.get(0));
		today.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(today.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, first.get(Calendar.HOUR_OF_DAY));
		for (int i = 1; i < 7; i++)
			assertEquals(24 * 3600 * 1000L, times.get(i) - times.get(i - 1), 3600 * 1000L); // a day, give or take a clock change
		// Id 4, one above the id passed to setAlarm, cancels exactly one of the seven slots.
		AlarmSetter.releaseAlarm(app(), 4);
		assertEquals(6, alarms.getScheduledAlarms().size());
	}
}
