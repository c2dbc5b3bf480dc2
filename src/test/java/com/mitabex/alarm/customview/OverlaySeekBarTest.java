/*
 * Puts a 300 × 40 OverlaySeekBar in a frame whose touch listener counts touches, then checks from
 * snapshots that the white handle follows the finger and the track fills up to it. An untouchable
 * bar must draw faint and pass touches on to the parent.
 */
package com.mitabex.alarm.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mitabex.alarm.DingTestCase;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OverlaySeekBarTest extends DingTestCase {

	@Test
	public void handleFollowsTheFingerAndUntouchableLetsTouchesThrough() {
		AtomicInteger parentTouches = new AtomicInteger();
		Activity a = onMain(() -> Robolectric.buildActivity(Activity.class).setup().get());
		OverlaySeekBar bar = onMain(() -> {
			FrameLayout frame = new FrameLayout(a);
			// The listener returns true after counting, so any touch reaching the frame is
			// consumed and counted.
			frame.setOnTouchListener((v, e) -> parentTouches.incrementAndGet() > 0);
			a.setContentView(frame);
			OverlaySeekBar b = new OverlaySeekBar(a);
			frame.addView(b, new FrameLayout.LayoutParams(300, 40));
			return b;
		});
		sleep(100);
		float[] c = centre(bar);
		// The bar is centred on c and 300 wide, so left is its left edge and a bar pixel's x
		// equals its offset from left.
		float left = c[0] - 150, y = c[1];
		touch(a, MotionEvent.ACTION_DOWN, left + 60, y);
		Bitmap down = snapshot(bar);
		assertEquals(Color.WHITE, down.getPixel(60, 20));
		assertNotEquals(Color.WHITE, down.getPixel(150, 20));
		touch(a, MotionEvent.ACTION_MOVE, left + 240, y);
		touch(a, MotionEvent.ACTION_UP, left + 240, y);
		Bitmap moved = snapshot(bar);
		assertEquals(Color.WHITE, moved.getPixel(240, 20));
		assertNotEquals(Color.WHITE, moved.getPixel(60, 20));
		assertEquals(Color.rgb(128, 128, 128), moved.getPixel(150, 20)); // filled up to the handle
		assertEquals(Color.rgb(25, 25, 25), moved.getPixel(295, 20));
		// The bar consumed all three events itself.
		assertEquals(0, parentTouches.get());

		onMain(() -> bar.setTouchable(false));
		touch(a, MotionEvent.ACTION_DOWN, left + 60, y);
		assertEquals(1, parentTouches.get());
		Bitmap off = snapshot(bar); // drawn at a tenth, the handle still at 240
		assertTrue(Color.alpha(off.getPixel(240, 20)) < 64);
		assertTrue(Color.red(off.getPixel(240, 20)) > Color.red(off.getPixel(60, 20)));

		onMain(() -> {
			bar.setTouchable(true);
			bar.setProgress(20);
		});
		assertEquals(Color.WHITE, snapshot(bar).getPixel(60, 20)); // 20 % of 300
	}
}
