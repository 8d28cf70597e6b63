/*
 * Holds one parsed USB frame: its total and payload lengths, checksum, command, payload bytes, and
 * whether it carries image data or a command.
 */
package com.evralix.usb_lib.saga;

/***图片数据*/
public class SagaImgData {


    /**整个数据包的大小 */
    public int pckLength;

    /**数据校验 */
    public int checkNum;

    /**是否是图片数据*/
    public boolean isImgData;

    /**saga数据指令*/
    public short sagaDataCMD;

    /**实际数据的长度*/
    public int msgLength;

    /**实际数据*/
    public byte[] payLoad;


    /**
     * Logs only the first payload byte, appended directly after msgLength with no separator.
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("pckLength:");
        stringBuffer.append(pckLength);

        stringBuffer.append(";checkNum:");
        stringBuffer.append(checkNum);
        stringBuffer.append(";isImg:"+isImgData);

        stringBuffer.append(";sagaDataCMD:");
        stringBuffer.append(sagaDataCMD);

        stringBuffer.append(";msgLength:");
        stringBuffer.append(msgLength);
        if(payLoad != null && payLoad.length > 0){
            stringBuffer.append("payLoadData:"+payLoad[0]);
        }
        return stringBuffer.toString();
    }
}
