// Stands in for the Weibo live IM SDK's pool of post connections (same package as PostEngine; not in this tree).
// Kind: working replacement: get(tid) gives a sender that occupies a free PostConnection (opening one more if
// all are busy) for that tid and sends through it; releaseAll closes them.
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.refactor.messages.PostData;

import java.util.ArrayList;
import java.util.List;

final class PostSenderRegistry {
    static final PostSenderRegistry INSTANCE = new PostSenderRegistry();

    /** Sends the packets of one tid. */
    static final class Sender {
        private final long tid;

        private Sender(long tid) {
            this.tid = tid;
        }

        int post(PostData data) {
            return INSTANCE.occupy(tid).send(data);
        }
    }

    private final List<PostChannel> channels = new ArrayList<>();

    private PostSenderRegistry() {
    }

    Sender get(long tid) {
        return new Sender(tid);
    }

    private synchronized PostChannel occupy(long tid) {
        for (PostChannel channel : channels) {
            if (channel.tryOccupy(tid)) {
                return channel;
            }
        }
        PostChannel channel = new PostConnection(WBIMLiveClient.getInstance().getContext(), channels.size());
        channel.tryOccupy(tid);
        channels.add(channel);
        return channel;
    }

    synchronized void releaseAll() {
        for (PostChannel channel : channels) {
            channel.close(true);
        }
        channels.clear();
    }
}
