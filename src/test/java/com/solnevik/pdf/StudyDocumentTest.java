/*
 * Robolectric tests for document lessons. A tab page asks for play_doc through the bridge, and the
 * app starts the PDF download screen when the file is not cached, followed by the reader. open
 * walks that chain, and scroll moves the DocumentView that document finds in the reader's views
 * and returns the page toast. The tests cover a single download, the remembered furthest page,
 * study time kept locally and on the server, a damaged cached file, the mobile-data prompt and
 * error toasts. Each test stops the server afterwards.
 */
package com.solnevik.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadHost;
import com.poqop.document.DocumentView;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.solnevik.activity.BaseWebViewActivity;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.entity.StudyModule;
import com.solnevik.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import schoolserver.SchoolServer;

import static com.solnevik.activity.StudyPlayerTest.leave;
import static com.solnevik.activity.StudyPlayerTest.lesson;
import static com.solnevik.activity.StudyPlayerTest.started;
import static com.solnevik.activity.StudyPlayerTest.tabPage;

/** A document lesson opened from a page in the PDF reader; rules of the page memory and study time. */
@RunWith(RobolectricTestRunner.class)
public class StudyDocumentTest {

    @After
    public void freshServer() {
        SchoolServer.stop();
    }

    /** The page asks for a document; the app opens the reader, downloading the file first when it is not cached. */
    private static BaseViewerActivity open(BaseWebViewActivity page, String uid, boolean cached) throws Exception {
        AppHost.bridge(page, lesson("play_doc", uid, true));
        Intent intent = started();
        // An uncached document first opens PdfDownLoadActivity; once that screen has been started,
        // the reader is the next started activity.
        if (!cached) {
            assertEquals(PdfDownLoadActivity.class.getName(), intent.getComponent().getClassName());
            AppHost.start(PdfDownLoadActivity.class, intent);
            intent = started();
        }
        assertEquals(BaseViewerActivity.class.getName(), intent.getComponent().getClassName());
        BaseViewerActivity reader = AppHost.start(BaseViewerActivity.class, intent);
        // Advancing 1100 ms lets the reader's delayed page-number toast appear, the same delay
        // scroll uses.
        AppHost.advance(1100);
        return reader;
    }

