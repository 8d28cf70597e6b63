// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (app data carried in a WeChat message).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
