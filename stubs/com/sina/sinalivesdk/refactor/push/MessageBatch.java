// Stands in for the Weibo live IM SDK's batch of push packets (same package as PushEngine; not in this tree).
// Kind: working replacement (a value class): the packets parsed from one push read.
package com.sina.sinalivesdk.refactor.push;

import java.util.ArrayList;
import java.util.List;

final class MessageBatch {
    List<PushPacket> packets = new ArrayList<>();
}
