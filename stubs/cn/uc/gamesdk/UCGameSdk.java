/*
 * Singleton whose login sid, init flag and paid answer persist between calls. Calls made before
 * initSdk succeeds throw AliNotInitException. logout answers 13 after a login and 14 otherwise.
 * exit shows a dialog whose two buttons send 15 or 16.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the UC game SDK (outside code, a sign-in and billing service): it answers
 * through the registered receivers, posted to the main thread. Pay answers unpaid
 * unless a test calls answerPaid(true).
 */
public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static UCGameSdk instance;
	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private boolean inited = false;
	private String sid;
	private boolean paid = false;

	public static UCGameSdk defaultSdk() {
		if (instance == null) {
			instance = new UCGameSdk();
		}
		return instance;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void answerPaid(boolean paid) {
		this.paid = paid;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		needActivity(activity);
		GameParamInfo gameParams = (GameParamInfo) params.get("gameParams");
		inited = gameParams != null && gameParams.getGameId() != 0;
		if (inited) {
			send(1, null);
		} else {
			send(2, "bad gameParams");
		}
	}

	public void login(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		sid = UUID.randomUUID().toString();
		send(4, sid);
	}

	public void logout(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		if (sid == null) {
			send(14, null);
		} else {
			sid = null;
			send(13, null);
		}
	}

	public void exit(Activity activity, String params) throws AliLackActivityException {
		needActivity(activity);
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(15, "exit");
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(16, "cancel");
					}
				}).show();
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		Log.i(TAG, "submitRoleData " + params);
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		needInit(activity);
		OrderInfo order = new OrderInfo(UUID.randomUUID().toString(), (String) params.get("amount"), 1, "stand-in pay");
		send(paid ? 7 : 8, order);
	}

	private void needActivity(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
	}

	private void needInit(Activity activity) throws AliLackActivityException, AliNotInitException {
		needActivity(activity);
		if (!inited) {
			throw new AliNotInitException();
		}
	}

	// Each event reaches the receivers' methods marked @Subscribe with its number.
	private void send(final int event, final Object arg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
					for (Method m : receiver.getClass().getDeclaredMethods()) {
						Subscribe sub = m.getAnnotation(Subscribe.class);
						if (sub == null || sub.event() != event) {
							continue;
						}
						try {
							m.setAccessible(true);
							if (m.getParameterTypes().length == 1) {
								m.invoke(receiver, arg);
							} else {
								m.invoke(receiver);
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}
}
