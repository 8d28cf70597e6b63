/*
 * View callbacks that deliver topic lists, ad banners and the result of an action on one topic.
 */
package com.evralix.mvp_view.iview.mainActivity;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;

import java.util.List;

public interface IExploreFragView {
    /**
     * Byte codes for the action argument of actionTopicResult.
     */
    byte Action_Like = 0x01;
    byte Action_UnLike = 0x02;
    byte Action_Collect = 0x03;
    byte Action_UnCollect = 0x04;

    void hadGetTopic(int result, List<TopicBean> topicBeans);

    void hadADBanners(List<AdBanner> adBanners);

    void actionTopicResult(int result, int topicId, byte action);
}
