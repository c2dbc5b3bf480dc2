/*
 * Drives the alarm screen with touch events. Each open goes through the launcher with the
 * first-launch marker written, so the tutorial is skipped, and a content provider under the media
 * authority supplies two songs. The helpers turn pickers by whole values, hold a time with a tap
 * on empty space and then tap the adder. That last tap relies on the adder being the list's last
 * child. Most gestures are followed by sleeps so that picker, row and switch animations can settle
 * before values are read.
 */
package com.mitabex.alarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.CustomViewGroup;
import com.mitabex.alarm.customview.MiddleBar;
import com.mitabex.alarm.customview.TimeBase;
import com.mitabex.alarm.customview.TimeBaseItem;
import com.mitabex.alarm.customview.TimeBaseSwitch;
import com.mitabex.alarm.customview.base.FancyCoverFlow;
import com.mitabex.alarm.customview.base.NumberPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 3: the alarm screen as the launcher opens it, driven by touches.
 */
public class AlarmSettingTest extends DingTestCase {
	private AlarmSettingActivity screen;
	/**
	 * Looked up again on every open(), since each open builds a new activity.
	 */
	private NumberPicker hour, minute, day;
	private ViewGroup list;

	/** Stands in for the phone's music library: two songs, the first with album art. */
	public static class MediaLibrary extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the selection and always returns the same two rows of four values, so the
		 * projection must name four columns or MatrixCursor rejects the row. The second value is
		 * the id that openFile later sees as the last path segment.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/music/dawn.mp3", "1", "Dawn", "Lark"});
			cursor.addRow(new Object[] {"/music/noon, live.mp3", "2", "Noon", "Owl"});
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only id "1" has art, matching the empty image asserted later for the second song.
			if (!uri.getLastPathSegment().equals("1"))
				throw new FileNotFoundException(uri.toString());
			File art = new File(getContext().getCacheDir(), "art.png");
			try (FileOutputStream out = new FileOutputStream(art)) {
				// A blank 64×64 PNG is rewritten on each call; any failure is rethrown as
				// FileNotFoundException, the only checked exception openFile may throw.
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new FileNotFoundException(e.toString());
			}
			return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void openScreen() throws Exception {
		System.setProperty("ding.versionServer", "http://127.0.0.1:9");
		// Registering under MediaStore.AUTHORITY routes the screen's media queries to
		// MediaLibrary.
		Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
		// With this marker the launcher opens the alarm screen instead of the tutorial.
		Files.write(appFile("first_launch.txt").toPath(), "end up".getBytes());
		open();
	}

	private void open() {
		launch(launcherIntent());
		// The launcher only starts the next activity; the intent it started is launched here to
		// get the screen itself.
		screen = launch(nextStarted());
		hour = screen.findViewById(R.id.numberPicker);
		minute = screen.findViewById(R.id.numberPicker2);
		day = screen.findViewById(R.id.datePicker);
		list = screen.findViewById(R.id.timelist);
		// Lets the first layout pass finish, so sizes and centres are real before any touch.
		sleep(100);
	}

	/** Drags a picker by whole values: positive steps move the finger up, to later values. */
	private void turn(NumberPicker picker, int steps) {
		float[] c = centre(picker);
		// One value is taken as a third of the picker's height; for steps -3 on a 300 px picker
		// the finger travels 300 px down in 6 moves.
		int cell = picker.getHeight() / 3;
		drag(screen, c[0], c[1], c[0], c[1] - steps * cell, Math.max(4, Math.abs(steps) * 2));
		sleep(600);
	}

	private void tapFreeArea() {
		tap(screen, 10, screen.getWindow().getDecorView().getHeight() - 10);
		sleep(600);
	}

