/*
 * Puts a MissionControl panel in a Robolectric activity and moves it by touch on its invisible
 * handle, checking the base view's translation after each move. A drag up opens the panel by the
 * child's height, and a short drag down falls back to rest. A tap opens it only once its
 * animation's frames have run. The second test gives the background blur a bitmap-backed surface
 * and opens the panel. It then checks that the root's colour boundary appears shifted, with
 * blurred colours mixed near it.
 */
package com.mitabex.alarm.customview.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class MissionControlTest extends DingTestCase {

	@Test
	public void dragUpOpensAndReleaseBelowStartRests() {
		Activity a = onMain(() -> Robolectric.buildActivity(Activity.class).setup().get());
		MissionControl mc = onMain(() -> {
			MissionControl m = new MissionControl(a);
			a.setContentView(m);
			m.addTextViewTitle("Title");
			m.addTextViewSubTitle("Sub");
			m.addDivideLine();
			m.addComponent(new Button(a));
			m.commit();
			return m;
		});
		sleep(100);
		View base = mc.findViewById(R.id.mission_control_base);
		View handle = mc.findViewById(R.id.mission_control_invisible_handle);
		// The closed panel's base is expected to sit 40 px above the bottom of the display.
		int rest = a.getResources().getDisplayMetrics().heightPixels - 40;
		assertEquals(rest, base.getTranslationY(), 0);

		float[] h = centre(handle);
		// A 300 px drag upward in ten steps must leave the panel fully open, raised by the full
		// height of its child.
		drag(a, h[0], h[1], h[0], h[1] - 300, 10);
		sleep(1000);
		assertEquals(rest - mc.findViewById(R.id.mission_control_child).getHeight(), base.getTranslationY(), 0);

		h = centre(handle);
		// Releasing only 60 px below where the drag began must return the panel to its resting
		// translation, not leave it part-way.
		drag(a, h[0], h[1], h[0], h[1] + 60, 5);
		sleep(1000);
		assertEquals(rest, base.getTranslationY(), 0);

		float[] c = centre(handle); // a tap opens from where the panel rests
		touch(a, MotionEvent.ACTION_DOWN, c[0], c[1]);
		sleep(50);
		assertEquals(rest, onMain(() -> { // read before the animation's frames run on the main thread
			MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, c[0], c[1], 0);
			a.getWindow().getDecorView().dispatchTouchEvent(up);
			return base.getTranslationY();
		}), 0);
		// The open position is read here, so the wait below measures only the animation started by
		// the tap.
		int open = rest - mc.findViewById(R.id.mission_control_child).getHeight();
		sleep(1000);
		assertEquals(open, base.getTranslationY(), 0);
	}

	/** Robolectric's SurfaceView gives no canvas; the host hands the panel's surface one that does. */
	@Test
	public void blurShowsTheRootBehindThePanelBlurredAndShifted() throws Exception {
		Activity a = onMain(() -> Robolectric.buildActivity(Activity.class).setup().get());
		LinearLayout root = new LinearLayout(a);
		MissionControl mc = onMain(() -> {
			root.setOrientation(LinearLayout.VERTICAL);
			for (int color : new int[] {Color.BLUE, Color.RED}) {
				View v = new View(a);
				v.setBackgroundColor(color);
				root.addView(v, new LinearLayout.LayoutParams(-1, 0, 1));
			}
			FrameLayout screen = new FrameLayout(a);
			screen.addView(root);
			MissionControl m = new MissionControl(a);
			screen.addView(m);
			a.setContentView(screen);
			m.setBackgroundRoot(root);
			View content = new View(a);
			content.setLayoutParams(new LinearLayout.LayoutParams(-1, 400)); // opens to 600 - 400
			m.addComponent(content);
			m.commit();
			return m;
		});
		sleep(100);
		Bitmap out = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public Canvas lockCanvas() { return new Canvas(out); }
		};
		BackgroundBlur blur = mc.findViewById(R.id.mission_control_background);
		// The blur's drawing thread keeps its own holder, so that field is replaced reflectively.
		// Its frames then land in out. Renaming the fields thread or holder breaks this step.
		ReflectionHelpers.setField(ReflectionHelpers.getField(blur, "thread"), "holder", surface);
		onMain(() -> { // the surface comes, goes with the app to the background, and comes back
			blur.surfaceCreated(surface);
			blur.surfaceDestroyed(surface);
			blur.surfaceCreated(surface);
		});

		float[] h = centre(mc.findViewById(R.id.mission_control_invisible_handle));
		// The drag of 500 px is longer than the 400 px content, so the panel ends fully open.
		drag(a, h[0], h[1], h[0], h[1] - 500, 10);
		sleep(1000);
		Thread.sleep(1000); // long enough for the idle loop to be compiled, which must still see the stop
		// Destroying the surface stops the drawing thread, so out no longer changes when its
		// pixels are read.
		onMain(() -> blur.surfaceDestroyed(surface));

		// The blue/red boundary, at the root's midpoint, is expected 200 px higher in the output.
		int x = root.getWidth() / 2, edge = root.getHeight() / 2 - 200;
		assertEquals(Color.BLUE, out.getPixel(x, edge - 40));
		assertEquals(Color.RED, out.getPixel(x, edge + 40));
		// Within 12 px of the boundary both red and blue exceed 32, showing that the blur mixed
		// the two colours.
		for (int y : new int[] {edge - 12, edge + 12})
			assertTrue(Color.red(out.getPixel(x, y)) > 32 && Color.blue(out.getPixel(x, y)) > 32);
	}
}
