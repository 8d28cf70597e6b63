/*
 * Builds the H.264 SPS and PPS NAL units from a resolution index rather than storing fixed byte
 * arrays. getSpsAndPPS maps the index to a width and height. createSps and createPps write their
 * syntax elements through BitWriter, and nal adds the start code, the header byte and
 * emulation-prevention bytes. Each call returns new arrays, SPS first and then PPS.
 */
package com.evralix.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图传 H.264 码流的 SPS/PPS 与分辨率，按飞机报告的索引（GlobalVariable.ppsspsIndex）取得。
 * 索引：0 为 854x480，1、2、101 为 1280x720，3 为 1920x1080；其它索引按 1280x720。
 * SPS/PPS 为 Baseline profile，每个都以 4 字节起始码 00 00 00 01 开头（解码器的 csd-0/csd-1，
 * RTMP 推流时去掉起始码使用）。
 */
public class SpsPpsUtils {

    private static final byte[] START_CODE = {0, 0, 0, 1};

    /**
     * @return {SPS, PPS}
     */
    public List<byte[]> getSpsAndPPS(byte index) {
        List<byte[]> list = new ArrayList<>();
        list.add(createSps(getVideoW(index), getVideoH(index)));
        list.add(createPps());
        return list;
    }

    public int getVideoW(byte index) {
        switch (index) {
            case 0:
                return 854;
            case 3:
                return 1920;
            default:
                return 1280;
        }
    }

    public int getVideoH(byte index) {
        switch (index) {
            case 0:
                return 480;
            case 3:
                return 1080;
            default:
                return 720;
        }
    }

    /**
     * Baseline profile 的 SPS：POC type 2，1 个参考帧，宽高不是 16 的倍数时用 frame cropping 裁剪
     */
    private static byte[] createSps(int width, int height) {
        // Sizes are rounded up to whole 16x16 macroblocks: width 854 gives 54 (864 pixels), height
        // 1080 gives 68 (1088), and height 480 gives exactly 30.
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        // For 4:2:0 progressive video, crop offsets count 2-pixel units, hence the halving:
        // 864-854=10 gives cropRight 5, and 1088-1080=8 gives cropBottom 4.
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        // level_idc is ten times the level and is picked by pixel count: 1920x1080 gets 40,
        // 1280x720 (above 720x576) gets 31, and 854x480 gets 30.
        int level = width * height > 1280 * 720 ? 40 : (width * height > 720 * 576 ? 31 : 30);

        BitWriter w = new BitWriter();
        w.bits(66, 8);          // profile_idc: Baseline
        w.bits(0xC0, 8);        // constraint_set0_flag, constraint_set1_flag
        w.bits(level, 8);       // level_idc
        w.ue(0);                // seq_parameter_set_id
        w.ue(0);                // log2_max_frame_num_minus4
        w.ue(2);                // pic_order_cnt_type
        w.ue(1);                // max_num_ref_frames
        w.bits(0, 1);           // gaps_in_frame_num_value_allowed_flag
        w.ue(mbWidth - 1);      // pic_width_in_mbs_minus1
        w.ue(mbHeight - 1);     // pic_height_in_map_units_minus1
        w.bits(1, 1);           // frame_mbs_only_flag
        w.bits(1, 1);           // direct_8x8_inference_flag
        // 1280x720 is exactly 80x45 macroblocks, so no cropping is needed and only a 0 flag is
        // written.
        if (cropRight > 0 || cropBottom > 0) {
            w.bits(1, 1);       // frame_cropping_flag
            // Offsets follow the order left, right, top, bottom; only right and bottom are nonzero
            // because the padding lies on those edges.
            w.ue(0);
            w.ue(cropRight);
            w.ue(0);
            w.ue(cropBottom);
        } else {
            w.bits(0, 1);
        }
        w.bits(0, 1);           // vui_parameters_present_flag
        // Header 0x67 is nal_ref_idc 3 with NAL type 7 (SPS); the PPS uses 0x68, type 8.
        return nal(0x67, w.finish());
    }

    /**
     * Baseline profile 的 PPS（CAVLC，一个 slice group）
     */
    private static byte[] createPps() {
        BitWriter w = new BitWriter();
        w.ue(0);                // pic_parameter_set_id
        w.ue(0);                // seq_parameter_set_id
        w.bits(0, 1);           // entropy_coding_mode_flag: CAVLC
        w.bits(0, 1);           // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);                // num_slice_groups_minus1
        w.ue(0);                // num_ref_idx_l0_default_active_minus1
        w.ue(0);                // num_ref_idx_l1_default_active_minus1
        w.bits(0, 1);           // weighted_pred_flag
        w.bits(0, 2);           // weighted_bipred_idc
        w.se(0);                // pic_init_qp_minus26
        w.se(0);                // pic_init_qs_minus26
        w.se(0);                // chroma_qp_index_offset
        w.bits(1, 1);           // deblocking_filter_control_present_flag
        w.bits(0, 1);           // constrained_intra_pred_flag
        w.bits(0, 1);           // redundant_pic_cnt_present_flag
        return nal(0x68, w.finish());
    }

    /**
     * 起始码 + NAL 头 + 加了防竞争字节（00 00 0x 前插入 03）的 RBSP
     */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(START_CODE, 0, START_CODE.length);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            // After two zero bytes, any byte from 00 to 03 would look like a start code, so 03 is
            // inserted first, e.g. 00 00 01 becomes 00 00 03 01; the zero count then restarts.
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /**
     * 按位写入（高位在前），支持 Exp-Golomb 编码
     */
    private static class BitWriter {
        /**
         * current holds up to seven pending bits and count says how many; a full byte goes to out
         * at once.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                // Bits of value are taken from bit n-1 down to bit 0, so the most significant bit
                // is written first.
                current = (current << 1) | ((value >> i) & 1);
                count++;
                if (count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** 无符号 Exp-Golomb */
        void ue(int value) {
            // Writes value+1 in binary, preceded by one fewer zeros than its bit length: ue(0) is
            // "1", ue(2) is "011", and ue(53) writes 54 = 110110 as 00000110110.
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, len - 1);
            bits(v, len);
        }

        /** 有符号 Exp-Golomb */
        void se(int value) {
            // Maps signed to unsigned codes: 0→0, 1→1, -1→2, 2→3.
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /** 写入 rbsp_stop_one_bit 并补齐到字节 */
        byte[] finish() {
            // The stop bit is always written, then zeros until count returns to 0; if the data was
            // already byte-aligned, this produces a whole 0x80 byte.
            bits(1, 1);
            while (count != 0) {
                bits(0, 1);
            }
            return out.toByteArray();
        }
    }
}
