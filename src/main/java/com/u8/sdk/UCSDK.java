/*
 * Connects the UC game SDK to the U8SDK callback interface through one lazily created instance.
 * initSDK(Activity, SDKParams) registers an event receiver, then reads the parameters and starts
 * UC initialization. The receiver's handlers turn UC events into U8SDK result codes and move the
 * shared SDKState. login, switchAccount and the init-success handler share the loginAfterInit and
 * isSwitchAccount flags. Through them, a login asked for before init finishes, or a logout caused
 * by an account switch, ends in a real UC login. pay and submitExtendData read fields out of JSON
 * strings carried inside the generic U8 parameter objects.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC渠道SDK
 */
public class UCSDK {
	/**
	 * Moves StateDefault to StateIniting to StateInited to StateLogined through initSDK and the
	 * event handlers; login, isInited and isLogined compare ordinals, so the enum order below
	 * carries meaning.
	 */
	private SDKState state = SDKState.StateDefault;
	private boolean loginAfterInit = false;//是否初始化完成后调用登陆SDK（初始化过程中，用户调用了登陆方法）
	private ProgressDialog loadingDialog = null;
	private SDKEventReceiver eventReceiver;
	// 游戏ID、CPID(SDK初始化参数)、SDK调试模式、日志级别
	private int gameId;
	private int cpId;
	private UCLogLevel logLevel = UCLogLevel.DEBUG;
	private boolean debugMode = true;
	private String ali_screen_orientation = "portrait";
	/**
	 * Declaration order is the progression order; reordering the constants would change every
	 * ordinal comparison in this class.
	 */
	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	};

	private static final String TAG = "UCSDK";
	private static UCSDK instance;

	public static UCSDK getInstance() {
		if (instance == null) {
			instance = new UCSDK();
		}
		return instance;
	}

	/**
	 * logLevel follows debugMode: true gives DEBUG, false gives ERROR. These fields must be set
	 * before initSDK(Activity) runs, because that method copies them into the UC parameters.
	 */
	private void parseSDKParams(SDKParams params){
		this.gameId = params.getInt("UCGameId");
		this.cpId = params.getInt("UCCpId");
		this.debugMode = params.getBoolean("UCDebugMode");
		this.logLevel = debugMode ? UCLogLevel.DEBUG : UCLogLevel.ERROR;
		this.ali_screen_orientation = params.getString("ali_screen_orientation");
	}

	private UCSDK() {}

	/**
	 * 初始化SDK
	 * @param context 上下文
	 * @param params SDK参数, 包含以下字段:<br/>
	 * <ul>
	 * 	<li>UCGameId 游戏ID</li>
	 * 	<li>UCCpId CPID</li>
	 * </ul>
	 */
	public void initSDK(Activity context, SDKParams params) {
		// Kept in a field so that onDestroy can unregister the same receiver object. The
		// @Subscribe numbers select UC events, while the numbers passed to onResult are U8 codes,
		// so they differ (event 13 is reported as code 8).
		eventReceiver = new SDKEventReceiver() {
			@Subscribe(event = 1)
			private void onInitSucc() {
				Log.i(TAG, "初始化成功");
				U8SDK.getInstance().onResult(1, "初始化成功");
				state = SDKState.StateInited;
				if (loginAfterInit) {
					// Cleared before login() is called. Because state is already StateInited here,
					// login() goes straight to the UC login instead of setting the flag again.
					loginAfterInit = false;
					login();
				}
			}

			@Subscribe(event = 2)
			private void onInitFailed(String data) {
				Log.i(TAG, "初始化失败");
				U8SDK.getInstance().onResult(2, data);
				// Returning to StateDefault makes the next login() start initSDK again rather than
				// wait.
				state = SDKState.StateDefault;
			}

			@Subscribe(event = 4)
			private void onLoginSucc(String sid) {
				state = SDKState.StateLogined;

				JSONObject json = new JSONObject();
				try {
					// The session id reaches U8SDK wrapped as a JSON object with a single "sid"
					// field.
					json.put("sid", sid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "登陆成功:" + sid);
				U8SDK.getInstance().onLoginResult(json.toString());
			}
			
			@Subscribe(event = 5)
			private void onLoginFailed(String desc) {
				Log.i(TAG, "登陆失败:" + (desc == null ? "描述空" : desc));
				// Falls back to StateInited, so a later login() calls UC login directly without
				// re-initializing.
				state = SDKState.StateInited;
				U8SDK.getInstance().onResult(5, desc);
			}

			@Subscribe(event = 13)
			private void onLogoutSucc() {				
				U8SDK.getInstance().onResult(8, "登出成功");
				U8SDK.getInstance().onLogout();				
				state = SDKState.StateInited;
				// isSwitchAccount is set only by switchAccount and cleared at the start of every
				// login(), so a plain logout does not log in again.
				if (isSwitchAccount) {
					login();
				}
			}

			@Subscribe(event = 14)
			private void onLogoutFailed() {
				Log.i(TAG, "登出失败");
			}

			@Subscribe(event = 15)
			private void onExit(String desc) {
				Log.i(TAG, "退出成功");
				// The process is killed once UC confirms exit, so nothing after this point runs.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Subscribe(event = 16)
			private void onExitCanceled(String desc) {
				Log.i(TAG, "退出取消");
			}

			@Subscribe(event = 7)
			private void onCreateOrderSucc(OrderInfo orderInfo) {
				dumpOrderInfo(orderInfo);
				// The U8 result (code 10) is sent only when an order object arrives; the log line
				// below is written either way.
				if (orderInfo != null) {
					String txt = orderInfo.getOrderAmount() + ","
							+ orderInfo.getOrderId() + ","
							+ orderInfo.getPayWay();

					U8SDK.getInstance().onResult(10, "充值成功: " + txt + "\n");
				}
				Log.i(TAG, "pay succ");
			}

			@Subscribe(event = 8)
			private void onPayUserExit(OrderInfo orderInfo) {
				dumpOrderInfo(orderInfo);
				if (orderInfo != null) {
					String txt = orderInfo.getOrderAmount() + ","
							+ orderInfo.getOrderId() + ","
							+ orderInfo.getPayWay();

					// A user leaving the payment screen is reported as U8 code 11, built from the
					// same comma-joined text as a success.
					U8SDK.getInstance().onResult(11, "充值失败: " + txt + "\n");
				}
				Log.i(TAG, "pay fail");

			}
		};

		// Registered before UC init starts so that the init success or failure event has a
		// receiver. parseSDKParams must also run before initSDK(context), which reads the parsed
		// fields.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		parseSDKParams(params);
		// 初始化游戏
		initSDK(context);
	}

	/**
	 * Only logs; the four fields are appended with no separator between them.
	 */
	private void dumpOrderInfo(OrderInfo orderInfo) {
		if (orderInfo != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
			sb.append(String.format("'orderAmount':'%s'",
					orderInfo.getOrderAmount()));
			sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
			sb.append(String.format("'payWayName':'%s'",
					orderInfo.getPayWayName()));
			Log.i(TAG, "callback orderInfo = " + sb);
		}
	}
	
	/**
	 *  退出登陆状态
	 */
	public void logout(){
		// U8SDK is told about the logout by the logout-success handler, once UC confirms it.
		try {
			// The missing-activity and not-initialized exceptions are only printed, and no U8
			// result is sent for them.
			UCGameSdk.defaultSdk().logout(U8SDK.getInstance().getContext(), null);
		} catch (AliLackActivityException e) {
			// 启动不合法
			e.printStackTrace();
		} catch (AliNotInitException e) {
			// 未完成初始化
			e.printStackTrace();
		}
	}
	/**
	 * Read by the logout-success handler to decide whether to start a new login.
	 */
	private boolean isSwitchAccount = false;
	public void switchAccount(){
		isSwitchAccount = true;
		logout();
	}
	/**
	 * 初始化SDK
	 * 
	 * @param context
	 *            上下文
	 */
	public void initSDK(Activity context) {
		// Set before UC init starts, so a login() arriving meanwhile only records loginAfterInit
		// and does not start a second init.
		state = SDKState.StateIniting;

		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			@Override
			public void onBackPressed() {
				// The back key asks UC to show its exit prompt on the main thread; a confirmed
				// exit then reaches the event-15 handler.
				U8SDK.getInstance().runOnMainThread(new Runnable() {

					@Override
					public void run() {
						try {
							Log.i(TAG, "游戏返回键");
							UCGameSdk.defaultSdk().exit(
									U8SDK.getInstance().getContext(),
									null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onDestroy() {
				Log.i(TAG, "游戏销毁了");
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(
						eventReceiver);
			}
		});
		GameParamInfo gameParamInfo = new GameParamInfo();
		gameParamInfo.setGameId(gameId);
		// Only the exact text "portrait" selects portrait; null or any other value, including
		// "PORTRAIT", selects landscape.
		if( ali_screen_orientation != null && ali_screen_orientation.equals("portrait")){
			gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		}else{
			// 其余情况使用横屏
			gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		}
		
		gameParamInfo.setEnablePayHistory(true);
		gameParamInfo.setEnableUserChange(false);

		// Fully qualified because com.u8.sdk.SDKParams has the same simple name.
		cn.uc.gamesdk.param.SDKParams sdkParams = new cn.uc.gamesdk.param.SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		sdkParams.put("logLevel", logLevel);
		sdkParams.put("debugMode", debugMode);
		try {
			UCGameSdk.defaultSdk().initSdk(context, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 登陆接口
	 */
	public void login() {
		isSwitchAccount = false;
		// StateDefault and StateIniting both take this branch. A login() while init is still
		// running only waits for it; initSDK starts again only from StateDefault.
		if (getInstance().state.ordinal() < SDKState.StateInited.ordinal()) {
			loginAfterInit = true;
			if (state == SDKState.StateDefault) {
				initSDK(U8SDK.getInstance().getContext());
			}
		} else {			
			// The network check is done only on the path that calls UC login; when no network is
			// found, code 0 is reported and nothing else happens.
			if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
				U8SDK.getInstance().onResult(0, "The network now is unavailable");
				return;
			}
			
			try {
				UCGameSdk.defaultSdk().login(U8SDK.getInstance().getContext(), null);
			} catch (AliLackActivityException e) {
				// 启动不合法
				e.printStackTrace();
			} catch (AliNotInitException e) {
				// 未完成初始化
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提交游戏角色数据
	 * @param extraData roleName 中为包含 nickname 和 createst 的 JSON
	 */
	public void submitExtendData(UserExtraData extraData) {
		// roleName must hold JSON such as {"nickname":"Hero","createst":123}, giving roleName
		// "Hero" and roleCTime 123. roleLevel must be decimal text, so "12" becomes 12L. Any parse
		// failure lands in the outer catch, and nothing is submitted.
		try {			
			String roleJson = extraData.getRoleName();			
			JSONObject jsonobj = new JSONObject(roleJson);			
			String nickname = jsonobj.getString("nickname");
			long createst  = jsonobj.getLong("createst");
			
			cn.uc.gamesdk.param.SDKParams sdkParams = new cn.uc.gamesdk.param.SDKParams();
			// The role and server ids are sent as strings, through concatenation with "".
			sdkParams.put("roleId", "" + extraData.getRoleID());
			sdkParams.put("roleName", nickname);
			sdkParams.put("roleLevel", Long.parseLong(extraData.getRoleLevel()));
			sdkParams.put("roleCTime", createst);
			sdkParams.put("zoneId", "" + extraData.getServerID());
			sdkParams.put("zoneName", extraData.getServerName());
			try {
				UCGameSdk.defaultSdk().submitRoleData(
						U8SDK.getInstance().getContext(), sdkParams);
			} catch (AliNotInitException e) {
				e.printStackTrace();
				Log.i(TAG, "AliNotInitException:" + e.getMessage());
			} catch (AliLackActivityException e) {
				e.printStackTrace();
				Log.i(TAG, "AliLackActivityException:" + e.getMessage());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return 是否初始化成功
	 */
	public boolean isInited() {
		// True in StateInited and in every later state, including StateLogined.
		return getInstance().state.ordinal() >= SDKState.StateInited.ordinal();
	}

	/**
	 * 支付
	 * @param activity
	 * @param payParams
	 */
	public void pay(final Activity activity, PayParams payParams) {
		// The extension must be JSON holding cpUserId and sign. If parsing fails, both keep "" and
		// the payment request is still sent with those empty values.
		String ext = payParams.getExtension();
		String accountId = "";
		String sign = "";
		
		try {
			JSONObject json = new JSONObject(ext);
			accountId = json.getString("cpUserId");
			sign = json.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("callbackInfo", payParams.getOrderID());
		// The amount is the text of getPrice() with ".00" appended. callbackInfo carries the U8
		// order id.
		paramMap.put("amount",String.valueOf(payParams.getPrice()) + ".00");
		paramMap.put("accountId",accountId);		
		paramMap.put("signType", "MD5");
		cn.uc.gamesdk.param.SDKParams sdkParams = new cn.uc.gamesdk.param.SDKParams();
		Map<String,Object> actParams = new HashMap<String,Object>();
		actParams.putAll(paramMap);
		sdkParams.putAll(actParams);
		// sign is added after the copied map entries, alongside signType "MD5".
		sdkParams.put("sign", sign);
		try {
			// arg1:上下文环境
			// arg2:支付参数
			UCGameSdk.defaultSdk().pay(
					U8SDK.getInstance().getContext(),
					sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isLogined() {
		// True only in StateLogined, the last constant.
		return getInstance().state.ordinal() >= SDKState.StateLogined.ordinal();
	}
}
