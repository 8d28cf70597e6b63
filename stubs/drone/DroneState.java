/*
 * Stands in for the drone (a device that is not rebuilt): plain stand-in, part of the drone
 * stand-in program (see DroneStandIn). This class is the drone's remembered state: what the app's
 * commands set and what its state frames report, plus a very small flight model (take-off,
 * landing, return home, sticks) advanced by tick().
 */
package drone;

import com.evralix.socket.GduCommunication;

import java.util.HashMap;
import java.util.Map;

public class DroneState {

    /** droneFlyState as the app reads it: 1 on the ground, 0 in the air, 3 landing. */
    public static final byte FLY_GROUND = 1;
    public static final byte FLY_AIR = 0;
    public static final byte FLY_LANDING = 3;
    /** backState: 0 none, 2 returning home. */
    public static final byte BACK_NONE = 0;
    public static final byte BACK_RETURNING = 2;

    /**
     * Battery levels (%) of the drone's voltage warnings, bits 2 (level 1) and 3 (level 2) of the
     * self-check word: the app's screen marks the battery red from 30 % and critically low from
     * 15 %. At BATTERY_RETURN and below (the app lets no drone take off below 21 %) a flying drone counts
     * down to its low-battery return home (report 0x5B).
     */
    public static final int BATTERY_LOW = 30, BATTERY_CRITICAL = 15, BATTERY_RETURN = 20;
    /** Seconds the drone counts down before its low-battery return home. */
    public static final int LOW_BATTERY_COUNTDOWN = 10;

    /** Height reached by one-key take-off, in 1/10 m. */
    public static final int TAKE_OFF_HEIGHT_DM = 12;

    // flight
    public boolean locked = true;
    public byte flyState = FLY_GROUND;
    public byte backState = BACK_NONE;
    /** Height above home in 1/10 m. */
    public int heightDm = 0;
    /** Distance from home in m. */
    public int distanceM = 0;
    public double homeLat, homeLon;
    public double lat, lon;
    public byte satellites = 14;
    public byte power = 87;
    public float yawRad = 0f;
    public short throttle = 1500, rotate = 1500, stickX = 1500, stickY = 1500;
    public boolean lowBatteryBack = true;
    /** The low-battery return countdown running (seconds left), -1 none. */
    public int lowBatteryCountdown = -1;
    /** Speed mode as the 0xBC frame's gear byte reports it: 2 standard (GPS), 3 sport. */
    public byte gear = 2;

    // limits (as the app sends them: 1/100 m) and return height
    public int heightLimit = 12000;
    public int distanceLimit = 50000;
    public short backHeight = 300;
    public short speedH = 100, speedV = 30, speedYaw = 90;

    // camera: 0 photo, 1 video
    public byte cameraMode = 0;
    public boolean recording = false;
    public long recordStart = 0;
    public byte videoSize = 4, previewSize = 2, photoSize = 0;
    /** EV, WB and ISO as setImgSet sends them (items 1, 2, 3); EV index 6 is 0 EV, as the app's reset sends it. */
    public byte ev = 6, wb = 0, iso = 0;
    /**
     * The infrared camera's settings, as getCameraInfo's readers unpack them: byte 1 picture
     * mode (bits 1-2), record frequency (bit 3), lighting algorithm (bits 4-5), auto shutter
     * (bit 6); byte 2 pseudo colour (high nibble) and digital zoom (bits 0-1); byte 3 measuring
     * off (bit 0), point info (bit 1), overlay (bit 2), measure area (bit 4); byte 4 photo mode
     * (bits 0-1), photo store (bits 3-4), video store (bits 5-7); then interval, count,
     * brightness and contrast.
     */
    public byte cameraBits1 = 0, irColorZoom = 0, cameraBits3 = 0, cameraBits4 = 0;
    public byte irInterval = 5, irCount = 1, irLuminosity = 50, irContrast = 50;
    /**
     * The 30x zoom camera's settings as its 0xA2 report 0x0d packs them: byte 1 video compression
     * (bits 6-7), anti-flicker (bits 4-5) and colour (bits 2-3: 1, 2, 0 for the app's choices 0, 1,
     * 2); byte 2 anti-fog (bits 6-7: 2 for choice 0, 0 for 1), anti-shake (bits 4-5) and exposure
     * mode (bits 2-3); then the exposure intensity.
     */
    public byte zoomBits1 = 0x04, zoomBits2 = (byte) 0x80, exposureIntensity = 0;
    /** Zoom in steps of 0.2x (5 = 1x, up to 150 = 30x), and its motion (ZoomMotion: 0 in, 1 out, 2 stop). */
    public int zoomSteps = 5;
    public byte zoomMotion = 2;
    /** SD card, in the app's units (raw * 10 / 1024 = GB). */
    public short sdTotal = 3277, sdRemain = 3000;
    public boolean previewPaused = false;

