/*
 * Returns true only when the active network is connected and is of the mobile type; Wi-Fi, no
 * network or a missing service gives false.
 */
package com.solnevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkState {

	/**
	 * 当前是否在用移动数据（流量）联网
	 */
	public static boolean getNetWorkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
