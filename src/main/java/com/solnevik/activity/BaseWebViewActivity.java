/*
 * Hosts an H5 page in a pull-to-refresh WebView and turns the page's navigation and bridge
 * messages into native actions: login state, tab switching, video and document playback, Alipay
 * and WeChat payment, sharing, QR scanning, file picking and avatar upload. ReaderWebViewClient
 * routes every URL itself, and the chrome client's onJsPrompt dispatches "yxtapp" prompt messages
 * to parser methods that read a JSON "param" out of the message. Network and payment replies
 * arrive on other threads and are posted to mHandler, whose message codes pick the follow-up on
 * the main thread. Results go back to the page by loading a javascript: URL that calls
 * window.y_bridge_public.ntvCB with URL-encoded JSON naming the callback plugin. That plugin name
 * is kept in a field between the request and the reply. Login data, tab indexes and share settings
 * are shared with other screens through SharedPreferencesUtil.
 */
package com.solnevik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galleren.xzt.app.utils.FileUpLoad;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshUIWebView;
import com.solnevik.App;
import com.solnevik.Constant;
import com.solnevik.R;
import com.solnevik.activity.gallery.AC_Cropper;
import com.solnevik.activity.gallery.AC_SelectPhoto;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.StudyModule;
import com.solnevik.entity.TabData;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestResult;
import com.solnevik.http.RequestUtils;
import com.solnevik.pay.PayResult;
import com.solnevik.pdf.BaseViewerActivity;
import com.solnevik.pdf.PdfDownLoadActivity;
import com.solnevik.play.excutor.ExcutorVideoPlayer;
import com.solnevik.play.excutor.PlayExcutor;
import com.solnevik.util.ExternalStorage;
import com.solnevik.util.LOGGER;
import com.solnevik.util.NetWorkState;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.URLUtils;
import com.solnevik.util.Utils;
import com.solnevik.util.Utils_Bitmap;
import com.solnevik.util.Utils_Dialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalterix.library.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewActivity extends BaseActivity {

	/**
	 * Starts as a plain WebView in onCreate, but is replaced by the refreshable view of the
	 * pull-to-refresh container. That replacement is the instance every other method works on.
	 */
	public WebView webView;
	/**
	 * Set to 1 when an SMS login page is routed. While it is 1, URL routing drops "m/home" links;
	 * routing "m/student/index" sets it back to 0.
	 */
	private int smsTab = 0;

	public ProgressBar loadBar;
	/**
	 * Mirrors whether this activity is a BaiduPlayerViewActivity when a play_video message
	 * arrives, and is handed to every ExcutorVideoPlayer created here.
	 */
	private boolean isBaidu = false;
	/**
	 * Filled together with laststudytime, zanCount and isZaned by getReg_event, then pushed to the
	 * player activity from the reg_event branch of onJsPrompt.
	 */
	private String studyprogress = "";
	private String laststudytime = "";

	private File fileDir = null;
	/**
	 * Callback plugin name from the last play_video message; playNextVideo does nothing while it
	 * is null or empty.
	 */
	private String videoCbPlugName = "";
	private boolean islogined = false;
	/**
	 * Raw body of the last study/getplay reply, also posted as the handler message payload.
	 */
	private String result = "";
	/**
	 * Server message from the last play request, shown as a toast by palyVideo when code is not 0.
	 */
	private String message = "";

	private String orgid;
	private String uid;
	private String type;
	private String title;
	private String playurl;
	private String istrack;
	private String Iscb;
	private int sp;
	private int ep;
	/**
	 * Status of the last play_video request. palyVideo plays only when it is 0, and only
	 * getPlayVideoUrl updates it.
	 */
	private int code;
	private String scid;
	/**
	 * Course id taken from a reg_event message, separate from scid, which comes from req_down
	 * messages.
	 */
	private String hhScid;
	/**
	 * Raw cache flag from reg_event; getAllowCache turns "1" into "yes" and every other value into
	 * "no".
	 */
	private String isallowcache;
	private String zanCount;
	private String isZaned;
	private String apikey = "YOUR_API_KEY";
	/**
	 * Digit pool handed to Utils.getNotSimple with a count of 9 to build the salt for each signed
	 * POST.
	 */
	private int[] saltDigits = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * shareShow returns true only when shareConfig (the current URL matches a configured share
	 * prefix) and shareJs (the page sent set_navbar_share) are both set, and then clears both.
	 */
	private boolean shareConfig = false;
	private boolean shareJs = false;
	private boolean shareGoback = false;
	/**
	 * Collects every received page title except those of pages whose URL starts with the excluded
	 * prefix.
	 */
	public List<String> titles = new ArrayList<String>();
	/**
	 * Back URLs that have already shown a share button, so that returning to them shows it again
	 * through shareShowGoback.
	 */
	private List<String> listShareUrl = new ArrayList<String>();

	/**
	 * Pending avatar uploads keyed by their start time in milliseconds; the upload handler removes
	 * the entry when FileUpLoad reports success.
	 */
	private ConcurrentHashMap<Long, Bundle> mCMap = new ConcurrentHashMap<Long, Bundle>();

	public BaseWebViewActivity instance;// 当前页面
    public PullToRefreshUIWebView mPullToRefreshWebView;
	/**
	 * Class name of the tab activity chosen as the index tab from the "index_tab" preference. URL
	 * routing compares it with this activity's class name.
	 */
	private String indexClass = "";
	private String mineClass = "";

	public ImageView toobarBack;// 返回按钮
	public ImageView toobarMenu;// 菜单
	public TextView toolbarTitle;// 标题栏
	public RelativeLayout top;
	/**
	 * At most one pending file-chooser callback of each kind. openFileInput answers an old one
	 * with null before replacing it, and onActivityResult clears the one it answers.
	 */
	protected ValueCallback<Uri> mFileUploadCallbackFirst;
	protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
	protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;
	protected static final int REQUEST_CODE_FILE_PICKER = 51426;
	/**
	 * Selects the file-chooser label. Any value not listed in getFileUploadPromptLabel, null
	 * included, gives the English default.
	 */
	protected String mLanguageIso3;
	private String stuHomeworkid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the views below are looked up by id.
		setContentView(R.layout.fragment_home);
		instance = this;
        // Registers this screen with App so other screens can reach its webView.
        App.getInstance().setbaseWebViewActivity(instance);
		loadBar = (ProgressBar) findViewById(R.id.progressBar);
        top = (RelativeLayout) findViewById(R.id.top);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toobarBack = (ImageView) findViewById(R.id.toolbar_back);
        toobarMenu = (ImageView) findViewById(R.id.toolbar_menu);

		toobarBack.setOnClickListener(new View.OnClickListener() {//返回按钮
					@Override
					public void onClick(View view) {
						instance.onBackPressed();
					}
				});
		toobarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(instance,DialogActivity.class);
                // The menu dialog gets "yes" when the current back URL qualifies for a share
                // button now or has qualified before.
                if(shareShow()||shareShowGoback(spf.getString("backUrl", ""))){
                    intent.putExtra("isShare", "yes");
                }
                else
                {
                    intent.putExtra("isShare", "no");
                }
                startActivity(intent);
			}
		});
		spf = new SharedPreferencesUtil(this);//保存tab radioButton的position 与 登录信息，判断是否登录
		// Lets the first-page screen keep a reference to this page before the WebView is set up.
		FirstpageActivity.getInstance().init_BaseWebView(this);
		fileDir = ExternalStorage.getSDCacheDir(BaseWebViewActivity.this, "download");
		// Reused by playDoc and playHtmlFormH5 for every PDF request, so each request overwrites
		// the previous fields.
		module = new StudyModule();
		webView = new WebView(this);
        mPullToRefreshWebView = (PullToRefreshUIWebView) findViewById(R.id.container);
        // Shows the refresh spinner from the start. onProgressChanged at 100 or onPageFinished
        // stops it.
        mPullToRefreshWebView.setRefreshing(true);
        webView = mPullToRefreshWebView.getRefreshableView();
		// The WebView must be configured before initDate, because a reply from initDate can start
		// playback that reads webView.getUrl().
		initWebview(webView);

		initDate();
        // The camera app may cause this activity to be recreated. The saved photo path lets the
        // REQUEST_TAKE_PHOTO result find the picture.
        if (savedInstanceState != null){
            filePath = savedInstanceState.getString("headImagePath");
        }
		int index_tab = spf.getInt("index_tab", 0);
		int mine_tab = spf.getInt("mine_tab", 0);
		Tab1Activity.getInstance().getClass().toString();
		instance.getClass().toString();
		// Maps the stored tab position 1 to 5 onto the class name of the matching tab activity. A
		// value of 0 or anything out of range leaves indexClass empty, and then no routing
		// comparison matches it.
		switch (index_tab) {
		case 1:
			indexClass = Tab1Activity.getInstance().getClass().toString();
			break;
		case 2:
			indexClass = Tab2Activity.getInstance().getClass().toString();
			break;
		case 3:
			indexClass = Tab3Activity.getInstance().getClass().toString();
			break;
		case 4:
			indexClass = Tab4Activity.getInstance().getClass().toString();
			break;
		case 5:
			indexClass = Tab5Activity.getInstance().getClass().toString();
			break;
		default:
			break;
		}
		// Same mapping as above for the "mine" tab, filling mineClass.
		switch (mine_tab) {
		case 1:
			mineClass = Tab1Activity.getInstance().getClass().toString();
			break;
		case 2:
			mineClass = Tab2Activity.getInstance().getClass().toString();
			break;
		case 3:
			mineClass = Tab3Activity.getInstance().getClass().toString();
			break;
		case 4:
			mineClass = Tab4Activity.getInstance().getClass().toString();
			break;
		case 5:
			mineClass = Tab5Activity.getInstance().getClass().toString();
			break;
		default:
			break;
		}
		
		// Hides the load bar after 3 seconds even if no page has finished by then.
		new Handler().postDelayed(runnable, 3000);

	}
    /** 上传用的三种尺寸头像图片文件 **/
    private File tempFile;
    private File tempFile2;
    private File tempFile3;

    /**拍照的请求ID**/
    private static final int REQUEST_TAKE_PHOTO = 16;
    /**裁剪的请求ID**/
    private static final int REQUEST_CROP_PHOTO = 18;
    //照片路径
    private String filePath;


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the photo path under "headImagePath", the same key onCreate and
		// onRestoreInstanceState read.
		super.onSaveInstanceState(outState);
        if(outState != null){
            outState.putString("headImagePath", filePath);
            Log.e("onSaveInstanceState", " app被kill前保存的图片路径：  "+filePath);
        }
	}
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the restore done in onCreate, so filePath is set however the activity is brought
        // back.
        filePath = savedInstanceState.getString("headImagePath");
        Log.e("onRestoreInstanceState"," app被kill取出的图片路径：  "+filePath);
    }

	/**
     * @param webView WebView初始化
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initWebview(WebView webView) {
		// Enables JavaScript, which the prompt bridge and every ntvCB callback depend on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Universal access from file URLs is turned off only on API 17 and above, where the
			// setter is called.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setAllowContentAccess(true);
		// Lets scripts open windows without a user gesture.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 开启DOM storage与数据库缓存
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		// The app cache and the database share one folder under the inner SD card path returned by
		// Utils.
		String cacheDirPath = new Utils(BaseWebViewActivity.this).getInnerSDCardPath() + "/Android/data/com.solnevik/";
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setDatabasePath(cacheDirPath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media start without a tap on API 17 and above, so embedded players can
			// autoplay.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// file协议页面不得访问其他file文件与其他来源
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		// Online, the normal cache rules apply; offline, cached copies are used even when stale,
		// and the network is tried only for pages not in the cache.
		if (new Utils(this).isNetworkConnected(BaseWebViewActivity.this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
        // 5.0以上允许加载http和https混合的页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP resources on API 21 and above.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Below KitKat, images start disabled; onPageFinished turns them back on after the
			// first page finishes.
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// 第三方cookie
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// Before Lollipop, cookies are turned on app-wide and synced through
			// CookieSyncManager. From Lollipop on, third-party cookies are allowed for this
			// WebView only.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptCookie(true);
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(instance);
				cookieSyncManager.sync();
			} else {
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}
		} catch (Exception e) {
			LOGGER.info(e);
		}
        // 设置UA
		Utils utils = new Utils(BaseWebViewActivity.this);
		// Utils.initUA builds the user agent, which updateUA later rebuilds after login.
		utils.initUA(BaseWebViewActivity.this, webView);
		// 拦截页面内的URL跳转
		webView.setWebViewClient(new ReaderWebViewClient());
		// 处理标题、进度、文件选择与H5调用的原生接口
		webView.setWebChromeClient(new WebChromeClient() {
			// Each openFileChooser overload passes on to the next, ending in openFileInput with
			// the single-Uri callback. The accept type and capture hints are dropped.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, null);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, null);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileInput(uploadMsg, null);
			}

			// The array-callback path. Returning true tells the WebView that openFileInput will
			// answer filePathCallback.
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				openFileInput(null, filePathCallback);
				return true;
			}

			// 设置应用程序的标题title
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Any non-blank title becomes the toolbar text except in the player activity. A
				// "个人中心" title inside LoginActivity is replaced by a logging-in notice.
				if ((webView.getTitle() != null)) {
					if (!"about:blank".equals(webView.getTitle()) && !(instance instanceof BaiduPlayerViewActivity)) {
						toolbarTitle.setText(title);
					}
					// 显示正在登录...
					if ("个人中心".equals(webView.getTitle()) && instance instanceof LoginActivity) {
						toolbarTitle.setText("正在登录...");
					}
                    // Reads webView.getUrl() each time a title arrives; pages under the excluded
                    // prefix are not added to titles.
                    if(!webView.getUrl().startsWith("http://7x")){
                        titles.add(title);
                    }
				}
			}

			// 设置加载进度
			public void onProgressChanged(WebView view, int newProgress) {
				// A page reaching 100 ends the pull-to-refresh spinner and warns with a toast when
				// there is no network.
				if (newProgress == 100) {
                    mPullToRefreshWebView.onRefreshComplete();
					if (!new Utils(instance).isNetworkConnected(instance)) {
						Toast.makeText(instance, "当前没有网络连接，请连接网络后重新尝试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			// 处理H5调用的原生接口：只接受学校域名与应用接口主机上的页面
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				// Every prompt is cancelled and the method returns true, so page scripts never see
				// a prompt dialog. Only messages starting with "yxtapp" from pages that
				// URLUtils.isAppPage accepts reach the dispatch below. Branches are tested in
				// order and the first prefix match wins: the HtmlBackActivity user_login branch
				// must come before the general one, and set_navbar_share before set_navbar, which
				// is its prefix.
				Log.e("拦截的JS:", message);
				if (message.startsWith("yxtapp") && URLUtils.isAppPage(url)) {
					if (message.startsWith("yxtapp:ntv_util:sys_info")) {
						Utils util = new Utils(instance);
						// Utils.getVersionInfo gets the whole message and the WebView, and answers
						// the page itself.
						util.getVersionInfo(message, webView);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:user_login") && instance instanceof HtmlBackActivity) {
						getUserInfo(message);
						// Inside HtmlBackActivity the user agent is refreshed again after
						// getUserInfo, which already refreshes it once.
						updateUA();
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:user_login")) {
						getUserInfo(message);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_bar:set_toolbar_select")) {
						// Switches the bottom bar to the course tab through changeRadioButton(3).
						changeRadioButton(3);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:req_down")) {
						// The id is also kept in scid before the download cache screen is opened
						// with it.
						scid = getScId(message);
						startActivity(new Intent(BaseWebViewActivity.this,DownLoadCacheActivity.class).putExtra("scid", scid));
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:pay_ali")) {
						getPayDate(message);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:pay_weixin")) {
						getWeixinPayDate(message);
						result.cancel();
						return true;

					} else if (message.startsWith("yxtapp:ntv_util:play_video"))

					{
						// Recorded before the request so the ExcutorVideoPlayer built later knows
						// which screen started it.
						if (instance instanceof BaiduPlayerViewActivity) {
							isBaidu = true;
						} else {
							isBaidu = false;
						}
						// && binds tighter than ||. Playback is requested from the player activity
						// always, and from HtmlBackActivity only when App reports playback
						// allowed.
						if (App.getInstance().getPlayVideoOK() && instance instanceof HtmlBackActivity || instance instanceof BaiduPlayerViewActivity) {
							getPlayVideoUrl(message);
						}
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:reg_event") && instance instanceof BaiduPlayerViewActivity) {
						if (App.getInstance().getInstanceBaidu() != null) {
							// getReg_event fills the study, cache, course-id and like fields
							// before they are pushed to the player.
							String picUrl = getReg_event(message);
							// Cover, last study position and like info are applied only when the
							// player reports that it needs an update. The cache flag, course id
							// and menu bar are applied every time.
							if (App.getInstance().getInstanceBaidu().getNeedUpdate()) {
								App.getInstance().getInstanceBaidu().setCoverImag(picUrl);
								App.getInstance().getInstanceBaidu().setLastStudyInfo(studyprogress, laststudytime);
								App.getInstance().getInstanceBaidu().setZanInfo(zanCount, isZaned);
							}
							App.getInstance().getInstanceBaidu().setIsDownload(getAllowCache(isallowcache));
							App.getInstance().getInstanceBaidu().setScid(hhScid);
							App.getInstance().getInstanceBaidu().setIsMenuBar(true);
						}
						if (App.getInstance().getInstanceHtmlBack() != null && (App.getInstance().getInstanceHtmlBack().webView.getUrl()!=null)) {
							Log.e("二级页面url-----------", App.getInstance().getInstanceHtmlBack().webView.getUrl());
							// A course-detail or chapter page left open in HtmlBackActivity is
							// closed once the player page has registered.
							if ((App.getInstance().getInstanceHtmlBack().webView.getUrl()).contains("/m/course/Detail") || (App.getInstance().getInstanceHtmlBack().webView.getUrl()).contains("/m/cv/")) {
								App.getInstance().getInstanceHtmlBack().finish();
							}
						}
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:play_doc")) {
						// The current video is stopped only when the player does not need an
						// update.
						if (instance instanceof BaiduPlayerViewActivity && App.getInstance().getInstanceBaidu() != null && !App.getInstance().getInstanceBaidu().getNeedUpdate()) {
							App.getInstance().getInstanceBaidu().stopNowVideo();
						}
						getPlayDocUrl(message);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_bar:set_navbar_share")) {
						// Marks that the page asked for sharing and rebuilds the options menu
						// before the share fields are parsed.
						shareJs = true;
						instance.invalidateOptionsMenu();
						getShareDate(message);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:user_takephoto")) {
						// The callback plugin name is stored first, so
						// callBackJsRereshAfterChangeHeadImage can answer the page after the
						// upload.
						getPicUserInfo(message);
						Utils_Dialog.showTakeHeadImage(instance, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								takeCamere();
							}
						}, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(instance, AC_SelectPhoto.class);
								// Album results come back with request code 666 and go to the
								// cropper with no rotation.
								startActivityForResult(intent, 666);
							}
						}, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
							}
						},getResources().getString(R.string.takePhoto),getResources().getString(R.string.takefromalbum));



						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_bar:open_scan")) {
						Intent intent = new Intent();// 启动二维码扫描
						intent.setClass(instance, CaptureActivity.class);
						intent.putExtra("domain", AppConfigManage.appConfig.getDomain());
						// Passes the configured domain to the scanner; the result returns with
						// request code 2.
						instance.startActivityForResult(intent, 2);
						result.cancel();
						return true;
					} else if (message.startsWith("yxtapp:ntv_util:user_changeorg")) {// 切换组织
						// Changing organisation wipes the login data and the token from the user
						// agent before the domain screen opens.
						clearLoginInfo();
						clearUA();
						Intent intent = new Intent(instance, GotoDomain.class);
						startActivity(intent);
						result.cancel();
						return true;
					} else if(message.startsWith("yxtapp:ntv_bar:set_navbar")){
						// Enables or disables pull-to-refresh from the page's allowRefresh flag.
						allowRefresh(message);
						result.cancel();
						return true;
					}else if(message.startsWith("yxtapp:ntv_util:open_native")){
						String ntvName=openNative(message);
						// openNative returns the native screen name and stores the homework id as
						// a side effect. Homework data is fetched only for "homework_do" with a
						// non-empty id.
						if (!"".equals(ntvName) && "homework_do".equals(ntvName) && !"".equals(stuHomeworkid)) {
							getHomeworkDate();
						}
						result.cancel();
						return true;
					}
				}
				result.cancel();
				return true;

			}
		});
		// Back goes one page back in the WebView only on ACTION_DOWN and only when there is
		// history. Otherwise the key is not consumed, so the activity handles it.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isClear = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
					webView.goBack();// 返回上一页面（按下时一次）
					isClear = true;
				}
				return isClear;
			}
		});

	}

	// app 微信支付
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String wxpackage;
	private String sign;
	private SharedPreferencesUtil spf;

	/**
	 * Builds the PayReq from the fields getWeixinPayDate stored just before. It is sent only when
	 * the WeChat package is installed; otherwise getPayResultNoWX reports status "100" to the
	 * page. Any exception is logged and nothing is sent.
	 */
	public void wxPay() {
		try {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = wxpackage;
			req.sign = sign;
			spf = new SharedPreferencesUtil(this);
			// The API object is created and registered with the same appid the order carries.
			IWXAPI api = WXAPIFactory.createWXAPI(this, appid);
			api.registerApp(appid);
			if (new Utils(this).checkApkExist(instance, "com.tencent.mm")) {
				api.sendReq(req);
			} else {
				Toast.makeText(instance, "您还没有安装微信，请安装后再进行支付", Toast.LENGTH_LONG).show();
				getPayResultNoWX();
			}
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	public void palyVideo(String videoResult) {
		PlayExcutor playExcutor;
		// A non-zero code from getPlayVideoUrl only shows the server message. The reply body is
		// not read.
		if (code != 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			if (videoResult != null && !"".equals(videoResult)) {
				try {

					// Missing keys or a non-integer value for sp or ep throw JSONException, which
					// is logged, and nothing plays.
					JSONObject jsonObject = new JSONObject(videoResult);
					title = URLDecoder.decode(jsonObject.getString("title"));
					playurl = jsonObject.getString("url");
					String videoplaytype = jsonObject.getString("type");
					uid = jsonObject.getString("uid");// 排重ID
					sp = jsonObject.getInt("sp");// 开始进度秒数
					ep = jsonObject.getInt("ep");// 结束进度秒数
					istrack = jsonObject.getString("istrack");// 学习追踪标示符
					Iscb = jsonObject.getString("lscb");// 学员回调接口
					// Only mp4, mp3 and m3u8 go to the video executor; any other type gets an
					// unsupported toast.
					if ("mp4".equalsIgnoreCase(videoplaytype) || "mp3".equalsIgnoreCase(videoplaytype)
							|| "m3u8".equalsIgnoreCase(videoplaytype)) {// 视频
						// 生成用来播放的Excutor
						playExcutor = new ExcutorVideoPlayer(this, title, playurl, uid, sp, ep, istrack, webView.getUrl(), Iscb, isBaidu);
						playExcutor.play();
					} else {
						Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					LOGGER.info(e);
				}
			} else {
				Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private StudyModule module;

	/**
	 * Handles document replies from handler message 1. "pdf" fills the shared module and goes
	 * through openPdf. "jpg", "gif", "html" and "png" open ImageLoadActivity in a new task with
	 * url, title, uid and istrack extras.
	 */
	public void playDoc(String docResult) {
		if (docResult != null && !"".equals(docResult)) {
			try {

				// Unlike palyVideo, this does not check code, so a failed reply is only caught
				// when its JSON lacks a key.
				JSONObject jsonObject = new JSONObject(docResult);
				title = URLDecoder.decode(jsonObject.getString("title"));
				playurl = jsonObject.getString("url");
				String docType = jsonObject.getString("type");
				uid = jsonObject.getString("uid");// 排重ID
				sp = jsonObject.getInt("sp");// 开始进度秒数
				ep = jsonObject.getInt("ep");// 结束进度秒数
				istrack = jsonObject.getString("istrack");// 学习追踪标示符
				if ("pdf".equalsIgnoreCase(docType)) {
					module.title = title;
					module.uid = uid;
					module.url = playurl;
					module.istrack = istrack;
					openPdf(module);
				} else if ("jpg".equalsIgnoreCase(docType) || "gif".equalsIgnoreCase(docType)
						|| "html".equalsIgnoreCase(docType) || "png".equalsIgnoreCase(docType)) {
					Intent intent = new Intent(this, ImageLoadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("url", playurl);
					bundle.putString("title", title);
					bundle.putString("uid", uid);
					bundle.putString("istrack", istrack);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				LOGGER.info(e);
			}
		} else {
			Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the reply that initDate requests when the screen is opened from H5 (handler message
	 * 4). One reply can be video, PDF or image; "html" is not accepted here, unlike in playDoc.
	 */
	public void playHtmlFormH5(String h5Result) {
		if (h5Result != null && !"".equals(h5Result)) {
			try {
				JSONObject jsonObject = new JSONObject(h5Result);
				title = URLDecoder.decode(jsonObject.getString("title"));
				playurl = jsonObject.getString("url");
				String h5Type = jsonObject.getString("type");
				uid = jsonObject.getString("uid");// 排重ID
				sp = jsonObject.getInt("sp");// 开始进度秒数
				ep = jsonObject.getInt("ep");// 结束进度秒数
				istrack = jsonObject.getString("istrack");// 学习追踪标示符
				if (h5Type.equalsIgnoreCase("mp4") || "mp3".equalsIgnoreCase(h5Type) || h5Type.equalsIgnoreCase("m3u8")) {
					// 生成用来播放的Excutor
					PlayExcutor playExcutor = new ExcutorVideoPlayer(this, title, playurl, uid, sp, ep, istrack, webView.getUrl(), Iscb, isBaidu);
					playExcutor.play();
				} else if ("pdf".equalsIgnoreCase(h5Type)) {
					module.title = title;
					module.uid = uid;
					module.url = playurl;
					module.istrack = istrack;
					openPdf(module);
				} else if ("jpg".equalsIgnoreCase(h5Type) || "gif".equalsIgnoreCase(h5Type) || "png".equalsIgnoreCase(h5Type)) {
					Intent intent = new Intent(this, ImageLoadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("url", playurl);
					bundle.putString("title", title);
					bundle.putString("uid", uid);
					bundle.putString("istrack", istrack);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				LOGGER.info(e);
			}
		} else {
			Toast.makeText(this, "不支持此数据类型", Toast.LENGTH_SHORT).show();
		}
	}

	// 刷新指定的tab页
	public void refreshTab(int sub) {
		// Reloads the index tab (1) or the mine tab (2). When App reports a tab bar data error,
		// the fixed codes 11 and 22 are used instead of the stored positions; other values of sub
		// do nothing.
		switch (sub) {
		case 1:// 如果tabbar dataError刷新首页
			if (App.getInstance().getTabBarDataError()) {
				BaseTabActivity.reLoadWebView(11);
			} else {
				BaseTabActivity.reLoadWebView(spf.getInt("index_tab", 0));
			}
			break;
		case 2:// 如果tabbar dataError刷新第二项
			if (App.getInstance().getTabBarDataError()) {
				BaseTabActivity.reLoadWebView(22);
			} else {
				BaseTabActivity.reLoadWebView(spf.getInt("mine_tab", 0));
			}
			break;
		}
	}

	public void changeRadioButton(int sub) {
		// 1 selects the index tab, 2 the mine tab and 3 the course tab; other values are ignored.
		switch (sub) {
		case 1:
			changeIndex();
			break;
		case 2:
			changeMine();
			break;
		case 3:
			changeCourse();
			break;
		}
	}

	public void changeIndex() {
		// With a tab bar data error the fixed code 11 is shown; otherwise the stored position,
		// which is 0 when unset.
		if (App.getInstance().getTabBarDataError()) {
			FirstpageActivity.getInstance().showRadioButton(11);
		} else {
			FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
		}
	}

	public void changeMine() {
		// Same as changeIndex for the mine tab, with the fixed code 44 on a data error.
		if (App.getInstance().getTabBarDataError()) {
			FirstpageActivity.getInstance().showRadioButton(44);
		} else {
			FirstpageActivity.getInstance().showRadioButton(spf.getInt("mine_tab", 0));
		}
	}

	public void changeCourse() {
		// Same pattern for the course tab, with the fixed code 22 on a data error.
		if (App.getInstance().getTabBarDataError()) {
			FirstpageActivity.getInstance().showRadioButton(22);
		} else {
			FirstpageActivity.getInstance().showRadioButton(spf.getInt("course_tab", 0));
		}
	}

	@SuppressLint("NewApi")
	protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst,
			final ValueCallback<Uri[]> fileUploadCallbackSecond) {
		// A chooser left pending is answered with null before its callback is replaced, so each
		// callback gets exactly one answer.
		if (mFileUploadCallbackFirst != null) {
			mFileUploadCallbackFirst.onReceiveValue(null);
		}
		mFileUploadCallbackFirst = fileUploadCallbackFirst;

		if (mFileUploadCallbackSecond != null) {
			mFileUploadCallbackSecond.onReceiveValue(null);
		}
		mFileUploadCallbackSecond = fileUploadCallbackSecond;

		// Asks for any openable content type; the picked item comes back under
		// mRequestCodeFilePicker.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			startActivityForResult(Intent.createChooser(intent, getFileUploadPromptLabel()), mRequestCodeFilePicker);
		} else {
			startActivityForResult(Intent.createChooser(intent, getFileUploadPromptLabel()), mRequestCodeFilePicker);
		}
	}

	protected String getFileUploadPromptLabel() {
		// Chooses a chooser title by ISO 639-3 language code. Non-Latin labels are stored as
		// Base64 UTF-8 text and decoded by decodeBase64. A decode failure is logged and falls
		// through to the English default.
		try {
			if ("zho".equals(mLanguageIso3)) {
				return decodeBase64("6YCJ5oup5LiA5Liq5paH5Lu2");
			}
			if ("spa".equals(mLanguageIso3)) {
				return "Elija un archivo";
			} else if ("hin".equals(mLanguageIso3)) {
				return decodeBase64("4KSP4KSVIOCkq+CkvOCkvuCkh+CksiDgpJrgpYHgpKjgpYfgpII=");
			} else if ("ben".equals(mLanguageIso3)) {
				return decodeBase64("4KaP4KaV4Kaf4Ka/IOCmq+CmvuCmh+CmsiDgpqjgpr/gprDgp43gpqzgpr7gpprgpqg=");
			} else if ("ara".equals(mLanguageIso3)) {
				return decodeBase64("2KfYrtiq2YrYp9ixINmF2YTZgSDZiNin2K3Yrw==");
			} else if ("por".equals(mLanguageIso3)) {
				return "Escolha um arquivo";
			} else if ("rus".equals(mLanguageIso3)) {
				return decodeBase64("0JLRi9Cx0LXRgNC40YLQtSDQvtC00LjQvSDRhNCw0LnQuw==");
			} else if ("jpn".equals(mLanguageIso3)) {
				return decodeBase64("MeODleOCoeOCpOODq+OCkumBuOaKnuOBl+OBpuOBj+OBoOOBleOBhA==");
			} else if ("pan".equals(mLanguageIso3)) {
				return decodeBase64("4KiH4Kmx4KiVIOCoq+CovuCoh+CosiDgqJrgqYHgqKPgqYs=");
			} else if ("deu".equals(mLanguageIso3)) {
				return "W\ufffdhle eine Datei";
			} else if ("jav".equals(mLanguageIso3)) {
				return "Pilih siji berkas";
			} else if ("msa".equals(mLanguageIso3)) {
				return "Pilih satu fail";
			} else if ("tel".equals(mLanguageIso3)) {
				return decodeBase64("4LCS4LCVIOCwq+CxhuCxluCwsuCxjeCwqOCxgSDgsI7gsILgsJrgsYHgsJXgsYvgsILgsKHgsL8=");
			} else if ("vie".equals(mLanguageIso3)) {
				return decodeBase64("Q2jhu41uIG3hu5l0IHThuq1wIHRpbg==");
			} else if ("kor".equals(mLanguageIso3)) {
				return decodeBase64("7ZWY64KY7J2YIO2MjOydvOydhCDshKDtg50=");
			} else if ("fra".equals(mLanguageIso3)) {
				return "Choisissez un fichier";
			} else if ("mar".equals(mLanguageIso3)) {
				return decodeBase64("4KSr4KS+4KSH4KSyIOCkqOCkv+CkteCkoeCkvg==");
			} else if ("tam".equals(mLanguageIso3)) {
				return decodeBase64("4K6S4K6w4K+BIOCuleCvh+CuvuCuquCvjeCuquCviCDgrqTgr4fgrrDgr43grrXgr4E=");
			} else if ("urd".equals(mLanguageIso3)) {
				return decodeBase64("2KfbjNqpINmB2KfYptmEINmF24zauiDYs9uSINin2YbYqtiu2KfYqCDaqdix24zaug==");
			} else if ("fas".equals(mLanguageIso3)) {
				return decodeBase64("2LHYpyDYp9mG2KrYrtin2Kgg2qnZhtuM2K8g24zaqSDZgdin24zZhA==");
			} else if ("tur".equals(mLanguageIso3)) {
				return "Bir dosya se\ufffdin";
			} else if ("ita".equals(mLanguageIso3)) {
				return "Scegli un file";
			} else if ("tha".equals(mLanguageIso3)) {
				return decodeBase64("4LmA4Lil4Li34Lit4LiB4LmE4Lif4Lil4LmM4Lir4LiZ4Li24LmI4LiH");
			} else if ("guj".equals(mLanguageIso3)) {
				return decodeBase64("4KqP4KqVIOCqq+CqvuCqh+CqsuCqqOCrhyDgqqrgqrjgqoLgqqY=");
			}
		} catch (Exception e) {
			LOGGER.info(e);
		}

		return "Choose a file";
	}

	protected static String decodeBase64(final String base64) throws IllegalArgumentException, UnsupportedEncodingException {
		// Base64.DEFAULT accepts standard Base64 with line breaks. Invalid input throws
		// IllegalArgumentException, which the caller catches.
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return new String(bytes, "UTF-8");
	}
	public void allowRefresh(String url){
		// URLUtils.URLParseParam3 splits the bridge message into named parts; "param" carries the
		// JSON payload and "CBPluginName" the callback name.
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			boolean isAllowRefresh;// 刷新开关
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			// optBoolean yields false when the key is missing, so a page that omits allowRefresh
			// gets pull-to-refresh turned off.
			isAllowRefresh = JsonInfo.optBoolean("allowRefresh");
			// On a tab bar data error the refresh setting is left as it is.
			if (App.getInstance().getTabBarDataError()) {
				if (instance instanceof Tab2Activity) {
				}
			} else {
				if (isAllowRefresh) {
					mPullToRefreshWebView.setPullToRefreshEnabled(true);
				} else {
					Log.e("当前页面不允许刷新", "当前页面不允许刷新");
					mPullToRefreshWebView.setPullToRefreshEnabled(false);
				}
			}
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	public String openNative(String message){
		// Both values stay "" when the JSON lacks them, since optString returns "" for missing
		// keys. Parse errors are logged and "" is returned.
		String ntvName="";
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(message);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			ntvName=JsonInfo.optString("ntvName");
			stuHomeworkid=JsonInfo.optString("stuhomeworkid");
		} catch (Exception e) {
			LOGGER.info(e);
		}
		return ntvName;
	}

	public void getHomeworkDate(){
		// A fresh queue is built for this one request and stopped in both the success and the
		// error listener.
		final RequestQueue requestQueue = Volley.newRequestQueue(instance);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.school-portal.example/es/app/getstuchw",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();// 只为这次请求建的队列，应答后停止
						if (response != null) {
							Log.e("获取homework信息成功！", response);
							// A response that cannot be turned into a RequestResult, or whose code
							// is not 0, is dropped without a message.
							RequestResult result = RequestResult.getRequestResultBean(response);
							if (result != null) {
								if (result.getCode() == 0) {
									Intent intent = new Intent(instance, DoHomeworkActivity.class);
									intent.putExtra("homework_date", result.getData());
									startActivity(intent);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						Log.e("获取homework信息失败！", error.toString());
						Toast.makeText(instance, "获取作业信息失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("redirect", "1");
				map.put("apikey", apikey);
                Utils util = new Utils(instance);
				String salt = util.getNotSimple(saltDigits, 9);
				map.put("salt", salt);
				String temp = "YOUR_SIGNATURE_SECRET";
				temp = temp + salt;
				map.put("signature", Utils.Encrypt(temp));
				map.put("orgid", AppConfigManage.appConfig.getOrgId());
				// The student id is the USERID saved at login; it is "" when nobody is logged in.
				map.put("stuid", spf.getString("USERID", ""));
				map.put("stuhomeworkid", stuHomeworkid);
				return map;
			}
		};
		requestQueue.add(stringRequest);//将这个请求放入到请求队列中
	}

	/**
	 * Handles a user_login message. All seven keys are read with getString before anything is
	 * written, so one missing key throws, gets logged, and leaves the stored login untouched.
	 */
	public void getUserInfo(String url) {
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			String username, token, orgCode, headPic, orgid, userid, clientKey;
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			username = JsonInfo.getString("username");
			token = JsonInfo.getString("token");
			orgid = JsonInfo.getString("orgId");
			userid = JsonInfo.getString("userId");
			orgCode = JsonInfo.getString("orgCode");
			clientKey = JsonInfo.getString("clientKey");
			headPic = JsonInfo.getString("headPicUrl");
			// Dashes become underscores before tagging, so "ab-cd" is tagged as "ab_cd".
			jPushTags(userid.replace("-", "_"));//将userid处理一下，极光打tag的时候使用
			spf.putString("USERNAME", username);
			spf.putString("USERPIC", headPic);
			spf.putString("TOKEN", token);
			spf.putString("USERID", userid);
			spf.putString("ORGID", orgid);
			spf.putString("ORGCODE", orgCode);
			spf.putString("CLIENTKEY", clientKey);
			spf.putBoolean("ISLOGIN", true);
			// The login time in milliseconds is stored as TOKENPASSTIME; clearLoginInfo resets it
			// to 0.
			long current = System.currentTimeMillis();
			spf.putLong("TOKENPASSTIME", current);

			// The user agent is rebuilt first, so the tab reloads that follow send the new login
			// data.
			updateUA();
			loginSuccessRefreshWebView();
			App.getInstance().setNeedLogin(false);

			if (instance instanceof LoginActivity) {
				App.getInstance().getInstanceLogin().finish();
			}
			// The mine tab is reloaded last, after the login screen has closed.
			refreshTab(2);
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	public void loginSuccessRefreshWebView() {
		// Tab activities are numbered from 1, so list entry i reloads tab i + 1, and "CourseCache"
		// tabs are skipped. With three tabs where the second is CourseCache, tabs 1 and 3 reload.
		// On a tab bar data error the no-argument reload is used.
		if (!App.getInstance().getTabBarDataError()) {
			for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
				if (!"CourseCache".equals(((TabData) App.getInstance().getListTabData().get(i)).getMenuType())) {
					BaseTabActivity.reLoadWebView(i + 1);
				}
			}
		} else {
			BaseTabActivity.reLoadWebView();
		}
	}//登录成功刷新webview

	public void updateUA() {
		Utils utils = new Utils(this);
		utils.initUA(this, webView);
		// Writes the agent string back into the settings after initUA has rebuilt it.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
		Log.e("userAgent更新", "成功!");
	}//更新UA

	public void clearLoginInfo() {
		// Blanks every login key and sets ISLOGIN to false, so the login-URL branch in routing
		// opens LoginActivity again. The push tags are reset with an empty tag.
		spf.putString("USERNAME", "");
		spf.putString("TOKEN", "");
		spf.putString("USERID", "");
		spf.putString("ORGID", "");
		spf.putString("ORGCODE", "");
		spf.putString("CLIENTKEY", "");
		spf.putBoolean("ISLOGIN", false);
		spf.putLong("TOKENPASSTIME", 0);
		jPushTags("");
	}//清除登录信息

	public void clearUA() {
		// A throwaway WebView supplies the default user agent. A fixed marker and the local
		// version code are appended, so no login token remains in the string.
		WebView mWebView = new WebView(this);
		mWebView.layout(0, 0, 0, 0);
        int versionCodes= App.getLocalVersionCode(this);
		// 清除 token 即用默认UA重新拼接
		webView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "galleren/"+versionCodes);
        Log.e("userAgent清除token后","" + webView.getSettings().getUserAgentString());
	}//清除UA

	public void initDate() {
		// Runs only when the starting intent carries isfromH5 set to true. orgid, uid, type and
		// islogin come from the intent, and the reply goes to handler message 4 and then
		// playHtmlFormH5.
		if (getIntent() != null && getIntent().getBooleanExtra("isfromH5", false)) {
			orgid = getIntent().getStringExtra("orgid");
			uid = getIntent().getStringExtra("uid");
			type = getIntent().getStringExtra("type");
			islogined = getIntent().getBooleanExtra("islogin", false);
			RequestUtils utils = new RequestUtils(this);
			try {
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("orgid", orgid);
				mapParam.put("uid", uid);
				mapParam.put("type", type);// 学习类型 course:课程 或 cv:视频章节
				mapParam.put("islogined", islogined + "");
				// The request callback runs apart from the main thread path, so the result is
				// handed to mHandler instead of being used here.
				utils.getPostRequest(1, "http://api.school-portal.example/es/study/getplay", mapParam, new RequestCallBack() {
					@Override
					public void callBackSuccese() {
						result = utils.getResult();
						Message msg = new Message();
						msg.obj = result;
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				});
			} catch (Exception e) {
				LOGGER.info(e);
			}
		}
	}

	public String getScId(String url) {
		// Returns the "id" of the message's JSON, or "" when it is missing or the JSON cannot be
		// parsed.
		String scId = "";
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			scId = JsonInfo.getString("id");
		} catch (JSONException e) {
			LOGGER.info(e);
		}

		return scId;
	}

	public String getPayDate(String url) {
		// Keeps the callback plugin name for getPayResult and URL-decodes the param_ali order
		// string before starting Alipay. Returns null when reading fails before the order string
		// is set.
		String rString = null;
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			cbPlugname = map_param.get("CBPluginName");
			rString = JsonInfo.getString("param_ali");
			rString = URLDecoder.decode(rString, "UTF-8");
			openApliay(rString);
		} catch (Exception e) {
			LOGGER.info(e);
		}
		return rString;
	}

	public void openApliay(final String rString) {
		// PayTask.pay blocks until payment ends, so it runs on a new thread and its raw result is
		// posted to mHandler as message 3.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(BaseWebViewActivity.this);
				String result = alipay.pay(rString, true);
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private String cbPlugname;

	public void getPayResult(String code) {
		// Answers the page only when the stored plugin name is "alipaycb"; null or any other name
		// sends nothing. For status "1" the JSON is
		// {"pluginname":"alipaycb","tagname":"","param":{"resultStatus":"1"}}, URL-encoded and
		// passed to ntvCB.
		String param = null;
		if(!"".equals(cbPlugname)&&"alipaycb".equals(cbPlugname)){
			param = String.format(
					"{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{" + "\"resultStatus\":\"%s\"" + "}}",
					cbPlugname, "", code);
			try {
				param = URLEncoder.encode(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.info(e);
			}
			webView.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
		}
	}

	/**
	 * Callback plugin name for WeChat pay, read by both getPayResult overloads.
	 */
	private String wxCbPlugname;

	public void getWeixinPayDate(String url) {
		// param_wx is itself a JSON string inside param. optString gives "" for any missing field,
		// so an incomplete order still reaches wxPay.
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			JSONObject wxPayInfo = new JSONObject(JsonInfo.optString("param_wx"));
			wxCbPlugname = map_param.get("CBPluginName");
			appid = wxPayInfo.optString("appid");
			// The appid is saved to preferences as well as kept in the field.
			spf.putString("appid", appid);
			partnerid = wxPayInfo.optString("partnerid");
			prepayid = wxPayInfo.optString("prepayid");
			noncestr = wxPayInfo.optString("noncestr");
			timestamp = wxPayInfo.optString("timestamp");
			wxpackage = wxPayInfo.optString("package");
			sign = wxPayInfo.optString("sign");
			Message msg = new Message();
			msg.what = 5;
			msg.obj = wxPayInfo;
			// wxPay runs from mHandler on the main thread, after every field above has been set.
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	public void getPayResult() {
		// Sends the pay result stored as an int under the preference key "-3", or -3 when none is
		// stored. The is_from_wx flag is cleared only after the callback is queued.
		String param = null;
		if (wxCbPlugname != null && !"".equals(wxCbPlugname)) {
			if ("wxpaycb".equals(wxCbPlugname)) {
				param = String.format(
						"{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{" + "\"resultStatus\":\"%s\"" + "}}",
						wxCbPlugname, "", spf.getInt(String.valueOf(-3), -3)/* 取出微信支付结果 */);
				try {
					param = URLEncoder.encode(param, "UTF-8");
					webView.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
					spf.putBoolean("is_from_wx", false);
				} catch (UnsupportedEncodingException e) {
					LOGGER.info(e);
				}
			}
		}
	}

	public void getPayResultNoWX() {
		// Same callback as getPayResult, with the fixed status "100" used when the WeChat app is
		// not installed.
		String param = null;
		if (wxCbPlugname != null && !"".equals(wxCbPlugname)) {
			if ("wxpaycb".equals(wxCbPlugname)) {
				param = String.format(
						"{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{" + "\"resultStatus\":\"%s\"" + "}}",
						wxCbPlugname, "", "100" /* 未安装微信，特殊处理 */);
				try {
					param = URLEncoder.encode(param, "UTF-8");
					webView.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
					spf.putBoolean("is_from_wx", false);
				} catch (UnsupportedEncodingException e) {
					LOGGER.info(e);
				}
			}
		}
	}

	public void getPlayVideoUrl(String url) {
		// Keeps the callback name for playNextVideo and reads orgid, uid, type and islogined; a
		// missing key or a non-boolean islogined stops the request. The reply stores code and
		// message and goes to handler message 2.
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		RequestUtils utils = new RequestUtils(this);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			videoCbPlugName = map_param.get("CBPluginName");// callBack回调名
			orgid = JsonInfo.getString("orgid");
			uid = JsonInfo.getString("uid");
			type = JsonInfo.getString("type");
			islogined = JsonInfo.getBoolean("islogined");// 是否已经登录
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("orgid", orgid);
			mapParam.put("uid", uid);
			mapParam.put("type", type);
			mapParam.put("islogined", islogined + "");
			utils.getPostRequest(1, "http://api.school-portal.example/es/study/getplay", mapParam, new RequestCallBack() {
				@Override
				public void callBackSuccese() {
					result = utils.getResult();
					code = utils.getCode();
					message = utils.getMessage();
					Message msg = new Message();
					msg.obj = result;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	public String getReg_event(String url) {
		// Each value is URL-decoded as UTF-8. Reading stops at the first missing key: fields read
		// before it keep their new values and later ones keep their old values. Returns null when
		// the image URL itself cannot be read.
		String courseImageUrl = null;
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			courseImageUrl = URLDecoder.decode(JsonInfo.getString("courseimageurl"), "UTF-8");
			studyprogress = URLDecoder.decode(JsonInfo.getString("studyprogress"), "UTF-8");
			laststudytime = URLDecoder.decode(JsonInfo.getString("laststudytime"), "UTF-8");
			isallowcache=URLDecoder.decode(JsonInfo.getString("isallowcache"), "UTF-8");
			hhScid = URLDecoder.decode(JsonInfo.getString("scid"), "UTF-8");
			zanCount = URLDecoder.decode(JsonInfo.getString("zancount"), "UTF-8");
			isZaned = URLDecoder.decode(JsonInfo.getString("iszaned"), "UTF-8");

		} catch (Exception e) {
			LOGGER.info(e);
		}
		return courseImageUrl;
	}
	public String getAllowCache(String allowCache){
		// "1" gives "yes". Anything else, null included, gives "no".
		return "1".equals(allowCache)?"yes":"no";
	}
	public void getPlayDocUrl(String url) {
		// Same request as getPlayVideoUrl, but it does not store code or message or a callback
		// name, and it posts the reply as message 1 for playDoc.
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		RequestUtils utils = new RequestUtils(this);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			orgid = JsonInfo.getString("orgid");
			uid = JsonInfo.getString("uid");
			type = JsonInfo.getString("type");
			islogined = JsonInfo.getBoolean("islogined");// 是否已经登录
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("orgid", orgid);
			mapParam.put("uid", uid);
			mapParam.put("type", type);
			mapParam.put("islogined", islogined + "");
			utils.getPostRequest(1, "http://api.school-portal.example/es/study/getplay", mapParam, new RequestCallBack() {
				@Override
				public void callBackSuccese() {
					result = utils.getResult();
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	/**
	 * Created on the main thread, so every case runs where views may be touched. 1 is a document
	 * reply, 2 a video reply, 3 an Alipay result, 4 an H5-launch reply, and 5 starts WeChat pay.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String docResult = (String) msg.obj;
				Log.e("文档播放数据", docResult);
				playDoc(docResult);
				break;
			case 2:
				String videoResult = (String) msg.obj;
				Log.e("播放数据", videoResult);
				palyVideo(videoResult);
				break;
			case 3:
				// PayResult extracts resultStatus from the raw Alipay string, and getPayResult
				// forwards it to the page.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				getPayResult(resultStatus);
				break;
			case 4:
				String h5Result = (String) msg.obj;
				playHtmlFormH5(h5Result);
				break;
			case 5:
				wxPay();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posted 3 seconds after onCreate to hide the load bar if it is still visible.
	 */
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (loadBar.getVisibility() == View.VISIBLE) {
				loadBar.setVisibility(View.GONE);
			}
		}
	};

	public void openPdf(StudyModule module) {
		// An empty URL shows an unsupported toast. Otherwise a file named after the title in the
		// download cache folder is opened directly when it exists.
		if (TextUtils.isEmpty(module.url)) {
			Toast.makeText(getApplicationContext(), "类型不支持", Toast.LENGTH_SHORT).show();
		} else {
			final File file = new File(fileDir + "/" + module.title);
			Log.e("文档文件：", file + "----" + fileDir.getPath() + "/" + module.title);
			if (file.exists()) {
				openPDFReader(fileDir.getPath() + "/" + module.title, module);
			} else {
				// The module travels as a Serializable extra, so PdfDownLoadActivity gets the
				// title, uid, url and istrack set by the caller.
				final Intent intent = new Intent(getApplicationContext(), PdfDownLoadActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("STUDYMODULE", module);
				intent.putExtras(b);
				// When NetWorkState.getNetWorkInfo returns true, a two-button dialog appears
				// first. Its first button does nothing, and its second waits one second on the
				// main thread before starting the download.
				if (NetWorkState.getNetWorkInfo(this)) {
					Utils_Dialog.showFlowPromptDialog(this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								LOGGER.info(e);
							}
							startActivity(intent);

						}
					}, getResources().getString(R.string.stopplay), getResources().getString(R.string.continueplay));
				} else {
					startActivity(intent);
				}
			}
		}
	}

	public void openPDFReader(String pdfUri, StudyModule module) {
		// Checks for the file again; a missing file shows the unsupported toast instead of opening
		// the viewer.
		final File file = new File(pdfUri);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			Bundle b = new Bundle();
			b.putSerializable("STUDYMODULE", module);
			intent.putExtras(b);
			intent.setClass(this, BaseViewerActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "类型不支持", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back button walks WebView history first and closes the activity only when
		// there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	// 通知H5播放下一个视频
	public void playNextVideo(WebView webView) {
		// Tells the page to play the next item. With plugin "p" it loads ntvCB with the encoded
		// form of {"pluginname":"p","tagname":"","param":{"cbtype":0}}. Without a stored name
		// nothing is sent.
		if (videoCbPlugName != null && !"".equals(videoCbPlugName)) {
			String param = String.format("{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{\"cbtype\":%d}}",
					videoCbPlugName, "", 0);
			try {
				param = URLEncoder.encode(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.info(e);
			}
			webView.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
			Log.e("播放下一个视频", "javascript:window.y_bridge_public.ntvCB(\"" + param + "\")");
		}
	}

	/**
	 * Routes every link itself. shouldOverrideUrlLoading always returns true, so a URL loads only
	 * where a branch calls loadUrl; other branches open another screen, switch tabs or drop the
	 * link.
	 */
	class ReaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 该方法将改变我们加载url的方式，如果不重写该方法，默认调用手机自带的浏览器
			Log.e("Base拦截的URL:", url);
			// Matching uses the lower-cased URL, while branches that load or pass on a URL use the
			// original.
			String urlFormat = url.toLowerCase();
			final PayTask task = new PayTask(BaseWebViewActivity.this);
			// Alipay's fetchOrderInfoFromH5PayUrl runs on every URL. A non-empty result marks an
			// H5 pay URL, but it is used only if no earlier branch matches.
			final String ex = task.fetchOrderInfoFromH5PayUrl(url);
			// The login page is replaced by LoginActivity only when App is not in registration and
			// ISLOGIN is false; a logged-in user falls through to the later branches.
			if (urlFormat.contains("m/login?") && !App.getInstance().getRegister()
					&& !spf.getBoolean("ISLOGIN", false)) {
				App.getInstance().setNeedLogin(true);
				instance.webView.loadUrl("");
				Intent intent = new Intent();
				intent.setClass(BaseWebViewActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (instance instanceof BaiduPlayerViewActivity && !urlFormat.contains("/m/course/mycourseindex")) {
				if (urlFormat.contains("m/homework/")) {
					spf.putString("htmlBackSaveIntentUrl", url);
					App.getInstance().setPlayVideoOK(true);
				}
				Intent intent = new Intent();
				intent.setClass(BaseWebViewActivity.this, HtmlBackActivity.class);
				intent.putExtra("webview_url", url);
				startActivity(intent);
			} else if (urlFormat.contains("/m/course/mycourseindex") && !(instance instanceof BaiduPlayerViewActivity)) {
				Intent intent = new Intent(instance, BaiduPlayerViewActivity.class);
				intent.putExtra("web_url", url);
				startActivity(intent);
			}

			else if (urlFormat.endsWith("/m/home") && instance instanceof HtmlBackActivity) {
				changeRadioButton(1);
				instance.finish();
			} else if (urlFormat.contains("m/login") || urlFormat.contains("m/resetpwd")
					|| urlFormat.endsWith("m/home") && indexClass.equals(instance.getClass().toString())) {
				view.loadUrl(url);
			} else if (App.getInstance().getTabBarDataError() && urlFormat.endsWith("m/home")
					&& instance instanceof Tab1Activity) {// 添加tabbar获取数据失败的,学习卡片切换
				view.loadUrl(url);
			} else if (urlFormat.endsWith("m/course")) {
				if (spf.getInt("course_tab", 0) == 0 && !App.getInstance().getTabBarDataError()) {
					Intent intent = new Intent();
					intent.setClass(BaseWebViewActivity.this, HtmlBackActivity.class);
					intent.putExtra("webview_url", url);
					startActivity(intent);
				} else {
					changeRadioButton(3);
				}
			} else if (urlFormat.endsWith("m/student")) {
				if (spf.getInt("mine_tab", 0) == 0 && !App.getInstance().getTabBarDataError()) {
					Intent intent = new Intent();
					intent.setClass(BaseWebViewActivity.this, HtmlBackActivity.class);
					intent.putExtra("webview_url", url);
					startActivity(intent);
				} else {
					changeRadioButton(2);
				}
			} else if (urlFormat.contains("m/smslogin")) {
				smsTab = 1;
				view.loadUrl(url);
			} else if (urlFormat.contains("m/home") && smsTab == 1) {
			} else if (urlFormat.contains("m/student/index")) {
				smsTab = 0;
				view.loadUrl(url);
			} else if (urlFormat.contains("m/logout")) {
				clearLoginInfo();
				clearUA();
				Intent intent = new Intent(instance.getApplicationContext(), FirstpageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (urlFormat.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(viewIntent);
			} else if (urlFormat.endsWith("m/home") && instance.getClass().toString().equals(mineClass)) {
				instance.webView.loadUrl(((TabData) App.getInstance().getListTabData().get(spf.getInt("mine_tab", 0) - 1))
						.getLinkUrl());
			} else if ((urlFormat.endsWith("m/register") || urlFormat.contains("/m/oauth/")) && (instance instanceof LoginActivity)) {
				view.loadUrl(url);
			} else if (!TextUtils.isEmpty(ex)) {
				// h5Pay blocks, so it runs on its own thread. A non-empty return URL is loaded
				// back on the UI thread.
				Thread payThread = new Thread(new Runnable() {
					public void run() {
						final H5PayResultModel result = task.h5Pay(ex, true);
						if (!TextUtils.isEmpty(result.getReturnUrl())) {
							/**
							 * 获取支付宝支付后的跳转信息，WebView只能在主线程操作
							 */
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(result.getReturnUrl());
								}
							});
						}
					}
				});
				payThread.start();
			} else if (instance instanceof BaiduPlayerViewActivity) {
				spf.putString("htmlBackSaveIntentUrl", url);
				view.loadUrl(url);
			} else if (urlFormat.contains("/m/living/")) {
				// Live pages get the same cookie setup as initWebview before they load.
				try {
					CookieManager cookieManager = CookieManager.getInstance();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						cookieManager.setAcceptCookie(true);
						CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(instance);
						cookieSyncManager.sync();
					} else {
						cookieManager.setAcceptThirdPartyCookies(BaseWebViewActivity.this.instance.webView, true);
					}
				} catch (Exception e) {
					LOGGER.info(e);
				}
				view.loadUrl(url);
			} else {// tabbar判断跳转
				// A link equal to a configured tab link, ignoring case, selects that tab (list
				// index i is tab i + 1). Any other link, and any link when tab data failed or is
				// empty, opens in HtmlBackActivity.
				boolean isReLoadWebView = false;
				if (!App.getInstance().getTabBarDataError() && !App.getInstance().getListTabData().isEmpty()) {
					for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
						if (((TabData) App.getInstance().getListTabData().get(i)).getLinkUrl().equalsIgnoreCase(url)) {
							FirstpageActivity.getInstance().showRadioButton(i + 1);
							isReLoadWebView = true;
							break;
						} else {
							isReLoadWebView = false;
						}
					}
				}
				if (!isReLoadWebView) {
					Intent intent = new Intent();
					intent.setClass(BaseWebViewActivity.this, HtmlBackActivity.class);
					intent.putExtra("webview_url", url);
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e("WebView加载完成：----", url);
            // A finished page ends pull-to-refresh, hides the load bar and re-enables images that
            // were held back below KitKat.
            if (mPullToRefreshWebView.isRefreshing()) {
                mPullToRefreshWebView.setRefreshing(false);
            }
			loadBar.setVisibility(View.GONE);
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
            // The first page finished in the Tab1 activity is loaded once more, and the flag is
            // cleared so this happens only once.
            if (Tab1Activity.getInstance().onCreat && instance instanceof Tab1Activity) {
                Log.e("第一次加载tab1Acitivity", "防止白页问题");
                Tab1Activity.getInstance().onCreat = false;
                view.loadUrl(url);
            }
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("WebView开始加载：----", url);
			super.onPageStarted(view, url, favicon);
			// The load bar shows again for each page start and is hidden in onPageFinished.
			loadBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("回调码-------->>",requestCode+"------"+resultCode);
		// Umeng gets every result first, so share callbacks work whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from the video player asks the page for the next item.
		if (requestCode == ExcutorVideoPlayer.REQUEST_PLAY_VIDEO) {// 播放下一个视频
        if(resultCode == RESULT_OK){
            playNextVideo(webView);
        }
		}
				else if (requestCode == 2) {
        	if(resultCode == RESULT_OK){
				String scan_result = data.getStringExtra("scan_result");
				if (!TextUtils.isEmpty(scan_result)) {
					// A scanned address opens in HtmlBackActivity, or loads in place when this
					// already is one; an empty result is ignored.
					if (!(this instanceof HtmlBackActivity)) {
						Intent intent = new Intent();
						intent.setClass(this, HtmlBackActivity.class);
						intent.putExtra("webview_url", scan_result);
						startActivity(intent);
					} else {
						webView.loadUrl(scan_result);
					}
				}
        }
			}else if (requestCode == REQUEST_TAKE_PHOTO) {
				// 拍照回调
				if (RESULT_OK == resultCode) {
					Log.e("","拍照的回调------>>拍照取得照片路径为:"+filePath);
                    if (filePath != null) {
                        // The EXIF rotation of the camera file is read so the cropper can turn the
                        // picture upright.
                        int rotate = Utils_Bitmap.readPictureDegree(filePath);
                        gotoCropperPage(filePath, rotate);
                    }else {
                        Toast.makeText(instance, "取出头像失败，请稍后尝试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (requestCode == REQUEST_CROP_PHOTO) {
				if (RESULT_OK == resultCode) {
					if (data != null) {
						String croppedHeadImagePath = data.getStringExtra("headImagePath");
						// The cropper returns the path of the first of three cropped sizes;
						// uploadHeadImage derives the other two from it.
						if (!TextUtils.isEmpty(croppedHeadImagePath)) {
								// 上传3种大小的头像图片
								uploadHeadImage(croppedHeadImagePath);
								new File(croppedHeadImagePath);
						} else {
							Toast.makeText(instance, R.string.toast_choose_head_picture_failed, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			// 相册选取
			else if (requestCode == 666) {
				if (RESULT_OK == resultCode) {

					String headImagePath = data.getStringExtra("headImagePath");
					Log.d("","取相册照片的回调 ---->>取到相册照片的路径："+headImagePath);
					gotoCropperPage(headImagePath, 0);
				}
			}
			else if (requestCode == mRequestCodeFilePicker) {
				// The legacy callback gets the Uri itself; the array callback gets a one-element
				// array parsed from the data string. Cancelling, or any non-OK result, answers the
				// pending callback with null.
				if (resultCode == RESULT_OK) {
					if (data != null) {
						if (mFileUploadCallbackFirst != null) {
							// Each callback is cleared after its answer, so openFileInput does not
							// answer it a second time.
							mFileUploadCallbackFirst.onReceiveValue(data.getData());
							mFileUploadCallbackFirst = null;
						} else if (mFileUploadCallbackSecond != null) {
							Uri[] dataUris = null;
							try {
								dataUris = new Uri[] { Uri.parse(data.getDataString()) };
							} catch (Exception e) {
								LOGGER.info(e);
							}
							mFileUploadCallbackSecond.onReceiveValue(dataUris);
							mFileUploadCallbackSecond = null;
						}
					}
				} else {
					if (mFileUploadCallbackFirst != null) {
						mFileUploadCallbackFirst.onReceiveValue(null);
						mFileUploadCallbackFirst = null;
					} else if (mFileUploadCallbackSecond != null) {
						mFileUploadCallbackSecond.onReceiveValue(null);
						mFileUploadCallbackSecond = null;
					}
				}

			}

	}

    public boolean shareShow() {
        // "shareUrl" holds comma-separated path patterns. An empty preference splits into one
        // empty entry, which the check below skips.
        String share = spf.getString("shareUrl", "");
        String[] arr = share.split(",");
        List<String> shareList = Arrays.asList(arr);
        Log.e("shareURL数量 --->", shareList.size() + "");
        for (int i = 0; i < shareList.size(); i++) {
            String shareUrlPrefix=AppConfigManage.appConfig.getDomain() + "/" + shareList.get(i);
            String httpPrefix="http://";
            if(!shareUrlPrefix.startsWith(httpPrefix)&&!shareUrlPrefix.startsWith("https://")){
               shareUrlPrefix="http://"+shareUrlPrefix;
            }
            if(shareUrlPrefix.endsWith("*")){
                shareUrlPrefix=shareUrlPrefix.substring(0,shareUrlPrefix.length()-1);
            }
            if (BaseWebViewActivity.isSimilar(shareUrlPrefix, spf.getString("backUrl", "")) && !"".equals(shareList.get(i))) {
                shareConfig = true;
                break;
            }
        }
        // A match found while shareJs is false leaves shareConfig set for a later call. On success
        // both flags reset, and the back URL is remembered once in listShareUrl.
        if (shareConfig && shareJs) {
            shareJs = false;
            shareConfig = false;
            Log.e("", "有分享按钮");
            if (!shareGobackList(spf.getString("backUrl", ""))) {
                listShareUrl.add(spf.getString("backUrl", ""));
            }
            return true;
        } else {
            Log.e("", "没有分享按钮");
            return false;
        }
    }
    public static boolean isSimilar(String one, String anotherString) {
        // Case-insensitive prefix test: ("ABC", "abcd") is true, and ("abcd", "ab") is false
        // because the first string is longer.
        int length = one.length();
        return (length <= anotherString.length()) && one.equalsIgnoreCase(anotherString.substring(0, length));
    }

	public boolean shareShowGoback(String url) {
		// The flag is set on any match and cleared before returning true, so each call starts
		// fresh.
		for (int i = 0; i < listShareUrl.size(); i++) {
			if (listShareUrl.get(i).equals(url)) {
				shareGoback = true;
			}
		}
		if (shareGoback) {
			shareGoback = false;
			return true;
		} else {
			return false;
		}
	}

	public boolean shareGobackList(String url) {
		// Plain membership test on listShareUrl with exact, case-sensitive equality.
		boolean sign = false;
		for (int i = 0; i < listShareUrl.size(); i++) {
			if (listShareUrl.get(i).equals(url)) {
				sign = true;
				break;
			}
		}
		return sign;
	}

	private String shareUrl, shareImg, shareTitle, shareContent;

	public void getShareDate(String url) {
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			JSONObject JsonInfo = new JSONObject(map_param.get("param"));
			shareUrl = JsonInfo.optString("shareUrl");
			
			String httpPrefix="http://";
            if(!shareUrl.startsWith("http"))
               shareUrl=httpPrefix+shareUrl;
			shareImg = JsonInfo.optString("shareImg");
			shareTitle = JsonInfo.optString("title");
			shareContent = JsonInfo.optString("desc");
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	/**
	 * Reports success, failure or cancel for the platform as a short toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(instance, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(instance, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(instance, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	public void umengShrare() {
		// Offers WeChat, WeChat moments, QQ and Qzone. An empty text or title is replaced by a
		// fixed phrase, and an empty target URL by the portal home page.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		UMImage image = new UMImage(instance, shareImg);// 网络图片
		new ShareAction(instance).setDisplayList(displaylist)
				.withText("".equals(shareContent) ? "分享来自于手机网校" : shareContent)
				.withTitle("".equals(shareTitle) ? "分享来自于手机网校" : shareTitle)
				.withTargetUrl("".equals(shareUrl) ? "http://www.school-portal.example" : shareUrl).withMedia(image)
				.setListenerList(umShareListener, umShareListener).open();
	}

	//用户头像回调插件名
	private String cbPlugname_userphoto;

	public void getPicUserInfo(String url) {
		Map<String, String> map_param = new HashMap<String, String>();
		map_param = URLUtils.URLParseParam3(url);
		try {
			// Only the callback plugin name is kept; the message carries nothing else that is
			// used.
			cbPlugname_userphoto = map_param.get("CBPluginName");
		} catch (Exception e) {
			LOGGER.info(e);
		}
	}

	//拍照的接口启动类
	public void takeCamere(){
		// The camera writes to a file named by the current milliseconds in the default image
		// folder, and the folder is created first if needed. The path is kept in filePath for the
		// result and for onSaveInstanceState.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String pictureFilePath = Constant.DEFAULT_IMAGE_FOLDER;//照片存储路径
		File folderDir = new File(pictureFilePath);
		if (!folderDir.exists()){
			folderDir.mkdirs();
		}
		File file = new File(pictureFilePath + System.currentTimeMillis() + ".png");
		if (file.exists()) {
			//如果文件存在 提前删除文件
			file.delete();
		}
		filePath = file.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);

	}
    protected void gotoCropperPage(String originalPath, int rotate) {
        //进行 图片裁剪
        Intent intent = new Intent();
        // The cropper is asked for a fixed aspect ratio with a grid. The rotation lets it turn the
        // picture upright, and the result returns under REQUEST_CROP_PHOTO.
        intent.setClass(instance, AC_Cropper.class);
        intent.putExtra("isFixedAspectRatio", true);
        intent.putExtra("isNeedShowGrid", true);
        intent.putExtra("originalPath", originalPath);
        intent.putExtra("rotate", rotate);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

	//上传头像图片
	private void uploadHeadImage(String croppedHeadImagePath) {
		// The upload is registered under its start time, and the handler removes it when
		// FileUpLoad reports that time back.
		Bundle mBundle = new Bundle();
		long timestamp = System.currentTimeMillis();
		mCMap.put(timestamp, mBundle);

		String path1 = croppedHeadImagePath.replace("1.png", "1.png");
		// The other two sizes are found by replacing "1.png" in the cropped path, so
		// ".../head1.png" gives ".../head2.png" and ".../head3.png".
		String path2 = croppedHeadImagePath.replace("1.png", "2.png");
		String path3 = croppedHeadImagePath.replace("1.png", "3.png");

		tempFile = new File(path1);
		tempFile2 = new File(path2);
		tempFile3 = new File(path3);
		Log.e("上传头像的本地图片路径：",""+tempFile);
		// FileUpLoad sends all three files with the stored token and organisation id, and reports
		// back through handler.
		FileUpLoad.getInstance().sendFile(this, handler, tempFile, tempFile2,tempFile3, false, 1, timestamp, spf.getString("TOKEN", ""), spf.getString("ORGID", ""));
	}

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FileUpLoad.FILE_UP_SUCCESS:
                    Log.d("", "FILE_UP_SUCCESS");
                    // A success payload is "time#url#picUrl". For "42#a/3.png#b", entry 42 is
                    // removed from mCMap, and since "a/3.png" ends with "3.png", it is reported
                    // with "b".
                    String[] success = ((String) msg.obj).split("#");
                    String pictureUrl = success[1];
                    String picUrl = success[2];
                    long time = Long.parseLong(success[0]);
                    mCMap.remove(time);
                    //最后从 3 中获取返回的图片URL
                    if (pictureUrl.endsWith("3.png")) {
						//上报新的图片URL到服务器
                        reportUrl2Server(pictureUrl, picUrl);
                    }
                    break;
            }
        }
    };
    private void reportUrl2Server(final String pictureUrl,final String picUrl){
        // The report is started from a new thread; commit only queues a Volley request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                commit(pictureUrl, picUrl);
            }
        }).start();
    }

	private void callBackJsRereshAfterChangeHeadImage(){
        // Tells the page the avatar changed, with an empty param under the stored callback name,
        // then reloads the page.
        String param = String.format(
                "{\"pluginname\":\"%s\",\"tagname\":\"%s\",\"param\":{}}",
                cbPlugname_userphoto, "");
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			LOGGER.info(e);
        }
        webView.loadUrl("javascript:window.y_bridge_public.ntvCB('" + param + "')");
		//刷新webview
		webView.reload();
	}

	//头像URL上报至服务器
	public void commit(final String pictureUrl,final String picUrl) {
		// Same single-use queue pattern as getHomeworkDate. The body sends the new picture URL,
		// the stored USERID and a freshly salted signature.
		final RequestQueue requestQueue = Volley.newRequestQueue(instance);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.school-portal.example/es/user/updateuserphoto",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();// 只为这次请求建的队列，应答后停止
						Log.e("更新头像成功！", response.toString());
						RequestResult result = RequestResult.getRequestResultBean(response);
						// Only a reply whose data is "ok" counts as success. USERPIC is updated at
						// once, and 800 ms later the page callback and the index and mine tab
						// reloads run.
						if ("ok".equals(result.getData())) {
                            //延迟800毫秒，执行头像刷新回调js
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callBackJsRereshAfterChangeHeadImage();
									//刷新tab1 tab2
                                    refreshTab(1);
                                    refreshTab(2);
                                }
                            }, 800);
                            spf.putString("USERPIC", picUrl);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						Log.e("更新头像失败！", error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("headPictureUrl", pictureUrl);
				map.put("id", spf.getString("USERID", ""));
				map.put("redirect", "1");

				map.put("apikey", apikey);
                Utils util = new Utils(instance);
				String salt = util.getNotSimple(saltDigits, 9);
				map.put("salt", salt);
				String temp = "YOUR_SIGNATURE_SECRET";
				temp = temp + salt;
				map.put("signature", Utils.Encrypt(temp));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
