/*
 * Reads two-byte header fields from a packet held in a byte array, using DataUtil.twoByteToInt,
 * and prints a packet for debugging.
 */
package com.evralix.util;

public class SocketUtil {
    
    /**
     * 获取目标端口号
     * 包头中的第5和第6Byte为目标端口号，由高到低进行排列。
     */
    public  static int getDestPort(byte[] data){
        return DataUtil.twoByteToInt(data[4], data[5]);
    }
    /**
     * 获取通信数据长度
     */
    public  static int getDataLength(byte[] data){
        return DataUtil.twoByteToInt(data[6], data[7]);
    }
    /**
     * 获取源端口号
     * 包头中的第3和第4Byte为源端口号，由高到低进行排列。
     */
    public  static int getSrcPort(byte[] data){
        return DataUtil.twoByteToInt(data[2], data[3]);
    }
    
    /**
     * <b>function:</b> 打印发送的byte[]数组信息
     * @param datas
     */
    public static void printSendUsbData(byte[] datas,String str){
        String printinfo = datas[0] + ",";
        printinfo += datas[1] + ",";
        printinfo += getSrcPort(datas) + ",";
        printinfo += getDestPort(datas) + ",";
        // Payload starts at index 8; the length bytes 6 and 7 are skipped, and each byte prints as
        // a signed value, so 0xFF shows as -1.
        for (int i = 8; i < datas.length; i++) {
            printinfo += (int) datas[i] + ",";
        }
        System.out.println(str + printinfo);
    }
}
