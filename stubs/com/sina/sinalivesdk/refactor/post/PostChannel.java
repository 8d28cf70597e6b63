// Stands in for the Weibo live IM SDK's post channel interface (same package as PostConnection; not in this tree).
// Kind: working replacement (an interface; PostConnection implements it).
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.refactor.messages.PostData;

interface PostChannel {
    /** Sends a packet of the tid the channel is occupied by; returns the result code (0 success). */
    int send(PostData data);

    /** force false keeps a channel that received within the last two minutes. */
    void close(boolean force);

    /** Takes the free channel for the tid; false when another tid holds it. */
    boolean tryOccupy(long tid);
}
