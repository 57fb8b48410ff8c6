/*
 * Shows the launch splash while preparing app-wide state: it stores the screen size and a custom
 * WebView user agent, and loads the app config. If the user is logged in and the token is older
 * than two minutes, it broadcasts a token-refresh request. When the fade animation starts, the
 * push alias is set. When it ends, a delayed runnable opens the main page if a domain exists, or
 * the domain setup screen if not. The runnable then handles any deep-link intent and finishes this
 * screen.
 */
package com.solnevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.util.GetAllUrls;
import com.solnevik.util.LOGGER;
import com.solnevik.util.RefreshToken;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.URLUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
    // 延时1.5秒跳转
    private final int DELAY_TIME = 1500;
    private SharedPreferencesUtil spf;
    private Handler handler = new Handler();
    private AppConfig appConfig;
    private String domain;
    private boolean islogined = false;
    private String token, userid, url, type, uid, orgid;
    private RefreshToken refreshToken;
    private String userAgent ;
    public static final String ACTION_SEND = "ACTION_SEND";
    private ImageView welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        spf = new SharedPreferencesUtil(this);

        // ------获取屏幕的宽和高-----------
        WindowManager wm = this.getWindowManager();
        // Stores the default display size in pixels so other screens can read it back from
        // preferences.
        spf.putInt("app_width", wm.getDefaultDisplay().getWidth());
        spf.putInt("app_height", wm.getDefaultDisplay().getHeight());
        Log.e("屏幕宽高-------：", "屏幕宽：" + spf.getInt("app_width", 0) + "屏幕高：" + spf.getInt("app_height", 0));
        // ------------------------------------------------------------------
        // 获取程序所有url
        GetAllUrls allUrls = new GetAllUrls(getApplicationContext());
        allUrls.getAllUrl();
        WebView webview = new WebView(this);
        webview.layout(0, 0, 0, 0);

        // Appends ";eduplatform/" and the local version code to the WebView's default user agent,
        // then stores the result under userAgentNo. For example, version code 12 yields
        // "<default>;eduplatform/12".
        userAgent = webview.getSettings().getUserAgentString()+";eduplatform/"+App.getLocalVersionCode(this);
        spf.putString("userAgentNo", userAgent);

        welcome = (ImageView) findViewById(R.id.welcome);
        handler.sendMessageDelayed(handler.obtainMessage(DELAY_TIME), DELAY_TIME);

        // --如果距上次token时间大于2分钟,发广播,登录回调时刷新token--------------
        long enterTime = System.currentTimeMillis(); // 进入时间
        if (spf.getBoolean("ISLOGIN", false)) {
            // Elapsed time in milliseconds since TOKENPASSTIME. For example, 150,000 ms reaches
            // the 120,000 ms limit and sends ACTION_SEND. Logged-out users never send it.
            if (enterTime - spf.getLong("TOKENPASSTIME", 0) >= 1000 * 60 * 2) { // （毫秒）
                Intent intent = new Intent(ACTION_SEND);
                sendBroadcast(intent);
            }
        }
        // --------------------------------------------------------------
        appConfig = AppConfigManage.getAppConfig();
        AppConfigManage.appConfig = appConfig;
        if (null != appConfig) {
            domain = appConfig.getDomain();
        }
        Animation anim = AnimationUtils.loadAnimation(WelcomeActivity.this,
                R.anim.launching_alpha);
        welcome.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 欢迎页跳转前执行: 极光推送设置别名
                if (!"".equals(spf.getString("USERID", ""))) {
                    String userid = spf.getString("USERID", "");
                    jPushTags(userid.replace("-", "_"));
                } else {
                    jPushTags("");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits a further 1.5 s after the fade animation ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // -----------------------------
                        // 有域名则进入首页，否则跳转到设置域名界面
                        if (null != domain && !"".equals(domain)) {
                            Intent intent = new Intent(WelcomeActivity.this,
                                    FirstpageActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole config travels to the main page as a Serializable extra
                            // under "appconfig".
                            bundle.putSerializable("appconfig", appConfig);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WelcomeActivity.this,
                                    GotoDomain.class);
                            startActivity(intent);
                        }
                        // The deep link is handled after the next screen has been started.
                        // Finishing afterwards means back does not return to the splash.
                        getIntentValue();
                        WelcomeActivity.this.finish();
                    }
                }, DELAY_TIME);

            }
        });

    }

    private void getIntentValue() {
        Intent intent = getIntent();
        // Only a VIEW intent that carries a data URI is handled; any other intent is ignored.
        if(intent!=null&&intent.getDataString()!=null){
            String dataUrl = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Map<String,Object>  request  = null;
                try {
                    // The whole URI is decoded once before its query is split into parameters. If
                    // parsing fails, the error is logged and request stays null, which leads to
                    // the unsupported-data toast.
                    request = URLUtils.URLParseParam2(URLDecoder.decode(dataUrl, "UTF-8"));
                } catch (Exception e) {
                    LOGGER.info(e);
                }
                if(null!=request){
                    try{
                        token = (String) request.get("token");
                        userid = (String) request.get("userid");
                        // The url parameter is decoded a second time. If it is absent, decode
                        // throws, the catch below logs the error, and neither branch runs.
                        url = URLDecoder.decode((String) request.get("url"), "UTF-8");
                        // A url outside the allowed hosts becomes null, and a null url keeps the
                        // H5 player from being started below.
                        url = URLUtils.isAppPage(url) ? url : null; // 只打开学校域名与应用主机上的页面
                        type = (String) request.get("type");
                        uid = (String) request.get("uid");
                        orgid = (String) request.get("orgid");
                        // Any value other than a case-insensitive "true", including a missing one,
                        // parses as false.
                        islogined = Boolean.parseBoolean((String) request.get("islogined"));
                        // Without a token, the link opens the H5 player in a new task. With a
                        // token, all parsed values go to RefreshToken, and updateToken runs.
                        if(token == null || "".equals(token)) {

                            Intent playIntent = new Intent();
                            playIntent.setClass(this, PlayFromH5Activity.class);
                            playIntent.putExtra("webview_url", url);
                            playIntent.putExtra("orgid", orgid);
                            playIntent.putExtra("uid", uid);
                            playIntent.putExtra("type", type);
                            playIntent.putExtra("islogin", islogined);
                            playIntent.putExtra("isfromH5", true);
                            if (null != url) {
                                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(playIntent);
                            }
                        }else{
                            // 链接带来的令牌与用户由服务器换取成功后才保存
                            refreshToken = new RefreshToken(getApplicationContext(),token,userid,url,type,uid,orgid,islogined);
                            refreshToken.updateToken();
                        }
                        Log.e("URL2APP","type="+type+"&url="+url+"&uid="+uid+"&islogined="+islogined);
                    }catch (Exception e){
                        LOGGER.info(e);
                    }
                }else{
                    Toast.makeText(this,"暂不支持数据类型",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }


    // 极光推送设置标签
    public void jPushTags(String userId) {
        // Sets only the alias; tags are passed as null, and the outcome arrives in mAliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);
    }
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {


        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 logs success. Code 6002 is logged as a failure, and the same alias is set
            // again through jPushTags. Every other code is only logged.
            switch (code) {
                case 0:
                    Log.e("JPush","welcomeActivity --- 极光推送设置别名成功！注册的alias:"+alias);
                    break;

                case 6002:
                    Log.e("JPush","welcomeActivity ---极光推送设置别名失败！注册的alias:"+alias);
                    jPushTags(alias);
                    break;

                default:
                    Log.e("", "Failed with errorCode = " + code);
                    break;
            }
        }

    };
}
