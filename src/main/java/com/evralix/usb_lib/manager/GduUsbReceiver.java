/*
 * Turns battery and USB broadcasts into calls on GduUsbManager.onChargeByUsb. Unplugging or a USB
 * disconnect reports false at once on the broadcast thread. A USB charge (plug type 2) instead
 * wakes a background thread, which waits two seconds and, if charging is still on, posts to the
 * handler, which then reports true. The constructor starts that thread and onDestory stops it.
 */
package com.evralix.usb_lib.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.evralix.util.logs.RonLog2File_w;

public class GduUsbReceiver extends BroadcastReceiver {

	public final String ACTION = "android.hardware.usb.action.USB_STATE";
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (isAble) {
				synchronized (synObj) {
					try {
						// Blocks until onReceive signals a USB charge; the thread returns here
						// after each check.
						synObj.wait();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						break;
					}
				}
				try {
					// A USB charge that ends within two seconds is never reported as true, because
					// isChrangIng is read again after the delay.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (isChrangIng) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * Posts back to the thread that created the receiver, so onChargeByUsb runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				GduUsbManager.getInstance().onChargeByUsb(true);
			}
		};
	};

	public Byte synObj;
	private boolean isChrangIng;
	private boolean isAble;
	private Thread thread;

	public GduUsbReceiver() {
		// The boxed Byte serves only as the monitor shared by onReceive and the thread.
		synObj = (byte) 1;
		isAble = true;
		thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION)) {
			boolean connected = intent.getExtras().getBoolean("connected");
			if (!connected) {
				RonLog2File_w.getSingle().saveData("USB连接状态---断开");
				GduUsbManager.getInstance().onChargeByUsb(false);
			}
		} else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) {
			// 设备接入时不做处理
		} else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {
			RonLog2File_w.getSingle().saveData("USB设备--ACTION_USB_ACCESSORY_DETACHED");
			GduUsbManager.getInstance().onChargeByUsb(false);

		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			// Plug type 0 means no power source and 2 is BatteryManager's USB type; any other
			// value, such as AC, changes nothing.
			int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			if (plugType == 0) {
				isChrangIng = false;
				RonLog2File_w.getSingle().saveData("手机检查有--充电被拔出");
				GduUsbManager.getInstance().onChargeByUsb(false);
			} else if (plugType == 2) {
				RonLog2File_w.getSingle().saveData("手机检查有--充电");
				isChrangIng = true;
				// notify has to hold the same monitor that the thread waits on.
				synchronized (synObj) {
					try {
						synObj.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * An interrupt during wait or sleep ends the loop, and clearing isAble stops it after the
	 * current pass.
	 */
	public void onDestory() {
		isAble=false;
		if (thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
		thread=null;
	}

}
