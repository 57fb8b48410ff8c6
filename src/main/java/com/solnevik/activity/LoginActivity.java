/*
 * Loads the configured domain's /m/login page in the inherited WebView. Leaving returns to the
 * main screen's saved "index_tab", or to tab 11 when App reports tab bar data errors. The menu
 * button leaves at once, while the back button and system back first walk WebView history. On a
 * page containing ".qq.com", back reloads the login page instead of stepping back. The
 * WebViewClient swaps the WebView with a separate login layout and tells App when the bind-mobile
 * page is reached.
 */
package com.solnevik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.util.SharedPreferencesUtil;

public class LoginActivity extends BaseWebViewActivity {
	private SharedPreferencesUtil spf;
	private RelativeLayout loginLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Registered in App so that HtmlBackActivity's register branch can finish this screen.
		App.getInstance().setInstanceLogin(this);

		spf = new SharedPreferencesUtil(LoginActivity.this);
		
		// Back starts hidden because the first page is the login page; onPageStarted shows it on
		// other pages.
		toobarBack.setVisibility(View.INVISIBLE);
		toobarMenu.setVisibility(View.VISIBLE);
		loadBar.setVisibility(View.GONE);
		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		
		webView.setWebViewClient(new ReaderWebViewClient());
		toobarMenu.setImageDrawable(getResources().getDrawable(R.drawable.loginback));
		toobarMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!App.getInstance().getTabBarDataError()) {
					// A saved tab of 0, also the default when none is stored, opens Tab1Activity
					// instead of switching tabs.
					if (spf.getInt("index_tab", 0) != 0) {
						FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
					} else {
						Intent intent = new Intent(LoginActivity.this, Tab1Activity.class);
						startActivity(intent);
					}
				} else {
					FirstpageActivity.getInstance().showRadioButton(11);
				}
				LoginActivity.this.finish();
			}
		});
		
		toobarBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (webView.canGoBack() && !webView.getUrl().contains(".qq.com")) {					
					webView.goBack();
					if (titles.size() > 1) {
						titles.remove(titles.size() - 1);
						toolbarTitle.setText(titles.get(titles.size() - 1));
					}
					
				} else if (webView.canGoBack() && webView.getUrl().contains(".qq.com")) {
					// Same scheme handling as the initial load below.
					if (AppConfigManage.appConfig.getDomain().startsWith("http://") || AppConfigManage.appConfig.getDomain().startsWith("https://")) {
	                    webView.loadUrl(AppConfigManage.appConfig.getDomain() + "/m/login");
	            	} else {
	                    webView.loadUrl("http://" + AppConfigManage.appConfig.getDomain() + "/m/login");
	            	}
				} else {
					if (!App.getInstance().getTabBarDataError()) {
						FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
					} else {
						FirstpageActivity.getInstance().showRadioButton(11);
					}
					LoginActivity.this.finish();
				}
			}
		});
		if (AppConfigManage.appConfig.getDomain().startsWith("http://") || AppConfigManage.appConfig.getDomain().startsWith("https://")) {
            webView.loadUrl(AppConfigManage.appConfig.getDomain() + "/m/login");
    	} else {
            webView.loadUrl("http://" + AppConfigManage.appConfig.getDomain() + "/m/login");
    	}
	}
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack() && !webView.getUrl().contains(".qq.com")) {
			webView.goBack();
			if (titles.size() > 1) {
				titles.remove(titles.size() - 1);
				toolbarTitle.setText(titles.get(titles.size() - 1));
			}
		} else if (webView.canGoBack() && webView.getUrl().contains(".qq.com")) {
			if (AppConfigManage.appConfig.getDomain().startsWith("http://") || AppConfigManage.appConfig.getDomain().startsWith("https://")) {
			    webView.loadUrl(AppConfigManage.appConfig.getDomain() + "/m/login");
			} else {
			    webView.loadUrl("http://" + AppConfigManage.appConfig.getDomain() + "/m/login");
			}
		} else {
			// Unlike the menu button, this passes index_tab to showRadioButton even when it is 0,
			// then leaves through super.onBackPressed.
			if (!App.getInstance().getTabBarDataError()) {
				FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
			} else {
				FirstpageActivity.getInstance().showRadioButton(11);
			}
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class ReaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("LoginActivity拦截的url:", url);
			boolean flag = false;
			String urlFormat = url.toLowerCase();
			// false lets the WebView load the URL itself; true means loadUrl has already been
			// called here.
			if (urlFormat.endsWith("/m/home")) {
				flag = false;
			} else if (urlFormat.endsWith("/m/bindusermobileandpwd")) {
				flag = false;
				App.getInstance().setNeedJumpBindMobile(true);
				finish();
			} else if (urlFormat.endsWith("student/index")) {
				webView.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				flag = false;
			} else if (urlFormat.endsWith("_usercollection")) {
				webView.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				view.loadUrl(url);
				flag = true;
			} else {
				view.loadUrl(url);
				flag = true;
			}
			return flag;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPullToRefreshWebView.isRefreshing()) {
				mPullToRefreshWebView.setRefreshing(false);
	        }
			// Pull-to-refresh stays off once a login page has finished loading.
			if (url.contains("/m/login") || url.contains("/m/Login")) {
				mPullToRefreshWebView.setPullToRefreshEnabled(false);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Back is hidden on password and SMS login pages, in both letter cases listed, and
			// shown everywhere else.
			if (url.endsWith("m/login") || url.endsWith("m/Login") || url.endsWith("/m/SmsLogin") || url.endsWith("/m/smslogin")) {
				toobarBack.setVisibility(View.INVISIBLE);
			} else {
				toobarBack.setVisibility(View.VISIBLE);
			}
		}
	}
}