    // gimbal: pitch and roll in 1/100 degree
    public short holderPitch = 0, holderRoll = 0, holderYaw = 0;
    public byte gimbalType = 0x03;  // 4K camera gimbal
    public byte gimbalVersion = 105;

    // remote controller and image link
    public byte rcHand = 1, rcC1 = 0, rcC2 = 1;
    public byte wifiChannel = 6;
    public String wifiName = "GDU_O2_A_STANDIN";

    // identity and versions
    /** The model as the heartbeat's type byte gives it: 0 O2 5.8G, 1 O2 Plus, 2 O2 Gek, 3 O2 5.8G (binocular), 4 ByrdT. */
    public byte model = 0x04;
    public String serialNumber = "STANDIN0000000001";
    /** OTA version: its build time in seconds since the epoch (2018-01-01 12:00 UTC). */
    public long otaVersion = 1514808000L;
    public byte flyMain = 1, flySub = 5;
    public int batteryVersion = 102;
    public byte factoryCode = 1;
    /** Component versions cycled through by the BC frame (index 0..9). */
    public short[] componentVersions = {105, 101, 102, 103, 104, 105, 0, 107, 108, 109};

    /** Payload of the last frame of every other command, by command byte. */
    public final Map<Byte, byte[]> lastSet = new HashMap<>();

    public DroneState(double lat, double lon) {
        this.homeLat = this.lat = lat;
        this.homeLon = this.lon = lon;
    }

    public synchronized boolean takeOff() {
        if (flyState != FLY_GROUND || power < 10) return false;
        locked = false;
        flyState = FLY_AIR;
        backState = BACK_NONE;
        if (heightDm < TAKE_OFF_HEIGHT_DM) heightDm = TAKE_OFF_HEIGHT_DM;
        return true;
    }

    public synchronized boolean land() {
        if (flyState == FLY_GROUND) return false;
        flyState = FLY_LANDING;
        return true;
    }

    public synchronized boolean returnHome() {
        if (flyState == FLY_GROUND) return false;
        backState = BACK_RETURNING;
        flyState = FLY_AIR;
        return true;
    }

    public synchronized boolean breakBack() {
        if (backState != BACK_RETURNING && flyState != FLY_LANDING) return false;
        backState = BACK_NONE;
        flyState = FLY_AIR;
        return true;
    }

    /** Unlocking and locking are only possible on the ground. */
    public synchronized boolean lock(boolean lock) {
        if (flyState != FLY_GROUND) return false;
        locked = lock;
        return true;
    }

    /** The self-check word's battery bits: 4 low (level 1), 8 critically low (level 2). */
    public synchronized int selfCheck() {
        return power <= BATTERY_CRITICAL ? 0x08 : power <= BATTERY_LOW ? 0x04 : 0;
    }

    /**
     * Once a second: the low-battery return countdown to report (0x5B), or -1 for none. It runs
     * while the drone flies at BATTERY_RETURN or below, is not returning and the app has not declined
     * (lowBatteryBack false, until the battery is above that level again).
     */
    public synchronized int lowBatteryTick() {
        if (power > BATTERY_RETURN) lowBatteryBack = true;
        if (power > BATTERY_RETURN || flyState != FLY_AIR || backState != BACK_NONE || !lowBatteryBack) {
            return lowBatteryCountdown = -1;
        }
        return lowBatteryCountdown = lowBatteryCountdown < 0 ? LOW_BATTERY_COUNTDOWN : Math.max(0, lowBatteryCountdown - 1);
    }

