/*
 * Request for a string parameter value, keyed by an appointment id and a regSysId. Its getType,
 * inherited from CpInstructionRequest, returns 9001, i.e. BASE_SERVER_INSTRUCTION 9000 plus 1.
 */
package org.synorel.ibt.delivery.admin.cp.communication;

public class GetStringParamDataRequest extends CpInstructionRequest 
{
    private static final long serialVersionUID = -858958677218490437L;
    public static final String PARAM_DATA_TOKEN = "ias-token";
    String param;
    String apptId;
    String regSysId;

    /**
     * Stores the three values as given, with no null or empty checks. The setters can replace any
     * of them later.
     */
    public GetStringParamDataRequest(String param, String apptId, String regSysId) 
    {
        this.param = param;
        this.apptId = apptId;
        this.regSysId = regSysId;
    }

    public String getParam() 
    {
        return param;
    }

    public void setParam(String param) 
    {
        this.param = param;
    }

    public String getApptId() 
    {
        return apptId;
    }

    public void setApptId(String apptId) 
    {
        this.apptId = apptId;
    }

    public String getRegSysId() 
    {
        return regSysId;
    }

    public void setRegSysId(String regSysId)
    {
        this.regSysId = regSysId;
    }
}
