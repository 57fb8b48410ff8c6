/*
 * Logs a caught throwable with its stack trace at warn level under one tag; null is ignored.
 */
package com.solnevik.util;

import android.util.Log;

/**
 * 记录捕获的异常
 */
public class LOGGER {

	private static final String TAG = "solnevik";

	public static void info(Throwable e) {
		if (e == null) {
			return;
		}
		Log.w(TAG, String.valueOf(e.getMessage()), e);
	}
}
