// Stands in for the Weibo live IM SDK's built packet (com.sina.sinalivesdk.refactor.messages.PostData).
// Kind: working replacement (a value class): one packet of a request, as built by PostMessage.build.
package com.sina.sinalivesdk.refactor.messages;

public final class PostData {
    /** Positive id of this packet; a response names it as its request tid. */
    public final long tid;
    /** Extra sends after a failed first one. */
    public int numberOfTimesToRetry;

    private final PostMessage request;
    private final byte[] buffer;
    private final byte[] resendBuffer;
    private final boolean finished;

    PostData(PostMessage request, long tid, byte[] buffer, byte[] resendBuffer, boolean finished, int retries) {
        this.request = request;
        this.tid = tid;
        this.buffer = buffer;
        this.resendBuffer = resendBuffer;
        this.finished = finished;
        this.numberOfTimesToRetry = retries;
    }

    public PostMessage getRequest() {
        return request;
    }

    /** The bytes of the first send. */
    public byte[] getBuffer() {
        return buffer;
    }

    /** The bytes of a retry: the same packet marked as a resend. */
    public byte[] getResendBuffer() {
        return resendBuffer;
    }

    /** True for the last packet of its request. */
    public boolean isFinished() {
        return finished;
    }

    @Override
    public String toString() {
        return "PostData{tid=" + tid + ", request=" + (request == null ? null : request.requestInfo()) + ", size="
                + (buffer == null ? 0 : buffer.length) + ", finished=" + finished + "}";
    }
}
