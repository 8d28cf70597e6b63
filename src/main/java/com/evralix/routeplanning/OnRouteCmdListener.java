package com.evralix.routeplanning;

/**
 * 飞机端路线任务状态监听器
 *
 */
public interface OnRouteCmdListener {
    /**
     * setSuccess
     * @param b
     * @param obj :no use
     */
    void setSuccess(boolean b, Object obj);
}
