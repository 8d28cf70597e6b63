// Stands in for the Weibo live IM SDK's request base class (com.sina.sinalivesdk.request.BaseRequest).
// Kind: working replacement: a request is a serializable value that renders itself as a JSON object.
package com.sina.sinalivesdk.request;

import org.json.JSONObject;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract JSONObject getRequestObject();
}
