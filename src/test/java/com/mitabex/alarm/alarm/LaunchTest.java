/*
 * Checks where the launcher goes after asking a local HTTP server for the latest version. With no
 * server, or a matching version, the first-launch marker file decides between the tutorial and the
 * alarm screen. With a newer version, a dialog either opens the store through a chooser or starts
 * anyway.
 */
package com.mitabex.alarm.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitabex.alarm.DingTestCase;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.VersionServer;

/**
 * Job 1: the launcher checks the version server, then starts the tutorial or the alarm screen.
 */
public class LaunchTest extends DingTestCase {

	private static HttpServer serve(String version) throws Exception {
		// Port 0 lets the system pick a free port, which is read back and written into the
		// property before the launcher is started.
		HttpServer server = VersionServer.start(version, 0);
		System.setProperty("ding.versionServer", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private static AlertDialog updateDialog() throws InterruptedException {
		// The dialog can appear after launch returns, so this polls up to 200 × 25 ms, 5 s, and
		// returns null if none came.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			Thread.sleep(25);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void offlineFirstLaunchOpensTutorialAndALatestVersionTheAlarmScreen() throws Exception {
		System.setProperty("ding.versionServer", "http://127.0.0.1:9"); // no server there
		launch(launcherIntent());
		// No marker file exists yet, so even without a version answer the tutorial opens.
		assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());

		try (FileOutputStream out = new FileOutputStream(appFile("first_launch.txt"))) {
			out.write("end up".getBytes());
		}
		HttpServer server = serve("1.0");
		try {
			launch(launcherIntent());
			assertEquals(AlarmSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void outdatedVersionOffersTheStoreOrStartsAnyway() throws Exception {
		HttpServer server = serve("2.0");
		try {
			launch(launcherIntent());
			AlertDialog dialog = updateDialog();
			assertEquals("New version", shadowOf(dialog).getTitle().toString());
			assertEquals("A newer version of Ding is in the store.", shadowOf(dialog).getMessage().toString());
			assertEquals("Start anyway", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			onMain(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			Intent chooser = nextStarted();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("market://details?id=com.mitabex.alarm", store.getDataString());

			// Clearing the shadow makes the next wait find the new dialog rather than the one
			// already seen.
			ShadowAlertDialog.reset();
			DingLauncher launcher = launch(launcherIntent());
			AlertDialog again = updateDialog();
			onMain(() -> again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
			// With no marker file in this test, starting anyway opens the tutorial and finishes
			// the launcher.
			assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertTrue(launcher.isFinishing());
		} finally {
			server.stop(0);
		}
	}
}
