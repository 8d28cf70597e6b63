package com.evralix.usb_lib.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evralix.config.GlobalVariable;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.server.WifiConnConfig;
import com.evralix.usb_lib.saga.SagaAccessory;

import de.greenrobot.event.EventBus;

public class GduUsbManager {

	private static GduUsbManager usbManager;
	private GduUsbReceiver gduUsbReceiver;
	private Context mContext;
	private OnChargeByUsbListener onChargeByUsbListener;
	private SagaAccessory sagaAccessory;
	private boolean usbConnectionHadCreate;
	/**
	 * usbConnectionHadCreate is written only here and is read by onChargeByUsb, so a charging
	 * signal does not start a second connection while the link is already open.
	 */
	private OnGDUUsbListener gduUsbListener=new OnGDUUsbListener() {
		@Override
		public void openUsbModel() {
			usbConnectionHadCreate=true;
			// as the other engines: the drone link goes to the local proxy on UDP 3004
			GlobalVariable.connType = GlobalVariable.ConnType.MGP03_RC_USB;
			WifiConnConfig.ipAddr = "127.0.0.1";
			WifiConnConfig.port = 3004;
			// The socket is created first, and then its target is reset to the same loopback
			// endpoint that was written into WifiConnConfig above.
			GduApplication.getSingleApp().gduCommunication.createSocket();
			GduApplication.getSingleApp().gduCommunication.reSetInetAdd("127.0.0.1", 3004);
			EventBus.getDefault().post(new DroneHadConnRCEvent((byte) 1));
		}

		@Override
		public void closeUsbModel() {
			usbConnectionHadCreate=false;
			// Falls back to Wi-Fi only when USB was the active type, so a connection type chosen
			// elsewhere is left as it is.
			if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
				GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
			}
		}
	};

	private GduUsbManager(){
	}

	/**
	 * Lazily creates the single instance; the receiver reaches onChargeByUsb through it.
	 */
	public static GduUsbManager getInstance(){
		if (usbManager==null){
			usbManager=new GduUsbManager();
		}
		return usbManager;
	}




	/**
	 * 注册接收器
	 */
	public void onCreate(Context context) {
		this.mContext = context;
		// The guard stops a repeated onCreate from registering a second receiver, but the
		// accessory is recreated on every call. This filter delivers only battery-change
		// broadcasts.
		if (gduUsbReceiver == null) {
			gduUsbReceiver = new GduUsbReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(gduUsbReceiver, filter);
		}
		sagaAccessory=new SagaAccessory(context);
		sagaAccessory.setOnGDUUsbListener(gduUsbListener);
	}
	/**
	 * 销毁接收器
	 */
	public void onDestory() {
		// A non-null mContext means the receiver is registered, so a second onDestory does not
		// unregister again.
		if (mContext != null) {
			mContext.unregisterReceiver(gduUsbReceiver);
			gduUsbReceiver = null;
			mContext = null;
		}
		if (sagaAccessory!=null){
			sagaAccessory.onDesotry();
		}
	}

	public void getCOMII_Version(OnGetCOMII_VersionListener onGetCOMII_VersionListener){
		if (sagaAccessory!=null){
			sagaAccessory.getCOMII_Version(onGetCOMII_VersionListener);
		}
	}

	public void setOnChargeByUsbListener(OnChargeByUsbListener onChargeByUsbListener){
		this.onChargeByUsbListener = onChargeByUsbListener;
	}
	
	/**
	 * 通知遥控器
	 * 
	 * @param usbConnect
	 */
	public void notifyRemoteReverse(boolean usbConnect) {
		if (sagaAccessory!=null){
			sagaAccessory.notifyRemoteReverse(usbConnect);
		}
	}

	public void sendfrequencyID2Remote(byte[] frequencyID) {
		if (sagaAccessory!=null){
			sagaAccessory.sendfrequencyID2Remote(frequencyID);
		}
	}

	/**
	 * 发送文件数据
	 * 
	 * @param data
	 */
	public boolean sendFileDataByUsb(byte[] data, int arrayLength) {
		if (sagaAccessory!=null){
			return sagaAccessory.sendFileDataByUsb(data, arrayLength);
		}else {
			return false;
		}
	}
	
	public boolean sendData2Usb2(byte[] data, int arrayLength) {
		if (sagaAccessory!=null){
			return sagaAccessory.sendFileDataByUsb2(data, arrayLength);
		}else {
			return false;
		}
	}

	/**
	 * 查询天空端当前升级状态
	 * */
	public void querySkyModelCurrentStatus(OnGetSkyModelStatus onGetSkyModelStatus) {
		if (sagaAccessory!=null){
			sagaAccessory.querySkyModelCurrentStatus(onGetSkyModelStatus);
		}
	}

	/**
	 * 是否通过usb充电
	 * 
	 * @param isChrang
	 */
	protected void onChargeByUsb(boolean isChrang) {
		if (onChargeByUsbListener != null) {
			onChargeByUsbListener.onCharge(isChrang);
		}
		// sagaAccessory is used here without a null check, so onCreate must run first. Example:
		// isChrang=true and no open link calls beginConnectDevice; isChrang=true with an open link
		// does nothing further; isChrang=false calls destorySomeThing.
		if (isChrang && !usbConnectionHadCreate) {
			sagaAccessory.beginConnectDevice();
		}else if (!isChrang){
			sagaAccessory.destorySomeThing();
		}
	}

}
