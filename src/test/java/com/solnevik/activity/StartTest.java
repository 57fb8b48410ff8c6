/*
 * Runs the app's start under Robolectric: the splash from its launcher intent, the domain screen
 * on a first start, and the main screen with the tab bar the school server sends. launch drives
 * the splash and returns whichever screen it started. serverTabs waits until the asynchronously
 * drawn tab bar appears, and tabIntent reads a tab's content intent without starting it. The tests
 * cover the saved-domain route, each server tab's label, icon and page, a tab missing its selected
 * icon, the four fallback tabs when the config fails, tab switching, and the double back press
 * that leaves. AppHost.setUp(true) or setUp(false) decides whether a domain is saved before the
 * start.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.App;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;
import com.solnevik.entity.TabData;
import com.solnevik.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The start (splash, domain screen, main screen) and the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The launcher intent, the splash's time, then the screen it opened. */
    private static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppHost.start(WelcomeActivity.class, launcher);
        // The welcome view confirms the splash's own layout is showing before any time passes.
        assertNotNull(splash.findViewById(R.id.welcome));
        // After 5000 ms the splash must be finishing; the screen it chose is then read as the next
        // started activity.
        AppHost.advance(5000);
        assertTrue(splash.isFinishing());
        return AppHost.startNext();
    }

    /** Waits until the main screen has drawn the server's tab bar. */
    private static FirstpageActivity serverTabs(Activity main) throws Exception {
        // The first server button turns visible only once the server's tabs are drawn; without the
        // config the fallback buttons show instead, as withoutTheConfigTheFourFallbackTabsShow
        // checks.
        final RadioButton first = (RadioButton) main.findViewById(R.id.radio_button1);
        DownloadHost.waitFor("the server's tab bar", () -> first.getVisibility() == View.VISIBLE);
        return (FirstpageActivity) main;
    }

    private static Intent tabIntent(FirstpageActivity main, String tag) {
        // Both shadows are needed: the TabHost's shadow finds the spec by tag, and the spec's
        // shadow exposes its content intent.
        return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void firstStartAsksForTheDomainAndOpensTheMainScreen() throws Exception {
        // No saved domain, so the splash must open the domain screen, GotoDomain.
        AppHost.setUp(false);
        GotoDomain domainScreen = (GotoDomain) launch();
        ((EditText) domainScreen.findViewById(R.id.domain_edit)).setText(AppHost.domain());
        domainScreen.findViewById(R.id.domain_confirm).performClick();
        // The main screen starts only some time after the confirm click, so the test polls for a
        // started activity instead of reading it at once.
        DownloadHost.waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        FirstpageActivity main = serverTabs(AppHost.startNext());
        // Confirming must save the typed domain in the app config, load the tab data without error
        // and hide the fallback bar.
        assertEquals(AppHost.domain(), AppConfigManage.getAppConfig().getDomain());
        assertFalse(App.getInstance().getTabBarDataError());
        assertEquals(View.GONE, main.findViewById(R.id.radio_buttonDefalt1).getVisibility());
    }

    @Test
    public void splashGoesByTheSavedDomain() throws Exception {
        AppHost.setUp(true);
        // A saved domain sends the splash to the main screen.
        assertTrue(launch() instanceof FirstpageActivity);
        // Once the config is overwritten with this AppConfig, a second launch must go back to the
        // domain screen.
        AppConfigManage.saveAppConfig(new AppConfig("", ""));
        assertTrue(launch() instanceof GotoDomain);
    }

    @Test
    public void mainScreenShowsTheServersTabsAndEachOpensItsPage() throws Exception {
        AppHost.setUp(true);
        FirstpageActivity main = serverTabs(launch());
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button5};
        // cache_tab holds the 1-based slot of the tab that is the cache screen, so slot 2 means
        // the second button; the test needs at least two server tabs and a slot above 0.
        int cacheSlot = new SharedPreferencesUtil(main).getInt("cache_tab", 0);
        assertTrue(App.getInstance().getListTabData().size() > 1);
        assertTrue(cacheSlot > 0);
        // Tab i maps to radio_button(i+1), so the buttons array limits this check to five server
        // tabs.
        for (int i = 0; i < App.getInstance().getListTabData().size(); i++) {
            TabData tab = (TabData) App.getInstance().getListTabData().get(i);
            RadioButton button = (RadioButton) main.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            // Each button shows the tab's short name, and compound drawable [1], the top one,
            // holds its icon.
            assertEquals(tab.getShortName(), button.getText().toString());
            assertNotNull(button.getCompoundDrawables()[1]);
            Intent content = tabIntent(main, "tab" + (i + 1));
            // The cache slot's content is DownLoadActivity, which is not a web page; every other
            // tab is started and must load its own link URL.
            if (i + 1 == cacheSlot) {
                assertEquals(DownLoadActivity.class.getName(), content.getComponent().getClassName());
            } else {
                BaseWebViewActivity page = AppHost.start(
                        Class.forName(content.getComponent().getClassName()).asSubclass(BaseWebViewActivity.class), content);
                assertEquals(tab.getLinkUrl(), AppHost.lastUrl(page));
            }
        }
    }

    @Test
    public void aTabWithoutASelectedIconIsFetchedOnceAndTheBarIsBuilt() throws Exception {
        AppHost.setUp(true);
        // The change is made on the data the server answers from, so the finally block restores
        // the old value for later tests.
        JSONObject third = SchoolServer.start().data().getJSONObject("tabbar").getJSONArray("tabs").getJSONObject(2);
        Object selected = third.get("selectedImageUrl");
        third.put("selectedImageUrl", ""); // the server gives the third tab no selected icon
        try {
            FirstpageActivity main = (FirstpageActivity) launch();
            // Button 5 showing means the whole bar is built despite the empty icon address.
            DownloadHost.waitFor("the last tab", () -> main.findViewById(R.id.radio_button5).getVisibility() == View.VISIBLE);
            // The 500 ms real sleep gives background work time to finish, and idle then runs what
            // it posted; exactly one toast must have been shown over the whole start.
            Thread.sleep(500);
            AppHost.idle();
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            third.put("selectedImageUrl", selected);
        }
    }

    @Test
    public void withoutTheConfigTheFourFallbackTabsShow() throws Exception {
        AppHost.setUp(false);
        // The app cannot load the tab config for this domain from the test server, so
        // getTabBarDataError turns true and the fallback bar is used.
        AppConfigManage.saveAppConfig(new AppConfig("no-school.example", ""));
        FirstpageActivity main = (FirstpageActivity) launch();
        assertTrue(App.getInstance().getTabBarDataError());
        for (int id : new int[] {R.id.radio_buttonDefalt1, R.id.radio_buttonDefalt2, R.id.radio_buttonDefalt3, R.id.radio_buttonDefalt4}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.radio_button1).getVisibility());
        assertEquals(DownLoadActivity.class.getName(), tabIntent(main, "tabDefalt3").getComponent().getClassName());
        Tab2Activity course = AppHost.start(Tab2Activity.class, tabIntent(main, "tabDefalt2"));
        assertEquals("http://no-school.example/m/course", AppHost.lastUrl(course));
    }

    @Test
    public void tappingATabSwitchesToItAndBackTwiceLeaves() throws Exception {
        AppHost.setUp(true);
        FirstpageActivity main = serverTabs(launch());
        // Clicking a server button switches the TabHost to the matching "tabN" tag.
        main.findViewById(R.id.radio_button2).performClick();
        assertEquals("tab2", main.getTabHost().getCurrentTabTag());
        main.findViewById(R.id.radio_button1).performClick();
        assertEquals("tab1", main.getTabHost().getCurrentTabTag());

        // The first back press only toasts and keeps the screen. A press after the 2100 ms pause
        // counts as a first press again, and only a second press straight after it finishes the
        // screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen times the two presses by the wall clock
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
