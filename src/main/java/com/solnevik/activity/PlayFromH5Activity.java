/*
 * Opens the "webview_url" extra in the inherited WebView, registers itself in App and sends the
 * toolbar back button to onBackPressed.
 */
package com.solnevik.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solnevik.App;
import com.solnevik.util.SharedPreferencesUtil;

public class PlayFromH5Activity extends BaseWebViewActivity {
	private SharedPreferencesUtil spf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().setInstanceFromH5(this);

		spf = new SharedPreferencesUtil(PlayFromH5Activity.this);	
		// Recomputed on every creation, so ISLOGIN follows whatever TOKEN holds at this moment.
		spf.putBoolean("ISLOGIN", !"".equals(spf.getString("TOKEN", "")));// 有令牌才算已登录
		webView.loadUrl(getIntent().getStringExtra("webview_url"));
		
		toobarBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.e("PlayFromH5Activity", "onDestroy-----");
	}
}
