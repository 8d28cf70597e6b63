/*
 * Shows a debug dialog of live drone readings taken from the static fields of GlobalVariable and
 * GlobalVariableTest. showDialog inflates the layout, binds the TextViews through findView1 and
 * findViews2, then starts a background thread that posts a message every 300 ms. The handler
 * answers each message by rewriting the views through updateTVs, setValues2 and setCheckSelfValue.
 * Three buttons switch which of three panels is visible. The able flag and the thread field are
 * shared between the polling thread and the dismiss listener, which clears the flag and interrupts
 * the thread to end the loop.
 */
package com.evralix.test;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.pro2.R;
import com.evralix.util.ByteUtilsLowBefore;

public class DialogShowDroneInfo {
	private Dialog dialog;
	/**
	 * Panels inside the inflated layout; onClickListener makes exactly one visible, and until a
	 * button is pressed the layout alone decides which are shown.
	 */
	private View showList1, showList2, showList3;
	private Button show1, show2, show3;

	// ---------list1---------
	private TextView checkSelf1, checkSelf2, tv_CEVersion, tv_CSVersion, tv_distanse, tv_droneAngle, tv_droneTemp, tv_eis, tv_face, tv_flyTime,
			tv_flyMode, tv_flyState, tv_flyV, tv_gps_lan, tv_gps_lon, tv_gps_num, tv_gps_velX, tv_gps_velY, tv_flyVersion, tv_zitaiAngle, tv_shake,
			tv_shoking, tv_insertVersion, tv_UltrasonicVersio, tv_opticalFlowVersion, tv_track, tv_height, tv_vekfX, tv_vekfY, tv_vekfD,
			tv_gpsQuality, tv_tv_binocular, tv_noiseQuality;

	private TextView FlyTimeOnSky, locationType, backType, backLan, backLon, setHeight, OpticalFlowQuality;
	private TextView DroneMaxSpeed, // 无人机最高飞行速度
			HolderImgOff, // 云台图像旋向异常
			DroneLandWhy, // 飞机降落原因
			DroneBackWhy, // 飞机返航原因
			distence2Nofly, fuseSpeedOFF, requestAGPSType;

	// ---------list2---------

	private TextView realPower, targetLan, targetLon, updatePointsSizes, currentPointIndex, controlOriention, controlRoll, controlPitch,
			controlPower, realOriention, realRoll, realPitch, hoverPower;

	private TextView rightG, downG, backG;

	/**
	 * Polling thread running runnable; it stays null until the first showDialog, and onDismiss
	 * checks it before stopping it.
	 */
	private Thread thread;
	/**
	 * Loop flag for runnable: set true in showDialog just before the thread starts and false in
	 * the dismiss listener; the loop reads it once per 300 ms cycle.
	 */
	private boolean able;

