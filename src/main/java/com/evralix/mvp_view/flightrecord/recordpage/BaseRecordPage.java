package com.evralix.mvp_view.flightrecord.recordpage;

import android.view.View;

/**
 * Description :留档页面基类
 */

public interface BaseRecordPage {

    /**
     * Returns null until initView has run.
     */
    View getPageView();
    /**
     * 初始化View
     */
    void initView();
    /**
     * 初始化字体
     */
    void initFontType();
    /**
     * 初始化数据
     */
    void setData();
    /**
     * 设置背景图
     */
    void setDefaultBg(boolean isNull);
    /**
     * 设置进度条
     */
    void setProgress(float progress,float ab_height,float maxRange);

    /**
     *
     * @param min   分钟
     * @param second    秒
     * @param max_height    飞机最大飞行高度
     * @param max_distance    飞机最大飞行距离
     */
    void setText(int min,int second,float max_height,float max_distance);
    /**
     *     冻结状态 判断是否登陆  正在下载未同步的数据
     */
    void exitLogin(boolean exit);



}
