// Stands in for the Weibo live IM SDK's request result callback (com.sina.sinalivesdk.interfaces).
// Kind: working replacement (the callback interface its requests answer through).
package com.sina.sinalivesdk.interfaces;

public interface WBIMLiveValueCallBack {
    /** value: the parsed result of the request; requestId: the id the request was sent with. */
    void onSuccess(Object value, String requestId);

    void onError(int code, String desc, String requestId);
}
