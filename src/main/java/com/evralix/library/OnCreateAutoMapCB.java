package com.evralix.library;

/**
 * 用于接收是否建图成功状态的回调
 *
 */
public interface OnCreateAutoMapCB {
    /**
     *
     * @param state 建图结果 >= 0 成功 < 0 失败
     */
    public void onResultCB_(int state, double[] mapData_, double[] udeData_, double[] zoneData_);
}
