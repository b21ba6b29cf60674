/*
 * Static helpers used by the Lua side of the app. Most of them read ms_curAct, which init must
 * store first. They cover a data directory, with a scriptpack file copied there from assets, as
 * well as package, device, memory and network queries and the launching of view intents.
 * openAppEvent sends a form POST on a background thread so the caller is not blocked.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.u8.sdk.U8SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTool {
	/**
	 * A cached path; the empty string means it has not been computed yet, and once set it is
	 * reused for the rest of the process.
	 */
	private static String ms_appDatapath = "";
	public static final boolean isDebug = false;
	private static AppActivity ms_curAct;

	/**
	 * Makes sure the data directory exists, then reports whether scriptpack is already present in
	 * it.
	 */
	public static boolean CheckCacheFile() {
		CheckDataDir();
		Log.d("commontool", "CheckCacheFile");
		File scriptPackFile = new File(getAppDataPath() + "/scriptpack");
		if (scriptPackFile.exists() == false) {
			return false;
		}
		return true;
	}

	public static boolean CheckDataDir() {
		String dirpath = getAppDataPath();
		File datadir = new File(dirpath);
		if (datadir.exists() == false) {
			// mkdir creates only the last path segment; the method returns true whether or not it
			// succeeded.
			datadir.mkdir();
		}

		return true;
	}

	public static boolean CopyAssetFileToPath(String assetfile, String outfile) {
		boolean res = false;
		CheckDataDir();
		OutputStream myOutput = null;
		InputStream myInput = null;
		try {
			Log.d("commontool", " start CopyAssetFileToPath " + assetfile + "    " + outfile);

			// outfile is relative to the data path and is overwritten if present; assetfile is
			// relative to the assets root.
			String outpath = getAppDataPath() + "/" + outfile;
			myOutput = new FileOutputStream(outpath);
			myInput = ms_curAct.getAssets().open(assetfile);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, so the loop stops on -1 as well as on 0.
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			// Close the streams
			myOutput.flush();
			myInput.close();
			myOutput.close();
			res = true;
			Log.d("commontool", " success CopyAssetFileToPath " + outfile);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("commontool", " fail CopyAssetFileToPath " + outfile);
		} finally {
			// Closes the streams that the exception path skipped; a second close does nothing.
			try {
				if (myInput != null) {
					myInput.close();
				}
				if (myOutput != null) {
					myOutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static boolean CopyCacheFile() {
		Log.d("commontool", "CopyCacheFile");
		return CopyAssetFileToPath("scriptpack", "scriptpack");
	}

	public static void dumpMemory(String tag) {
		// Shifting by 10 turns bytes into kilobytes: 2097152 bytes gives 2048 kb.
		long kb = getAvailableMemory(ms_curAct) >> 10;
		Log.i("cocos2d-x debug info", tag + ":getAvailableMemory:" + kb + "kb");
	}

	public static String getAppCachePath() {
		String res = "";
		
		File filedir = ms_curAct.getExternalFilesDir(null);
		if (filedir != null) {
			// Ends with a slash. When the external directory is unavailable it returns "", with no
			// internal fallback, unlike getAppDataPath.
			res = filedir.getAbsolutePath() + "/";
		} else {
			res = "";
		}
		
		return res;
	}

	public static String getAppDataPath() {
		
		if (ms_appDatapath == "") {
			// Prefers the external files directory and falls back to the internal one; "/aoteman"
			// is appended in both cases.
			File filedir = ms_curAct.getExternalFilesDir(null);
			if (filedir != null) {
				ms_appDatapath = filedir.getPath() + "/aoteman";
			} else {
				ms_appDatapath = ms_curAct.getFilesDir().getAbsolutePath() + "/aoteman";
			}
		}
		return ms_appDatapath;
	}

	public static float getAppVersion() {

		float ver = 1.0f;
		String appver = "1.0";
		PackageManager pm = ms_curAct.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ms_curAct.getPackageName(), 0);
			appver = pinfo.versionName;
			String ps[] = appver.split("\\.");
			float vmaj = Float.parseFloat(ps[0]);
			float vmin = Float.parseFloat(ps[1]);
			// The minor part is divided by 1000: "2.15" gives 2 + 15/1000 = 2.015. A name with no
			// dot throws, and 1.0 is returned.
			ver = vmaj + vmin / 1000;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static String getBundleIdentifier() {
		String res = "error pkg";
		try {
			res = ms_curAct.getPackageName();
		} catch (Exception e) {
		}
		return res;
	}

	public static int getChannelId() {
		int cid = -1;
		try {
			// -1 is returned if U8SDK throws.
			cid = U8SDK.getInstance().getCurrChannel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("cocos2d-x debug info", "cid:" + cid);

		return cid;
	}

	public static String getDeviceId() {
		// The device id, idfa and MAC getters all resolve to the Wi-Fi MAC address.
		return getLocalMacAddress();
	}

	public static String getDeviceInfoJson() {
		JSONObject infoJson = new JSONObject();
		String model = Build.MODEL;

		try {
			infoJson.put("ios", 0);
			infoJson.put("other", "android");
			infoJson.put("device", model);
			infoJson.put("version", Build.VERSION.RELEASE);
			infoJson.put("pwd", "DEVICE_INFO_PWD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoJson.toString();
	}

	public static String getIdfa() {
		return getDeviceId();
	}

	public static String getIosVersion() {
		// Returns model and release joined by a colon, such as "ModelX:13".
		String version = Build.MODEL + ":";
		version += Build.VERSION.RELEASE;
		return version;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) ms_curAct.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getMacAdr() {
		return getLocalMacAddress();
	}

	public static int getNetWorkType(Context ctx) {
		// 0 means no active or connected network, 2 means Wi-Fi, 1 means mobile, and -1 means any
		// other connected type.
		int nettype = 0;
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected()) {
				String typeName = info.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) {
					nettype = 2;
				} else if (typeName.equalsIgnoreCase("MOBILE")) {
					nettype = 1;
				} else {
					nettype = -1;
				}
			}
		}
		return nettype;
	}

	public static int getNetworkState() {
		int state = getNetWorkType(ms_curAct);
		Log.i("CommonTool", "getNetworkState:" + state);
		return state;
	}

	public static long getTotalMemorySize(Context context) {
		String dir = "/proc/meminfo";
		long fullMemorySize = 0;
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 2048);
			String content = br.readLine();
			// Only the first line is read, and its digits are kept: "MemTotal:  3882156 kB" gives
			// 3882156, then times 1024 gives bytes. An IOException leaves 0.
			int beginIndex = content.indexOf("MemTotal:");
			content = content.substring(beginIndex);
			String memStr = content.replaceAll("\\D+", "");

			br.close();

			fullMemorySize = Integer.parseInt(memStr);
			fullMemorySize *= 1024;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return fullMemorySize;
	}

	public static String getUmengDeviceToken() {
		// A fixed value.
		return "-1";
	}

	public static void goInstallApk(String pkgname) {
		Log.d("commontool", "goInstallApk " + pkgname);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + pkgname), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ms_curAct.startActivity(intent);
	}

	public static void init(AppActivity context) {
		// Must run before any helper that reads ms_curAct. Shifting by 20 turns the total into
		// megabytes for the log.
		ms_curAct = context;
		long mb = getTotalMemorySize(ms_curAct) >> 20;
		Log.i("cocos2d-x debug info", "getTotalMemorySize:" + mb + "mb");
	}

	public static boolean isWifi() {
		ConnectivityManager mgr = (ConnectivityManager) ms_curAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// True only when the Wi-Fi network is connected.
		return info.isConnected();
	}

	public static void openAppEvent(final String acctype) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				String idfa = getDeviceId();
				// Retries up to three times, one second apart, while the id reads "-1". An
				// interrupt sets count to -1, which ends the loop after one more read.
				int count = 3;
				while ("-1".equals(idfa) && count > 0) {
					count--;
					try {
						Log.i("SDKAPI", "Sleep:" + count + " idfa:" + idfa);
						Thread.sleep(1000); // 1000ms
					} catch (InterruptedException e) {
						e.printStackTrace();
						count = -1;
					}
					idfa = getDeviceId();
				}
				String macaddr = getLocalMacAddress();
				BasicNameValuePair bs_idfa = new BasicNameValuePair("idfa", idfa);
				BasicNameValuePair bs_type = new BasicNameValuePair("type", "2");
				BasicNameValuePair bs_macaddr = new BasicNameValuePair("macaddr", macaddr);
				BasicNameValuePair bs_acctype = new BasicNameValuePair("acctype", acctype);
				// The form carries the id, the MAC, the caller's acctype, and the fixed values
				// type "2" and action "gameopen".
				BasicNameValuePair bs_action = new BasicNameValuePair("action", "gameopen");

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(bs_idfa);
				params.add(bs_type);
				params.add(bs_macaddr);
				params.add(bs_acctype);
				params.add(bs_action);

				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);

					HttpPost post = new HttpPost("http://stats.example:7777/ad/getidfa");
					post.setEntity(entity);// HttpPost与HttpClient连接着

					HttpClient client = new DefaultHttpClient();
					client.execute(post);// 发送请求
					// The response is not read; the connection manager is shut down after the
					// request, and errors are only printed.
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public static boolean openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		ms_curAct.startActivity(intent);
		// Returns false even after the activity has been started.
		return false;
	}
}
