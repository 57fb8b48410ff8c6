/*
 * Fans out download events to listeners. Progress updates go to every registered
 * ProgressUpdateListener, and start, finish, delete and error events go to every registered
 * UserInterfaceRefreshListener, both in registration order. Add-task results go to the single
 * AddDownloadTaskListener, if one is set. Copy-on-write sets let listeners register or unregister
 * from any thread, even during a dispatch.
 */
package com.galleren.myvideo.download;

import com.galleren.myvideo.download.IDownloadManager.AddDownloadTaskListener;
import com.galleren.myvideo.download.IDownloadManager.ProgressUpdateListener;
import com.galleren.myvideo.download.IDownloadManager.UserInterfaceRefreshListener;
import com.galleren.myvideo.download.model.DownloadException;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 下载回调接口持有者，负责维护注册的下载回调接口，及各个回调方法的派发
 *
 */
public class DownloadCallbackHolder {
    /** 进度更新监听器集合 */
    private CopyOnWriteArraySet<ProgressUpdateListener> mProgressListenerList = new CopyOnWriteArraySet<ProgressUpdateListener>();

    /** UI刷新监听器集合 */
    private CopyOnWriteArraySet<UserInterfaceRefreshListener> mUIRefreshListenerList = new CopyOnWriteArraySet<UserInterfaceRefreshListener>();

	public DownloadCallbackHolder() {

	}

    /**
     * 注册进度更新监听器
     */
    public void registeProgressUpdateListener(ProgressUpdateListener listener) {
        // The set ignores a listener that is already registered, so registering twice still gives
        // one callback per event.
        mProgressListenerList.add(listener);
    }

    /**
     * 解注册进度更新监听器
     */
    public void unRegisteProgressUpdateListener(ProgressUpdateListener listener) {
        mProgressListenerList.remove(listener);
    }

    /**
     * 注册UI刷新监听器
     */
    public void registeUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mUIRefreshListenerList.add(listener);
    }

    /**
     * 解注册UI刷新监听器
     */
    public void unRegisteUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mUIRefreshListenerList.remove(listener);
    }

    /** 文件添加监听器 */
    private IDownloadManager.AddDownloadTaskListener mAddDownloadTaskListener;

    /**
     * Only one add listener is kept: a new call replaces the previous one, and null turns the add
     * callbacks off.
     */
    public void setAddDownloadTaskListener(AddDownloadTaskListener addDownloadTaskListener) {
        this.mAddDownloadTaskListener = addDownloadTaskListener;
    }

    /**
     * Does nothing when no add listener is set.
     */
    public void onAddSuccess() {
        if (mAddDownloadTaskListener != null) {
            mAddDownloadTaskListener.onAddSuccess();
        }
    }

    public void onAddFail() {
        if (mAddDownloadTaskListener != null) {
            mAddDownloadTaskListener.onAddFail();
        }

    }

    /**
     * Iterates over a snapshot, so a listener that unregisters itself inside the callback does not
     * disturb this loop.
     */
    public void onUpdateProgress(String downloadUrl, long downloadedSize, long totalSize) {
        for (ProgressUpdateListener listener : mProgressListenerList) {
            listener.updateProgress(downloadUrl, downloadedSize, totalSize);
        }
    }

    public void onStart(String downloadUrl) {
        for (UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
            listener.onStart(downloadUrl);
        }
    }

    public void onDelete() {
        for (UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
            listener.onDelete();
        }
    }

    public void onFinish(String downloadUrl) {
        for (UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
            listener.onFinish(downloadUrl);
        }
    }

    /**
     * Errors go to UI refresh listeners only; progress listeners are not told.
     */
    public void onError(String downloadUrl, DownloadException err) {
        for (UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
            listener.onError(downloadUrl, err);
        }
    }
}
