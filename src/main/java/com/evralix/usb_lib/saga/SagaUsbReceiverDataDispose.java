/*
 * Splits bytes received over USB into frames and acts on them. disposeData takes a caller-supplied
 * queue and, by data type, extracts one image frame with a 16-byte header or one command frame
 * with a 10-byte header. It checks each frame's length and a 16-bit additive checksum, and returns
 * null when the bytes are incomplete or invalid. disposeCmdData dispatches a parsed frame by
 * command number: it reports the version and sky mode through optional listeners, stores link
 * status in GlobalVariable, and for commands 133 and 135 rebuilds inner packets from an internal
 * queue. Listeners should be set before data arrives, since a null listener skips that result.
 */
package com.evralix.usb_lib.saga;

import com.evralix.config.GlobalVariable;
import com.evralix.usb_lib.manager.OnGetCOMII_VersionListener;
import com.evralix.usb_lib.manager.OnGetSkyModelStatus;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

public class SagaUsbReceiverDataDispose {
	
	private OnGetGDUCMDDataListener onGetGDUCMDDataListener;
	private OnGetCOMII_VersionListener onGetCOMII_versionListener;
	private OnGetSkyModelStatus onGetSkyModelStatus;
	/**
	 * 非图传数据的包头
	 */
	private byte[] head = null;
	
	/**
	 * 天空端回传的非图传数据缓存
	 */
	private GduDataQueue gduDataQueue = new GduDataQueue(1024);
	/**
	 * The single marker byte 0x55 is what findHead searches for when finding inner packets for
	 * commands 133 and 135.
	 */
	public SagaUsbReceiverDataDispose() {
		head = new byte[1];
		head[0] = (byte) 0x55;
	}
	
	
	
	public void setOnGetCOMII_versionListener(
			OnGetCOMII_VersionListener onGetCOMII_versionListener) {
		this.onGetCOMII_versionListener = onGetCOMII_versionListener;
	}



