/*
 * Dispatches each received frame by its command byte along two callback routes. One is a
 * per-command map of standing callbacks filled by addCycleAck; the other is CacheCommUtils, which
 * holds one-off request callbacks keyed by frame serial. A few commands first update global state,
 * post an event or open the USB backup screen. Frames with unlisted commands are answered through
 * the serial cache, using the first content byte as the result.
 */
package com.evralix.socket;

import android.util.Log;

import com.evralix.config.GlobalVariable;
import com.evralix.event.CheckMagneticEvent;
import com.evralix.mvp_view.USBDiskBackupActivity;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FrameParseUtil {


	public FrameParseUtil() {

	}

	/**
	 * Holds one callback per command byte, and a later registration replaces the earlier one. The
	 * map is a plain HashMap with no synchronization.
	 */
	private HashMap<Byte, SocketCallBack> cycleACK = new HashMap<>();

	public void removeCycleAck(byte cmd) {
		// -1 clears every callback, so command 0xFF, which is -1 as a byte, cannot be removed on
		// its own.
		if (cmd == -1) {
			cycleACK.clear();
		} else {
			RonLog.LogE("removeCycleAck === " + cmd);
			cycleACK.remove(cmd);
		}
	}

	public void addCycleAck(byte cmd, SocketCallBack cb) {
		RonLog.LogE("addCycleAck====begin:" + cmd);
		if (cycleACK.containsKey(cmd)) {
			removeCycleAck(cmd);
			cycleACK.put(cmd, cb);
		} else {
			cycleACK.put(cmd, cb);
			RonLog.LogE("addCycleAck====End:" + cmd);
		}
	}

	/**
	 * 帧解析类
	 *
	 * @param frame
	 */
	public void parse(GduFrame frame,CacheCommUtils cacheCommUtils) {

		switch (frame.frame_CMD) {
		case RectifyDroneHelper.CMD_MAGNETOMETER: {
			SocketCallBack cb = cycleACK.get(frame.frame_CMD);
			if (cb != null) {
				cb.callBack((byte) 0, frame);
			} else {
				// With no magnetometer callback registered, the frame is turned into a
				// CheckMagneticEvent(1) on the EventBus instead.
				EventBus.getDefault().post(new CheckMagneticEvent(1));
			}
		}
			break;
			case GduCommunication.CMD_GET_UNIQUE:
				// Only responses whose serial is still cached with non-empty content reach the
				// callback. Unlike the default branch, the result passed is always 0.
				if(cacheCommUtils.cacheIsExit(frame.frame_Serial)) {
					CacheCommUtils.CacheBean cacheBean=cacheCommUtils.getCache(frame.frame_Serial);
					if(frame != null && frame.frame_content.length > 0) {
						cacheBean.getCb().callBack((byte)0, frame);
					}
				}
				break;
			case (byte) 0x3B:// Get track back info
				if (frame.frame_content != null && frame.frame_content.length > 0) {
					// The global is updated before the cycle callback runs, so that callback
					// already sees the new value.
					GlobalVariable.GPSTrackHadBack = frame.frame_content[0];
					RonLog.LogE("" + frame.frame_content[0]);
				}
				parseCycleAck(frame);
				break;
			// These commands only reach a registered cycle callback; with none registered, the
			// frame is dropped.
			case (byte) 0xA2:
			case (byte) 0xD5:
			case (byte) 0x19:
			case (byte) 0x1C:
			case (byte) 0x24:
			case (byte) 0x26:
			case (byte) 0x2E:
			case (byte) 0x30:
			case (byte) 0x32:
			case (byte) 0x34:
			case (byte) 0x37:
			case (byte) 0x39:
			case (byte) 0x41:
			case (byte) 0x49:
			case (byte) 0x50:
			case (byte) 0x5B:
			case (byte) 0x63:
			case (byte) 0x65:
			case (byte) 0x67:
			case (byte) 0x69:
			case (byte) 0x6B:
			case (byte) 0x73:
			case (byte) 0x77:
				parseCycleAck(frame);
				break;
			case (byte)0x94:
				Log.d("USBDiskBackupActivity", "Usb copy received");
				if (frame.frame_content != null && frame.frame_content.length > 0) {
					// A first byte of 0 starts the activity with 0. Otherwise the second byte is
					// passed if present, so a single non-zero byte starts nothing.
					if(frame.frame_content[0]==0) {
						USBDiskBackupActivity.checkAndStartActivity((byte)0);
					}
					else if (frame.frame_content.length > 1) {
						USBDiskBackupActivity.checkAndStartActivity(frame.frame_content[1]);
					}
				}
				parseCycleAck(frame);
				break;
		case (byte) 0x3D:
			if (frame.frame_content != null && frame.frame_content.length > 0) {
				RonLog.LogE("" + frame.frame_content[0]);
			}
			parseCycleAck(frame);
			break;
		default:
			// For example, content {2, 7} with a cached serial calls callBack(2, frame). Frames
			// with an uncached serial or empty content are ignored, and the cache entry is not
			// removed here.
			if(cacheCommUtils.cacheIsExit(frame.frame_Serial)) {
				CacheCommUtils.CacheBean cacheBean=cacheCommUtils.getCache(frame.frame_Serial);
				if(frame != null && frame.frame_content.length > 0) {
					byte result = frame.frame_content[0];
					cacheBean.getCb().callBack(result, frame);
				}
			}
			break;
		}
	}

	/**
	 * Standing callbacks always receive result 0, whatever the frame content.
	 */
	private void parseCycleAck(GduFrame frame) {
		SocketCallBack cb = cycleACK.get(frame.frame_CMD);
		if (cb != null) {
			cb.callBack((byte)0, frame);
		}
	}

}
