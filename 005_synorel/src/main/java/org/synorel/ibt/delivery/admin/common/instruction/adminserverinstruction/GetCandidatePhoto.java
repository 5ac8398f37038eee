/*
 * Request that reports GET_CANDIDATE_PHOTO (9010) as its type and carries two strings, apptNum and
 * regSysId, both of which can be replaced after construction.
 */
package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

public class GetCandidatePhoto extends AdminServerInstructionBase implements Serializable
{
    private String apptNum;
    private String regSysId;
        
    public GetCandidatePhoto (String apptNum, String regSysId)
    {
        this.apptNum = apptNum;
        this.regSysId = regSysId;
    }
    
    public String getApptNum()
    {
        return apptNum;
    }

    public void setApptNum(String apptNum)
    {
        this.apptNum = apptNum;
    }

    public String getRegSysId()
    {
        return regSysId;
    }

    public void setRegSysId(String regSysId)
    {
        this.regSysId = regSysId;
    }
    
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        // The fields are appended as they are, so a null value prints as the text null.
        buffer.append("\tapptNum =").append(this.apptNum).append("\n");
        buffer.append("\tregSysId =").append(this.regSysId).append("\n");
        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction. getType() == GET_CANDIDATE_PHOTO
     */
    public int getType()
    {
        return AdminInstructionTypes.GET_CANDIDATE_PHOTO;
    }
}
