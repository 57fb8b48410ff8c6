/*
 * Stores the school config in SharedPreferences under two keys and caches it in the static
 * appConfig. saveAppConfig writes both values and then reads them back through getAppConfig, so
 * the cache holds what was stored; for example, a domain " abc " is cached as "abc". getAppConfig
 * returns the cached field when no application context exists.
 */
package com.solnevik.entity;

import com.solnevik.App;
import com.solnevik.util.SharedPreferencesUtil;

/**
 * 读取与保存学校配置（域名、机构ID）
 */
public class AppConfigManage {

	private static final String KEY_DOMAIN = "APPCONFIG_DOMAIN";
	private static final String KEY_ORGID = "APPCONFIG_ORGID";

	/** 当前使用的配置 */
	public static AppConfig appConfig;

	/**
	 * 读取保存的配置；从未保存过域名时返回 null，保存过空域名时返回域名为 "" 的配置
	 */
	public static AppConfig getAppConfig() {
		// Without an application context the preferences cannot be opened, so the last cached
		// value, which may be null, is returned.
		if (App.getAppContext() == null) {
			return appConfig;
		}
		SharedPreferencesUtil spf = new SharedPreferencesUtil(App.getAppContext());
		String domain = spf.getString(KEY_DOMAIN, null);
		if (domain == null) {
			return null;
		}
		// An org ID that was never stored reads back as "".
		return new AppConfig(domain, spf.getString(KEY_ORGID, ""));
	}

	/**
	 * 保存配置并设为当前配置
	 */
	public static void saveAppConfig(AppConfig config) {
		// config must not be null, since its getters are called without a check.
		SharedPreferencesUtil spf = new SharedPreferencesUtil(App.getAppContext());
		// A null domain is stored as "", so a later read gives a config with an empty domain
		// instead of null.
		spf.putString(KEY_DOMAIN, config.getDomain() == null ? "" : config.getDomain().trim());
		spf.putString(KEY_ORGID, config.getOrgId() == null ? "" : config.getOrgId());
		appConfig = getAppConfig();
	}
}
