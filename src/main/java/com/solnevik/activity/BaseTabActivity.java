/*
 * Base for tab screens that hide the top bar and run startup actions chosen by stored preferences.
 * onCreate clears WebView cookies while the ISLOGIN flag is false. It then reads index_tab,
 * mine_tab and course_tab and runs indexOperation, mineOperation or courseOperation only when the
 * inherited instance is the TabN activity matching that stored number. The static reLoadWebView
 * methods and loadUrlHttp let other screens point the tab WebViews at pages built from the
 * configured domain. onRestart routes the user to the bind-mobile or login screen based on flags
 * held in App.
 */
package com.solnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.Utils;

public class BaseTabActivity extends BaseWebViewActivity{
	
	private SharedPreferencesUtil spf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden for every tab screen that extends this class.
		top = (RelativeLayout) findViewById(R.id.top);
		top.setVisibility(View.GONE);
		spf=new SharedPreferencesUtil(this);
		//注销时清除cookie
		if(!spf.getBoolean("ISLOGIN", false)){
			CookieSyncManager.createInstance(getApplicationContext());  
			CookieManager cookieManager = CookieManager.getInstance();  
			cookieManager.removeAllCookie();  
		}
		// Each key holds a tab number from 1 to 5; the default 0, or any other value, matches no
		// case and skips that action. For example, index_tab = 3 runs indexOperation only when
		// this is a Tab3Activity.
		int index_tab = spf.getInt("index_tab", 0);
		int mine_tab = spf.getInt("mine_tab", 0);
		int course_tab = spf.getInt("course_tab", 0);
		switch (index_tab) {
		case 1:
			if(instance instanceof Tab1Activity){
				indexOperation();
			}
			break;
		case 2:
			if(instance instanceof Tab2Activity){
				indexOperation();
			}
			break;
		case 3:
			if(instance instanceof Tab3Activity){
				indexOperation();
			}
			break;
		case 4:
			if(instance instanceof Tab4Activity){
				indexOperation();
			}
			break;
		case 5:
			if(instance instanceof Tab5Activity){
				indexOperation();
			}
			break;
		default:
			break;
		}
		
		switch (mine_tab) {
		case 1:
			if(instance instanceof Tab1Activity){
				mineOperation();
			}
			break;
		case 2:
			if(instance instanceof Tab2Activity){
				mineOperation();
			}
			break;
		case 3:
			if(instance instanceof Tab3Activity){
				mineOperation();
			}
			break;
		case 4:
			if(instance instanceof Tab4Activity){
				mineOperation();
			}
			break;
		case 5:
			if(instance instanceof Tab5Activity){
				mineOperation();
			}
			break;
		default:
			break;
		}
		
