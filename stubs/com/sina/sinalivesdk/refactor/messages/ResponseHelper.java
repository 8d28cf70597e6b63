// Stands in for the Weibo live IM SDK's response handler of a request (the type PostMessage.getResponseHelper()
// returns; its own name is not in this tree).
// Kind: working replacement: turns a send result and the parsed response into the request's callback.
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;

import java.util.HashMap;

public class ResponseHelper {
    private final WBIMLiveValueCallBack callback;
    private final String requestId;

    public ResponseHelper(WBIMLiveValueCallBack callback, String requestId) {
        this.callback = callback;
        this.requestId = requestId;
    }

    /** code 0: a protobuf response arrived (the body map is the value); any other code is an error. */
    public void handleResponse(int code, ResponseHeader header, HashMap<Integer, Object> body, PostData data) {
        handleResponse(code, header, body, data, requestId);
    }

    public void handleResponse(int code, ResponseHeader header, HashMap<Integer, Object> body, PostData data,
                               String requestId) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(body, requestId);
        } else {
            callback.onError(code, describe(code), requestId);
        }
    }

    public void handleJsonResponse(int code, ResponseHeader header, String json, PostData data) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(json, requestId);
        } else {
            callback.onError(code, describe(code), requestId);
        }
    }

    public void handleHttpResponse(String result) {
        if (callback != null) {
            callback.onSuccess(result, requestId);
        }
    }

    /** Result codes of the post and push paths. */
    static String describe(int code) {
        switch (code) {
            case 1:
                return "send failed";
            case 2:
                return "timeout";
            case 5:
                return "no connection";
            case 6:
                return "cancelled";
            case 7:
                return "receive failed";
            case 12:
                return "network error";
            case 13:
                return "empty response";
            case 100:
                return "interrupted";
            default:
                return "error " + code;
        }
    }
}
