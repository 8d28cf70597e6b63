/*
 * A single process-wide Handler posts a message code, an object and two ints to its looper thread
 * and hands them to the callback given with the last send. Each mySend method stores its callback
 * in one shared field before queuing, so a message still pending when another send comes in goes
 * to the newer callback.
 */
package com.evralix.util;

import android.os.Handler;
import android.os.Message;

/**
 * 线程同步处理Handler
 * */
public class UpDateHandler extends Handler {
	private static UpDateHandler instance;

	private onHandMessage handleMessage;

	private UpDateHandler() {

	}

	public static UpDateHandler getInstance() {
		// The handler binds to the Looper of the thread that first calls this, and that thread
		// must have one.
		synchronized (UpDateHandler.class) {
			if (instance == null)
				instance = new UpDateHandler();
			return instance;
		}		
	}

	@Override
	public void handleMessage(Message msg) {

		if (handleMessage != null) {

			// msg.obj goes in as the first vararg element, followed by arg1 and arg2.
			handleMessage.onReceiveMessage(msg.what, msg.obj, msg.arg1, msg.arg2);

		}
	}

	/**
	 * 线程消息传递处理
	 * */
	public void mySendEmptyMessage(int what, onHandMessage onHandle) {
		// Replaces the shared callback for every queued message, not just this one.
		handleMessage = onHandle;
		sendEmptyMessage(what);
	}

	public void mySendObjMessage(int what, Object obj, onHandMessage onHandle) {
		handleMessage = onHandle;
		obtainMessage(what, obj).sendToTarget();

	}

	public void mySendArgMessage(int what, int arg1, int arg2,
			onHandMessage onHandle) {
		handleMessage = onHandle;
		obtainMessage(what, arg1, arg2).sendToTarget();

	}

	public void mySendArgObjMessage(int what, int arg1, int arg2, Object obj,
			onHandMessage onHandle) {
		handleMessage = onHandle;
		obtainMessage(what, arg1, arg2, obj).sendToTarget();

	}

	/**
	 * 消息处理接口
	 * */
	public interface onHandMessage {
		void onReceiveMessage(int what, Object... objs);
	}

}
