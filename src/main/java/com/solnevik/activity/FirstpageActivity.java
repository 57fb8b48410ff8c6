/*
 * Hosts a tab bar whose tabs and radio buttons are built from the App's tab data list, with four
 * fixed fallback tabs used when that data is flagged as erroneous. onCreate maps each tab index to
 * an activity class, adds the tabs, then shows either the fallback buttons or the dynamic ones
 * through initView. initView either decodes icons already cached as Base64 PNG strings in
 * preferences, or downloads and crops them on a background thread and hands control back to the
 * main thread through mHandler. The keys "tabbarIcon_default"+i and "tabbarIcon_sel"+i (1-based)
 * are the state shared by initView, initRadioButtonIcon and changeIcon. Checking a radio button
 * switches the tab by tag and, for dynamic tabs, swaps in that tab's selected icon.
 */
package com.solnevik.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.entity.TabData;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FirstpageActivity extends TabActivity {
	private DialogActivity da;
	private BaseWebViewActivity bw;
	/**
	 * onCreate overwrites this with the running activity, so once the activity exists getInstance
	 * returns that object rather than building one.
	 */
	private static volatile FirstpageActivity instance;
	public boolean onCreat = false;
	public static final String APPCONFIG = "appconfig";
	private SharedPreferencesUtil spf;

	public static FirstpageActivity getInstance() {
		if (instance == null) {// 双重检验
			synchronized (FirstpageActivity.class) {
				if (instance == null) {
					instance = new FirstpageActivity();
				}
			}
		}
		return instance;
	}

	public void init_BaseWebView(BaseWebViewActivity bw) {
		this.bw = bw;
	}

	public void init_Dia(DialogActivity dia) {
		this.da = dia;
	}

	private TabHost th;
	private RadioButton radioButtonDefalt1, radioButtonDefalt2,
			radioButtonDefalt3, radioButtonDefalt4;
	private RadioButton radioButton1, radioButton2, radioButton3, radioButton4,
			radioButton5;
	/**
	 * Index-aligned with the App's tab data list: entry i is the activity shown by the tab tagged
	 * "tab"+(i+1).
	 */
	private List<Class> tabActivityList = new ArrayList<Class>();

	/**
	 * Created as a field of the activity, so it runs on the main thread; this is how the download
	 * thread in initView gets its results back onto the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("收到加载网络图片的消息", "收到加载网络图片的消息");
				// Icons are built while the update flag is still set, so a missing selected icon
				// does not restart initView; only afterwards is the flag cleared, so the next
				// start reads from the cache.
				initRadioButtonIcon();
				radioButtonDefalt1.setVisibility(View.GONE);
				radioButtonDefalt2.setVisibility(View.GONE);
				radioButtonDefalt3.setVisibility(View.GONE);
				radioButtonDefalt4.setVisibility(View.GONE);
				App.getInstance().setNeedUpdateTabbar(false);
				Toast.makeText(FirstpageActivity.this, "已更新底部菜单按钮", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firstpage);
		instance = FirstpageActivity.this;
		onCreat = true;

		radioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		radioButton3 = (RadioButton) findViewById(R.id.radio_button3);
		radioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		radioButton5 = (RadioButton) findViewById(R.id.radio_button5);

		radioButtonDefalt1 = (RadioButton) findViewById(R.id.radio_buttonDefalt1);
		radioButtonDefalt2 = (RadioButton) findViewById(R.id.radio_buttonDefalt2);
		radioButtonDefalt3 = (RadioButton) findViewById(R.id.radio_buttonDefalt3);
		radioButtonDefalt4 = (RadioButton) findViewById(R.id.radio_buttonDefalt4);
		spf = new SharedPreferencesUtil(this);

		// Stored value is 1-based; the default 0 gives -1, which matches no index, so no tab is
		// replaced. A stored 3 gives 2, so the third tab opens DownLoadActivity instead of
		// Tab3Activity.
		int cacheTab = spf.getInt("cache_tab", 0) - 1;
		// Only indices 0 to 4 have a case, so tabActivityList gets one entry per tab for at most
		// five tabs.
		for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
			switch (i) {
			case 0:
				if (cacheTab != 0) {
					tabActivityList.add(i, Tab1Activity.class);
				} else {
					tabActivityList.add(i, DownLoadActivity.class);
				}
				break;
			case 1:
				if (cacheTab != 1) {
					tabActivityList.add(i, Tab2Activity.class);
				} else {
					tabActivityList.add(i, DownLoadActivity.class);
				}
				break;
			case 2:
				if (cacheTab != 2) {
					tabActivityList.add(i, Tab3Activity.class);
				} else {
					tabActivityList.add(i, DownLoadActivity.class);
				}
				break;
			case 3:
				if (cacheTab != 3) {
					tabActivityList.add(i, Tab4Activity.class);
				} else {
					tabActivityList.add(i, DownLoadActivity.class);
				}
				break;
			case 4:
				if (cacheTab != 4) {
					tabActivityList.add(i, Tab5Activity.class);
				} else {
					tabActivityList.add(i, DownLoadActivity.class);
				}
				break;
			}
		}

		th = this.getTabHost();

		// Tags "tab1" to "tabN" are the ones the radio group listener selects by.
		for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
			th.addTab(
					th.newTabSpec("tab" + (i + 1))
							.setIndicator("tab" + (i + 1))
							.setContent(new Intent(this, tabActivityList.get(i))));
		}

		// The fallback tabs are always added after the dynamic ones; their tags are used only by
		// the fallback buttons and by showRadioButton codes 11 to 44.
		th.addTab(th.newTabSpec("tabDefalt1").setIndicator("tabDefalt1")
				.setContent(new Intent(this, Tab1Activity.class)));
		th.addTab(th.newTabSpec("tabDefalt2").setIndicator("tabDefalt2")
				.setContent(new Intent(this, Tab2Activity.class)));
		th.addTab(th.newTabSpec("tabDefalt3").setIndicator("tabDefalt3")
				.setContent(new Intent(this, DownLoadActivity.class)));
		th.addTab(th.newTabSpec("tabDefalt4").setIndicator("tabDefalt4")
				.setContent(new Intent(this, Tab4Activity.class)));

		// With erroneous data the five dynamic buttons are hidden and the four fallbacks shown;
		// otherwise initView builds the dynamic bar and later hides the fallbacks.
		if (App.getInstance().getTabBarDataError()) {
			radioButton1.setVisibility(View.GONE);
			radioButton2.setVisibility(View.GONE);
			radioButton3.setVisibility(View.GONE);
			radioButton4.setVisibility(View.GONE);
			radioButton5.setVisibility(View.GONE);

			radioButtonDefalt1.setVisibility(View.VISIBLE);
			radioButtonDefalt2.setVisibility(View.VISIBLE);
			radioButtonDefalt3.setVisibility(View.VISIBLE);
			radioButtonDefalt4.setVisibility(View.VISIBLE);
			Log.e("默认tabbar", "默认tabbar");
		} else {
			Log.e("不使用默认tabbar", "不使用默认tabbar");
			initView();
		}

		RadioGroup mainGroup = (RadioGroup) findViewById(R.id.main_radio);
		mainGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// A checked dynamic button also redraws every dynamic icon through
						// changeIcon so only that tab shows its selected icon; fallback buttons
						// only switch the tab.
						switch (checkedId) {
						case R.id.radio_button1:
							th.setCurrentTabByTag("tab1");
							changeIcon(1);
							break;
						case R.id.radio_button2:
							th.setCurrentTabByTag("tab2");
							changeIcon(2);
							break;
						case R.id.radio_button3:
							th.setCurrentTabByTag("tab3");
							changeIcon(3);
							break;
						case R.id.radio_button4:
							th.setCurrentTabByTag("tab4");
							changeIcon(4);
							break;
						case R.id.radio_button5:
							th.setCurrentTabByTag("tab5");
							changeIcon(5);
							break;
						case R.id.radio_buttonDefalt1:
							th.setCurrentTabByTag("tabDefalt1");
							break;
						case R.id.radio_buttonDefalt2:
							th.setCurrentTabByTag("tabDefalt2");
							break;
						case R.id.radio_buttonDefalt3:
							th.setCurrentTabByTag("tabDefalt3");
							break;
						case R.id.radio_buttonDefalt4:
							th.setCurrentTabByTag("tabDefalt4");
							break;
						}
					}
				});

	}

	/**
	 * Time of the last back press that showed the exit hint; 0 at start, so the first press always
	 * shows the hint.
	 */
	private long mExitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Hint at T stores T; a second press at T+1500 gives 1500, not above 2000, so the
			// activity finishes, while a press at T+2500 shows the hint again and restarts the
			// window.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(FirstpageActivity.this, "再点一次退出应用",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back press, so the default back handling never runs for
			// it; repeat count 0 keeps a held key from counting as a second press.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initView() {
		WindowManager wm = this.getWindowManager();
		// The stored width sets the icon crop size on the download thread below.
		spf.putInt("app_width", wm.getDefaultDisplay().getWidth());
		spf.putInt("APPHEIGHT", wm.getDefaultDisplay().getHeight());

		Log.e("屏幕宽高-------：",
				"屏幕宽：" + spf.getInt("app_width", 0) + "屏幕高："
						+ spf.getInt("APPHEIGHT", 0));

		if (App.getInstance().getNeedUpdateTabbar()) {
			// loadImageSync blocks until the image arrives, so the downloads run off the main
			// thread and no view is touched here.
			new Thread() {
				@Override
				public void run() {
					Log.e("开始保存tabbar的图片到spf", "开始保存tabbar的图片到spf");
					// Crop side shrinks with screen width by integer division: 1440 gives 360,
					// 1080 gives 216, 720 gives 102, 480 gives 48.
					int cropSize = spf.getInt("app_width", 0);
					if (cropSize >= 1440) {
						cropSize = cropSize / 4;
					} else if (cropSize >= 1080 && cropSize < 1440) {
						cropSize = cropSize / 5;
					} else if (cropSize >= 720 && cropSize < 1080) {
						cropSize = cropSize / 7;
					} else {
						cropSize = cropSize / 10;
					}
					Log.e("保存在本地spf的tabbar的图片尺寸", "" + cropSize);
					for (int i = 1; i <= App.getInstance().getListTabData()
							.size(); i++) {
						// A null or empty URL is skipped, so that key keeps whatever string was
						// stored for it before.
						if (((TabData) App.getInstance().getListTabData().get(i - 1))
								.getImageUrl() != null
								&& !"".equals(((TabData) App.getInstance()
										.getListTabData().get(i - 1))
										.getImageUrl())) {
							try {
								Bitmap bit = ImageLoader.getInstance()
										.loadImageSync(
												((TabData) App.getInstance()
														.getListTabData()
														.get(i - 1)).getImageUrl());
								Log.e("getImageUrl",
										((TabData) App.getInstance().getListTabData()
												.get(i - 1)).getImageUrl());

								// Scales and centre-crops the image to a cropSize square.
								bit = ThumbnailUtils.extractThumbnail(bit,
										cropSize, cropSize);

								String drawStr = convertIconToString(bit);
								Log.e("tabbar图片尺寸大小", "" + bit.getWidth());
								spf.putString("tabbarIcon_default" + i,
										drawStr);
							} catch (Exception e) {
								LOGGER.info(e);
							}
						}
					}
					// Same pass for the selected icons, stored under "tabbarIcon_sel"+i with the
					// same crop size.
					for (int i = 1; i <= App.getInstance().getListTabData()
							.size(); i++) {
						if (((TabData) App.getInstance().getListTabData().get(i - 1))
								.getSelectedImageUrl() != null
								&& !"".equals(((TabData) App.getInstance()
										.getListTabData().get(i - 1))
										.getSelectedImageUrl())) {
							try {
								Bitmap bit = ImageLoader
										.getInstance()
										.loadImageSync(
												((TabData) App.getInstance()
														.getListTabData()
														.get(i - 1))
														.getSelectedImageUrl());
								bit = ThumbnailUtils.extractThumbnail(bit,
										cropSize, cropSize);
								String drawStr = convertIconToString(bit);
								spf.putString("tabbarIcon_sel" + i, drawStr);
							} catch (Exception e) {
								LOGGER.info(e);
							}
						}
					}
					// The message is sent even if every download failed; the handler then reads
					// the keys, and a selected icon still missing starts no other fetch.
					Message msg = new Message();
					msg.obj = "ok";
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Log.e("动态tabbar", "从本地文件取得图片的二进制流");
			// No update needed, so the icons are decoded straight from the strings cached by an
			// earlier download.
			initRadioButtonIcon();
			radioButtonDefalt1.setVisibility(View.GONE);
			radioButtonDefalt2.setVisibility(View.GONE);
			radioButtonDefalt3.setVisibility(View.GONE);
			radioButtonDefalt4.setVisibility(View.GONE);
		}
	}

	/**
	 * Tab 1 is drawn with its selected icon and checked; the others get their default icon. Any
	 * missing selected icon sets the update flag and restarts initView, which fetches everything
	 * again; the return stops this pass so half-built buttons are not finished. After a fetch
	 * (the flag is still set) a missing icon only leaves that button without one.
	 */
	private void initRadioButtonIcon() {
		for (int i = 1; i <= App.getInstance().getListTabData().size(); i++) {

			// Decoded for each tab before the switch; tabs 2 to 5 draw this default icon.
			Drawable drawable = byteToDrawable(spf.getString("tabbarIcon_default"
					+ i, ""));

			// Only tabs 1 to 5 have buttons, so extra entries in the tab data list get no button.
			switch (i) {
			case 1:
				radioButton1.setText(((TabData) App.getInstance().getListTabData()
						.get(i - 1)).getShortName());
				radioButton1.setVisibility(View.VISIBLE);
				radioButton1.setChecked(true);
				radioButton1.setClickable(true);
				if (!"".equals(spf.getString("tabbarIcon_sel"
						+ i, ""))) {
					drawable = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton1.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				} else if (!App.getInstance().getNeedUpdateTabbar()) {
					App.getInstance().setNeedUpdateTabbar(true);
					initView();
					return;
				}
				break;
			case 2:
				radioButton2.setText(((TabData) App.getInstance().getListTabData()
						.get(i - 1)).getShortName());
				radioButton2.setVisibility(View.VISIBLE);
				// For tabs 2 to 5 the stored selected icon only decides whether the default icon
				// decoded above is drawn; the selected one is drawn later by changeIcon.
				if (!"".equals(spf.getString("tabbarIcon_sel"
						+ i, ""))) {
					radioButton2.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				} else if (!App.getInstance().getNeedUpdateTabbar()) {
					App.getInstance().setNeedUpdateTabbar(true);
					initView();
					return;
				}
				break;
			case 3:
				radioButton3.setText(((TabData) App.getInstance().getListTabData()
						.get(i - 1)).getShortName());
				radioButton3.setVisibility(View.VISIBLE);
				if (!"".equals(spf.getString("tabbarIcon_sel"
						+ i, ""))) {
					radioButton3.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				} else if (!App.getInstance().getNeedUpdateTabbar()) {
					App.getInstance().setNeedUpdateTabbar(true);
					initView();
					return;
				}
				break;
			case 4:
				radioButton4.setText(((TabData) App.getInstance().getListTabData()
						.get(i - 1)).getShortName());
				radioButton4.setVisibility(View.VISIBLE);
				if (!"".equals(spf.getString("tabbarIcon_sel"
						+ i, ""))) {
					radioButton4.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				} else if (!App.getInstance().getNeedUpdateTabbar()) {
					App.getInstance().setNeedUpdateTabbar(true);
					initView();
					return;
				}
				break;
			case 5:
				radioButton5.setText(((TabData) App.getInstance().getListTabData()
						.get(i - 1)).getShortName());
				radioButton5.setVisibility(View.VISIBLE);
				if (!"".equals(spf.getString("tabbarIcon_sel"
						+ i, ""))) {
					radioButton5.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable, null, null);
				} else if (!App.getInstance().getNeedUpdateTabbar()) {
					App.getInstance().setNeedUpdateTabbar(true);
					initView();
					return;
				}
				break;
			}
		}
	}

	/**
	 * Codes 1 to 5 pick dynamic buttons, 11, 22, 33 and 44 the fallback ones, and any other code
	 * does nothing; checking a button in the group fires the listener set in onCreate, which
	 * switches the tab.
	 */
	public void showRadioButton(int code) {
		switch (code) {
		case 1:
			radioButton1.setChecked(true);
			radioButton1.setClickable(true);
			break;
		case 2:
			radioButton2.setChecked(true);
			radioButton2.setClickable(true);
			break;
		case 3:
			radioButton3.setChecked(true);
			radioButton3.setClickable(true);
			break;
		case 4:
			radioButton4.setChecked(true);
			radioButton4.setClickable(true);
			break;
		case 5:
			radioButton5.setChecked(true);
			radioButton5.setClickable(true);
			break;
		case 11:
			radioButtonDefalt1.setChecked(true);
			radioButtonDefalt1.setClickable(true);
			break;
		case 22:
			radioButtonDefalt2.setChecked(true);
			radioButtonDefalt2.setClickable(true);
			break;
		case 33:
			radioButtonDefalt3.setChecked(true);
			radioButtonDefalt3.setClickable(true);
			break;
		case 44:
			radioButtonDefalt4.setChecked(true);
			radioButtonDefalt4.setClickable(true);
			break;
		}
	}

	/**
	 * val is the 1-based dynamic tab now checked: that tab gets its selected icon if one is
	 * stored, each other tab its default icon if stored, and a tab with neither keeps its current
	 * drawable.
	 */
	public void changeIcon(int val) {
		Drawable icon = null;
		for (int i = 1; i <= App.getInstance().getListTabData().size(); i++) {
			// icon is carried over from the previous iteration when this tab has no default
			// icon, but the else branches below only draw it when the default exists.
			if (!"".equals(spf.getString("tabbarIcon_default"
					+ i, ""))) {
				icon = byteToDrawable(spf.getString("tabbarIcon_default"
						+ i, ""));
			}

			switch (i) {
			case 1:
				// For example changeIcon(2) draws tab 2's selected icon and tabs 1, 3, 4 and 5
				// their defaults; if tab 2 has no selected icon it falls back to its default.
				if (val == 1
						&& !"".equals(spf.getString("tabbarIcon_sel"
								+ i, ""))) {
					icon = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton1.setCompoundDrawablesWithIntrinsicBounds(null,
							icon, null, null);
				} else {
					if (!"".equals(spf.getString("tabbarIcon_default"
							+ i, ""))) {
						radioButton1.setCompoundDrawablesWithIntrinsicBounds(
								null, icon, null, null);
					}
				}
				break;
			case 2:
				if (val == 2
						&& !"".equals(spf.getString("tabbarIcon_sel"
								+ i, ""))) {
					icon = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton2.setCompoundDrawablesWithIntrinsicBounds(null,
							icon, null, null);
				} else {
					if (!"".equals(spf.getString("tabbarIcon_default"
							+ i, ""))) {
						radioButton2.setCompoundDrawablesWithIntrinsicBounds(
								null, icon, null, null);
					}
				}
				break;
			case 3:
				if (val == 3
						&& !"".equals(spf.getString("tabbarIcon_sel"
								+ i, ""))) {
					icon = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton3.setCompoundDrawablesWithIntrinsicBounds(null,
							icon, null, null);
				} else {
					if (!"".equals(spf.getString("tabbarIcon_default"
							+ i, ""))) {
						radioButton3.setCompoundDrawablesWithIntrinsicBounds(
								null, icon, null, null);
					}
				}
				break;
			case 4:
				if (val == 4
						&& !"".equals(spf.getString("tabbarIcon_sel"
								+ i, ""))) {
					icon = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton4.setCompoundDrawablesWithIntrinsicBounds(null,
							icon, null, null);
				} else {
					if (!"".equals(spf.getString("tabbarIcon_default"
							+ i, ""))) {
						radioButton4.setCompoundDrawablesWithIntrinsicBounds(
								null, icon, null, null);
					}
				}
				break;
			case 5:
				if (val == 5
						&& !"".equals(spf.getString("tabbarIcon_sel"
								+ i, ""))) {
					icon = byteToDrawable(spf.getString("tabbarIcon_sel"
							+ i, ""));
					radioButton5.setCompoundDrawablesWithIntrinsicBounds(null,
							icon, null, null);
				} else {
					if (!"".equals(spf.getString("tabbarIcon_default"
							+ i, ""))) {
						radioButton5.setCompoundDrawablesWithIntrinsicBounds(
								null, icon, null, null);
					}
				}
				break;
			}

		}
	}

	// 将Bitmap转换成字符串
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument, so the icon survives the round trip
		// through byteToDrawable unchanged.
		bitmap.compress(CompressFormat.PNG, 100, baos);
		byte[] appicon = baos.toByteArray();// 转为byte数组
		// DEFAULT inserts line breaks into the output; byteToDrawable decodes with DEFAULT as
		// well, which accepts them.
		return Base64.encodeToString(appicon, Base64.DEFAULT);

	}

	// 将字符串转换成Drawable
	public synchronized Drawable byteToDrawable(String drawStr) {
		// Base64.decode throws IllegalArgumentException on malformed input, and callers here do
		// not catch it.
		byte[] bytes = Base64.decode(drawStr.getBytes(), Base64.DEFAULT);

		Drawable drawable = null;
		if (bytes != null) {
			// decodeByteArray returns null when the bytes are not an image it can read.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this one and not the intent
		// that first started the activity.
		setIntent(intent);
		// Only the extra "index" equal to "yes" triggers a selection; any other value leaves the
		// current tab.
		if (intent.getExtras().getString("index") != null
				&& "yes".equals(intent.getExtras().getString("index"))) {
			if (!App.getInstance().getTabBarDataError()) {
				// "index_tab" defaults to 0, which matches no showRadioButton case, so nothing
				// changes until a tab number has been stored.
				showRadioButton(spf.getInt("index_tab", 0));
			} else {
				showRadioButton(11);
			}
		}
	}
}
