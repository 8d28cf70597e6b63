/*
 * Plain holder for one aircraft's identifier, model, product name, state, dates and QR code link.
 */
package com.evralix.beans;

public class UavInfoBean {
    public String uav_ident;
    public String uav_model;
    public String prd_name;
    public String uav_state;//已激活,未激活
    public String uav_addtime;
    public String uav_expiry_date;
    public String uav_qrcodelink;//已注销、
    public String logout_time;//时间戳
}
