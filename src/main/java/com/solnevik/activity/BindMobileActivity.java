/*
 * Shows the bind-mobile page in a WebView and closes as soon as a page outside the bind path
 * finishes loading, when paused, or when the user leaves by a toolbar button or back. The toolbar
 * buttons and back first select a tab on FirstpageActivity, using the stored index_tab or 11 when
 * App reports bad tab-bar data.
 */
package com.solnevik.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.util.SharedPreferencesUtil;

/**
 * 授权到手机绑定的界面
 *
 */
public class BindMobileActivity extends BaseWebViewActivity {
	private SharedPreferencesUtil spf;

	class ReaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every link in this same WebView keeps navigation here, where onPageFinished
			// can check where it ended up.
			view.loadUrl(url); // 可以通过Url加载拦截进行一些操作
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPullToRefreshWebView.isRefreshing()) {
				mPullToRefreshWebView.setRefreshing(false);
			}
			loadBar.setVisibility(View.GONE);
			//离开绑定页面时关闭
			if(url.endsWith("/m/BindUserMobileAndPwd")||url.endsWith("/m/bindusermobileandpwd")){
				
			}else{
				// A finished URL that does not end in the bind path, in either letter case, means
				// the user has left binding, so the screen closes.
				finish();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadBar.setVisibility(View.VISIBLE);
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		spf=new SharedPreferencesUtil(this);
		//手机号，验证码登陆，否则登陆后跳转到手机绑定的界面
		App.getInstance().setNeedJumpBindMobile(false);
		// needJumpBindMobile was just cleared, so BaseTabActivity.onRestart will not reopen this
		// screen until the flag is set again.
		toobarBack.setVisibility(View.VISIBLE);
		toobarMenu.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new ReaderWebViewClient());
		toobarMenu.setImageDrawable(getResources().getDrawable(R.drawable.loginback));
		toobarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!App.getInstance().getTabBarDataError()){
					// The menu button, back button and back press all select the same tab before
					// closing.
					FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
				}else{
					FirstpageActivity.getInstance().showRadioButton(11);
				}
				finish();
			}
		});
		toobarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!App.getInstance().getTabBarDataError()){
					FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
				}else{
					FirstpageActivity.getInstance().showRadioButton(11);
				}
				finish();
			}
		});
		if(AppConfigManage.appConfig.getDomain().startsWith("http://")||AppConfigManage.appConfig.getDomain().startsWith("https://")){
			webView.loadUrl(AppConfigManage.appConfig.getDomain()+"/m/BindUserMobileAndPwd");
		}else{
			webView.loadUrl("http://"+AppConfigManage.appConfig.getDomain()+"/m/BindUserMobileAndPwd");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(!App.getInstance().getTabBarDataError()){
			FirstpageActivity.getInstance().showRadioButton(spf.getInt("index_tab", 0));
		}else{
			FirstpageActivity.getInstance().showRadioButton(11);
		}
		finish();
	}
	
	@Override
		protected void onPause() {
			super.onPause();
			// Finishing on pause means this screen does not survive being covered or sent to the
			// background.
			finish();
		}
	
	@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
