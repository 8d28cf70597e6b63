package com.evralix.mvp_view.iview;

/**
 * 无人机升级 回调接口
 */
public interface IUpdateDrone {
}
