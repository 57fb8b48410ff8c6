/*
 * Downloads one URL in the background into a file under the download folder, resuming from
 * whatever bytes the file already holds. doInBackground checks the context, URL, SD card and
 * network, then startDownload sends a Range request, checks the response and free space, and
 * copies the stream to disk. Progress, finish, stop and error reports go to a single
 * DownloadStatusListener, and all of them are made on the worker thread. Another thread stops the
 * copy by calling interrupt(), which sets a volatile flag that the read loop polls.
 */
package com.galleren.myvideo.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galleren.myvideo.download.model.DownloadException;
import com.galleren.myvideo.traffic.TrafficUtil;
import com.galleren.myvideo.util.FileAccess;
import com.galleren.myvideo.util.FileEnDecryptManager;
import com.galleren.myvideo.util.FileUtil;
import com.galleren.myvideo.util.NetworkUtil;
import com.galleren.myvideo.util.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The Long progress type goes unused: no code here calls publishProgress, and progress reaches the
 * listener directly through checkToPublishProgress.
 */
public class AsyncFileDownloader extends AsyncTask<Void, Long, Void> {
    public static final String TAG = AsyncFileDownloader.class.getSimpleName();

    /** 连接超时时间 */
    private static final int CONNECT_TIME_OUT = 30 * 1000;

    /** 读取超时时间 */
    private static final int READ_TIMEOUT = 30 * 1000;

    /** 下载进度更新间隔：每隔0.5%更新进度 */
    private static final float PROGRESS_UPDATE_INTERVAL = 0.5f;

    /** 下载进度更新间隔：每隔100KB更新进度 */
    private static final int FILESIZE_UPDATE_INTERVAL = 100 * 1024;

    /** 下载文件URL */
    private String mUrl = "";

    /** 已下载大小 */
    private long mDownloadedSize = 0;

    /** 文件总大小 */
    private long mTotalFileSize = 0;

    /** 下载中断标识 */
    private volatile boolean mIsInterrupted = false;

    /** 当前下载进度 */
    private float mCurrentPercent = 0;

    /** 上次下载进度 */
    private float mLastReportedPercent = 0;

    /** 上次下载文件大小 */
    private long mLastReportedFileSize = 0;

    /** 下载文件状态监听器 */
    private DownloadStatusListener mStatusListener;

    private Context mContext;

    /**
     * Every callback receives the download URL, so one listener can serve several downloaders and
     * tell their events apart.
     */
    public interface DownloadStatusListener {
        public void onStart(String downloadUrl);

        public void onStop(String downloadUrl);

        public void onFinish(String downloadUrl);

        public void onError(String downloadUrl, DownloadException error);

        public void updateProgress(String downloadUrl, long downloadedSize, long totalSize);

        public void updateTotalSize(String downloadUrl, long totalSize);
    }

    /**
     * The download folders are created here so that the directory exists before startDownload
     * builds the file path inside it.
     */
    public AsyncFileDownloader(Context context, String downloadUrl, DownloadStatusListener statusListener) {
        this.mContext = context;
        this.mUrl = downloadUrl;
        this.mStatusListener = statusListener;
        DownloadFileUtil.createDownloadFolders();
    }

    public boolean getInterrupt() {
        return mIsInterrupted;
    }

    /**
     * The flag is volatile because it is written from the caller's thread and read on the worker
     * thread in the copy loop.
     */
    public void setInterrupt(boolean isInterrupted) {
        this.mIsInterrupted = isInterrupted;
    }

    public void setStateListener(DownloadStatusListener listener) {
        this.mStatusListener = listener;
    }

    /**
     * Throttles listener updates so that they are not sent on every 1 KB buffer; call it only
     * after mTotalFileSize is known to be positive, which startDownload guarantees.
     */
    private void checkToPublishProgress() {
        mCurrentPercent = (float) (1.0 * mDownloadedSize / mTotalFileSize * 100);
        // A report goes out when none has been sent yet, when the percent has grown by more than
        // 0.5, or when more than 100 KB has arrived since the last report. For a 100 MB file, 0.5
        // % is about 500 KB, so the 100 KB rule fires first; for a 10 MB file, 0.5 % is about 51
        // KB, so the percent rule fires first.
        if ((mLastReportedPercent == 0) || ((mCurrentPercent - mLastReportedPercent) > PROGRESS_UPDATE_INTERVAL)
                || ((mDownloadedSize - mLastReportedFileSize) > FILESIZE_UPDATE_INTERVAL)) {
            mLastReportedPercent = mCurrentPercent;
            mLastReportedFileSize = mDownloadedSize;
            if (mStatusListener != null) {
                mStatusListener.updateProgress(mUrl, mDownloadedSize, mTotalFileSize);
            }
        }
    }

