/*
 * Keeps an in-memory map of download items keyed by download URL, mirrors it to a database through
 * DownloadDbManager, and shares one instance across the process. getDataFromDatabse loads the
 * stored items and sets each one's downloaded size from its file on disk. It also turns items
 * saved as running into paused before filling the map, so it must run before the map holds
 * anything. Status changes are written to the item object and then to the database.
 * getNextCandidateProgram takes the next pending item from the map and marks it running. Most
 * public methods are synchronized on the instance and catch Throwable, print it and return a
 * default.
 */
package com.galleren.myvideo.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galleren.myvideo.download.database.DownloadDbManager;
import com.galleren.myvideo.download.model.DownloadItem;
import com.galleren.myvideo.download.model.DownloadItemMap;
import com.galleren.myvideo.download.model.DownloadStatus;
import com.galleren.myvideo.util.ListUtils;

import java.io.File;
import java.util.List;

public class DownloadListManager {
    public static final String TAG = DownloadListManager.class.getSimpleName();

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile DownloadListManager sInstance;
    
    private Context mContext;
    private DownloadItemMap mDownloadingProgramMap = new DownloadItemMap();
    private DownloadDbManager mDownloadDbManager;
    /**
     * Set to true by every constructor call and never reset here.
     */
    public static boolean isInited = false;


    private DownloadListManager(Context context) {
        mContext = context;
        mDownloadDbManager = DownloadDbManager.getInstance(mContext);
        isInited = true;
    }

