package com.evralix.socket;

import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.drone.SwitchType;
import com.evralix.drone.ZoomMotion;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.control.HolderControl;
import com.evralix.socket.control.UploadClientGps;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.helper.LocationHelper;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * All commands the app sends to the drone. Each method builds one frame through the
 * GduUDPSocket it holds (GduUDPSocket.createFrame: serial, target, XOR check) and queues it;
 * the drone answers with a frame of the same command byte and serial, which GduUDPSocket and
 * FrameParseUtil hand to the callback given here (byte 0 of the answer is the result, 0 = OK).
 * Repeating reports from the drone (photo, video, progress...) reach the callbacks registered
 * with addCycleACKCB under their own command byte.
 *
 * Multi-byte values go low byte first (ByteUtilsLowBefore), as in GduMapComm and UploadClientGps.
 */
public class GduCommunication {

    /* ---------------------------------------------------------------------------------------
     * Command bytes. Bytes that the existing code fixes: 0x03 (answer read whole, FrameParseUtil),
     * 25 heartbeat (GduUDPSocket), 0x2D gimbal stick (HolderControl), 0x3A follow-me GPS
     * (UploadClientGps), 64 bias fly (VideoTrackeHelper checks frame_CMD == 64), 0x71..0x75 map
     * path plan (GduMapComm). The others are chosen here; they avoid every byte GduUDPSocket or
     * FrameParseUtil routes on its own (state frames and repeating reports). Where a repeating
     * report belongs to a command, the command is the report's byte minus one
     * (0x3A -> 0x3B as in UploadClientGps, 0x23 -> 0x24 photo, 0x25 -> 0x26 video, ...).
     * --------------------------------------------------------------------------------------- */
    // flight
    public static final byte CMD_ONE_KEY_FLY = (byte) 0x01;
    public static final byte CMD_VERTICAL_LANDING = (byte) 0x02;
    public static final byte CMD_GET_UNIQUE = (byte) 0x03;
    public static final byte CMD_ONE_KEY_BACK = (byte) 0x04;
    public static final byte CMD_BREAK_BACK = (byte) 0x05;
    public static final byte CMD_LOCK_UNLOCK = (byte) 0x06;
    public static final byte CMD_ONE_KEY_LOCK = (byte) 0x07;
    public static final byte CMD_LOW_BATTERY_BACK = (byte) 0x08;
    public static final byte CMD_CONTROL_DRONE = (byte) 0x09;
    public static final byte CMD_CHECK_IMU = (byte) 0x0A;
    public static final byte CMD_SYN_TIME = (byte) 0x0B;
    public static final byte CMD_GET_DRONE_LIMIT = (byte) 0x0C;
    public static final byte CMD_SET_DRONE_LIMIT = (byte) 0x0D;
    public static final byte CMD_SET_BACK_HEIGHT = (byte) 0x0E;
    public static final byte CMD_SET_SPEED_LIMIT = (byte) 0x0F;
    public static final byte CMD_SET_ADB = (byte) 0x10;
    public static final byte CMD_CHANGE_GAUZE = (byte) 0x13;
    public static final byte CMD_SET_CURRENT_BIT = (byte) 0x14;
    public static final byte CMD_CHANGE_FLY_MODE = (byte) 0x15;
    public static final byte CMD_BIAS_FLY = (byte) 64;
    // camera
    public static final byte CMD_GET_CAMERA_ARGS = (byte) 0x20;
    public static final byte CMD_GET_CAMERA_ARGS_4 = (byte) 0x21;
    public static final byte CMD_SWITCH_RECORD_MODEL = (byte) 0x22;
    public static final byte CMD_TAKE_PHOTO = (byte) 0x23;        // report 0x24
    public static final byte CMD_RECORD_VIDEO = (byte) 0x25;      // report 0x26
    public static final byte CMD_SET_RECORD_SIZE = (byte) 0x27;
    public static final byte CMD_SET_PHOTO_SIZE = (byte) 0x28;
    public static final byte CMD_SET_PRE_VIDEO_SIZE = (byte) 0x29;
    public static final byte CMD_SET_VIDEO_COMPRESS = (byte) 0x2A;
    public static final byte CMD_PREVIEW = (byte) 0x2B;
    public static final byte CMD_CLEAR_MEDIA = (byte) 0x2C;       // report 0x2E
    public static final byte CMD_GESTURE_ALG = (byte) 0x2F;       // report 0x30
    public static final byte CMD_VIDEO_TRACK = (byte) 0x31;       // reports 0x32, 0x34
    public static final byte CMD_VIDEO_LOCATION = (byte) 0x33;
    public static final byte CMD_OBSTACLE_ALG = (byte) 0x36;      // report 0x37
    public static final byte CMD_PANORAMA_ALG = (byte) 0x38;      // report 0x39
    public static final byte CMD_GPS_SURROND_ALG = (byte) 0x3C;   // report 0x3D
    public static final byte CMD_SURROND_IMG_ARGS = (byte) 0x3E;
    public static final byte CMD_SHIELD_CAMERA = (byte) 0x3F;
    public static final byte CMD_SET_ANTI_FLICKER = (byte) 0x42;
    public static final byte CMD_SET_ANTI_FOG = (byte) 0x43;
    public static final byte CMD_SET_ANTI_SHAKE = (byte) 0x44;
    public static final byte CMD_SET_EXPOSURE = (byte) 0x45;
    public static final byte CMD_SET_EXPOSURE_INTENSITY = (byte) 0x47;
    public static final byte CMD_ROUTE_PLAN = (byte) 0x48;        // report 0x49
    public static final byte CMD_ZOOM = (byte) 0x4A;
    public static final byte CMD_FOCUS = (byte) 0x4B;
    public static final byte CMD_ZONE_FOCUS = (byte) 0x4C;
    public static final byte CMD_CLOSE_ZOOM_CAMERA = (byte) 0x4D;
    public static final byte CMD_SET_IMG_SET = (byte) 0x4E;
    // infrared camera
    public static final byte CMD_SET_IMG_MODE = (byte) 0x4F;
    public static final byte CMD_SET_LUMINOSITY = (byte) 0x51;
    public static final byte CMD_SET_CONTRAST = (byte) 0x52;
    public static final byte CMD_SET_COLOR = (byte) 0x53;
    public static final byte CMD_SET_AMPLIFICATION = (byte) 0x54;
    public static final byte CMD_SET_OVERLAY = (byte) 0x55;
    public static final byte CMD_SET_TEMP_SWITCH = (byte) 0x56;
    public static final byte CMD_SET_THERMOMETRY_POINT = (byte) 0x57;
    public static final byte CMD_SET_THERMOMETRY_TYPE = (byte) 0x58;
    public static final byte CMD_SET_POINT_POSITION = (byte) 0x59;
    public static final byte CMD_SET_RECTANGLE = (byte) 0x5A;
    public static final byte CMD_SET_FOCAL_DISTANCE = (byte) 0x5C;
    public static final byte CMD_SET_PIC_SAVE_TYPE = (byte) 0x5D;
    public static final byte CMD_SET_VIDEO_SAVE_TYPE = (byte) 0x5E;
    public static final byte CMD_SET_SHUTTER_MAKEUP = (byte) 0x5F;
    public static final byte CMD_SET_SCENE_MAKEUP = (byte) 0x60;
    public static final byte CMD_SET_SHUTTER_AUTO = (byte) 0x61;
    public static final byte CMD_SET_INFRARED_FPS = (byte) 0x62;
    public static final byte CMD_SET_LIGHTING_ALG = (byte) 0x64;
    public static final byte CMD_SET_TAKE_PHOTO = (byte) 0x66;
    public static final byte CMD_SET_IR_DEBUG = (byte) 0x68;
    public static final byte CMD_GET_CAMERA_INFO = (byte) 0x6A;
    // gimbal
    public static final byte CMD_SET_HOLDER_ANGLE = (byte) 0x6C;
    public static final byte CMD_HOLDER_BACK_CENTER = (byte) 0x6D;
    public static final byte CMD_HOLDER_ROLL = (byte) 0x70;
    public static final byte CMD_IGNORE_HOLDER_KEY = (byte) 0x78;
    public static final byte CMD_SET_CLOUND_CHECK = (byte) 0x1B;  // report 0x1C
    public static final byte CMD_GET_CLOUND_INFO = (byte) 0x79;
    // image link, remote controller, USB
    public static final byte CMD_GET_WIFI_SCAN = (byte) 0x6E;     // answered by frame 111
    public static final byte CMD_CHANGE_WIFI_CHANNEL = (byte) 0x7A;
    public static final byte CMD_CHANGE_WIFI_NAME = (byte) 0x7B;
    public static final byte CMD_MATCH_RC = (byte) 0x7C;
    public static final byte CMD_GET_RC_SET = (byte) 0x7D;
    public static final byte CMD_SET_RC_C1C2 = (byte) 0x7E;
    public static final byte CMD_SET_RC_HAND = (byte) 0x7F;
    public static final byte CMD_CHANGE_USB_IMG_PORT = (byte) 0x82;
    public static final byte CMD_SEND_FREQUENCY_ID = (byte) 0x83;
    public static final byte CMD_NOTIFY_PLANE_REVERSE = (byte) 0x84;
    public static final byte CMD_CANCEL_USB_BACKUP = (byte) 0x93; // report 0x94
    public static final byte CMD_CLEAR_UP_LOGS = (byte) 0x95;
    public static final byte CMD_GET_SPS_PPS = (byte) 0x96;
    // versions and upgrades (upgrade progress comes back as report 0x63, AGPS as 0x69)
    public static final byte CMD_GET_VERSIONS = (byte) 0x88;
    public static final byte CMD_GET_BATTER_INFO = (byte) 0x89;
    public static final byte CMD_UPDATE_FM = (byte) 0x8A;
    public static final byte CMD_UPDATE_OTA = (byte) 0x8B;
    public static final byte CMD_UPDATE_BATTERY = (byte) 0x8D;
    public static final byte CMD_UPDATE_HOLDER = (byte) 0x8E;
    public static final byte CMD_UPDATE_AP12 = (byte) 0x8F;
    public static final byte CMD_UPDATE_AGPS = (byte) 0x90;

