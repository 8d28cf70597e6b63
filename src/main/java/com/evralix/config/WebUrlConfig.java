/*
 * Holds the server addresses, API paths, status codes and request parameter names that the app
 * shares, all as static members of one class. Most entries are compile-time String constants,
 * while five fields are volatile and non-final so their values can be changed while the app runs.
 * Server paths come in two styles. Absolute paths begin with a slash and join onto BASEURL, which
 * ends without one. Relative paths follow UAV_URL, which ends with a slash. Several media and
 * weather URLs end in an open query parameter, so callers finish them by appending a value.
 */
package com.evralix.config;

@SuppressWarnings("ALL")
public class WebUrlConfig {

    /**
     * UrlTokenLabel holds the same text as access_token further down. Every static final String
     * here is a compile-time constant and is copied into each class that reads it, so changing a
     * value means recompiling those classes too.
     */
    public static final String UrlTokenLabel = "access_token";
    /**
     * Volatile and non-final, so it can be replaced at runtime and a write from one thread is seen
     * by readers on others. A caller that reads it twice may still get two different values.
     */
    public static volatile String BASEURL = "https://203.0.113.10:8088";
    public static volatile String qiNiuBaseUrl = "http://image.vendor.example/";
    /**
     * Both image hosts hold the same text, so choosing between them by region gives the same base
     * either way.
     */
    public static final String NoChina_imgURL = "http://cdntest.vendor.example/";
    public static final String China_imgURL = "http://cdntest.vendor.example/";
    /**
     * Ends with a slash while the paths after it start without one, so plain concatenation yields
     * exactly one separator.
     */
    public static final String UAV_URL = "https://testfsop.caac.gov.cn/test2/service/test/factory/";
    // Paths relative to UAV_URL
    public static final String UserInfoRegister = "user/reg";
    public static final String QueryUserRegisterDrone = "useruav/list";
    public static final String QueryUavRegisterState = "useruav/exist";
    public static final String UavInfoRegister = "useruav/reg";

    public static final String FIXED = "YOUR_16CHAR_KEY!";
    /**
     * Ends with a slash so an identifier can be appended directly.
     */
    public static final String QrcodeLink = "https://uas.caac.gov.cn/public/qrcode/";

    public static final String FACTORYID = "YOUR_FACTORY_ID";
    /**
     * Starts with an ampersand, so it belongs after other query parameters that already follow the
     * question mark ending Weather_map: Weather_map, then those parameters, then APPID.
     */
    public static final String APPID = "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
    public static final String Weather_map = "http://api.openweathermap.org/data/2.5/weather?";
    public static final String DEVICE_PIC = "http://image.vendor.example/app/mgp03/image/id.png";
    /**
     * Ends in id/ so a topic identifier is appended to form the page address.
     */
    public static final String Html5Topic = "http://apptest.vendor.example/home/topic/view/id/";

    /**
     * Like BASEURL, this and the two manual links are volatile and reassignable, and readers see
     * the latest write.
     */
    public static volatile String bucket = "gdu-bucket";            //存储空间
    public static volatile String DOC_ZH = "http://download.vendor.example/app/mgp03/file/UserManual_cn.pdf";            //中文说明书
    public static volatile String DOC_EN = "http://download.vendor.example/app/mgp03/file/UserManual_en.pdf";         //英文说明书
    public static final String UpLoad7niu_URL = "http://up.qiniu.com";
    public static final String Download7niuFile = "download.vendor.example";
    /**
     * The status codes are bytes: zero means success and negative values mean failures.
     * Code_Online is an int because 100046 exceeds the byte limit of 127.
     */
    public static final byte Code_Success = 0;
    public static final byte Code_Invalid = -2;
    public static final byte Code_ConnErr = -1;
    public static final int Code_Online = 100046;
    public static final boolean Result_Success = true;
    public static final boolean Result_Fail = false;

    public static final String AREA_CODE = "0086";

    /**
     * Each path starts with a slash, so appending it to BASEURL gives, for example, the base
     * followed by /api/user/login. Email and mobile variants differ only by a trailing /mob
     * segment, which is also how the two bind paths below are told apart.
     */
    public static final String EMAIL_REGISTERURL = "/api/user/register";
    public static final String MOBILE_REGISTERURL = "/api/user/register/mob";
    public static final String EMAIL_LOGINURL = "/api/user/login";
    public static final String MOBILE_LOGINURL = "/api/user/login/mob";
    public static final String EMAIL_RESETPSW = "/api/user/reset_password";
    public static final String MOBILE_RESETPSW = "/api/user/reset_password/mob";
    public static final String EMAIL_BIND_PHONE = "/api/user/set_account/mob";
    public static final String PHONE_BIND_EMAIL = "/api/user/set_account";
    public static final String UpdateUserInfoURL = "/api/user/update_profile";
    public static final String GetUserInfoURL = "/api/user/profile";
    public static final String ChangePWDURL = "/api/user/update_password";
    public static final String PHONE_VERIFYCODE = "/api/sms/ver_code";
    public static final String VERIFY_USER_MOBILE = "/api/user/validate_mobile";
    public static final String ValidateEmail = "/api/user/validate_email";
    public static final String VERIFICATION_CODE_URL = "";

    public static final String VersionCheck = "/api/other/update_check";
    public static final String UpdateVersion = "/api/other/file_update";
    public static final String FeedBack = "/api/other/feedback";
    public static final String Get7NiuTokent = "/api/other/generate_upload_token";//获取7牛token
    public static final String GetQiNiuFileInfo = "/api/other/file_stat";//获取七牛指定文件在线情况

