/*
 * Base screen that relays download events from the DownloadManager singleton to four abstract
 * hooks on the UI thread. onCreate registers a progress listener and a refresh listener. Their
 * callbacks pack the URL and sizes, or the error text, into a Bundle and post a Message to
 * mHandler, whose handleMessage unpacks it and calls onFinish, onError, updateProgress or
 * onRefrshAdapterUI. onDestroy unregisters both listeners, so registration and removal stay paired
 * across the activity's lifetime.
 */
package com.galleren.myvideo.downloadmodule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galleren.myvideo.download.DownloadManager;
import com.galleren.myvideo.download.IDownloadManager;
import com.galleren.myvideo.download.database.DownloadDbManager;
import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.util.SDCardUtil;

/**
 * 专业下载基础界面
 */
public abstract class DownloadBaseActivity extends Activity implements View.OnClickListener {
    public static String Tag = DownloadBaseActivity.class.getSimpleName();
    // 消息机制标识
    private final static int MSG_REFRESH_UI = 0;
    private final static int MSG_DOWNLOAD_FINISH = 1;
    private final static int MSG_DOWNLOAD_ERROR = 2;
    private final static int MSG_UPDATE_PROGRESS = 3;
    // 消息机制句柄用到的参数的键值
    private final static String KEY_ERROR = "exception";
    /**
     * These Bundle keys are shared by the listener side that writes each message and the handler
     * that reads it, so both must use the same constant.
     */
    private final static String KEY_URL = "downloadUrl";
    private final static String KEY_DOWNLOADED_SIZE = "downloadedSize";
    private final static String KEY_TOTAL_SIZE = "totalSize";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDCardUtil.getInstance(DownloadBaseActivity.this);
        // 获取下载管理器对象并注册界面刷新监听器
        DownloadManager.getInstance(DownloadBaseActivity.this);
        // The listeners are handed to the manager singleton here and stay registered until
        // onDestroy removes them.
        DownloadManager.getInstance(DownloadBaseActivity.this).registeUserInterfaceRefreshListener(mUserInterfaceRefreshListener);

        // 注册进度更新监听器
        DownloadManager.getInstance(DownloadBaseActivity.this).registeProgressUpdateListener(mProgressUpdateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same two listener objects added in onCreate; each activity instance owns its
        // own pair.
        DownloadManager.getInstance(DownloadBaseActivity.this).unRegisteProgressUpdateListener(mProgressUpdateListener);
        DownloadManager.getInstance(DownloadBaseActivity.this).unRegisteUserInterfaceRefreshListener(mUserInterfaceRefreshListener);
    }

    /**
     * 进度更新的监听器
     */
    private IDownloadManager.ProgressUpdateListener mProgressUpdateListener = new IDownloadManager.ProgressUpdateListener() {
        @Override
        public void updateProgress(String downloadUrl, long downloadedSize, long totalSize) {
            // 通过消息机制把进度转给主线程，总大小取自数据库中的记录
            try {
                // The total size passed on comes from this database record, not from the totalSize
                // argument, which is ignored.
                DownloadItem item = DownloadDbManager.getInstance(DownloadBaseActivity.this).getProgramItem(downloadUrl);

                Message msg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                Bundle bundle = new Bundle();
                bundle.putString(KEY_URL, downloadUrl);
                bundle.putLong(KEY_DOWNLOADED_SIZE, downloadedSize);
                bundle.putLong(KEY_TOTAL_SIZE, item.getTotalSize());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only finish and error are forwarded; the start and delete callbacks do nothing in this
     * class.
     */
    private IDownloadManager.UserInterfaceRefreshListener mUserInterfaceRefreshListener = new IDownloadManager.UserInterfaceRefreshListener() {
        @Override
        public void onStart(String downloadUrl) {

        }

        @Override
        public void onDelete() {

        }

        @Override
        public void onFinish(String downloadUrl) {
            Message message = mHandler.obtainMessage(MSG_DOWNLOAD_FINISH);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_URL, downloadUrl);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }

        @Override
        public void onError(String downloadUrl, DownloadException exception) {
            Message message = mHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_URL, downloadUrl);
            // The exception travels as its toString text (class name and message), so subclasses
            // receive no error code.
            bundle.putString(KEY_ERROR, exception.toString());
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    };

    /**
     * UI刷新的消息机制
     */
    private Handler mHandler = new Handler() {
        // The Handler was created without a Looper argument, so it is bound to the thread that
        // constructs the activity, which is the main thread; messages posted from any listener
        // thread are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the manager reports downloads unavailable, incoming messages are dropped rather
            // than deferred, so a missed finish or error is not replayed later.
            if (DownloadManager.getInstance(DownloadBaseActivity.this).isDownloadAvailable()) {
                Bundle bundle = null;
                switch (msg.what) {
                    case MSG_REFRESH_UI:
                        onRefrshAdapterUI();
                        break;

                    case MSG_DOWNLOAD_FINISH:
                        bundle = msg.getData();
                        if (bundle != null) {
                            String downloadUrl = bundle.getString(KEY_URL);
                            onFinish(downloadUrl);
                        }
                        break;

                    case MSG_DOWNLOAD_ERROR:
                        bundle = msg.getData();
                        if (bundle != null) {
                            String downloadUrl = bundle.getString(KEY_URL);
                            String exception = bundle.getString(KEY_ERROR);
                            onError(downloadUrl, exception);
                        }
                        break;
                    case MSG_UPDATE_PROGRESS:
                        // 收到进度更新的消息需要更新进度条或者提示信息
                        bundle = msg.getData();
                        if (bundle != null) {
                            String downloadUrl = bundle.getString(KEY_URL);
                            long downloadedSize = bundle.getLong(KEY_DOWNLOADED_SIZE);
                            long totalSize = bundle.getLong(KEY_TOTAL_SIZE);
                            updateProgress(downloadUrl, downloadedSize, totalSize);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Called on the main thread with the URL of the finished download.
     */
    public abstract void onFinish(String downloadUrl);

    public abstract void updateProgress(String downloadUrl, long downloadedSize, long totalSize);

    /**
     * The exception argument is the toString text of the DownloadException, not the object itself.
     */
    public abstract void onError(String downloadUrl, String exception);

    public abstract void onRefrshAdapterUI();
}
