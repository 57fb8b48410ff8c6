/*
 * Holds flags and activity references that screens set and read through getters and setters.
 * onCreate publishes the instance, configures the image loader, loads the app configuration and
 * parses the bottom tab bar from preferences. loadTabData can be called again to re-read the tab
 * bar. The tab list and tabBarDataError move together: an empty or unparsable configuration sets
 * the error and leaves an empty list.
 */
package com.solnevik;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnevik.activity.BaiduPlayerViewActivity;
import com.solnevik.activity.BaseWebViewActivity;
import com.solnevik.activity.DownLoadItemActivity;
import com.solnevik.activity.HtmlBackActivity;
import com.solnevik.activity.LoginActivity;
import com.solnevik.activity.PlayFromH5Activity;
import com.solnevik.activity.PushHtmlBackActivity;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用：各界面共用的状态、底部菜单配置与图片加载器
 */
public class App extends Application {

	private static App instance;

	/** 服务器配置的底部菜单（由偏好 "spf_tabbar_data" 解析） */
	private List listTabData = new ArrayList();
	/** 底部菜单配置不可用：使用默认的四个菜单 */
	private boolean tabBarDataError = true;
	/** 底部菜单图标需要重新下载 */
	private boolean needUpdateTabbar = false;

	/**
	 * Flags written by one screen and read by another; all start false except playVideoOK, which
	 * starts true.
	 */
	private boolean needJumpBindMobile = false;
	private boolean needLogin = false;
	private boolean tookenNeedJump = false;
	private boolean register = false;
	private boolean playVideoOK = true;
	private boolean needReloadHtmlback = false;
	private boolean onPosition = false;

	/**
	 * Each screen registers itself through its setter; getters return null until it does, and a
	 * reference stays until replaced.
	 */
	private LoginActivity instanceLogin;
	private HtmlBackActivity instanceHtmlBack;
	private PushHtmlBackActivity instancePushHtmlBack;
	private PlayFromH5Activity instanceFromH5;
	private BaiduPlayerViewActivity instanceBaidu;
	private DownLoadItemActivity instanceForDown;
	private BaseWebViewActivity baseWebViewActivity;

	/**
	 * Before onCreate runs, this creates a plain App object; once onCreate assigns the
	 * system-created application, later calls return that one.
	 */
	public static App getInstance() {
		if (instance == null) {
			synchronized (App.class) {
				if (instance == null) {
					instance = new App();
				}
			}
		}
		return instance;
	}

	public static Context getAppContext() {
		// Returns null until an instance with an attached base context exists, so it is only
		// usable after the application has been created.
		return instance == null || instance.getBaseContext() == null ? null : instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so code in the following calls can already reach
		// getInstance and getAppContext.
		instance = this;
		initImageLoader();
		AppConfigManage.appConfig = AppConfigManage.getAppConfig();
		loadTabData(this);
	}

	/**
	 * ImageLoader must be initialised before any display call, so this runs in onCreate. Images
	 * are cached in memory and on disk by default, with three loading threads, one decoded size
	 * per image kept in memory, and an unbounded disk cache under the cache directory.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "uil-images")))
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 本地版本号
	 */
	public static int getLocalVersionCode(Context context) {
		try {
			// A failed lookup of the app's own package yields 0 rather than an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LOGGER.info(e);
			return 0;
		}
	}