	/**
	 * Only the panel matching the pressed button becomes VISIBLE and the other two become GONE, so
	 * they take no space; any other view id reaches default and changes nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.showList1:
				showList1.setVisibility(View.VISIBLE);
				showList2.setVisibility(View.GONE);
				showList3.setVisibility(View.GONE);
				break;
			case R.id.showList2:
				showList1.setVisibility(View.GONE);
				showList2.setVisibility(View.VISIBLE);
				showList3.setVisibility(View.GONE);
				break;
			case R.id.showList3:
				showList1.setVisibility(View.GONE);
				showList2.setVisibility(View.GONE);
				showList3.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Runs on the polling thread and never touches views itself; it only posts message 1 to
	 * handler.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			while (able) {
				handler.sendEmptyMessage(1);
				try {
					// Gives roughly three refreshes per second; an interrupt from the dismiss
					// listener cuts the sleep short, the exception is printed, and the loop then
					// sees able false and exits.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * The no-argument constructor binds the handler to the Looper of the thread that constructs
	 * this object, so that thread must be the UI thread for the setText calls below to be allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message runs all three refreshes whatever its what value is; each one uses
			// views bound in showDialog, which is why the thread is started only after findView1
			// and findViews2.
			updateTVs();
			setValues2();
			setCheckSelfValue();
		};
	};
	private TextView allFlyTime;

	/**
	 * Binds the list2 views plus the list1 extras that setValues2 and setCheckSelfValue write;
	 * each id must exist in dialog_show_drone_info, otherwise findViewById returns null and the
	 * first refresh throws.
	 */
	private void findViews2(View view) {
		OpticalFlowQuality = (TextView) view.findViewById(R.id.tv_OpticalFlowQuality);
		DroneMaxSpeed = (TextView) view.findViewById(R.id.tv_maxSpeed); // 无人机最高飞行速度
		HolderImgOff = (TextView) view.findViewById(R.id.tv_HolderImgOff); // 云台图像旋向异常
		DroneLandWhy = (TextView) view.findViewById(R.id.tv_landWhy); // 飞机降落原因
		DroneBackWhy = (TextView) view.findViewById(R.id.tv_backWhy); // 飞机返航原因
		distence2Nofly = (TextView) view.findViewById(R.id.tv_NearestDistanceOfNoFly); // 离禁飞的最近距离
		fuseSpeedOFF = (TextView) view.findViewById(R.id.tv_fuseSpeedOFF); // 融合速度

		requestAGPSType = (TextView) view.findViewById(R.id.tv_requestAGPSType); // 请求星历类型

		// --

		realPower = (TextView) view.findViewById(R.id.tv_realPower);

		targetLan = (TextView) view.findViewById(R.id.tv_targetLan);
		targetLon = (TextView) view.findViewById(R.id.tv_targetLon);
		updatePointsSizes = (TextView) view.findViewById(R.id.tv_updatePoints);
		currentPointIndex = (TextView) view.findViewById(R.id.tv_currentUpdatePoint);
		controlOriention = (TextView) view.findViewById(R.id.tv_controlOrientation);
		controlRoll = (TextView) view.findViewById(R.id.tv_controlRoll);
		controlPitch = (TextView) view.findViewById(R.id.tv_controlPitch);
		controlPower = (TextView) view.findViewById(R.id.tv_controlThrottle);
		realOriention = (TextView) view.findViewById(R.id.tv_realOrientation);
		realRoll = (TextView) view.findViewById(R.id.tv_realRoll);
		realPitch = (TextView) view.findViewById(R.id.tv_realPitch);
		hoverPower = (TextView) view.findViewById(R.id.tv_hoverPower);

		rightG = (TextView) view.findViewById(R.id.tv_rightG);
		downG = (TextView) view.findViewById(R.id.tv_downG);
		backG = (TextView) view.findViewById(R.id.tv_backG);

		setHeight = (TextView) view.findViewById(R.id.tv_setHeight);
		allFlyTime = (TextView) view.findViewById(R.id.tv_allFlyTime);
		FlyTimeOnSky = (TextView) view.findViewById(R.id.tv_FlyTimeOnSky);
		locationType = (TextView) view.findViewById(R.id.tv_locationType);
		backType = (TextView) view.findViewById(R.id.tv_backHomeState);
		backLan = (TextView) view.findViewById(R.id.tv_backLan);
		backLon = (TextView) view.findViewById(R.id.tv_backHomeLon);

		checkSelf1 = (TextView) view.findViewById(R.id.tv_showCheckSelf1);
		checkSelf2 = (TextView) view.findViewById(R.id.tv_showCheckSelf2);

		tv_tv_binocular = (TextView) view.findViewById(R.id.tv_binocular);

	}