    /* Frame targets: 2 flight control (GduMapComm, UploadClientGps), 3 gimbal (HolderControl),
     * 5 link module (heartbeat in GduUDPSocket); 4 camera and 6 remote controller chosen here. */
    public static final byte TO_FLY = 0x02;
    public static final byte TO_GIMBAL = 0x03;
    public static final byte TO_CAMERA = 0x04;
    public static final byte TO_LINK = 0x05;
    public static final byte TO_RC = 0x06;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GduUDPSocket gduSocket;
    /**
     * Sends the gimbal stick values every 200 ms between beginControlHolder and stopControlHolder.
     */
    private HolderControl holderControl;
    /**
     * Sends the phone position while GPS follow is on.
     */
    private UploadClientGps uploadClientGps;

    public GduCommunication() {
        gduSocket = new GduUDPSocket();
    }

    public GduUDPSocket getGduSocket() {
        return gduSocket;
    }

    /* ------------------------------------ link ------------------------------------------- */

    /**
     * Opens the UDP link to the address WifiConnConfig holds (direct link 127.0.0.1:7088, or the
     * RC relay). Upgrade frames go to the same port. Returns false when a link is already open
     * or the socket could not be bound.
     */
    public boolean createSocket() {
        try {
            return gduSocket.createSocket(WifiConnConfig.ipAddr, WifiConnConfig.port, WifiConnConfig.port);
        } catch (IOException e) {
            RonLog.LogE("createSocket failed:" + e.getMessage());
            return false;
        }
    }

