/*
 * Extends IExploreFragView with a callback that reports a topic deletion result as an int.
 */
package com.evralix.mvp_view.iview;

import com.evralix.mvp_view.iview.mainActivity.IExploreFragView;

public interface ITopicDetailView extends IExploreFragView {
    void deleteTopicResult(int result);
}