    public static final String ADBanner = "/api/index/banner";

    public static final String UploadFile = "/api/other/file_upload";

    public static final String UploadFlightRecord = "/api/other/log_upload";//单个飞行记录上传
    public static final String GetFlightRecordList = "/api/other/log_list";   //多个飞行记录获取
    public static final String GetFlightRecordDetail = "/api/other/log_detail";  //飞行记录详情

    public static final String GetTopicList = "/api/topic/tlist";  //话题列表
    public static final String SendTopic = "/api/topic/publish";  //发布话题
    public static final String UserSendTopics = "/api/topic/published_list";  //获取用户发布的话题
    public static final String UserCollectToics = "/api/topic/collected_list";  //获取用户收藏的话题
    public static final String DeleteTopic = "/api/topic/delete";  //删除话题
    public static final String CollectTopic = "/api/topic/collect";  //收藏话题
    public static final String CancelCollectTopic = "/api/topic/uncollect";  //取消收藏话题
    public static final String LikeTopic = "/api/topic/like";  //点赞话题
    public static final String CancelLikeTopic = "/api/topic/unlike";  //取消点赞话题

    public static final String CheckReportZone = "/api/other/check_mps_send";
    public static final String SendFlyRecord = "/api/other/mps_send";

    public static final String MEMBER_TYPE = "1"; //会员类型写死

    public static final String VER = "1.3";

    /**
     * These URLs end in an open parameter, startPos= or name=, so a caller appends the start index
     * or file name. The _usb set differs only by port 7068 on the same loopback host.
     */
    public static final String getVideoList = "http://127.0.0.1/uav.cgi?op=select&type=video&startPos=";
    public static final String deleteVideo = "http://127.0.0.1/uav.cgi?op=delete&type=video&name=";
    public static final String getPicList = "http://127.0.0.1/uav.cgi?op=select&type=pic&startPos=";
    public static final String deletePic = "http://127.0.0.1/uav.cgi?op=delete&type=pic&name=";
    public static final String getVideoList_usb = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=";
    public static final String deleteVideo_usb = "http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=";
    public static final String getPicList_usb = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=";
    public static final String deletePic_usb = "http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=";
    /**
     * Same path as GetQiNiuFileInfo, so both names reach one endpoint.
     */
    public static final String Visit7niuVideo = "/api/other/file_stat";

    /**
     * From here on, each value is the literal key text. A field name and its value can differ, so
     * match against the value.
     */
    public static final String mobile = "mobile";
    public static final String password = "password";
    public static final String email = "email";
    public static final String page = "page";
    public static final String member_mobile = "member_mobile";//手机
    public static final String member_name = "member_name";
    public static final String member_truename = "member_truename";
    public static final String member_provinceid = "member_provinceid";
    public static final String member_cityid = "member_cityid";
    public static final String member_areaid = "member_areaid";
    public static final String member_sex = "member_sex";
    public static final String member_email = "member_email";
    public static final String access_token = "access_token";//token
    public static final String factoryid = "factoryid"; //工厂ID
    public static final String member_type = "member_type"; //用户类型
    public static final String sign = "sign"; //签名

    public static final String uav_ident = "uav_ident"; //无人机ID
    public static final String uav_model = "uav_model"; //无人机型号
    public static final String uav_number = "uav_number";//无人机编号
    public static final String uav_own = "uav_own"; //无人机所有者
    public static final String uav_purpose = "uav_purpose";//无人机用途

    public static final String uav_purpose_other = "uav_purpose_other";//其他用途
    public static final String papers_type = "papers_type"; //证件类型
    public static final String papers_num = "papers_num"; //证件号码
    public static final String uav_qrcode = "uav_qrcode";  //二维码
    public static final String distance = "distance";  //飞行距离
    public static final String height = "height"; //最大高度
    /**
     * The key text is duration, not time_length.
     */
    public static final String time_length = "duration";  //飞行时间
    public static final String project = "project"; //航拍项目
    public static final String address = "address"; //航拍地址
    public static final String weather = "weather"; //天气状况

    public static final String flight_path = "flight_path"; //飞行路线
    public static final String os = "os"; //手机系统信息
    public static final String location = "location";  //手机位置,格式：经度,纬度
    public static final String uploadfile = "uploadfile";    //上传视频文件
    public static final String token = "token";    //文件上传token
    public static final String ver_code = "ver_code"; //验证码
    public static final String messageid = "messageid"; //验证码消息ID
    public static final String version = "version";
    public static final String installation_id = "installation_id";
    public static final String lang = "lang";
    public static final String type = "type"; //登录，注册
    public static final String ver = "ver";
    public static final String name = "name";
    public static final String third_pf = "third_pf"; //google,facebook
    public static final String third_uid = "third_uid";//用户id
    /**
     * The third_ prefix exists only in these field names. The keys nickname, sex and avatar carry
     * no prefix, unlike third_pf and third_uid.
     */
    public static final String third_nickName = "nickname";
    public static final String third_sex = "sex";
    public static final String third_avatar = "avatar";//图片
    public static final String aircraft_type = "aircraft_type";
    public static final String started_at = "started_at";//开始时间
    public static final String log_id = "log_id"; //飞行记录ID
    public static final String sub_type = "sub_type";
}