	/**
	 * 由偏好 "spf_tabbar_data"（菜单项的 JSON 数组）重新读取底部菜单；没有或解析失败时标记为错误
	 */
	public void loadTabData(Context context) {
		// The new list is built separately and swapped in at the end, so readers of getListTabData
		// never see a half-filled list.
		List list = new ArrayList();
		String data = new SharedPreferencesUtil(context).getString("spf_tabbar_data", "");
		try {
			if (!"".equals(data)) {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					TabData tabData = new TabData();
					// optString gives an empty string for a missing key, so an item with absent
					// fields is still added.
					tabData.setShortName(item.optString("shortName"));
					tabData.setLinkUrl(item.optString("linkUrl"));
					tabData.setImageUrl(item.optString("imageUrl"));
					tabData.setSelectedImageUrl(item.optString("selectedImageUrl"));
					tabData.setMenuType(item.optString("menuType"));
					list.add(tabData);
				}
			}
		} catch (JSONException e) {
			LOGGER.info(e);
			// Any JSON error discards items already parsed: e.g. two valid objects followed by a
			// number make getJSONObject throw, and the result is empty.
			list.clear();
		}
		listTabData = list;
		// A stored empty array also counts as an error, because only emptiness is checked.
		tabBarDataError = list.isEmpty();
	}

	public List getListTabData() {
		return listTabData;
	}

	public boolean getTabBarDataError() {
		return tabBarDataError;
	}

	/**
	 * 底部菜单配置取不到时置为 true，并清空菜单列表，界面使用默认的四个菜单
	 */
	public void setTabBarDataError(boolean tabBarDataError) {
		this.tabBarDataError = tabBarDataError;
		// Clearing the error keeps the current list as it is; only setting it replaces the list.
		if (tabBarDataError) {
			listTabData = new ArrayList();
		}
	}

	public boolean getNeedUpdateTabbar() {
		return needUpdateTabbar;
	}

	public void setNeedUpdateTabbar(boolean needUpdateTabbar) {
		this.needUpdateTabbar = needUpdateTabbar;
	}

	public boolean getNeedJumpBindMobile() {
		return needJumpBindMobile;
	}

	public void setNeedJumpBindMobile(boolean needJumpBindMobile) {
		this.needJumpBindMobile = needJumpBindMobile;
	}

	public boolean getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public boolean getTookenNeedJump() {
		return tookenNeedJump;
	}

	public void setTookenNeedJump(boolean tookenNeedJump) {
		this.tookenNeedJump = tookenNeedJump;
	}

	public boolean getRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public boolean getPlayVideoOK() {
		return playVideoOK;
	}

	public void setPlayVideoOK(boolean playVideoOK) {
		this.playVideoOK = playVideoOK;
	}

	public boolean getNeedReloadHtmlback() {
		return needReloadHtmlback;
	}

	public void setNeedReloadHtmlback(boolean needReloadHtmlback) {
		this.needReloadHtmlback = needReloadHtmlback;
	}

	public void setOnPosition(boolean onPosition) {
		this.onPosition = onPosition;
	}

	public LoginActivity getInstanceLogin() {
		return instanceLogin;
	}

	public void setInstanceLogin(LoginActivity instanceLogin) {
		this.instanceLogin = instanceLogin;
	}

	public HtmlBackActivity getInstanceHtmlBack() {
		return instanceHtmlBack;
	}

	public void setInstanceHtmlBack(HtmlBackActivity instanceHtmlBack) {
		this.instanceHtmlBack = instanceHtmlBack;
	}

	public void setInstancePushHtmlBack(PushHtmlBackActivity instancePushHtmlBack) {
		this.instancePushHtmlBack = instancePushHtmlBack;
	}

	public PlayFromH5Activity getInstanceFromH5() {
		return instanceFromH5;
	}

	public void setInstanceFromH5(PlayFromH5Activity instanceFromH5) {
		this.instanceFromH5 = instanceFromH5;
	}

	public BaiduPlayerViewActivity getInstanceBaidu() {
		return instanceBaidu;
	}

	public void setInstanceBaidu(BaiduPlayerViewActivity instanceBaidu) {
		this.instanceBaidu = instanceBaidu;
	}

	public void setInstanceForDown(DownLoadItemActivity instanceForDown) {
		this.instanceForDown = instanceForDown;
	}

	public BaseWebViewActivity getBaseWebViewActivity() {
		return baseWebViewActivity;
	}

	public void setbaseWebViewActivity(BaseWebViewActivity baseWebViewActivity) {
		this.baseWebViewActivity = baseWebViewActivity;
	}
}
