/*
 * Decodes binary telemetry frames from the drone, the gimbal and the remote controller into the
 * shared static fields of GlobalVariable and GlobalVariableTest, where the rest of the app reads
 * them. Each public get method takes one GduFrame and checks that its content is long enough for
 * the offsets it reads. It then copies bytes out one at a time, or as shorts, ints and floats in
 * one of two byte orders. The drone state arrives in several forms: full frames (getDroneInfoBC,
 * getDroneInfo_BD), split parts that the top three bits of the serial byte select (getDroneInfo_A,
 * getDroneInfo_B), and frame D. Instance fields hold bytes that one part leaves for a later part,
 * and last-seen values that skip needless updates; once frame D has arrived, the split parts stop
 * writing the position, height, distance and lock values that D supplies.
 */
package com.evralix.mvp_view.helper;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.WifiChannelBean;
import com.evralix.event.LocationEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.listener.OnDroneInfoListener;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DroneUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.SaveFileUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fields written while decoding one part are read while decoding another, so the cross-part values
 * only line up when one instance receives every frame kind of a link; the static fields it writes
 * are shared with all other code.
 */
public class GetDroneInfoHelper {

    //存储飞机解析指令的时候使用
    private SaveFileUtils saveFileUtils;
    /**
     * Created lazily together with saveFileUtils on the first saveTest call, and used only there
     * to stamp each saved record with the local time.
     */
    private SimpleDateFormat simpleDateFormat;

    public void hearHadBreak() {
    }


    /**
     * High byte of the flight distance, saved from split part 1 (byte 20) or from full-frame byte
     * 42, and merged later with the low byte that part 2 or full-frame byte 48 delivers.
     */
    private byte lastDistenseHight = 0;
    /**
     * Low byte of the version index, saved from part 1 (byte 18) or full-frame byte 40, and merged
     * with the high byte that part 3 or full-frame byte 82 supplies.
     */
    private byte versonIndex_low;
    /**
     * Largest 5-bit sequence number seen on split part 1; it only ever grows, and parts 3 and 4
     * build the version index and version value only when their own sequence number equals it.
     */
    private byte infoA_Serial = 0;
    /**
     * Byte 13 of split part 3, kept so that part 4 can merge it with its own byte 1 into
     * xekf_VelX.
     */
    private byte lastXelXHigh = 0;
    /**
     * Last satellite byte seen; the satellite count and the indoor flag are rewritten only when
     * this byte changes.
     */
    private byte lastSatellite;
    private int lastShowGPSLowWarn;
    /**
     * Version index built by part 3 or by the full frame; it picks which component version field
     * receives version_code.
     */
    private int versionIndex;
    /**
     * Copied into GlobalVariable.GPSQuality whenever the version index is a multiple of three.
     */
    private short gpsQuality;

    private OnDroneInfoListener mOnDroneInfoListener;

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnDroneInfoListener(OnDroneInfoListener onDroneInfoListener) {
        this.mOnDroneInfoListener = onDroneInfoListener;
    }

    private byte lastSerailNumberPcg1;

    private byte lastDronePower;//飞机电量

    /**
     * Last raw height value, shared by frame D, the full frame and split part 2, so an unchanged
     * raw value skips the height conversion.
     */
    private int lastHeight;

    /**
     * Last merged distance, shared the same way; flyDistance is written only when this value
     * differs.
     */
    private short lastDistance;

    /**
     * 前几次自检结果忽略的计数。
     */
    public static int igoneNum = 0;

    /**
     * 是否获得了数据D
     */
    private boolean hadGetDroneInfoD;



    /**
     * 解析云台数据
     *
     * @param frame
     */

    public void getHolderInfo(GduFrame frame) {
        // Offsets 0 to 9 are read, so at least ten bytes are needed; a shorter or null frame
        // leaves every gimbal value as it was. After the check HolderIsErr is set to 0, so each
        // accepted frame resets the error flag.
        if (frame.frame_content == null) {
            return;
        }
        if (frame.frame_content.length < 10) return;
        GlobalVariable.HolderIsErr = 0;
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            // Only on the ByrdT plan does bit 7 of byte 6 drive insertSD: a clear bit gives true,
            // so 0x7F gives true and 0x80 gives false.
            GlobalVariable.insertSD = (frame.frame_content[6] & 0x80) >>> 7 == 0;
        }
        GimbalType gimbalType_temp;
        // Byte 7 gives the gimbal model; any code outside the five listed, including 0, falls back
        // to ByrdT_None_Zoom.
        switch (frame.frame_content[7]) {
            case 0x03:
                gimbalType_temp = GimbalType.ByrdT_4k;
                break;
            case 0x06:
                gimbalType_temp = GimbalType.ByrdT_10X_Zoom;
                break;
            case 0x09:
                gimbalType_temp = GimbalType.O2Plan;
                break;
            case 0x0A:
                gimbalType_temp = GimbalType.ByrdT_GTIR800;
                break;
            case 0x0B:
                gimbalType_temp = GimbalType.ByrdT_30X_Zoom;
                break;
            default:
                gimbalType_temp = GimbalType.ByrdT_None_Zoom;
                break;
        }
        // The angle decoding depends on the type chosen above, so the switch must run first.
        // GTIR800 frames read yaw, roll and pitch through ByteUtils, which the comment marks as
        // high byte first; all other types read them through ByteUtilsLowBefore.
        if (gimbalType_temp == GimbalType.ByrdT_GTIR800) {//高位在前
            GlobalVariable.HolderYAW = ByteUtils.byte2short(frame.frame_content, 0);
            GlobalVariable.HolderRoll = ByteUtils.byte2short(frame.frame_content, 2);
            GlobalVariable.HolderPitch = ByteUtils.byte2short(frame.frame_content, 4);
        } else {
            GlobalVariable.HolderYAW = ByteUtilsLowBefore.byte2short(frame.frame_content, 0);
            GlobalVariable.HolderRoll = ByteUtilsLowBefore.byte2short(frame.frame_content, 2);
            GlobalVariable.HolderPitch = ByteUtilsLowBefore.byte2short(frame.frame_content, 4);
        }