	/**
	 * Expands an int into 32 slots holding 0 or 1: bit k of byte j from int2byte lands in slot
	 * j*8+k, so slot order follows the byte order int2byte returns. For example, if the first
	 * returned byte is 0x05, slots 0 and 2 become 1 and slots 1 and 3 to 7 stay 0.
	 */
	private byte[] int2Bit(int i) {
		byte b[] = new byte[32];
		byte[] ins = ByteUtilsLowBefore.int2byte(i);
		for (int j = 0; j < ins.length; j++) {
			// Each test masks one bit and compares the result with the mask, so the slot is 1
			// exactly when that bit is set, including bit 7 of a negative byte.
			b[j * 8 + 0] = (byte) ((ins[j] & 1) == 1 ? 1 : 0);
			b[j * 8 + 1] = (byte) ((ins[j] & (1 << 1)) == (1 << 1) ? 1 : 0);
			b[j * 8 + 2] = (byte) ((ins[j] & (1 << 2)) == (1 << 2) ? 1 : 0);
			b[j * 8 + 3] = (byte) ((ins[j] & (1 << 3)) == (1 << 3) ? 1 : 0);
			b[j * 8 + 4] = (byte) ((ins[j] & (1 << 4)) == (1 << 4) ? 1 : 0);
			b[j * 8 + 5] = (byte) ((ins[j] & (1 << 5)) == (1 << 5) ? 1 : 0);
			b[j * 8 + 6] = (byte) ((ins[j] & (1 << 6)) == (1 << 6) ? 1 : 0);
			b[j * 8 + 7] = (byte) ((ins[j] & (1 << 7)) == (1 << 7) ? 1 : 0);
		}
		return b;

	}

	/**
	 * Decodes GlobalVariable.CheckSelfResult bit by bit into two text blocks: checkSelf1 shows the
	 * raw integer and slots 1 to 12, checkSelf2 shows slots 13 to 17, 23 to 25 and 28 to 31. With
	 * CheckSelfResult = 0 every flag prints 0.
	 */
	private void setCheckSelfValue() {

		// 自检数据----------------------------
		int intValue = GlobalVariable.CheckSelfResult;
		byte[] b = int2Bit(intValue);
		byte magnometerFault = b[1];// 磁故障(未校磁或者通讯失败)
		byte groundV1 = b[2];// 电压1级报警
		byte groundV2 = b[3];// 电压2级报警

		byte gpsFault = b[4];// GPS故障
		byte noFlying = b[5];// 禁飞区报警

		byte opticalFault = b[6];// 光流故障
		byte superChaoFault = b[7];// 超声波故障

		byte airPressureFault = b[8];// 气压计故障
		byte motorFault = b[9];// 电调故障
		byte imuFault = b[10];// IMU故障

		byte wisdomPowerFault = b[11];// 智能电池故障
		byte magnometerFault2 = b[12];// 磁故障（通讯失败）


		// Labels appear in display order, not slot order: slot 17 comes before 16, 29 before 28
		// and 31 before 30, so editing a label means matching it to its slot index rather than its
		// position.
		String byteString = "\n" + ";内部存储器故障:" + b[13] + "\n" + ";超声波故障(未校准或者校准未通过):" + b[14] + "\n" + ";磁故障(通讯失败) :"
				+ b[15] + "\n" + ";GPS异常(GPS环境差):" + b[17] + "\n" + ";IMU故障(数据异常) :" + b[16] + "\n" + ";磁场环境复杂(磁数据异常) :"
				+ b[23] + "\n" + ";磁数据异常 或者 磁场环境复杂:" + b[24] + "\n" + ";气压计故障-2-气压异常 :" + b[25] + "\n" + ";从未在室外测试过GPS:"
				+ b[29] + "\n" + ";工厂试飞期间振动大:" + b[28] + "\n" + ";试飞时间不足20秒:" + b[31] + "\n" + ";从未在室外测试过GPS:" + b[30];

		checkSelf1.setText("自检信息:" + intValue + "\n" + "磁故障(未校磁或者通讯失败)" + magnometerFault + "\n" + ";电压1级报警" + groundV1 + "\n" + ";电压2级报警" + groundV2
				+ "\n" + ";GPS故障:" + gpsFault + "\n" + ";禁飞区报警:" + noFlying + "\n" + ";光流故障 :" + opticalFault + "\n" + ";超声波故障（通信故障:" + superChaoFault
				+ "\n" + ";气压计故障:" + airPressureFault + "\n" + ";电调故障 :" + motorFault + "\n" + ";IMU故障:" + imuFault + "\n" + ";智能电池故障:"
				+ wisdomPowerFault + "\n" + ";磁故障(通讯失败) :" + magnometerFault2 + "\n");
		checkSelf2.setText(byteString);
		// ------------------------------------

	}

