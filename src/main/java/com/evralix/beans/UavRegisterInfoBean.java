package com.evralix.beans;

import java.util.List;

/**
 * Result of a registration check. Every flag defaults to false until set.
 */
public class UavRegisterInfoBean {
    public boolean result;
    public int errorcode;
    public String message;
    /**
     * true means the phone number has reached its binding limit.
     */
    public boolean member_mobile_exists;//手机号绑定数量,false 没达上限，true 达上限
    public boolean uav_ident_exists;//飞行器绑定 true 达上限了
    public boolean uav_info_complete;//false 不完整，要更新飞行器信息，true  完整
    //patch 绑定新飞行器时 newuavident  orrggiuavident 和绑定的uavident 就可能不一样
    public String new_uav_ident;//新飞行器identify我们看看绑定是否一致


    //会有一个空ident 的 内嵌可以理解为uavData
    public List<UavInfoBean> uavInfoBeanList;

    //原来的用户名 是名字 昵称 不是电话号码
    public String old_member_name;

    /**
     * The two mobile fields hold the phone number to bind with when a limit is reached.
     */
    public boolean uav_number_exists;
    public String uav_number_mobile;//输入phoneNum 绑定下
    public String uav_ident_mobile;//输入 phoneNum 绑定下

}
