/*
 * Hosts the second tab's web page. When there is no tab bar error and cached tab bar data exists,
 * onCreate loads the link of cached tab index 1; otherwise it loads the domain's "/m/course" path.
 * The top bar is hidden only when the stored index_tab is 2.
 */
package com.solnevik.activity;

import android.os.Bundle;
import android.view.View;

import com.solnevik.App;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.Utils;

public class Tab2Activity extends BaseTabActivity {
    private static volatile Tab2Activity sInstance = null;
    private SharedPreferencesUtil spf;
    public static Tab2Activity getInstance() {
        if (null == sInstance) {
            synchronized (Tab2Activity.class) {
                if (null == sInstance) {
                    sInstance = new Tab2Activity();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = new SharedPreferencesUtil(this);
        instance = this;
        sInstance = this;
        // Either fallback condition builds the URL from the configured domain. Otherwise the
        // second TabData entry's link is used as given.
        if(App.getInstance().getTabBarDataError() || "".equals(spf.getString("spf_tabbar_data", ""))){
            Utils utils = new Utils(this);
            utils.loadUrlHttp(webView, AppConfigManage.appConfig.getDomain(),"/m/course");
        }else {
            webView.loadUrl(((TabData) App.getInstance().getListTabData().get(1)).getLinkUrl());
        }
        if(spf.getInt("index_tab",0)==2){
            top.setVisibility(View.GONE);
        }else{
            // Back and menu are made invisible, not gone, so the bar keeps its layout.
            top.setVisibility(View.VISIBLE);
            toobarBack.setVisibility(View.INVISIBLE);
            toobarMenu.setVisibility(View.INVISIBLE);
        }
    }
}
