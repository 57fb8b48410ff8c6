/*
 * An HtmlBackActivity that also registers itself in App as the push instance and loads the
 * "webview_url" extra again after the parent's load.
 */
package com.solnevik.activity;

import android.os.Bundle;

import com.solnevik.App;

public class PushHtmlBackActivity extends HtmlBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setInstancePushHtmlBack(this);
		instance = this;
		
		String backUrl = getIntent().getStringExtra("webview_url");
		webView.loadUrl(backUrl);
		
	}
}
