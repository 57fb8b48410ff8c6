/*
 * Keeps a queue of program downloads and drives a bound DownloadService so that one queued item at
 * a time is downloading. Queue state lives in DownloadListManager and its database. The manager
 * holds only the current item, asks the list manager for the next candidate whenever that slot is
 * empty, and sends that item's URL to the service. Service callbacks come back through
 * mStatusListener into the synchronized onDownloadTask methods. These update the current item,
 * move to the next candidate on finish, stop everything on listed errors and fan events out
 * through mCallbackHolder. Starting is routed through NetworkManager's check listener rather than
 * going straight to the service.
 */
package com.galleren.myvideo.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.galleren.myvideo.download.listener.ListenSetting;
import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.download.model.DownloadStatus;
import com.galleren.myvideo.util.ListUtils;
import com.galleren.myvideo.util.NetworkManager;
import com.galleren.myvideo.util.NetworkMonitor;
import com.galleren.myvideo.util.NetworkUtil;

import java.util.List;

/**
 * 下载管理器，尽量不要同时去操作，包括任务添加、暂停、删除等
 */
public class DownloadManager implements IDownloadManager {

    public static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands a half-built instance to
     * another thread.
     */
    private static volatile DownloadManager sInstance;

    private DownloadListManager mDownloadListManager;

    /**
     * Fans start, progress, finish, error, delete and add results out to the listeners registered
     * through the public register and set methods.
     */
    private DownloadCallbackHolder mCallbackHolder = new DownloadCallbackHolder();

    /**
     * Returned by getDownloadingTypeByUrl for any URL that is not the current item's, so callbacks
     * for such URLs only reach the listeners and never touch queue state.
     */
    private final static int DOWNLOADING_TYPE_OTHER = -1;// 项目中只有一个类型
    private final static int DOWNLOADING_TYPE_PROGRAM = 1;// 项目中只有一个类型

    private Context mContext;

    /**
     * Set true at the end of the constructor even when its body threw, and back to false by
     * destroy, so a second destroy does nothing.
     */
    private boolean mIsInited = false;

    private boolean mIsServiceBinded = false;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every use is
     * null-checked, so service calls made in those windows are skipped.
     */
    private DownloadService.DownloadServiceBinder mDownloadManagerService;

    /**
     * The single item whose URL was sent, or will be sent on connect, to the service; null means
     * no download is in progress, and only then does startDownloadProgram fetch a new candidate.
     */
    private DownloadItem mDownloadingProgramItem;


    private NetworkMonitor mNetworkMonitor;

    private DownloadManager(Context context) {
        mContext = context;
        try {
            mDownloadListManager = DownloadListManager.getInstance(mContext);
            // The queue is loaded from the database before anything asks for a candidate, so the
            // auto start below sees items saved earlier.
            mDownloadListManager.getDataFromDatabse();
            // Binding completes asynchronously; until onServiceConnected runs,
            // startDownloadProgram only records the candidate in the slot.
            bindDownloadService();
            mNetworkMonitor = NetworkMonitor.getInstance(mContext);
            mNetworkMonitor.registerNetworkStatusChangeListener(mOnNetworkStatusChangeListener);
            // Lessons left waiting when the app last ran start again, through the usual start path.
            if (isAutoStartOnAppStart(mContext)) {
                checkToStartDownloadProgram();
            }
        }catch (Exception e){
            // Any failure is only printed: the instance is still created and marked inited, and a
            // null mDownloadListManager then makes isDownloadAvailable return false.
            e.printStackTrace();
        }
        mIsInited = true;
    }


