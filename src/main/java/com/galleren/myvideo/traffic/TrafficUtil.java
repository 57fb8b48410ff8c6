/*
 * Reports the carrier proxy as never available, and any attempt to connect through it fails with
 * an IOException naming the URL.
 */
package com.galleren.myvideo.traffic;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 联通代理（运营商 WAP 代理）。这里没有运营商代理：总是不可用，下载直接连接。
 */
public class TrafficUtil {

    public static boolean getUnicomProxyAvailable(Context context) {
        return false;
    }

    public static HttpURLConnection getUnicomProxyConnection(Context context, URL url) throws IOException {
        throw new IOException("carrier proxy unavailable: " + url);
    }
}
