/*
 * Wraps the SDK network manager so that one check listener learns whether offline downloads may
 * run. The private constructor registers one SDK listener whose five callbacks all re-run check,
 * and setting the check listener runs it once more. newInstance must be called with a context
 * before getInstance returns anything but null.
 */
package com.galleren.myvideo.util;

import android.content.Context;

import com.galleren.myvideo.download.DownloadManager;
import com.zalterix.sdk.live.pull.netManager.NetworkManagerListener;
import com.zalterix.sdk.networkstate.util.CommitteeNetworkStatus;

/**
 * 离线下载的网络检查：基于 com.zalterix.sdk.live.pull.netManager.NetworkManager。
 * 设置检查监听时立即按当前网络回调一次，之后每次网络变化再回调。
 * 可以下载：WIFI，或移动网络且允许3G下离线下载。
 */
public class NetworkManager {

    public interface INetworkCheckListener {
        void onNetworkStateEnable();

        void onNetworkStateDisable();
    }

    private static NetworkManager sInstance;

    private Context mContext;

    private com.zalterix.sdk.live.pull.netManager.NetworkManager mNetManager;

    private INetworkCheckListener mCheckListener;

    private NetworkManager(Context context) {
        // Keeping only the application context means the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mNetManager = com.zalterix.sdk.live.pull.netManager.NetworkManager.getInstance(mContext);
        mNetManager.registerNetworkManagerListener(new NetworkManagerListener() {
            @Override
            public void onNetworkDisconnected() {
                check();
            }

            @Override
            public void onWifiOpened() {
                check();
            }

            @Override
            public void onWifi2Mobile() {
                check();
            }

            @Override
            public void onMobile2Wifi() {
                check();
            }

            @Override
            public void onMobileNetworkOpened() {
                check();
            }
        });
    }

    public static synchronized NetworkManager newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context);
        }
        return sInstance;
    }

    public static NetworkManager getInstance() {
        return sInstance;
    }

    /**
     * A new listener replaces the old one; passing null stops further callbacks.
     */
    public void setOfflineNetowrkCheckListener(INetworkCheckListener listener) {
        mCheckListener = listener;
        check();
    }

    private void check() {
        // Read once into a local, so the null test and the callback use the same object even if
        // the field is replaced meanwhile.
        INetworkCheckListener listener = mCheckListener;
        if (listener == null) {
            return;
        }
        CommitteeNetworkStatus status = mNetManager.getCurrentNetworkStatus();
        // Any status other than NO_NETWORK and OUTAGE counts as connected. Example: mobile data
        // with wifi-only downloads on gives disable, the same network with that setting off gives
        // enable, and WIFI gives enable either way.
        boolean connected = status != CommitteeNetworkStatus.NO_NETWORK && status != CommitteeNetworkStatus.OUTAGE;
        if (status == CommitteeNetworkStatus.WIFI || (connected && !DownloadManager.isDownloadOnlyOnWifi(mContext))) {
            listener.onNetworkStateEnable();
        } else {
            listener.onNetworkStateDisable();
        }
    }
}
