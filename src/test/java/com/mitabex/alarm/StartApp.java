package com.mitabex.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the app as Android does. It launches the activity that the manifest
 * marks as launcher, follows each activity it starts, and writes a PNG of each screen to
 * target/screens. The app's data stays in target/ding-data from one start to the next, as on a
 * phone. -Dding.script="drag 360 1000 360 300; wait 2000; tap 100 300; back" gives touches,
 * waits and keys in screen pixels (720 x 1280) after the start.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends DingTestCase {
	private final File screens = new File("target/screens");
	private int shots;

	@Test
	public void start() throws Exception {
		File data = app().getFilesDir().getParentFile();
		File saved = new File("target/ding-data");
		if (saved.isDirectory())
			FileUtils.copyDirectory(saved, data);

		Activity activity = follow(launch(launcherIntent()));

		for (String step : System.getProperty("ding.script", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap"))
				tap(activity, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("drag"))
				drag(activity, Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]), 20);
			else if (w[0].equals("wait"))
				sleep(Long.parseLong(w[1]));
			else if (w[0].equals("back"))
				back(activity);
			else
				continue;
			activity = follow(activity);
		}
		FileUtils.copyDirectory(data, saved);
	}

	/**
	 * Shows the activity's screen (and its dialog) twice, a second of the app's clock apart, as
	 * the screens blink; then each activity it starts in turn.
	 */
	private Activity follow(Activity activity) throws Exception {
		while (true) {
			sleep(3000);
			shoot(activity);
			long shot = SystemClock.uptimeMillis();
			while (SystemClock.uptimeMillis() < shot + 1000)
				sleep(16);
			shoot(activity);
			Intent next = nextStarted();
			if (next == null)
				return activity;
			activity = launch(next);
		}
	}

	private void shoot(Activity activity) throws Exception {
		String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
		writePng(snapshot(activity.getWindow().getDecorView()), new File(screens, name + ".png"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && onMain(dialog::isShowing))
			writePng(snapshot(dialog.getWindow().getDecorView()), new File(screens, name + "-dialog.png"));
		System.out.println("screen: " + new File(screens, name + ".png"));
	}
}