		switch (course_tab) {
		case 1:
			if(instance instanceof Tab1Activity){
				courseOperation();
			}
			break;
		case 2:
			if(instance instanceof Tab2Activity){
				courseOperation();
			}
			break;
		case 3:
			if(instance instanceof Tab3Activity){
				courseOperation();
			}
			break;
		case 4:
			if(instance instanceof Tab4Activity){
				courseOperation();
			}
			break;
		case 5:
			if(instance instanceof Tab5Activity){
				courseOperation();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the network type from Utils as a toast when connected, otherwise a no-connection
	 * message.
	 */
	public void indexOperation(){
		if(new Utils(instance).isNetworkConnected(instance)){
			Toast.makeText(instance, new Utils(instance).GetNetype(this), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(instance, "当前没有网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void mineOperation(){
		// While the ISLOGIN flag is false, the mine tab's WebView is pointed at the /m/Logout path
		// on the configured domain.
		if(!spf.getBoolean("ISLOGIN", false)){
			new Utils(this).loadUrlHttp(instance.webView,AppConfigManage.appConfig.getDomain(), "/m/Logout");
		}
	}
	
	public void courseOperation(){}
	
	/**
	 * 根据tab点击情况加载url
	 */
	public static void reLoadWebView(int reLoadSub){
		// Cases 1 to 5 load the link URL of the tab data entry at position reLoadSub-1; for
		// example, 3 reads element 2 into Tab3Activity's WebView. Case 11 loads the home path into
		// Tab1 and case 22 loads the student path into Tab4. Any other value does nothing.
		switch (reLoadSub) {
		case 1:
			if(Tab1Activity.getInstance().webView!=null){
				Tab1Activity.getInstance().webView.loadUrl(((TabData) App.getInstance().getListTabData().get(reLoadSub-1)).getLinkUrl());
			}
			break;
		case 2:
			if(Tab2Activity.getInstance().webView!=null){
				Tab2Activity.getInstance().webView.loadUrl(((TabData) App.getInstance().getListTabData().get(reLoadSub-1)).getLinkUrl());
			}
			break;
		case 3:
			if(Tab3Activity.getInstance().webView!=null){
				Tab3Activity.getInstance().webView.loadUrl(((TabData) App.getInstance().getListTabData().get(reLoadSub-1)).getLinkUrl());
			}
			break;
		case 4:
			if(Tab4Activity.getInstance().webView!=null){
				Tab4Activity.getInstance().webView.loadUrl(((TabData) App.getInstance().getListTabData().get(reLoadSub-1)).getLinkUrl());
			}
			break;
		case 5:
			if(Tab5Activity.getInstance().webView!=null){
				Tab5Activity.getInstance().webView.loadUrl(((TabData) App.getInstance().getListTabData().get(reLoadSub-1)).getLinkUrl());
			}
			break;
		case 11:
			loadUrlHttp(Tab1Activity.getInstance().webView,AppConfigManage.appConfig.getDomain(), "/m/home");
			break;
		case 22:
			loadUrlHttp(Tab4Activity.getInstance().webView,AppConfigManage.appConfig.getDomain(), "/m/student");
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 根加载url
	 */
	public static void reLoadWebView(){
		// Each tab WebView is null-checked on its own, so a tab without a WebView yet is skipped
		// while the others still reload.
		if(Tab1Activity.getInstance().webView!=null){
	         loadUrlHttp(Tab1Activity.getInstance().webView,AppConfigManage.appConfig.getDomain(), "/m/home");
		}
		if(Tab2Activity.getInstance().webView!=null){
	        loadUrlHttp(Tab2Activity.getInstance().webView,AppConfigManage.appConfig.getDomain(), "/m/course");
		}
		if(Tab4Activity.getInstance().webView!=null){
	       loadUrlHttp(Tab4Activity.getInstance().webView,AppConfigManage.appConfig.getDomain(), "/m/student");
		}
	}
	
	public static void loadUrlHttp(WebView webView,String domain,String postfix){
		if(domain.startsWith("http://")||domain.startsWith("https://")){
			webView.loadUrl(domain+postfix);		
		}else{
			webView.loadUrl("http://"+domain+postfix);	
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// BindMobileActivity clears this flag in its own onCreate, so one setting of the flag
		// opens that screen once.
		if(App.getInstance().getNeedJumpBindMobile()){
			Log.e("跳转到手机绑定的界面", "跳转到手机绑定的界面");
			Intent intent = new Intent();
			intent.setClass(instance, BindMobileActivity.class);
			startActivity(intent);
		}
		//页面为空白且需要登录时跳转到登录界面
		if(instance!=null&&instance.webView!=null){
			if(instance.webView.getUrl()!=null){
				if("about:blank".equals(instance.webView.getUrl())){
					if(App.getInstance().getNeedLogin()){
						Log.e("跳转登录页面", "跳转登录页面并且将webview置为空");
						// Any login screen already recorded in App is finished before a new one
						// starts, so two are not stacked.
						if(App.getInstance().getInstanceLogin()!=null){
							App.getInstance().getInstanceLogin().finish();
						}
						Intent intent = new Intent();
						intent.setClass(instance, LoginActivity.class);
						startActivity(intent);
					} 
				}
			}else{
				if(App.getInstance().getInstanceLogin()!=null){
					App.getInstance().getInstanceLogin().finish();
				}
				Intent intent = new Intent();
				intent.setClass(instance, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

}