    public void disconnSocket() {
        gduSocket.closeConnSocket();
    }

    /**
     * Points the open link at another peer (the USB engines' local proxies).
     */
    public void reSetInetAdd(String ip, int port) {
        gduSocket.setIpAndPort(ip, port, port);
    }

    public void usbBreak(boolean isBreak) {
        gduSocket.usbBreak(isBreak);
    }

    public void onDestory() {
        stopControlHolder();
        if (uploadClientGps != null) {
            uploadClientGps.stopThread();
            uploadClientGps = null;
        }
        gduSocket.closeConnSocket();
    }

    public void addCycleACKCB(byte cmd, SocketCallBack socketCallBack) {
        gduSocket.addCycleAck(cmd, socketCallBack);
    }

    public void removeCycleACKCB(byte cmd) {
        gduSocket.removeCycleAck(cmd);
    }

    /**
     * Sets the drone's clock to the phone's: year - 2000, month 1-12, day, hour, minute, second.
     */
    public void synTime(SocketCallBack cb) {
        Calendar c = Calendar.getInstance();
        send(cb, CMD_SYN_TIME, TO_FLY, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    /* ------------------------------------ flight ----------------------------------------- */

    public void oneKeyFly(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_FLY, TO_FLY);
    }

    public void verticalLanding(SocketCallBack cb) {
        send(cb, CMD_VERTICAL_LANDING, TO_FLY);
    }

    public void oneKeyBack(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_BACK, TO_FLY);
    }

    public void breakBackModel(SocketCallBack cb) {
        send(cb, CMD_BREAK_BACK, TO_FLY);
    }

    /**
     * true unlocks (the slide-unlock view sends true), false locks.
     */
    public void lockOrUnLockDrone(boolean unLock, SocketCallBack cb) {
        send(cb, CMD_LOCK_UNLOCK, TO_FLY, bool(unLock));
    }

