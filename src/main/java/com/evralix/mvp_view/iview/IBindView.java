/*
 * Declares one verify callback, which takes no arguments and returns nothing.
 */
package com.evralix.mvp_view.iview;

public interface IBindView {
    /**
     * 验证
     * */
    void verify();
}
