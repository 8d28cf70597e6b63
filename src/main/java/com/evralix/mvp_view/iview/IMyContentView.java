/*
 * Declares callbacks for the user info and topic lists. The byte constants sit beside the byte
 * type parameters of the topic callbacks.
 */
package com.evralix.mvp_view.iview;

import com.evralix.beans.TopicBean;
import com.evralix.beans.UserInfoBean;

import java.util.List;

public interface IMyContentView {
    byte MySENDTOPICS = 0x01;
    byte MyCOLLECTTOPICS = 0x02;
    /**得到用户信息*/
    void hadGetUserInfo(int result, UserInfoBean userInfoBean);
    /**
     * The type is a byte, the same type as MySENDTOPICS and MyCOLLECTTOPICS.
     */
    void hadTopics(int result,byte type,List<TopicBean> list);
    /**准备拿帖子（动态）*/
    void beginTopics();
    /**
     * The position is declared final in this interface, but that does not bind implementations.
     */
    void actionTopicResult(int result, final int position,byte type);
}
