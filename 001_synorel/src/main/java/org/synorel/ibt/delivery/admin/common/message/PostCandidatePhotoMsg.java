package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

/**
 * Sends the cache proxy the photo taken of a candidate at check-in.
 */
public class PostCandidatePhotoMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apptNum;
    private String regSysId;
    private byte[] photo;

    public PostCandidatePhotoMsg(String apptNum, String regSysId, byte[] photo) {
        this.apptNum = apptNum;
        this.regSysId = regSysId;
        this.photo = photo;
    }

    public String getApptNum() {
        return apptNum;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public byte[] getPhoto() {
        return photo;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tapptNum = ").append(apptNum).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        buf.append("\tphoto = <hidden>\n");
        return buf.toString();
    }
}