    /**
     * A depth-first search of the view tree that returns the first DocumentView, or null when
     * there is none.
     */
    private static DocumentView document(View view) {
        if (view instanceof DocumentView) {
            return (DocumentView) view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DocumentView found = document(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user scrolls the document to y; the page number shows a second later. */
    private static String scroll(BaseViewerActivity reader, int y) {
        document(reader.getWindow().getDecorView()).scrollTo(0, y);
        AppHost.advance(1100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playDocDownloadsThePdfOnceAndTheReaderShowsItsPages() throws Exception {
        BaseWebViewActivity page = tabPage(true);
        BaseViewerActivity reader = open(page, "403", false);
        assertEquals("2.1 讲义", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        assertEquals("1/3", ShadowToast.getTextOfLatestToast());
        // Scrolling to Integer.MAX_VALUE is expected to land on the last page, 3/3.
        assertEquals("3/3", scroll(reader, Integer.MAX_VALUE));
        StudyModule module = (StudyModule) reader.getIntent().getSerializableExtra("STUDYMODULE");
        assertEquals("403", module.uid);
        assertTrue(new File(reader.getIntent().getData().getPath()).isFile());
        reader.findViewById(R.id.back).performClick();
        assertTrue(reader.isFinishing());
        leave(reader);

        // split with -1 keeps trailing empty pieces, so n occurrences give n+1 pieces: "a403.pdf
        // b403.pdf" yields 3 pieces, counted as 2 downloads.
        int downloads = SchoolServer.start().requestLog.toString().split("403.pdf", -1).length - 1;
        open(page, "403", true);
        // Reopening from the cache must add no request for 403.pdf.
        assertEquals(downloads, SchoolServer.start().requestLog.toString().split("403.pdf", -1).length - 1);
    }

    @Test
    public void theReaderReopensAtTheFurthestPageAndTracksStudyTime() throws Exception {
        BaseWebViewActivity page = tabPage(true);
        BaseViewerActivity reader = open(page, "403", false);
        assertEquals("3/3", scroll(reader, Integer.MAX_VALUE));
        // Going back to the top shows 1/3, but the furthest page reached stays 3.
        assertEquals("1/3", scroll(reader, 0));
        AppHost.advance(60000);
        // A 60 s advance is stored locally as a ts of "60" seconds.
        assertEquals("60", new DBHelperDaoImp(reader).getLocalProgress("403").getTs());
        leave(reader);
        // After leaving, shared preferences keep the furthest page under the lesson uid.
        assertEquals(3, new SharedPreferencesUtil(reader).getInt("403", -1));
        DownloadHost.waitFor("the study time", () -> progress().get("20001|403") != null);
        // The server's total is 62 seconds within 2, which allows for the extra clock advances
        // around the 60 s of reading.
        assertEquals(62, progress().get("20001|403"), 2);

        BaseViewerActivity again = open(page, "403", true);
        // Reopening from the cache toasts the remembered page 3/3.
        assertEquals("3/3", ShadowToast.getTextOfLatestToast());
        assertEquals(1, document(again.getWindow().getDecorView()).getCurrentPage());
    }

    @Test
    public void aDamagedCachedDocumentToastsAndItsReaderCloses() throws Exception {
        BaseWebViewActivity page = tabPage(true);
        BaseViewerActivity reader = open(page, "403", false);
        leave(reader);
        // Overwriting the cached file with only a PDF header keeps it present, so no download
        // happens, but it cannot be opened.
        Files.write(new File(reader.getIntent().getData().getPath()).toPath(), "%PDF-1.4".getBytes("US-ASCII"));
        AppHost.bridge(page, lesson("play_doc", "403", true));
        // Calling create alone is enough: the reader finishes during onCreate and toasts.
        ActivityController<BaseViewerActivity> damaged = Robolectric.buildActivity(BaseViewerActivity.class, started()).create();
        assertTrue(damaged.get().isFinishing());
        assertEquals("打开文档失败！", ShadowToast.getTextOfLatestToast());
        damaged.destroy();
    }

    @Test
    public void onMobileDataTheDownloadWaitsForConsentAndMissingDocumentsToast() throws Exception {
        BaseWebViewActivity page = tabPage(true);
        DownloadHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        AppHost.bridge(page, lesson("play_doc", "412", true));
        // The dialog showing before the prompt is kept so the wait can detect when a different
        // dialog becomes the latest.
        Dialog update = ShadowDialog.getLatestDialog();
        DownloadHost.waitFor("the mobile data prompt", () -> ShadowDialog.getLatestDialog() != update);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("停止播放", ((TextView) prompt.findViewById(R.id.btn_left)).getText().toString());
        // The left button stops, so no download screen starts.
        prompt.findViewById(R.id.btn_left).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppHost.bridge(page, lesson("play_doc", "412", true));
        DownloadHost.waitFor("the prompt again", () -> ShadowDialog.getLatestDialog() != prompt);
        // The right button consents, and the download screen starts for lesson 412.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent download = started();
        assertEquals(PdfDownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("1.2 语法速查", ((StudyModule) download.getSerializableExtra("STUDYMODULE")).title);

        // Each uid is paired with the toast the app must show for it; the loop waits for that
        // exact text.
        String[][] mistakes = {{"452", "类型不支持"}, {"451", "不支持此数据类型"}};
        for (String[] m : mistakes) {
            AppHost.bridge(page, lesson("play_doc", m[0], true));
            DownloadHost.waitFor("the answer for " + m[0], () -> m[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> progress() {
        // Server study time keyed as "userId|uid", for example "20001|403", with seconds as the
        // value.
        return (Map<String, Integer>) SchoolServer.start().state.get("progress");
    }
}
