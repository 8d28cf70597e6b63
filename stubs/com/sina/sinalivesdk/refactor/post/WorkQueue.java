// Stands in for the Weibo live IM SDK's packet queue interface (same package as PostBuildTask; not in this tree).
// Kind: working replacement (an interface; BoundedQueue implements it).
package com.sina.sinalivesdk.refactor.post;

interface WorkQueue<T> {
    void put(T item);
}
