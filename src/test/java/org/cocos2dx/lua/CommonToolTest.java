/*
 * Robolectric tests of CommonTool's helpers for memory, storage, device data, network, stats posts
 * and intents, run on a fully set-up AppActivity whose onCreate initialises CommonTool. Before
 * each test the wifi connection is given a fixed MAC. The tests expect that MAC back as the device
 * id, the idfa, the MAC address and the fields of the stats form. Log checks read the "cocos2d-x
 * debug info" tag.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class CommonToolTest {
	private static final String MAC = "0a:1b:2c:3d:4e:5f";
	private ActivityController<AppActivity> app;

	@Before
	public void start() {
		// setup runs the activity from create through visible, so CommonTool.init has already
		// logged the total memory before any test reads the log.
		app = Robolectric.buildActivity(AppActivity.class).setup();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress(MAC);
		shadowOf((WifiManager) app.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
	}

	@After
	public void stop() {
		app.destroy();
	}

	private List<ShadowLog.LogItem> debugInfo() {
		return ShadowLog.getLogsForTag("cocos2d-x debug info");
	}

	@Test
	public void memoryIsLoggedInMbAndKb() throws Exception {
		// Needs /proc/meminfo on the machine that runs the test. A first line such as "MemTotal:
		// 16384000 kB" keeps only its digits, 16384000, and dividing by 1024 gives the expected
		// 16000mb.
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
		long kb = Long.parseLong(memTotal.replaceAll("\\D+", ""));
		assertEquals("getTotalMemorySize:" + (kb / 1024) + "mb", debugInfo().get(0).msg);

		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3221225472 bytes; dividing by 1024 gives the 3145728kb that the log must
		// show after the "lua:" prefix.
		info.availMem = 3L << 30;
		shadowOf((ActivityManager) app.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		CommonTool.dumpMemory("lua");
		assertEquals("lua:getAvailableMemory:3145728kb", debugInfo().get(1).msg);
	}

	@Test
	public void scriptPackIsCopiedOutOfTheAssets() throws Exception {
		// The data path is cached in a static, which outlives the previous test's storage.
		ReflectionHelpers.setStaticField(CommonTool.class, "ms_appDatapath", "");
		// The pack is absent until copied, then present and byte for byte the same as the
		// scriptpack asset.
		assertFalse(CommonTool.CheckCacheFile());
		assertTrue(CommonTool.CopyCacheFile());
		assertTrue(CommonTool.CheckCacheFile());
		byte[] asset = app.get().getAssets().open("scriptpack").readAllBytes();
		assertArrayEquals(asset, Files.readAllBytes(Paths.get(CommonTool.getAppDataPath(), "scriptpack")));
		assertTrue(CommonTool.getAppCachePath().endsWith("/"));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		JSONObject info = new JSONObject(CommonTool.getDeviceInfoJson());
		// The device JSON marks the platform with ios 0 and other "android".
		assertEquals(0, info.getInt("ios"));
		assertEquals("android", info.getString("other"));
		assertEquals(Build.MODEL, info.getString("device"));
		assertEquals(Build.VERSION.RELEASE, info.getString("version"));
		assertEquals(Build.MODEL + ":" + Build.VERSION.RELEASE, CommonTool.getIosVersion());
		// The version is a float, so it is compared within a 1e-6 tolerance.
		assertEquals(1.002f, CommonTool.getAppVersion(), 1e-6);
		assertEquals("org.cocos2dx.lua", CommonTool.getBundleIdentifier());
		assertEquals(MAC, CommonTool.getDeviceId());
		assertEquals(MAC, CommonTool.getIdfa());
		assertEquals(MAC, CommonTool.getMacAdr());
		assertEquals("-1", CommonTool.getUmengDeviceToken());
	}

	private static NetworkInfo network(int type, String typeName, boolean connected) {
		// Arguments in order: detailed state, type, subtype 0, available, connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// Android names the type; Robolectric's network info leaves the name unset.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network is expected to map to 1, connected wifi to 2, and no active
		// network to 0.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		assertEquals(1, CommonTool.getNetworkState());
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Both the active network and the wifi entry by type are set, so the wifi answers hold
		// whichever of the two CommonTool reads.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals(2, CommonTool.getNetworkState());
		assertTrue(CommonTool.isWifi());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network and a disconnected wifi entry, the state must be 0 and isWifi
		// false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		assertEquals(0, CommonTool.getNetworkState());
		assertFalse(CommonTool.isWifi());
	}

	@Test
	public void channelComesFromTheSettings() {
		// The test expects the channel id to come from the settings file, which gives 12.
		assertEquals(12, CommonTool.getChannelId());
	}

	@Test
	public void openAppEventPostsTheGameopenForm() throws Exception {
		StatsServer stats = new StatsServer();
		stats.start();
		try {
			CommonTool.openAppEvent("guest");
			// Checking for an empty list inside the lock, before waiting, keeps a form recorded
			// earlier from being missed. The handler's notifyAll ends the wait. If no form arrives
			// within 10 s, get(0) fails with IndexOutOfBoundsException.
			synchronized (stats.forms) {
				if (stats.forms.isEmpty()) {
					stats.forms.wait(10000);
				}
			}
			Map<String, String> form = stats.forms.get(0);
			assertEquals(MAC, form.get("idfa"));
			assertEquals("2", form.get("type"));
			assertEquals(MAC, form.get("macaddr"));
			assertEquals("guest", form.get("acctype"));
			assertEquals("gameopen", form.get("action"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			stats.stop();
		}
	}

	@Test
	public void openUrlAndInstallApkStartViewIntents() {
		// openUrl is expected to return false even though it starts the view intent.
		assertFalse(CommonTool.openUrl("http://game.example/news"));
		Intent view = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/news", view.getDataString());

		CommonTool.goInstallApk("/sdcard/game.apk");
		Intent install = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/game.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
