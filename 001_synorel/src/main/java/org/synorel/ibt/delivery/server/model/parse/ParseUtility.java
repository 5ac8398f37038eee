/*
 * Converts raw bytes into hex text and unsigned little-endian numbers. A static table of the 256
 * two-character hex strings, built once from byteToHex, lets byteArrayToHexString map each byte
 * with a single lookup. The number readers return 0 when given null or empty data.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This class holds common methods used for parsing data.
 * 
 */
public class ParseUtility {	
	private static final Logger Log = LoggerFactory.getLogger(ParseUtility.class);
	
	private static final String[] pseudo = { "0", "1", "2", "3", "4", "5", "6",
		"7", "8", "9", "A", "B", "C", "D", "E", "F" };

	private static final String[] matrix = new String[256];
	
	static {
		for (int i = 0; i < matrix.length; i++)
			matrix[i] = byteToHex(i);
	}

	/**
	 * Returns byte in Hex format.
	 * 
	 * @param b int
	 */
	private static String byteToHex(int b) {
		// The masks keep one nibble each. For 171, the high nibble is 10 and the low nibble is 11,
		// giving "AB".
		byte chL = (byte) (b >>> 4);
		chL = (byte) (chL & 0xF);
		byte chR = (byte) (b & 0xF);
		return (pseudo[(int) chL] + pseudo[(int) chR]);
	}

	/**
	 * Returns String Hexadecimal representation of the byte array provided.
	 * 
	 * @param in byte[]
	 * @return String
	 */
	public static String byteArrayToHexString(byte[] in) {	
		// Returns null, not an empty string, for null or empty input.
		if(in != null && in.length > 0){
			StringBuffer out = new StringBuffer(in.length * 2);
			int i = 0;
			while (i < in.length) {
				int b =0; 
				// Adding 256 to a negative byte gives its unsigned value, so -1 becomes 255 and
				// maps to "FF".
				if(in[i] < 0)
					b = in[i]+256;
				else
					b= in[i]; 
	
				out.append(matrix[b]);
				i++;
			}
			return out.toString();
		}
		return null;
	}

	/**
	 * Conversion Methods.
	 * 
	 * @param data byte[]
	 * @param offset int
	 * @return result
	 */
	public static int byteToInt(byte[] data, int offset) {
		// Reads two bytes little-endian: the byte at offset is the low byte and the next one is
		// the high byte. So {0x34, 0x12} gives 0x1234, which is 4660, and the result is in the
		// range 0 to 65535.
		if(data != null && data.length >0 ){
			int out = 0;
			int right = 0;
			int left = 0;
			if(data[offset] < 0)
				right = data[offset]+256;
			else
				right =  data[offset];
				
			offset = offset + 1;
			
			if(data[offset] <0)
				left = data[offset]+256;
			else
				left = data[offset];
	  		 
			out = left <<  8;
			out = out + right;
			return out;
		} else {
			Log.debug("The data is Null");
			return 0;
		}
	}
	
	public static long byteToLong(byte[] data, int offset) {
		// Reads four unsigned bytes little-endian into a long, so the result is in the range 0 to
		// 4294967295. For example, {0, 1, 0, 0} gives 256.
		if(data != null && data.length >0 ){
			long out = 0;
			for(int i=0; i < 4; i++){
				long oneByte;
				if(data[offset+i]<0)
					oneByte = (long)(data[offset+i]+256);
				else
					oneByte = (long)data[offset+i];
			  		 
				out += (oneByte <<  8*i);
			}			  
			return out;
		} else {
			Log.debug("The data is Null");
			return 0;
		}
	}

}
