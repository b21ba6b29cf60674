/*
 * Process-wide singleton that the activity fills in at start: init stores the activity and reads
 * the asset developer_config.properties into an SDKParams. A channel plug-in can register an
 * ActivityCallbackAdapter to take the back-key and destroy events. It reports through onResult,
 * onLoginResult and onLogout, which log under the U8SDK tag and forward to the game's listener
 * when one is set. init must run before getCurrChannel or runOnMainThread.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * U8 SDK layer: keeps the game's activity and settings, and hands the channel's results to the game.
 */
public class U8SDK {
	private static final String TAG = "U8SDK";
	private static U8SDK instance;
	private Activity context;
	private SDKParams sdkParams;
	private ActivityCallbackAdapter activityCallback;
	private IU8SDKListener listener;

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	private U8SDK() {}

	public void init(Activity context) {
		this.context = context;
		Properties props = new Properties();
		// A missing or unreadable file is only printed. sdkParams is still set, over empty
		// settings, so every later read of a key gives null.
		try (InputStream in = context.getAssets().open("developer_config.properties")) {
			props.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sdkParams = new SDKParams(props);
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public Activity getContext() {
		return context;
	}

	public int getCurrChannel() {
		// A missing Channel key throws NullPointerException inside getInt.
		return sdkParams.getInt("Channel");
	}

	public void setSDKListener(IU8SDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onBackPressed() {
		if (activityCallback != null) {
			activityCallback.onBackPressed();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void runOnMainThread(Runnable runnable) {
		context.runOnUiThread(runnable);
	}

	public void onResult(int code, String msg) {
		Log.i(TAG, "onResult:" + code + " " + msg);
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(String result) {
		Log.i(TAG, "onLoginResult:" + result);
		if (listener != null) {
			listener.onLoginResult(result);
		}
	}

	public void onLogout() {
		Log.i(TAG, "onLogout");
		if (listener != null) {
			listener.onLogout();
		}
	}
}
