/*
 * Plays lessons in BaiduPlayerViewActivity under Robolectric against the SchoolServer, with
 * Robolectric's MediaPlayer and sensor shadows as the device. Each test starts at a tab page
 * (tabPage) and opens the player page through a course link (player). The player's own page then
 * sends play_video through the WebChromeClient's prompt (pageSays), and play delivers the
 * resulting intent to the running player as a new intent. The MediaPlayer list filled in media()
 * lets playing() check the newest player's source and state, while DBHelperDaoImp and the server's
 * state map show saved positions, local progress, reported study time and likes. The rules covered
 * are preview end points, resume and restart, orientation and full screen, and progress per
 * minute.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galleren.myvideo.download.DownloadHost;
import com.handmark.pulltorefresh.library.PullToRefreshUIWebView;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.play.studyprocess.StudyProcessRequest;
import com.solnevik.util.ScreenSwitchUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** Lessons played in BaiduPlayerViewActivity, and the player page; rules of preview, resume and progress. */
@RunWith(RobolectricTestRunner.class)
public class StudyPlayerTest {

    /**
     * Base of every lesson file address the server hands out; the media sources registered in
     * media() must match it exactly.
     */
    private static final String FILES = "http://school.example/files/";
    private static final String HOMEWORK = "http://school.example/m/homework/501";
    /**
     * Per test instance, in creation order, so the last entry is the player the app created most
     * recently.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /** The host's part: the device plays the lessons' media (401: 120 s video, 402: 90 s audio). */
    @Before
    public void media() {
        // Every MediaPlayer the app creates is recorded, which is how playing() and
        // refusedPlayInfoAndUnsupportedTypesOnlyToast find or count players.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // MediaInfo takes the duration and the preparation delay in ms: 401 lasts 120000 ms, 402
        // lasts 90000 ms, and both take 500 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "video/401.mp4"), new ShadowMediaPlayer.MediaInfo(120000, 500));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "audio/402.mp3"), new ShadowMediaPlayer.MediaInfo(90000, 500));
        // The shadow SensorManager lists no accelerometer until one is added, and turn() sends
        // readings from this default sensor.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The static instance is cleared so the player does not reuse a ScreenSwitchUtils kept
        // from an earlier test.
        ReflectionHelpers.setStaticField(ScreenSwitchUtils.class, "instance", null);
    }

