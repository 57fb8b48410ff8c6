/*
 * Maps the SDK's network status to 0, 1 or 2 and tells every registered listener about each change
 * of that mapped value, passing the new and old values. The status starts from the SDK's reading
 * at construction. Once created, the static singleton is never cleared.
 */
package com.galleren.myvideo.util;

import android.content.Context;

import com.zalterix.sdk.networkstate.listener.CommitteeNetworkListener;
import com.zalterix.sdk.networkstate.util.CommitteeNetworkStatus;
import com.zalterix.sdk.networkstate.util.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态变化监听。状态：0 未连接，1 WIFI，2 移动网络。
 */
public class NetworkMonitor {

    public interface OnNetworkStatusChangedListener {
        void onStatusChanged(int status, int oldStatus);
    }

    private static NetworkMonitor sInstance;

    /**
     * A copy-on-write list lets a listener register or remove itself while a notification loop is
     * running.
     */
    private final List<OnNetworkStatusChangedListener> mListeners = new CopyOnWriteArrayList<OnNetworkStatusChangedListener>();

    private int mStatus;

    private NetworkMonitor(Context context) {
        NetWorkUtils.getInstance().addNetworkListener(new CommitteeNetworkListener() {
            @Override
            public void statusChanged(CommitteeNetworkStatus cns) {
                int oldStatus = mStatus;
                mStatus = toStatus(cns);
                // Only changes of the mapped value notify; e.g. moving between two statuses that
                // both map to 2 calls nobody.
                if (mStatus != oldStatus) {
                    for (OnNetworkStatusChangedListener listener : mListeners) {
                        listener.onStatusChanged(mStatus, oldStatus);
                    }
                }
            }
        });
        mStatus = toStatus(NetWorkUtils.getInstance().nowNetStatus(context));
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkMonitor(context);
        }
        return sInstance;
    }

    public void registerNetworkStatusChangeListener(OnNetworkStatusChangedListener listener) {
        // Null and duplicates are ignored, so a listener is called at most once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeNetworkStatusChangeListener(OnNetworkStatusChangedListener listener) {
        mListeners.remove(listener);
    }

    private static int toStatus(CommitteeNetworkStatus cns) {
        if (cns == CommitteeNetworkStatus.WIFI) {
            return 1;
        }
        // Null is treated as no network; any status not tested here counts as mobile.
        if (cns == null || cns == CommitteeNetworkStatus.NO_NETWORK || cns == CommitteeNetworkStatus.OUTAGE) {
            return 0;
        }
        return 2;
    }
}