    public void oneKeyLockDrone(SocketCallBack cb) {
        send(cb, CMD_ONE_KEY_LOCK, TO_FLY);
    }

    /**
     * true: return home for low battery; false: keep flying.
     */
    public void lowBatteryBack(boolean back, SocketCallBack cb) {
        send(cb, CMD_LOW_BATTERY_BACK, TO_FLY, bool(back));
    }

    /**
     * Virtual sticks (1000..2000, centre 1500), sent by O2ControlHelper every 100 ms.
     */
    public void controlDrone(short throttle, short rotate, short orientationX, short orientationY) {
        send(null, CMD_CONTROL_DRONE, TO_FLY, join(shortBytes(throttle), shortBytes(rotate), shortBytes(orientationX), shortBytes(orientationY)));
    }

    /**
     * Serial number. Command 0x03 is routed whole by FrameParseUtil: the callback gets 0 and the
     * answer's content is the serial number's characters, padded with zero bytes.
     */
    public void getUnique(SocketCallBack cb) {
        send(cb, CMD_GET_UNIQUE, TO_FLY);
    }

    public void checkIMU(SocketCallBack cb) {
        send(cb, CMD_CHECK_IMU, TO_FLY);
    }

    /**
     * Answer: result, height limit (int, 1/100 m) at 1, distance limit (int, 1/100 m) at 5.
     */
    public void getDroneLimitArgs(SocketCallBack cb) {
        send(cb, CMD_GET_DRONE_LIMIT, TO_FLY);
    }

    public void setDroneLimitValue(int height, int distance, SocketCallBack cb) {
        send(cb, CMD_SET_DRONE_LIMIT, TO_FLY, join(intBytes(height), intBytes(distance)));
    }

    public void setDroneBackHeight(short height, SocketCallBack cb) {
        send(cb, CMD_SET_BACK_HEIGHT, TO_FLY, shortBytes(height));
    }

    public void setSpeedLimit(short horizontal, short vertical, short yawRate, SocketCallBack cb) {
        send(cb, CMD_SET_SPEED_LIMIT, TO_FLY, join(shortBytes(horizontal), shortBytes(vertical), shortBytes(yawRate)));
    }

    /**
     * 0 opens the USB switch, 1 the ADB switch.
     */
    public void setAPP_ADBFunction(byte comm, SocketCallBack cb) {
        send(cb, CMD_SET_ADB, TO_FLY, comm);
    }

    /**
     * Protection cover (gauze) mode: 1 on, 0 off.
     */
    public void changeGauzeMode(int mode, SocketCallBack cb) {
        send(cb, CMD_CHANGE_GAUZE, TO_FLY, (byte) mode);
    }

    /**
     * Speed mode as ControlSetHelper gives it: 4 sport, 5 standard. The drone reports the mode it
     * flies in through the 0xBC frame's gear byte (3 sport, 2 standard: GetDroneInfoHelper).
     */
    public void changeFlyMode(byte mode, SocketCallBack cb) {
        send(cb, CMD_CHANGE_FLY_MODE, TO_FLY, mode);
    }

    public void setCurrentBitValue(int bitValue, SocketCallBack cb) {
        send(cb, CMD_SET_CURRENT_BIT, TO_CAMERA, (byte) bitValue);
    }

    /**
     * Smart inclined flight (inverted photo / vertical pull): action, distance, speed, angle,
     * mode, camera action.
     */
    public void biasFly(SocketCallBack cb, byte action, short distance, short speed, short angle, byte mode, byte cameraType) {
        send(cb, CMD_BIAS_FLY, TO_FLY, join(new byte[]{action}, shortBytes(distance), shortBytes(speed), shortBytes(angle), new byte[]{mode, cameraType}));
    }

    /* ---------------------------------- algorithms --------------------------------------- */

    public void gestureALG(boolean open, SocketCallBack cb) {
        send(cb, CMD_GESTURE_ALG, TO_FLY, bool(open));
    }

    /**
     * type: 1..8 start/stop of visual track and surround (callers' values); the rectangle of the
     * target on the video.
     */
    public void videoTrackOrSurrondALG(byte type, short x, short y, short width, short height, SocketCallBack cb) {
        send(cb, CMD_VIDEO_TRACK, TO_FLY, join(new byte[]{type}, shortBytes(x), shortBytes(y), shortBytes(width), shortBytes(height)));
    }

    public void videoLocation(boolean open, SocketCallBack cb, short x, short y, short width, short height) {
        send(cb, CMD_VIDEO_LOCATION, TO_FLY, join(bool(open), shortBytes(x), shortBytes(y), shortBytes(width), shortBytes(height)));
    }