    /**
     * Double-checked locking: the second check inside the lock stops two racing threads from both
     * building an instance. Once an instance exists, the context passed on later calls is ignored.
     */
    public static DownloadListManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadListManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadListManager(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Always replaces the shared instance with a new one whose map starts empty; callers still
     * holding the old object keep using its separate map.
     */
    public static DownloadListManager getNewInstance(Context context) {
        synchronized (DownloadListManager.class) {
            return sInstance = new DownloadListManager(context);
        }
    }
    

    /**
     * Not synchronized. If loading throws before putDownloadItems, the map stays as it was.
     */
    public void getDataFromDatabse() {
        try {
            getProgramDataFromDatabse();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    private void getProgramDataFromDatabse() throws Throwable
    {
        List<DownloadItem> downloadingList = mDownloadDbManager.getAllDownloadProgram();
        Log.i("TAG", "--downloadingList.size()---: " + downloadingList.size());
        for (DownloadItem item : downloadingList)
        {
            Log.i("TAG", "----getProgramDataFromDatabse--: " + item.getDownloadUrl());
            // The downloaded size is recomputed from the file for the URL, replacing whatever size
            // was stored.
            item.setDownloadedSize(DownloadFileUtil.getDownloadFileSizeByUrl(item.getDownloadUrl()));
            // An item saved as running is set to paused on the object and in the database, so no
            // item enters the map marked running.
            if (item.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) 
            {
                item.setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                updateProgramItemDbStatus(item, DownloadStatus.STATUS_PAUSE);
            }
        }
        mDownloadingProgramMap.putDownloadItems(downloadingList);
        
    }
    
    /**
     * Returns false for a null item or a URL already in the database. Otherwise result becomes
     * true after the try block, even if the insert threw.
     */
    public synchronized boolean addProgramTask(DownloadItem programItem)
    {
        boolean result = false;
        if (programItem != null) {
            try {
                
                String downloadUrl = programItem.getDownloadUrl();

                if (mDownloadDbManager.isProgramItemExist(downloadUrl)) {
                    Log.i("TAG", "----downloadUrl-Exist-: " + downloadUrl);

                    // For a known URL the map entry is replaced with the passed object, but the
                    // database row is not written.
                    mDownloadingProgramMap.put(downloadUrl, programItem);
                    return result;
                }
                // The map is updated before the database insert, so an insert failure still leaves
                // the item in memory.
                mDownloadingProgramMap.put(downloadUrl, programItem);
                mDownloadDbManager.insertOrIgnoreProgramItem(programItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }
    
    /**
     * A null or empty URL returns null without reading the map.
     */
    public synchronized DownloadItem getDownloadItemByDownloadUrl(String downloadUrl) {
        DownloadItem downloadItem = null;
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                downloadItem = mDownloadingProgramMap.get(downloadUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadItem;
    }
    
    /**
     * flag_id is passed to the map without any check; returns null if the lookup throws.
     */
    public synchronized List<DownloadItem> getDownloadItemsByFlag_id(String flag_id) {
        List<DownloadItem> downloadItems = null;
        try {
            downloadItems = mDownloadingProgramMap.getDownloadItemsByFlag_id(flag_id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadItems;
    }
    
    public synchronized boolean isProgramTaskExists(String downloadUrl) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                DownloadItem downloadItem = mDownloadingProgramMap.get(downloadUrl);
                if (downloadItem != null)
                {
                    result = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Delegates to the map's own notion of downloading items, with no try block, so exceptions
     * reach the caller.
     */
    public synchronized List<DownloadItem> getDownloadingPrograms() {
        return mDownloadingProgramMap.getDownloadingItems();
    }
    

    /**
     * The results are ORed, so the result is true if at least one item was newly added. For
     * example, [existing, new] gives false | true = true. A null or empty list gives false. The
     * nested synchronized call is reentrant on the same lock.
     */
    public synchronized boolean addProgramTasks(List<DownloadItem> programItems) {
        boolean result = false;
        if (!ListUtils.equalsNull(programItems)) {
            for (DownloadItem programItem : programItems) {
                result |= addProgramTask(programItem);
            }
        }

        return result;
    }

    /**
     * The file is located through the stored item's URL and deleted before its database row. The
     * map entry is removed even when the database has no row for the URL.
     */
    public synchronized void deleteProgramTask(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            try {
                if (mDownloadDbManager.isProgramItemExist(downloadUrl)) {
                    DownloadItem downloadingItem = mDownloadDbManager.getProgramItem(downloadUrl);
                    checkToDeleteAudioFile(downloadingItem);
                    mDownloadDbManager.deleteProgramItemByDownloadUrl(downloadUrl);
                }
                mDownloadingProgramMap.remove(downloadUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each string is treated as a download URL and deleted one by one under the same lock.
     */
    public synchronized void deleteAllProgramTask(List<String> programItems) {
        if (!ListUtils.equalsNull(programItems)) {
            for (String programItem : programItems) {
                deleteProgramTask(programItem);
            }
        }
    }
    
    /**
     * 把正在下载的任务状态更新为downloadStatus
     * 
     */
    public synchronized void updateAllDownloadingProgramsState(int downloadStatus) {
        // Only running items change. Finished, paused and other statuses are kept, so calling this
        // with STATUS_PAUSE pauses every active download in memory and in the database.
        List<DownloadItem> downloadingItems = mDownloadingProgramMap.getDownloadItems();
        if (!ListUtils.equalsNull(downloadingItems)) {
            for (DownloadItem downloadingItem : downloadingItems) {
                if (downloadingItem != null && downloadingItem.getDownloadStatus() != DownloadStatus.STATUS_FINISHED) {
                    int status = downloadingItem.getDownloadStatus();
                    if (status == DownloadStatus.STATUS_RUNNING) 
                    {
                        updateProgramItemDbStatus(downloadingItem, downloadStatus);
                        downloadingItem.setDownloadStatus(downloadStatus);
                    }
                }
            }
        }
    }
    

    /**
     * Returns false without writing if the stored status already equals state, or if the in-memory
     * item is finished. The database write uses the object read from the database, while the map
     * object is updated separately. If reading the stored item throws, the result stays false.
     */
    public synchronized boolean updateProgramItemState(String downloadUrl, int state) {
        boolean result = false;
        try {
            DownloadItem storedItem = mDownloadDbManager.getProgramItem(downloadUrl);

            if (storedItem.getDownloadStatus() == state) {
                return false;
            }
            DownloadItem downloadingItem = mDownloadingProgramMap.get(downloadUrl);
            if (downloadingItem != null) 
            {
                if (downloadingItem.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) return false;
                downloadingItem.setDownloadStatus(state);
            }
            updateProgramItemDbStatus(storedItem, state);

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike updateProgramItemState, there is no same-status or finished check. The map item is
     * removed, inserted at index 0 of the remaining list, and the list is put back so that it
     * comes first.
     */
    public synchronized boolean updateProgramItemStateTop(String downloadUrl, int state) {
        boolean result = false;
        try {
            DownloadItem storedItem = mDownloadDbManager.getProgramItem(downloadUrl);
            DownloadItem downloadingItem = mDownloadingProgramMap.get(downloadUrl);
            if (downloadingItem != null) 
            {
                downloadingItem.setDownloadStatus(state);
                mDownloadingProgramMap.remove(downloadUrl);
                List<DownloadItem> list = mDownloadingProgramMap.getDownloadItems();
                list.add(0, downloadingItem);
                mDownloadingProgramMap.putDownloadItems(list);
            }
            updateProgramItemDbStatus(storedItem, state);

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * The pending choice is made by the map. The returned object is the map's own item, so marking
     * it running changes the map's copy as well as the database.
     */
    public synchronized DownloadItem getNextCandidateProgram()
    {
        DownloadItem cadidate = mDownloadingProgramMap.getNextCandidatePendingProgram();
        if (cadidate != null)
        {
            updateProgramItemDbStatus(cadidate, DownloadStatus.STATUS_RUNNING);
        }
        return cadidate;
    }
    
    /**
     * Calls setDownloadStatus before any null check, so callers must pass a non-null item.
     */
    private void updateProgramItemDbStatus(DownloadItem downloadingItem, int state)
    {
        downloadingItem.setDownloadStatus(state);
        updateProgramItemInDb(downloadingItem);
    }
    /**
     * 更新downloadItem到数据库
     * @param downloadItem
     */
    public synchronized void updateProgramItemInDb(DownloadItem downloadItem) {
        if (downloadItem != null) {
            try {
                mDownloadDbManager.updateProgramItem(downloadItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 删除下载的文件
     * @param downloadItem
     */
    public synchronized void checkToDeleteAudioFile(DownloadItem downloadItem) {
        if (downloadItem != null) {
            if (!TextUtils.isEmpty(downloadItem.getDownloadUrl())) {
                String downloadFilePath = DownloadFileUtil.getDownloadFilePathByUrl(downloadItem.getDownloadUrl());
                if (!TextUtils.isEmpty(downloadFilePath)) {
                    File file = new File(downloadFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
  

}
