package com.solnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.activity.BaseWebViewActivity;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import schoolserver.SchoolServer;

/** The host's part for the app's screens: the server replacement as proxy, a saved school domain, what a page sends. */
public final class AppHost {

    /** The device of DownloadHost, the server as proxy; with a domain, the school's domain is saved as GotoDomain saves it. */
    public static SchoolServer setUp(boolean withDomain) {
        // Same device and server as DownloadHost; only the saved domain is added here.
        SchoolServer server = DownloadHost.setUp();
        if (withDomain) {
            AppConfigManage.saveAppConfig(new AppConfig(domain(), ""));
        }
        return server;
    }

    /** The school domain that the server replacement answers for. */
    public static String domain() {
        // Read from the server's data, so tests follow whatever domain that data names.
        return SchoolServer.start().data().optJSONObject("school").optString("domain");
    }

    /** Starts an activity as the system would, with its intent, and runs what it posts. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the app asked the system to start last (null: none). */
    public static Activity startNext() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent must name its component explicitly; the class is loaded from that name.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the device's clock, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A page's bridge call: window.prompt(message) as the page the screen shows sends it; returns what the app answers the prompt. */
    public static String bridge(BaseWebViewActivity activity, String message) {
        WebView page = activity.mPullToRefreshWebView.getRefreshableView();
        // A one-element array, so the anonymous receiver can hand the answer back; it stays null
        // if the app never completes the prompt.
        final String[] answer = {null};
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The prompt goes through the WebView's own WebChromeClient, as a page's window.prompt
        // would.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "", result);
        // Work the app posts while handling the prompt runs before the answer is returned.
        idle();
        return answer[0];
    }

    /** The URL (or javascript: callback) the activity's WebView loaded last. */
    public static String lastUrl(BaseWebViewActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