	/**
	 * Copies GlobalVariableTest fields into the list2 views and the list1 extras with one setText
	 * each and no caching; shown values change only when the next handler message arrives.
	 */
	private void setValues2() {

		targetLan.setText(String.valueOf(GlobalVariableTest.targetLan));
		targetLon.setText(String.valueOf(GlobalVariableTest.targetLon));

		updatePointsSizes.setText(String.valueOf(GlobalVariableTest.updatePlanPoints));// 上传规划点数量
		currentPointIndex.setText(String.valueOf(GlobalVariableTest.currentPlanPoint));// 当前上传点索引
		// Masking with 0xff keeps the low 8 bits as 0 to 255, so a stored byte of -1 displays as
		// 255; the same holds for every masked value below.
		controlOriention.setText(String.valueOf((GlobalVariableTest.controlOrientation & 0xff)));// 北向控制点
		controlRoll.setText(String.valueOf((GlobalVariableTest.controlRoll & 0xff))); // 遥控左右摇杆
		controlPitch.setText(String.valueOf((GlobalVariableTest.controlPitch & 0xff)));// 遥控前后摇杆
		controlPower.setText(String.valueOf((GlobalVariableTest.controlThrottle & 0xff)));

		realOriention.setText(String.valueOf((GlobalVariableTest.realOrientation & 0xff)));// 北向实测点
		realPitch.setText(String.valueOf((GlobalVariableTest.realPitch & 0xff)));
		realRoll.setText(String.valueOf((GlobalVariableTest.realRoll & 0xff)));
		realPower.setText(String.valueOf((GlobalVariableTest.realThrottle & 0xff)));
		tv_tv_binocular.setText(String.valueOf((GlobalVariableTest.BinocularErr & 0xff)));

		rightG.setText(String.valueOf(GlobalVariableTest.AccelerationRight));// 左右方向加速度值
		downG.setText(String.valueOf(GlobalVariableTest.AccelerationDown));// 向下方向加速度值
		backG.setText(String.valueOf(GlobalVariableTest.AccelerationBack)); // 后退方向加速度值

		// 0 shows barometer, 1 shows ultrasonic, and any other value, such as -1 or 2, shows not
		// obtained.
		switch (GlobalVariableTest.locationUltrasonic) {
		case 0:
			locationType.setText("气压计");
			break;
		case 1:
			locationType.setText("超声波");
			break;
		default:
			locationType.setText("未获取");
			break;
		}

		backType.setText(String.valueOf(GlobalVariableTest.backHomeState));
		backLan.setText(String.valueOf(GlobalVariableTest.backHomeLan));
		backLon.setText(String.valueOf(GlobalVariableTest.backHomeLon));
		allFlyTime.setText(String.valueOf(GlobalVariableTest.AllFlyTime));
		FlyTimeOnSky.setText(String.valueOf(GlobalVariableTest.FlyTimeOnSky));
		setHeight.setText(String.valueOf(GlobalVariableTest.SetTargetHight));
		OpticalFlowQuality.setText(String.valueOf(GlobalVariableTest.OpticalFlowQuality));
		DroneMaxSpeed.setText(String.valueOf(GlobalVariableTest.DroneMaxSpeed));

		hoverPower.setText(String.valueOf(GlobalVariableTest.hoverThrottle & 0xff));

		HolderImgOff.setText(String.valueOf(GlobalVariableTest.HolderImgOff));
		DroneLandWhy.setText(String.valueOf(GlobalVariableTest.DroneLandWhy));
		DroneBackWhy.setText(String.valueOf(GlobalVariableTest.DroneBackWhy));

		distence2Nofly.setText(String.valueOf(GlobalVariableTest.NearestDistanceOfNoFly));
		fuseSpeedOFF.setText(String.valueOf(GlobalVariableTest.fuseSpeed));

		requestAGPSType.setText(String.valueOf(GlobalVariableTest.requestAGPS));

	}

