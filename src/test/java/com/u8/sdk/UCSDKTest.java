/*
 * Robolectric tests that drive the UC channel through U8SDK against the UCGameSdk in stubs, which
 * posts each answer to the main looper. Each test builds AppActivity, whose onCreate starts the
 * channel, and records every listener callback in results as "code:msg", "login:…" or "logout".
 * UCSDK, U8SDK and UCGameSdk are singletons kept across tests, so start installs the listener
 * again and stop resets the paid answer.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UCSDKTest {
	private final List<String> results = new ArrayList<String>();
	private final UCSDK uc = UCSDK.getInstance();
	private ActivityController<AppActivity> app;

	/**
	 * With resume false the activity is only created; the login-before-init test then finds the
	 * channel not yet inited.
	 */
	private void start(boolean resume) {
		U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
			public void onResult(int code, String msg) {
				results.add(code + ":" + msg);
			}

			public void onLoginResult(String result) {
				results.add("login:" + result);
			}

			public void onLogout() {
				results.add("logout");
			}
		});
		app = Robolectric.buildActivity(AppActivity.class).create();
		if (resume) {
			app.start().resume().visible();
		}
	}

	private String last() {
		// The stub posts its answers to the main looper, so they reach results only once the
		// looper is idled here. With results empty, get throws IndexOutOfBoundsException.
		shadowOf(Looper.getMainLooper()).idle();
		return results.get(results.size() - 1);
	}

	@After
	public void stop() {
		// The paid flag lives in the stub's singleton and would otherwise carry into later tests.
		UCGameSdk.defaultSdk().answerPaid(false);
		// The back-key test destroys its activity itself.
		if (!app.get().isDestroyed()) {
			app.destroy();
		}
	}

	@Test
	public void initAnswersOneOrTwo() {
		start(true);
		assertEquals("1:初始化成功", last());
		assertTrue(uc.isInited());

		// Runs the channel's destroy handling before initialising again; the last test shows that
		// after destroy a login delivers nothing more to the listener.
		U8SDK.getInstance().onDestroy();
		Properties refused = new Properties();
		// A game id of 0 makes the stub's initSdk report failure, which reaches the game as code 2
		// with the stub's message.
		refused.setProperty("UCGameId", "0");
		refused.setProperty("UCCpId", "2001");
		refused.setProperty("UCDebugMode", "false");
		uc.initSDK(app.get(), new SDKParams(refused));
		assertEquals("2:bad gameParams", last());
		assertFalse(uc.isInited());
	}

	@Test
	public void loginHandsOnTheSid() {
		start(true);
		uc.login();
		// The login answer is a JSON object whose sid is the random UUID the stub drew.
		assertTrue(last().startsWith("login:{\"sid\":\""));
		assertTrue(uc.isLogined());
	}

	@Test
	public void loginBeforeInitLogsInOnceInited() {
		start(false);
		assertFalse(uc.isInited());
		// Called before the init answer is delivered. The test expects the login to go through
		// once init completes, and the init result to appear only once.
		uc.login();
		assertTrue(last().startsWith("login:{\"sid\":\""));
		assertTrue(uc.isLogined());
		assertEquals(1, Collections.frequency(results, "1:初始化成功"));
	}

	@Test
	public void loginOfflineAnswersZero() {
		start(true);
		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the test expect login to stop with code 0 and no sid.
		shadowOf(cm).setActiveNetworkInfo(null);
		uc.login();
		assertEquals("0:The network now is unavailable", last());
		assertFalse(uc.isLogined());
	}

	@Test
	public void switchAccountLogsInAgainAndLogoutEnds() {
		start(true);
		uc.login();
		String first = last();
		// Switching accounts logs out (code 8) and logs in again. The stub draws a new UUID for
		// each login, so the two login answers differ.
		uc.switchAccount();
		String second = last();
		assertTrue(results.contains("8:登出成功"));
		assertTrue(second.startsWith("login:"));
		assertNotEquals(first, second);
		assertTrue(uc.isLogined());

		results.clear();
		uc.logout();
		assertEquals("logout", last());
		// Logout must give the code 8 result, then the logout callback, and nothing else.
		assertEquals(Arrays.asList("8:登出成功", "logout"), results);
		assertFalse(uc.isLogined());
	}

	@Test
	public void submitExtendDataSendsRoleNameJson() {
		start(true);
		UserExtraData data = new UserExtraData();
		data.setRoleID("r7");
		// The role name is JSON carrying a nickname and a creation time, which are expected to be
		// sent as roleName and roleCTime.
		data.setRoleName("{\"nickname\":\"Hero\",\"createst\":1500000000}");
		data.setRoleLevel("12");
		data.setServerID(3);
		data.setServerName("S3");
		uc.submitExtendData(data);
		// A plain role name that is not JSON is expected to send nothing, hence exactly one logged
		// submission.
		data.setRoleName("Hero");
		uc.submitExtendData(data);

		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UCGameSdk");
		assertEquals(1, sent.size());
		// The stub logs its parameter map, and HashMap's toString writes each entry as key=value,
		// which these checks match.
		for (String field : new String[] {"roleName=Hero", "roleCTime=1500000000", "roleLevel=12", "roleId=r7", "zoneId=3", "zoneName=S3"}) {
			assertTrue(sent.get(0).msg, sent.get(0).msg.contains(field));
		}
	}

	@Test
	public void payAnswersUnpaidOrPaid() {
		start(true);
		PayParams pay = new PayParams();
		pay.setOrderID("o1");
		pay.setPrice(6);
		pay.setExtension("{\"cpUserId\":\"u1\",\"sign\":\"s1\"}");
		uc.pay(app.get(), pay);
		// The price 6 appears as 6.00. The stub's unpaid event 8 reaches the game as code 11, and
		// its paid event 7 as code 10.
		assertTrue(last().startsWith("11:充值失败: 6.00,"));

		UCGameSdk.defaultSdk().answerPaid(true);
		uc.pay(app.get(), pay);
		assertTrue(last().startsWith("10:充值成功: 6.00,"));
	}

	@Test
	public void backKeyConfirmsExitAndDestroyUnregisters() {
		start(true);
		app.get().onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Cancel makes the stub send event 16. The channel logs it under UCSDK, and the activity
		// must not finish.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("UCSDK");
		assertEquals("退出取消", log.get(log.size() - 1).msg);
		assertFalse(app.get().isFinishing());

		// Destroy goes through U8SDK.onDestroy to the channel, which is expected to unregister its
		// receiver, so the later login delivers nothing.
		app.destroy();
		results.clear();
		uc.login();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
	}
}
