// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement: the kind of a queued frame; the key is the FLV tag type the RTMP
// write takes (8 audio, 9 video).
package me.lake.librestreaming.model;

public enum MediaType {
    AUDIO_TYPE(8),
    VIDEO_TYPE(9);

    private final int key;

    MediaType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
