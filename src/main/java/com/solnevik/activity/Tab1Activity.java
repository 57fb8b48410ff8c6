/*
 * Hosts the first tab's web page and runs a daily system-upgrade notice check. onCreate publishes
 * itself as the current instance, starts a version update, and loads either the first cached tab
 * link held by App or the domain's home path. It then sets the top bar from the stored tab index.
 * A Handler runs a self-rescheduling task that fetches the notice through Volley at most once per
 * 24 hours, and onDestroy cancels that task and stops the queue.
 */
package com.solnevik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solnevik.App;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.http.RequestResult;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.UpdateVersion;
import com.solnevik.util.Utils;

public class Tab1Activity extends BaseTabActivity {
    public  boolean onCreat ;
    private SharedPreferencesUtil spf;
    /**
     * Volatile so the double-checked read in getInstance sees the value that onCreate writes.
     */
    private static volatile Tab1Activity sInstance = null;
    private Handler handler;
    private RequestQueue mQueue;
    public static Tab1Activity getInstance() {
        if (null == sInstance) {
            synchronized (Tab1Activity.class) {
                if (null == sInstance) {
                    sInstance = new Tab1Activity();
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
        onCreat = true;

        UpdateVersion updateVersion = new UpdateVersion(this);
        updateVersion.update();

        // A tab bar error flag or an empty cached tab bar string loads the configured domain plus
        // "/m/home". Otherwise the first cached tab's link is loaded, which is skipped when the
        // list is empty or the link is null.
        if(App.getInstance().getTabBarDataError() || "".equals(spf.getString("spf_tabbar_data", ""))){
            Utils utils = new Utils(this);
            utils.loadUrlHttp(webView, AppConfigManage.appConfig.getDomain(),"/m/home");
        }else {
            if(!App.getInstance().getListTabData().isEmpty())
                if(((TabData) App.getInstance().getListTabData().get(0)).getLinkUrl() != null){
                    webView.loadUrl(((TabData) App.getInstance().getListTabData().get(0)).getLinkUrl());
                }
        }

        // The top bar is hidden when the tab bar failed or when the stored index_tab is 1. Any
        // other index shows the bar, with back and menu invisible but still taking space.
        if(App.getInstance().getTabBarDataError()){
            top.setVisibility(View.GONE);
        }else {
            if(spf.getInt("index_tab",0)==1){
                top.setVisibility(View.GONE);
            }else{
                top.setVisibility(View.VISIBLE);
                toobarBack.setVisibility(View.INVISIBLE);
                toobarMenu.setVisibility(View.INVISIBLE);
            }
        }
        handler = new Handler();
        handler.post(runnable);

    }
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled first, so the task repeats every 24 hours whether or not this run
            // fetches anything.
            handler.postDelayed(this, 24*60*60*1000);//每一天获取一次系统升级公告
            long currentTime = System.currentTimeMillis();
            // Both sides are in seconds, and the stored value is when a notice was last shown.
            // With nothing stored the value is 0, so the first run fetches. For example, a stored
            // 1,000,000 and a current 1,050,000 give 50,000, which is under 86,400, so nothing is
            // fetched.
            long elapsedSeconds = currentTime/1000-spf.getInt("currenttime",0);
            if(elapsedSeconds>=24*60*60){
                h5Sysupinfo();
            }
        }
    };
    public void  h5Sysupinfo(){
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.eduplatform.example/es/sysupinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        RequestResult resultBean = RequestResult.getRequestResultBean(response);
                        // Only code 0 with non-empty data shows the notice and records the time.
                        // An empty notice leaves the timestamp unchanged, so the next daily run
                        // asks again.
                        if (resultBean != null && resultBean.getCode()==0){
                            Log.e("更新版本公告信息:",String.valueOf(resultBean.getData()));
                            if(resultBean.getData()!=null && !"".equals(resultBean.getData())){
                                startUptDialog(resultBean.getData());
                                spf.putInt("currenttime", (int) (System.currentTimeMillis()/1000)); //保存当前时间
                            }
                        }
                    }
                },
                null
        );
        mQueue.add(stringRequest);
    }
    public  void startUptDialog(String hint){
        // Not cancelable, so back presses and outside taps do not dismiss it; only the OK button
        // does.
        new AlertDialog.Builder(this)
                .setTitle("系统升级公告")
                .setMessage(hint)
                .setCancelable(false)
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public  void onClick(DialogInterface dialog,int id){
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the daily task from posting again once the activity is destroyed.
        handler.removeCallbacks(runnable);
        if (mQueue != null)
            mQueue.stop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after starting LoginActivity, so the next resume does not open it
        // again.
        if(App.getInstance().getTookenNeedJump()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            App.getInstance().setTookenNeedJump(false);
        }
    }
}
