package com.evralix.usb_lib.saga;

/**
 * USB发送的数据的处理
 *
 */
public class SagaUsbSendDataDispose {
	
	/**
	 * 图传数据转图传透传数据
	 * @param payLoad
	 * @param length
	 * @return
	 */
	public byte[] gduData2SagaUsbData(byte[] payLoad,int length){
		//添加数据方式
		return createSagaUsbData((short) 132, payLoad, length);
	}
	/**
	 * 查询图传状态
	 * @return
	 */
	public byte[] queryIMGStatus(){
		//添加数据方式
		return createSagaUsbData((short) 130, null, 0);
	}
	/**
	 * 查询图传中自定义数据
	 * @return
	 */
	public byte[] queryUsbUserData(){
		return createSagaUsbData((short) 133, null, 0);
	}
	/**
	 * 查询图传版本
	 * @return
	 */
	public byte[] queryCOMIIVersion(){
		return createSagaUsbData((short) 0, null, 0);
	}
	/**
	 * 通知天空端将视频翻转180°
	 * @return
	 */
	public byte[] notifyRemoteReverse(){
		byte[] payLoad = new byte[1];
		payLoad[0] = 0;
		return createSagaUsbData((short) 111, payLoad, payLoad.length);
	}
	/**
	 * 查询当前天空端模式
	 * @return
	 */
	public byte[] querySkyModelCurrentStatus(){
		return createSagaUsbData((short) 25, null, 0);
	}
	
	/**
	 * 设置天空端的频点
	 * @param payLoad
	 * @return
	 */
	public byte[] sendfrequencyID2Remote(byte[] payLoad){
		// payLoad must not be null, since its length is read here.
		return createSagaUsbData((short) 103, payLoad, payLoad.length);
	}
	

	
	/**
	 * 封装数据（透传数据）
	 * @param cmd 
	 * @param payLoad 
	 * @param length
	 * @return
	 */
	public byte[] createSagaUsbData(short cmd,byte[] payLoad,int length){
		// Every public builder sends with isReliable 1 and address 0.
		return createSagaUsbData2(cmd,(byte)1,(byte)0,payLoad,length);
	}
	
	/**
	 * 封装数据
	 * @param cmd 
	 * @param isReliable 
	 * @param addrVal
	 * @param payLoad 
	 * @param length
	 * @return
	 */
	private byte[] createSagaUsbData2(short cmd,byte isReliable,byte addrVal,byte[] payLoad,int length){
		byte[] byte_tmp = null;
		//10字节包头加数据，长度补齐为4的倍数
		byte_tmp = new byte[6+4+length+(4-(length+6+4)%4)];
		byte_tmp[0] = (byte) 0xFF;
		byte_tmp[1] = 0x5A;
		// Command and length are written little endian, the same order byte2short reads.
		byte_tmp[2] = (byte) (cmd&0XFF);
		byte_tmp[3] = (byte) ((cmd>>8)&0XFF);
		byte_tmp[4] = isReliable;
		byte_tmp[5] = addrVal;
		byte_tmp[6] = (byte) (length&0XFF);
		byte_tmp[7] = (byte) ((length>>8)&0XFF);
		// A null payload or length zero leaves the checksum at 0 and writes no payload.
		if (payLoad!=null&&length!=0) {
			//计算校验和
			int checkNum = 0;//初始化校验和
			for (int i = 0; i < length; i++) {
				checkNum = checkNum+((payLoad[i])&0XFF);
				// Payload starts after the 8 byte header and 2 checksum bytes.
				byte_tmp[i+8+2] = payLoad[i];
			}
			//校验和为两字节，最大值为65535.
			byte_tmp[8] = (byte) ((checkNum&0XFFFF)&0XFF);
			byte_tmp[9] = (byte) (((checkNum&0XFFFF)>>8)&0XFF);
		}else {
			byte_tmp[8] = 0;
			byte_tmp[9] = 0;
		}
		return byte_tmp;
	}


}
