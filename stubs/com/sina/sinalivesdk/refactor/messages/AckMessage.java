// Stands in for the Weibo live IM SDK's push acknowledgement (com.sina.sinalivesdk.refactor.messages.AckMessage).
// Kind: working replacement: body field 0 repeats once per acknowledged push, each a message of
// 1 tid, 2 delivery cost in microseconds, 3 spread (1) or not (0).
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.WBIMLiveClient;

import java.util.ArrayList;
import java.util.List;

public class AckMessage extends PostMessage {
    public static class AckInfo {
        private final long tid;
        private final long costMicros;
        private boolean spread;

        public AckInfo(long tid, long costMicros) {
            this.tid = tid;
            this.costMicros = costMicros;
        }

        public void setIsSpread(boolean spread) {
            this.spread = spread;
        }
    }

    private List<AckInfo> infos = new ArrayList<>();

    public AckMessage(WBIMLiveClient client) {
        super(client);
    }

    public void setInfo(List<AckInfo> infos) {
        this.infos = new ArrayList<>(infos);
    }

    @Override
    protected int type() {
        return TYPE_ACK;
    }

    @Override
    protected byte[] body() {
        Fields body = new Fields();
        for (AckInfo info : infos) {
            body.bytes(0, new Fields().varint(1, info.tid).varint(2, info.costMicros)
                    .varint(3, info.spread ? 1 : 0).toByteArray());
        }
        return body.toByteArray();
    }
}
