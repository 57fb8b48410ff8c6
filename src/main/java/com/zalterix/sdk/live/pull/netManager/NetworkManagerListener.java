/*
 * Callbacks for network changes; NetworkManager calls only the disconnected, Wi-Fi opened and
 * mobile opened methods.
 */
package com.zalterix.sdk.live.pull.netManager;

public interface NetworkManagerListener {
    /**
     * 网络断开时执行此通知。
     */
    void onNetworkDisconnected();

    void onWifiOpened();

    void onWifi2Mobile();

    void onMobile2Wifi();

    void onMobileNetworkOpened();
}
