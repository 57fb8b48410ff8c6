/*
 * Hosts a video player view above a refreshable web page and ties playback to study-progress
 * reporting. Intent extras fill the lesson fields in initIntentValue. The first call to
 * onNewIntent starts playback and later calls switch the source, while local or non-isBaidu
 * lessons start playing in onCreate in locked landscape. Player events arrive through the
 * PlaymoduleLogic.EventListener methods, which post learn time, advance to the next lesson, count
 * listening seconds and handle rotation. Sensor-driven onConfigurationChanged and player-driven
 * changeVideoOrientation share rotation through the one-shot isHandle flag, onPause stores the
 * resume position, and onDestroy stops the preview check and releases the player and web view.
 */
package com.solnevik.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshUIWebView;
import com.solnevik.App;
import com.solnevik.R;
import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.entity.LocalProgress;
import com.solnevik.entity.StudyModule;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;
import com.solnevik.play.studyprocess.StudyProcessRequest;
import com.solnevik.play.studyprocess.StudyTimerCallBack;
import com.solnevik.util.JPushToast;
import com.solnevik.util.LOGGER;
import com.solnevik.util.ScreenSwitchUtils;
import com.solnevik.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import galleren.com.bplayermodulely.MplayerView;
import galleren.com.logic.PlaymoduleLogic;

public class BaiduPlayerViewActivity extends BaseWebViewActivity implements PlaymoduleLogic.EventListener {
    private MplayerView mplayerView;

