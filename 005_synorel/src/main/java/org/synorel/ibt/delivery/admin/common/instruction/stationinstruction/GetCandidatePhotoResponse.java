/*
 * Carries a candidate photo as a raw byte array in a serializable response. The array is held and
 * returned by reference.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class GetCandidatePhotoResponse extends StationInstructionBase implements Serializable {


    private byte[] photo;

    public GetCandidatePhotoResponse(byte[] photo) {
        this.photo = photo;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Logs only the array length, or null, so no photo bytes enter the log text.
     */
    @Override
    public String myStationInstructionToString() {
        if (photo == null)  return "\tphoto = null\n";
        return "\tphoto = <array length=" + photo.length + ">\n";
    }

    public int getType() {
        return 8005;

    }
}
