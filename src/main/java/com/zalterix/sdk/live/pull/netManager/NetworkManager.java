/*
 * Lazily created singleton that subscribes once, in its constructor, to NetWorkUtils status
 * changes and turns them into calls on a single registered NetworkManagerListener. Outage and
 * no-network map to onNetworkDisconnected, WIFI to onWifiOpened, and the four mobile statuses to
 * onMobileNetworkOpened. A null status or any other status produces no call. Registering replaces
 * the previous listener, and events that arrive with none registered are dropped.
 */
package com.zalterix.sdk.live.pull.netManager;

import android.content.Context;

import com.zalterix.sdk.networkstate.listener.CommitteeNetworkListener;
import com.zalterix.sdk.networkstate.util.CommitteeNetworkStatus;
import com.zalterix.sdk.networkstate.util.NetWorkUtils;

/**
 * 网络状态变更管理
 */
public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    //网络变化监听
    private NetworkManagerListener networkManagerListener;
    //下载设置的网络类型
    private int downloadNetworkType = DownloadNetworkType.TYPE_USER_ACTION;
    private Context context;

    /**
     * Runs only when the singleton is first created, so the status listener is added only once.
     */
    private NetworkManager(Context context) {
        this.context = context;
        NetWorkUtils.getInstance().addNetworkListener(new CommitteeNetworkListener() {
            @Override
            public void statusChanged(CommitteeNetworkStatus cns) {
                if (cns == null) {
                    return;
                } else {
                    cns.getValue();
                    if (cns == CommitteeNetworkStatus.OUTAGE || cns == CommitteeNetworkStatus.NO_NETWORK) {
                        if (networkManagerListener != null) {
                            networkManagerListener.onNetworkDisconnected();
                        }
                    } else if (cns == CommitteeNetworkStatus.WIFI) {
                        if (networkManagerListener != null) {
                            networkManagerListener.onWifiOpened();
                        }
                    } else if (cns == CommitteeNetworkStatus.MOBILE
                            || cns == CommitteeNetworkStatus.MOBILE_WAP
                            || cns == CommitteeNetworkStatus.MOBILE_2G
                            || cns == CommitteeNetworkStatus.MOBILE_3G) {
                        if (networkManagerListener != null) {
                            networkManagerListener.onMobileNetworkOpened();
                        }
                    }
                }
            }
        });
    }

    private static NetworkManager networkManager;

    /**
     * Double-checked locking: only the first caller's context is stored, and contexts from later
     * calls are ignored.
     */
    public static NetworkManager getInstance(Context context) {
        if (networkManager == null) {
            synchronized (NetworkManager.class) {
                if (networkManager == null) {
                    networkManager = new NetworkManager(context);
                }
            }
        }
        return networkManager;
    }

    public CommitteeNetworkStatus getCurrentNetworkStatus() {
        // Queries the status directly instead of relying on the last event received.
        return NetWorkUtils.getInstance().nowNetStatus(context);
    }

    /**
     * 设置下载文件的网络类型。
     */
    public void setDownloadNetworkType(int type) {
        // Stored without a range check; the expected values are DownloadNetworkType's constants.
        downloadNetworkType = type;
    }

    public void registerNetworkManagerListener(NetworkManagerListener networkManagerListener) {
        // Only one listener is held, so a second registration silently replaces the first.
        this.networkManagerListener = networkManagerListener;
    }

    public void unregisterNetworkManagerListener() {
        this.networkManagerListener = null;
    }
}
