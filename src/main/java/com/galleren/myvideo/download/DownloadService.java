/*
 * Runs downloads for a bound client, keeping one AsyncFileDownloader per URL in a map so a URL
 * already present is not started twice. Clients drive it through DownloadServiceBinder and receive
 * events through a single listener they set. mInternalStatusListener sits between each downloader
 * and that listener, removing finished, failed or interrupted tasks from the map before passing
 * the event on. onUnbind interrupts and forgets every task.
 */
package com.galleren.myvideo.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galleren.myvideo.download.model.DownloadException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {

    public static final String TAG = DownloadService.class.getSimpleName();

    private IBinder mDownloadServiceBinder;

    /**
     * Keyed by download URL; an entry lives from onAddTask until finish, error, interrupted stop,
     * delete or unbind.
     */
    private ConcurrentHashMap<String, AsyncFileDownloader> mTaskList;

    public DownloadService() {
        mDownloadServiceBinder = new DownloadServiceBinder();
        mTaskList = new ConcurrentHashMap<String, AsyncFileDownloader>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mDownloadServiceBinder;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client unbinds, every task is interrupted and the map cleared, so a later
        // bind starts from an empty task list.
        onDeleteAllTask();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A local Binder, usable only in the same process since DownloadManager casts the IBinder to
     * this class; its methods declare RemoteException but each just calls a synchronized method of
     * the service.
     */
    public class DownloadServiceBinder extends Binder {
        public void startTask(String url) throws RemoteException {
            onAddTask(url);
        }

        public void deleteTask(String url) throws RemoteException {
            onDeleteTask(url);
        }

        public void setDownloadStatusListener(AsyncFileDownloader.DownloadStatusListener listener) throws RemoteException {
            onSetStatusListener(listener);
        }
    }

    /**
     * The one listener set through the binder; each set replaces the last, and while it is null
     * every event is dropped after the map upkeep.
     */
    private AsyncFileDownloader.DownloadStatusListener mIncomingStatusListener;

    private AsyncFileDownloader.DownloadStatusListener mInternalStatusListener = new AsyncFileDownloader.DownloadStatusListener() {

        @Override
        public void updateProgress(String url, long downloadedSize, long totalSize) {
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.updateProgress(url, downloadedSize, totalSize);
            }
        }

        @Override
        public void onStop(String url) {
            // Only an interrupted task is removed before notifying: a task started again for the
            // same URL after a delete keeps running.
            AsyncFileDownloader task = mTaskList.get(url);
            if (task != null && task.getInterrupt()) {
                removeDownloadTask(url);
            }
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onStop(url);
            }
        }

        @Override
        public void onStart(String url) {
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onStart(url);
            }
        }

        @Override
        public void onFinish(String url) {
            // Removing first means the map no longer holds the URL when the client hears of the
            // finish, so starting it again creates a new task.
            removeDownloadTask(url);
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onFinish(url);
            }
        }

        @Override
        public void onError(String url, DownloadException exception) {
            // As with onFinish, the task is gone from the map before the client reacts, so a
            // follow-up deleteTask for this URL finds nothing.
            removeDownloadTask(url);
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onError(url, exception);
            }
        }

        @Override
        public void updateTotalSize(String url, long totalSize) {
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.updateTotalSize(url, totalSize);
            }
        }
    };

    /**
     * Empty URLs and URLs already in the map are ignored; the new task is stored in the map before
     * execute().
     */
    private synchronized void onAddTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!isDownloadTaskExist(url)) {
                AsyncFileDownloader task = new AsyncFileDownloader(this, url, mInternalStatusListener);
                mTaskList.put(url, task);
                task.execute();
            }
        }
    }

    private synchronized void onDeleteTask(String url) {
        removeDownloadTask(url);
    }

    private synchronized void onSetStatusListener(AsyncFileDownloader.DownloadStatusListener listener) {
        mIncomingStatusListener = listener;
    }

    /**
     * Interrupts every task first, then empties the map in one step.
     */
    private synchronized void onDeleteAllTask() {
        if (mTaskList != null && !mTaskList.isEmpty()) {
            for (Iterator<Map.Entry<String, AsyncFileDownloader>> iter = mTaskList.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, AsyncFileDownloader> entry = iter.next();
                AsyncFileDownloader task = entry.getValue();
                if (task != null) {
                    task.interrupt();
                }
            }
            mTaskList.clear();
        }
    }

    /**
     * A linear scan over the keys, with the same result as containsKey; an empty URL or an empty
     * map gives false.
     */
    private synchronized boolean isDownloadTaskExist(String url) {
        boolean isExcite = false;
        if (!TextUtils.isEmpty(url) && mTaskList != null && !mTaskList.isEmpty()) {
            for (Iterator<Map.Entry<String, AsyncFileDownloader>> iter = mTaskList.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, AsyncFileDownloader> entry = iter.next();
                if (url.equals(entry.getKey())) {
                    isExcite = true;
                    break;
                }
            }
        }
        return isExcite;
    }

    /**
     * Interrupts the task if present and removes the entry; an unknown URL leaves the map
     * unchanged.
     */
    private synchronized void removeDownloadTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            AsyncFileDownloader task = mTaskList.get(url);
            if (task != null) {
                task.interrupt();
            }
            mTaskList.remove(url);
        }
    }
}
