// Stands in for the Weibo live IM SDK's identity source (com.sina.sinalivesdk.refactor.services.IAuthProvider).
// Kind: working replacement (the interface DefaultAuthProvider implements).
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;

public interface IAuthProvider {
    Context context();

    String getAccessToken();

    String getAccess_token_type();

    String getAuthorization();

    IConstant getConstant();

    String getGdid();

    int getLanguage();

    String getRequestId();

    long getUid();
}
