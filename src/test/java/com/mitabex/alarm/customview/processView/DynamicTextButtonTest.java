package com.mitabex.alarm.customview.processView;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.FrameLayout;

import com.mitabex.alarm.DingTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DynamicTextButtonTest extends DingTestCase {

	@Test
	public void maskSweepsUntilStopSchedule() {
		DynamicTextButton button = onMain(() -> {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			FrameLayout frame = new FrameLayout(a);
			a.setContentView(frame);
			DynamicTextButton b = new DynamicTextButton(a);
			frame.addView(b, new FrameLayout.LayoutParams(200, 60));
			Bitmap background = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
			background.eraseColor(Color.BLUE);
			Bitmap source = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
			source.eraseColor(Color.GRAY);
			b.setImage(background, source, new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY), 50, 50);
			return b;
		});
		Bitmap last = snapshot(button);
		int changes = 0;
		for (int i = 0; i < 15; i++) {
			sleep(100);
			Bitmap now = snapshot(button);
			changes += now.sameAs(last) ? 0 : 1;
			last = now;
		}
		assertTrue(changes >= 3);

		onMain(button::stopSchedule);
		sleep(50);
		Bitmap stopped = snapshot(button);
		for (int i = 0; i < 20; i++) {
			sleep(200);
			assertTrue(stopped.sameAs(snapshot(button)));
		}
	}
}
