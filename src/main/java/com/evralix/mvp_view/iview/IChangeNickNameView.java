/*
 * Declares callbacks called before and after a change, where onChangeResult reports an int result
 * code.
 */
package com.evralix.mvp_view.iview;

public interface IChangeNickNameView {
    /**开始更改*/
    void onPreChange();
    /**结束更改*/
    void onChangeResult(int result);
    /**
     * Interface fields are implicitly public, static and final.
     */
    int uploadCancel = 10011;
}
