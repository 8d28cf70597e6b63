// Stands in for Tencent LiteAV push (com.tencent.rtmp), an AAR with native libraries.
// Kind: plain stand-in.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
