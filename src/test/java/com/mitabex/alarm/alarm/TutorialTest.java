/*
 * Walks a first-time user through the tutorial with drags, taps and waits. Along the way it checks
 * the picker's place by its top margin, the views added at each stage, the marker file and the
 * saved alarm count. It then checks that the review and arrow views cope with awkward input.
 */
package com.mitabex.alarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.mitabex.alarm.DingTestCase;
import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.ScrollableViewGroup;
import com.mitabex.alarm.customview.TimeAdd;
import com.mitabex.alarm.customview.TimeBase;
import com.mitabex.alarm.customview.base.ImageFlexer;
import com.mitabex.alarm.customview.base.NumberPicker;
import com.mitabex.alarm.customview.processView.ProcessableReview;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 2: a first-time user goes through the tutorial by touches and the passing of time.
 */
public class TutorialTest extends DingTestCase {

	private static int topMargin(NumberPicker picker) {
		// The picker's vertical place is its RelativeLayout top margin, which starts at the root's
		// full height.
		return ((RelativeLayout.LayoutParams) picker.getLayoutParams()).topMargin;
	}

	@Test
	public void firstTimeUserGoesThroughTheTutorial() throws Exception {
		System.setProperty("ding.versionServer", "http://127.0.0.1:9");
		launch(launcherIntent());
		TutorialActivity tutorial = launch(nextStarted());
		ViewGroup base = tutorial.findViewById(R.id.alarm_setting_root);
		ViewGroup list = tutorial.findViewById(R.id.timelist);
		NumberPicker hour = tutorial.findViewById(R.id.numberPicker);
		sleep(100);
		// The greeting overlay is expected as the root's ninth child.
		ScrollableViewGroup greeting = (ScrollableViewGroup) base.getChildAt(8);
		assertEquals(1 + 1 + 4, greeting.getChildCount()); // touch view, greeting text, four reviews
		int height = base.getHeight();
		assertEquals(height, topMargin(hour));

		drag(tutorial, 180, 500, 180, 400, 6); // short of a third of the screen: springs back
		sleep(1000);
		assertEquals(greeting, base.getChildAt(8));
		tap(tutorial, 180, 500); // a tap is no drag
		sleep(1000);
		assertEquals(greeting, base.getChildAt(8));

		// A 300 px upward drag passes the threshold, removes the greeting and centres the picker
		// at margin (height - pickerHeight) / 2.
		drag(tutorial, 180, 550, 180, 250, 10);
		sleep(2000);
		assertFalse(greeting.isAttachedToWindow());
		assertEquals((height - hour.getHeight()) / 2, topMargin(hour));
		assertEquals(8 + 2 + 4 + 1, base.getChildCount()); // layout, greeting arrows, picker arrows and tip

		tap(tutorial, hour);
		sleep(600);
		tap(tutorial, 10, height - 10);
		// Once a time is held, the picker rises until its margin is a sixteenth of the height.
		assertTrue(waitFor(() -> topMargin(hour) == height / 16, 4000));
		TimeAdd adder = (TimeAdd) list.getChildAt(0);
		assertFalse(adder.isTouchEnabled());
		assertTrue(waitFor(adder::isTouchEnabled, 4000)); // with the circles around it

		tap(tutorial, adder);
		assertTrue(waitFor(() -> list.getChildAt(0) instanceof TimeBase, 1000));
		// The marker file is gone right after the first row is added and is only written again
		// once the guide ends.
		assertFalse(appFile("first_launch.txt").exists());
		assertTrue(waitFor(() -> appFile("first_launch.txt").exists(), 8000)); // after the guide
		assertEquals("end up", new String(Files.readAllBytes(appFile("first_launch.txt").toPath())));

		back(tutorial);
		assertEquals("1", new String(Files.readAllBytes(appFile("alarm_amount.txt").toPath())));
		launch(launcherIntent());
		assertEquals(AlarmSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A fresh activity builds the greeting again at index 8, so progress from the first run
		// does not carry over.
		TutorialActivity again = launch(new Intent(app(), TutorialActivity.class)); // opened anew in the same process
		sleep(100);
		assertTrue(((ViewGroup) again.findViewById(R.id.alarm_setting_root)).getChildAt(8) instanceof ScrollableViewGroup);
	}

	@Test
	public void reviewsAndArrowsTakeWhatTheirCallersMayGive() {
		onMain(() -> {
			Bitmap background = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			// A name wider than a third of the image must not make setImage fail.
			new ProcessableReview(app()).setImage(background, "A name wider than a third", "Fine", 300, 20, Color.WHITE, 0, 0);
		});
		int[] pixels = new int[10 * 30];
		Arrays.fill(pixels, Color.BLUE);
		Arrays.fill(pixels, 0, 10 * 10, Color.RED);
		// 10 px wide and 30 tall; the top 10 rows are red and the rest blue.
		Bitmap up = Bitmap.createBitmap(pixels, 10, 30, Bitmap.Config.ARGB_8888); // red on top
		ImageFlexer arrow = onMain(() -> {
			ImageFlexer f = new ImageFlexer(app());
			// Configuring twice must still leave four animations in the set.
			for (int i = 0; i < 2; i++) {
				f.setImage(up, false, true);
				// Lays the view out at the size setImage leaves in its layout params.
				f.layout(0, 0, f.getLayoutParams().width, f.getLayoutParams().height);
				f.setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, 0, 0, 10);
				f.setScaleAnimation(true, 0, 1);
				f.setAlphaAnimation(true, 0, 1);
				f.launch(100, 100);
			}
			return f;
		});
		assertEquals(4, ((AnimationSet) arrow.getAnimation()).getAnimations().size()); // with the fade
		// Once turned, the image is 30 wide and 10 tall; red rows y 0 to 9 map to x = 29 - y,
		// columns 20 to 29, so (25, 5) is red and (5, 5) blue.
		Bitmap drawn = snapshot(arrow); // a quarter turn clockwise: the top to the right
		assertEquals(Color.RED, drawn.getPixel(25, 5));
		assertEquals(Color.BLUE, drawn.getPixel(5, 5));
	}
}
