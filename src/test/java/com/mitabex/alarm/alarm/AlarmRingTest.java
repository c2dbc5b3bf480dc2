/*
 * Tests the path from a saved alarm to its ring screen and back. Each test first saves alarm 0,
 * writing its file and then scheduling it through AlarmSetter.setAlarm, or sets day itself. fire
 * then sends the PendingIntent that the shadow AlarmManager holds and launches the activity the
 * app starts from it. The tests then check the screen, vibration, the media players collected in
 * players, the music volume, REPEAT_VALUE in LocalStorage and what is left scheduled. Both at
 * (7:05 today) and day are shared between save and fire, so save must run before fire.
 */
package com.mitabex.alarm.alarm;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.R;

import java.io.FileOutputStream;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

public class AlarmRingTest extends DingTestCase {
	/**
	 * Registered in setUp as a 180 s track with no preparation delay, so a player given this path
	 * can be prepared and played.
	 */
	static final String SONG = "/sdcard/Music/song.mp3";
	/**
	 * Players are created on the main looper's own thread and read from the test thread, hence the
	 * synchronized list.
	 */
	final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	AudioManager audio;
	ShadowAlarmManager alarms;
	Calendar at = Calendar.getInstance();
	/**
	 * Calendar gives 1..7 for Sunday..Saturday, and the app keeps 1 for every day, so Monday (2)
	 * becomes 3.
	 */
	int today = at.get(Calendar.DAY_OF_WEEK) + 1; // the app's day numbering
	int day; // of the alarm saved

	@Before
	public void setUp() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(180000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// A known starting volume of 3 lets the tests tell the ring's own setting apart from the
		// restored one.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 7, 5, 0);
		at.set(Calendar.MILLISECOND, 0);
	}

	/** Saves alarm 0 at 7:05 on the day as the alarm screen does: its file, then its schedule. */
	void save(int day, boolean repeat, String song) throws Exception {
		try (FileOutputStream out = new FileOutputStream(appFile("alarm_0.txt"))) {
			// The fields are written in the alarm screen's order, ending with the song path. In
			// one test that path is "0", which the ring plays nothing for.
			out.write((day + ",7,5,<none>," + repeat + ",true," + song).getBytes());
		}
		// fire reads day to know how far a passed 7:05 is pushed on.
		this.day = day;
		assertTrue(AlarmSetter.setAlarm(app(), 0, day, 7, 5, repeat));
	}

	/** AlarmManager's broadcast reaches the manifest's AlarmActivity, which starts the ring screen. */
	AlarmActiveActivity fire() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar due = (Calendar) at.clone(); // 7:05 today, unless that is past
		// If 7:05 today has already passed, an every-day alarm is due tomorrow and any other a
		// week on. For example, a run at 9:00 with day = today expects 7:05 seven days later.
		if (!due.after(Calendar.getInstance()))
			due.add(Calendar.DAY_OF_MONTH, day == 1 ? 1 : 7);
		assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(AlarmActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// send throws a checked exception, so the lambda returns null to pick the Callable
		// overload of onMain, which may throw.
		onMain(() -> { alarm.operation.send(); return null; });
		Intent started = nextStarted();
		// This is the alarm index that save passed to setAlarm.
		assertEquals("0", started.getStringExtra("PREF_VALUE"));
		AlarmActiveActivity ring = launch(started); // launch fails unless it names AlarmActiveActivity
		sleep(100); // the first frame lays the screen out
		return ring;
	}

	static Bitmap bitmap(AlarmActiveActivity ring, int id) {
		return ((BitmapDrawable) ((ImageView) ring.findViewById(id)).getDrawable()).getBitmap();
	}

	int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	String repeatValue() {
		return new LocalStorage(app()).getData("REPEAT_VALUE", "0");
	}

