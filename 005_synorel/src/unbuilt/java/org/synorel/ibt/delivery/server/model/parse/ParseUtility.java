package org.synorel.ibt.delivery.server.model.parse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains methods for formatting data and converting data 
 * to and from various data types.
 * 
 */
public class ParseUtility {
    
    private static final Logger logger = LoggerFactory.getLogger(ParseUtility.class);
    
    /* Used by byteArrayToHexString(). */
    private static final String hexDigits[] = {
        "0", "1", "2", "3", "4", "5", "6", "7",
        "8", "9", "A", "B", "C", "D", "E", "F"
    };

    /* Used by byteArrayToHexString(). */
    private static final String hexByteTable[] = new String[256];

    /* Initialize the hexByteTable[] array. */
    static {
        // Builds all 256 two-digit pairs once, so conversion is a table lookup per byte.
        for (int i = 0; i < hexByteTable.length; i++) {
            hexByteTable[i] = toHexPair(i);
        }
    }

    /** Given an input integer from 0..255, return a hex pair. */
    private static String toHexPair(final int i) {
        // Upper nibble of a 0..255 value, e.g. 0xAB gives 0x0A and so "A".
        byte msb = (byte) ((byte) (i >>> 4) & 0x0F);
        byte lsb = (byte) (i & 0x0F);
        return "" + hexDigits[msb] + hexDigits[lsb];
    }

    /** Convert an array of bytes into a HexString, 
     * advantage over normal conversion: 2-digit numbers per byte, 
     * no overflow for high-order bit.
     * @param bytes An array of bytes.
     * @return A String with each byte converted into two consecutive hex digits.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        // Null and empty arrays both give null rather than an empty string.
        if (bytes != null && bytes.length > 0) {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (byte b : bytes) {
                // Maps a signed byte to 0..255 for the table index, e.g. -1 becomes 255 and gives
                // "FF".
                int i = b >= 0 ? b : b + 256;
                sb.append(hexByteTable[i]);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Convert a byte array to an integer.
     * @param data, the byte array data.
     * @param currentPosition, the start position of the byte array.
     * @return the converted integer.
     */
    public static int byteToInt(byte[] data, int currentPosition) {
        // Reads two bytes little-endian as an unsigned 16-bit value; needs currentPosition+1
        // within the array.
        if (data != null && data.length > 0) {
            int number, high;
            number = (int) (data[currentPosition] >= 0 ? data[currentPosition] : data[currentPosition] + 256);
            ++currentPosition;
            high = (int) (data[currentPosition] >= 0 ? data[currentPosition] : data[currentPosition] + 256);
            // Example: bytes 0x34, 0x12 give 0x1234 = 4660.
            number += (high << 8);
            return number;
        } else {
            logger.debug("The data is Null");
            return 0;
        }
    }
    
    /**
     * Convert a byte array to a long.
     * @param data, the byte array data.
     * @param currentPosition, the start position of the byte array.
     * @return the converted long.
     */
    public static long byteToLong(byte[] data, int currentPosition) {
        // Reads four bytes little-endian as an unsigned 32-bit value in a long, so no sign is
        // lost; bytes 0xFF x4 give 4294967295.
        if (data != null && data.length > 0) {
            long number = 0;
            for (int i = 0; i < 4; i++) {
                number = number + ((long) (data[currentPosition + i] >= 0 ? data[currentPosition + i] : data[currentPosition + i] + 256) << 8 * i);
            }
            return number;
        } else {
            logger.debug("The data is Null");
            return 0;
        }
    }
}
