/*
 * Turns encoded frames and codec configuration into RTMP payloads, in one of two layouts chosen by
 * the type set with setLiveType. DOUYU_LIVE sends SPS and PPS concatenated, video unchanged and
 * audio with its first two bytes dropped. Every other type, including an unset one, builds a video
 * tag with a 5-byte header and length-prefixed units, and passes audio through.
 */
package me.lake.librestreaming.rtmp;

import java.util.List;

import me.lake.librestreaming.model.LiveType;

public class RtmpPack {

    private LiveType mCurrentType;

    public RtmpPack() {

    }

    public void setLiveType(LiveType currentType) {
        mCurrentType = currentType;
    }

    public byte[] getAudioHeader() {
        // Always returns null; FacebookRTMPSender and WeiBoRTMPSender cache the first audio frame
        // instead.
        return null;
    }

    public byte[] getAudioBody(byte[] audioFrame) {

        byte[] data;
        if (this.mCurrentType != LiveType.DOUYU_LIVE) {
            data = audioFrame;
        } else {
            // The frame must hold at least 2 bytes, or the array size goes negative and this
            // throws.
            data = new byte[audioFrame.length - 2];
            System.arraycopy(audioFrame, 2, data, 0, audioFrame.length - 2);
        }
        return data;
    }

    public byte[] getVideoBody(byte[] videoFrame) {

        byte[] data;
        if (this.mCurrentType != LiveType.DOUYU_LIVE) {
            data = getWeiboVideoBody(videoFrame);
        } else {
            data = getDouYuVideoBody(videoFrame);
        }
        return data;
    }

    public byte[] getVideoHeader(List<byte[]> spsPpsList) {

        byte[] data;
        if (this.mCurrentType != LiveType.DOUYU_LIVE) {
            data = getWeiboVideoHeader(spsPpsList);
        } else {
            data = getDouYuVideoHeader(spsPpsList);
        }
        return data;
    }

    private byte[] getWeiboVideoHeader(List<byte[]> mSpsPpsList) {
        // Expects the SPS at index 0 and the PPS at index 1, each led by a 4-byte start code that
        // is stripped here; the stripped SPS needs at least 4 bytes for the copies at 6 to 8.
        byte[] sps = mSpsPpsList.get(0);
        byte[] sps2 = new byte[sps.length - 4];
        System.arraycopy(sps, 4, sps2, 0, sps.length - 4);

        byte[] pps = mSpsPpsList.get(1);
        byte[] pps2 = new byte[pps.length - 4];
        System.arraycopy(pps, 4, pps2, 0, pps.length - 4);

        int spsLen = sps2.length;
        int ppsLen = pps2.length;
        // Fixed overhead is 16 bytes: 5 header, 5 configuration, then 3 each for the SPS and PPS
        // count and length. E.g. a 14-byte SPS and an 8-byte PPS give spsLen 10 and ppsLen 4, a
        // 30-byte array, the PPS length at 24 to 25 and the PPS data at 26 to 29.
        byte[] pps_sps = new byte[16 + spsLen + ppsLen];
        pps_sps[0] = 0x17;
        pps_sps[1] = 0x00;

        pps_sps[2] = 0x00;
        pps_sps[3] = 0x00;
        pps_sps[4] = 0x00;

        pps_sps[5] = 0x01;
        pps_sps[6] = sps2[1];
        pps_sps[7] = sps2[2];
        pps_sps[8] = sps2[3];
        pps_sps[9] = (byte) 0xff;

        /*sps*/
        pps_sps[10] = (byte) 0xe1;
        // Lengths are 2-byte big-endian, so each parameter set must be under 65536 bytes to be
        // described correctly.
        pps_sps[11] = (byte) ((spsLen >> 8) & 0xff);
        pps_sps[12] = (byte) (spsLen & 0xff);
        for (int i = 0, j = 13; i < spsLen; i++, j++) {
            pps_sps[j] = sps2[i];
        }

        /*pps*/
        pps_sps[13 + spsLen] = 0x01;
        pps_sps[14 + spsLen] = (byte) ((ppsLen >> 8) & 0xff);
        pps_sps[15 + spsLen] = (byte) (ppsLen & 0xff);

        for (int i = 0, j = 16 + spsLen; i < ppsLen; i++, j++) {
            pps_sps[j] = pps2[i];
        }

        return pps_sps;
    }

    private byte[] getDouYuVideoHeader(List<byte[]> spsPpsList) {
        // Both are kept with their start codes, and no length fields are added.
        byte[] sps = spsPpsList.get(0);
        byte[] pps = spsPpsList.get(1);
        byte[] sps_pps = new byte[sps.length + pps.length];
        System.arraycopy(sps, 0, sps_pps, 0, sps.length);
        System.arraycopy(pps, 0, sps_pps, sps.length, pps.length);
        return sps_pps;
    }

    private byte[] getWeiboVideoBody(byte[] nal) {
        byte[] data;

        if (nal == null) {
            return nal;
        }

        int len = nal.length;

        if (len==0) {
            return nal;
        }

        // Reads the type of the first unit from the byte after its start code, so the frame must
        // be at least 5 bytes long.
        boolean isKeyFrame = (nal[4] & 0x1F) == 5;

        // The 5-byte header is followed by the frame with each 4-byte start code replaced by the
        // length of the NAL unit after it, e.g. a one-unit 1000-byte frame gives 00 00 03 E4.
        data = new byte[len + 5];
        System.arraycopy(nal, 0, data, 5, len);
        // s marks the current start code, and e scans for the next 00 00 00 01 or falls back to
        // len. E.g. a 24-byte frame of 00 00 00 01, six bytes, 00 00 00 01 and ten bytes gives n=6
        // at offset 0 and n=10 at offset 10.
        for (int s = 0, e; s + 4 < len; s = e) {
            for (e = s + 4; e + 4 <= len && !(nal[e] == 0 && nal[e + 1] == 0 && nal[e + 2] == 0 && nal[e + 3] == 1); e++) {
            }
            if (e + 4 > len) {
                e = len;
            }
            int n = e - s - 4;
            data[5 + s] = (byte) ((n >> 24) & 0xff);
            data[6 + s] = (byte) ((n >> 16) & 0xff);
            data[7 + s] = (byte) ((n >> 8) & 0xff);
            data[8 + s] = (byte) (n & 0xff);
        }
        if (isKeyFrame) {
            data[0] = 0x17;
        } else {
            data[0] = 0x27;
        }
        data[1] = 0x01;
        data[2] = 0x00;
        data[3] = 0x00;
        data[4] = 0x00;

        return data;
    }

    private byte[] getDouYuVideoBody(byte[] nal) {
        // Frames pass through unchanged in the DouYu layout.
        return nal;
    }
}