    /** Keeps a camera setting the app sends (c: the command's content). */
    public synchronized void keepCameraSetting(byte cmd, byte[] c) {
        int v = c.length > 0 ? c[0] : 0;
        switch (cmd) {
            case GduCommunication.CMD_SET_IMG_SET:
                if (c.length < 2) break;
                if (c[0] == 1) ev = c[1];
                else if (c[0] == 2) wb = c[1];
                else if (c[0] == 3) iso = c[1];
                break;
            case GduCommunication.CMD_SET_IMG_MODE:
                cameraBits1 = bits(cameraBits1, 1, 0x03, v);
                break;
            case GduCommunication.CMD_SET_INFRARED_FPS:
                cameraBits1 = bits(cameraBits1, 3, 0x01, v);
                break;
            case GduCommunication.CMD_SET_LIGHTING_ALG:
                cameraBits1 = bits(cameraBits1, 4, 0x03, v);
                break;
            case GduCommunication.CMD_SET_SHUTTER_AUTO:
                cameraBits1 = bits(cameraBits1, 6, 0x01, v);
                break;
            case GduCommunication.CMD_SET_COLOR:
                irColorZoom = bits(irColorZoom, 4, 0x0F, v);
                zoomBits1 = bits(zoomBits1, 2, 0x03, v == 0 ? 1 : v == 1 ? 2 : 0);
                break;
            case GduCommunication.CMD_SET_VIDEO_COMPRESS:
                zoomBits1 = bits(zoomBits1, 6, 0x03, v);
                break;
            case GduCommunication.CMD_SET_ANTI_FLICKER:
                zoomBits1 = bits(zoomBits1, 4, 0x03, v);
                break;
            case GduCommunication.CMD_SET_ANTI_FOG:
                zoomBits2 = bits(zoomBits2, 6, 0x03, v == 0 ? 2 : 0);
                break;
            case GduCommunication.CMD_SET_ANTI_SHAKE:
                zoomBits2 = bits(zoomBits2, 4, 0x03, v);
                break;
            case GduCommunication.CMD_SET_EXPOSURE:
                zoomBits2 = bits(zoomBits2, 2, 0x03, v);
                break;
            case GduCommunication.CMD_SET_EXPOSURE_INTENSITY:
                exposureIntensity = (byte) v;
                break;
            case GduCommunication.CMD_ZOOM:
                zoomMotion = (byte) v;
                break;
            case GduCommunication.CMD_SET_AMPLIFICATION:
                irColorZoom = bits(irColorZoom, 0, 0x03, v);
                break;
            case GduCommunication.CMD_SET_TEMP_SWITCH: // 1 on; the report has 0 for on
                cameraBits3 = bits(cameraBits3, 0, 0x01, v == 1 ? 0 : 1);
                break;
            case GduCommunication.CMD_SET_OVERLAY: // 0/1 point info off/on, 2/3 overlay off/on
                cameraBits3 = bits(cameraBits3, v < 2 ? 1 : 2, 0x01, v & 1);
                break;
            case GduCommunication.CMD_SET_THERMOMETRY_TYPE:
                cameraBits3 = bits(cameraBits3, 4, 0x01, v);
                break;
            case GduCommunication.CMD_SET_TAKE_PHOTO:
                if (c.length < 3) break;
                cameraBits4 = bits(cameraBits4, 0, 0x03, v);
                irInterval = c[1];
                irCount = c[2];
                break;
            case GduCommunication.CMD_SET_PIC_SAVE_TYPE:
                cameraBits4 = bits(cameraBits4, 3, 0x03, v);
                break;
            case GduCommunication.CMD_SET_VIDEO_SAVE_TYPE:
                cameraBits4 = bits(cameraBits4, 5, 0x07, v);
                break;
            case GduCommunication.CMD_SET_LUMINOSITY:
                irLuminosity = (byte) v;
                break;
            case GduCommunication.CMD_SET_CONTRAST:
                irContrast = (byte) v;
                break;
            default:
                break;
        }
    }

    private static byte bits(byte b, int shift, int mask, int v) {
        return (byte) ((b & ~(mask << shift)) | ((v & mask) << shift));
    }

    /** Advances the flight model by dtMs milliseconds. */
    public synchronized void tick(int dtMs) {
        // the zoom lens moves 1x a tick while the app holds zoom in or out, within the gimbal's range
        int maxZoom = gimbalType == 0x06 ? 50 : 150;
        if (zoomMotion == 0 || zoomMotion == 1) zoomSteps = Math.max(5, Math.min(maxZoom, zoomSteps + (zoomMotion == 0 ? 5 : -5)));
        if (flyState == FLY_GROUND) {
            heightDm = 0;
            return;
        }
        if (flyState == FLY_LANDING) {
            heightDm = Math.max(0, heightDm - 2);
            if (heightDm == 0) {
                flyState = FLY_GROUND;
                backState = BACK_NONE;
                locked = true;
            }
            return;
        }
        if (backState == BACK_RETURNING) {
            int target = backHeight / 10;
            if (heightDm < target) heightDm = Math.min(target, heightDm + 5);
            distanceM = Math.max(0, distanceM - 3);
            moveTowardsHome();
            if (distanceM == 0) {
                flyState = FLY_LANDING;
            }
            return;
        }
        // sticks: throttle climbs or sinks, forward stick flies away from home, rotate turns
        int dh = (throttle - 1500) / 100;
        heightDm = Math.max(1, Math.min(heightLimit / 10, heightDm + dh));
        int dd = (stickY - 1500) / 100;
        distanceM = Math.max(0, Math.min(distanceLimit / 100, distanceM + dd));
        yawRad += (rotate - 1500) / 5000f;
        moveTowardsHome();
        // a slow drain while flying
        if (dtMs > 0 && System.currentTimeMillis() % 60000 < dtMs && power > 5) power--;
    }

    /** Places the drone distanceM metres north of home. */
    private void moveTowardsHome() {
        lat = homeLat + distanceM / 111320.0;
        lon = homeLon;
    }
}
