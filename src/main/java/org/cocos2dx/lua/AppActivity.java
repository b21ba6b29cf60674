/*
 * Entry activity: onCreate starts the game helpers, then the U8 layer, then the UC channel, which
 * needs the settings that U8 init loads.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UCSDK;

/**
 * The start: game helpers, the U8 layer and the UC channel.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTool.init(this);
		U8SDK.getInstance().init(this);
		UCSDK.getInstance().initSDK(this, U8SDK.getInstance().getSDKParams());
	}

	@Override
	public void onBackPressed() {
		// With no super call, the back key never finishes the activity by itself.
		U8SDK.getInstance().onBackPressed();
	}

	@Override
	protected void onDestroy() {
		U8SDK.getInstance().onDestroy();
		super.onDestroy();
	}
}
