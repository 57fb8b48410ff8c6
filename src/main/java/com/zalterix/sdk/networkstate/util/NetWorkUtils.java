/*
 * Lazily created singleton that reports the connectivity status and tells listeners when it
 * changes. The first nowNetStatus call with a context registers a connectivity broadcast receiver
 * on the application context. Each broadcast re-reads the status and notifies every listener only
 * if it differs from the last status read by either path; both paths update it under the instance
 * lock.
 */
package com.zalterix.sdk.networkstate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalterix.sdk.networkstate.listener.CommitteeNetworkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态：取自 ConnectivityManager；第一次查询时开始监听网络变化广播，状态改变时通知监听者。
 */
public class NetWorkUtils {

    private static NetWorkUtils sInstance;

    /**
     * A copy-on-write list lets the receiver iterate without locking while listeners are added.
     */
    private final List<CommitteeNetworkListener> mListeners = new CopyOnWriteArrayList<CommitteeNetworkListener>();

    /**
     * Set once from the first non-null context; non-null also means the receiver is registered.
     */
    private Context mContext;

    private CommitteeNetworkStatus mLastStatus;

    public static synchronized NetWorkUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkUtils();
        }
        return sInstance;
    }

    public void addNetworkListener(CommitteeNetworkListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized CommitteeNetworkStatus nowNetStatus(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The caller's context is preferred; the stored application context is the fallback.
        mLastStatus = readStatus(context != null ? context : mContext);
        return mLastStatus;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommitteeNetworkStatus status;
            synchronized (NetWorkUtils.this) {
                status = readStatus(mContext);
                // Broadcasts that leave the status unchanged notify nobody.
                if (status == mLastStatus) {
                    return;
                }
                mLastStatus = status;
            }
            // Listeners run outside the lock, so a slow one does not block nowNetStatus on other
            // threads.
            for (CommitteeNetworkListener listener : mListeners) {
                listener.statusChanged(status);
            }
        }
    };

    private static CommitteeNetworkStatus readStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return CommitteeNetworkStatus.NO_NETWORK;
        }
        if (!info.isConnected()) {
            return CommitteeNetworkStatus.OUTAGE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CommitteeNetworkStatus.WIFI;
        }
        // Every connected non-WiFi type maps to MOBILE; the finer mobile values are not produced
        // here.
        return CommitteeNetworkStatus.MOBILE;
    }
}
