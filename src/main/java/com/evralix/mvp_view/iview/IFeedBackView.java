package com.evralix.mvp_view.iview;

public interface IFeedBackView {
    /**
     * Called before submitting; submitResult follows with 1 on success or -1 on failure.
     */
    void beginSubmit();
    /** 提交结果 result ：1 已经提交成功,-1 提交失败*/
    void submitResult(int result);
}
