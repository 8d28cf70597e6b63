/*
 * Receives the dispatch result for ConnectState and releases its syncPermit on both success and
 * error, so the waiting execute can go on.
 */
package com.sina.sinalivesdk.refactor.push;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;
import com.sina.sinalivesdk.models.DispatchModel;
import com.sina.sinalivesdk.util.Logger;

final class SyncAddressCallback implements WBIMLiveValueCallBack {
    private ConnectState owner;

    SyncAddressCallback(ConnectState state) {
        owner = state;
    }

    @Override
    public final void onSuccess(Object value, String requestId) {
        DispatchModel model = (DispatchModel) value;
        Logger.debug("PushConnectState", "syncAddress success");
        this.owner.addresses = model.getServer_address();
        this.owner.addressCount = this.owner.addresses.length;
        // Expiry arrives in seconds; for example, 300 becomes 300 000 ms.
        this.owner.expiryMillis = (model.getExpired_time() * 1000);
        this.owner.lastSyncTime = System.currentTimeMillis();
        this.owner.syncPermit.release();
    }

    @Override
    public final void onError(int code, String desc, String requestId) {
        // Only the permit is released, leaving the old addresses, expiry and sync time, so the
        // next execute requests again once the old list has expired.
        Logger.warn("PushConnectState", "syncConnectAddress error, code = " + String.valueOf(code) + ", desc = " + desc);
        this.owner.syncPermit.release();
    }
}