	@Test
	public void ringShowsTimeShakesVibratesAndLoopsTheSong() throws Exception {
		save(today, false, SONG);
		AlarmActiveActivity ring = fire();
		ViewGroup base = ring.findViewById(R.id.alarmactivebase);
		assertEquals(3 + 10, base.getChildCount());
		for (int i = 3; i < 13; i++)
			assertTrue(base.getChildAt(i).getAnimation() instanceof TranslateAnimation);
		assertEquals(base.getHeight(), bitmap(ring, R.id.alarmactive_image).getHeight()); // background with the date line
		Bitmap time = bitmap(ring, R.id.alarmactive_spring_image); // hour : minute
		// Compared against a blank bitmap of the same size and config, this proves that something
		// was drawn.
		assertFalse(time.sameAs(Bitmap.createBitmap(time.getWidth(), time.getHeight(), time.getConfig())));
		ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(waitFor(() -> vibrator.isVibrating() // each round of shaking, between pauses
				&& ring.findViewById(R.id.alarmactive_spring_image).getAnimation() instanceof TranslateAnimation, 1500));
		assertEquals(500, vibrator.getMilliseconds());
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
		// The volume is 70% of the maximum, truncated; a maximum of 15 gives 10.
		assertEquals((int) (0.7f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), volume());
	}

	@Test
	public void tapSnoozesReleasesOpensAlarmScreenAndRestoresVolume() throws Exception {
		// A nonzero counter beforehand shows that the release resets it.
		new LocalStorage(app()).setData("REPEAT_VALUE", "5");
		save(1, false, SONG); // every day: seven slots to release
		AlarmActiveActivity ring = fire();
		tap(ring, ring.findViewById(R.id.alarmactive_release_button));
		sleep(50); // the click runs after the touch
		assertTrue(ring.isFinishing());
		onMain(ring::onDestroy); // Android destroys the finishing activity
		assertEquals("0", repeatValue());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		Intent next = nextStarted();
		assertEquals(AlarmSettingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(!players.get(0).isPlaying() && volume() == 3);
	}

	@Test
	public void elevenUntouchedClosesSetTheAlarmAgainAWeekOn() throws Exception {
		save(today, true, "0");
		for (int close = 1; close <= 11; close++) {
			AlarmActiveActivity ring = fire();
			// Each fire creates a new player, so close n uses player n - 1.
			assertTrue(!players.get(close - 1).isPlaying() && volume() == 3); // the file holds no song
			onMain(ring::onDestroy); // what the activity's Timer calls after one minute untouched
			assertTrue(ring.isFinishing());
			onMain(ring::onDestroy); // Android destroys the finishing activity
			// The counter climbs 1..10 and returns to 0 on the eleventh close.
			assertEquals(String.valueOf(close % 11), repeatValue());
		}
		at.add(Calendar.DAY_OF_MONTH, 7);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(at.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
		// After that eleventh close, the single remaining alarm repeats every two minutes.
		assertEquals(120000, alarms.peekNextScheduledAlarm().interval);
	}

	@Test
	public void ringWithoutItsFileStillShowsAndSnoozes() throws Exception {
		day = today;
		// The alarm is scheduled directly, skipping save, so the ring must cope with a missing
		// file.
		assertTrue(AlarmSetter.setAlarm(app(), 0, today, 7, 5, false)); // no alarm_0.txt
		AlarmActiveActivity ring = fire();
		tap(ring, ring.findViewById(R.id.alarmactive_release_button));
		sleep(50);
		assertTrue(ring.isFinishing());
	}

	@Test
	public void incomingCallMutesMusicAndRestoresItAfterwards() {
		Intent call = new Intent(ACTION_PHONE_STATE_CHANGED);
		assertEquals(IncomingCallReceiver.class.getName(),
				app().getPackageManager().queryBroadcastReceivers(call, 0).get(0).activityInfo.name);
		int seventy = (int) (0.7f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Each state starts from volume 3 so the change shows. Ringing mutes the music; idle and
		// offhook set it to 70%.
		for (String state : new String[] {EXTRA_STATE_RINGING, EXTRA_STATE_IDLE, EXTRA_STATE_OFFHOOK}) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
			app().sendBroadcast(new Intent(call).putExtra(EXTRA_STATE, state));
			// Running an empty task on the main thread returns only after the broadcast posted
			// before it has been handled.
			onMain(() -> { });
			assertEquals(state, state.equals(EXTRA_STATE_RINGING) ? 0 : seventy, volume());
		}
	}
}
