package com.mitabex.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mitabex.alarm.alarm.AlarmSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests: the main looper runs on its own thread (the screens re-post work
 * forever), activities start from the intents the app sends, and touches reach the window as a
 * finger gives them. The fake clock moves only through sleep().
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public abstract class DingTestCase {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void onMain(Runnable r) {
		InstrumentationRegistry.getInstrumentation().runOnMainSync(r);
	}

	protected static <T> T onMain(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<>();
		onMain(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/**
	 * Moves the fake clock on, letting the main looper run what falls due, and draws the shown
	 * screens each 16 ms frame at that time, as a phone's display does (a view that animates
	 * itself in onDraw moves only when drawn).
	 */
	protected static void sleep(long ms) {
		for (long t = 0; t < ms; t += 16) {
			SystemClock.sleep(Math.min(16, ms - t));
			onMain(() -> {
				for (Activity activity : SHOWN) {
					View decor = activity.getWindow().getDecorView();
					if (activity.isFinishing() || decor.getWidth() == 0)
						continue;
					if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
						frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
					ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
					decor.draw(new Canvas(frame));
				}
			});
		}
	}

	private static final List<Activity> SHOWN = new ArrayList<>();
	private static Bitmap frame;

	/** Each test is a fresh start of the app's process, whose static state starts anew. */
	@Before
	public void freshProcess() {
		SHOWN.clear();
		AlarmSettingActivity.isExpanded = false;
		// The main thread outlives a test, and so would its animation handler; one left holding a
		// running animator waits for a frame that the reset dropped, and no animator would run again.
		onMain(() -> ((ThreadLocal<?>) ReflectionHelpers.getStaticField(AnimationHandler.class, "sAnimatorHandler")).remove());
	}

	/** Lets the clock run until the condition holds, for at most ms. */
	protected static boolean waitFor(Callable<Boolean> condition, long ms) {
		for (long t = 0; t < ms; t += 16) {
			if (onMain(condition))
				return true;
			sleep(16);
		}
		return onMain(condition);
	}

	/** Starts the activity that the intent names, as Android does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		return onMain(() -> {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			SHOWN.add(activity);
			return activity;
		});
	}

	/** The intent that starts the activity the manifest marks as launcher. */
	protected static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return main.setClassName(app(), app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
	}

	/** The next intent the app started, waiting (in real time) for background work to send it. */
	protected static Intent nextStarted() {
		for (int i = 0; i < 200; i++) {
			Intent intent = onMain(() -> shadowOf(app()).getNextStartedActivity());
			if (intent != null)
				return intent;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	protected static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(activity, now, now, action, x, y);
	}

	/** A touch stamped with the given times, for gestures whose speed must not hang on the host's. */
	protected static void touch(Activity activity, long downTime, long eventTime, int action, float x, float y) {
		onMain(() -> {
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
			activity.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		});
	}

	/** A finger's drag in steps of 16 ms, down to up. */
	protected static void drag(Activity activity, float x1, float y1, float x2, float y2, int steps) {
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			sleep(16);
			touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
	}

	protected static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		sleep(50);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** The back key, pressed and released. */
	protected static void back(Activity activity) {
		onMain(() -> {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
	}

	/** Screen point at the view's centre. */
	protected static float[] centre(View view) {
		return onMain(() -> {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
		});
	}

	protected static void tap(Activity activity, View view) {
		float[] c = centre(view);
		tap(activity, c[0], c[1]);
	}

	/** Draws the view as the screen shows it. */
	protected static Bitmap snapshot(View view) {
		return onMain(() -> {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			return bitmap;
		});
	}

	protected static void writePng(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A file the app wrote as getFilesDir() + name. */
	protected static File appFile(String name) {
		return new File(app().getFilesDir() + name);
	}
}
