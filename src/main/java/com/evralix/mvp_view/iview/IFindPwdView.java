/*
 * Adds nothing to IFeedBackView and reuses its submit callbacks unchanged.
 */
package com.evralix.mvp_view.iview;

public interface IFindPwdView extends IFeedBackView {
}
