/*
 * Hosts the fifth tab's web page. With no tab bar error and cached data present, onCreate loads
 * cached tab index 4, or the domain's "/m/student" path otherwise. The top bar is hidden only when
 * the stored index_tab is 5.
 */
package com.solnevik.activity;

import android.os.Bundle;
import android.view.View;

import com.solnevik.App;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.Utils;

public class Tab5Activity extends BaseTabActivity {
    private static volatile Tab5Activity sInstance = null;
    private SharedPreferencesUtil spf;
    public static Tab5Activity getInstance() {
        if (null == sInstance) {
            synchronized (Tab5Activity.class) {
                if (null == sInstance) {
                    sInstance = new Tab5Activity();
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
        if(App.getInstance().getTabBarDataError() || "".equals(spf.getString("spf_tabbar_data", ""))){
            Utils utils = new Utils(this);
            utils.loadUrlHttp(webView, AppConfigManage.appConfig.getDomain(),"/m/student");
        }else {
            // With fewer than five cached tabs, no page is loaded at all. For example, a four-tab
            // list skips the load and leaves the web view empty.
            if(App.getInstance().getListTabData().size() >= 5) {
                webView.loadUrl(((TabData) App.getInstance().getListTabData().get(4)).getLinkUrl());
            }
        }

        if(spf.getInt("index_tab",0)==5){
            top.setVisibility(View.GONE);
        }else{
            // Back and menu are made invisible, not gone, so the bar keeps its layout.
            top.setVisibility(View.VISIBLE);
            toobarBack.setVisibility(View.INVISIBLE);
            toobarMenu.setVisibility(View.INVISIBLE);
        }
    }
}
