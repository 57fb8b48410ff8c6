/*
 * Shows the URL from the "webview_url" extra in the inherited WebView and routes in-page
 * navigation. Tab paths switch the main screen's tab and close this screen, some paths open other
 * screens, payment links go through PayTask on a worker thread, and other URLs load in place. A
 * request ending in "Trans/outpay" sets both outPayCode and payOk to 1. After that, back no longer
 * steps through history: it finishes or defers depending on whether the current page is one of
 * four result pages. The titles stack is popped in step with each goBack, and App is kept informed
 * of this instance, registration and foreground state.
 */
package com.solnevik.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.solnevik.App;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;

public class HtmlBackActivity extends BaseWebViewActivity {
	private SharedPreferencesUtil spf;
	/**
	 * Set to 1 by shouldInterceptRequest on a "Trans/outpay" request and reset to 0 only in the
	 * last branch of shouldOverrideUrlLoading. While it is nonzero, back no longer walks WebView
	 * history.
	 */
	private int outPayCode = 0;
	/**
	 * Set together with outPayCode, but nothing in this class sets it back to 0. Once set, back
	 * handling stays in payment mode for the life of the activity.
	 */
	private int payOk = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().setInstanceHtmlBack(this);
        App.getInstance().setRegister(true);
		
		spf = new SharedPreferencesUtil(HtmlBackActivity.this);	
		
		String backUrl = getIntent().getStringExtra("webview_url");
		webView.loadUrl(backUrl);
		
		toobarBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
				
		// From here on, navigation goes through ReaderWebViewClient, which holds the URL routing
		// and sets the payment flags.
		webView.setWebViewClient(new ReaderWebViewClient());
		
