package com.huawei.anyoffice.sdk.network;

/**
 * Told of a tunnel status change by NetStatusManager.procNetChangeNotify; the statuses are
 * NetStatusManager.NET_STATUS_OFFLINE, NET_STATUS_ONLINE and NET_STATUS_CONNECTING.
 */
public interface NetChangeCallback
{
    void onNetChanged(int oldStatus, int newStatus, int errCode);
}