	// list1中的控件
	private void findView1(View middleView) {
		// Binds the list1 views that updateTVs writes; like findViews2 it must run before the
		// polling thread starts.
		tv_CEVersion = (TextView) middleView.findViewById(R.id.ceVersion);
		tv_CSVersion = (TextView) middleView.findViewById(R.id.csVersion);
		tv_distanse = (TextView) middleView.findViewById(R.id.tv_distance);
		tv_droneAngle = (TextView) middleView.findViewById(R.id.tv_playAngle);
		tv_droneTemp = (TextView) middleView.findViewById(R.id.tv_droneTemp);
		tv_eis = (TextView) middleView.findViewById(R.id.eisVersion);
		tv_face = (TextView) middleView.findViewById(R.id.faceVersion);
		tv_flyState = (TextView) middleView.findViewById(R.id.tv_flyState);
		tv_flyMode = (TextView) middleView.findViewById(R.id.tv_flyMode);
		tv_flyTime = (TextView) middleView.findViewById(R.id.tv_flyTime);
		tv_flyV = (TextView) middleView.findViewById(R.id.tv_flyV);
		tv_gps_lan = (TextView) middleView.findViewById(R.id.tv_lat);
		tv_gps_lon = (TextView) middleView.findViewById(R.id.tv_lon);
		tv_gps_num = (TextView) middleView.findViewById(R.id.tv_statellite);
		tv_gps_velX = (TextView) middleView.findViewById(R.id.tv_GpsVelx);
		tv_gps_velY = (TextView) middleView.findViewById(R.id.tv_GpsVelY);

		tv_flyVersion = (TextView) middleView.findViewById(R.id.flyVersion);
		tv_zitaiAngle = (TextView) middleView.findViewById(R.id.tv_zitaiAngle);
		tv_shake = (TextView) middleView.findViewById(R.id.tv_shock);
		tv_shoking = (TextView) middleView.findViewById(R.id.tv_shaking);
		tv_insertVersion = (TextView) middleView.findViewById(R.id.linuxVersion);
		tv_UltrasonicVersio = (TextView) middleView.findViewById(R.id.UltrasonicVersion);
		tv_opticalFlowVersion = (TextView) middleView.findViewById(R.id.opticalVersion);
		tv_track = (TextView) middleView.findViewById(R.id.trackVersion);
		tv_height = (TextView) middleView.findViewById(R.id.tv_height);

		tv_vekfX = (TextView) middleView.findViewById(R.id.tv_xekf_velX);
		tv_vekfY = (TextView) middleView.findViewById(R.id.tv_xekf_velY);
		tv_vekfD = (TextView) middleView.findViewById(R.id.tv_xekf_velD);

		tv_gpsQuality = (TextView) middleView.findViewById(R.id.tv_GpsQuality);
		tv_noiseQuality = (TextView) middleView.findViewById(R.id.tv_noiseQuality);

	}