	/** Sets the time to values 23 + steps (wrapping) and 59, then taps the adder. */
	private void addAlarm(int steps) throws InterruptedException {
		Thread.sleep(1100); // the adder takes one alarm a second
		// Turning back by value + 1 passes the first value to the last, 23, and extra steps wrap
		// onward: steps 0 leaves 23, shown on rows as hour 24, and steps 1 gives 0, hour 1.
		turn(hour, -(hour.getValue() + 1) + steps);
		// Minute lands on 59, which rows store as minute 60.
		turn(minute, -(minute.getValue() + 1));
		tapFreeArea();
		tap(screen, list.getChildAt(list.getChildCount() - 1));
		sleep(600);
	}

	private TimeBase row(int i) {
		return (TimeBase) list.getChildAt(i);
	}

	private void tapHeader(TimeBase row) {
		float[] c = centre(row);
		// Taps 5 px below the row's top edge, inside its header rather than its editor.
		tap(screen, c[0], c[1] - row.getHeight() / 2f + 5);
		sleep(700);
	}

	@Test
	public void clockFollowsTheTimeAndTheColonBlinks() throws Exception {
		// Near the end of a minute, waits into the next one so the minute read below matches what
		// the screen shows.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 57)
			Thread.sleep(4000);
		sleep(1000);
		Calendar now = Calendar.getInstance();
		TextView date = screen.findViewById(R.id.text1);
		assertEquals(new SimpleDateFormat("EEEE MMMM d", Locale.US).format(now.getTime()), date.getText().toString());
		// Pickers hold one less than the hour and minute, wrapping, so 00:00 shows as values 23
		// and 59.
		assertEquals(now.get(Calendar.HOUR_OF_DAY), (hour.getValue() + 1) % 24);
		assertEquals(now.get(Calendar.MINUTE), (minute.getValue() + 1) % 60);
		assertEquals(now.get(Calendar.DAY_OF_WEEK), day.getValue());
		MiddleBar colon = screen.findViewById(R.id.text);
		String shown = colon.getText();
		assertTrue(waitFor(() -> !colon.getText().equals(shown), 1500));
	}

	@Test
	public void touchingAPickerEditsTheTimeAndATapOutsideHoldsIt() {
		tap(screen, hour);
		sleep(600);
		// Touching the hour picker puts both time pickers into editing and takes the day picker
		// out, so a sideways drag on the day picker must leave its value alone.
		assertTrue(hour.getIsOn() && minute.getIsOn());
		assertFalse(day.getIsOn());
		int dayBefore = day.getValue();
		float[] d = centre(day);
		drag(screen, d[0] + 150, d[1], d[0] - 150, d[1], 10);
		assertEquals(dayBefore, day.getValue());

		turn(hour, -(hour.getValue() + 1)); // past the first value to the last
		assertEquals(23, hour.getValue());
		int chosen = minute.getValue();
		turn(minute, 2);
		assertEquals((chosen + 2) % 60, minute.getValue());
		tapFreeArea();
		// The outside tap hands editing back to the day picker; the two-second wait checks that
		// the held values stay as chosen.
		assertFalse(hour.getIsOn());
		assertTrue(day.getIsOn());
		sleep(2000);
		assertEquals(23, hour.getValue());
		assertEquals((chosen + 2) % 60, minute.getValue());
	}

	@Test
	public void sidewaysDragsStepThroughEveryDay() {
		int start = day.getValue();
		float[] d = centre(day);
		for (int i = 1; i <= 8; i++) {
			drag(screen, d[0] + 100, d[1], d[0] - 100, d[1], 8);
			// Each leftward drag moves the day one value on, over eight values, so after eight
			// drags it is back at start; from 7, one drag gives 0.
			assertEquals((start + i) % 8, day.getValue());
		}
	}

