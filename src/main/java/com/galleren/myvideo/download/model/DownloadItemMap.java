/*
 * Holds download entries keyed by download URL in insertion order and answers queries over them:
 * counts by status, the first pending or paused candidate, status-filtered lists and the total
 * finished size. Every public method is synchronized on this object, so a scan in one method runs
 * without another method of this class changing the map midway. Returned lists are new LinkedLists
 * built on each call; they share the item objects with the map, but adding to or removing from a
 * list leaves the map unchanged.
 */
package com.galleren.myvideo.download.model;

import android.text.TextUtils;

import com.galleren.myvideo.util.ListUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 专业下载列表的模型类，所有的下载条目都放在这里
 */
public class DownloadItemMap {

    /**
     * LinkedHashMap keeps insertion order, which decides which item the candidate lookups return
     * first; 60 is only the initial capacity, not a limit.
     */
    private Map<String,DownloadItem> mDownloadMap =
        Collections.synchronizedMap(new LinkedHashMap<String, DownloadItem>(60));

	public synchronized void clear() {
		mDownloadMap.clear();
	}

    /**
     * Putting an existing URL replaces its item but keeps the entry's original position in
     * iteration order.
     */
    public synchronized void put(String downloadUrl, DownloadItem item) {
        mDownloadMap.put(downloadUrl, item);
    }

    public synchronized DownloadItem get(String downloadUrl) {
        return mDownloadMap.get(downloadUrl);
    }

    public synchronized void remove(String downloadUrl) {
        mDownloadMap.remove(downloadUrl);
    }

    public synchronized int size() {
        return mDownloadMap.size();
    }

    public synchronized boolean isEmpty() {
        return mDownloadMap.isEmpty();
    }

    public synchronized boolean containsKey(String downloadUrl) {
        return mDownloadMap.containsKey(downloadUrl);
    }

    /**
     * Compares each item's status with the given value; for items with statuses 11, 12 and 11,
     * asking for 11 returns 2.
     */
    public synchronized int getCountByState(int state) {
        int result = 0;
        for (Map.Entry<String, DownloadItem> entry : mDownloadMap.entrySet()) {
            DownloadItem item = entry.getValue();
            if (item != null) {
                if (item.getDownloadStatus() == state) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Returns the earliest-inserted pending item, or null when no item is pending.
     */
    public synchronized DownloadItem getNextCandidatePendingProgram() {
        Iterator<Map.Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
        while (iterator.hasNext()) {
            DownloadItem item = iterator.next().getValue();
            if (item != null) {
                if (item.getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Pending and paused count equally here, so if a paused item was inserted before a pending
     * one, the paused item is returned.
     */
    public synchronized DownloadItem getNextCandidatePendingOrPausedProgram() {
        Iterator<Map.Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
        while (iterator.hasNext()) {
            DownloadItem item = iterator.next().getValue();
            if (item != null) {
                int status = item.getDownloadStatus();
                if (status == DownloadStatus.STATUS_PENDING || status == DownloadStatus.STATUS_PAUSE) {
                    return item;
                }
            }
        }
        return null;
    }

    /*
     * 获取下载列表当中存在的下载条目
     */
    public synchronized List<DownloadItem> getDownloadItems() {
        List<DownloadItem> list = new LinkedList<DownloadItem>();
        for (Map.Entry<String, DownloadItem> entry : mDownloadMap.entrySet()) {
            DownloadItem item = entry.getValue();
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
    
    /**
     * 获取正在下载列表当中的课件
     * 
     * @return
     */
    public synchronized List<DownloadItem> getDownloadingItems() {
        // Collects only items in the running state, in insertion order.
        List<DownloadItem> list = new LinkedList<DownloadItem>();

        for (Map.Entry<String, DownloadItem> entry : mDownloadMap.entrySet()) {
            DownloadItem item = entry.getValue();
            if (item != null && item.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * 根据flag_id获取下载的课程
     *
     * @param flag_id
     * @return
     */
    public synchronized List<DownloadItem> getDownloadItemsByFlag_id(String flag_id) {
        List<DownloadItem> list = new LinkedList<DownloadItem>();

        Iterator<Map.Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
        while (iterator.hasNext()) {
            DownloadItem item = iterator.next().getValue();
            if (item != null) {
                // Matching calls equals on the item's flag id, so a null argument matches nothing
                // and yields an empty list.
                if (item.getFlag_id().equals(flag_id)) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * 刷新下载列表
     *
     * @param list
     */
    public synchronized void putDownloadItems(List<DownloadItem> list) {
        // If ListUtils.equalsNull rejects the list, the map is left as it was; otherwise the map
        // is cleared first, so entries missing from the new list are dropped rather than merged.
        if (!ListUtils.equalsNull(list)) {
            mDownloadMap.clear();

            for (DownloadItem item : list) {
                if (item != null && item != null) {
                    // Items with a null or empty URL are skipped because the URL is the key; when
                    // URLs repeat, the later item's value is kept.
                    if (!TextUtils.isEmpty(item.getDownloadUrl())) {
                        mDownloadMap.put(item.getDownloadUrl(), item);
                    }
                }
            }
        }
    }

    /**
     * 获取已下载完成条目的总大小
     *
     * @return long
     */
    public synchronized long getTotalListenLength() {
        // Sums getTotalSize over finished items only; for finished items of 100 and 250 plus a
        // running item of 400, the result is 350.
        long totallistenLength = 0;

        for (Map.Entry<String, DownloadItem> entry : mDownloadMap.entrySet()) {
            DownloadItem item = entry.getValue();
            if (item != null && item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
            	totallistenLength += item.getTotalSize();
            }
        }

        return totallistenLength;
    }
}
