/*
 * Callback interface; NetWorkUtils calls statusChanged with the new status after a connectivity
 * broadcast changes it.
 */
package com.zalterix.sdk.networkstate.listener;

import com.zalterix.sdk.networkstate.util.CommitteeNetworkStatus;

/**
 * 网络状态变化回调
 */
public interface CommitteeNetworkListener {
    void statusChanged(CommitteeNetworkStatus cns);
}
