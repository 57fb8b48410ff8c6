/*
 * Drives MainActivity's download list by tapping rows. A first tap starts the row's download, a
 * second pauses it and a third resumes it from the partial file. The status label, the progress
 * bar, the server's Range log and the decrypted file are checked along the way.
 */
package com.galleren.myvideo.downloadmodule;

import static com.galleren.myvideo.download.DownloadHost.drainWorkers;
import static com.galleren.myvideo.download.DownloadHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadFileUtil;
import com.galleren.myvideo.download.DownloadHost;
import com.galleren.myvideo.util.FileEnDecryptManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ListView list;

    @Test
    public void tappingARowDownloadsItWithProgressAndPausesAndResumesIt() throws Exception {
        SchoolServer server = DownloadHost.setUp();
        // setup() takes the activity through create, start, resume and layout, so the list's rows
        // exist as child views.
        list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_view);
        assertEquals(5, list.getCount());
        assertEquals("3-120525102335V5.jpg", text(1, R.id.download_name));
        assertEquals("未下载", text(0, R.id.download_status));
        String url = "http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/565da31678cea013beb3f22260cb5e83_135809457.mp4";
        File file = new File(DownloadFileUtil.getDownloadFilePathByUrl(url));

        tap(3);
        // The wait needs both a progress value above zero and the running label, so the pause tap
        // lands on a transfer under way.
        waitFor("progress", () -> progress(3) > 0 && "下载中".equals(text(3, R.id.download_status)));
        tap(3);
        assertEquals("暂停中", text(3, R.id.download_status));
        // Waits for the worker to stop writing before the partial length is measured; that length
        // must stay below the full 614400 bytes.
        drainWorkers();
        long partial = file.length();
        assertTrue(partial > 0 && partial < 614400);

        tap(3);
        waitFor("finished", () -> "下载完成".equals(text(3, R.id.download_status)));
        assertEquals(100, progress(3));
        // The resumed request starts exactly at the paused file's length.
        assertTrue(server.requestLog.contains("GET " + url + " bytes=" + partial + "-"));
        drainWorkers();
        FileEnDecryptManager.getInstance().Initdecrypt(file.getPath());
        assertArrayEquals(server.fileContent(url), Files.readAllBytes(file.toPath()));
        FileEnDecryptManager.getInstance().clear();
    }

    private void tap(int row) {
        // getChildAt counts the rows on screen, which match list positions here only because the
        // list is not scrolled; idle then runs what the click posts.
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int progress(int row) {
        return ((ProgressBar) list.getChildAt(row).findViewById(R.id.download_progress)).getProgress();
    }
}