    private String url;// 播放地址
    private String title;// 视频标题
    /**
     * Resume position passed to the player. It is reset to 0 for each lesson and replaced by the
     * stored last position when one exists and the lesson is not a preview.
     */
    private long current;
    private boolean isLocal;
    private ImageView zan;
    private TextView tvZan;
    private StudyModule module;
    /**
     * Completion threshold as a numeric string read by getNowIsComplete: "-1" is never complete,
     * "0" is always complete, and any other value is the learn time needed.
     */
    private String Iscb;// 是否完成进度
    private String istrack;
    private int ep;// 结束时间
    private boolean isShowZan = false;
    private int sp;// 开始时间
    private StudyProcessRequest studyProcessRequest = null;
    private String uid;//课程id
    private boolean isPreviewVideo = false;//是否为试看视频
    private Handler handler = new Handler();// 试看检查
    private String isDownload;//是否下载
    private FrameLayout baiduVideoViewLayout;
    /**
     * Set by playCompeleted and read by the next onNewIntent, which then skips posting learn time
     * and resets the finished lesson's saved position.
     */
    private boolean iscomplete = false;
    /**
     * True until the first onNewIntent, which starts the lesson with startPlay instead of
     * changeUrl.
     */
    private boolean isFirst = true;
    /**
     * Set when code has already applied the layout for a rotation it requested itself.
     */
    private boolean isHandle = false;
    private boolean playZanOK = true;// 是否可点赞
    /**
     * When true, getNowIsComplete reports "no" whatever Iscb holds.
     */
    private boolean isCommitComplete = false;
    private String scid;
    private String zanCount = "";//获取赞的数量
    /**
     * Seeded by setZanInfo and moved by one on each successful toggle in onclickZan.
     */
    private int localZanCount = 0;//本地的赞数量
    private DBHelperDao dbHelperDao;
    private SharedPreferencesUtil spf;
    private ScreenSwitchUtils instanceSSU;
    private long currentStudytime;
    private WebView videoWebview;
    private boolean isSupportChange = true;//是否支持横竖屏切换
    private boolean isMenuBar = false;//是否启用menuBar
    private boolean isBaidu = true;//是否百度播放
    private boolean isNeedUpdate = true;//是否需要更新


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: initTopLayout must run before initIntentValue, which hides top, and
        // the player view and DAO must exist before initIntentValue reads positions and configures
        // the player.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_player);
        instance = this;
        App.getInstance().setInstanceBaidu(this);
        spf = new SharedPreferencesUtil(this);
        baiduVideoViewLayout = (FrameLayout) findViewById(R.id.baidu_view_layout);
        mPullToRefreshWebView = (PullToRefreshUIWebView) findViewById(R.id.mywebview);
        mPullToRefreshWebView.setRefreshing(true);
        initTopLayout();
        videoWebview = mPullToRefreshWebView.getRefreshableView();
        dbHelperDao = new DBHelperDaoImp(getApplicationContext());
        PlaymoduleLogic.getIns().setApptype(PlaymoduleLogic.WX);
        PlaymoduleLogic.getIns().setIsFullScreen(false);//默认不全屏
        mplayerView = new MplayerView(this);//播放器view
        PlaymoduleLogic.getIns().registerEventListener(this);//注册事件监听
        baiduVideoViewLayout.addView(mplayerView);//播放器view添加进去
        initWebview(videoWebview);
        videoWebview.loadUrl(getIntent().getExtras().getString("web_url"));
        initIntentValue(getIntent());
        PlaymoduleLogic.getIns().setRatesVisib(false);// 清晰度不显示了
        // Player height is 9/16 of the stored app width with integer division; for example 1080
        // gives 1080/16 = 67, times 9 = 603. If app_width was never stored, the height is 0.
        baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, spf.getInt("app_width", 0) / 16 * 9));
        // Local or non-isBaidu lessons start playing right here in landscape with rotation locked;
        // other lessons are not played in onCreate.
        if (isLocal||!isBaidu) {//本地或非百度播放时变成横屏
            isSupportChange = false;
            mplayerView.setOrientation(true);
            App.getInstance().setPlayVideoOK(false);
            mplayerView.playSingleVideo(url, true, current, title, false, null, false);
            top.setVisibility(View.GONE);
            videoWebview.setVisibility(View.GONE);
            setFullScreen();
            baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            mplayerView.setOrientation(false);
        }
        // instanceSSU stays null when rotation is locked, so onStart and onStop skip it.
        if(isSupportChange){
            instanceSSU = ScreenSwitchUtils.init(getApplicationContext());
        }
        toolbarTitle.setText("课程学习");
    }

    //打开百度首次进入显示更多
    public void firstOpenBaiduView() {
        // Shows the hint screen only once, because the flag is stored as false after the first
        // showing.
        if (spf.getBoolean("firstOpenbaiduview_10090", true)) {
            Intent intent = new Intent(BaiduPlayerViewActivity.this, HintMoreActivity.class);
            startActivity(intent);
            spf.putBoolean("firstOpenbaiduview_10090", false);
        }
    }

    // 初始化顶部一系列view
    public void initTopLayout() {
        zan = (ImageView) findViewById(R.id.toolbar_zan);
        top = (RelativeLayout) findViewById(R.id.top);
        tvZan = (TextView) findViewById(R.id.toolbar_zan_on);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toobarBack = (ImageView) findViewById(R.id.toolbar_back);
        toobarMenu = (ImageView) findViewById(R.id.toolbar_menu);
        toobarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toobarMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The menu does nothing until setIsMenuBar(true) has been called.
                if (isMenuBar) {
                    Intent intent = new Intent(instance, DialogActivity.class);// 播放页面弹框
                    if (shareShow() || shareShowGoback(spf.getString("backUrl",""))) {
                        intent.putExtra("isShare", "yes");
                    } else {
                        intent.putExtra("isShare", "no");
                    }
                    // getNowIsComplete parses Iscb, so it is only called when Iscb is set.
                    if (Iscb != null) {
                        intent.putExtra("isComplete", getNowIsComplete());
                    }
                    intent.putExtra("isDownload", isDownload);
                    // scid is sent only for downloadable lessons.
                    if ("yes".equals(isDownload)) {
                        intent.putExtra("scid", scid);
                    }
                    startActivity(intent);
                }
            }
        });
        zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // playZanOK ignores repeat taps while a like request is in flight.
                if (playZanOK) {
                    onclickZan();
                }
            }
        });
        tvZan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playZanOK) {
                    onclickZan();
                }
            }
        });
    }

    public MplayerView getMplayerView() {
        return mplayerView;
    }


    private void initIntentValue(Intent intent) {
        // Without a url extra nothing is changed, and the previous lesson's values stay.
        if (intent.getExtras().getString("url") != null) {
            current = 0;
            module = new StudyModule();
            url = intent.getExtras().getString("url");
            istrack = intent.getExtras().getString("istrack");
            title = intent.getExtras().getString("title");
            isLocal = intent.getExtras().getBoolean("ISLOCAL", false);
            uid = intent.getExtras().getString("uid");
            sp = intent.getExtras().getInt("sp", 0);
            ep = intent.getExtras().getInt("ep", 0);
            Iscb = intent.getExtras().getString("iscb");
            isBaidu = intent.getExtras().getBoolean("isBaidu");
            isCommitComplete = false;// 是否提交完成,默认是未完成的
            module.url = url;
            module.title = title;
            module.uid = uid;
            module.istrack = istrack;
            module.ep = ep;
            module.sp = sp;
            // A lesson counts as a preview only when ep is set and sp is before it. The posted
            // runnable then checks learn time once per second and closes the screen when it
            // reaches ep. The check of an earlier lesson stops here.
            isPreviewVideo = false;
            handler.removeCallbacks(runnable);
            if (ep != 0 && sp < ep) {// 试看
                Toast.makeText(BaiduPlayerViewActivity.this, "当前课时为试看课程！", Toast.LENGTH_LONG).show();
                isPreviewVideo = true;
                handler.post(runnable);
            }
            // Previews always start from 0; other lessons resume from the stored position when it
            // is non-zero.
            if (dbHelperDao.getLastPosition(uid) != 0 && !isPreviewVideo) {
                current = dbHelperDao.getLastPosition(uid);// 断点续播
            }
            // A new progress reporter is built for each lesson, bound to the freshly filled
            // module.
            studyProcessRequest = new StudyProcessRequest(this, module);
            // Local lessons switch to the locked full-screen landscape layout here as well, so
            // this also applies when a later intent delivers a local lesson.
            if (isLocal) {
                isSupportChange = false;
                mplayerView.setOrientation(true);
                App.getInstance().setPlayVideoOK(false);
                top.setVisibility(View.GONE);
                videoWebview.setVisibility(View.GONE);
                setFullScreen();
                baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

    }

    // 获得是否完成进度值
    public String getNowIsComplete() {
        String iscomplete;
        // For example, Iscb "300" with a learn time of 120 gives "no", and a learn time of 300 or
        // more gives "yes"; isCommitComplete overrides every case with "no".
        if (isCommitComplete) {
            iscomplete = "no";
        } else {
            // Throws NumberFormatException if Iscb is not an integer.
            int iscb = Integer.parseInt(Iscb);
            if (iscb == -1) {
                iscomplete = "no";
            } else {
                if (iscb == 0) {
                    iscomplete = "yes";
                } else if (iscb > mplayerView.getLearnTime()) {
                    iscomplete = "no";
                } else {
                    iscomplete = "yes";
                }
            }
        }
        return iscomplete;

    }

    private void startPlay() {
        Log.e("播放参数:  ", "url:   " + url + "title:    " + title + "    current: " + current);
        App.getInstance().setPlayVideoOK(false);
        mplayerView.playSingleVideo(url, isLocal, current, title, false, null, false);
        // Clears isNeedUpdate once playback has been started, which getNeedUpdate then reports.
        setNeedUpdate(false);
    }

    // 提交学习时长并停止当前视频
    public void stopNowVideo() {
        // Learn time is read and posted before stopChange swaps the source away.
        currentStudytime = mplayerView.getLearnTime();
        studyProcessRequest.postStudyProcess((int) currentStudytime, new StudyTimerCallBack() {

            @Override
            public void CallbackSuccess() {
                Log.e("学分提交成功", "onNewIntent");
            }

            @Override
            public void CallbackFail() {
                Log.e("学分提交失败", "onNewIntent");
            }
        });
        stopChange();

    }

    public void stopChange() {
        // Stops the lesson by switching the source to the fixed "test.m3u8" name and showing the
        // cover image, with the current lesson fields left unchanged.
        mplayerView.changeUrl("test.m3u8", isLocal, current, title, false, null, false);
        mplayerView.isShowImg(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Push messages only show a toast and leave the current lesson playing.
        String jpush_content = getIntent().getStringExtra("jpush_content");
        if (jpush_content == null || "".equals(jpush_content)) {// 推送通知传值处理
            // Posts learn time for the outgoing lesson unless it already posted on completion or
            // nothing has played yet.
            if (!iscomplete && !isFirst) {
                currentStudytime = mplayerView.getLearnTime();
                studyProcessRequest.postStudyProcess((int) currentStudytime,
                        new StudyTimerCallBack() {

                            @Override
                            public void CallbackSuccess() {
                                Log.e("学分提交成功", "onNewIntent");
                            }

                            @Override
                            public void CallbackFail() {
                                Log.e("学分提交失败", "onNewIntent");
                            }
                        });
            }

            // Runs before initIntentValue replaces uid, so it resets the resume point of the
            // finished lesson.
            if (iscomplete) {
                dbHelperDao.saveLastPosition(uid, 0);
            }
            initIntentValue(getIntent());
            iscomplete = false;

            // The first lesson goes through startPlay; later ones reuse the player with changeUrl
            // at the new resume position.
            if (isFirst) {
                startPlay();
                // Always leaves isFirst false.
                isFirst = isFirst ? false : true;
            } else {
                Log.e("设置新的视频播放地址", url);
                Log.e("新的视频current", current + "");
                mplayerView.changeUrl(url, isLocal, current, title, false, null, false);
            }
        } else {
            JPushToast.makeText(this, jpush_content, Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void downLoad() {

    }

    @Override
    public void changeVideoOrientation(int orientation) {
        // Orientation 2 is landscape and 1 is portrait; other values, and every call made while
        // rotation is locked, are ignored.
        if(isSupportChange){
            // Tells the following onConfigurationChanged to skip its layout work, since the layout
            // is applied here.
            isHandle = true;
            if (2 == orientation) {
                Log.e("changeVideoOrientation", "横屏");
                mplayerView.setOrientation(true);
                setFullScreen();
                videoWebview.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (1 == orientation) {
                Log.e("changeVideoOrientation", "竖屏");
                mplayerView.setOrientation(false);
                top.setVisibility(View.VISIBLE);
                quitFullScreen();
                baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, spf.getInt("app_width", 0) / 16 * 9));
                videoWebview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void playListener() {
        // Asks the loaded page to run its studyCurrentCw JavaScript function.
        videoWebview.loadUrl("javascript:studyCurrentCw()");
    }

    @Override
    public void playCompeleted() {
        Log.e("播放完成后的回调", "播放完成后的回调");
        // Read by the next onNewIntent so it does not post learn time twice and so it resets the
        // saved position.
        iscomplete = true;
        App.getInstance().setPlayVideoOK(true);
        currentStudytime = mplayerView.getLearnTime();
        studyProcessRequest.postStudyProcess((int) currentStudytime, new StudyTimerCallBack() {

            @Override
            public void CallbackSuccess() {
                Log.e("学分提交成功", "playCompeleted");
                // After a successful post, local lessons close the screen; remote ones stop and
                // advance to the next lesson only while the app is not flagged as in the
                // background.
                if (isLocal) {
                    Toast.makeText(BaiduPlayerViewActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (videoWebview != null
                        && !spf.getBoolean("KEY_APP_BACKGROUNG", false)) {
                    stopChange();

                    playNextVideo(videoWebview);

                }
            }

            @Override
            public void CallbackFail() {
                Log.e("学分提交失败", "playCompeleted");
            }
        });
    }

    @Override
    public void play60s() {
        // Adds 60 to the stored listening total: a stored "120" becomes "180", and the first call
        // stores "60". A non-numeric stored value makes parseInt throw.
        LocalProgress localProgress = dbHelperDao.getLocalProgress(module.uid);
        int oldProgress;
        if (localProgress != null) {
            oldProgress = Integer.parseInt(localProgress.getTs());
            dbHelperDao.saveLocalProgress(module.uid, (oldProgress + 60) + "");
        } else {
            dbHelperDao.saveLocalProgress(module.uid, 60 + "");
        }
    }

    @Override
    public void onclose() {
        // Acts only when a back URL was saved. It opens that page and returns this screen to the
        // portrait layout with rotation enabled.
        if (!"".equals(spf.getString("htmlBackSaveIntentUrl", ""))) {
            Intent intent = new Intent(BaiduPlayerViewActivity.this, HtmlBackActivity.class);
            intent.putExtra("webview_url", spf.getString("htmlBackSaveIntentUrl", ""));//传给activity的地址
            startActivity(intent);
            App.getInstance().setPlayVideoOK(true);

            stopChange();
            top.setVisibility(View.VISIBLE);
            videoWebview.setVisibility(View.VISIBLE);
            baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, spf.getInt("app_width", 0) / 16 * 9));
            mplayerView.setOrientation(false);
            isHandle = true;// the views are laid out above: skip the layout pass of this rotation
            quitFullScreen();
            // Rotation is enabled again even after a locked start; instanceSSU may still be null
            // then, which onStart and onStop check.
            isSupportChange = true;
            mplayerView.setVisblefullScreen();
        }
    }

    public void setNeedUpdate(boolean isNeedUpdate){
        this.isNeedUpdate = isNeedUpdate;
    }

    public boolean getNeedUpdate(){
        return isNeedUpdate;
    }

    public void setIsDownload(String isDownload){
        this.isDownload = isDownload;
    }

    public void setScid(String scid){
        this.scid = scid;
    }

    public void setLastStudyInfo(String lastProgress,String lastTime){
        // An empty last time is shown as not started.
        if("".equals(lastTime)){
            mplayerView.setTextValues(lastProgress,"未开始");
        }else{
            mplayerView.setTextValues(lastProgress, lastTime);
        }
    }

    public void isShowBackground(boolean isShow){
        mplayerView.isShowBackground(isShow);
    }

    public void setCoverImag(String url){
        mplayerView.setCoverImag(url);
    }

    public void setCommitComplete(boolean iscomplete){
        isCommitComplete = iscomplete;
    }

    public String getUid(){
        return uid;
    }

    public void setIsMenuBar(boolean isMenuBar){
        this.isMenuBar = isMenuBar;
    }

    /**
     * is_zan of "1" means already liked. zanCount must parse as an int: it seeds the local counter.
     */
    public void setZanInfo(String zanCount,String is_zan){
        if("1".equals(is_zan)){// 赞
            zan.setVisibility(View.GONE);
            tvZan.setText("赞(" + zanCount + ")");
            isShowZan = true;
            this.zanCount = zanCount;
            localZanCount = Integer.parseInt(this.zanCount);
        }else{
            zan.setVisibility(View.VISIBLE);
            isShowZan = false;
            tvZan.setVisibility(View.INVISIBLE);
            this.zanCount = zanCount;
            localZanCount = Integer.parseInt(this.zanCount);
        }
    }

    private void onclickZan() {
        // Cleared here and set back only in the success callback, so taps are ignored in between.
        playZanOK = false;
        final RequestUtils utils = new RequestUtils(this);
        try {
            Map<String,String> mapParam = new HashMap<>();
            mapParam.put("id",spf.getString("USERID",""));
            mapParam.put("secondid",scid);
            utils.getPostRequest(RequestUtils.POST, "http://api.studyhub.example/es/study/praisecourse", mapParam,
                    new RequestCallBack() {
                        @Override
                        public void callBackSuccese() {
                            Log.e("点赞按钮",utils.getResult());
                            playZanOK = true;
                            int code = utils.getCode();
                            String message = utils.getMessage();
                            // On code 0 the like state flips. A liked lesson goes down by one and
                            // shows the icon again, while an unliked one goes up, so 5 becomes 6
                            // shown as 赞(6). Other codes show the returned message and keep the
                            // state.
                            if(code == 0){
                                if (isShowZan) {
                                    zan.setVisibility(View.VISIBLE);
                                    localZanCount = localZanCount -1;
                                    tvZan.setVisibility(View.INVISIBLE);
                                } else {
                                    localZanCount = localZanCount + 1;
                                    zan.setVisibility(View.GONE);
                                    tvZan.setVisibility(View.VISIBLE);
                                    tvZan.setText("赞(" + (localZanCount) + ")");
                                }
                                isShowZan = isShowZan ? false : true;
                            }else{
                                Toast.makeText(BaiduPlayerViewActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only logged.
            LOGGER.info(e);
        }
    }


    /**
     * Reposts itself every second while the lesson is a preview and learn time is below ep. Once
     * learn time reaches ep, or isPreviewVideo is false, it shows the end notice and closes the
     * screen.
     */
    private Runnable runnable = new Runnable() {// 试看
        @Override
        public void run() {
            if (isPreviewVideo
                    && mplayerView.getLearnTime() < ep) {
                handler.postDelayed(runnable, 1000);
            } else {
                Toast.makeText(BaiduPlayerViewActivity.this, "免费试看已结束，购买之后可完整学习此课程！", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sensor rotation changes the layout only while rotation is unlocked.
        if(isSupportChange) {
            // Consumes the single skip set by changeVideoOrientation or onclose, so isHandle is back
            // to false for later rotations.
            if (isHandle) {
                isHandle = isHandle ? false : true;
            } else {
                // A null instanceSSU falls to the landscape branch.
                if (instanceSSU != null && instanceSSU.isPortrait()) {
                    Log.e("onConfigurationChanged", "竖屏");
                    top.setVisibility(View.VISIBLE);
                    videoWebview.setVisibility(View.VISIBLE);
                    baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, spf.getInt("app_width", 0) / 16 * 9));
                    mplayerView.setOrientation(false);
                } else {
                    top.setVisibility(View.GONE);
                    videoWebview.setVisibility(View.GONE);
                    baiduVideoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mplayerView.setOrientation(true);
                    Log.e("onConfigurationChanged", "横屏");
                }
            }
        }
        // 刷新播放画面截图
        mplayerView.refreshScreenImage();
    }

    @Override
    protected void onDestroy() {
        // The preview check is removed first so it cannot call finish after the player is
        // destroyed.
        handler.removeCallbacks(runnable);
        mplayerView.destroyPlay();
        super.onDestroy();
        videoWebview.destroy();
        videoWebview = null;
        App.getInstance().setPlayVideoOK(true);
        // Clears the saved back URL, so onclose does nothing until it is set again.
        spf.putString("htmlBackSaveIntentUrl", "");
        Log.e("BaiduView", "onDestroy----");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sensor listening runs only between onStart and onStop, and only while rotation is
        // unlocked.
        if (isSupportChange && instanceSSU != null) {
            instanceSSU.start(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isSupportChange && instanceSSU != null) {
            instanceSSU.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Previews never store a resume position. A lesson with an existing study-time record gets
        // the new position; otherwise the module is saved with it and isUnLine 0.
        if (uid != null && !isPreviewVideo) {
            if (dbHelperDao.getStudyTime(uid) != null) {
                dbHelperDao.saveLastPosition(uid, mplayerView.getCurrPosition());
            } else {
                module.lastStudyPosition = mplayerView.getCurrPosition();
                module.isUnLine = 0;
                dbHelperDao.saveStudyModule(module);
            }
        }
        // Sources ending in mp3 keep playing on pause; any other source is paused.
        if (url != null && !url.endsWith("mp3")) {
            mplayerView.onPausePlay();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible web page means the portrait layout, so back closes the screen; in full screen
        // the player handles back.
        if(videoWebview.getVisibility() == View.VISIBLE){
            finish();
        }else{
            mplayerView.onPlayBack();
        }
    }

    /**
     * 设置为横屏
     */
    private void setFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 设置为竖屏
     */
    private void quitFullScreen (){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
