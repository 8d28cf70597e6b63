/*
 * View callback through which firmware update entries are handed over for display.
 */
package com.evralix.mvp_view;

import com.evralix.drone.FirmwareUpdateBean;

import java.util.List;

public interface IDeviceFragmentView {

    void showFirmwares(List<FirmwareUpdateBean> list);



}
