package com.u8.sdk;

/**
 * The game's listener for the channel's results; the game hands it to U8SDK.setSDKListener.
 */
public interface IU8SDKListener {
	void onResult(int code, String msg);

	void onLoginResult(String result);

	void onLogout();
}
