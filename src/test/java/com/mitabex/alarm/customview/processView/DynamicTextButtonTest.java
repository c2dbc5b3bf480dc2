/*
 * Puts two DynamicTextButtons in a frame, gives both the same image with a multiply blend, and
 * counts how often each snapshot changes. Both must keep changing until one is stopped with
 * stopSchedule, even after it is given an image again. After that only the other keeps changing.
 * Removing a button from the frame must freeze it, and adding it back must start it changing
 * again.
 */
package com.mitabex.alarm.customview.processView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.FrameLayout;

import com.mitabex.alarm.DingTestCase;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DynamicTextButtonTest extends DingTestCase {

	/** How often each view's picture changed, looked at every 100 ms for ms. */
	private static int[] changes(long ms, View... views) {
		int[] n = new int[views.length];
		Bitmap[] last = new Bitmap[views.length];
		for (long t = 0; t <= ms; t += 100) {
			for (int i = 0; i < views.length; i++) {
				Bitmap now = snapshot(views[i]);
				// The first snapshot has nothing to compare with and counts as no change. Over
				// 2000 ms there are 21 snapshots, so at most 20 changes.
				n[i] += last[i] == null || now.sameAs(last[i]) ? 0 : 1;
				last[i] = now;
			}
			sleep(100);
		}
		return n;
	}

	@Test
	public void eachButtonSweepsUntilStopScheduleAndPausesWhileDetached() {
		Activity a = onMain(() -> Robolectric.buildActivity(Activity.class).setup().get());
		FrameLayout frame = onMain(() -> new FrameLayout(a));
		DynamicTextButton one = onMain(() -> new DynamicTextButton(a)), two = onMain(() -> new DynamicTextButton(a));
		Bitmap background = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		background.eraseColor(Color.BLUE);
		Bitmap source = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.GRAY);
		Consumer<DynamicTextButton> setImage = b -> onMain(() -> b.setImage(background, source, new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY), 50, 50));
		onMain(() -> {
			a.setContentView(frame);
			frame.addView(one, new FrameLayout.LayoutParams(200, 60));
			frame.addView(two, new FrameLayout.LayoutParams(200, 60));
		});
		setImage.accept(one);
		setImage.accept(two);
		sleep(100);
		int[] n = changes(2000, one, two);
		assertTrue(n[0] >= 3 && n[1] >= 3);

		// Setting the image again while the button sweeps, then stopping it, checks that the stop
		// still holds after a restart.
		setImage.accept(one); // again, while it sweeps
		onMain(one::stopSchedule);
		sleep(50);
		n = changes(4000, one, two);
		// The stopped button must not change at all, while the other keeps sweeping over the same
		// four seconds.
		assertEquals(0, n[0]);
		assertTrue(n[1] >= 3);

		onMain(() -> frame.removeView(two));
		sleep(50);
		// While detached the button must show no change for four seconds.
		assertEquals(0, changes(4000, two)[0]);
		onMain(() -> frame.addView(two));
		assertTrue(changes(2000, two)[0] >= 3);
	}
}
