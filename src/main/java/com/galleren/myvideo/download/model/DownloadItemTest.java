/*
 * Keeps a row's URL, fixed at construction, and the last reported byte counts, which stay zero
 * until setProgress is called.
 */
package com.galleren.myvideo.download.model;

/**
 * 演示界面的一行：一个下载地址，以及最近一次收到的下载进度。
 */
public class DownloadItemTest {

    private String url;

    private long downloadedSize;

    private long totalSize;

    public DownloadItemTest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Both counts are replaced together, so a row never pairs a new size with an old total.
     */
    public void setProgress(long downloadedSize, long totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }
}
