/*
 * View callback that receives an int result along with a UserInfoBean.
 */
package com.evralix.mvp_view.iview.mainActivity;

import com.evralix.beans.UserInfoBean;

public interface IMyfragView {
    void getUserInfo(int result, UserInfoBean userInfoBean);
}