    private static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    /** The device is turned on its side or upright: the accelerometer's reading, then the system's configuration change. */
    private static void turn(BaiduPlayerViewActivity p, boolean onItsSide) {
        // Gravity along x reads as the device on its side, and along y as upright.
        float[] gravity = onItsSide ? new float[] {9.8f, 0, 0} : new float[] {0, 9.8f, 0};
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gravity).build());
        // The reading goes to the sensor listeners first; the qualifiers then change the
        // configuration, which is handed straight to the player's onConfigurationChanged.
        RuntimeEnvironment.setQualifiers(onItsSide ? "+land" : "+port");
        p.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @After
    public void freshServer() {
        SchoolServer.stop();
    }

    // ---- the program's way to its pages

    public static String msg(String cmd, String json, String cb) throws Exception {
        // The JSON is URL-encoded into param; cb becomes CBPluginName, which names the callback
        // the page expects.
        return "yxtapp:ntv_util:" + cmd + "?param=" + URLEncoder.encode(json, "UTF-8") + "&CBPluginName=" + cb;
    }

    /** What a course page sends for a lesson (play_video, play_doc). */
    public static String lesson(String cmd, String uid, boolean login) throws Exception {
        // islogined is written as a bare JSON boolean, while the ids are strings.
        return msg(cmd, "{\"orgid\":\"1001\",\"uid\":\"" + uid + "\",\"type\":\"cv\",\"islogined\":" + login + "}", "videocb");
    }

    /** From the launcher to the main screen's first tab page; logged in as the page's login message does it. */
    public static BaseWebViewActivity tabPage(boolean login) throws Exception {
        // The same route as ScanPushRewardTest.tab, but always to tab1 started as Tab1Activity.
        AppHost.setUp(true);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.start(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.advance(5000);
        final FirstpageActivity main = (FirstpageActivity) AppHost.startNext();
        DownloadHost.waitFor("the tab bar", () -> main.findViewById(R.id.radio_button1).getVisibility() == View.VISIBLE);
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab1")).getContentAsIntent();
        BaseWebViewActivity page = AppHost.start(Tab1Activity.class, tab);
        if (login) {
            // Logs in user 20001 of org 1001; the server's progress and likes keys begin with this
            // userId, as in "20001|401".
            AppHost.bridge(page, msg("user_login", "{\"username\":\"zhangsan\",\"token\":\"tk-20001-1\",\"orgId\":\"1001\","
                    + "\"userId\":\"20001\",\"orgCode\":\"sch1001\",\"clientKey\":\"k\",\"headPicUrl\":\"\"}", ""));
        }
        return page;
    }

    /** Waits for the activity the app asks the system to start next. */
    public static Intent started() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // peek waits without taking the intent, and the get then takes it, so the next call sees
        // the intent after it.
        DownloadHost.waitFor("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The system's part when a finishing activity goes away. */
    public static void leave(Activity a) {
        // Pause, stop and destroy run in lifecycle order. The tests read saved positions only
        // after this, so that whatever these callbacks store is in place.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnDestroy(a);
        AppHost.idle();
    }

    /** A click on the course link of a tab page opens the player page. */
    private static BaiduPlayerViewActivity player(BaseWebViewActivity page) throws Exception {
        // The scid=3001 course link on a tab page must open the player page.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "http://" + AppHost.domain() + "/m/course/mycourseindex?scid=3001");
        return (BaiduPlayerViewActivity) AppHost.startNext();
    }

    private static WebView page(BaiduPlayerViewActivity p) {
        // The player's page is the WebView inside the pull-to-refresh wrapper.
        return ((PullToRefreshUIWebView) p.findViewById(R.id.mywebview)).getRefreshableView();
    }

    /** The player's own page sends a bridge message. */
    private static void pageSays(BaiduPlayerViewActivity p, String message) {
        WebView web = page(p);
        // The message arrives as the prompt text, which is how the page's bridge reaches the app;
        // the result receiver ignores the answer.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        }));
        AppHost.idle();
    }

    /** The page asks for a lesson; the system hands the player's intent to the running singleTask player. */
    private static Intent play(BaiduPlayerViewActivity p, String uid, boolean login) throws Exception {
        // The player is singleTask, so the system would hand the intent to the running player; the
        // test does that itself with pause, onNewIntent and resume.
        pageSays(p, lesson("play_video", uid, login));
        Intent intent = started();
        assertEquals(BaiduPlayerViewActivity.class.getName(), intent.getComponent().getClassName());
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(p);
        in.callActivityOnNewIntent(p, intent);
        in.callActivityOnResume(p);
        // 1000 ms covers the 500 ms preparation delay, so the media is playing when play returns.
        AppHost.advance(1000);
        return intent;
    }

    private MediaPlayer playing(String file) {
        MediaPlayer mp = players.get(players.size() - 1);
        // The newest player must have the expected source and be playing.
        assertEquals(DataSource.toDataSource(FILES + file), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        return mp;
    }

    /** The first view of the type (a TextView: whose text starts with prefix) under view. */
    private static <T extends View> T find(View view, Class<T> type, String prefix) {
        // A depth-first, pre-order search that returns the first match or null. A null prefix
        // matches any view of the type; with a prefix the view must be a TextView, or the cast
        // throws.
        if (type.isInstance(view) && (prefix == null || ((TextView) view).getText().toString().startsWith(prefix))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView text(View view, String prefix) {
        return find(view, TextView.class, prefix);
    }

    private static int position(String uid) {
        // Positions are in seconds: 20000 ms of play saves about 20.
        return new DBHelperDaoImp(RuntimeEnvironment.getApplication()).getLastPosition(uid);
    }

    private static String localProgress(String uid) {
        // Local progress is stored as text counting seconds in whole minutes, such as "60" after
        // 62 s.
        return new DBHelperDaoImp(RuntimeEnvironment.getApplication()).getLocalProgress(uid).getTs();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> serverProgress() {
        // Maps "userId|uid" to the seconds of study time the server received.
        return (Map<String, Integer>) SchoolServer.start().state.get("progress");
    }

    // ---- play a lesson from a page

    @Test
    public void playVideoPlaysTheLessonAndAtItsEndAsksThePageForTheNext() throws Exception {
        BaiduPlayerViewActivity p = player(tabPage(true));
        Intent intent = play(p, "401", true);
        // The intent carries the lesson's title and file address as the server gave them.
        assertEquals("1.1 安装开发工具", intent.getStringExtra("title"));
        assertEquals(FILES + "video/401.mp4", intent.getStringExtra("url"));
        playing("video/401.mp4");
        // A push while a lesson plays starts the player again; delivered as a new intent, it must
        // only toast the message and keep playing the same file.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "作业已批改"));
        Intent push = started();
        assertEquals(BaiduPlayerViewActivity.class.getName(), push.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(p, push);
        assertEquals("作业已批改", ShadowToast.getTextOfLatestToast());
        playing("video/401.mp4");

        // 125000 ms runs past the 120 s video, and at its end the player loads a javascript
        // callback to videocb with cbtype 0.
        AppHost.advance(125000);
        DownloadHost.waitFor("the next-lesson callback", () -> String.valueOf(shadowOf(page(p)).getLastLoadedUrl()).contains("ntvCB"));
        String callback = URLDecoder.decode(shadowOf(page(p)).getLastLoadedUrl(), "UTF-8");
        assertEquals("javascript:window.y_bridge_public.ntvCB('{\"pluginname\":\"videocb\",\"tagname\":\"\",\"param\":{\"cbtype\":0}}')", callback);
        // The server must have received at least 115 s of study time for 401.
        assertTrue(serverProgress().get("20001|401") >= 115);
    }

    @Test
    public void refusedPlayInfoAndUnsupportedTypesOnlyToast() throws Exception {
        BaseWebViewActivity tab = tabPage(true);
        // A play_video sent to the tab page itself must not reach the server's getplay.
        AppHost.bridge(tab, lesson("play_video", "401", true));
        BaiduPlayerViewActivity p = player(tab);
        assertFalse(SchoolServer.start().requestLog.toString().contains("getplay"));
        // Each refused uid is answered with its own toast, with no activity started and no
        // MediaPlayer created.
        String[][] refusals = {{"431", "此课程已过期!"}, {"451", "不支持此数据类型"}, {"499", "课时不存在"}};
        for (String[] r : refusals) {
            pageSays(p, lesson("play_video", r[0], true));
            DownloadHost.waitFor("the answer for " + r[0], () -> r[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(players.isEmpty());
    }

    // ---- the player page

    private static void courseInfo(BaiduPlayerViewActivity p, String scid, String liked) throws Exception {
        // studyprogress is sent as 30%25 and must show as 30% in the player's info line.
        pageSays(p, msg("reg_event", "{\"courseimageurl\":\"" + FILES + "img/course-3001.png\",\"studyprogress\":\"30%25\","
                + "\"laststudytime\":\"2026-12-01\",\"isallowcache\":\"1\",\"scid\":\"" + scid + "\",\"zancount\":\"12\",\"iszaned\":\"" + liked + "\"}", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerPageShowsTheCourseInfoAndTogglesTheLike() throws Exception {
        BaiduPlayerViewActivity p = player(tabPage(true));
        View zan = p.findViewById(R.id.toolbar_zan);
        TextView count = (TextView) p.findViewById(R.id.toolbar_zan_on);
        // iszaned 1 shows the like count and hides the like button.
        courseInfo(p, "3001", "1");
        assertTrue(count.isShown());
        assertEquals("赞(12)", count.getText().toString());
        assertEquals(View.GONE, zan.getVisibility());
        // scid 3999 is unknown to the server, so the like is refused with a toast and the button
        // stays.
        courseInfo(p, "3999", "0");
        zan.performClick();
        DownloadHost.waitFor("the refusal", () -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, zan.getVisibility());

        courseInfo(p, "3001", "0");
        Rect info = new Rect();
        Rect controls = new Rect();
        // The progress line and the full-screen controls must not overlap.
        assertTrue(text(p.getMplayerView(), "学习进度：30%").getGlobalVisibleRect(info));
        ((View) text(p.getMplayerView(), "全屏").getParent()).getGlobalVisibleRect(controls);
        assertFalse(Rect.intersects(info, controls));
        ImageView cover = find(p.getMplayerView(), ImageView.class, null);
        DownloadHost.waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        // Liking adds one to 12 and stores "20001|3001" on the server; tapping the count undoes
        // both.
        zan.performClick();
        DownloadHost.waitFor("the like", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("赞(13)", count.getText().toString());
        assertEquals(View.GONE, zan.getVisibility());
        assertTrue(SchoolServer.start().state.get("likes").toString().contains("20001|3001"));
        count.performClick();
        DownloadHost.waitFor("the unlike", () -> zan.getVisibility() == View.VISIBLE);
        assertFalse(SchoolServer.start().state.get("likes").toString().contains("20001|3001"));

        // After course info with isallowcache 1, the menu opens DialogActivity with isDownload
        // "yes" and the course's scid.
        p.findViewById(R.id.toolbar_menu).performClick();
        Intent menu = started();
        assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("yes", menu.getStringExtra("isDownload"));
        assertEquals("3001", menu.getStringExtra("scid"));
    }

    /** The screen is in the given orientation, with the page and toolbar or the player's full-screen controls. */
    private static void shows(BaiduPlayerViewActivity p, boolean landscape) {
        // Landscape hides the page and the toolbar and shows the exit-full-screen and close
        // controls; portrait shows the page and the full-screen control.
        assertEquals(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertEquals(landscape ? View.GONE : View.VISIBLE, page(p).getVisibility());
        assertEquals(landscape ? View.GONE : View.VISIBLE, p.findViewById(R.id.top).getVisibility());
        assertTrue(text(p.getMplayerView(), landscape ? "退出全屏" : "全屏").isShown());
        assertEquals(landscape, text(p.getMplayerView(), "关闭").isShown());
    }

    @Test
    public void turningOrFullScreenSwitchesBackReturnsAndCloseGoesToTheSavedPage() throws Exception {
        BaiduPlayerViewActivity p = player(tabPage(true));
        play(p, "401", true);
        MediaPlayer mp = playing("video/401.mp4");
        // Both turning the device and the full-screen control switch orientation, and back from
        // full screen returns to portrait while playback goes on.
        turn(p, true);
        shows(p, true);
        turn(p, false);
        shows(p, false);
        text(p.getMplayerView(), "全屏").performClick();
        shows(p, true);
        p.onBackPressed();
        shows(p, false);
        assertTrue(mp.isPlaying());

        // A homework link on the player's page opens it in a new screen, passing the address as
        // webview_url.
        shadowOf(page(p)).getWebViewClient().shouldOverrideUrlLoading(page(p), HOMEWORK);
        assertEquals(HOMEWORK, started().getStringExtra("webview_url"));
        // Close in full screen opens the last page address again, returns to portrait and stops
        // playback, but keeps the player open.
        text(p.getMplayerView(), "全屏").performClick();
        text(p.getMplayerView(), "关闭").performClick();
        assertEquals(HOMEWORK, started().getStringExtra("webview_url"));
        shows(p, false);
        assertFalse(shadowOf(mp).isReallyPlaying());
        assertFalse(p.isFinishing());
    }

    @Test
    public void aLessonFromADetailPagePlaysFullScreenAndCloseLeaves() throws Exception {
        BaseWebViewActivity tab = tabPage(true);
        shadowOf(tab.webView).getWebViewClient().shouldOverrideUrlLoading(tab.webView, "http://" + AppHost.domain() + "/m/course/detail?id=3001");
        HtmlBackActivity detail = (HtmlBackActivity) AppHost.startNext();
        AppHost.bridge(detail, lesson("play_video", "402", true));
        // A player started from a detail page is a new activity, not a new intent, so it is
        // started from the recorded intent.
        BaiduPlayerViewActivity p = AppHost.start(BaiduPlayerViewActivity.class, started());
        AppHost.advance(20000);
        MediaPlayer mp = playing("audio/402.mp3");
        // In this case the player opens in landscape with the page hidden and no exit-full-screen
        // control.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertEquals(View.GONE, page(p).getVisibility());
        assertEquals(View.GONE, text(p.getMplayerView(), "退出全屏").getVisibility());

        // Close here finishes the player and stops playback; after 20 s of play the saved position
        // is 20 ± 1.
        text(p.getMplayerView(), "关闭").performClick();
        assertTrue(p.isFinishing());
        assertFalse(mp.isPlaying());
        leave(p);
        assertEquals(20, position("402"), 1);
    }

    // ---- the rules

    @Test
    public void aPreviewStopsAtItsEndPointAndStartsFromTheBeginning() throws Exception {
        BaseWebViewActivity tab = tabPage(false);
        // A saved position of 50 s must neither be used nor overwritten by the preview.
        new DBHelperDaoImp(tab).saveLastPosition("401", 50);
        BaiduPlayerViewActivity p = player(tab);
        // The preview's end point is 30 s (ep), and it starts from 0 with a toast.
        assertEquals(30, play(p, "401", false).getIntExtra("ep", 0));
        assertTrue(ShadowToast.showedToast("当前课时为试看课程！"));
        assertTrue(p.getMplayerView().getCurrPosition() <= 1);
        // 1 s from play plus 27000 ms gives 28 s, still before the end point; 5000 ms more gives
        // 33 s, by which the player must have finished with the preview-ended toast.
        AppHost.advance(27000);
        assertFalse(p.isFinishing());
        AppHost.advance(5000);
        assertTrue(p.isFinishing());
        assertEquals("免费试看已结束，购买之后可完整学习此课程！", ShadowToast.getTextOfLatestToast());
        leave(p);
        assertEquals(50, position("401"));

        // a free lesson plays whole; a guest's study time is not tracked, and its end asks the page for the next
        SchoolServer.start().data().getJSONArray("courses").getJSONObject(0).getJSONArray("chapters").getJSONObject(0)
                .getJSONArray("lessons").getJSONObject(1).put("free", true);
        BaiduPlayerViewActivity free = player(tab);
        play(free, "402", false);
        AppHost.advance(95000);
        DownloadHost.waitFor("the next-lesson callback", () -> String.valueOf(shadowOf(page(free)).getLastLoadedUrl()).contains("ntvCB"));
        assertFalse(SchoolServer.start().requestLog.toString().contains(StudyProcessRequest.PATH));
    }

    @Test
    public void aFullLessonAfterAPreviewResumesAndPlaysOn() throws Exception {
        BaseWebViewActivity tab = tabPage(false);
        // With 402 free and 20 s saved, a 401 preview followed by 402 resumes at 20 s; 30 s more
        // leaves it at about 50 s when the player is left.
        SchoolServer.start().data().getJSONArray("courses").getJSONObject(0).getJSONArray("chapters").getJSONObject(0)
                .getJSONArray("lessons").getJSONObject(1).put("free", true);
        new DBHelperDaoImp(tab).saveLastPosition("402", 20);
        BaiduPlayerViewActivity p = player(tab);
        play(p, "401", false);
        AppHost.advance(10000);
        play(p, "402", false);
        assertEquals(20, p.getMplayerView().getCurrPosition(), 1);
        AppHost.advance(30000);
        assertFalse(p.isFinishing());
        p.onBackPressed();
        leave(p);
        assertEquals(50, position("402"), 2);
    }

    @Test
    public void aPreviewLeftBeforeItsEndLeavesNothingRunning() throws Exception {
        BaiduPlayerViewActivity p = player(tabPage(false));
        // 1 s plus 10 s of preview, then the player is left.
        play(p, "401", false);
        AppHost.advance(10000);
        p.onBackPressed();
        leave(p);
        AppHost.advance(3000);
        // After 3 s more the next main-looper task must be over a minute away, so nothing the
        // player scheduled is still due.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(next - SystemClock.uptimeMillis() > 60000);
    }

    @Test
    public void aLessonResumesWhereItWasLeftAndAFinishedOneStartsOver() throws Exception {
        BaseWebViewActivity tab = tabPage(true);
        BaiduPlayerViewActivity first = player(tab);
        play(first, "401", true);
        // 1 s from play plus 40 s saves position 41.
        AppHost.advance(40000);
        first.onBackPressed();
        leave(first);
        assertEquals(41, position("401"), 1);

        BaiduPlayerViewActivity again = player(tab);
        play(again, "401", true);
        // The next play resumes at about 41 s; 85 s more reaches 127 s, past the 120 s end, and
        // once 402 starts, 401's saved position is 0.
        assertEquals(41, again.getMplayerView().getCurrPosition(), 2);
        AppHost.advance(85000);
        play(again, "402", true);
        assertEquals(0, position("401"));
    }

    @Test
    public void everyMinuteOfPlayAddsLocalProgressAndAChangeReportsTheStudyTime() throws Exception {
        BaiduPlayerViewActivity p = player(tabPage(true));
        play(p, "401", true);
        // 1 s plus 62 s of play gives one full minute, stored as "60".
        AppHost.advance(62000);
        assertEquals("60", localProgress("401"));
        play(p, "402", true);
        // Starting another lesson reports 401's study time to the server, about 63 s, which is 1 +
        // 62.
        DownloadHost.waitFor("the study time of 401", () -> serverProgress().get("20001|401") != null);
        assertEquals(63, serverProgress().get("20001|401"), 2);
        playing("audio/402.mp3");
        // 402's first minute is stored as "60" on its own, and 401's local progress stays at "60".
        AppHost.advance(62000);
        assertEquals("60", localProgress("402"));
        assertEquals("60", localProgress("401"));
    }
}
