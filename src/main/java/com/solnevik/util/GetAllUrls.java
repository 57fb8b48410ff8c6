/*
 * Fetches the bottom tab configuration from the school server. getAllUrl posts orgid, platform and
 * versionCode, and its callback passes the data to save. save keeps at most five tabs with
 * absolute image and link URLs, records the 1-based positions of the known menu types and the
 * share paths, and updates the stored orgId. On success App reloads its tabs; otherwise the tab
 * data is marked as an error. whenDone runs in every outcome, including a missing domain.
 */
package com.solnevik.util;

import android.content.Context;
import android.util.Log;

import com.solnevik.App;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 从学校服务器取底部菜单配置（POST /es/app/gettabbar），保存各界面读取的键：
 * "spf_tabbar_data"（菜单项 JSON 数组）、"index_tab"、"course_tab"、"mine_tab"、"cache_tab"
 * （菜单中首页、课程、个人中心、课程缓存的位置，从1开始，没有为0）和 "shareUrl"（可分享页面的路径，逗号分隔），
 * 然后更新 App 的菜单列表；取不到时把 App 的菜单置为错误（使用默认菜单）。
 */
public class GetAllUrls {

	public static final String PATH = "/es/app/gettabbar";

	private Context context;
	private SharedPreferencesUtil spf;

	public GetAllUrls(Context context) {
		this.context = context.getApplicationContext();
		this.spf = new SharedPreferencesUtil(this.context);
	}

	public void getAllUrl() {
		getAllUrl(null);
	}

	/**
	 * @param whenDone 取到或失败后在主线程执行，可为 null
	 */
	public void getAllUrl(final Runnable whenDone) {
		String url = URLUtils.getSchoolUrl(PATH);
		if (url == null) {
			Log.e("GetAllUrls", "没有设置域名，使用默认菜单");
			App.getInstance().setTabBarDataError(true);
			if (whenDone != null) {
				whenDone.run();
			}
			return;
		}
		AppConfig config = AppConfigManage.getAppConfig();
		Map<String, String> params = new HashMap<String, String>();
		// orgid is sent as empty when there is no config or no id.
		params.put("orgid", config == null || config.getOrgId() == null ? "" : config.getOrgId());
		params.put("platform", "android");
		params.put("versionCode", String.valueOf(App.getLocalVersionCode(context)));
		final RequestUtils utils = new RequestUtils(context);
		utils.getPostRequest(RequestUtils.POST, url, params, new RequestCallBack() {
			@Override
			public void callBackSuccese() {
				boolean ok = false;
				if (utils.getCode() == 0) {
					try {
						// A JSON parse error is logged and handled like a failed fetch.
						ok = save(new JSONObject(utils.getResult()));
					} catch (JSONException e) {
						LOGGER.info(e);
					}
				} else {
					Log.e("GetAllUrls", "获取底部菜单失败：" + utils.getMessage());
				}
				if (ok) {
					App.getInstance().loadTabData(context);
				} else {
					App.getInstance().setTabBarDataError(true);
				}
				if (whenDone != null) {
					whenDone.run();
				}
			}
		});
	}

	/**
	 * data: {"orgId":"..", "shareUrl":["m/x*",..] 或 "m/x*,..", "tabs":[{"shortName","linkUrl","imageUrl",
	 * "selectedImageUrl","menuType"}]}；menuType 为 Home、Course、Mine、CourseCache 的菜单决定对应的位置键
	 */
	private boolean save(JSONObject data) throws JSONException {
		JSONArray tabs = data.optJSONArray("tabs");
		// With missing or empty tabs, save returns false before touching preferences, so the
		// stored menu is kept and the error flag is set.
		if (tabs == null || tabs.length() == 0) {
			return false;
		}
		int indexTab = 0, courseTab = 0, mineTab = 0, cacheTab = 0;
		JSONArray saved = new JSONArray();
		// Tabs after the fifth are ignored, so every position key is between 0 and 5.
		for (int i = 0; i < tabs.length() && i < 5; i++) {
			JSONObject tab = tabs.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("shortName", tab.optString("shortName"));
			item.put("linkUrl", absoluteUrl(tab.optString("linkUrl")));
			item.put("imageUrl", absoluteUrl(tab.optString("imageUrl")));
			item.put("selectedImageUrl", absoluteUrl(tab.optString("selectedImageUrl")));
			String menuType = tab.optString("menuType");
			item.put("menuType", menuType);
			saved.put(item);
			// The first tab of each type wins. Example: Home, Course, Home gives index_tab 1 and
			// course_tab 2, and the second Home is ignored.
			if ("Home".equalsIgnoreCase(menuType) && indexTab == 0) {
				indexTab = i + 1;
			} else if ("Course".equalsIgnoreCase(menuType) && courseTab == 0) {
				courseTab = i + 1;
			} else if ("Mine".equalsIgnoreCase(menuType) && mineTab == 0) {
				mineTab = i + 1;
			} else if ("CourseCache".equalsIgnoreCase(menuType) && cacheTab == 0) {
				cacheTab = i + 1;
			}
		}
		String shareUrl;
		JSONArray shareArray = data.optJSONArray("shareUrl");
		// An array is joined with commas, so ["m/a*","m/b*"] becomes "m/a*,m/b*"; a plain string
		// is stored as given.
		if (shareArray != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < shareArray.length(); i++) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(shareArray.optString(i));
			}
			shareUrl = sb.toString();
		} else {
			shareUrl = data.optString("shareUrl", "");
		}

		String old = spf.getString("spf_tabbar_data", "");
		// The new JSON is compared with the stored JSON before overwriting, so the update flag is
		// set only when the menu text changed.
		if (!old.equals(saved.toString())) {
			// 菜单变了：图标需要重新下载
			App.getInstance().setNeedUpdateTabbar(true);
		}
		spf.putString("spf_tabbar_data", saved.toString());
		spf.putInt("index_tab", indexTab);
		spf.putInt("course_tab", courseTab);
		spf.putInt("mine_tab", mineTab);
		spf.putInt("cache_tab", cacheTab);
		spf.putString("shareUrl", shareUrl);

		String orgId = data.optString("orgId", "");
		AppConfig config = AppConfigManage.getAppConfig();
		// The config is rewritten only for a non-empty orgId that differs from the current one.
		if (!"".equals(orgId) && config != null && !orgId.equals(config.getOrgId())) {
			config.setOrgId(orgId);
			AppConfigManage.saveAppConfig(config);
		}
		return true;
	}

	/** 以 "/" 开头的路径补上学校域名 */
	private static String absoluteUrl(String url) {
		// Only paths starting with "/" are joined to the domain; with no domain set, the path is
		// kept as is, and any other value passes through unchanged.
		if (url != null && url.startsWith("/")) {
			String full = URLUtils.getSchoolUrl(url);
			return full == null ? url : full;
		}
		return url;
	}
}