	@Test
	public void adderAddsSortedRowsOnceATimeIsSet() throws Exception {
		tap(screen, list.getChildAt(0));
		// With no time chosen yet, the adder only warns and the list still holds the adder alone.
		assertEquals(app().getString(R.string.alarm_set_first), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getChildCount());

		addAlarm(0);
		// Clearing toasts first makes a null latest toast prove that the ignored tap raised none.
		ShadowToast.reset();
		tap(screen, list.getChildAt(1)); // within a second of the last add: ignored
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
		addAlarm(1);
		assertEquals(3, list.getChildCount());
		// Hour 1 sorts before hour 24, so the newer row lands first.
		assertEquals(1, row(0).getHour());
		assertEquals(24, row(1).getHour());
		// A row's date is the day picker's value plus one.
		assertEquals(day.getValue() + 1, row(0).getDate());
		assertEquals("01:00", row(0).getTimeView().getText().toString());

		addAlarm(1);
		// A second alarm with the same time and day is refused with a toast and adds no row.
		assertEquals(app().getString(R.string.alarm_already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void rowEditorOpensOneAtATimeAndEditsTheAlarm() throws Exception {
		addAlarm(0);
		addAlarm(1);
		tapHeader(row(0));
		assertTrue(row(0).isExpanded());
		tapHeader(row(1));
		assertFalse(row(1).isExpanded());

		TimeBaseItem editor = row(0).getTimeBaseItem();
		assertEquals(View.VISIBLE, editor.getVisibility());
		onMain(() -> editor.getTitle().setText("Wake up"));
		sleep(100);
		// Text set in the editor's title shows up in the row's header.
		assertEquals("Wake up", row(0).getTitleView().getText().toString());

		tap(screen, editor.getSwitchView().getRepeatSwitch());
		tap(screen, editor.getSwitchView().getEnabledSwitch());
		sleep(500);
		assertTrue(editor.getSwitchView().getRepeatSwitch().getIsOn());
		assertFalse(editor.getSwitchView().getEnabledSwitch().getIsOn());

		FancyCoverFlow flow = editor.getMusicGroup();
		// The flow holds a "None" entry at position 0, ahead of the provider's two songs.
		assertEquals(3, flow.getCount());
		CustomViewGroup dawn = (CustomViewGroup) flow.getAdapter().getView(1, null, flow);
		assertNotNull(((BitmapDrawable) dawn.getImageView().getDrawable()).getBitmap());
		CustomViewGroup noon = (CustomViewGroup) flow.getAdapter().getView(2, null, flow);
		assertNull(((BitmapDrawable) noon.getImageView().getDrawable()).getBitmap());
		for (int target = 0; target < 3; target++) {
			int position = target;
			// The flow's children are only its visible items, so the adapter position is shifted
			// by the first visible position to find the child to tap.
			View item = onMain(() -> flow.getChildAt(position - flow.getFirstVisiblePosition()));
			tap(screen, item);
			sleep(1000);
			assertEquals(target, flow.getSelectedItemPosition());
			assertEquals(new String[] {"None", "Dawn", "Noon"}[target], editor.getMMusicTitle().getText().toString());
			assertEquals(new String[] {"No ringtone", "Lark", "Owl"}[target], editor.getMMusicSinger().getText().toString());
		}

		// The row leaves the screen while its repeat switch snaps off: the loops stop, and go on
		// when it comes back.
		TimeBase open = row(0);
		TimeBaseSwitch switches = editor.getSwitchView();
		TextView enabled = switches.findViewById(R.id.fragment_switches_enabled_text);
		// The repeat switch's handler is read by reflection to check whether messages 1 or 2 are
		// pending.
		Handler snap = ReflectionHelpers.getField(switches.getRepeatSwitch(), "mHandler");
		onMain(() -> {
			// Toggling and removing in one main-thread task takes the row off the window before
			// any message the toggle posts can run.
			switches.getRepeatSwitch().toggleOnOff();
			list.removeView(open);
		});
		sleep(100);
		onMain(() -> switches.getEnabledSwitch().setOnOff(true));
		sleep(100);
		// While detached, no message 1 or 2 is queued, and the enabled label keeps alpha 100 even
		// though its switch was just turned on.
		assertFalse(onMain(() -> snap.hasMessages(1) || snap.hasMessages(2)));
		assertEquals(100, Color.alpha(enabled.getCurrentTextColor()));
		onMain(() -> list.addView(open, 0));
		sleep(500);
		// Back in the list, the repeat switch finishes turning off and the label reaches full
		// alpha.
		assertFalse(switches.getRepeatSwitch().getIsOn());
		assertEquals(255, Color.alpha(enabled.getCurrentTextColor()));

		tapHeader(row(0));
		assertFalse(row(0).isExpanded());
	}

	@Test
	public void swipingARowAsideDeletesIt() throws Exception {
		addAlarm(0);
		addAlarm(1);
		float[] c = centre(row(0));
		// A 60 px drag falls short, and the row must slide back to translation 0.
		drag(screen, c[0], c[1], c[0] + 60, c[1], 6);
		sleep(500);
		assertEquals(3, list.getChildCount());
		assertEquals(0f, row(0).getTranslationX(), 0f);

		float third = row(0).getWidth() / 3f;
		long down = SystemClock.uptimeMillis(); // a flick, its events 8 ms apart
		for (int i = 0; i <= 7; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 7 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// The finger goes from half a third right of centre to half a third left of it, a
			// third of the width in 48 ms, with the up event at the last move's position; this
			// flick deletes the hour-1 row.
			touch(screen, down, down + 8 * i, action, c[0] + third / 2 - third * Math.min(i, 6) / 6, c[1]);
		}
		sleep(1000);
		assertEquals(2, list.getChildCount());
		assertEquals(24, row(0).getHour());

		c = centre(row(0));
		// A longer drag of two thirds of the width to the right deletes as well.
		drag(screen, c[0] - third, c[1], c[0] + third, c[1], 40);
		sleep(1000);
		assertEquals(1, list.getChildCount());
		back(screen);
		// Leaving writes the alarm count, which is 0 with no rows.
		assertEquals("0", new String(Files.readAllBytes(appFile("alarm_amount.txt").toPath())));
	}

	@Test
	public void leavingSavesAndSchedulesAndTheNextStartRestores() throws Exception {
		addAlarm(0);
		float[] d = centre(day);
		// Brings the day picker round to value 0, which rows store as date 1; from value 5 that
		// takes three drags.
		int every = (8 - day.getValue()) % 8;
		for (int i = 0; i < every; i++)
			drag(screen, d[0] + 100, d[1], d[0] - 100, d[1], 8);
		addAlarm(1);
		TimeBase everyDay = row(0).getDate() == 1 ? row(0) : row(1);
		tapHeader(everyDay);
		TimeBaseItem editor = everyDay.getTimeBaseItem();
		onMain(() -> editor.getTitle().setText("Gym, 50%"));
		tap(screen, editor.getSwitchView().getRepeatSwitch());
		// Position 2 is Noon, whose path contains a comma.
		onMain(() -> editor.getMusicGroup().setSelection(2));
		sleep(500);
		back(screen);

		AlarmManager alarms = (AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
		// Seven slots for the every-day alarm plus one for the single alarm.
		assertEquals(8, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("8", new String(Files.readAllBytes(appFile("alarm_amount.txt").toPath())));
		assertEquals("1,1,60,Gym%2C 50%25,true,true,/music/noon%2C live.mp3", // commas kept apart from the separators
				new String(Files.readAllBytes(appFile("alarm_0.txt").toPath())));
		// The single alarm, stored as alarm_7, keeps its default title and Dawn, a song the test
		// never chose for it.
		assertTrue(new String(Files.readAllBytes(appFile("alarm_7.txt").toPath())).endsWith(",<none>,false,true,/music/dawn.mp3"));

		open();
		// While the screen is open, its alarms are no longer scheduled.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(3, list.getChildCount());
		TimeBase restored = row(0);
		assertEquals(1, restored.getDate());
		// The stored title is decoded back to its comma and percent sign.
		assertEquals("Gym, 50%", restored.getTimeBaseItem().getTitle().getText().toString());
		assertTrue(restored.getTimeBaseItem().getSwitchView().getRepeatSwitch().getIsOn());
		assertEquals(2, restored.getTimeBaseItem().getMusicGroup().getSelectedItemPosition());
		assertEquals(24, row(1).getHour());
	}
}
