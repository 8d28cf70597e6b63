// Stands in for a missing class of the librestreaming RTMP push SDK (me.lake.librestreaming), whose other files are in the tree.
// Kind: working replacement (receiver of encoded frames; type is a MediaType key).
package me.lake.librestreaming.rtmp;

public interface RESFlvDataCollecter {
    void collect(RESFlvData flvData, int type);
}
