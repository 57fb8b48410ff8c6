/*
 * Holds one download's URL, group id, byte progress and status code; callers change progress and
 * status through setters on the instance they hold.
 */
package com.galleren.myvideo.download.model;

/**
 * 下载条目：一个下载地址对应一条，和数据库 downloadItem 表的一行对应。
 * The manager's map and the screens share the same object, so it stays a plain mutable bean.
 */
public class DownloadItem {

    private int id;

    private String downloadUrl;

    /**
     * Bytes received so far; together with totalSize it gives the percent, e.g. 512 of 2048 is 25.
     */
    private long downloadedSize;

    private long totalSize;

    /**
     * Compared against the DownloadStatus constants such as STATUS_PENDING, STATUS_RUNNING,
     * STATUS_PAUSE, STATUS_FAILED and STATUS_FINISHED.
     */
    private int downloadStatus;

    /** 分组id（课程id） */
    private String flag_id;

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getFlag_id() {
        return flag_id;
    }

    public void setFlag_id(String flag_id) {
        this.flag_id = flag_id;
    }
}
