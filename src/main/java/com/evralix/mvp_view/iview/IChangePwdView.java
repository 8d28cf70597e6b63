/*
 * Adds nothing to IChangeNickNameView and reuses its callbacks and its uploadCancel constant.
 */
package com.evralix.mvp_view.iview;

public interface IChangePwdView extends IChangeNickNameView {
}
