/*
 * Exercises the download manager end to end against the school server replacement. Each test adds
 * tasks for URLs under the flag id "course-1" and records the listener callbacks in events and
 * progress. It waits with waitFor on a visible result and then calls drainWorkers, so no worker is
 * still writing when the assertions run or when the next setUp resets the singletons. The checks
 * cover start order, error codes, status values, Range requests in the server's log, the encrypted
 * files on the card and what survives a simulated process restart.
 */
package com.galleren.myvideo.download;

import static com.galleren.myvideo.download.DownloadHost.drainWorkers;
import static com.galleren.myvideo.download.DownloadHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.galleren.myvideo.download.database.DownloadDbManager;
import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.util.FileEnDecryptManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The progress and file-length assertions expect this file at 307200 bytes (300 × 1024).
     */
    static final String VIDEO = "http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/565da31678cea013beb3f22260cb5e83_135809457_s.mp4";
    static final String IMAGE = "http://img.daimg.com/uploads/allimg/120525/3-120525102335V5.jpg";
    /**
     * The first test expects this URL to end with error code 8.
     */
    static final String MISSING = "http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/missing.mp4";

    SchoolServer server;
    Application app;
    DownloadManager manager;
    /** "start|finish|error <file> [code]" as the manager reports them, and "<file> done/total" for progress. */
    final List<String> events = new ArrayList<String>();
    final List<String> progress = new ArrayList<String>();

    @Before
    public void setUp() {
        // The host is set up first, so the manager singleton is created against this test's faked
        // card, network and bound service.
        server = DownloadHost.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = DownloadManager.getInstance(app);
        listen(manager);
    }

    void listen(DownloadManager m) {
        m.registeUserInterfaceRefreshListener(new IDownloadManager.UserInterfaceRefreshListener() {
            // Each callback appends a line built from the URL's last path segment, so the
            // assertions compare short names; onError also adds the exception's code.
            public void onStart(String url) { events.add("start " + name(url)); }
            public void onFinish(String url) { events.add("finish " + name(url)); }
            public void onError(String url, DownloadException e) { events.add("error " + name(url) + " " + e.getCode()); }
            public void onDelete() { events.add("delete"); }
        });
        m.registeProgressUpdateListener(new IDownloadManager.ProgressUpdateListener() {
            public void updateProgress(String url, long done, long total) { progress.add(name(url) + " " + done + "/" + total); }
        });
    }

    /**
     * Takes everything after the last '/'; for example ".../201508/missing.mp4" gives
     * "missing.mp4". A URL with no '/' comes back whole, because lastIndexOf returns -1.
     */
    static String name(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    void add(String... urls) {
        for (String url : urls) {
            // Items are looked up by flag id and URL before they are queued, and status() uses the
            // same lookup, so both keep the "course-1" id.
            manager.addProgramTask(manager.getDownloadItemByDownloadUrl("course-1", url), null);
        }
    }

    int status(String url) {
        return manager.getDownloadItemByDownloadUrl("course-1", url).getDownloadStatus();
    }

    byte[] decrypted(String url) throws Exception {
        // The file is read between Initdecrypt and clear. The first test shows that this yields
        // the server's bytes, while a plain read of the same file does not.
        String path = DownloadFileUtil.getDownloadFilePathByUrl(url);
        FileEnDecryptManager.getInstance().Initdecrypt(path);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        FileEnDecryptManager.getInstance().clear();
        return bytes;
    }

    @Test
    public void tasksRunOneAtATimeToEncryptedFilesOrFailureAndOutliveTheManager() throws Throwable {
        add(VIDEO, IMAGE, MISSING);
        // Six events means a start plus a finish or an error for each of the three tasks.
        waitFor("all three tasks", () -> events.size() == 6);
        drainWorkers();
        // Each start comes after the previous task's finish or error, which shows that only one
        // task runs at a time.
        assertEquals(Arrays.asList("start " + name(VIDEO), "finish " + name(VIDEO), "start " + name(IMAGE),
                "finish " + name(IMAGE), "start missing.mp4", "error missing.mp4 8"), events);
        assertTrue(progress.contains(name(VIDEO) + " 307200/307200"));
        // The very first progress report already carries the full total of 307200.
        assertTrue(progress.get(0).matches(name(VIDEO) + " \\d+/307200"));

        File video = new File(DownloadFileUtil.getDownloadFilePathByUrl(VIDEO));
        // The stored file is as long as the content while its raw bytes differ, so the encrypted
        // form keeps the length.
        assertEquals(307200, video.length());
        assertFalse(Arrays.equals(server.fileContent(VIDEO), Files.readAllBytes(video.toPath())));
        assertArrayEquals(server.fileContent(VIDEO), decrypted(VIDEO));
        assertArrayEquals(server.fileContent(IMAGE), decrypted(IMAGE));
        // Status 15 goes with the two tasks that reported finish, and 14 with the one that
        // reported an error.
        assertEquals(Arrays.asList(15, 15, 14), Arrays.asList(status(VIDEO), status(IMAGE), status(MISSING)));

        // Every singleton is dropped while files and database stay, so the new manager has to
        // rebuild its list from what was stored.
        DownloadHost.newProcess();
        DownloadManager restarted = DownloadManager.getInstance(app);
        assertNotSame(manager, restarted);
        List<Integer> statuses = new ArrayList<Integer>();
        for (DownloadItem item : restarted.getDownloadItemsByFlag_id("course-1")) {
            statuses.add(item.getDownloadStatus());
        }
        // The same statuses come back in the same order as before the restart, read through the
        // flag id.
        assertEquals(Arrays.asList(15, 15, 14), statuses);

        // One delete removes the card file, the database row and the list entry together.
        restarted.deleteOneProgramTasks(VIDEO);
        assertFalse(video.exists());
        assertNull(DownloadDbManager.getInstance(app).getProgramItem(VIDEO));
        assertEquals(2, restarted.getDownloadItemsByFlag_id("course-1").size());
    }

    @Test
    public void resumeStartsAtTheLocalFileLengthAndRestartsWhenTheServerRefusesTheRange() throws Exception {
        File image = new File(DownloadFileUtil.getDownloadFilePathByUrl(IMAGE));
        // Creates the folder the path points into; without it Files.write would fail for lack of a
        // parent directory.
        DownloadFileUtil.createDownloadFolders();
        // A partial file holding the first 1000 bytes makes the manager ask only for the rest,
        // with a range starting at 1000.
        Files.write(image.toPath(), Arrays.copyOf(server.fileContent(IMAGE), 1000));
        add(IMAGE);
        waitFor("resumed download", () -> status(IMAGE) == 15);
        drainWorkers();
        assertTrue(server.requestLog.contains("GET " + IMAGE + " bytes=1000-"));
        assertArrayEquals(server.fileContent(IMAGE), decrypted(IMAGE));

        manager.deleteOneProgramTasks(IMAGE);
        // A local length of 50000 zero bytes makes the resume request ask from 50000 on.
        Files.write(image.toPath(), new byte[50000]);
        add(IMAGE);
        waitFor("restarted download", () -> status(IMAGE) == 15);
        drainWorkers();
        List<String> log = server.requestLog;
        // The log entry right after the range request must be a GET with no range, meaning the
        // manager started again from byte 0.
        assertEquals("GET " + IMAGE, log.get(log.indexOf("GET " + IMAGE + " bytes=50000-") + 1));
        assertArrayEquals(server.fileContent(IMAGE), decrypted(IMAGE));
    }

    @Test
    public void anErrorFailsTheRunningTaskWithItsCodeAndStartsNoOtherUntilTheAppRestarts() throws Exception {
        // With the card removed, the first task fails with code 5 and the second stays at status
        // 11 without starting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        add(IMAGE, VIDEO);
        waitFor("card error", () -> events.contains("error " + name(IMAGE) + " 5"));
        drainWorkers();
        assertEquals(Arrays.asList(14, 11), Arrays.asList(status(IMAGE), status(VIDEO)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2048 available blocks × 4096 bytes = 8388608 bytes; with this much room the restarted
        // task fails with code 9.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 2048, 2048);
        manager.startProgramTask(IMAGE);
        waitFor("space error", () -> events.contains("error " + name(IMAGE) + " 9"));
        drainWorkers();
        assertEquals(Arrays.asList(14, 11), Arrays.asList(status(IMAGE), status(VIDEO)));
        // After each error no other waiting task is started, even once the card is back.
        assertFalse(events.contains("start " + name(VIDEO)));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // After a restart with enough room again, the waiting task starts with no call from the
        // test.
        DownloadHost.newProcess();
        // status() reads through this field, so it must point at the new process's instance.
        manager = DownloadManager.getInstance(app);
        waitFor("the waiting task after a restart", () -> status(VIDEO) == 15);
        drainWorkers();
    }

    @Test
    public void aDownloadTheServerCutsShortFails() throws Exception {
        server.route("/knowledgefiles/mtk/videos/201508/cut.mp4", ex -> {
            // The route announces 4096 bytes but sends only 1024 before the handler throws, so the
            // body ends short of its declared length; the manager reports code 7.
            ex.sendResponseHeaders(200, 4096);
            ex.getResponseBody().write(new byte[1024]);
            ex.getResponseBody().flush();
            throw new IllegalStateException("the connection breaks");
        });
        add("http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/cut.mp4");
        waitFor("the cut download's end", () -> events.contains("error cut.mp4 7"));
        drainWorkers();
    }

    @Test
    public void aDeletedDownloadAddedAgainRunsToItsEnd() throws Exception {
        // Throttling the file's rate keeps the first task transferring when it is deleted; raising
        // the rate after the re-add lets the second run end quickly.
        server.data().getJSONArray("files").getJSONObject(0).put("rate", 1024);
        add(VIDEO);
        waitFor("the download running", () -> !progress.isEmpty());
        manager.deleteOneProgramTasks(VIDEO);
        add(VIDEO);
        server.data().getJSONArray("files").getJSONObject(0).put("rate", 262144);
        waitFor("the download added again", () -> status(VIDEO) == 15);
        drainWorkers();
        assertArrayEquals(server.fileContent(VIDEO), decrypted(VIDEO));
    }

    @Test
    public void waitingTasksStartInOrderOnWifiFrontFirstAndAPauseStartsTheNext() throws Exception {
        String video2 = "http://stream2.videohost.example/knowledgefiles/mtk/videos/201508/4c73ffe2f68628f545e2f222608d1a69_135708645.mp4";
        // On mobile data no task starts, not even the one moved to the front; all three stay at
        // status 11.
        DownloadHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        add(VIDEO, video2, IMAGE);
        manager.startProgramTaskTop(IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(11, 11, 11), Arrays.asList(status(VIDEO), status(video2), status(IMAGE)));

        // Switching to Wi-Fi and sending the broadcast lets the waiting tasks start.
        DownloadHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        // When the latest progress line belongs to VIDEO, IMAGE, which started first from the
        // front, has ended and VIDEO is running.
        waitFor("second task running", () -> progress.size() > 0 && progress.get(progress.size() - 1).startsWith(name(VIDEO)));
        // Pausing the running task lets the next waiting one, video2, start; VIDEO ends at status
        // 13.
        manager.pauseProgramTask(VIDEO);
        waitFor("third task finished", () -> status(video2) == 15);
        drainWorkers();
        List<String> starts = new ArrayList<String>();
        for (String e : events) {
            if (e.startsWith("start")) starts.add(e);
        }
        assertEquals(Arrays.asList("start " + name(IMAGE), "start " + name(VIDEO), "start " + name(video2)), starts);
        assertEquals(Arrays.asList(13, 15, 15), Arrays.asList(status(VIDEO), status(video2), status(IMAGE)));
    }
}