        // The model goes to preferences only when it differs from the current one and is not
        // ByrdT_None_Zoom, so a frame with an unknown gimbal code never overwrites the remembered
        // last gimbal.
        if (GlobalVariable.gimbalType != gimbalType_temp && gimbalType_temp != GimbalType.ByrdT_None_Zoom) {//记录上一次的云台类型;
            SPUtils.put(GduApplication.context, "user_last_gimbal", gimbalType_temp.getKey());
        }
        GlobalVariable.gimbalType = gimbalType_temp; //云台的机型
        // Masked to 0-255, so a byte such as 0xC8 reads as 200 rather than -56.
        int gimbelTypeIndex = 0xFF & frame.frame_content[8];
        //这些云台的版本号精确到百分位
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom
                || GlobalVariable.gimbalType == GimbalType.ByrdT_4k
                || GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
            // These four models report the version in hundredths and all others in tenths, so a
            // raw 123 gives 1.23 here and 12.3 in the else branch.
            GlobalVariable.gimbelVersion = gimbelTypeIndex / 100.0;
        } else {
            GlobalVariable.gimbelVersion = gimbelTypeIndex / 10.0;
        }
        GlobalVariable.HolderSmallRoll = frame.frame_content[9];

        //通知处理退出状态
        GlobalVariable.ExitHolder = true;

    }


    /**
     * 返回自检结果，算法开关，机型等
     *
     * @param resultFrame
     */
    public void getDroneInfoC(GduFrame resultFrame) {
        // Offsets 0 to 9 are read, so any frame under ten bytes is dropped whole.
        if (resultFrame.frame_content == null || resultFrame.frame_content.length < 10) return;
        // igoneNum is static, so the count of ignored results is shared by every instance. The
        // first three accepted frames only raise the counter; the fourth and later ones copy byte
        // 0 into CheckSelfResult_C. The other fields are still decoded on the ignored frames.
        if (igoneNum >= 3)         // 前三次忽视
            GlobalVariable.CheckSelfResult_C = resultFrame.frame_content[0];
        else igoneNum++;

        GlobalVariableTest.BinocularErr = resultFrame.frame_content[1];

        ByteUtils.getBit(resultFrame.frame_content[0]);
        // Byte 2 holds the algorithm switches as bits; the lowest bit may be cleared a few steps
        // below.
        GlobalVariable.AlgOpenType = resultFrame.frame_content[2];
        RonLog.LogE("AlgOpenType============" + GlobalVariable.AlgOpenType);

        byte ppsspsIndex = resultFrame.frame_content[4];

        RonLog.LogE("ppsspsIndex============" + ppsspsIndex);
        // DroneFlyMode is set from gearMode by the full-frame and split-part decoders. When the
        // last gear mode seen was 3, this forces the lowest switch bit off: 0x05 becomes 0x04, and
        // 0x04 stays 0x04.
        if (GlobalVariable.DroneFlyMode == 0) GlobalVariable.AlgOpenType = (byte) (GlobalVariable.AlgOpenType & 0xfe);//强降  飞机就障碍物检测最低位置0
        GlobalVariable.heartPpsSps = ppsspsIndex;

        GlobalVariable.protocalVersion = resultFrame.frame_content[6];

        // A pps/sps byte of 1 together with a positive protocol version is stored as 101 instead
        // of 1; every other combination keeps the raw byte.
        if (ppsspsIndex == 1 && resultFrame.frame_content[6] > 0) {
            GlobalVariable.heartPpsSps = 101;
        }

        // The saved index is taken only once, while it is still -1, and only from a nonzero byte
        // 4. The plan test here sees the plan type from the previous frame, because byte 5 is
        // decoded only after this.
        if (GlobalVariable.ppsspsIndex == -1 && resultFrame.frame_content[4] != 0 &&
                GlobalVariable.planType != PlanType.O2Plan_ByrdT) {
            GlobalVariable.ppsspsIndex = GlobalVariable.heartPpsSps;//只在无联动图传的情况下保存
        }
        byte planIndex = resultFrame.frame_content[5];
        // Codes 0 and 3 both map to O2Plan_5_8G (the single and twin camera builds, per the
        // comments), and any code above 4 or below 0 maps to O2Plan_Other.
        switch (planIndex) {
            case 0x00:
                GlobalVariable.planType = PlanType.O2Plan_5_8G;// 单目版本
                break;
            case 0x01:
                GlobalVariable.planType = PlanType.O2Plan_Plus;
                break;
            case 0x02:
                GlobalVariable.planType = PlanType.O2Plan_Gek;
                break;
            case 0x03:
                GlobalVariable.planType = PlanType.O2Plan_5_8G;// 双目版本
                break;
            case 0x04:
                GlobalVariable.planType = PlanType.O2Plan_ByrdT;
                break;
            default:
                GlobalVariable.planType = PlanType.O2Plan_Other;
                break;
        }

        GlobalVariableTest.csIsLastVersion = resultFrame.frame_content[9];

        // The plan type is written to preferences on every accepted frame, not only when it
        // changes.
        SPUtils.put(GduApplication.context, "user_last_plantype", GlobalVariable.planType.getKey());//保存当前的机型;

        // Only the exact value 2 in byte 3 raises the battery cell warning; any other value clears
        // it.
        if (resultFrame.frame_content[3] == 2) {
            GlobalVariable.isBatteryCellWaring = true;//电芯故障
        } else {
            GlobalVariable.isBatteryCellWaring = false;//电芯正常
        }
    }


    /**
     * 测试用的直接将数据写入到文件中
     *
     * @param isRCPhone
     * @param resultFrame
     */
    public void saveTest(boolean isRCPhone, GduFrame resultFrame) {
        // The file writer and the date formatter are created together on first use and then
        // reused, so both are non-null after this block.
        if (saveFileUtils == null) {
            saveFileUtils = new SaveFileUtils();
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        }
        StringBuilder sb = new StringBuilder();
        sb.append("时间:");
        sb.append(simpleDateFormat.format(new Date()));
        sb.append(',');
        sb.append(isRCPhone ? "遥控器" : "飞机端");
        sb.append(';');
        // The record holds the distance after conversion by DroneUtil, not the raw flyDistance.
        int distance = DroneUtil.PDRealDidstance2FakeDistance(GlobalVariable.flyDistance);
        sb.append("信号强度:");
        sb.append(GlobalVariableTest.wifiQuality);
        sb.append('\n');
        sb.append("信噪比:");
        sb.append(GlobalVariableTest.noiseQuality);
        sb.append('\n');
        sb.append("距离:");
        sb.append(distance);
        sb.append('\n');
        sb.append("周围(信道,强度):");
        // Drone-side scans are read as pairs from byte 0: even offsets open a group and odd
        // offsets close it, so [1, -40, 6, -55] becomes "(1,-40),(6,-55),". Content of odd length
        // leaves the last group open.
        if (!isRCPhone) {
            for (byte i = 0; i < resultFrame.frame_content.length; i++) {
                if (i % 2 != 0) {
                    sb.append(',');
                    sb.append(resultFrame.frame_content[i]);
                    sb.append(')');
                    sb.append(',');
                } else {
                    sb.append('(');
                    sb.append(resultFrame.frame_content[i]);
                }
            }
        } else {
            // Remote-controller scans skip byte 0 and group the rest in threes, so [9, 1, 20, 30,
            // 6, 15, 25] becomes "(1,20,30),(6,15,25),". A remainder that is not a multiple of
            // three leaves a group unclosed.
            for (byte i = 1; i < resultFrame.frame_content.length; i++) {
                switch ((i - 1) % 3) {
                    case 0:
                        sb.append('(');
                        sb.append(resultFrame.frame_content[i]);
                        sb.append(',');
                        break;
                    case 1:
                        sb.append(resultFrame.frame_content[i]);
                        sb.append(',');
                        break;
                    case 2:
                        sb.append(resultFrame.frame_content[i]);
                        sb.append(')');
                        sb.append(',');
                        break;
                }
            }
        }
        sb.append('\n');
        // The text is saved as bytes in the platform default charset, then also logged under the
        // tag SaveChannelFile.
        saveFileUtils.saveFile(sb.toString().getBytes());
        BBLog.LogI("SaveChannelFile", sb.toString());
    }

    /**
     * 解析飞机端扫描周围信道的结果
     *
     * @param result
     */
    public void getDroneRoundWifiInfo(GduFrame result) {
        RonLog.LogE("getDroneRoundWifiInfo");

        // Null frames or null content are ignored. Anything else, even empty content, is saved as
        // a drone-side record; for empty content that record holds only the header lines.
        if (result == null || result.frame_content == null) return;
        saveTest(false, result);
    }

    /**
     * RC端解析扫描周围信道的结果，该结果是测试版本的
     *
     * @param result
     */

    public void getRoundWifiInfo(GduFrame result) {
        RonLog.LogE("收到getRoundWifiInfo");
        // Offsets 1 to 12 are read, so at least 13 bytes are required.
        if (result.frame_content.length < 13) return;

        // The eleven channel entries, numbered 1 to 11, are built on the first frame and reused
        // for every later frame.
        if (GlobalVariable.channelBeenData == null) {
            GlobalVariable.channelBeenData = new ArrayList<>();
            for (byte i = 0; i < 11; i++) {
                WifiChannelBean wifiChannelBean = new WifiChannelBean();
                wifiChannelBean.wifiChannel = (byte) (i + 1);
                GlobalVariable.channelBeenData.add(wifiChannelBean);
            }
        }

        // clear() runs on each entry before the new values are set. Byte 1 is compared with each
        // channel number to set isDroneWifi, and entry i takes byte i+2: entry 0 (channel 1) reads
        // byte 2, and entry 10 (channel 11) reads byte 12.
        for (int i = 0; i < GlobalVariable.channelBeenData.size(); i++) {
            GlobalVariable.channelBeenData.get(i).clear();
            if (result.frame_content[1] == GlobalVariable.channelBeenData.get(i).wifiChannel) {
                GlobalVariable.channelBeenData.get(i).isDroneWifi = true;
            }

            //获得信号强度
            GlobalVariable.channelBeenData.get(i).wifiChannelPower = result.frame_content[i + 2];
            // Power and quality are both taken from the same byte.
            GlobalVariable.channelBeenData.get(i).wifiChannelQuality = result.frame_content[i + 2];
        }

        // Built only for the log line below.
        StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < GlobalVariable.channelBeenData.size(); i++) {
            sb1.append("i:").append(GlobalVariable.channelBeenData.get(i).wifiChannel).append(",").append(GlobalVariable.channelBeenData.get(i).wifiChannelPower).append(",").append(GlobalVariable.channelBeenData.get(i).wifiChannelQuality).append("," + GlobalVariable.channelBeenData.get(i).isDroneWifi).append(";").append('\n');
        }
        RonLog.LogE("结果:" + sb1.toString());


    }


    /**
     * 解析遥控器返回的遥控器信息
     *
     * @param resultFrame
     */
    public void getRCInfo(GduFrame resultFrame) {
        if (resultFrame.frame_content == null || resultFrame.frame_content.length < 2)
            return;
        // Only the low seven bits count as the controller battery level, so 0xD5 gives 0x55, which
        // is 85; the result always lies in 0 to 127.
        GlobalVariable.power_rc = resultFrame.frame_content[1] & 0x7f;
    }


    /**
     * 解析数据D
     *
     * @param result
     */
    public void getDroneInfoD(GduFrame result) {
        // Fifteen bytes cover offsets 0 to 14. The flag is set before any decoding and is never
        // cleared. From then on getDroneInfo_A and getDroneInfo_B leave position, height,
        // distance, lock and flight state to this frame.
        if (result == null || result.frame_content == null || result.frame_content.length < 15) return;
        hadGetDroneInfoD = true;
        // Coordinates arrive as ints scaled by 10^7, so a raw 1139876543 becomes 113.9876543.
        GlobalVariable.GPS_Lon = ByteUtilsLowBefore.byte2Int(result.frame_content, 0) / 10000000.0;
        GlobalVariable.GPS_Lat = ByteUtilsLowBefore.byte2Int(result.frame_content, 4) / 10000000.0;
        // The valid copies keep the last fix in which both values were nonzero. A frame reporting
        // 0 for either value leaves them at the previous position, while GPS_Lon and GPS_Lat still
        // take the zeros.
        if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
            GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
            GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
        }
        // A LocationEvent with -1 as its third argument is posted on every accepted frame, even
        // when the position is zero.
        EventBus.getDefault().post(new LocationEvent(GlobalVariable.GPS_Lon, GlobalVariable.GPS_Lat, -1));


        GlobalVariable.droneFlyState = result.frame_content[8];
        // getFlyState reads droneFlyState, so it must follow the assignment above.
        getFlyState();

        short height = ByteUtilsLowBefore.byte2short(result.frame_content, 9);//高度
        // Raw heights above 20000 carry an offset: 21500 gives height_drone 1500 with isBarometer
        // 0, while 1500 is multiplied by ten to 15000 with isBarometer 1.
        if (lastHeight != height) {
            lastHeight = height;
            if (height > 20000) {
                if (height < 65535) {
                    GlobalVariable.height_drone = height - 20000;
                    GlobalVariableTest.isBarometer = 0;
                }
            } else {
                GlobalVariable.height_drone = height * 10;//飞行高度,一位小数
                GlobalVariableTest.isBarometer = 1;
            }
        }
        // Unlike the height above, the distance at offsets 11 and 12 is read through ByteUtils.
        short distance = ByteUtils.byte2short(result.frame_content, 11);//距离
        if (distance != lastDistance) {
            lastDistance = distance;
            GlobalVariable.flyDistance = lastDistance;
        }


        // A zero in byte 13 means locked; any other value means unlocked.
        GlobalVariable.planeHadLock = result.frame_content[13] == 0;


        GlobalVariable.backState = result.frame_content[14];//返航状态.

    }

    /**
     * RC直接获得WIFI信息
     *
     * @param result
     */
    public void getWifiQuality(GduFrame result) {
        // Three bytes are needed: signal quality, noise, and the remote-controller preview flag,
        // in that order.
        if (result == null || result.frame_content == null || result.frame_content.length < 3) return;
        GlobalVariableTest.wifiQuality = result.frame_content[0];
        GlobalVariableTest.noiseQuality = result.frame_content[1];
        GlobalVariableTest.rcHadGetPreView = result.frame_content[2];
    }

    /**
     * 整条解析飞机数据
     *
     * @param resultFrame
     */
    public void getDroneInfoBC(GduFrame resultFrame) {
        // Full frames must hold 94 bytes, because the last field read, version_code, ends at
        // offset 93.
        if (resultFrame == null || resultFrame.frame_content == null || resultFrame.frame_content.length < 94) return;


        //按文档读取收数
        {
            // The float is converted from radians to degrees and truncated to a short, so 1.5708
            // gives 90 and -0.7854 gives -45.
            GlobalVariable.planeAngle = (short) (ByteUtils.byte2float(resultFrame.frame_content, 16) * 180 / Math.PI);

            // A count above 90 sets droneIsIndoor.
            if (lastSatellite != resultFrame.frame_content[20]) {
                lastSatellite = resultFrame.frame_content[20];//飞机信号数量
                GlobalVariable.satellite_drone = lastSatellite;
                GlobalVariable.droneIsIndoor = GlobalVariable.satellite_drone > 90;

            }

            GlobalVariableTest.targetLan = ByteUtils.byte2float(resultFrame.frame_content, 8);
            GlobalVariableTest.targetLon = ByteUtils.byte2float(resultFrame.frame_content, 12);
            // Byte 42 waits in lastDistenseHight until the low byte at offset 48 is merged below,
            // and byte 40 waits in versonIndex_low until offset 82 supplies the high byte.
            lastDistenseHight = resultFrame.frame_content[42];//距离测高
            versonIndex_low = resultFrame.frame_content[40];


            GlobalVariableTest.year = resultFrame.frame_content[21];
            GlobalVariableTest.month = resultFrame.frame_content[22];
            GlobalVariableTest.day = resultFrame.frame_content[23];
            GlobalVariableTest.hour = resultFrame.frame_content[24];
            GlobalVariableTest.minute = resultFrame.frame_content[25];
            GlobalVariableTest.second = resultFrame.frame_content[26];
            GlobalVariableTest.updatePlanPoints = resultFrame.frame_content[27];
            GlobalVariableTest.controlOrientation = resultFrame.frame_content[28];
            GlobalVariableTest.controlRoll = resultFrame.frame_content[29];
            GlobalVariableTest.controlPitch = resultFrame.frame_content[30];
            GlobalVariableTest.controlThrottle = resultFrame.frame_content[31];
            GlobalVariableTest.realOrientation = resultFrame.frame_content[32];
            GlobalVariableTest.realRoll = resultFrame.frame_content[33];
            GlobalVariableTest.realPitch = resultFrame.frame_content[34];
            GlobalVariableTest.realThrottle = resultFrame.frame_content[35];
            GlobalVariableTest.y_velocity = ByteUtils.byte2short(resultFrame.frame_content, 36);
            GlobalVariableTest.x_MAG = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 38);

            GlobalVariableTest.versionIndex_low = resultFrame.frame_content[40];
            GlobalVariableTest.hoverThrottle = resultFrame.frame_content[41];
            GlobalVariableTest.distanceHeight_high = resultFrame.frame_content[42];
            GlobalVariableTest.z_MAG_low = resultFrame.frame_content[43];

        }
            /*
             * 合并字节
             */
        short distance = (short) ((lastDistenseHight & 0xFF) * 256 + (resultFrame.frame_content[48] & 0xFF));
        // The distance is (lastDistenseHight & 0xFF) * 256 + byte 48, so a high byte of 0x01 and a
        // low byte of 0x2C give 300. The masks keep bytes above 0x7F positive before the sum is
        // narrowed to a short.
        if (distance != lastDistance) {
            lastDistance = distance;
            GlobalVariable.flyDistance = lastDistance;
        }

        // The 0xFFFF mask reads the height as unsigned 0 to 65535. Above 20000, values under 32768
        // lose the 20000 offset (25000 gives 5000, isBarometer 0). Values from 32768 up are taken
        // as negative two's complement and scaled by ten (65526 gives -100, isBarometer 1). Values
        // of 20000 and below are scaled by ten.
        int height = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 44) & 0xFFFF;//0-65535,低位在前面.
        if (lastHeight != height) {
            lastHeight = height;
            if (height > 20000) {
                if (height < 32768) {
                    GlobalVariable.height_drone = height - 20000;//飞行高度,一位小数
                    GlobalVariableTest.isBarometer = 0;
                } else {
                    GlobalVariable.height_drone = (height - 65536) * 10;//飞行高度,一位小数
                    GlobalVariableTest.isBarometer = 1;
                }
            } else {
                GlobalVariable.height_drone = height * 10;//飞行高度,一位小数
                GlobalVariableTest.isBarometer = 1;
            }
        }


        GlobalVariable.power_drone = resultFrame.frame_content[49];//无人机电量

        GlobalVariable.GPS_VELX = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 46);

        GlobalVariableTest.distanceHeight_low = resultFrame.frame_content[48];
        GlobalVariable.Shaking = resultFrame.frame_content[50];
        GlobalVariable.gearMode = resultFrame.frame_content[51];

        RonLog.LogE("eeeeeeeeeeeeee:" + GlobalVariable.gearMode);

        GlobalVariable.Shock = resultFrame.frame_content[52];
        GlobalVariable.DroneTemp = resultFrame.frame_content[53];

        {
            // Pitch and roll are full 4-byte ints at offsets 58 and 62, not scaled here.
            GlobalVariable.pitchAngle = ByteUtilsLowBefore.byte2Int(resultFrame.frame_content, 58);
            GlobalVariable.rollAngle = ByteUtilsLowBefore.byte2Int(resultFrame.frame_content, 62);

            //加速度
            GlobalVariableTest.AccelerationRight = ByteUtils.byte2short(resultFrame.frame_content, 54);
            GlobalVariableTest.AccelerationBack = ByteUtils.byte2short(resultFrame.frame_content, 56);
        }


        // Gear mode 3 sets DroneFlyMode to 0 and gear mode 2 sets it to 1; any other gear mode
        // keeps the last fly mode, which getDroneInfoC reads to decide whether to clear the lowest
        // algorithm bit.
        if (GlobalVariable.gearMode == 3) {
            GlobalVariable.DroneFlyMode = 0;
        } else if (GlobalVariable.gearMode == 2) {
            GlobalVariable.DroneFlyMode = 1;
        }
        {
            // The raw word is scaled by 20/4096, so a raw 2458 gives about 12.0.
            GlobalVariable.FlyControlV = (ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 66) * 20.0f / 4096.0f);

            GlobalVariable.flyMode = resultFrame.frame_content[71];

            GlobalVariableTest.AccelerationDown = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 68);

            GlobalVariableTest.currentPlanPoint = resultFrame.frame_content[70];//航带任务执行点

            GlobalVariableTest.AllFlyTime = ByteUtils.byte2short(resultFrame.frame_content, 72);
            GlobalVariableTest.alarmFlag = resultFrame.frame_content[74];
            GlobalVariableTest.d_velocity_high = resultFrame.frame_content[75];
            GlobalVariableTest.y_MAG_low = resultFrame.frame_content[76];
            GlobalVariableTest.y_MAG_high = resultFrame.frame_content[77];
            GlobalVariableTest.z_MAG_high = resultFrame.frame_content[78];
            GlobalVariableTest.x_velocity_high = resultFrame.frame_content[79];
            GlobalVariableTest.versionIndex_high = resultFrame.frame_content[82];
            GlobalVariableTest.d_velocity_low = resultFrame.frame_content[85];

            // Byte 75 is the high byte and byte 85 the low byte, so 0x01 and 0xF4 give 500; the
            // same value goes to both fields.
            GlobalVariable.xekf_VelD = appendByte(resultFrame.frame_content[75], resultFrame.frame_content[85]);
            GlobalVariableTest.GPS_velD = appendByte(resultFrame.frame_content[75], resultFrame.frame_content[85]);


            GlobalVariableTest.SetTargetHight = ByteUtils.byte2short(resultFrame.frame_content, 80);
            GlobalVariableTest.magnetic_heading = ByteUtils.byte2short(resultFrame.frame_content, 83);//磁航向角
            GlobalVariableTest.FlyTimeOnSky = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 86);

        }

        // Offset 82 supplies the high byte and the byte saved from offset 40 supplies the low
        // byte, so 0x00 and 0x03 give index 3.
        versionIndex = appendByte(resultFrame.frame_content[82], versonIndex_low);//index

        GlobalVariableTest.gimbal_status = resultFrame.frame_content[88];
        {
            GlobalVariable.GPS_VELY = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 90);

            GlobalVariable.xekf_VelX = appendByte(resultFrame.frame_content[79], resultFrame.frame_content[89]);
        }

        //版本信息.
        GlobalVariable.version_code = ByteUtilsLowBefore.byte2short(resultFrame.frame_content, 92);//版本值
        // Each index sends the version word to one component field. Index 6, any index above 9 and
        // any negative index change none of them, so each field keeps its last value until a frame
        // with its own index arrives.
        switch (versionIndex) {
            case 0:
                GlobalVariable.flyVersion = GlobalVariable.version_code;
                break;
            case 1:
                GlobalVariable.insertVersion = GlobalVariable.version_code;
                break;
            case 2:
                GlobalVariable.CSVersion = GlobalVariable.version_code;
                break;
            case 3:
                GlobalVariable.CEVersion = GlobalVariable.version_code;
                break;
            case 4:
                GlobalVariable.UltrasonicVersion = GlobalVariable.version_code;
                break;
            case 5:
                GlobalVariable.OpticalFlowVersion = GlobalVariable.version_code;
                break;
            case 7:
                GlobalVariable.EISVersion = GlobalVariable.version_code;
                break;
            case 8:
                GlobalVariable.faceVersion = GlobalVariable.version_code;
                break;
            case 9:
                GlobalVariable.trackVersion = GlobalVariable.version_code;
                break;
        }
        // For indices 0, 3, 6 and 9, gpsQuality is copied to GPSQuality; this also runs for index
        // 6, which sets no version.
        if (versionIndex % 3 == 0) {
            GlobalVariable.GPSQuality = gpsQuality;// gps状态GPS信号
        }

    }


    /**
     * 2.0
     * 整条解析飞机状态数据
     *
     * @param data
     */
    public void getDroneInfo_BD(GduFrame data) {
        // Null frames, null content and content under 94 bytes are ignored; offsets up to 93 are
        // read.
        if (data == null || data.frame_content == null) {
            return;
        }
        if (data.frame_content.length < 94) return;

        // Byte 2 is a bit field: bit 2 (0x04) sets locationUltrasonic and bit 5 (0x20) sets
        // droneCanFly, so 0x24 sets both.
        GlobalVariable.locationed_type = data.frame_content[2];
        GlobalVariable.planeHadLock = data.frame_content[0] == 0;
        GlobalVariable.droneFlyState = data.frame_content[1];
        GlobalVariable.backState = data.frame_content[3];
        // Called after droneFlyState and planeHadLock are both set, so the landing check sees
        // values from this frame.
        getFlyState();

        GlobalVariableTest.locationUltrasonic = ((data.frame_content[2] & 0x04) == 0x04) ? (byte) 1 : (byte) 0;
        GlobalVariable.droneCanFly = (data.frame_content[2] & 0x20) == 0x20;

        // The return height is taken only when it is 30000 or less; a larger value leaves the
        // previous backHeight. getDroneInfo_B instead subtracts 30000 from such values.
        if (ByteUtilsLowBefore.byte2short(data.frame_content, 12) <= 30000) {
            GlobalVariable.backHeight = ByteUtilsLowBefore.byte2short(data.frame_content, 12);
        }

        // Only the exact value 0x01 counts; byte 30 is also read below as sloshing_coefficient_y.
        GlobalVariable.nearElectronicRail = data.frame_content[30] == 0x01;
        GlobalVariableTest.backHomeState = data.frame_content[3];// 一键回航状态
        GlobalVariableTest.backHomeLan = ByteUtils.byte2float(data.frame_content, 4);
        GlobalVariableTest.backHomeLon = ByteUtils.byte2float(data.frame_content, 8);
        GlobalVariableTest.OpticalFlowQuality = ByteUtilsLowBefore.byte2Int(data.frame_content, 14);
        GlobalVariableTest.DroneMaxSpeed = ByteUtilsLowBefore.byte2Int(data.frame_content, 18);
        GlobalVariable.CheckSelfResult = ByteUtilsLowBefore.byte2Int(data.frame_content, 22);
        // Bits 2 and 3 of the self-check word (mask 0xC) set isShowAircraft, so 0x4, 0x8 or 0xC
        // give true and 0x1 gives false.
        GlobalVariable.isShowAircraft = (GlobalVariable.CheckSelfResult & 0xc) > 0;



        GlobalVariableTest.visual_gimabl_pitch = ByteUtils.byte2short(data.frame_content, 26);
        GlobalVariableTest.HolderImgOff = data.frame_content[28];

        // Only a zero flag is overwritten, so a nonzero value set elsewhere stays. The tens digit
        // of HolderImgOff decides: 15 gives 1, while 25 and 5 give 0.
        if (GlobalVariable.magnetometerNeedCalibration == 0) { //如果没有进行手动校正,则取回传数据
            GlobalVariable.magnetometerNeedCalibration = (byte) ((GlobalVariableTest.HolderImgOff / 10) % 10 == 1 ? 1 : 0);
        }

        GlobalVariableTest.sloshing_coefficient_x = data.frame_content[29];
        GlobalVariableTest.sloshing_coefficient_y = data.frame_content[30];
        GlobalVariableTest.sloshing_coefficient_z = data.frame_content[31];
        GlobalVariableTest.barometric_height_high = data.frame_content[32];
        GlobalVariableTest.barometric_height_low = data.frame_content[33];
        GlobalVariableTest.ultrasonic_height_high = data.frame_content[34];
        GlobalVariableTest.ultrasonic_height_low = data.frame_content[35];
        GlobalVariableTest.optical_velocity_x = ByteUtils.byte2short(data.frame_content, 36);
        GlobalVariableTest.optical_velocity_y = ByteUtils.byte2short(data.frame_content, 38);
        GlobalVariableTest.optical_confidence_level_0_1 = data.frame_content[40];
        GlobalVariableTest.gps_confidence = data.frame_content[41];
        GlobalVariableTest.mix_velocity_east = ByteUtils.byte2short(data.frame_content, 42);
        GlobalVariableTest.mix_velocity_north = ByteUtils.byte2short(data.frame_content, 44);
        GlobalVariableTest.vibration_coefficient_z = data.frame_content[46];
        GlobalVariableTest.vibration_coefficient_x = data.frame_content[47];



        GlobalVariableTest.vibration_range_y = data.frame_content[48];
        GlobalVariableTest.vibration_range_z = data.frame_content[49];
        GlobalVariableTest.target_surround_distance = data.frame_content[50];// 目标绕飞距离
        GlobalVariableTest.DroneLandWhy = data.frame_content[51];

        GlobalVariableTest.gps_heading = ByteUtils.byte2float(data.frame_content, 52);
        GlobalVariableTest.raw_rudder = ByteUtils.byte2short(data.frame_content, 56);
        GlobalVariableTest.raw_ailerons = ByteUtils.byte2short(data.frame_content, 58);
        GlobalVariableTest.raw_elevator = ByteUtils.byte2short(data.frame_content, 60);
        GlobalVariableTest.raw_throttle = ByteUtils.byte2short(data.frame_content, 62);

        GlobalVariableTest.DroneBackWhy = data.frame_content[64];


        GlobalVariableTest.flight_reason_lock = data.frame_content[65];
        GlobalVariableTest.calman_fusion_frequency = data.frame_content[66];


        GlobalVariableTest.ertical_acceleration_deviation = ByteUtils.byte2float(data.frame_content, 67);
        GlobalVariableTest.EKF2 = ByteUtils.byte2float(data.frame_content, 71);
        GlobalVariableTest.optical_texture = ByteUtils.byte2Int(data.frame_content, 75);
        // The same 10^7 scaling as frame D, read from offsets 79 and 83; here the event is posted
        // before the valid copies are updated.
        GlobalVariable.GPS_Lon = ByteUtilsLowBefore.byte2Int(data.frame_content, 79) / 10000000.0;
        GlobalVariable.GPS_Lat = ByteUtilsLowBefore.byte2Int(data.frame_content, 83) / 10000000.0;
        EventBus.getDefault().post(new LocationEvent(GlobalVariable.GPS_Lon,GlobalVariable.GPS_Lat,-1));
        if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
            GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
            GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
        }

        GlobalVariableTest.magnetic_raw = data.frame_content[87];
        GlobalVariableTest.magnetic_calibration = ByteUtils.byte2short(data.frame_content, 89);
        GlobalVariableTest.alert_to_no_takeOff_distance = data.frame_content[91];
        GlobalVariableTest.falg_001 = data.frame_content[92];
        GlobalVariableTest.falg_002 = data.frame_content[93];// reserved flag

        // Byte 91 is read as unsigned, so 0xC8 gives 200 rather than -56.
        GlobalVariableTest.NearestDistanceOfNoFly = (short) (data.frame_content[91] & 0xFF);// 禁飞区
        // Byte 93 is a flag set: bit 0 is fuseSpeed, bit 1 requestAGPS and bit 7 HadNearWarnZone;
        // 0x83 sets all three.
        GlobalVariableTest.fuseSpeed = (data.frame_content[93] & 0x01) == 0x01 ? (byte) 1 : (byte) 0;// 根据光流和GPS的质量进行融合
        GlobalVariableTest.requestAGPS = (data.frame_content[93] & 0x02) == 0x02 ? (byte) 1 : (byte) 0;// 请求AGPS
        GlobalVariable.HadNearWarnZone = (data.frame_content[93] & 0x80) == 0x80;//true 表示接近警告区域
    }


    /**
     * 按序列号高3位分包解析的飞机状态数据
     *
     * @param data
     */
    public void getDroneInfo_B(GduFrame data) {
        // There is no size check up front; each case checks its own minimum and returns early when
        // the content is too short.
        if (data == null || data.frame_content == null) return;

        // The top three bits of the serial's low byte choose the part. For serial 0x45, 0x45 >> 5
        // is 2, so the content is decoded as part 2; parts 5 to 7 fall through the switch
        // untouched.
        int serialNumber_B = data.frame_Serial & 0x00FF;
        int serialNumberPcg6 = (short) serialNumber_B >> 5;
        switch (serialNumberPcg6) {
            case 0x00:
                if (data.frame_content.length < 22) return;
                GlobalVariable.locationed_type = data.frame_content[2];
                // Lock, flight state and return state come from this part only until frame D has
                // arrived once.
                if (!hadGetDroneInfoD) {
                    GlobalVariable.planeHadLock = data.frame_content[0] == 0;
                    GlobalVariable.droneFlyState = data.frame_content[1];
                    GlobalVariable.backState = data.frame_content[3];
                    getFlyState();
                }
                GlobalVariableTest.locationUltrasonic = ((data.frame_content[2] & 0x04) == 0x04) ? (byte) 1 : (byte) 0;
                GlobalVariable.droneCanFly = (data.frame_content[2] & 0x20) == 0x20;

                // Return heights above 30000 have the offset removed, so 30500 gives 500; values
                // of 30000 and below are used as they are.
                if (ByteUtilsLowBefore.byte2short(data.frame_content, 12) > 30000) {
                    GlobalVariable.backHeight = (short) (ByteUtilsLowBefore.byte2short(data.frame_content, 12) - 30000);
                } else {
                    GlobalVariable.backHeight = ByteUtilsLowBefore.byte2short(data.frame_content, 12);
                }

                GlobalVariableTest.backHomeState = data.frame_content[3];// 一键回航状态
                GlobalVariableTest.backHomeLan = ByteUtils.byte2float(data.frame_content, 4);
                GlobalVariableTest.backHomeLon = ByteUtils.byte2float(data.frame_content, 8);
                GlobalVariableTest.OpticalFlowQuality = ByteUtilsLowBefore.byte2Int(data.frame_content, 14);
                GlobalVariableTest.DroneMaxSpeed = ByteUtilsLowBefore.byte2Int(data.frame_content, 18);
                break;
            case 0x01:
                if (data.frame_content.length < 22) return;
                GlobalVariable.CheckSelfResult = ByteUtilsLowBefore.byte2Int(data.frame_content, 0);
                GlobalVariable.isShowAircraft = (GlobalVariable.CheckSelfResult & 0xc) > 0;
                GlobalVariableTest.visual_gimabl_pitch = ByteUtils.byte2short(data.frame_content, 4);
                GlobalVariableTest.HolderImgOff = data.frame_content[6];

                GlobalVariableTest.sloshing_coefficient_x = data.frame_content[7];
                GlobalVariableTest.sloshing_coefficient_y = data.frame_content[8];
                GlobalVariableTest.sloshing_coefficient_z = data.frame_content[9];
                GlobalVariableTest.barometric_height_high = data.frame_content[10];
                GlobalVariableTest.barometric_height_low = data.frame_content[11];
                GlobalVariableTest.ultrasonic_height_high = data.frame_content[12];
                GlobalVariableTest.ultrasonic_height_low = data.frame_content[13];
                GlobalVariableTest.optical_velocity_x = ByteUtils.byte2short(data.frame_content, 14);
                GlobalVariableTest.optical_velocity_y = ByteUtils.byte2short(data.frame_content, 16);
                GlobalVariableTest.optical_confidence_level_0_1 = data.frame_content[18];
                GlobalVariableTest.gps_confidence = data.frame_content[19];
                GlobalVariableTest.mix_velocity_east = ByteUtils.byte2short(data.frame_content, 20);
                break;
            case 0x02:
                if (data.frame_content.length < 22) return;
                GlobalVariableTest.mix_velocity_north = ByteUtils.byte2short(data.frame_content, 0);
                GlobalVariableTest.vibration_coefficient_z = data.frame_content[2];
                GlobalVariableTest.vibration_coefficient_x = data.frame_content[3];

                GlobalVariableTest.vibration_range_y = data.frame_content[4];
                GlobalVariableTest.vibration_range_z = data.frame_content[5];
                GlobalVariableTest.target_surround_distance = data.frame_content[6];// 目标绕飞距离

                GlobalVariableTest.DroneLandWhy = data.frame_content[7];

                GlobalVariableTest.gps_heading = ByteUtils.byte2float(data.frame_content, 8);
                GlobalVariableTest.raw_rudder = ByteUtils.byte2short(data.frame_content, 12);
                GlobalVariableTest.raw_ailerons = ByteUtils.byte2short(data.frame_content, 14);
                GlobalVariableTest.raw_elevator = ByteUtils.byte2short(data.frame_content, 16);
                GlobalVariableTest.raw_throttle = ByteUtils.byte2short(data.frame_content, 18);

                GlobalVariableTest.DroneBackWhy = data.frame_content[20];

                GlobalVariableTest.flight_reason_lock = data.frame_content[21];
                break;
            case 0x03:
                if (data.frame_content.length < 22) return;
                GlobalVariableTest.calman_fusion_frequency = data.frame_content[0];
                GlobalVariableTest.ertical_acceleration_deviation = ByteUtils.byte2float(data.frame_content, 1);
                GlobalVariableTest.EKF2 = ByteUtils.byte2float(data.frame_content, 5);

                GlobalVariableTest.optical_texture = ByteUtils.byte2Int(data.frame_content, 9);
                // Position is read here only before frame D has been seen; after that, frame D's
                // coordinates stand.
                if (!hadGetDroneInfoD) {
                    GlobalVariable.GPS_Lon = ByteUtilsLowBefore.byte2Int(data.frame_content, 13) / 10000000.0;
                    GlobalVariable.GPS_Lat = ByteUtilsLowBefore.byte2Int(data.frame_content, 17) / 10000000.0;
                    if (GlobalVariable.GPS_Lon != 0 && GlobalVariable.GPS_Lat != 0) {
                        GlobalVariable.GPS_Lon_valid = GlobalVariable.GPS_Lon;
                        GlobalVariable.GPS_Lat_valid = GlobalVariable.GPS_Lat;
                    }
                }
                GlobalVariableTest.magnetic_raw = data.frame_content[21];
                break;
            case 0x04:
                // This last part needs only six bytes, offsets 0 to 5; byte 0 is not read.
                if (data.frame_content.length < 6) return;
                GlobalVariableTest.magnetic_calibration = ByteUtils.byte2short(data.frame_content, 1);
                GlobalVariableTest.alert_to_no_takeOff_distance = data.frame_content[3];
                GlobalVariableTest.falg_001 = data.frame_content[4];
                GlobalVariableTest.falg_002 = data.frame_content[5];// reserved flag

                GlobalVariableTest.NearestDistanceOfNoFly = (short) (data.frame_content[3] & 0xFF);// 禁飞区
                GlobalVariableTest.fuseSpeed = (data.frame_content[5] & 0x01) == 0x01 ? (byte) 1 : (byte) 0;// 根据光流和GPS的质量进行融合
                GlobalVariableTest.requestAGPS = (data.frame_content[5] & 0x02) == 0x02 ? (byte) 1 : (byte) 0;// 请求AGPS
                GlobalVariable.HadNearWarnZone = (data.frame_content[5] & 0x80) == 0x80;//true 表示接近警告区域
                break;
        }
    }


    /**
     * 云台数据
     *
     * @param data
     */
    public void getGimbalInfo_A(GduFrame data) {
        // Byte 3 is read, so a frame needs at least four bytes.
        if(data == null || data.frame_content == null || data.frame_content.length<=3)return;
        GlobalVariable.HolderZoom  = data.frame_content[3];
    }

    /**
     * 飞机数据，根据不同的仓解析不同的条目
     * 2.0
     *
     * @param data
     */
    public void getDroneInfo_A(GduFrame data) {
        // As in getDroneInfo_B, each case checks its own minimum length.
        if (data == null || data.frame_content == null) return;

        // The same serial split as getDroneInfo_B, plus the low five bits as a sequence number
        // that ties parts 1, 3 and 4 of one cycle together; serial 0x65 gives part 3 and sequence
        // 5.
        int serialNumber_A = data.frame_Serial & 0x00FF;
        int serialNumberPcg6 = (short) serialNumber_A >> 5;
        int serialNumberPcg7 = data.frame_Serial & 0x001F;
        switch (serialNumberPcg6) {
            case 0x00:
                if (data.frame_content.length < 22) return;
                // Part 0 matches full-frame offsets 8 to 21: the heading float is at 16 and the
                // satellite count at 20, with the same radians-to-degrees truncation.
                GlobalVariable.planeAngle = (short) (ByteUtils.byte2float(data.frame_content, 16) * 180 / Math.PI);

                if (lastSatellite != data.frame_content[20]) {
                    lastSatellite = data.frame_content[20];//飞机信号数量
                    GlobalVariable.satellite_drone = lastSatellite;
                    GlobalVariable.droneIsIndoor = GlobalVariable.satellite_drone > 90;

                }

                GlobalVariableTest.targetLan = ByteUtils.byte2float(data.frame_content, 8);// reserved  飞到目标位置的点的纬度
                GlobalVariableTest.targetLon = ByteUtils.byte2float(data.frame_content, 12);// reserved 飞到目标位置点的经度
                GlobalVariableTest.year = data.frame_content[21];
                break;
            case 0x01:
                if (data.frame_content.length < 22) return;
                // Bytes 20 and 18 are held for parts 2 and 3, so this part must arrive before them
                // in the same cycle for the merged distance and version index to match.
                lastDistenseHight = data.frame_content[20];//距离测高
                versonIndex_low = data.frame_content[18];

                GlobalVariableTest.month = data.frame_content[0];
                GlobalVariableTest.day = data.frame_content[1];
                GlobalVariableTest.hour = data.frame_content[2];
                GlobalVariableTest.minute = data.frame_content[3];
                GlobalVariableTest.second = data.frame_content[4];
                GlobalVariableTest.updatePlanPoints = data.frame_content[5];
                GlobalVariableTest.controlOrientation = data.frame_content[6];
                GlobalVariableTest.controlRoll = data.frame_content[7];
                GlobalVariableTest.controlPitch = data.frame_content[8];
                GlobalVariableTest.controlThrottle = data.frame_content[9];
                GlobalVariableTest.realOrientation = data.frame_content[10];
                GlobalVariableTest.realRoll = data.frame_content[11];
                GlobalVariableTest.realPitch = data.frame_content[12];
                GlobalVariableTest.realThrottle = data.frame_content[13];

                GlobalVariableTest.x_MAG = ByteUtilsLowBefore.byte2short(data.frame_content, 14);
                GlobalVariableTest.y_velocity = ByteUtilsLowBefore.byte2short(data.frame_content, 16);
                GlobalVariableTest.versionIndex_low = data.frame_content[18];
                GlobalVariableTest.hoverThrottle = data.frame_content[19];
                GlobalVariableTest.distanceHeight_high = data.frame_content[20];
                GlobalVariableTest.z_MAG_low = data.frame_content[21];

                // Keeps the highest sequence number seen, which parts 3 and 4 compare with their
                // own.
                if (serialNumberPcg7 > infoA_Serial) infoA_Serial = (byte) (serialNumberPcg7);
                break;
            case 0x02:
                if (data.frame_content.length < 22) return;

                // Distance and height come from this part only until frame D has arrived. A raw
                // height of 21500 gives 1500, and 800 gives 8000, each narrowed to a short; a raw
                // 65535 changes neither field.
                if (!hadGetDroneInfoD) {

                    /*
                     * 合并字节
                     */
                    short distance = (short) ((lastDistenseHight & 0xFF) * 256 + (data.frame_content[4] & 0xFF));
                    // The high byte is the one saved from part 1; the low byte is byte 4 of this
                    // part.
                    if (distance != lastDistance) {
                        lastDistance = distance;
                        GlobalVariable.flyDistance = lastDistance;
                    }

                    int height = ByteUtilsLowBefore.byte2short(data.frame_content, 0) & 0xFFFF;//高度
                    if (lastHeight != height) {
                        lastHeight = height;
                        if (height > 20000) {
                            if (height < 65535) {
                                height = height - 20000;
                                GlobalVariable.height_drone = (short) height;
                                GlobalVariableTest.isBarometer = (byte) 0;
                            }
                        }
                        else {
                            GlobalVariable.height_drone = (short) (height * 10);//飞行高度,一位小数
                            GlobalVariableTest.isBarometer = (byte) 1;
                        }
                    }
                }

                // Raw battery byte, stored without scaling.
                GlobalVariable.power_drone = data.frame_content[5];//无人机电量
                GlobalVariable.GPS_VELX = ByteUtilsLowBefore.byte2short(data.frame_content, 2);//x东西轴向速度


                GlobalVariableTest.distanceHeight_low = data.frame_content[4];
                GlobalVariable.Shaking = data.frame_content[6];
                GlobalVariable.gearMode = data.frame_content[7];


                GlobalVariable.Shock = data.frame_content[8];
                GlobalVariable.DroneTemp = data.frame_content[9];
                GlobalVariable.pitchAngle = ByteUtilsLowBefore.byte2Int(data.frame_content, 14);
                GlobalVariable.rollAngle = ByteUtilsLowBefore.byte2Int(data.frame_content, 18);

                //加速度
                GlobalVariableTest.AccelerationRight = ByteUtils.byte2short(data.frame_content, 10);
                GlobalVariableTest.AccelerationBack = ByteUtils.byte2short(data.frame_content, 12);

                // Same gear-to-fly-mode mapping as the full frame, which getDroneInfoC later
                // reads.
                if (GlobalVariable.gearMode == 3) {
                    GlobalVariable.DroneFlyMode = 0;
                } else if (GlobalVariable.gearMode == 2) {
                    GlobalVariable.DroneFlyMode = 1;
                }

                break;
            case 0x03:
                if (data.frame_content.length < 22)
                    return;
                // Same 20/4096 scaling as the full frame.
                GlobalVariable.FlyControlV = (ByteUtilsLowBefore.byte2short(data.frame_content, 0) * 20.0f / 4096.0f);

                GlobalVariable.flyMode = data.frame_content[5];

                GlobalVariableTest.AccelerationDown = ByteUtilsLowBefore.byte2short(data.frame_content, 2);

                GlobalVariableTest.currentPlanPoint = data.frame_content[4];//航带任务执行点

                GlobalVariableTest.AllFlyTime = ByteUtils.byte2short(data.frame_content, 6);
                GlobalVariableTest.alarmFlag = data.frame_content[8];
                GlobalVariableTest.d_velocity_high = data.frame_content[9];
                GlobalVariableTest.y_MAG_low = data.frame_content[10];
                GlobalVariableTest.y_MAG_high = data.frame_content[11];
                GlobalVariableTest.z_MAG_high = data.frame_content[12];
                GlobalVariableTest.x_velocity_high = data.frame_content[13];
                GlobalVariableTest.versionIndex_high = data.frame_content[16];
                GlobalVariableTest.d_velocity_low = data.frame_content[19];

                GlobalVariable.xekf_VelD = appendByte(data.frame_content[9], data.frame_content[19]);
                GlobalVariableTest.GPS_velD = appendByte(data.frame_content[9], data.frame_content[19]);


                GlobalVariableTest.SetTargetHight = ByteUtils.byte2short(data.frame_content, 14);
                GlobalVariableTest.magnetic_heading = ByteUtils.byte2short(data.frame_content, 17);//磁航向角
                GlobalVariableTest.FlyTimeOnSky = ByteUtilsLowBefore.byte2short(data.frame_content, 20);

                // Byte 13 is held for part 4, which arrives later in the cycle.
                lastXelXHigh = data.frame_content[13];//x的高位，先到
                // The version index is rebuilt only when this part's sequence number matches the
                // last part 1 seen, so the saved low byte and this high byte come from the same
                // cycle.
                if (infoA_Serial == serialNumberPcg7) {
                    versionIndex = appendByte(data.frame_content[16], versonIndex_low);//index
                    RonLog.LogE("versionIndex ============" + versionIndex + serialNumberPcg7);
                }

                break;
            case 0x04:
                // Offsets 0 to 5 are read, so six bytes suffice for this part.
                if (data.frame_content.length < 6) return;
                GlobalVariableTest.gimbal_status = data.frame_content[0];
                GlobalVariableTest.x_velocity_low = data.frame_content[1];
                GlobalVariable.GPS_VELY = ByteUtilsLowBefore.byte2short(data.frame_content, 2);

                // Velocity and version are decoded only for a matching sequence number. They use
                // lastXelXHigh and the versionIndex that part 3 built, so part 4 must follow part
                // 3 of the same cycle.
                if (infoA_Serial == serialNumberPcg7) {
                    GlobalVariable.xekf_VelX = appendByte(data.frame_content[1], lastXelXHigh);

                    //版本信息.
                    GlobalVariable.version_code = ByteUtilsLowBefore.byte2short(data.frame_content, 4);//版本值
                    // Same routing as the full frame: index 6, any index above 9 and any negative
                    // index leave every version field unchanged.
                    switch (versionIndex) {
                        case 0:
                            GlobalVariable.flyVersion = GlobalVariable.version_code;
                            break;
                        case 1:
                            GlobalVariable.insertVersion = GlobalVariable.version_code;
                            break;
                        case 2:
                            GlobalVariable.CSVersion = GlobalVariable.version_code;
                            break;
                        case 3:
                            GlobalVariable.CEVersion = GlobalVariable.version_code;
                            break;
                        case 4:
                            GlobalVariable.UltrasonicVersion = GlobalVariable.version_code;
                            break;
                        case 5:
                            GlobalVariable.OpticalFlowVersion = GlobalVariable.version_code;
                            break;
                        case 7:
                            GlobalVariable.EISVersion = GlobalVariable.version_code;
                            break;
                        case 8:
                            GlobalVariable.faceVersion = GlobalVariable.version_code;
                            break;
                        case 9:
                            GlobalVariable.trackVersion = GlobalVariable.version_code;
                            break;
                    }
                    if (versionIndex % 3 == 0) {
                        GlobalVariable.GPSQuality = gpsQuality;// gps状态GPS信号
                    }
                }
                break;
        }


    }

    /**
     * 合并16进制
     *
     * @param high
     * @param low
     * @return
     */
    private short appendByte(byte high, byte low) {
        // Each byte is masked to 0-255 before the shift and OR, because a negative byte would
        // otherwise sign-extend into every upper bit. High 0x12 with low 0xFF gives 0x12FF;
        // without the mask, the low 0xFF would turn the result into 0xFFFF. The final cast makes
        // results of 0x8000 and above negative.
        int high1 = (high & 0xff) << 8;
        int low1 = low & 0xff;
        return (short) (high1 | low1);
    }


    /**
     * 校验无人机的飞行情况
     */
    private void getFlyState() {
        // Only state 3 acts, and only when the drone is not locked, showing the landing message;
        // every other state does nothing. Since the decoders call this on each frame, the message
        // is requested again for every frame received in that state.
        switch (GlobalVariable.droneFlyState) {
            case 0x03: //处于降落状态
                if (!GlobalVariable.planeHadLock)
                    GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_OneKeyDown_ING));
                break;
        }
    }
}
