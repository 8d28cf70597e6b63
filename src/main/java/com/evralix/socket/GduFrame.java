/*
 * Holds one protocol frame's fields, with the header and end bytes preset; getFrameLenght derives
 * the length byte from the content.
 */
package com.evralix.socket;

public class GduFrame {
	public byte frame_Header = (byte) 0x55;// 0    帧头
	public byte frame_length;// 1 帧长度
	public byte frame_Serial;// 2 帧序号
	public byte frame_To;// 3帧去向
	public byte frame_CMD;// 4   命令类型
	public byte[] frame_content;// 5 帧内容
	public byte frame_CheckCode;// 6 校验码
	public byte frame_end = (byte) 0xF0;
	public boolean isUpdate;

	public GduFrame() {
	}

	/**
	 * The length is the content length plus 3 and is also stored in the field. For example, 4
	 * content bytes give 7 and null content gives 3. The byte cast wraps large contents, so 253
	 * bytes give 0.
	 */
	public byte getFrameLenght() {
		frame_length = (byte) ((frame_content == null ? 0 : frame_content.length) + 3);
		return frame_length;
	}
}
