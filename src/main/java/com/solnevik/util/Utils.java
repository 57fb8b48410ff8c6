/*
 * Helpers for network checks, the WebView user agent and URL loading, replying to an H5 version
 * query through the JavaScript bridge, installed-package lookup, a shuffled digit string, MD5 hex
 * digests and cache clearing. The Context passed to the constructor is used only by getVersionInfo
 * and clearCache; the other context-dependent methods take their own.
 */
package com.solnevik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevik.App;
import com.solnevik.activity.BaseTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

/**
 * 杂项工具：网络、UA、版本信息、签名、缓存
 */
public class Utils {

	private Context context;

	public Utils(Context context) {
		this.context = context;
	}

	/** 是否有可用的网络连接 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前网络类型的提示文字 */
	public String GetNetype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network, or one not yet connected all give the
		// no-connection text.
		if (info == null || !info.isConnected()) {
			return "当前没有网络连接";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "当前使用WIFI网络";
		case ConnectivityManager.TYPE_MOBILE:
			return "当前使用移动网络，请注意流量";
		default:
			return "当前使用" + info.getTypeName() + "网络";
		}
	}

	/** 在域名后加路径载入，域名缺 "http://" 时补上 */
	public void loadUrlHttp(WebView webView, String domain, String path) {
		BaseTabActivity.loadUrlHttp(webView, domain, path);
	}

	/** 内置SD卡根目录 */
	public String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 设置 WebView 的 UA：欢迎页保存的 "userAgentNo"（默认UA + ";eduplatform/版本号"），
	 * 已登录时再加 ";token/登录令牌"
	 */
	public void initUA(Context context, WebView webView) {
		SharedPreferencesUtil spf = new SharedPreferencesUtil(context);
		String ua = spf.getString("userAgentNo", "");
		// With nothing stored, the same form is built on the fly from the default user agent and
		// the installed version code.
		if ("".equals(ua)) {
			ua = WebSettings.getDefaultUserAgent(context) + ";eduplatform/" + App.getLocalVersionCode(context);
		}
		// The token is appended only when the login flag is set and the token is non-empty, e.g.
		// ...;eduplatform/12;token/abc.
		if (spf.getBoolean("ISLOGIN", false) && !"".equals(spf.getString("TOKEN", ""))) {
			ua = ua + ";token/" + spf.getString("TOKEN", "");
		}
		webView.getSettings().setUserAgentString(ua);
	}

	/**
	 * 回答 H5 的 sys_info：ntvCB {"pluginname":回调名,"tagname":"","param":{"platform","versionCode","versionName"}}
	 */
	public void getVersionInfo(String message, WebView webView) {
		// CBPluginName from the message is echoed back as pluginname so the page can match the
		// reply to its request.
		Map<String, String> map = URLUtils.URLParseParam3(message);
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LOGGER.info(e);
		}
		try {
			JSONObject param = new JSONObject();
			param.put("platform", "android");
			param.put("versionCode", App.getLocalVersionCode(context));
			param.put("versionName", versionName);
			JSONObject cb = new JSONObject();
			cb.put("pluginname", map.get("CBPluginName"));
			cb.put("tagname", "");
			cb.put("param", param);
			// The JSON is URL-encoded so its quotes and non-ASCII text cannot break the
			// single-quoted JavaScript string; the page receives the encoded form.
			webView.loadUrl("javascript:window.y_bridge_public.ntvCB('"
					+ URLEncoder.encode(cb.toString(), "UTF-8") + "')");
		} catch (JSONException e) {
			LOGGER.info(e);
		} catch (UnsupportedEncodingException e) {
			LOGGER.info(e);
		}
	}

	/** 是否安装了指定包名的应用 */
	public boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without asking the package manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// The lookup throws NameNotFoundException for packages that are not installed, which
			// is how false is produced.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 随机盐：把给定数字打乱后取前 len 个拼成数字串（不改动传入的数组）
	 */
	public String getNotSimple(int[] param, int len) {
		// Works on a copy so the caller's array keeps its order.
		int[] digits = param.clone();
		Random random = new Random();
		// Fisher–Yates shuffle: walking from the end, each slot swaps with a random slot at or
		// before it.
		for (int i = digits.length; i > 1; i--) {
			int index = random.nextInt(i);
			int tmp = digits[index];
			digits[index] = digits[i - 1];
			digits[i - 1] = tmp;
		}
		StringBuilder sb = new StringBuilder();
		// len is capped at the array length, and zero or less gives an empty string; e.g.
		// {1,2,3,4,5,6} with len 4 might give 3615. Multi-digit elements append all their digits.
		for (int i = 0; i < len && i < digits.length; i++) {
			sb.append(digits[i]);
		}
		return sb.toString();
	}

	/** 签名：MD5，32位小写十六进制 */
	public static String Encrypt(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a signed byte into 0–255 so %02x yields two digits, e.g.
				// -1 becomes ff; 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LOGGER.info(e);
		} catch (UnsupportedEncodingException e) {
			LOGGER.info(e);
		}
		return "";
	}

	/** 清除图片缓存与应用缓存目录 */
	public void clearCache() {
		// Image caches are cleared only once ImageLoader has been initialised.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
		// The cache directory itself is kept; only what it contains is removed.
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents go first because File.delete cannot remove a non-empty directory.
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
