// Stands in for the Weibo live IM SDK's app constants interface (com.sina.sinalivesdk.refactor.services.IConstant).
// Kind: working replacement (the interface its auth provider hands out).
package com.sina.sinalivesdk.refactor.services;

public interface IConstant {
    String getAppKey();

    String getAppSecret();

    int getBlockSize();

    String getDeviceId();

    String getVersion();
}
