/*
 * Network states with integer codes from getValue; NetWorkUtils.readStatus yields only OUTAGE,
 * NO_NETWORK, WIFI and MOBILE.
 */
package com.zalterix.sdk.networkstate.util;

/**
 * 网络状态
 */
public enum CommitteeNetworkStatus {
    /** 有网络但未连通（断开中、挂起等） */
    OUTAGE(-1),
    NO_NETWORK(0),
    WIFI(1),
    MOBILE(2),
    MOBILE_WAP(3),
    MOBILE_2G(4),
    MOBILE_3G(5);

    private final int value;

    CommitteeNetworkStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
