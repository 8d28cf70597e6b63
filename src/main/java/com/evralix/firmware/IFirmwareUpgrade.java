/*
 * Contract for checking for new firmware and keeping the found FirmwareUpdateBean entries by int
 * type. It also removes entries and clears cached checks and downloaded files; results come back
 * through OnFirmwareUpgradeListener.
 */
package com.evralix.firmware;

import com.evralix.drone.FirmwareUpdateBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能：固件升级
 */

public interface IFirmwareUpgrade {

    int NET_ERROR = -100;
    int CONTEXT_ERROR = -101;

    /**
     * 检查新固件
     */
    void checkFirmwaresVersion(IFirmwareUpgrade.OnFirmwareUpgradeListener listener);

    /**
     * 清除检查缓存
     */
    void clearNewVersionCache();

    /**
     * 获取当前升级固件
     */
    Map<Integer, FirmwareUpdateBean> getCurrentAllFirmware();

    /**
     * 获取当前固件升级
     */
    FirmwareUpdateBean getCurrentFirmwareByType(int item);

    /**
     * Throws IOException and JSONException, so a caller must handle read and parse failures for
     * the given type and version.
     */
    FirmwareUpdateBean getFirmwareByType(int type, int version) throws IOException, JSONException;

    void removeFirmware(int item);

    /**
     * 监听
     */
    interface OnFirmwareUpgradeListener {
        void onFirmwareGetFailed(int errorType);

        void onFirmwareGetSucceed(List<FirmwareUpdateBean> results);
    }

    /**
     * 清除文件夹
     */
    void clearSDCardFirmwareFiles();
}