    /**
     * Creates the instance on the first call with that call's context; later contexts are ignored.
     * NetworkManager.newInstance runs on every call and before construction, so it has been called
     * before the constructor's checkToStartDownloadProgram looks up NetworkManager.getInstance().
     */
    public static DownloadManager getInstance(Context context) {
        NetworkManager.newInstance(context);
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * The service binding is released, also before it connected or after it disconnected; the
     * singleton itself is not cleared, so getInstance keeps returning this instance.
     */
    public synchronized void destroy() {
        if (mIsInited) {
            // Once no client remains bound, the service's onUnbind interrupts and drops every
            // running task; mDownloadingProgramItem keeps its value.
            unBindDownloadService();
            if (mNetworkMonitor != null) {
                mNetworkMonitor.removeNetworkStatusChangeListener(mOnNetworkStatusChangeListener);
            }
            mIsInited = false;
        }
    }

    /**
     * Only the current item records the total, and it is written to the database straight away; a
     * total of 5000 reported for any other URL is dropped and no listener hears of it.
     */
    private synchronized void onDownloadTaskUpdateTotalSize(String url, long totalSize) {
        int type = getDownloadingTypeByUrl(url);
        if (type == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadingProgramItem.setTotalSize(totalSize);
            mDownloadListManager.updateProgramItemInDb(mDownloadingProgramItem);
        } 
    }

    /**
     * The downloaded size is set on the in-memory current item only, not written to the database
     * here; listeners are told of progress for every URL, current or not.
     */
    private synchronized void onDownloadTaskUpdateProgress(String downloadUrl, long downloadedSize, long totalSize) {
        int type = getDownloadingTypeByUrl(downloadUrl);
        if (type == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadingProgramItem.setDownloadedSize(downloadedSize);
        }
        mCallbackHolder.onUpdateProgress(downloadUrl, downloadedSize, totalSize);
    }

    private synchronized void onDownloadTaskStart(String downloadUrl) {
        mCallbackHolder.onStart(downloadUrl);
    }

    private synchronized void onDownloadTaskStop(String url) {
    }

    /**
     * For the current item the state is stored as finished in the database and in memory before
     * the next candidate is requested, and listeners get onFinish last, after the next download
     * has already been asked for. A URL that is not current only reaches the listeners.
     */
    private synchronized void onDownloadTaskFinish(String downloadUrl) {
        int type = getDownloadingTypeByUrl(downloadUrl);
        if (type == DOWNLOADING_TYPE_PROGRAM) {
            // 更新状态
            mDownloadListManager.updateProgramItemState(mDownloadingProgramItem.getDownloadUrl(), DownloadStatus.STATUS_FINISHED);
            mDownloadingProgramItem.setDownloadStatus(DownloadStatus.STATUS_FINISHED);
            // Must be cleared before startDownloadProgram, which does nothing while the slot is
            // filled.
            mDownloadingProgramItem = null;
            // 开始下个课程
            startDownloadProgram();
            Log.e("TAG", "--onDownloadTaskFinish--downloadedSize : Length : Url----: :::" + downloadUrl);
        } 
        mCallbackHolder.onFinish(downloadUrl);
    }

    /**
     * Every code named in the switch stops all downloads through
     * pauseAllDownloadTaskForRadioAndProgram, which marks them failed; a code not listed leaves
     * the queue untouched and only reaches the listeners. The stop runs before onError, so
     * listeners see the queue already halted. The service has already dropped this URL's task
     * before calling here.
     */
    private synchronized void onDownloadTaskError(String downloadUrl, DownloadException exception) {
        int code = exception.getCode();
        mHandler.sendEmptyMessage(code);
        boolean isNeedPauseAllDownload = false;
        switch (code) {
            case DownloadException.NETWORK_NOT_AVAILABLE:
            case DownloadException.WIFI_NOT_AVAILABLE: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.SDCARD_NOT_AVAILABLE: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.NETWORK_CONNECTION_ERROR: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.NETWORK_READ_ERROR: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.NETWORK_RESOURCE_NOT_FOUND_ERROR: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.SDCARD_SPACE_NOT_ENOUGH: {
                isNeedPauseAllDownload = true;
                break;
            }
            case DownloadException.UNKNOWN_ERROR: {
                isNeedPauseAllDownload = true;
                break;
            }
        }
        if (isNeedPauseAllDownload) {
            pauseAllDownloadTaskForRadioAndProgram();// 网络有问题，全部暂停
        }
        mCallbackHolder.onError(downloadUrl, exception);
    }

    /**
     * Has effect only once bound; onServiceConnected calls this with mStatusListener, which is how
     * service callbacks reach this manager.
     */
    private void setDownloadStatusListener(AsyncFileDownloader.DownloadStatusListener listener) {
        if (mDownloadManagerService != null) {
            try {
                mDownloadManagerService.setDownloadStatusListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDownloadService() {
        try {
            // BIND_AUTO_CREATE creates the service if needed; its onBind returns a local
            // DownloadServiceBinder, which is why onServiceConnected can cast the IBinder
            // directly.
            mContext.bindService(new Intent(mContext, DownloadService.class),
                    mDownloadManagerServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unBindDownloadService() {
        try {
            if (mDownloadManagerServiceConnection != null && mContext != null) {
                mContext.unbindService(mDownloadManagerServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection mDownloadManagerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes later starts, pauses and deletes skip the service until it
            // reconnects; mDownloadingProgramItem is kept for the reconnect.
            mDownloadManagerService = null;
            mIsServiceBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadManagerService = (DownloadService.DownloadServiceBinder) service;
            // The listener is attached before the startTask below, so the first callbacks of that
            // task are not dropped by the service's null check.
            setDownloadStatusListener(mStatusListener);
            mIsServiceBinded = true;
            // A start selected before the binding was not sent: send it now.
            if (mDownloadingProgramItem != null) {
                try {
                    mDownloadManagerService.startTask(mDownloadingProgramItem.getDownloadUrl());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Bridges service callbacks into this manager's synchronized handlers, so each callback takes
     * the manager's lock.
     */
    private AsyncFileDownloader.DownloadStatusListener mStatusListener = new AsyncFileDownloader.DownloadStatusListener() {

        @Override
        public void updateProgress(String url, long downloadedSize, long totalSize) {
            onDownloadTaskUpdateProgress(url, downloadedSize, totalSize);
        }

        @Override
        public void onStop(String url) {
            onDownloadTaskStop(url);
        }

        @Override
        public void onStart(String url) {
            onDownloadTaskStart(url);
        }

        @Override
        public void onFinish(String url) {
            onDownloadTaskFinish(url);
        }

        @Override
        public void onError(String url, DownloadException exception) {
            onDownloadTaskError(url, exception);
        }

        @Override
        public void updateTotalSize(String url, long totalSize) {
            onDownloadTaskUpdateTotalSize(url, totalSize);
        }

    };

    /**
     * 添加下载任务
     * 
     * @param madia
     * @param listener
     */
    @Override
    public synchronized void addProgramTask(DownloadItem madia, AddDownloadTaskListener listener) {
        // A null item returns before the listener is stored, so that listener receives neither
        // onAddSuccess nor onAddFail.
        if (madia == null) {
            return;
        }
        // Stored before the add so the result reported below reaches this call's listener.
        mCallbackHolder.setAddDownloadTaskListener(listener);
        boolean result = mDownloadListManager.addProgramTask(madia);
        if (result) {
            mCallbackHolder.onAddSuccess();
        } else {
            mCallbackHolder.onAddFail();
        }
        // Runs even when the add failed, so items already queued still get a chance to start.
        checkToStartDownloadProgram();
    }

    /**
     * 添加多个下载任务
     * 
     * @param medias
     * @param listener
     */
    @Override
    public synchronized void addProgramTasks(List<DownloadItem> medias, AddDownloadTaskListener listener) {
        // 如果没有下载音频或者视频，退出
        if (ListUtils.equalsNull(medias)) {
            return;
        }
        mCallbackHolder.setAddDownloadTaskListener(listener);
        // Success or failure is reported once for the whole batch, from the list manager's single
        // boolean.
        boolean result = mDownloadListManager.addProgramTasks(medias);
        if (result) {
            mCallbackHolder.onAddSuccess();
        } else {
            mCallbackHolder.onAddFail();
        }
        checkToStartDownloadProgram();
    }

    /**
     * 开始任务
     * 
     * @param downloadUrl
     */
    @Override
    public synchronized void startProgramTask(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // If the list manager reports no change, no start check is made.
        boolean result = mDownloadListManager.updateProgramItemState(downloadUrl, DownloadStatus.STATUS_PENDING);
        if (result) {
            checkToStartDownloadProgram();
        }
    }


    /**
     * Same as startProgramTask but marks the item pending through the list manager's
     * updateProgramItemStateTop; it is not declared in IDownloadManager, so callers need the
     * concrete class.
     */
    public synchronized void startProgramTaskTop(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {

            return;
        }

        boolean result = mDownloadListManager.updateProgramItemStateTop(downloadUrl, DownloadStatus.STATUS_PENDING);
        if (result) {
            checkToStartDownloadProgram();
        }
    }


    @Override
    public synchronized void startAllProgramTask() {
        // Every item the list manager counts as downloading is set pending; the start itself waits
        // for NetworkManager's callback.
        mDownloadListManager.updateAllDownloadingProgramsState(DownloadStatus.STATUS_PENDING);
        checkToStartDownloadProgram();
    }

    /**
     * 暂停任务
     * 
     * @param downloadUrl
     */
    @Override
    public synchronized void pauseProgramTask(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        boolean result = mDownloadListManager.updateProgramItemState(downloadUrl, DownloadStatus.STATUS_PAUSE);
        if (result) {
            // 暂停
            if (!TextUtils.isEmpty(downloadUrl) && mDownloadingProgramItem != null && downloadUrl.equals(mDownloadingProgramItem.getDownloadUrl())) {
                pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
                mDownloadingProgramItem = null;
                Log.e("download========", "xxxxxxxxxxxxxxxxxxx");
            }
            // 开始下载
            startDownloadProgram();
        }
    }

    /**
     * 暂停所有任务
     */
    @Override
    public synchronized void pauseAllProgramTask() {
        // The pause is stored before the service task is stopped; startDownloadProgram afterwards
        // starts whatever the list manager still offers as a candidate.
        mDownloadListManager.updateAllDownloadingProgramsState(DownloadStatus.STATUS_PAUSE);
        pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
        mDownloadingProgramItem = null;
        startDownloadProgram();
    }

    /**
     * 删除一个任务
     * 
     * @param downloadUrl
     */
    @Override
    public synchronized void deleteOneProgramTasks(String downloadUrl) {
        // A null downloadUrl is passed through unchecked; the comparison below is called on the item's
        // URL, so the current item's URL must be non-null.
        mDownloadListManager.deleteProgramTask(downloadUrl);
        if (mDownloadingProgramItem != null) {
            String currentUrl = mDownloadingProgramItem.getDownloadUrl();
            // Only deleting the current item stops its service task and starts the next one;
            // onDelete fires either way.
            if (currentUrl.equals(downloadUrl)) {
                pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
                mDownloadingProgramItem = null;
                startDownloadProgram();
            }
        }
        mCallbackHolder.onDelete();
    }

    /**
     * 删除多个任务
     */
    @Override
    public synchronized void deleteProgramTasks(List<String> downloadUrls) {
        // 如果没有下载音频或者视频，退出
        if (ListUtils.equalsNull(downloadUrls)) {
            // A list that ListUtils.equalsNull rejects returns early without the onDelete
            // callback, unlike deleteOneProgramTasks.
            return;
        }

        mDownloadListManager.deleteAllProgramTask(downloadUrls);
        if (mDownloadingProgramItem != null) {
            String downloadUrl = mDownloadingProgramItem.getDownloadUrl();
            // The current item is stopped only if its URL is among those deleted; the others are
            // removed from the list manager alone.
            if (downloadUrls.contains(downloadUrl)) {
                pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
                mDownloadingProgramItem = null;
                startDownloadProgram();
            }
        }
        mCallbackHolder.onDelete();
    }

    /**
     * Nothing is started here directly: it installs a fresh NetworkManager check listener whose
     * enable callback runs startDownloadProgram and whose disable callback stops everything
     * through onNetworkDisable. If NetworkManager.getInstance() returns null, the call does
     * nothing.
     */
    private void checkToStartDownloadProgram() {
        if (NetworkManager.getInstance() != null) {
            NetworkManager.getInstance().setOfflineNetowrkCheckListener(
                    new NetworkManager.INetworkCheckListener() {

                        @Override
                        public void onNetworkStateEnable() {
                            startDownloadProgram();
                        }


                        @Override
                        public void onNetworkStateDisable() {
                            onNetworkDisable();
                        }
                    }
            );
        }
    }

    /**
     * Does nothing while a current item exists. Otherwise it takes the list manager's next
     * candidate into the slot and, if the service is bound, sends its URL; with no candidate the
     * slot stays null.
     */
    private void startDownloadProgram() {
        if (mDownloadingProgramItem == null) {
            mDownloadingProgramItem = mDownloadListManager.getNextCandidateProgram();
            if (mDownloadingProgramItem != null) {
                try {
                    Log.i("TAG", "---111-startDownloadProgram -: " + mDownloadingProgramItem.getDownloadUrl());
                    if (mDownloadManagerService != null) {
                        Log.i("TAG", "---222-startDownloadProgram -: " + mDownloadingProgramItem.getDownloadUrl());
                        mDownloadManagerService.startTask(mDownloadingProgramItem.getDownloadUrl());
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } 
    }

    /**
     * Only the program type is handled. It deletes the current item's task in the service but
     * leaves mDownloadingProgramItem set, so each caller clears the slot itself afterwards.
     */
    private void pauseCurrentDownloadingItemTask(int type) {
        if (type == DOWNLOADING_TYPE_PROGRAM) {
            if (mDownloadingProgramItem != null) {
                try {
                    if (mDownloadManagerService != null) {
                        mDownloadManagerService.deleteTask(mDownloadingProgramItem.getDownloadUrl());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册进度更新监听器
     * 
     * @param listener
     */
    @Override
    public synchronized void registeProgressUpdateListener(ProgressUpdateListener listener) {
        // Progress listeners get every update relayed by onDownloadTaskUpdateProgress.
        mCallbackHolder.registeProgressUpdateListener(listener);
    }

    /**
     * 销毁进度更新监听器
     * 
     * @param listener
     */
    @Override
    public synchronized void unRegisteProgressUpdateListener(ProgressUpdateListener listener) {
        mCallbackHolder.unRegisteProgressUpdateListener(listener);
    }

    /**
     * 注册ui刷新监听.
     * 
     * @param listener
     */
    @Override
    public synchronized void registeUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mCallbackHolder.registeUserInterfaceRefreshListener(listener);
    }

    /**
     * 销毁ui刷新监听
     * 
     * @param listener
     */
    @Override
    public synchronized void unRegisteUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mCallbackHolder.unRegisteUserInterfaceRefreshListener(listener);
    }

    /**
     * 设置添加下载任务监听器
     * 
     * @param listener
     */
    public synchronized void setAddDownloadTaskListener(AddDownloadTaskListener listener) {
        // Sets the add listener without adding anything; not declared in IDownloadManager.
        mCallbackHolder.setAddDownloadTaskListener(listener);
    }

    /**
     * 通过Url获取当前正在下载的是哪个类型
     * 
     * @param downloadUrl
     * @return
     */
    private int getDownloadingTypeByUrl(String downloadUrl) {
        // Example: with current item URL "u1", a callback for "u1" gives DOWNLOADING_TYPE_PROGRAM,
        // while "u2", an empty URL or an empty slot gives DOWNLOADING_TYPE_OTHER.
        int type = DOWNLOADING_TYPE_OTHER;
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (mDownloadingProgramItem != null && downloadUrl.equals(mDownloadingProgramItem.getDownloadUrl())) {
                type = DOWNLOADING_TYPE_PROGRAM;
            }
        }
        return type;
    }

    /**
     * 获取下载条目
     * 
     * @param falg_id
     * @param downloadUrl
     * @return
     */
    public synchronized DownloadItem getDownloadItemByDownloadUrl(String falg_id, String downloadUrl) {
        // An item unknown to the list manager comes back as a new object built from the URL, the
        // size of any file already downloaded for it, pending status, total 0 and the given flag
        // id; it is not added to the queue. Any Throwable yields null instead.
        DownloadItem item = null;
        try {
            item = mDownloadListManager.getDownloadItemByDownloadUrl(downloadUrl);
            if (item == null) {
                item = new DownloadItem();
                item.setDownloadUrl(downloadUrl);
                long downloadedSize = DownloadFileUtil.getDownloadFileSizeByUrl(downloadUrl);
                item.setDownloadedSize(downloadedSize);
                item.setDownloadStatus(DownloadStatus.STATUS_PENDING);
                item.setTotalSize(0);
                item.setFlag_id(falg_id);
            } 
        } catch (Throwable e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * 获取下载条目
     * 
     * @param flag_id
     * @return
     */
    public synchronized List<DownloadItem> getDownloadItemsByFlag_id(String flag_id) {
        List<DownloadItem> items = null;
        try {
            // Null on any Throwable, so callers must handle null as well as whatever the list
            // manager returns for no match.
            items = mDownloadListManager.getDownloadItemsByFlag_id(flag_id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * SD卡空间判断
     * 
     * @return
     */
    public boolean isDownloadAvailable() {
        // A null list manager, left by a failed constructor, reports unavailable before the
        // storage check runs.
        if (mDownloadListManager == null) {
            return false;
        }
        return DownloadFileUtil.isSDCardSpaceEnough4Offline();
    }

    /**
     * Used for download errors and network loss. Unlike pauseAllProgramTask it stores downloading
     * items as failed rather than paused and requests no next candidate, so nothing restarts until
     * a start method or the network callback runs startDownloadProgram.
     */
    private void pauseAllDownloadTaskForRadioAndProgram() {
        mDownloadListManager.updateAllDownloadingProgramsState(DownloadStatus.STATUS_FAILED);

        pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);

        mDownloadingProgramItem = null;
    }

    /**
     * The course id is ignored; it delegates to pauseAllProgramTask, which stores paused rather
     * than failed states and then asks for the next candidate.
     */
    private void pauseAllDownloadTaskForRadioAndProgram(String courseId) { 
            pauseAllProgramTask();
    }

    // 网络状态监听监视到网络断开连接时触发该方法,
    private void onNetworkDisconnected() {
    }

    // 网络状态监听监视到网络连接时触发该方法,
    private void onNetworkConnected() {
        if (isAutoStartOnNetworkConnect(mContext)) {
            if (isDownloadOnlyOnWifi(mContext)) {
                if (NetworkUtil.isWifiNetworkAvailable(mContext)) {
                }
            }
        }
    }

    /**
     * Reached from NetworkManager's disable callback: every download is marked failed and stopped,
     * then the UI listeners get one onError call.
     */
    private void onNetworkDisable() {
        pauseAllDownloadTaskForRadioAndProgram();
        mCallbackHolder.onError("", new DownloadException(""));
    }

    private void showToast(int resId) {
    }

    // 在监听网络时调用
    public static boolean isAutoStartOnNetworkConnect(Context context) {  
        return false;
    }

    public static void setAutoStartOnNetworkConnect(Context context, boolean f) {

    }
    /**
     * Constant true, so every construction of the manager runs the auto start check.
     */
    public static boolean isAutoStartOnAppStart(Context context) {
        return true;
    }

    public static void setAutoStartOnAppStart(Context context, boolean f) {

    }

    public static boolean isDownloadOnlyOnWifi(Context context) {  
        return  (!ListenSetting.is3gOfflineOn(context));
    }

 
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Statuses 2 and 1 both go to onNetworkConnected and 0 to onNetworkDisconnected; any other
     * value is ignored. Registered in the constructor and removed by destroy.
     */
    private NetworkMonitor.OnNetworkStatusChangedListener mOnNetworkStatusChangeListener = new NetworkMonitor.OnNetworkStatusChangedListener() {
        @Override
        public void onStatusChanged(int status, int oldStatus) {
            if (status == 2) {
                onNetworkConnected();
            } else if (status == 1) {
                 onNetworkConnected();
            } else if (status == 0) {
                onNetworkDisconnected();
            }
        }
    };


}
