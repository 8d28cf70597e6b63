/*
 * Declares before and after change callbacks, where the result delivers a list of VersionDataBean.
 */
package com.evralix.mvp_view.iview;

import com.evralix.beans.VersionDataBean;

import java.util.List;

public interface IVersionUpdateView {
    void onPreChange();
    void onChangeResult(int result, List<VersionDataBean> list);
}
