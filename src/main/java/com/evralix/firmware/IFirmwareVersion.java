/*
 * Contract for reading the aircraft's firmware versions in full or by FirmwareType and clearing
 * their cached values. OnFirmwareVersionGetListener receives the type of each version got.
 */
package com.evralix.firmware;

import com.evralix.drone.FirmwareType;

/**
 * 功能：固件版本获取
 */

public interface IFirmwareVersion {

    /**
     * 获取飞行器版本
     */
    void getFlyFirmwareVersion();


    void getFlyFirmwareVersionByType(FirmwareType type);

    void setOnFirmwareGetListener(IFirmwareVersion.OnFirmwareVersionGetListener onFirmwareGetListener);

    /**
     * 初始化缓存版本
     */
    void initFlyVersionCache();

    void initFlyVersionCacheByType(FirmwareType type);

    boolean isRequest();

    /**
     * 监听：获取当前版本
     */
    interface OnFirmwareVersionGetListener {
        void onFirmwareGet(FirmwareType firmwareType);
    }
}
