package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

public class PostCandidatePhoto
    extends AdminServerInstructionBase
    implements Serializable
{

    private String apptNum;
    private String regSysId;
    /**
     * The array is kept by reference, so later changes by the caller alter what is sent.
     */
    private byte[] photo;

    /**
     * Constructor.
     * 
     * @param apptNum
     *            Appointment number
     * @param regSysId
     *            Registration system design id
     * @param photo
     *            Photo data
     */
    public PostCandidatePhoto(String apptNum, String regSysId, byte[] photo)
    {
        this.apptNum = apptNum;
        // No copy is made and null is accepted.
        this.photo = photo;
        this.regSysId = regSysId;
    }

    /**
     * Get the appointment number
     * 
     * @return Appointment number
     */
    public String getApptNum()
    {
        return apptNum;
    }

    /**
     * Get the photo data
     * 
     * @return Photo data
     */
    public byte[] getPhoto()
    {
        // Returns the same array instance that was stored.
        return photo;
    }

    /**
     * Get the registration system design id.
     * 
     * @return Registration system design id
     */
    public String getRegSysId()
    {
        return regSysId;
    }

    /**
     * Summarize itself in a string
     * 
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\tapptNum =").append(apptNum).append("\n");
        sb.append("\tregSysId =").append(regSysId).append("\n");

        // Only the length is logged, not the image bytes; null is printed explicitly instead of
        // throwing.
        if (photo == null)
        {
            sb.append("\tphoto = null").append("\n");
        }
        else
        {
            // For example, a 2048-byte photo prints as "<array length=2048>".
            sb.append("\tphoto = <array length=").append(photo.length).append(">").append("\n");
        }

        return sb.toString();
    }

    /**
     * Return the instruction type.
     * 
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9020;
    }

}
