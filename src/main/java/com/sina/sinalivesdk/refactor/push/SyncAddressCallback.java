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
    public final void onSuccess(Object paramObject, String paramString) {
        DispatchModel model = (DispatchModel) paramObject;
        Logger.debug("PushConnectState", "syncAddress success");
        this.owner.addresses = model.getServer_address();
        this.owner.addressCount = this.owner.addresses.length;
        this.owner.expiryMillis = (model.getExpired_time() * 1000);
        this.owner.lastSyncTime = System.currentTimeMillis();
        this.owner.syncPermit.release();
    }

    @Override
    public final void onError(int paramInt, String paramString1, String paramString2) {
        Logger.warn("PushConnectState", "syncConnectAddress error, code = " + String.valueOf(paramInt) + ", desc = " + paramString1);
        this.owner.syncPermit.release();
    }
}
