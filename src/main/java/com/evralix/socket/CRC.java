/*
 * Computes an 8-bit table-driven CRC over data[p] up to, but not including, index len. The
 * register is complemented before and after the loop, and the three-argument overload starts from
 * zero.
 */
package com.evralix.socket;

public class CRC {
    static private final char[] CRC8_TAB = { 
           
    };
    
    public final static byte CRC8(byte crc, byte[] data, int p, int len){
        crc = (byte) (crc ^ 255);
		while(p < len) {
			crc = (byte) (CRC8_TAB[(crc ^ data[p])&0xff]&0xff);
			++p;
		}
		return (byte) (crc ^ 255);
    }
    
    public final static byte CRC8(byte[] data, int p, int len){
        return CRC8((byte)0, data, p, len);
    }
}