		webView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Returning true consumes the key. In payment mode the key is swallowed without
				// goBack unless the current page ends with one of the four result paths. On a
				// result page false is returned, leaving the event to the activity's back
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack() && (outPayCode == 1 || payOk == 1)) {
					if (!webView.getUrl().endsWith("Student/MyAccount") && !webView.getUrl().endsWith("Trans/success") && !webView.getUrl().endsWith("Trans/SuccessVipFee") && !webView.getUrl().endsWith("success?courseType=TrainInfo")) {
						flag = true;
					}
					
				} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack() && outPayCode == 0 && payOk == 0) {
					flag = true;
					webView.goBack();
					if (titles.size() > 1) {
						titles.remove(titles.size() - 1);
						toolbarTitle.setText(titles.get(titles.size() - 1));
					}
				}
				return flag;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack() && outPayCode == 0 && payOk == 0) {			
			webView.goBack();
			if (titles.size() > 1) {
				titles.remove(titles.size() - 1);
				toolbarTitle.setText(titles.get(titles.size() - 1));
			}
			// Checked after goBack against whatever getUrl reports then. A URL containing
			// ".qq.com" closes the screen instead of staying on it.
			if (webView.getUrl().contains(".qq.com")) {
		        finish(); 
			}
		} else if (webView.canGoBack() && (outPayCode == 1 || payOk == 1) && (webView.getUrl().endsWith("Student/MyAccount") || webView.getUrl().endsWith("Trans/success") || webView.getUrl().endsWith("Trans/SuccessVipFee") || webView.getUrl().endsWith("success?courseType=TrainInfo"))) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
	    super.onNewIntent(intent); 
		Log.e("onNewIntent方法", "onNewIntent");
		// setIntent comes first so that getIntent below returns the new intent's "webview_url"
		// rather than the creating one.
		setIntent(intent);  
	    webView.reload();
        String backUrl = getIntent().getStringExtra("webview_url");
        webView.loadUrl(backUrl);
	 }
	 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
        webView.destroy();
        // Clears the registration flag set in onCreate.
        App.getInstance().setRegister(false);
        Log.e("Htmlback", "onDestroy----");
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // App tracks whether this screen is in the foreground; onResume sets it back to true.
        App.getInstance().setOnPosition(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        App.getInstance().setOnPosition(true);
        App.getInstance().setbaseWebViewActivity(HtmlBackActivity.this);
        
        // The flag is cleared right after the reload, so each request set in App causes only one
        // refresh.
        if (App.getInstance().getNeedReloadHtmlback()) {        		
    		webView.reload();
    		App.getInstance().setNeedReloadHtmlback(false);
    	}
    }
    
	class ReaderWebViewClient extends WebViewClient {	
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			boolean flag = false;
			Log.e("HtmlBack拦截的url:", url);
			final String urlFormat = url.toLowerCase();
			
			// Order info is fetched for every URL before the branch tests, but it is used only
			// when no earlier branch matches.
			final PayTask task = new PayTask(HtmlBackActivity.this);
	        final String payOrderInfo = task.fetchOrderInfoFromH5PayUrl(url);
			
			// Tab paths switch the main screen's tab and close this screen; flag stays false.
			if (urlFormat.endsWith("/m/home")) {
				changeRadioButton(1);
				finish();
			} else if (urlFormat.endsWith("/m/course")) {
				changeRadioButton(3);
				finish();
			} else if (urlFormat.endsWith("m/student")) {
				changeRadioButton(2);
				refreshTab(2);
				finish();
			} else if (urlFormat.contains("/m/course/mycourseindex")) {
                final Intent intent = new Intent(HtmlBackActivity.this, BaiduPlayerViewActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
                flag = true;
            } else if (urlFormat.endsWith("m/register")) {
            	Log.e("注册页面被唤醒", "注册页面被唤醒");
            	// Before the register page loads, any open login screen is finished.
            	App.getInstance().setRegister(true);
                if (App.getInstance().getInstanceLogin() != null) {
                	App.getInstance().getInstanceLogin().finish();
                }   
                view.loadUrl(url);
                flag = true;
            } else if (urlFormat.startsWith("http://7x")) {
				// left to the WebView's default handling
			} else if (urlFormat.contains("/m/logout")) {
				// Logout clears stored login data and UA, restarts at FirstpageActivity in a fresh
				// task and finishes this screen. It still loads the logout URL.
				clearLoginInfo();
				clearUA();
				Intent backIntent = new Intent(instance.getApplicationContext(),
						FirstpageActivity.class);
				backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(backIntent);
				finish();
				view.loadUrl(url);
				flag = true;
			} else if (urlFormat.contains("/m/shared/tokenexpire203")) {
				clearLoginInfo();
				clearUA();
				view.loadUrl(url);
				flag = true;
			} else if (urlFormat.contains("/m/living/") || urlFormat.contains("/m/recording")) {
				try {
		            CookieManager cookieManager = CookieManager.getInstance();
		
		            // Below Lollipop, cookies are enabled and synced through CookieSyncManager.
		            // From Lollipop on, third-party cookies are allowed on the WebView registered
		            // in App as the HtmlBack instance, which for a PushHtmlBackActivity is that
		            // same object. Any exception is only logged, and the URL still loads.
		            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		                cookieManager.setAcceptCookie(true);
		                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(instance);
		                cookieSyncManager.sync();
		            } else {
		                cookieManager.setAcceptThirdPartyCookies(App.getInstance().getInstanceHtmlBack().webView, true);
		            }
		        } catch (Exception e) {
		            LOGGER.info(e);
		        }
				view.loadUrl(url);
				flag = true;
			} else if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				flag = true;
        	} else if (!TextUtils.isEmpty(payOrderInfo)) {
        		new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final H5PayResultModel result = task.h5Pay(payOrderInfo, true);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                        	// WebView may only be touched on the UI thread
                        	runOnUiThread(new Runnable() {
                        		@Override
                        		public void run() {
                        			webView.loadUrl(result.getReturnUrl());
                        		}
                        	});
                        }
                    }
                }).start();
	        	flag = true;
            }
			else {
				// Clears outPayCode only; payOk keeps its value.
				outPayCode = 0;
				view.loadUrl(url);
				flag = true;
			}
			return flag;
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// Called for every resource request, not only page loads, so any subresource URL
			// ending with "Trans/outpay" also switches on payment mode.
			if (request.getUrl().toString().endsWith("Trans/outpay")) {
				Log.e("截取outpay", "");
				outPayCode = 1;
				payOk = 1;
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// runnable is inherited from the base class and runs 3000 ms after each page start.
			new Handler().postDelayed(runnable, 3000);
			loadBar.setVisibility(View.VISIBLE);
			// Each started page's URL overwrites "backUrl" in preferences, so only the last one
			// started is kept.
			spf.putString("backUrl", url);
			// Disabled while a page loads; onPageFinished enables it again.
			toobarMenu.setEnabled(false);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPullToRefreshWebView.isRefreshing()) {
				mPullToRefreshWebView.setRefreshing(false);
	        }
			loadBar.setVisibility(View.GONE);
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			// Pull-to-refresh is turned off once a login page finishes, and nothing in this class
			// turns it back on.
			if (url.contains("/m/login") || url.contains("/m/Login")) {
				mPullToRefreshWebView.setPullToRefreshEnabled(false);
			}
			toobarMenu.setEnabled(true);
		}	
	}
}
