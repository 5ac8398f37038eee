package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.MajorFieldList;

/**
 * Data for the attending and designated institution lists of a program.
 * 
 */
public class AIDIData implements Serializable
{
    private static final long serialVersionUID = 8418850700716384330L;

    private String programCode;
    private InstitutionList attendingInstitutionList;
    private InstitutionList designatedInstitutionList;
    private DepartmentList departmentList;
    private MajorFieldList majorFieldList;
    /**
     * Optional load parameters; null until setAIDIParam is called.
     */
    private AIDIParam aidiParam;

    /**
     * A new AIDIData object
     * 
     * @param programCode
     */
    public AIDIData( String programCode )
    {
        this.programCode = programCode;
    }

    /**
     * @return the programCode
     */
    public String getProgramCode()
    {
        return programCode;
    }

    /**
     * @return the attendingInstitutionList
     */
    public InstitutionList getAttendingInstitutionList()
    {
        return attendingInstitutionList;
    }

    /**
     * @param attendingInstitutionList
     *            the attendingInstitutionList to set
     */
    public void setAttendingInstitutionList( InstitutionList attendingInstitutionList )
    {
        this.attendingInstitutionList = attendingInstitutionList;
    }

    /**
     * @return the designatedInstitutionList
     */
    public InstitutionList getDesignatedInstitutionList()
    {
        return designatedInstitutionList;
    }

    /**
     * @param designatedInstitutionList
     *            the designatedInstitutionList to set
     */
    public void setDesignatedInstitutionList( InstitutionList designatedInstitutionList )
    {
        this.designatedInstitutionList = designatedInstitutionList;
    }

    /**
     * @return the departmentList
     */
    public DepartmentList getDepartmentList()
    {
        return departmentList;
    }

    /**
     * @param departmentList
     *            the departmentList to set
     */
    public void setDepartmentList( DepartmentList departmentList )
    {
        this.departmentList = departmentList;
    }

    /**
     * @return the majorFieldList
     */
    public MajorFieldList getMajorFieldList()
    {
        return majorFieldList;
    }

    /**
     * @param majorFieldList
     *            the majorFieldList to set
     */
    public void setMajorFieldList( MajorFieldList majorFieldList )
    {
        this.majorFieldList = majorFieldList;
    }

    /**
     * @return the aidiParam
     */
    public AIDIParam getAIDIParam()
    {
        return aidiParam;
    }

    /**
     * @param aidiParam
     *            the aidiParam to set
     */
    public void setAIDIParam( AIDIParam aidiParam )
    {
        this.aidiParam = aidiParam;
    }
}