	/**
	 * 根据不同的指令进行解析
	 * @param sagaImgData
	 */
	public void disposeCmdData(SagaImgData sagaImgData){
		// Command numbers match those SagaUsbSendDataDispose puts in its queries: 0 for version,
		// 130 for status, 25 for sky mode and 133 for user data. Command 17 and unknown commands
		// are ignored.
		switch (sagaImgData.sagaDataCMD) {
		case 0:/*接收图传版本信息*/
			// Decodes the first msgLength payload bytes with the platform default charset.
			String COMIIVersion = new String(sagaImgData.payLoad, 0, sagaImgData.msgLength);
			RonLog2File.getSingle().saveData("图传版本号="+COMIIVersion);
			if (onGetCOMII_versionListener!=null) {
				onGetCOMII_versionListener.onGetCOMII_Version(COMIIVersion);
			}
			break;
		case 130:
			/*
			 * 接收图传状态,这里获取实时图像信息
			 * 1、信号质量（地面端信信号和天空端信号质量0、1、2、3、4、5）5为最好；
			 * LinkStatus（连接情况：LINK/UNLINK）
			 * ImgStatus（图传状态：CLOSE/OPEN）
			 * 3、A通道、B通道接收能量
			 */
			GlobalVariable.arlink_dataValid =sagaImgData.payLoad[0];
			GlobalVariable.arlink_linkStatus =sagaImgData.payLoad[1];
			GlobalVariable.arlink_imgStatus = sagaImgData.payLoad[2];
			// Bytes 0 to 2 are stored as raw signed values, while bytes 3 to 8 are masked to
			// 0..255, so 0xC8 becomes 200 rather than -56. The payload must hold at least nine
			// bytes.
			GlobalVariable.arlink_grdSignalQuality = sagaImgData.payLoad[3]&0XFF;
			GlobalVariable.arlink_skySignalQuality = sagaImgData.payLoad[4]&0XFF;
			GlobalVariable.arlink_grdAEnergy = sagaImgData.payLoad[5]&0XFF;
			GlobalVariable.arlink_grdBEnergy= sagaImgData.payLoad[6]&0XFF;
			GlobalVariable.arlink_skyAEnergy= sagaImgData.payLoad[7]&0XFF;
			GlobalVariable.arlink_skyBEnergy= sagaImgData.payLoad[8]&0XFF;
			break;
		case 25:
			/*
			 * 天空端模式状态，payLoad[0]为0时回调true
			 */
			if (onGetSkyModelStatus!=null) {
				// A first payload byte of 0 reports true; any other value reports false.
				onGetSkyModelStatus.onGetSkyModelStatus(sagaImgData.payLoad[0]==(byte)0x00?true:false);
			}
			break;
		case 133:
			// Commands 133 and 135 append to this same queue, so a packet split across frames is
			// still rebuilt, and leftover bytes wait for the next call.
			this.gduDataQueue.putData(sagaImgData.payLoad,sagaImgData.msgLength);
			// Each pass delivers one packet, drops one byte to resynchronise, or stops when the
			// packet after the marker is not yet complete.
			while (this.gduDataQueue.getSize() > 0 && this.gduDataQueue.findHead(head)) {
				// The total packet length is the byte after the marker plus 4, so a value of 6
				// gives 10 bytes with the 0xF0 tail expected at offset 9. The byte is read signed,
				// so 0x80 to 0xFB give a negative length that the next check rejects.
				int length = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+1)+4;
				// An impossible length means this 0x55 was not a real marker. Six bytes from it
				// are logged and one byte is dropped, so the search resumes after it.
				if (length<0||length>this.gduDataQueue.getCacheDataSize()) {
					byte[] temp = new byte[6];
					temp[0] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+0);
					temp[1] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+1);
					temp[2] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+2);
					temp[3] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+3);
					temp[4] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+4);
					temp[5] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+5);
					RonLog2File.getSingle().saveData("find length is 负数");
					RonLog2File.getSingle().saveData2(temp);
					this.gduDataQueue.pull2(1);
					continue;
				}
				// Requires at least length bytes, so a frame that exactly fills the queue is
				// delivered at once.
				if (this.gduDataQueue.getSize()>=length) {
					// The packet's last byte must be 0xF0. Otherwise the marker is treated as
					// false and only one byte is dropped, which keeps any real marker that
					// follows.
					byte tail = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+length-1);
					if (tail==(byte)0xF0) {
						byte[] dataPacket = this.gduDataQueue.pull2(length);
						if (onGetGDUCMDDataListener != null) {
							onGetGDUCMDDataListener.onGetGDUCMDData(dataPacket, length);
						}
					}else {
						this.gduDataQueue.pull2(1);
					}
				}else {
					break;
				}
			}
			break;
		case 135:
			// Same reassembly as command 133, on the same shared queue.
			this.gduDataQueue.putData(sagaImgData.payLoad,sagaImgData.msgLength);
			while (this.gduDataQueue.getSize() > 0 && this.gduDataQueue.findHead(head)) {
				int length = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+1)+4;
				if (length<0||length>this.gduDataQueue.getCacheDataSize()) {
					byte[] temp = new byte[6];
					temp[0] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+0);
					temp[1] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+1);
					temp[2] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+2);
					temp[3] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+3);
					temp[4] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+4);
					temp[5] = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+5);
					RonLog2File.getSingle().saveData("find length is 负数");
					RonLog2File.getSingle().saveData2(temp);
					this.gduDataQueue.pull2(1);
					continue;
				}
				if (this.gduDataQueue.getSize()>=length) {
					byte tail = this.gduDataQueue.getDataByIndex(this.gduDataQueue.getHeadP()+length-1);
					if (tail==(byte)0xF0) {
						byte[] dataPacket = this.gduDataQueue.pull2(length);
						if (onGetGDUCMDDataListener != null) {
							onGetGDUCMDDataListener.onGetGDUCMDData(dataPacket, length);
						}
					}else {
						this.gduDataQueue.pull2(1);
					}
				}else {
					break;
				}
			}
			break;
		case 17:
			break;
		default:
			break;
		}
	}
	/**
	 * 负责从缓存取数据，处理数据
	 * @param dataType 2 图传 1 非图传数据
	 * @return
	 */
	public SagaImgData disposeData(GduDataQueue gduDataQueue,byte dataType){
		// A data type other than 1 or 2 returns null without touching the queue.
		SagaImgData sagaImgData = null;
		if (dataType == 2) {
			//图传数据
			sagaImgData = findImgData(gduDataQueue);
		}else if (dataType == 1) {
			//非图传数据
			sagaImgData = findCMDData(gduDataQueue);
		}
		return sagaImgData;
	}

	/**
	 * 查找非图传数据
	 * @return 
	 */
	private SagaImgData findCMDData(GduDataQueue gduDataQueue) {
		//判断数据大小
		if (gduDataQueue.getSize()<10) {
			return null;
		}
		// Fields are read from the backing array at offsets from headP. The layout matches
		// createSagaUsbData2: command at 2-3, payload length at 6-7 and checksum at 8-9, all
		// little-endian, with the payload from offset 10.
		byte[] temp = gduDataQueue.cacheData;
		SagaImgData sagaImgData = new SagaImgData();
		sagaImgData.isImgData = false;
		sagaImgData.sagaDataCMD = byte2short(temp,gduDataQueue.getHeadP()+2);
		sagaImgData.msgLength = byte2short(temp,gduDataQueue.getHeadP()+6);
		sagaImgData.pckLength = sagaImgData.msgLength+10;
		// A length outside the cache cannot be a real frame, so two bytes are dropped to move past
		// the presumed header and null is returned.
		if (sagaImgData.pckLength<0||sagaImgData.pckLength>gduDataQueue.getCacheDataSize()) {
			RonLog2File.getSingle().saveData("fine length of one package > cacheDatasize--:"+sagaImgData.pckLength);
			gduDataQueue.pull2(2);
			return null;
		}
		// A plausible but incomplete frame leaves the queue untouched, so the same header is
		// parsed again once more bytes arrive.
		if (sagaImgData.pckLength>gduDataQueue.getSize()) {
			RonLog.LogE("发现数据不够，需要再次接受数据"+sagaImgData.pckLength);
			return null;
		}
		sagaImgData.checkNum = byte2short(temp,gduDataQueue.getHeadP()+8);
		// For command frames the checksum covers only the payload, as on the sending side.
		short calCheckNum = checkSum(temp, gduDataQueue.getHeadP()+10, sagaImgData.msgLength);
		if (calCheckNum!=sagaImgData.checkNum) {
			gduDataQueue.pull2(2);
			return null;
		}
		//略过包头
		sagaImgData.payLoad = gduDataQueue.pull(10, sagaImgData.msgLength);
		if (sagaImgData.payLoad==null) {
			return null;
		}
		return sagaImgData;
	}
	/**
	 * 双字节转short
	 * @param data 双字节数
	 * @param startIndex start index
	 * @return short number
	 */
	public short byte2short(byte[] data,int startIndex){
		// Reads two bytes little-endian, so bytes 0x34, 0x12 give 0x1234. Indices are taken modulo
		// the array length, so a value at the end of the array is read from its last and first
		// bytes.
		short x = 0;  
        /*   
         * & 运算执行之前先将data[startIndex]转换为 int，
         * 注意byte转换int是有符号扩展，也就是说转换过后高24位全部为1，需要进行“收尾”，
         * 所以“&0XFF”就是计算出第一个下标的数据有多少 
         * 这里的公式要结合二进制的移位来记 
         */  
        x = (short) (x | (short) ((data[startIndex % data.length] & 0xFF) << 0 * 8));  
        x = (short) (x | (short) ((data[(startIndex + 1) % data.length] & 0xFF) << 1 * 8));  
        return x; 
	}
	/**
	 * 查找图传数据
	 * @return 
	 */
	private SagaImgData findImgData(GduDataQueue gduDataQueue) {
		//判断数据大小
		if (gduDataQueue.getSize()<16) {
			return null;
		}
		SagaImgData sagaImgData = new SagaImgData();
		// The image header holds the payload length at offsets 12-13 and the checksum at 14-15,
		// both little-endian and masked unsigned.
		sagaImgData.msgLength = ((gduDataQueue.getDataByIndex(gduDataQueue.getHeadP()+13)&0XFF)<<8)+(gduDataQueue.getDataByIndex(gduDataQueue.getHeadP()+12)&0XFF);
		sagaImgData.checkNum = ((gduDataQueue.getDataByIndex(gduDataQueue.getHeadP()+15)&0XFF)<<8)+(gduDataQueue.getDataByIndex(gduDataQueue.getHeadP()+14)&0XFF);
		// Unlike command frames, the checksum here covers the first 14 header bytes, not the
		// payload. It is computed now but compared only after the length checks pass.
		short calCheckNum = checkSum(gduDataQueue.cacheData, gduDataQueue.getHeadP(), 14);
		sagaImgData.pckLength = sagaImgData.msgLength+16;
		// A bad length or checksum drops four bytes here, where command frames drop two.
		if (sagaImgData.pckLength<0||sagaImgData.pckLength>gduDataQueue.getCacheDataSize()) {
			RonLog2File.getSingle().saveData("find length of one package > chacheDatasize:"+sagaImgData.pckLength);
			gduDataQueue.pull2(4);
			return null;
		}
		if (sagaImgData.pckLength>gduDataQueue.getSize()) {
			return null;
		}
		//校验数据
		if (calCheckNum!=sagaImgData.checkNum) {
			System.out.print("图传数据的校验不对");
			gduDataQueue.pull2(4);
			return null;
		}
		//图传数据
		sagaImgData.isImgData = true;
		sagaImgData.payLoad = gduDataQueue.pull(16, sagaImgData.msgLength);
		if (sagaImgData.payLoad == null) {
			return null;
		}
		return sagaImgData;
	}
	
	/**
	 * 计算校验和
	 * @param data 数据
	 * @param startIndex 起始下标
	 * @param size 计算的数据个数
	 * @return 校验和
	 */
	private short checkSum(byte[] data,int startIndex,int size){
		// Sums bytes as unsigned values and keeps only the low 16 bits at each step, so 0xFF plus
		// 0x02 gives 0x0101. Wrapping indices let the sum run past the end of the array.
		int calCheckNum = 0;
		for (int i = 0; i < size; i++) {
			//需要转无符号
			calCheckNum = (calCheckNum+(data[(i+startIndex)%data.length]&0XFF))&0XFFFF;
		}
		return (short) calCheckNum;
	}
	
	/**
	 * @param onGetGDUCMDDataListener the onGetGDUCMDDataListener to set
	 */
	public void setOnGetGDUCMDDataListener(
			OnGetGDUCMDDataListener onGetGDUCMDDataListener) {
		this.onGetGDUCMDDataListener = onGetGDUCMDDataListener;
	}


	/**
	 * 设置天空端工作状态回调
	 * @param onGetSkyModelStatus
	 */
	public void setOnGetSkyMoldeStatusCb(OnGetSkyModelStatus onGetSkyModelStatus) {
		this.onGetSkyModelStatus = onGetSkyModelStatus;
	}


	/**
	 * 获取天空端传回的数据回调
	 *
	 */
	public interface OnGetGDUCMDDataListener {
		/**
		 * @param data
		 * @param length
		 */
		void onGetGDUCMDData(byte[] data, int length);
	}
	
}