    public void obstacleALG(boolean open, SocketCallBack cb) {
        obstacleALG(open, SwitchType.OBSTACLE_TYPE_MAIN, cb);
    }

    /**
     * open, and which switch (SwitchType ordinal: main, return, back).
     */
    public void obstacleALG(boolean open, SwitchType type, SocketCallBack cb) {
        send(cb, CMD_OBSTACLE_ALG, TO_FLY, bool(open)[0], (byte) type.ordinal());
    }

    /**
     * 1 and 2 start a panorama, 5 stops it (ZorroRealControlListenerHelper).
     */
    public void panoramaALG(byte type, SocketCallBack cb) {
        send(cb, CMD_PANORAMA_ALG, TO_FLY, type);
    }

    /**
     * radius and height in 1/10 m (VideoTrackeHelper: height_drone, in cm, / 10).
     */
    public void gpsSurrondALG(boolean open, short radius, short height, SocketCallBack cb) {
        send(cb, CMD_GPS_SURROND_ALG, TO_FLY, join(bool(open), shortBytes(radius), shortBytes(height)));
    }

    /**
     * GPS follow: the phone position is sent by UploadClientGps (command 0x3A, answer 0x3B
     * read by FrameParseUtil); stopping lets the thread send its last frames and end.
     */
    public void gpsTrackALG(boolean open, LocationHelper locationHelper) {
        if (open) {
            if (uploadClientGps != null) {
                uploadClientGps.stopThread();
            }
            uploadClientGps = new UploadClientGps(gduSocket, locationHelper);
            uploadClientGps.setBeginFollowMe(true);
            uploadClientGps.startThread();
        } else if (uploadClientGps != null) {
            uploadClientGps.setBeginFollowMe(false);
            uploadClientGps = null;
        }
    }

    /**
     * Image surround: direction and speed, resent every 200 ms by SurrondImgHelper.
     */
    public void setSurrondImgFlyArgs(boolean isClockWise, short speed) {
        send(null, CMD_SURROND_IMG_ARGS, TO_FLY, join(bool(isClockWise), shortBytes(speed)));
    }

    /**
     * Waypoint task: the order (start/pause/stop...) and the task name.
     */
    public void routePlanOperate(String taskNum, byte order, SocketCallBack cb) {
        send(cb, CMD_ROUTE_PLAN, TO_FLY, join(new byte[]{order}, str(taskNum)));
    }

    /* ------------------------------------ camera ----------------------------------------- */

    /**
     * Answer (12 bytes): result, settings bits at 1..3, video size 4, preview size 5, card total
     * (short) 6, card remaining (short) 8, photo size 10, mode 11 (0 photo, 1 video).
     */
    public void getCameraArgs(SocketCallBack cb) {
        send(cb, CMD_GET_CAMERA_ARGS, TO_CAMERA);
    }

    /**
     * Same layout as getCameraArgs; asked for the preview size (byte 5).
     */
    public void getCameraArgs_4(SocketCallBack cb) {
        send(cb, CMD_GET_CAMERA_ARGS_4, TO_CAMERA);
    }

    /**
     * Infrared camera settings; same layout as getCameraArgs with the IR bits at 1, 3 and 4.
     */
    public void getCameraInfo(SocketCallBack cb) {
        send(cb, CMD_GET_CAMERA_INFO, TO_CAMERA);
    }

    /**
     * true: photo mode, false: video mode.
     */
    public void switchCameraRecordModel(boolean isPhoto, SocketCallBack cb) {
        send(cb, CMD_SWITCH_RECORD_MODEL, TO_CAMERA, isPhoto ? (byte) 0 : (byte) 1);
    }

    /**
     * type 0 single, 1 continuous, -1 stop; num the burst size.
     */
    public void takePhoto(byte type, int num, SocketCallBack cb) {
        send(cb, CMD_TAKE_PHOTO, TO_CAMERA, type, (byte) num);
    }

    /**
     * action 0 start, 1 stop; mode 0 normal, 2 slow, 3 fast with its fold factor.
     */
    public void recordVideo(byte action, byte modeOrFold, SocketCallBack cb) {
        send(cb, CMD_RECORD_VIDEO, TO_CAMERA, action, modeOrFold);
    }

