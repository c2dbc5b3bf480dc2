/*
 * Checks that a page-indicator view added to a pager set to four pages with current page 2 draws
 * four separate dots, with the second one white and the rest grey. It finds the dots by scanning
 * the middle row of a snapshot for runs of non-transparent pixels.
 */
package com.mitabex.alarm.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.mitabex.alarm.DingTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewPagerControllerTest extends DingTestCase {

	@Test
	public void drawsOneDotPerPageWithTheCurrentOneWhite() {
		ViewPagerController dots = onMain(() -> {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			ViewPager pager = new ViewPager(a);
			a.setContentView(pager);
			ViewPagerController c = new ViewPagerController(a);
			pager.addView(c);
			c.setMaxPage(4);
			c.setCurrentPage(2);
			return c;
		});
		sleep(100);
		Bitmap b = snapshot(dots);
		int y = b.getHeight() / 2;
		List<Integer> colours = new ArrayList<>();
		// x runs one past the last column, so a dot touching the right edge is still closed. A run
		// over x 10 to 19 ends at x 20 and is sampled at (10 + 20) / 2 = 15.
		for (int x = 0, start = -1; x <= b.getWidth(); x++) {
			boolean ink = x < b.getWidth() && Color.alpha(b.getPixel(x, y)) > 0;
			if (ink && start < 0)
				start = x;
			if (!ink && start >= 0) {
				colours.add(b.getPixel((start + x) / 2, y));
				start = -1;
			}
		}
		assertEquals(List.of(Color.GRAY, Color.WHITE, Color.GRAY, Color.GRAY), colours);
	}
}
