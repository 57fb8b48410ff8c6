/*
 * Wrapper over one private preferences file shared by login, tab bar and screen data. Each put
 * commits at once, and each get returns the given default when the key is missing.
 */
package com.solnevik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好存储（登录信息、底部菜单配置、屏幕尺寸等）
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "solnevik_spf";

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		// Uses the application context, so a wrapper does not hold an Activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit writes on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}
}
