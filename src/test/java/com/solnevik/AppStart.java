/*
 * Walks the app the way a user would from launch and dumps every screen it reaches. start chains
 * AppHost calls: each startNext takes the intent the previous screen fired, the domain entry and
 * tab screens get their own handling, and the walk ends once no further activity has been started.
 * show prints a screen's visible texts recursively and draws its decor view into a PNG, which
 * needs the native graphics mode set on the class.
 */
package com.solnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.activity.BaseWebViewActivity;
import com.solnevik.activity.FirstpageActivity;
import com.solnevik.activity.GotoDomain;
import com.solnevik.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import schoolserver.SchoolServer;

/**
 * Starts the program under Robolectric: mvn -q test -Dtest=AppStart [-Dapp.activity=class].
 * Starts the school server replacement (the JVM's proxy points at it), launches the launcher
 * intent, lets the splash run, follows each screen the app starts (typing the server's domain on
 * the domain screen) and prints each with its visible texts and the WebView's URL; a PNG of each
 * window goes to target/screens/. With -Dapp.activity it opens that activity instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Only the device and the server are set up here; unlike AppHost.setUp(true), no school
        // domain is saved beforehand.
        SchoolServer server = DownloadHost.setUp();
        System.out.println("school server: 127.0.0.1:" + server.port() + " (http.proxyHost/http.proxyPort)");
        String name = System.getProperty("app.activity");
        if (name != null) {
            // The chosen activity gets an empty intent, so it sees no extras.
            show(AppHost.start(Class.forName(name).asSubclass(Activity.class), new Intent()));
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = AppHost.start(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(screen);
        // Lets 5000 ms pass on the looper's clock, so delayed work posted by the welcome screen
        // runs and can start the next screen.
        AppHost.advance(5000);
        // getNextStartedActivity consumes the intent it returns, so each screen is started once
        // and the loop stops when none is left.
        while ((screen = AppHost.startNext()) != null) {
            if (screen instanceof GotoDomain) {
                ((EditText) screen.findViewById(R.id.domain_edit)).setText(AppHost.domain());
                show(screen);
                screen.findViewById(R.id.domain_confirm).performClick();
                // peek leaves the intent where it is, so the next pass of the loop still starts
                // that screen.
                DownloadHost.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            } else if (screen instanceof FirstpageActivity) {
                final View tab1 = screen.findViewById(R.id.radio_button1);
                // The screenshot is taken only after the tab bar has become visible.
                DownloadHost.waitFor("the tab bar", () -> tab1.getVisibility() == View.VISIBLE);
                show(screen);
                TabHost tabs = ((FirstpageActivity) screen).getTabHost();
                // The current tab's content intent is started as an activity of its own, so that
                // tab's screen is printed and drawn too.
                Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
                show(AppHost.start(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab));
            } else {
                show(screen);
            }
        }
    }

    /** Prints the activity and its visible texts; writes target/screens/<activity>.png. */
    static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        if (activity instanceof BaseWebViewActivity) {
            System.out.println("   WebView: " + AppHost.lastUrl((BaseWebViewActivity) activity));
        }
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if the width
        // or the height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by simple class name, so a second screen of the same class overwrites
        // the earlier PNG.
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("   screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // EditText is a TextView, so typed text such as the entered domain is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
