// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
