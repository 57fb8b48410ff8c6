/*
 * Prepares the simulated device for the download tests and drives it afterwards. setUp resets the
 * module's singletons through newProcess, fakes the card, the storage and the network, and wires
 * DownloadService's binder into bind requests. Tests later switch the network with setNetwork and
 * simulate a restart with newProcess. They keep in step with the download worker through waitFor,
 * which pumps the main looper, and drainWorkers, which waits on AsyncTask's serial executor.
 */
package com.galleren.myvideo.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.galleren.myvideo.download.database.DownloadDbManager;
import com.galleren.myvideo.util.FileEnDecryptManager;
import com.galleren.myvideo.util.NetworkManager;
import com.galleren.myvideo.util.NetworkMonitor;
import com.galleren.myvideo.util.SDCardUtil;
import com.zalterix.sdk.networkstate.util.NetWorkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

/** The host's part for the download module: what a device and Android's service binding provide. */
public final class DownloadHost {

    /** A device on Wi-Fi with a mounted card (2 GB free), the download service bindable, the server as proxy. */
    public static SchoolServer setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs first so that no manager or database instance left by an earlier test is reused
        // against this test's application.
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Counts are in ShadowStatFs blocks of 4096 bytes: 524288 available blocks × 4096 =
        // 2147483648 bytes, the 2 GB named above.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        // The service is created for real, and its onBind result is what a bindService call with
        // this intent receives, so the manager talks to this very object.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class), service.onBind(null));
        return SchoolServer.start().setProxy();
    }

    /** Active network of the given type (-1: none); the system's broadcast follows. */
    public static void setNetwork(int type) {
        setActiveNetwork(type);
        // Receivers registered for connectivity changes learn of the switch only through this
        // broadcast; setUp sets the state without sending it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void setActiveNetwork(int type) {
        // A negative type yields null, which ConnectivityManager.getActiveNetworkInfo then
        // returns, as a device with no connection does.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** A new app process: the module's singletons are gone; files and database stay. */
    public static void newProcess() {
        // The instance is read before its field is cleared so that its connection can be closed
        // before a new instance opens the same database file.
        DownloadDbManager db = ReflectionHelpers.getStaticField(DownloadDbManager.class, "sInstance");
        if (db != null) {
            db.closeDB();
        }
        Class<?>[] classes = {DownloadManager.class, DownloadListManager.class, DownloadDbManager.class, NetworkManager.class,
                com.zalterix.sdk.live.pull.netManager.NetworkManager.class, NetWorkUtils.class, NetworkMonitor.class,
                SDCardUtil.class, FileEnDecryptManager.class};
        for (Class<?> c : classes) {
            // The SDK's NetworkManager keeps its instance in a field named networkManager, and
            // every other listed class uses sInstance. Each is set to null so that the next
            // getInstance builds a fresh object, as the first test's assertNotSame shows.
            ReflectionHelpers.setStaticField(c, c == com.zalterix.sdk.live.pull.netManager.NetworkManager.class ? "networkManager" : "sInstance", null);
        }
    }

    /** Runs the main looper until the condition holds (worker threads run meanwhile). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass first runs what worker threads have posted to the main thread, such as
            // listener callbacks, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds on the last
            // pass still succeeds. The limit is 30000 ms of wall-clock time, not of the looper's
            // clock.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the download tasks queued so far have returned. */
    public static void drainWorkers() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one after another in the order they were submitted, so
        // this countdown runs only once every task submitted before it has returned.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("download worker still running");
        }
        // Runs what those tasks posted to the main thread, such as their final listener callbacks,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