    public void setRecordSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_RECORD_SIZE, TO_CAMERA, size);
    }

    public void setPhotoSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_PHOTO_SIZE, TO_CAMERA, size);
    }

    public void setPreVideoSize(byte size, SocketCallBack cb) {
        send(cb, CMD_SET_PRE_VIDEO_SIZE, TO_CAMERA, size);
    }

    public void setVideoCompressFormat(int format, SocketCallBack cb) {
        send(cb, CMD_SET_VIDEO_COMPRESS, TO_CAMERA, (byte) format);
    }

    /**
     * true pauses the video stream, false starts it.
     */
    public void beginOrPausePreCamera(boolean pause, SocketCallBack cb) {
        send(cb, CMD_PREVIEW, TO_CAMERA, bool(pause));
    }

    /**
     * Formats the card; the result also comes as report 0x2E.
     */
    public void clearMedia(SocketCallBack cb) {
        send(cb, CMD_CLEAR_MEDIA, TO_CAMERA);
    }

    /**
     * 1 blocks the camera keys while a series runs, 0 frees them.
     */
    public void shieldCamera(SocketCallBack cb, byte shield) {
        send(cb, CMD_SHIELD_CAMERA, TO_CAMERA, shield);
    }

    public void setAntiFlicker(int value, SocketCallBack cb) {
        send(cb, CMD_SET_ANTI_FLICKER, TO_CAMERA, (byte) value);
    }

    public void setAntiFog(int value, SocketCallBack cb) {
        send(cb, CMD_SET_ANTI_FOG, TO_CAMERA, (byte) value);
    }

    public void setAntiShake(boolean on, SocketCallBack cb) {
        send(cb, CMD_SET_ANTI_SHAKE, TO_CAMERA, bool(on));
    }

    public void setExposure(int value, SocketCallBack cb) {
        send(cb, CMD_SET_EXPOSURE, TO_CAMERA, (byte) value);
    }

    public void setExposureIntensity(byte value, SocketCallBack cb) {
        send(cb, CMD_SET_EXPOSURE_INTENSITY, TO_CAMERA, value);
    }

    public void setImgSet(byte item, byte value, SocketCallBack cb) {
        send(cb, CMD_SET_IMG_SET, TO_CAMERA, item, value);
    }

    /**
     * ZoomMotion ordinal: in, out, stop.
     */
    public void zoom(ZoomMotion motion, SocketCallBack cb) {
        send(cb, CMD_ZOOM, TO_CAMERA, (byte) motion.ordinal());
    }

    /**
     * FocusType ordinal, then FocusMotion ordinal (0xFF when the caller gives none, auto focus).
     */
    public void focus(FocusType type, FocusMotion motion, SocketCallBack cb) {
        send(cb, CMD_FOCUS, TO_CAMERA, (byte) type.ordinal(), motion == null ? (byte) 0xFF : (byte) motion.ordinal());
    }

    /**
     * Zone corners scaled to 0..255: left, right, top, bottom.
     */
    public void zoneFocus(byte[] points, SocketCallBack cb) {
        send(cb, CMD_ZONE_FOCUS, TO_CAMERA, points);
    }

    public void closeZoomCamera() {
        send(null, CMD_CLOSE_ZOOM_CAMERA, TO_CAMERA);
    }

    /* -------------------------------- infrared camera ------------------------------------ */

    public void setImgMode(byte mode, SocketCallBack cb) {
        send(cb, CMD_SET_IMG_MODE, TO_CAMERA, mode);
    }

    public void setLuminosity(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_LUMINOSITY, TO_CAMERA, value);
    }

    public void setContrast(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_CONTRAST, TO_CAMERA, value);
    }

    public void setColor(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_COLOR, TO_CAMERA, value);
    }

    public void setAmplification(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_AMPLIFICATION, TO_CAMERA, value);
    }

    public void setOverlay(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_OVERLAY, TO_CAMERA, value);
    }

    public void setTempSwitch(SocketCallBack cb, boolean on) {
        send(cb, CMD_SET_TEMP_SWITCH, TO_CAMERA, bool(on));
    }

    public void setThermometryPointType(SocketCallBack cb, byte type) {
        send(cb, CMD_SET_THERMOMETRY_POINT, TO_CAMERA, type);
    }

    public void setThermometryType(SocketCallBack cb, byte type) {
        send(cb, CMD_SET_THERMOMETRY_TYPE, TO_CAMERA, type);
    }

    public void setPointPosition(SocketCallBack cb, short x, short y) {
        send(cb, CMD_SET_POINT_POSITION, TO_CAMERA, join(shortBytes(x), shortBytes(y)));
    }

    public void setRectangle(SocketCallBack cb, short left, short top, short right, short bottom) {
        send(cb, CMD_SET_RECTANGLE, TO_CAMERA, join(shortBytes(left), shortBytes(top), shortBytes(right), shortBytes(bottom)));
    }

    public void setFocalDistance(SocketCallBack cb, byte item, byte value) {
        send(cb, CMD_SET_FOCAL_DISTANCE, TO_CAMERA, item, value);
    }

    public void setPicSaveType(SocketCallBack cb, byte type) {
        send(cb, CMD_SET_PIC_SAVE_TYPE, TO_CAMERA, type);
    }

    public void setVideoSaveType(SocketCallBack cb, byte type) {
        send(cb, CMD_SET_VIDEO_SAVE_TYPE, TO_CAMERA, type);
    }

    public void setShutterMakeup(SocketCallBack cb) {
        send(cb, CMD_SET_SHUTTER_MAKEUP, TO_CAMERA);
    }

    public void setSceneMakeUp(SocketCallBack cb) {
        send(cb, CMD_SET_SCENE_MAKEUP, TO_CAMERA);
    }

    public void setShutterAutoOnOff(SocketCallBack cb, byte on) {
        send(cb, CMD_SET_SHUTTER_AUTO, TO_CAMERA, on);
    }

    public void setInfraredVideoFps(SocketCallBack cb, byte fps) {
        send(cb, CMD_SET_INFRARED_FPS, TO_CAMERA, fps);
    }

    public void setLightingAlgorithm(SocketCallBack cb, byte value) {
        send(cb, CMD_SET_LIGHTING_ALG, TO_CAMERA, value);
    }

    public void setTakePhoto(SocketCallBack cb, byte type, byte interval, byte count) {
        send(cb, CMD_SET_TAKE_PHOTO, TO_CAMERA, type, interval, count);
    }

    public void setIrDebugModel(byte model, SocketCallBack cb) {
        send(cb, CMD_SET_IR_DEBUG, TO_CAMERA, model);
    }

    /* ------------------------------------ gimbal ----------------------------------------- */

    /**
     * Starts (or updates) the gimbal stick thread; -128 means "no change" for an axis.
     */
    public synchronized void beginControlHolder(byte roll, byte pitch, byte orientation) {
        if (holderControl == null) {
            holderControl = new HolderControl(gduSocket);
            holderControl.update(roll, pitch, orientation);
            holderControl.startThread();
        } else {
            holderControl.update(roll, pitch, orientation);
        }
    }

    public synchronized void stopControlHolder() {
        if (holderControl != null) {
            holderControl.stopThread();
            holderControl = null;
        }
    }

    /**
     * Pitch in degrees (-90 looks straight down).
     */
    public void setHolderAngle(byte pitch, SocketCallBack cb) {
        send(cb, CMD_SET_HOLDER_ANGLE, TO_GIMBAL, pitch);
    }

    public void holderBack2Center(SocketCallBack cb) {
        send(cb, CMD_HOLDER_BACK_CENTER, TO_GIMBAL);
    }

    public void holderRollChange(byte roll) {
        send(null, CMD_HOLDER_ROLL, TO_GIMBAL, roll);
    }

    /**
     * Sent every 500 ms by IgnoreHolderKeyImg while the gimbal keys are to be ignored.
     */
    public void igonoreHolderKeyImg() {
        send(null, CMD_IGNORE_HOLDER_KEY, TO_GIMBAL);
    }

    /**
     * Gimbal self check (1 starts it); its result comes as report 0x1C.
     */
    public void setCloundCheck(byte check, SocketCallBack cb) {
        send(cb, CMD_SET_CLOUND_CHECK, TO_GIMBAL, check);
    }

    public void getCloundInfo(SocketCallBack cb) {
        send(cb, CMD_GET_CLOUND_INFO, TO_GIMBAL);
    }

    /* ------------------------- image link, remote controller, USB ------------------------- */

    /**
     * The drone answers with a channel scan frame (111) that GetDroneInfoHelper reads.
     */
    public void getWifiScanInfo() {
        send(null, CMD_GET_WIFI_SCAN, TO_LINK);
    }

    /**
     * 0 automatic, otherwise the channel number.
     */
    public void changeWifiChannel(byte channel, SocketCallBack cb) {
        send(cb, CMD_CHANGE_WIFI_CHANNEL, TO_LINK, channel);
    }

    public void changeWIFIName(String name, SocketCallBack cb) {
        send(cb, CMD_CHANGE_WIFI_NAME, TO_LINK, str(name));
    }

    public void matchRC(SocketCallBack cb) {
        send(cb, CMD_MATCH_RC, TO_RC);
    }

    /**
     * Answer: result, hand (1 America, 2 Japan, 3 China), C1 index, C2 index.
     */
    public void getRCSet(SocketCallBack cb) {
        send(cb, CMD_GET_RC_SET, TO_RC);
    }

    public void setRCC1AndC2(byte c1, byte c2, SocketCallBack cb) {
        send(cb, CMD_SET_RC_C1C2, TO_RC, c1, c2);
    }

    public void setRCControlHand(SocketCallBack cb, byte hand) {
        send(cb, CMD_SET_RC_HAND, TO_RC, hand);
    }

    /**
     * Tells the drone the local port for the video stream over USB.
     */
    public void changeUSBConnIMGPORT(short port, SocketCallBack cb) {
        send(cb, CMD_CHANGE_USB_IMG_PORT, TO_LINK, shortBytes(port));
    }

    public void sendFrequencyID(byte[] id, SocketCallBack cb) {
        send(cb, CMD_SEND_FREQUENCY_ID, TO_RC, id);
    }

    public void notifyPlaneReverse(SocketCallBack cb) {
        send(cb, CMD_NOTIFY_PLANE_REVERSE, TO_RC);
    }

    public void cancelUSBBackup(SocketCallBack cb) {
        send(cb, CMD_CANCEL_USB_BACKUP, TO_LINK);
    }

    /**
     * Asks the drone to pack its logs into /internal/data/gdulog.tar.gz.
     */
    public void clearUpLogs(SocketCallBack cb) {
        send(cb, CMD_CLEAR_UP_LOGS, TO_LINK);
    }

    public void getSpsPPS(SocketCallBack cb) {
        send(cb, CMD_GET_SPS_PPS, TO_CAMERA);
    }

    /* ------------------------------ versions and upgrades --------------------------------- */

    /**
     * Answer: result, OTA version (long) at 1, flight main version 9, sub version 10.
     */
    public void getVersions(SocketCallBack cb) {
        gduSocket.sendMsg(true, cb, CMD_GET_VERSIONS, TO_FLY);
    }

    /**
     * Answer (10 bytes): result, battery version (int) at 1, factory code 9.
     */
    public void getBatterInfo(SocketCallBack cb) {
        send(cb, CMD_GET_BATTER_INFO, TO_FLY);
    }

    /**
     * Flight firmware uploaded over HTTP: its version and MD5 bytes; progress as report 0x63.
     */
    public void sendUpdateFM(byte bigVersion, byte smallVersion, byte[] md5, SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_FM, join(new byte[]{bigVersion, smallVersion}, md5));
    }

    public void sendUpdateOTA(long version, SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_OTA, longBytes(version));
    }

    public void sendUpdateOTA(long version, byte[] md5, SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_OTA, join(longBytes(version), md5));
    }

    public void updateBattery(SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_BATTERY);
    }

    public void updateBattery(SocketCallBack cb, byte[] md5) {
        sendUpdate(cb, CMD_UPDATE_BATTERY, md5);
    }

    public void updateHolder(SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_HOLDER);
    }

    public void updateHolder(SocketCallBack cb, byte[] md5) {
        sendUpdate(cb, CMD_UPDATE_HOLDER, md5);
    }

    /**
     * Link-module firmware: name length, name, MD5 text.
     */
    public void updateAp12(SocketCallBack cb, String fileName, String md5) {
        byte[] name = str(fileName);
        sendUpdate(cb, CMD_UPDATE_AP12, join(new byte[]{(byte) name.length}, name, str(md5)));
    }

    /**
     * AGPS data uploaded over HTTP; progress as report 0x69.
     */
    public void sendUpdateAGPS(SocketCallBack cb) {
        sendUpdate(cb, CMD_UPDATE_AGPS);
    }

    /* ------------------------------------ helpers ----------------------------------------- */

    private void send(SocketCallBack cb, byte cmd, byte target, byte... content) {
        gduSocket.sendMsg(cb, cmd, target, content == null ? new byte[0] : content);
    }

    private void sendUpdate(SocketCallBack cb, byte cmd, byte... content) {
        gduSocket.sendMsg(true, cb, cmd, TO_FLY, content == null ? new byte[0] : content);
    }

    private static byte[] bool(boolean b) {
        return new byte[]{b ? (byte) 1 : (byte) 0};
    }

    private static byte[] shortBytes(short v) {
        return ByteUtilsLowBefore.short2byte(v);
    }

    private static byte[] intBytes(int v) {
        return ByteUtilsLowBefore.int2byte(v);
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int k = 0; k < 8; k++) {
            b[k] = (byte) (v >>> (8 * k));
        }
        return b;
    }

    private static byte[] str(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF8);
    }

    private static byte[] join(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            len += p == null ? 0 : p.length;
        }
        byte[] out = new byte[len];
        int off = 0;
        for (byte[] p : parts) {
            if (p == null) continue;
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }
}
