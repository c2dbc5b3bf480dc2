package com.mitabex.alarm.alarm;

import static org.junit.Assert.assertEquals;

import com.mitabex.alarm.DingTestCase;

import java.io.FileOutputStream;

import org.junit.Test;

public class LaunchTest extends DingTestCase {

	@Test
	public void firstLaunchOpensTutorialThenTheAlarmScreen() throws Exception {
		System.setProperty("ding.versionServer", "http://127.0.0.1:9");
		launch(launcherIntent());
		assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());

		try (FileOutputStream out = new FileOutputStream(appFile("first_launch.txt"))) {
			out.write("end up".getBytes());
		}
		launch(launcherIntent());
		assertEquals(AlarmSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
