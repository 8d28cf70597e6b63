// Stands in for the Weibo live IM SDK's message class com.sina.sinalivesdk.refactor.messages.SendGiftMessage (a gift sent in a room).
// Kind: plain stand-in: the post connection only tells it apart (it goes over SSL); its content is not in this tree.
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;

public class SendGiftMessage extends PostMessage {
    public SendGiftMessage(WBIMLiveClient client, WBIMLiveValueCallBack callback) {
        super(client, callback);
    }
}
