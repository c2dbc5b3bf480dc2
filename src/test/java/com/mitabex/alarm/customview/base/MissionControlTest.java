package com.mitabex.alarm.customview.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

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
		int rest = a.getResources().getDisplayMetrics().heightPixels - 40;
		assertEquals(rest, base.getTranslationY(), 0);

		float[] h = centre(handle);
		drag(a, h[0], h[1], h[0], h[1] - 300, 10);
		frames(1000);
		assertEquals(rest - mc.findViewById(R.id.mission_control_child).getHeight(), base.getTranslationY(), 0);

		h = centre(handle);
		drag(a, h[0], h[1], h[0], h[1] + 60, 5);
		frames(1000);
		assertEquals(rest, base.getTranslationY(), 0);
	}

	/** sleep(ms) alone lets the clock run ahead of the main thread, so an animator would start at its end. */
	private static void frames(int ms) {
		for (int t = 0; t < ms; t += 16)
			sleep(16);
	}

	/** Robolectric's SurfaceView holder gives no canvas, so the thread is given one that does. */
	@Test
	public void surfaceShowsRootBlurredAndShiftedUpByTranslation() throws Exception {
		Activity a = onMain(() -> Robolectric.buildActivity(Activity.class).setup().get());
		View root = onMain(() -> {
			LinearLayout l = new LinearLayout(a);
			l.setOrientation(LinearLayout.VERTICAL);
			for (int color : new int[] {Color.BLUE, Color.RED}) {
				View v = new View(a);
				v.setBackgroundColor(color);
				l.addView(v, new LinearLayout.LayoutParams(-1, 0, 1));
			}
			a.setContentView(l);
			return l;
		});
		sleep(100);
		Bitmap out = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		CountDownLatch posted = new CountDownLatch(1);
		BlurThread thread = new BlurThread(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public Canvas lockCanvas() { return new Canvas(out); }
			@Override public void unlockCanvasAndPost(Canvas c) { posted.countDown(); }
		});
		thread.setRootReference(new WeakReference<>(root));
		thread.invalidateBitmap(160);
		thread.start();
		assertTrue(posted.await(10, TimeUnit.SECONDS));
		Thread.sleep(1000); // long enough for the idle loop to be JIT-compiled
		thread.setThreadEnabled(false);
		thread.join(2000);
		assertFalse(thread.isAlive());

		int x = root.getWidth() / 2, edge = root.getHeight() / 2 - 160;
		assertEquals(Color.BLUE, out.getPixel(x, edge - 40));
		assertEquals(Color.RED, out.getPixel(x, edge + 40));
		for (int y : new int[] {edge - 12, edge + 12})
			assertTrue(Color.red(out.getPixel(x, y)) > 32 && Color.blue(out.getPixel(x, y)) > 32);
	}
}
