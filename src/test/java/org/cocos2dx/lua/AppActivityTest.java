/*
 * Smoke test that AppActivity starts. After setup, the first log under each tag must be
 * CommonTool's memory line and the channel's init message, and the channel must report itself
 * inited.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;

import com.u8.sdk.UCSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void starts() {
		ShadowLog.stream = System.out;
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(ShadowLog.getLogsForTag("cocos2d-x debug info").get(0).msg.startsWith("getTotalMemorySize:"));
		assertTrue(ShadowLog.getLogsForTag("UCSDK").get(0).msg.equals("初始化成功"));
		assertTrue(UCSDK.getInstance().isInited());
		app.destroy();
	}
}
