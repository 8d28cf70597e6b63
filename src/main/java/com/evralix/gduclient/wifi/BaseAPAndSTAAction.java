/*
 * Builds the request URL as AP_STA_URL, a colon, AP_STA_PORT, then the subclass path, and passes
 * it to BaseGetAction.
 */
package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.BaseGetAction;

public abstract class BaseAPAndSTAAction extends BaseGetAction {
    public BaseAPAndSTAAction(String url) {
        super(AP_STA_URL + ":" + AP_STA_PORT + url);
    }
}
