/*
 * Integer states matched against an item's download status; 11 to 15 run from pending to finished,
 * and 0 marks an item not yet in the list.
 */
package com.galleren.myvideo.download.model;

/**
 * 这个模型类表示所有下载条目的状态，用这个类来做一些判断，防止使用代码把状态写死
 */
public class DownloadStatus {

    //一些下载状态的定义
    public static final int STATUS_NO_ADD = 0; // 还没有加入下载列表
    public static final int STATUS_PENDING = 11; // 准备中
    public static final int STATUS_RUNNING = 12; // 开始下载
    public static final int STATUS_PAUSE = 13; // 暂停
    public static final int STATUS_FAILED = 14; // 下载失败
    public static final int STATUS_FINISHED = 15; // 下载完成

}
