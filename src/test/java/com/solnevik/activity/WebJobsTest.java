/*
 * Robolectric tests that drive the app's web screens the way a user reaches them, from the
 * launcher splash onward. Each test builds the main screen with main(), starts the current tab's
 * activity with tab(), and then fakes WebView events by calling the shadow WebViewClient directly
 * (click) or by sending "yxtapp:" bridge messages built by msg() through AppHost.bridge.
 * Background work is awaited with DownloadHost.waitFor, and scheduled work is moved with
 * AppHost.advance and AppHost.idle. Started activities are read off the shadow application's queue
 * with next(), which removes them one at a time, so a test must take every queued intent in the
 * order the app started them. Results are checked through the stored preferences read by spf, the
 * shadow toasts and dialogs, and the SchoolServer's data and request log.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.App;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.MenuData;
import com.solnevik.util.SharedPreferencesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The web screens' tasks, run from the start as the program starts them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * The login payload a page passes to ntv_util:user_login. Each field is later checked against
     * a preference key: token goes to TOKEN, userId to USERID, orgId to ORGID, and so on. Its user
     * id matches the userid and the "tk-20001" token prefix used by the deep links, so the server
     * can refresh that user's token.
     */
    private static final String USER = "{\"username\":\"zhangsan\",\"token\":\"tk-20001-1\",\"orgId\":\"1001\",\"userId\":\"20001\","
            + "\"orgCode\":\"sch1001\",\"clientKey\":\"ck1\",\"headPicUrl\":\"http://school.example/files/img/avatar-20001.png\"}";
    /**
     * Every test reads the app's stored login through spf and checks the started-activity queue
     * through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil spf = new SharedPreferencesUtil(app);

    /**
     * Static singletons can outlive a test within the same Robolectric sandbox, so they are
     * cleared first; otherwise the main screen and the five tab activities from an earlier test
     * would still be registered when this one starts.
     */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(FirstpageActivity.class, "instance", null);
        for (Class<?> tab : new Class<?>[] {Tab1Activity.class, Tab2Activity.class, Tab3Activity.class, Tab4Activity.class, Tab5Activity.class}) {
            ReflectionHelpers.setStaticField(tab, "sInstance", null);
        }
        AppHost.setUp(true);
    }

    @After
    public void tearDown() {
        SchoolServer.stop();
    }

    // ---- each task from the start ----

    @Test
    public void tabPagesLoadTheirLinksAndShowNoticeAndVersion() throws Exception {
        // main() goes through the splash and the tab bar load before it returns, so the tab labels
        // and icons are already in place here.
        FirstpageActivity main = main();
        assertEquals("首页", ((TextView) main.findViewById(R.id.radio_button1)).getText().toString());
        assertEquals(url("/m/home"), AppHost.lastUrl(tab(main)));
        // showedToast compares the whole text, so any change to the network toast's wording breaks
        // this line.
        assertTrue(ShadowToast.showedToast("当前使用WIFI网络"));
        // The notice and the version dialogs both depend on server answers, so the test polls
        // until both are shown instead of asserting at once; dialog() matches titles by prefix.
        DownloadHost.waitFor("notice and version", () -> dialog("系统升级公告") != null && dialog("发现新版本 1.1.0") != null);
        // The notice dialog shows the server's notice text as it stands, without any change.
        assertEquals(SchoolServer.start().data().getString("notice"), dialog("系统升级公告"));
        // A click only switches the TabHost; tab(main) then starts the newly current tab's
        // activity so the URL it loads can be read.
        main.findViewById(R.id.radio_button2).performClick();
        assertEquals(url("/m/course"), AppHost.lastUrl(tab(main)));
        main.findViewById(R.id.radio_button4).performClick();
        assertEquals(url("/m/discover"), AppHost.lastUrl(tab(main)));
    }

    @Test
    public void linksOpenPagesTabsPlayerAndSystem() throws Exception {
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        // A link to a tab's own path does not load in the page; it selects that tab instead.
        click(home, url("/m/discover"));
        assertEquals("tab4", main.getTabHost().getCurrentTabTag());
        // A course index link with an scid opens the player and passes the full link as the
        // "web_url" extra.
        click(home, url("/m/course/mycourseindex?scid=3001"));
        assertEquals(url("/m/course/mycourseindex?scid=3001"), next(BaiduPlayerViewActivity.class).getStringExtra("web_url"));
        // An .apk link goes to the system as ACTION_VIEW with the link as its data, rather than
        // into the WebView.
        click(home, url("/files/app/solnevik-1.1.apk"));
        Intent apk = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals(url("/files/app/solnevik-1.1.apk"), apk.getDataString());
        HtmlBackActivity page = open(home, "/m/course/detail/3001");
        assertEquals(url("/m/course/detail/3001"), AppHost.lastUrl(page));
        // History is traced step by step: loaded() adds the detail page, and the two visits add
        // 401 and 402, giving [detail, 401, 402]. The first Back returns to 401, the second to the
        // detail page, and the third finds no history left and finishes the activity.
        loaded(page);
        visit(page, url("/m/cv/401"));
        visit(page, url("/m/cv/402"));
        page.onBackPressed();
        assertEquals(url("/m/cv/401"), page.webView.getUrl());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        HtmlBackActivity other = open(home, "/m/notice/1");
        // A tab link clicked inside a page with Back selects that tab and closes the page, so the
        // user lands on the tab itself.
        click(other, url("/m/home"));
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginStoresUserAndBindPhoneFollows() throws Exception {
        ActivityController<Tab1Activity> home = tabController(main());
        // the login page moves on to the bind-phone page: login closes, the tab opens that page when shown again
        click(home.get(), url("/m/login?returnUrl=/m/student"));
        LoginActivity login = next(LoginActivity.class, true);
        // The login screen loads the bare login path; the returnUrl query on the clicked link is
        // not passed on.
        assertEquals(url("/m/login"), AppHost.lastUrl(login));
        click(login, url("/m/BindUserMobileAndPwd"));
        assertTrue(login.isFinishing());
        // The controller runs the tab through stop, restart and resume, which is the point where
        // the tab opens the bind page left pending by the login screen.
        home.pause().stop().restart().start().resume();
        BindMobileActivity bind = next(BindMobileActivity.class, true);
        assertEquals(url("/m/BindUserMobileAndPwd"), AppHost.lastUrl(bind));
        // onPageFinished is called by hand. The bind page stays open while its own path finishes
        // loading and closes once some other page finishes.
        shadowOf(bind.webView).getWebViewClient().onPageFinished(bind.webView, url("/m/BindUserMobileAndPwd"));
        assertFalse(bind.isFinishing());
        shadowOf(bind.webView).getWebViewClient().onPageFinished(bind.webView, url("/m/student"));
        assertTrue(bind.isFinishing());
        // the login page hands the user over
        click(home.get(), url("/m/login?returnUrl=/m/student"));
        assertEquals("", AppHost.lastUrl(home.get()));
        login = next(LoginActivity.class, true);
        // "logincb" names the page callback. The assertions below check only what was stored, not
        // the answer sent to the page.
        AppHost.bridge(login, msg("ntv_util:user_login", USER, "logincb"));
        // Each pair is a preference key and the value expected from USER. The empty default makes
        // a missing key fail the assertion.
        String[][] stored = {{"TOKEN", "tk-20001-1"}, {"USERID", "20001"}, {"ORGID", "1001"}, {"ORGCODE", "sch1001"},
                {"USERNAME", "zhangsan"}, {"CLIENTKEY", "ck1"}, {"USERPIC", "http://school.example/files/img/avatar-20001.png"}};
        for (String[] kv : stored) {
            assertEquals(kv[1], spf.getString(kv[0], ""));
        }
        assertTrue(spf.getBoolean("ISLOGIN", false));
        assertEquals("20001", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
        // After login the WebView's user agent ends with ";token/" plus the token, so later page
        // requests carry the login.
        assertTrue(login.webView.getSettings().getUserAgentString().endsWith(";token/tk-20001-1"));
        // Logging in from the login screen makes the home tab reload its home path.
        assertEquals(url("/m/home"), AppHost.lastUrl(home.get()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backOnTheLoginPageGoesBackInItsHistory() throws Exception {
        click(tab(main()), url("/m/login?returnUrl=/m/student"));
        LoginActivity login = next(LoginActivity.class, true);
        loaded(login);
        visit(login, url("/m/SmsLogin"));
        login.onBackPressed();
        // Back on the login screen goes to the previous page in its own WebView history, here the
        // login page, instead of closing the screen.
        assertEquals(url("/m/login"), login.webView.getUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSchoolDomainWithHttpsKeepsItsScheme() throws Exception {
        AppConfigManage.saveAppConfig(new AppConfig("https://offline.example", ""));
        assertEquals("https://offline.example/m/home", AppHost.lastUrl(tab(main())));
        assertEquals("https://offline.example/m/login", AppHost.lastUrl(AppHost.start(LoginActivity.class, new Intent(app, LoginActivity.class))));
    }

    @Test
    public void aClosedHomeTabNoLongerChecksTheNotice() throws Exception {
        SchoolServer server = SchoolServer.start();
        server.data().put("notice", ""); // no notice yet: the check comes again the next day
        ActivityController<Tab1Activity> home = tabController(main());
        // The first notice request has to be seen before the tab is destroyed; otherwise the count
        // below could not tell a request before the destroy from one after it.
        DownloadHost.waitFor("the notice check", () -> server.requestLog.toString().contains("sysupinfo"));
        home.pause().stop().destroy();
        server.data().put("notice", "今晚维护");
        AppHost.advance(24 * 60 * 60 * 1000L); // a day later
        // The sleep gives any late request from the day-later check time to reach the server
        // before the log is read.
        Thread.sleep(500);
        AppHost.idle();
        // Splitting the log on "sysupinfo" gives two pieces for one occurrence, provided the log
        // goes on after it. So only the first request was made and nothing was asked after the tab
        // closed.
        assertEquals(2, server.requestLog.toString().split("sysupinfo").length);
        assertNull(dialog("系统升级公告"));
    }

    @Test
    public void logoutExpiredTokenAndChangeOfOrgClearTheLogin() throws Exception {
        BaseWebViewActivity home = tab(main());
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        click(home, url("/m/Logout"));
        assertLoggedOut(home);
        // Both flags must be set on the intent that restarts the main screen; masking ignores any
        // other flags it carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Logging out restarts the main screen as a new task after clearing the login.
        // assertLoggedOut also checks the push alias and the user agent.
        assertEquals(flags, next(FirstpageActivity.class).getFlags() & flags);
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        HtmlBackActivity page = open(home, "/m/notice/1");
        click(page, url("/m/shared/tokenexpire203"));
        assertLoggedOut(page);
        // Unlike logout, the token-expiry path is still loaded in the page after the login is
        // cleared.
        assertEquals(url("/m/shared/tokenexpire203"), AppHost.lastUrl(page));
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        // A message with no "?param" is still handled. Changing the organisation clears the login
        // and opens the domain chooser.
        AppHost.bridge(home, "yxtapp:ntv_util:user_changeorg");
        assertLoggedOut(home);
        next(GotoDomain.class);
    }

    @Test
    public void deepLinkOpensItsPageAndPlaysTheItem() throws Exception {
        AppHost.start(WelcomeActivity.class, link(null, "/m/cv/404", "404", false));
        // Advancing past the splash delay lets it start its next screens. The play screen is
        // queued before the main screen, so next() takes them in that order.
        AppHost.advance(5000);
        Intent h5 = next(PlayFromH5Activity.class);
        next(FirstpageActivity.class);
        PlayFromH5Activity play = AppHost.start(PlayFromH5Activity.class, h5);
        assertEquals(url("/m/cv/404"), AppHost.lastUrl(play));
        // The play screen asks the server for item 404 and opens the picture viewer from the
        // answer, which arrives asynchronously.
        DownloadHost.waitFor("the picture", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent picture = next(ImageLoadActivity.class);
        assertEquals(url("/files/pic/404.png"), picture.getStringExtra("url"));
        assertEquals("2.2 项目结构图", picture.getStringExtra("title"));
        // with a token: stored, refreshed at the server, then the page opens logged in (a stale token: logged out)
        for (String token : new String[] {"tk-20001-0", "tk-20001-1"}) {
            AppHost.start(WelcomeActivity.class, link(token, "/m/cv/401", "401", true));
            AppHost.advance(5000);
            DownloadHost.waitFor("the token's answer", () -> shadowOf(app).peekNextStartedActivity() != null
                    && PlayFromH5Activity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
            assertEquals(token.endsWith("1"), next(PlayFromH5Activity.class).getBooleanExtra("islogin", false));
            assertEquals(token.endsWith("1") ? "20001" : "", spf.getString("USERID", ""));
            next(FirstpageActivity.class);
        }
        // The refused token shows a toast built from a fixed prefix and the server's message.
        assertTrue(ShadowToast.showedToast("登录已失效：登录已失效，请重新登录"));
        // The stored token is no longer the one from the link. It is the refreshed value the
        // server keeps for user 20001 in its "tokens" map.
        assertTrue(spf.getString("TOKEN", "").startsWith("tk-20001-r"));
        assertEquals(((Map<?, ?>) SchoolServer.start().state.get("tokens")).get("20001"), spf.getString("TOKEN", ""));
        String login = spf.getString("TOKEN", ""); // logged in: a stale link leaves the login as it was
        AppHost.start(WelcomeActivity.class, link("tk-20001-0", "/m/cv/401", "401", true));
        AppHost.advance(5000);
        // The check that peekNextStartedActivity is not null is left out here, so if the wait
        // polls before anything was started it throws instead of retrying.
        DownloadHost.waitFor("the token's answer", () -> shadowOf(app).peekNextStartedActivity().getComponent().getClassName().endsWith("PlayFromH5Activity"));
        next(PlayFromH5Activity.class);
        next(FirstpageActivity.class);
        assertEquals(login, spf.getString("TOKEN", ""));
        // a link to another site's page: only the main screen opens
        AppHost.start(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yxtapp://open?url="
                + URLEncoder.encode(URLEncoder.encode("http://other.example/m/cv/404", "UTF-8"), "UTF-8") + "&type=cv&uid=404")));
        // The other site's address is double-encoded just as link() encodes its own, so the splash
        // decodes it fully and rejects it by host.
        AppHost.advance(5000);
        next(FirstpageActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toolbarMenuHomeDownloadAndDone() throws Exception {
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        HtmlBackActivity page = open(home, "/m/notice/1");
        // Switching to tab2 before using the menu makes the move back to tab1 observable when the
        // first item is picked.
        main.findViewById(R.id.radio_button2).performClick();
        page.toobarMenu.performClick();
        // startNext starts the queued menu activity. A notice page offers only the first item.
        DialogActivity menu = (DialogActivity) AppHost.startNext();
        assertEquals("[首页]", menu(menu).toString());
        pick(menu, "首页");
        assertTrue(page.isFinishing());
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());
        // The main screen is also restarted with index=yes, the same extra that onNewIntent uses
        // to select the first tab.
        assertEquals("yes", next(FirstpageActivity.class).getStringExtra("index"));
        // on the player: its page allows caching and plays lesson 402 (done once played)
        click(home, url("/m/course/mycourseindex?scid=3001"));
        // The player is built through its own controller so that newIntent can deliver the next
        // lesson to the same instance.
        ActivityController<BaiduPlayerViewActivity> player = Robolectric.buildActivity(BaiduPlayerViewActivity.class,
                next(BaiduPlayerViewActivity.class)).setup();
        AppHost.idle();
        // reg_event gives the player the course data. isallowcache "1" is what brings the download
        // item into the menu, and the scid it carries is passed on when that item is picked.
        AppHost.bridge(player.get(), msg("ntv_util:reg_event", "{\"courseimageurl\":\"\",\"studyprogress\":\"0\",\"laststudytime\":\"\","
                + "\"isallowcache\":\"1\",\"scid\":\"3001\",\"zancount\":\"12\",\"iszaned\":\"0\"}", "regcb"));
        // Playing lesson 402 fetches it from the server and restarts the player with a new intent,
        // which the test then hands back through newIntent.
        AppHost.bridge(player.get(), msg("ntv_util:play_video", "{\"orgid\":\"1001\",\"uid\":\"402\",\"type\":\"cv\",\"islogined\":true}", "playcb"));
        DownloadHost.waitFor("the lesson", () -> shadowOf(app).peekNextStartedActivity() != null);
        player.newIntent(next(BaiduPlayerViewActivity.class));
        AppHost.idle();
        player.get().toobarMenu.performClick();
        Intent menuIntent = next(DialogActivity.class);
        DialogActivity playerMenu = AppHost.start(DialogActivity.class, menuIntent);
        assertEquals("[首页, 下载, 完成]", menu(playerMenu).toString());
        pick(playerMenu, "下载");
        assertEquals("3001", next(DownLoadCacheActivity.class).getStringExtra("scid"));
        // The same menu intent is started again because picking an item uses up the menu activity.
        pick(AppHost.start(DialogActivity.class, menuIntent), "完成");
        DownloadHost.waitFor("the completion", () -> "当前课时已完成!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SchoolServer.start().state.get("completions").toString().contains("402"));
        // The player records the completion in isCommitComplete; the server's "completions" state
        // holds the lesson id.
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(player.get(), "isCommitComplete"));
    }

    @Test
    public void shareHandsThePageDataToTheShareBoard() throws Exception {
        HtmlBackActivity page = open(tab(main()), "/m/course/detail/3001");
        loaded(page);
        AppHost.bridge(page, msg("ntv_bar:set_navbar_share", "{\"shareUrl\":\"school.example/m/course/detail/3001\",\"shareImg\":\""
                + url("/files/img/course-3001.png") + "\",\"title\":\"Android 开发入门\",\"desc\":\"零基础\"}", null));
        page.toobarMenu.performClick();
        DialogActivity menu = (DialogActivity) AppHost.startNext();
        assertEquals("[首页, 分享]", menu(menu).toString());
        pick(menu, "分享");
        ShareAction share = UMShareAPI.get(app).getLastShare();
        assertEquals("Android 开发入门", share.getTitle());
        assertEquals("零基础", share.getText());
        assertEquals(url("/m/course/detail/3001"), share.getTargetUrl());
        // Umeng's share board is given four platforms, and the board dialog is left showing.
        assertEquals(4, share.getDisplayList().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a page outside the shareable paths gets no Share item, whatever it sends
        click(page, url("/m/notice/1"));
        AppHost.bridge(page, msg("ntv_bar:set_navbar_share", "{\"shareUrl\":\"http://school.example/m/notice/1\"}", null));
        page.toobarMenu.performClick();
        assertEquals("no", next(DialogActivity.class).getStringExtra("isShare"));
    }

    @Test
    public void payAnswersThePageWithTheResultStatus() throws Exception {
        BaseWebViewActivity home = tab(main());
        // The order string is URL-encoded inside the JSON, so the app has to decode it before it
        // calls PayTask.
        String order = URLEncoder.encode("partner=\"2088\"&out_trade_no=\"T1\"&total_fee=\"9.9\"", "UTF-8");
        AppHost.bridge(home, msg("ntv_util:pay_ali", "{\"param_ali\":\"" + order + "\"}", "alipaycb"));
        // The answer is a JSON object naming the callback, with an empty tagname and the pay
        // result status as its param. callback() decodes it from the javascript: load.
        assertEquals("{\"pluginname\":\"alipaycb\",\"tagname\":\"\",\"param\":{\"resultStatus\":\"6001\"}}", callback(home).toString());
        String wx = new JSONObject().put("appid", "wx1").put("partnerid", "p").put("prepayid", "pp").put("noncestr", "n")
                .put("timestamp", "1").put("package", "Sign=WXPay").put("sign", "s").toString();
        AppHost.bridge(home, msg("ntv_util:pay_weixin", new JSONObject().put("param_wx", wx).toString(), "wxpaycb"));
        // For pay_weixin the page gets both a toast and a callback with status "100".
        assertEquals("您还没有安装微信，请安装后再进行支付", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"pluginname\":\"wxpaycb\",\"tagname\":\"\",\"param\":{\"resultStatus\":\"100\"}}", callback(home).toString());
        // an Alipay H5 cashier link: unpaid leaves the page, paid (the test's own answer) shows the return page
        String cashier = "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=T2&return_url=" + URLEncoder.encode(url("/m/Trans/success"), "UTF-8");
        String before = AppHost.lastUrl(home);
        click(home, cashier);
        // The cashier link is handled off the main thread, so the test sleeps and then idles
        // before checking that no page was loaded.
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(before, AppHost.lastUrl(home));
        // PayTask.answerNextPay sets the status of the next payment. With "9000" the app loads the
        // return_url from the cashier link in the home tab.
        PayTask.answerNextPay("9000");
        click(home, cashier);
        DownloadHost.waitFor("the return page", () -> url("/m/Trans/success").equals(AppHost.lastUrl(home)));
    }

    @Test
    public void homeworkOpensTheNativeScreen() throws Exception {
        BaseWebViewActivity home = tab(main());
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        // open_native with ntvName "homework_do" fetches the homework by its id and opens the
        // native homework screen with its title and content.
        AppHost.bridge(home, homework("501"));
        DownloadHost.waitFor("the homework", () -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkActivity hw = next(DoHomeworkActivity.class, true);
        assertEquals("第一周作业：环境搭建", hw.getTitle().toString());
        assertTrue(((TextView) hw.findViewById(R.id.homework_content)).getText().toString().contains("写出安装开发工具的三个步骤"));
        // another student's homework (code 40301) opens nothing; an unknown one (HTTP 404) toasts
        AppHost.bridge(home, homework("503"));
        AppHost.bridge(home, homework("599"));
        DownloadHost.waitFor("the refusal", () -> "获取作业信息失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The sleep and idle let both refusals finish, so an activity started late would still
        // show up in the queue check.
        Thread.sleep(300);
        AppHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bridgeUtilitiesAnswerThePage() throws Exception {
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        AppHost.bridge(home, msg("ntv_util:sys_info", "{}", "syscb"));
        JSONObject info = callback(home);
        assertEquals("syscb", info.getString("pluginname"));
        // sys_info answers with the app's versionCode and versionName from the test build.
        assertEquals(1, info.getJSONObject("param").getInt("versionCode"));
        assertEquals("1.0", info.getJSONObject("param").getString("versionName"));
        AppHost.bridge(home, msg("ntv_bar:set_navbar", "{\"allowRefresh\":false}", null));
        // set_navbar's allowRefresh switches pull-to-refresh on the tab, read back through the
        // pullEnabled field.
        assertEquals(false, pullEnabled(home));
        AppHost.bridge(home, msg("ntv_bar:set_navbar", "{\"allowRefresh\":true}", null));
        assertEquals(true, pullEnabled(home));
        // set_toolbar_select with no param selects the course tab.
        AppHost.bridge(home, "yxtapp:ntv_bar:set_toolbar_select");
        assertEquals("tab2", main.getTabHost().getCurrentTabTag());
        final Uri[][] chosen = {null};
        // The chooser callback is a ValueCallback of Uri arrays; the one-element array lets the
        // anonymous class store the value it receives.
        shadowOf(home.webView).getWebChromeClient().onShowFileChooser(home.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // The file chooser is started for a result as an ACTION_CHOOSER intent. The Uri returned
        // in the result's data is handed to the page's callback as a one-element array.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/doc/7")));
        assertEquals("content://media/doc/7", chosen[0][0].toString());
    }

    // ---- the rules they rest on ----

    @Test
    public void routingOrderOfTabAndPageLinks() throws Exception {
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        AppHost.bridge(home, msg("ntv_util:user_login", USER, "logincb"));
        // Each path loads in place and is pushed onto the history, giving [login, resetpwd,
        // living, home].
        for (String inPlace : new String[] {"/m/login?r=1", "/m/resetpwd", "/m/living/7", "/m/home"}) {
            click(home, url(inPlace)); // logged in, live pages, the index tab's own link: loaded in place
            assertEquals(url(inPlace), AppHost.lastUrl(home));
            shadowOf(home.webView).pushEntryToHistory(url(inPlace));
        }
        // The WebView's key listener is read through View's private mListenerInfo.mOnKeyListener,
        // because the test must call it directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(home.webView, "mListenerInfo"), "mOnKeyListener");
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // the back key, pressed and released on the page
            keys.onKey(home.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // Back from the home entry returns to the previous entry, the live page, and starts no
        // activity.
        assertEquals(url("/m/living/7"), home.webView.getUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        main.findViewById(R.id.radio_button4).performClick();
        BaseWebViewActivity discover = tab(main);
        // After an SMS login link the tab ignores the index link, so the tab stays tab4.
        click(discover, url("/m/smslogin"));
        click(discover, url("/m/home")); // ignored during an SMS login
        assertEquals("tab4", main.getTabHost().getCurrentTabTag());
        click(discover, url("/m/student/index"));
        assertEquals(url("/m/student/index"), AppHost.lastUrl(discover));
        // The index link loads in place only on the index tab; from any other tab it selects tab1.
        click(discover, url("/m/home")); // on another tab the index link selects the index tab
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());
        HtmlBackActivity page = open(discover, "/m/register"); // outside the login screen: a page with Back
        click(page, url("/m/register")); // a page with Back has its own order
        assertEquals(url("/m/register"), AppHost.lastUrl(page));
        // The player opens from a page with Back, and the page stays open behind it.
        click(page, url("/m/course/mycourseindex?scid=3002"));
        next(BaiduPlayerViewActivity.class);
        assertFalse(page.isFinishing());
        // A tab link from a page with Back selects that tab and finishes the page.
        click(page, url("/m/course"));
        assertEquals("tab2", main.getTabHost().getCurrentTabTag());
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeMessagesAreParsedAndBadOnesIgnored() throws Exception {
        BaseWebViewActivity home = tab(main());
        String before = AppHost.lastUrl(home);
        // AppHost.bridge returns the prompt's result, and here it is null even for text that is
        // not a bridge message.
        assertNull(AppHost.bridge(home, "hello")); // every prompt is cancelled
        // A param that is not valid JSON is dropped, so no login is stored.
        AppHost.bridge(home, "yxtapp:ntv_util:user_login?param=notjson&CBPluginName=logincb");
        assertFalse(spf.getBoolean("ISLOGIN", false));
        AppHost.bridge(home, msg("ntv_util:req_down", "{\"id\":\"3001\"}", null));
        assertEquals("3001", next(DownLoadCacheActivity.class).getStringExtra("scid"));
        // A param that fails to parse still opens the download screen, with an empty scid.
        AppHost.bridge(home, "yxtapp:ntv_util:req_down?param=%7Bid");
        assertEquals("", next(DownLoadCacheActivity.class).getStringExtra("scid"));
        AppHost.bridge(home, msg("ntv_bar:set_navbar_share", "{\"allowRefresh\":false}", null)); // not set_navbar
        assertEquals(true, pullEnabled(home));
        // The pay_ali answer is given only when the callback is named "alipaycb", and pay_weixin
        // without a param shows no toast.
        AppHost.bridge(home, msg("ntv_util:pay_ali", "{\"param_ali\":\"a%3D1\"}", "othercb")); // not alipaycb: no answer
        AppHost.bridge(home, "yxtapp:ntv_util:pay_weixin");
        AppHost.bridge(home, msg("ntv_util:play_video", "{\"orgid\":\"1001\",\"uid\":\"404\",\"type\":\"cv\",\"islogined\":false}", "cb"));
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(before, AppHost.lastUrl(home));
        assertFalse(ShadowToast.showedToast("您还没有安装微信，请安装后再进行支付"));
        // A play_video message sent to a tab makes no "getplay" request; only play screens play.
        assertFalse(SchoolServer.start().requestLog.toString().contains("getplay")); // tabs do not play
        // A link to another host opens a page with Back. Bridge calls on it are ignored, and
        // file-URL access stays off in its settings.
        click(home, "http://other.example/m/notice/1"); // another site's page: its calls are not answered
        HtmlBackActivity other = next(HtmlBackActivity.class, true);
        AppHost.bridge(other, msg("ntv_util:user_login", USER, "logincb"));
        assertFalse(spf.getBoolean("ISLOGIN", false));
        assertFalse(other.webView.getSettings().getAllowFileAccessFromFileURLs() || other.webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void serverEnvelopesDecideWhatIsShown() throws Exception {
        SchoolServer server = SchoolServer.start();
        server.data().put("notice", ""); // code 0 without text: no notice, asked again next time
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        // Only the version dialog appears, because the notice is empty.
        DownloadHost.waitFor("the version dialog", () -> ShadowDialog.getShownDialogs().size() == 1);
        // "currenttime" stays 0, since no day is stored when there is no notice, and so the notice
        // is asked for again next time.
        assertEquals(0, spf.getInt("currenttime", 0));
        server.data().put("notice", "今晚维护");
        tab(main);
        DownloadHost.waitFor("the notice", () -> "今晚维护".equals(dialog("系统升级公告")));
        // Worked count: three home-tab starts make three version requests (four pieces when split)
        // but only two notice requests (three pieces). Once the notice has been shown its day is
        // stored, and the third start skips the notice request.
        tab(main); // once a day
        DownloadHost.waitFor("the version check", () -> server.requestLog.toString().split("getversion").length == 4);
        // The short sleep lets a late notice request be logged before the count is taken.
        Thread.sleep(200);
        assertEquals(3, server.requestLog.toString().split("sysupinfo").length);
        // getplay: a refusal toasts the server's message, an unknown type or an empty address toasts
        HtmlBackActivity page = open(home, "/m/cv/402");
        // Each row holds the bridge command, the item uid and the toast expected from the server's
        // getplay answer.
        String[][] plays = {{"play_video", "402", "请登录后学习"}, {"play_video", "451", "不支持此数据类型"}, {"play_doc", "452", "类型不支持"}};
        for (final String[] p : plays) {
            AppHost.bridge(page, msg("ntv_util:" + p[0], "{\"orgid\":\"1001\",\"uid\":\"" + p[1] + "\",\"type\":\"cv\",\"islogined\":false}", "cb"));
            DownloadHost.waitFor(p[2], () -> p[2].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void tabCodesWithoutConfigUseTheFallbackTabs() throws Exception {
        AppConfigManage.saveAppConfig(new AppConfig("offline.example", ""));
        FirstpageActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_buttonDefalt4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.radio_button1).getVisibility());
        BaseWebViewActivity home = tab(main);
        assertEquals("http://offline.example/m/home", AppHost.lastUrl(home));
        AppHost.bridge(home, "yxtapp:ntv_bar:set_toolbar_select"); // course: 22
        assertEquals("tabDefalt2", main.getTabHost().getCurrentTabTag());
        assertEquals("http://offline.example/m/course", AppHost.lastUrl(tab(main)));
        click(home, "http://offline.example/m/student"); // mine: 44
        assertEquals("tabDefalt4", main.getTabHost().getCurrentTabTag());
        BaseWebViewActivity mine = tab(main);
        AppHost.bridge(mine, msg("ntv_bar:set_navbar", "{\"allowRefresh\":false}", null)); // only with a config
        assertEquals(true, pullEnabled(mine));
        click(mine, "http://offline.example/m/login");
        AppHost.bridge(mine, msg("ntv_util:user_login", USER, "logincb")); // the tabs reload
        assertEquals("http://offline.example/m/student", AppHost.lastUrl(mine));
        // onNewIntent is protected, so it is called by reflection. The "index" extra "yes" selects
        // the first tab, whichever tab set is in use.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, new Intent().putExtra("index", "yes")));
        assertEquals("tabDefalt1", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void tabCodesWithConfig() throws Exception {
        FirstpageActivity main = main();
        BaseWebViewActivity home = tab(main);
        // With a config, showRadioButton(n) selects the tab tagged "tab" plus n, for n from 5 down
        // to 1.
        for (int code = 5; code >= 1; code--) {
            main.showRadioButton(code);
            assertEquals("tab" + code, main.getTabHost().getCurrentTabTag());
        }
        Intent cache = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab3")).getContentAsIntent(); // "cache_tab" 3
        assertEquals(DownLoadActivity.class.getName(), cache.getComponent().getClassName());
        // Each pair is the code given to changeRadioButton and the tab it selects; the codes are
        // not the tab numbers.
        int[][] changes = {{2, 5}, {3, 2}, {1, 1}}; // mine, course, index
        for (int[] c : changes) {
            home.changeRadioButton(c[0]);
            assertEquals("tab" + c[1], main.getTabHost().getCurrentTabTag());
        }
        main.showRadioButton(4);
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, new Intent().putExtra("index", "yes")));
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());
    }

    // ---- helpers ----

    private static String url(String path) {
        // Every path is made absolute against the default school domain, the same domain main()
        // compares against.
        return "http://school.example" + path;
    }

    private static String msg(String cmd, String json, String cb) throws Exception {
        // Example: msg("ntv_util:sys_info", "{}", "syscb") gives
        // "yxtapp:ntv_util:sys_info?param=%7B%7D&CBPluginName=syscb". A null callback leaves out
        // the CBPluginName part.
        return "yxtapp:" + cmd + "?param=" + URLEncoder.encode(json, "UTF-8") + (cb == null ? "" : "&CBPluginName=" + cb);
    }

    private static String homework(String id) throws Exception {
        return msg("ntv_util:open_native", "{\"ntvName\":\"homework_do\",\"stuhomeworkid\":\"" + id + "\"}", null);
    }

    /** A link into the app (twice-encoded page address, as the splash decodes it twice). */
    private static Intent link(String token, String path, String uid, boolean logined) throws Exception {
        // The token and userid are added only when a token is given. The page address is encoded
        // twice, so "/" becomes "%2F" and then "%252F".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("yxtapp://open?" + (token == null ? "" : "token=" + token + "&userid=20001&")
                + "url=" + URLEncoder.encode(URLEncoder.encode(url(path), "UTF-8"), "UTF-8") + "&type=cv&uid=" + uid + "&orgid=1001&islogined=" + logined));
    }

    private static void click(BaseWebViewActivity page, String url) {
        // A link click is faked by calling shouldOverrideUrlLoading directly, as the WebView
        // would. The idle then runs whatever the handler posted.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
        AppHost.idle();
    }

    /** A click on a link that opens a page with Back, which is then started. */
    private HtmlBackActivity open(BaseWebViewActivity from, String path) {
        click(from, url(path));
        return next(HtmlBackActivity.class, true);
    }

    /** A click on a link that the page loads in place, which the WebView keeps in its history. */
    private static void visit(BaseWebViewActivity page, String url) {
        click(page, url);
        // The URL pushed is the one actually loaded, so history holds what the page shows rather
        // than what was clicked.
        shadowOf(page.webView).pushEntryToHistory(AppHost.lastUrl(page));
    }

    /** The page has loaded; from now on its WebView reports page start and finish as a browser does. */
    private static void loaded(BaseWebViewActivity page) {
        // Only after these calls do the WebView's getUrl and history match the page, which Back
        // handling and the bind page's finish check rely on.
        shadowOf(page.webView).pushEntryToHistory(AppHost.lastUrl(page));
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, AppHost.lastUrl(page), null);
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, AppHost.lastUrl(page));
        shadowOf(page.webView).performSuccessfulPageLoadClientCallbacks();
    }

    /** The ntvCB answer the page got last. */
    private static JSONObject callback(final BaseWebViewActivity page) throws Exception {
        // The callback is read from the page's last load: the text between "('" and "')" in the
        // javascript: URL, URL-decoded, and then parsed as JSON.
        DownloadHost.waitFor("ntvCB", () -> AppHost.lastUrl(page).startsWith("javascript:"));
        String js = AppHost.lastUrl(page);
        return new JSONObject(URLDecoder.decode(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")), "UTF-8"));
    }

    private static Object pullEnabled(BaseWebViewActivity page) {
        // pullEnabled is a private field of the pull-to-refresh view, read by reflection.
        return ReflectionHelpers.getField(page.mPullToRefreshWebView, "pullEnabled");
    }

    /** Launcher start: the splash, then the main screen once the tab bar config (if any) and its icons arrived. */
    private FirstpageActivity main() throws Exception {
        // The splash is started with the launcher intent, just as the system would start it.
        AppHost.start(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The wait ends once the tab bar data has arrived without error, or right away when the
        // saved domain is not the default, where no config is awaited.
        DownloadHost.waitFor("the tab bar", () -> !App.getInstance().getTabBarDataError()
                || !AppConfigManage.getAppConfig().getDomain().equals("school.example"));
        // Advancing past the splash delay queues the main screen, and startNext starts it.
        AppHost.advance(5000);
        FirstpageActivity main = (FirstpageActivity) AppHost.startNext();
        final View tab1 = main.findViewById(R.id.radio_button1);
        // Icons load after the tab bar data, and the first configured button becomes visible only
        // once they have arrived, unless the tab bar load failed.
        DownloadHost.waitFor("the tab icons", () -> App.getInstance().getTabBarDataError() || tab1.getVisibility() == View.VISIBLE);
        return main;
    }

    /** The current tab's page, started as the TabHost would start it. */
    private static BaseWebViewActivity tab(FirstpageActivity main) throws Exception {
        // Each tab spec's content is an intent, and the activity class is read from that intent's
        // component, just as the TabHost would start it.
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return (BaseWebViewActivity) AppHost.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static ActivityController<Tab1Activity> tabController(FirstpageActivity main) {
        // A controller is returned so the test can drive the tab's lifecycle, as the bind-phone
        // test does with pause, stop and restart.
        ActivityController<Tab1Activity> tab = Robolectric.buildActivity(Tab1Activity.class,
                shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
        AppHost.idle();
        return tab;
    }

    /** The intent of the activity the app started last, which must be of the type. */
    private Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once; an empty queue makes this line throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Activity> T next(Class<T> type, boolean start) {
        // The intent taken from the queue is the one used to start the activity, so its extras
        // reach it unchanged.
        return AppHost.start(type, next(type));
    }

    private static List<String> menu(DialogActivity menu) {
        // The names come from the menu list's adapter in display order, so the assertions also
        // check the order.
        ListView list = (ListView) menu.findViewById(R.id.menuList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MenuData) list.getAdapter().getItem(i)).getMenuName());
        }
        return names;
    }

    private static void pick(DialogActivity menu, String name) {
        ((ListView) menu.findViewById(R.id.menuList)).performItemClick(null, menu(menu).indexOf(name), 0);
        AppHost.idle();
    }

    /** The message of the shown dialog whose title starts so, or null. */
    private static String dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is cast to AlertDialog. A null title becomes "null" through
            // String.valueOf and so cannot match a real prefix.
            if (String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith(title)) {
                return String.valueOf(shadowOf((AlertDialog) d).getMessage());
            }
        }
        return null;
    }

    private void assertLoggedOut(BaseWebViewActivity page) {
        // The defaults "x" and true make a removed key fail the check: logging out has to store
        // empty values, not remove them.
        assertEquals("", spf.getString("TOKEN", "x"));
        assertEquals("", spf.getString("USERID", "x"));
        assertFalse(spf.getBoolean("ISLOGIN", true));
        // Pending work is run before the push alias is read, so a clear that was posted has taken
        // effect.
        AppHost.idle();
        assertEquals("", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
        assertFalse(page.webView.getSettings().getUserAgentString().contains("token/"));
    }
}
