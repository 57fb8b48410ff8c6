/*
 * Int codes for when downloads may run; NetworkManager's download setting defaults to
 * TYPE_USER_ACTION, and the private constructor stops instantiation.
 */
package com.zalterix.sdk.live.pull.netManager;

/**
 * 下载开关类型
 */
public class DownloadNetworkType {
    /**
     * 只允许用户操作时下载(需要用户确定的时候才下载)
     */
    public static final int TYPE_USER_ACTION = 0;
    /**
     * 允许3G或者WIFI下自动下载
     */
    public static final int TYPE_WIFI_MOBILE = 1;
    /**
     * 只允许WIFI下下载
     */
    public static final int TYPE_WIFI = 2;

    private DownloadNetworkType() {
    }
}
