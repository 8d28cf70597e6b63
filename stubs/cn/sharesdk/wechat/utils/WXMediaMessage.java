// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (a message WeChat hands the app; on this phone WeChat sends none).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