	/**
	 * Builds and shows a fresh dialog and starts polling; it returns at once while this instance's
	 * dialog is showing, so repeated calls cannot start a second thread alongside a visible one.
	 * After a dismissal, a new dialog, new views and a new thread replace the old ones.
	 */
	public void showDialog(Context context) {
		if (dialog != null && dialog.isShowing())
			return;

		dialog = new Dialog(context, R.style.myDialog);
		// ----------找到View------------
		View middleView = LayoutInflater.from(context).inflate(R.layout.dialog_show_drone_info, null);

		show1 = (Button) middleView.findViewById(R.id.showList1);
		show2 = (Button) middleView.findViewById(R.id.showList2);
		show3 = (Button) middleView.findViewById(R.id.showList3);
		show1.setOnClickListener(onClickListener);
		show2.setOnClickListener(onClickListener);
		show3.setOnClickListener(onClickListener);

		showList1 = middleView.findViewById(R.id.ll_show1);
		showList2 = middleView.findViewById(R.id.ll_show2);
		showList3 = middleView.findViewById(R.id.ll_show3);

		findView1(middleView);
		findViews2(middleView);

		// --------点击对话框外部区域不取消----------
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(middleView);
		// ----------对话框取消后方法--------------
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing able ends the loop and interrupt cuts the current 300 ms sleep short,
				// so the thread stops soon after the dialog closes instead of refreshing views
				// that are no longer shown.
				if (thread != null) {
					able = false;
					thread.interrupt(); // 停止线程
				}
			}
		});
		// ----------取消按钮----------------
		Button btn_cancel = (Button) middleView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel also fires the dismiss listener above, so the polling thread stops on
				// this path too.
				dialog.cancel();
			}
		});
		// able must be true before start, otherwise the loop would exit at once; all views are
		// bound by now, so the first message can refresh them.
		able = true;
		thread = new Thread(runnable);
		thread.start();
		dialog.show();
	}

	// 刷新 监视界面值
	public void updateTVs() {
		// Public, but it needs findView1 to have run, so calling it before showDialog throws a
		// NullPointerException on the first view.
		tv_CEVersion.setText(String.valueOf(GlobalVariable.CEVersion));
		tv_CSVersion.setText(String.valueOf(GlobalVariable.CSVersion));
		tv_distanse.setText(String.valueOf(GlobalVariable.flyDistance));
		tv_droneAngle.setText(String.valueOf(GlobalVariable.planeAngle));
		tv_droneTemp.setText(String.valueOf(GlobalVariable.DroneTemp));
		tv_eis.setText(String.valueOf(GlobalVariable.EISVersion));
		tv_face.setText(String.valueOf(GlobalVariable.faceVersion));
		tv_flyState.setText(String.valueOf(GlobalVariable.droneFlyState));
		tv_flyMode.setText(String.valueOf(GlobalVariable.flyMode));
		tv_flyTime.setText(String.valueOf(GlobalVariableTest.AllFlyTime));
		tv_flyV.setText(String.valueOf(GlobalVariable.FlyControlV));
		tv_gps_lan.setText(String.valueOf(GlobalVariable.GPS_Lat));
		tv_gps_lon.setText(String.valueOf(GlobalVariable.GPS_Lon));
		tv_gps_num.setText(String.valueOf(GlobalVariable.satellite_drone));
		tv_gps_velX.setText(String.valueOf(GlobalVariable.GPS_VELX));
		tv_gps_velY.setText(String.valueOf(GlobalVariable.GPS_VELY));

		tv_flyVersion.setText(String.valueOf(GlobalVariable.flyVersion));
		tv_zitaiAngle.setText(String.valueOf(GlobalVariable.rollAngle) + "," + GlobalVariable.pitchAngle);
		tv_shake.setText(String.valueOf(GlobalVariable.Shock));
		tv_shoking.setText(String.valueOf(GlobalVariable.Shaking));
		tv_insertVersion.setText(String.valueOf(GlobalVariable.insertVersion));
		tv_UltrasonicVersio.setText(String.valueOf(GlobalVariable.UltrasonicVersion));
		tv_opticalFlowVersion.setText(String.valueOf(GlobalVariable.OpticalFlowVersion));
		tv_track.setText(String.valueOf(GlobalVariable.trackVersion));
		// isBarometer picks the suffix: 0 appends 超, 1 appends 气, anything else appends 无效; a
		// height of 12 with value 1 shows 12气.
		switch (GlobalVariableTest.isBarometer) {
		case 0:
			tv_height.setText(String.valueOf(GlobalVariable.height_drone) + "超");
			break;
		case 1:
			tv_height.setText(String.valueOf(GlobalVariable.height_drone) + "气");
			break;
		default:
			tv_height.setText(String.valueOf(GlobalVariable.height_drone) + "无效");
			break;
		}

		tv_vekfX.setText(String.valueOf(GlobalVariable.xekf_VelX));
		tv_vekfY.setText(String.valueOf(GlobalVariable.xekf_VelY));
		tv_vekfD.setText(String.valueOf(GlobalVariable.xekf_VelD));
		tv_gpsQuality.setText(String.valueOf(GlobalVariableTest.wifiQuality));
		tv_noiseQuality.setText(String.valueOf(GlobalVariableTest.noiseQuality));

	}
}
