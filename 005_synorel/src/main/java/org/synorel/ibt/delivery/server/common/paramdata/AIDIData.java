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
     * Optional load parameters; null until setLoadParam is called.
     */
    private LoadParam loadParam;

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
     * @return the loadParam
     */
    public LoadParam getLoadParam()
    {
        return loadParam;
    }

    /**
     * @param loadParam
     *            the loadParam to set
     */
    public void setLoadParam( LoadParam loadParam )
    {
        this.loadParam = loadParam;
    }

    /**
     * Parameters for loading the Institution list
     * 
     */
    public static class LoadParam implements Serializable
    {
        private String programCode;
        /**
         * -1 marks a load time that has never been set; a real load time would be a non-negative
         * value.
         */
        private long loadTime = -1;
        /**
         * Defaults to 0 until setChecksum is called.
         */
        private long checksum;

        /**
         * A new LoadParam object with only a programCode.
         * 
         * @param programCode
         */
        public LoadParam( String programCode )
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
         * @return the loadTime
         */
        public long getLoadTime()
        {
            return loadTime;
        }

        /**
         * @param loadTime
         *            the loadTime to set
         */
        public void setLoadTime( long loadTime )
        {
            this.loadTime = loadTime;
        }

        /**
         * @return the checksum
         */
        public long getChecksum()
        {
            return checksum;
        }

        /**
         * @param checksum
         *            the checksum to set
         */
        public void setChecksum( long checksum )
        {
            this.checksum = checksum;
        }
    }
}