    public String getUrl() {
        return this.mUrl;
    }

    /**
     * Runs entirely on the worker thread; every path ends in exactly one listener outcome
     * (onFinish, onStop or onError), except the restart path, which defers to the nested
     * doInBackground.
     */
    private void startDownload() {
        if (mStatusListener != null) {
            mStatusListener.onStart(mUrl);
        }

        String filename = DownloadFileUtil.getDownloadFileNameByUrl(mUrl);
        final String filePath = DownloadFileUtil.getDownloadPath() + filename;
        Log.i("TAG", "---111-filePath- : " + filePath);
        File file = new File(filePath);
        // The existing file's length is the resume offset, and it is 0 when the file does not
        // exist.
        mDownloadedSize = file.length();
        // Makes a separate request first, so a file that is already complete is reported as
        // finished without being downloaded again.
        if (isFileDownloaded(mDownloadedSize)) {

            if (mStatusListener != null) {
                mStatusListener.onFinish(mUrl);
            }

        } else {
            InputStream input = null;
            FileAccess fileAccess = null;
            HttpURLConnection connection = null;
            try {
                connection = createConnection(mUrl);
                // Asks only for the bytes after those already on disk. For example, with 3 MB
                // saved the header becomes "bytes=3145728-".
                final String sProperty = "bytes=" + mDownloadedSize + "-";
                connection.setRequestProperty("RANGE", sProperty);
                int responseCode = connection.getResponseCode();
                // 416: REQUESTED RANGE NOT SATISFIABLE
                // 恢复下载失败，无法通过Content-Range标识下载范围的情况
                if (responseCode == 416) {
                    FileUtil.deleteFile(file);
                    connection.disconnect();
                    mDownloadedSize = 0;
                    // The new connection has no Range header, so the whole file is fetched from
                    // the start, into the file that was just deleted.
                    connection = createConnection(mUrl);
                } else if (responseCode == 404) {
                    onError(DownloadException.NETWORK_RESOURCE_NOT_FOUND_ERROR);
                    return;
                } else if (!(responseCode == 200 || responseCode == 206)) {
                    onError(DownloadException.UNKNOWN_ERROR);
                    return;
                }
                Log.i("TAG", "---222-mUrl- : " + mUrl);
                // With a Range request, the content length is the number of bytes still to come,
                // not the file's full size.
                long remaining = connection.getContentLength();
                if (remaining <= 0) {
                    onError(DownloadException.UNKNOWN_ERROR);
                    return;
                }
                // For example, 3 MB already on disk plus 7 MB remaining gives a 10 MB total, which
                // is then used for the progress figures and the completion test.
                mTotalFileSize = mDownloadedSize + remaining;
                long avaliableSize = SDCardUtil.getAvailableBytesForSDCard();
                // Fails if less than 10 MB is free, or if the whole file, including bytes already
                // saved, would not fit in the current free space.
                if ((avaliableSize < DownloadFileUtil.MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM) || (mTotalFileSize > avaliableSize)) {
                    onError(DownloadException.SDCARD_SPACE_NOT_ENOUGH);
                    return;
                }
                Log.i("TAG", "---333-mTotalFileSize- : " + mTotalFileSize);
                if (mStatusListener != null) {
                    mStatusListener.updateTotalSize(mUrl, mTotalFileSize);
                }
                input = connection.getInputStream();
                // FileAccess is opened at the resume offset, so new bytes follow the ones already
                // saved.
                fileAccess = new FileAccess(filePath, mDownloadedSize);
                byte[] buffer = new byte[1024];
                int offset = 0;
                // The read runs before the size and interrupt checks, so on interrupt the chunk
                // just read is thrown away, which is harmless because the next resume starts from
                // the file's length.
                while ((offset = input.read(buffer, 0, 1024)) > 0 && !(mDownloadedSize >= mTotalFileSize) && !getInterrupt()) {

                    // 下载过程中文件被删除时重新开始下载
                    if (!FileUtil.isFileExist(filePath)) {
                        // If the file disappears mid-copy, the whole check-and-download sequence
                        // reruns from the start, and this call's finally block closes the old
                        // stream and connection afterward.
                        doInBackground();
                        return;
                    }
                    mDownloadedSize += fileAccess.write(buffer, 0, offset);

                    checkToPublishProgress();
                }
                Log.i("TAG", "---444-onFinish- : " + mTotalFileSize);
                // Completion is judged by byte count; an interrupt that lands after the last byte
                // is still reported as finished.
                if (mDownloadedSize >= mTotalFileSize) {
                    if (mStatusListener != null) {
                        mStatusListener.onFinish(mUrl);
                    }
                    // The listener hears onFinish before the file is encrypted.
                    FileEnDecryptManager.getInstance().InitEncrypt(filePath);
                    Log.i("TAG", "---555-加密后- : ");
                } else if (getInterrupt()) {
                    if (mStatusListener != null) {
                        mStatusListener.onStop(mUrl);
                    }
                } else {
                    // The stream ended before every byte arrived.
                    onError(DownloadException.NETWORK_READ_ERROR);
                }
            } catch (ConnectTimeoutException connTimeOutE) {
                onError(DownloadException.NETWORK_CONNECTION_ERROR);
                connTimeOutE.printStackTrace();
            } catch (SocketTimeoutException socketTimeOutE) {
                onError(DownloadException.NETWORK_READ_ERROR);
                socketTimeOutE.printStackTrace();
            } catch (Exception e) {
                // Network state is checked again after the failure, so a dropped connection is
                // reported as NETWORK_NOT_AVAILABLE rather than a generic error.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    onError(DownloadException.UNKNOWN_ERROR);
                } else {
                    onError(DownloadException.NETWORK_NOT_AVAILABLE);
                }
                e.printStackTrace();
            } finally {
                // The stream, file writer and connection are closed in this order, but one
                // IOException stops the rest from being closed.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (fileAccess != null) {
                        fileAccess.stop();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the proxy connection from TrafficUtil when it reports one is available, and a direct
     * connection otherwise; both get 30-second connect and read timeouts.
     */
    private HttpURLConnection createConnection(String url) throws IOException {
        URL mUri = new URL(url);
        HttpURLConnection conn;
        if (TrafficUtil.getUnicomProxyAvailable(mContext)) {
            conn = TrafficUtil.getUnicomProxyConnection(mContext, mUri);
        } else {
            conn = (HttpURLConnection) mUri.openConnection();
        }

        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("User-Agent", "NetFox");
        // identity - 申明不对请求做任何压缩编码处理
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }

    /**
     * 如果已下载大小等于服务端返回文件大小，表示该文件已经下载过了。
     * 
     * @param downloadedSize 本地已下载文件大小
     */
    private boolean isFileDownloaded(long downloadedSize) {
        // Any IOException leaves the result false, so the caller falls through to a normal resumed
        // download.
        boolean result = false;
        if (downloadedSize > 0) {
            HttpURLConnection conn = null;
            try {
                conn = createConnection(mUrl);
                // No Range header is set, so this is the full size; getContentLength returns -1
                // when the size is unknown, which never equals a positive local size.
                long fileSize = conn.getContentLength();
                if (downloadedSize == fileSize) {
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // These checks report the first problem they find and stop, so only one error reaches the
        // listener.
        if (mContext == null) {
            onError(DownloadException.CONTEXT_NOT_VALID);
            return null;
        } else if (TextUtils.isEmpty(mUrl)) {
            onError(DownloadException.URL_IS_EMPTY);
            return null;
        }
        // Called before isSDcardWritable, which appears to rely on the instance being set up with
        // this context.
        SDCardUtil.getInstance(mContext);
        boolean isWritable = SDCardUtil.isSDcardWritable();
        if (!isWritable) {
            onError(DownloadException.SDCARD_NOT_AVAILABLE);
            return null;
        }
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            startDownload();

        } else {
            onError(DownloadException.NETWORK_NOT_AVAILABLE);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Only the interrupt flag stops the copy loop; AsyncTask cancellation is not checked by
     * startDownload.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * With no listener the error is dropped without any other trace.
     */
    private void onError(int errorCode) {
        if (mStatusListener != null) {
            DownloadException ex = new DownloadException(errorCode);
            mStatusListener.onError(mUrl, ex);
        }
    }

    public void interrupt() {
        setInterrupt(true);
    }
}
