/*
 * Checks the strings the pickers show for stored values. Hour and minute values display one higher
 * as two digits. The horizontal day picker shows "Every day" for 0 and the weekdays from Sunday
 * for 1 through 7.
 */
package com.mitabex.alarm.customview.base;

import static org.junit.Assert.assertEquals;

import com.mitabex.alarm.DingTestCase;

import org.junit.Test;

/**
 * The pickers show what a phone clock shows for the values the screen keeps.
 */
public class NumberPickerTest extends DingTestCase {

	@Test
	public void valuesShowAsTwoDigitClockTimesAndDays() {
		onMain(() -> {
			NumberPicker hour = new NumberPicker(app());
			hour.setMaxValue(23);
			assertEquals("07", hour.getDisplayedValue(6));
			// The top value wraps to "00": 23 shows as "00", not "24".
			assertEquals("00", hour.getDisplayedValue(23));
			NumberPicker minute = new NumberPicker(app());
			minute.setMaxValue(59);
			assertEquals("05", minute.getDisplayedValue(4));
			assertEquals("00", minute.getDisplayedValue(59));
			HorizontalNumberPicker day = new HorizontalNumberPicker(app());
			day.setMaxValue(7);
			assertEquals("Every day", day.getDisplayedValue(0));
			assertEquals("Sunday", day.getDisplayedValue(1));
			assertEquals("Saturday", day.getDisplayedValue(7));
		});
	}
}
