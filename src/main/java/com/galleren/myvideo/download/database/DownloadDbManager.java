/*
 * Wraps the download database in a process-wide singleton that serializes reads and writes of
 * downloadItem rows on its own monitor. Construction creates the database folder, opens the
 * database through DownloadDbHelper and keeps one writable SQLiteDatabase in mDatabase for every
 * later call. Rows are matched by download URL. insertOrIgnoreProgramItem checks existence and
 * inserts under one lock, and the read methods turn cursors into DownloadItem lists through
 * chargeDownloadItemsFromCursor. reCreateDB and closeDB replace or close the shared connection,
 * and the query methods use whatever mDatabase holds at call time.
 */
package com.galleren.myvideo.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galleren.myvideo.download.config.Constants;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.util.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库操作接口
 *
 */
public class DownloadDbManager {
    public static final String TAG = DownloadDbManager.class.getSimpleName();

    private Context mContext = null;
    /**
     * Shared by all public methods; they reach it only while holding this manager's monitor.
     */
    private SQLiteDatabase mDatabase;

    private DownloadDbHelper mDownloadDbHelper = null;

    /**
     * volatile so a thread outside the lock in getInstance never sees a reference to a half-built
     * instance.
     */
    private static volatile DownloadDbManager sInstance;

    private DownloadDbManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is Null!");
        }
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's shorter-lived context.
        mContext = context.getApplicationContext();

        // Any exception during setup is printed and swallowed, so the instance is still built and
        // mDatabase stays null if opening failed; later queries would then throw
        // NullPointerException.
        try {

            DownloadDbConstant.createDownloadDatabaseFolders();

            Log.e("TAG","--111-DownloadDbManager---getDownloadDbName()-: "+DownloadDbConstant.getDownloadDbName());
            mDownloadDbHelper = new DownloadDbHelper(mContext);
            Log.e("TAG","--222-DownloadDbManager---createDownloadDatabaseFoldersI()-: ");

            // The first getWritableDatabase call creates the file if needed and triggers onCreate
            // or onUpgrade in DownloadDbHelper.
            mDatabase = mDownloadDbHelper.getWritableDatabase();

            // 检查video目录下是否有文件
            final String sdPath = SDCardUtil.getSDPath(mContext);
            // Builds <SD path>/<OFFLINE_BASE_PATH>/video/ from SDCardUtil.getSDPath, which takes
            // the context, unlike the database helpers.
            final StringBuffer dPath = new StringBuffer();
            dPath.append(sdPath).append(File.separator).
                    append(Constants.OFFLINE_BASE_PATH).
                    append(File.separator).
                    append(Constants.OFFLINE_VIDEO_FOLDER)
                    .append(File.separator);
            final File videoFolder = new File(dPath.toString());
            if (videoFolder.exists()) {
                final int length = videoFolder.listFiles().length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * context matters only on the first call, and later callers' contexts are ignored.
     */
    public static DownloadDbManager getInstance(Context context) {
        // sInstance is volatile, so no thread sees a reference before construction has finished.
        if (sInstance == null) {
            synchronized (DownloadDbManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadDbManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 重新创建数据库连接 出现问题的时候使用
     */
    public synchronized void reCreateDB() {
        // finish db
        closeDB(mDatabase);
        // Recreates the database folder before reopening, in case it was removed since
        // construction.
        DownloadDbConstant.createDownloadDatabaseFolders();
        mDownloadDbHelper = new DownloadDbHelper(mContext);
        // Replaces the shared connection under the monitor, so no query runs on the closed one in
        // between.
        mDatabase = mDownloadDbHelper.getWritableDatabase();
    }

    public synchronized void closeDB() {
        // mDatabase keeps its closed reference afterwards; queries after this need reCreateDB
        // first.
        closeDB(mDatabase);
    }

    /**
     * 关闭数据库
     * 
     * @param db 数据库
     */
    private void closeDB(SQLiteDatabase db) {
        // Close failures are printed and not rethrown, so callers never see an exception from
        // closing.
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭游标
     * 
     * @param cursor 游标
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询的cursor是否为空
     * 
     * @param cursor 游标
     * @return Cursor为空吗<br>
     *         true:为空<br>
     *         false:有内容
     */
    private boolean isCursorEmpty(Cursor cursor) {
        // A null cursor counts as empty, so callers can pass a failed query result straight in.
        return cursor == null || cursor.getCount() <= 0;
    }

    /**
     * 指定下载地址的记录是否存在
     * 
     * @param downloadUrl
     * @return
     * @throws Throwable
     */
    public synchronized boolean isProgramItemExist(final String downloadUrl) throws Throwable {
        Cursor cursor = null;
        boolean flag = false;
        try {
            // SQL_QUERY_DOWNLOADURL_FROM_PROGRAM_ITEM
            cursor = mDatabase.rawQuery(DownloadDbConstant.SQL_QUERY_DOWNLOADURL_FROM_PROGRAM_ITEM, new String[] { downloadUrl });
            // if cursor is not empty,return true
            if (!isCursorEmpty(cursor)) {
                flag = true;
            }
            return flag;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 按下载地址选择数据
     * 
     * @return
     * @throws Throwable
     */
    public synchronized DownloadItem getProgramItem(final String downloadUrl) throws Throwable {
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(DownloadDbConstant.SQL_QUERY_PROGRAM_ITEM_BY_DOWNLOADURL, new String[] { downloadUrl });
            ArrayList<DownloadItem> programs = chargeDownloadItemsFromCursor(cursor);
            // Without an ORDER BY, the query does not fix which row comes first when several share
            // a URL; no match returns null.
            return programs.isEmpty() ? null : programs.get(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 根据downloadUrl，判断本地数据库中是否已存在 当本地数据库中没有downloadUrl对应的数据时，将其插入
     *
     * @param programItem 下载信息
     * @throws Throwable throwable
     */
    public synchronized void insertOrIgnoreProgramItem(final DownloadItem programItem) throws Throwable {
        Cursor cursor = null;
        try {
            final String downloadUrl = programItem.getDownloadUrl();
            // Safe from a race only against other calls on this manager, because the check and the
            // insert both run under its monitor; the nested synchronized call is reentrant.
            if (!isProgramItemExist(downloadUrl)) {
                final ContentValues cv = chargeContentValuesFromProgramItem(programItem);
                // The id column is left out of the values, so SQLite assigns it through
                // AUTOINCREMENT.
                mDatabase.insert(DownloadDbConstant.TABLE_DOWNLOAD_ITEM, null, cv);
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 将Cursor转化为DownloadItem的实例化
     * 
     * @param cursor cursor
     * @return Cursor内指定了对应项的属性，其余均为默认初期值的实例化
     */
    private ArrayList<DownloadItem> chargeDownloadItemsFromCursor(Cursor cursor) {
        ArrayList<DownloadItem> downloadList = new ArrayList<DownloadItem>();
        if (!isCursorEmpty(cursor)) {
            // isCursorEmpty guarantees at least one row, so moveToFirst succeeds and the do-while
            // reads that row before advancing.
            cursor.moveToFirst();
            DownloadItem downloadItem;
            do {
                downloadItem = new DownloadItem();

                // getColumnIndex works here because every query feeding this method uses SELECT *,
                // so all looked-up columns are present.
                downloadItem.setId(cursor.getInt(cursor.getColumnIndex(DownloadDbConstant.downloadItem_id)));
                downloadItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DownloadDbConstant.downloadItem_downloadUrl)));
                downloadItem.setDownloadedSize(cursor.getLong(cursor.getColumnIndex(DownloadDbConstant.downloadItem_downloadedSize)));
                downloadItem.setTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadDbConstant.downloadItem_totalSize)));
                downloadItem.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DownloadDbConstant.downloadItem_downloadStatus)));
                downloadItem.setFlag_id(cursor.getString(cursor.getColumnIndex(DownloadDbConstant.downloadItem_flag_id)));

                downloadList.add(downloadItem);
            } while (cursor.moveToNext());
        }

        return downloadList;
    }

    /**
     * 将DownloadItem的实例化，对照数据库中各项的名称，指定成ContentValues
     * 
     * @param downloadItem 待实例化的下载对象
     * @return 指定了的ContentValues实例化，downloadItem为空时返回null
     */
    private ContentValues chargeContentValuesFromProgramItem(final DownloadItem downloadItem) {
        ContentValues playItemCV;
        // A null item yields null values instead of throwing. The public callers dereference the
        // item before this, so they never pass null here.
        if (null == downloadItem) {
            playItemCV = null;
        } else {
            playItemCV = new ContentValues();

            playItemCV.put(DownloadDbConstant.downloadItem_downloadUrl, downloadItem.getDownloadUrl());
            playItemCV.put(DownloadDbConstant.downloadItem_downloadedSize, downloadItem.getDownloadedSize());
            playItemCV.put(DownloadDbConstant.downloadItem_totalSize, downloadItem.getTotalSize());
            playItemCV.put(DownloadDbConstant.downloadItem_downloadStatus, downloadItem.getDownloadStatus());
            playItemCV.put(DownloadDbConstant.downloadItem_flag_id, downloadItem.getFlag_id());
        }

        return playItemCV;
    }

    /**
     * 获取下载表中所有的数据信息列表
     * 
     * @throws Throwable throwable
     * @return 返回查询得到的DownloadItem列表
     */
    public synchronized List<DownloadItem> getAllDownloadProgram() throws Throwable {
        return getPlayItemList(mDatabase, DownloadDbConstant.SQL_QUERY_ALL_DOWNLOAD_PROGRAM_ITEM);
    }

    /**
     * 取给定SQL句的数据信息 /DownloadItem信息
     * 
     * @param db database
     * @param sql sql
     * @return 返回查询的数据信息列表
     * @throws Throwable throwable
     */
    private List<DownloadItem> getPlayItemList(SQLiteDatabase db, String sql) throws Throwable {
        Cursor cursor = null;
        List<DownloadItem> downloadItemList = new LinkedList<DownloadItem>();
        try {
            // Passes null selection args because the given SQL has no placeholders.
            cursor = db.rawQuery(sql, null);
            downloadItemList = chargeDownloadItemsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
        return downloadItemList;
    }

    // 通过下载地址删除信息
    public synchronized void deleteProgramItemByDownloadUrl(String downloadItem_downloadUrl) throws Throwable {
        // Deletes every row with this URL, not only the first; an unknown URL deletes nothing.
        mDatabase.delete(DownloadDbConstant.TABLE_DOWNLOAD_ITEM, DownloadDbConstant.downloadItem_downloadUrl + "=?", new String[] { downloadItem_downloadUrl });
    }

    /**
     * 根据DownloadItem更新数据表
     */
    public synchronized void updateProgramItem(final DownloadItem entry) throws Throwable {
        // entry must be non-null, since getDownloadUrl is called on it next.
        ContentValues cv = chargeContentValuesFromProgramItem(entry);
        String downloadItem_downloadUrl = entry.getDownloadUrl();
        // Overwrites the URL, sizes, status and flag of every row with this URL. If none matches,
        // nothing is inserted.
        mDatabase.update(DownloadDbConstant.TABLE_DOWNLOAD_ITEM, cv, DownloadDbConstant.downloadItem_downloadUrl + "=?", new String[] { downloadItem_downloadUrl });

    }

}
