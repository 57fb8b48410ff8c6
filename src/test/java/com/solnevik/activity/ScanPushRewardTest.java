/*
 * Drives the app under Robolectric from its launcher intent into a tab page, then checks three
 * things: a QR scan requested over the page bridge opens the scanned address, JPush broadcasts
 * show a banner screen or open a page, and the tip screen toasts the chosen amount. tab builds the
 * shared route of splash, main screen and the chosen tab's content intent started as a
 * BaseWebViewActivity; open, the scan tests and other test classes build on it. scan answers for
 * the scanner by feeding its result straight back to the page through the shadow, so each scan
 * test reads the next started activity right after it.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.zalterix.library.zxing.activity.CaptureActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** QR scan, the push screens and the tip screen, and pushes through the receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPushRewardTest {

    /** The program from its launcher intent to the page of a tab (null: the one it shows first; the school's domain saved). */
    public static BaseWebViewActivity tab(String tag) throws Exception {
        // true saves the school's domain first, so the splash goes to the main screen rather than
        // the domain screen; StartTest.splashGoesByTheSavedDomain checks both routes.
        AppHost.setUp(true);
        // The launcher intent comes from the package manager, so the splash starts as it would
        // from the home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.start(WelcomeActivity.class, launcher);
        // 5000 ms covers the splash's wait; StartTest checks the splash is finishing by then, so
        // startNext finds the screen it opened.
        AppHost.advance(5000);
        final FirstpageActivity main = (FirstpageActivity) AppHost.startNext();
        // The tab bar appears only once the server's tabs have been drawn, which happens
        // asynchronously, so the test polls for the first server button before reading the
        // TabHost's specs.
        DownloadHost.waitFor("the tab bar", () -> main.findViewById(R.id.radio_button1).getVisibility() == View.VISIBLE);
        TabHost tabs = main.getTabHost();
        // A null tag takes the current tab's tag. The spec's content intent is read through the
        // shadows instead of letting TabHost start it, so the page can be started here and
        // returned.
        Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tag == null ? tabs.getCurrentTabTag() : tag)).getContentAsIntent();
        // The intent's component class decides the activity; asSubclass throws ClassCastException
        // for a tab whose screen is not a BaseWebViewActivity, such as the cache tab's
        // DownLoadActivity seen in StartTest.
        return AppHost.start(Class.forName(tab.getComponent().getClassName()).asSubclass(BaseWebViewActivity.class), tab);
    }

    /** The running program starts a screen by its intent (the tip screen has no menu item). */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        // A running tab page is needed as the context that starts the screen.
        BaseWebViewActivity running = tab(null);
        running.startActivity(new Intent(running, screen));
        // startNext returns the screen for the intent that startActivity just recorded.
        return AppHost.startNext();
    }

    /** The page asks for a scan; the scanner screen opens with the domain and its result comes back as the scanner gives it. */
    private static void scan(BaseWebViewActivity page, int resultCode, String result) throws Exception {
        // The bridge message asks for the scanner; param is the URL-encoded empty JSON object and
        // CBPluginName names the callback.
        AppHost.bridge(page, "yxtapp:ntv_bar:open_scan?param=%7B%7D&CBPluginName=scan");
        Activity scanner = AppHost.startNext();
        assertTrue(scanner instanceof CaptureActivity);
        // The scanner must be handed the saved domain as its "domain" extra.
        assertEquals(AppHost.domain(), scanner.getIntent().getStringExtra("domain"));
        // receiveResult delivers the answer to the page's onActivityResult for the request that
        // started the scanner; a null result sends no data intent, as when a scan is cancelled.
        shadowOf(page).receiveResult(scanner.getIntent(), resultCode, result == null ? null : new Intent().putExtra("scan_result", result));
        // idle runs what the result handler posted, so any screen it opens is already recorded
        // when the caller calls startNext.
        AppHost.idle();
    }

    @Test
    public void scannedCodeOpensItsPage() throws Exception {
        BaseWebViewActivity tab = tab(null);
        // An address on the saved domain; the scan must open it in an HtmlBackActivity loading
        // exactly this URL.
        String url = "http://" + AppHost.domain() + "/m/course/detail?id=301";
        scan(tab, Activity.RESULT_OK, url);
        HtmlBackActivity page = (HtmlBackActivity) AppHost.startNext();
        assertEquals(url, AppHost.lastUrl(page));
    }

    /** A push as JPush sends it: its broadcast reaches the manifest's receiver; returns the screen that the app starts (null: none). */
    public static Activity push(String action, String key, String value) throws Exception {
        // The broadcast carries a single extra under the given key, just as the JPush action names
        // it, and reaches the receiver registered in the manifest.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(key, value));
        // idle lets the receiver finish, so startNext sees the screen it started, or null when it
        // started none.
        AppHost.idle();
        return AppHost.startNext();
    }

    @Test
    public void pushMessagesShowInTheBannerAndAnOpenedNotificationOpensItsPage() throws Exception {
        tab(null);
        // Two texts are sent in turn, so each push must get its own banner showing its own text.
        for (String text : new String[] {"明天的课改到下午三点", "作业已批改"}) {
            Activity banner = push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, text);
            View layout = banner.findViewById(R.id.layout);
            assertEquals(text, ((TextView) banner.findViewById(R.id.tv_jpush_content)).getText().toString());
            assertTrue(layout.isShown());
            // The banner must still be up after 2000 ms, and by 4000 ms its layout must be GONE
            // and the screen finishing, so it closes somewhere between those two times.
            AppHost.advance(2000);
            assertFalse(banner.isFinishing());
            AppHost.advance(2000);
            assertEquals(View.GONE, layout.getVisibility());
            assertTrue(banner.isFinishing());
        }
        String url = "http://" + AppHost.domain() + "/m/notice/detail?id=7";
        // An opened notification carries its target in the url field of the extra JSON and must
        // open a PushHtmlBackActivity at that address.
        PushHtmlBackActivity page = (PushHtmlBackActivity) push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}");
        assertEquals(url, AppHost.lastUrl(page));
        // The toolbar's back button finishes the pushed page.
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
        // An extra JSON with no url field must open no screen at all, so push returns null.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{}"));
    }

    @Test
    public void tipScreenToastsTheAmountAndCloses() throws Exception {
        // The tip screen is reached by intent from a running tab page, because no menu item leads
        // to it.
        Activity tip = open(ARewardActivity.class);
        // The buttons and amounts are paired by index: each preset must toast its own amount as
        // plain digits, here 2, 3 and 5.
        int[] buttons = {R.id.money2, R.id.money3, R.id.money5};
        String[] amounts = {"2", "3", "5"};
        for (int i = 0; i < buttons.length; i++) {
            tip.findViewById(buttons[i]).performClick();
            assertEquals(amounts[i], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) tip.findViewById(R.id.edit_money)).setText("20");
        tip.findViewById(R.id.money_other).performClick();
        assertEquals("20", ShadowToast.getTextOfLatestToast());
        tip.findViewById(R.id.exit).performClick();
        assertTrue(tip.isFinishing());
        // Closing must set the fade-out animation as the pending exit transition.
        assertEquals(R.anim.dialog_alpha_out, shadowOf(tip).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void scanCancelledOrEmptyOpensNothingAndOnAPageOpensThere() throws Exception {
        BaseWebViewActivity tab = tab(null);
        // A cancelled scan gets no data intent, and a scan returning an empty string is accepted
        // but must open nothing either.
        scan(tab, Activity.RESULT_CANCELED, null);
        assertNull(AppHost.startNext());
        scan(tab, Activity.RESULT_OK, "");
        assertNull(AppHost.startNext());
        // A tapped link on the tab page opens the course detail in an HtmlBackActivity, which
        // gives the test a second kind of page to scan from.
        shadowOf(tab.webView).getWebViewClient().shouldOverrideUrlLoading(tab.webView, "http://" + AppHost.domain() + "/m/course/detail?id=301");
        HtmlBackActivity page = (HtmlBackActivity) AppHost.startNext();
        String second = "http://" + AppHost.domain() + "/m/cv/401";
        // On an HtmlBackActivity the scanned address loads in that same page instead of starting a
        // new screen, so its last URL becomes the scanned one.
        scan(page, Activity.RESULT_OK, second);
        assertNull(AppHost.startNext());
        assertEquals(second, AppHost.lastUrl(page));
    }

    @Test
    public void tipNeedsAnAmountAboveZero() throws Exception {
        // The tip screen is started directly here, without the splash or the main screen.
        AppHost.setUp(true);
        ARewardActivity tip = AppHost.start(ARewardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ARewardActivity.class));
        EditText amount = (EditText) tip.findViewById(R.id.edit_money);
        // With the field empty the custom button only toasts a prompt; with 0 it toasts a
        // different message, so the amount must be a number above zero.
        tip.findViewById(R.id.money_other).performClick();
        assertEquals("请输入金额后再进行操作!", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        tip.findViewById(R.id.money_other).performClick();
        assertEquals("打赏金额必须大于0!", ShadowToast.getTextOfLatestToast());
    }
}
