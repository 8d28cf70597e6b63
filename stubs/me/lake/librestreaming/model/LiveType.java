// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement (the live platforms the app can push to).
package me.lake.librestreaming.model;

public enum LiveType {
    CUSTOM_LIVE,
    DOUYU_LIVE,
    FACEBOOK_LIVE,
    TENCENT_LIVE,
    WEIBO_LIVE
}
