/*
 * Echo test payload that holds a data object and, for byte arrays, a wanted response size.
 * getResponse derives response bytes from the data's CRC32, and validResponse regenerates them, so
 * a reply can be checked without storing the expected bytes.
 */
package org.synorel.ibt.cf.common.service.echo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import org.synorel.ibt.cf.common.CFObject;

public class CFEchoRequest extends CFObject implements Serializable {
    private Object dataObj;
    private int responseSize;

    public CFEchoRequest(Object dataObj) {
        this.setDataObj(dataObj);
    }

    public CFEchoRequest(byte[] dataBytes, int responseSize) {
        this.setDataObj(dataBytes);
        this.responseSize = responseSize;
    }

    /**
     * Getter for dataObj
     */
    public Object getDataObj() {
        return dataObj;
    }

    /**
     * Setter for dataObj
     * 
     * @param dataObj The dataObj to set.
     */
    public void setDataObj(Object dataObj) {
        this.dataObj = dataObj;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof CFEchoRequest)) {
            return false;
        }
        // Byte arrays are compared by content only when both sides hold one; otherwise the data
        // object's own equals decides, so dataObj must be non-null.
        if(byte[].class.isInstance(((CFEchoRequest) o).getDataObj())
                && byte[].class.isInstance(getDataObj())) {
            return Arrays.equals((byte[]) getDataObj(), (byte[]) ((CFEchoRequest) o).getDataObj());
        }
        else {
            return getDataObj().equals(((CFEchoRequest) o).getDataObj());
        }
    }

    @Override
    public int hashCode() {
        if(byte[].class.isInstance(getDataObj())) {
            CRC32 crc = new CRC32();
            crc.update((byte[]) getDataObj());
            // Hashes array content through CRC32 so the hash agrees with the content-based equals;
            // the checksum is narrowed to int and then multiplied by 13.
            return (int) crc.getValue() * 13;
        }
        else {
            return getDataObj().hashCode() * 13;
        }
    }

    public CFEchoResponse getResponse() {
        CRC32 crc = new CRC32();
        crc.update((byte[]) dataObj);
        // The same bytes always give the same seed, so equal data and size yield identical
        // response bytes; dataObj must be a byte array here.
        long seed = crc.getValue();
        Random random = new Random(seed);
        // The size is 0 when the single-argument constructor was used, which gives an empty
        // response.
        byte[] response = new byte[responseSize];
        random.nextBytes(response);
        return new CFEchoResponse(response);
    }

    public boolean validResponse(CFEchoResponse response) {
        CFEchoResponse validResponse = getResponse();
        return Arrays.equals((byte[]) response.getDataObj(), (byte[]) validResponse.getDataObj());
    }
}
