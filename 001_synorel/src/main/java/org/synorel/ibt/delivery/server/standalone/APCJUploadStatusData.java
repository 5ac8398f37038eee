package org.synorel.ibt.delivery.server.standalone;

import java.sql.Timestamp;

/**
 * A plain holder with the same fields as the collector's nested APCJUploadStatusData. The
 * collector does not use this class.
 */
public class APCJUploadStatusData {

    private String PkgCde;
    private String SiteCde;
    private String ApNo;
    private String LastName;
    private String FirstName;
    private String TstStsCde;
    private String UploadSts;
    private String ApntmtNo;
    /**
     * Read through getProcess_Ts but written through setProcess_Dt, so code moving from the nested
     * class must use the other setter name.
     */
    private Timestamp Process_Dt;
    private Timestamp LastUploadTs;
    private String ResultsDir;
    /**
     * Holds the integer part of the version number.
     */
    private int AplctnVrsnCde;
    
    /**
     * @return the pkgCde
     */
    public String getPkgCde() {
        return PkgCde;
    }
    
    /**
     * @param pkgCde the pkgCde to set
     */
    public void setPkgCde(String pkgCde) {
        PkgCde = pkgCde;
    }
    
    /**
     * @return the siteCde
     */
    public String getSiteCde() {
        return SiteCde;
    }
    
    /**
     * @param siteCde the siteCde to set
     */
    public void setSiteCde(String siteCde) {
        SiteCde = siteCde;
    }
    
    /**
     * @return the apNo
     */
    public String getApNo() {
        return ApNo;
    }
    
    /**
     * @param apNo the apNo to set
     */
    public void setApNo(String apNo) {
        ApNo = apNo;
    }
    
    /**
     * @return the lastName
     */
    public String getLastName() {
        return LastName;
    }
    
    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        LastName = lastName;
    }
    
    /**
     * @return the firstName
     */
    public String getFirstName() {
        return FirstName;
    }
    
    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }
    
    /**
     * @return the tstStsCde
     */
    public String getTstStsCde() {
        return TstStsCde;
    }
    
    /**
     * @param tstStsCde the tstStsCde to set
     */
    public void setTstStsCde(String tstStsCde) {
        TstStsCde = tstStsCde;
    }
    
    /**
     * @return the uploadSts
     */
    public String getUploadSts() {
        return UploadSts;
    }
    
    /**
     * @param uploadSts the uploadSts to set
     */
    public void setUploadSts(String uploadSts) {
        UploadSts = uploadSts;
    }
    
    /**
     * @return the apntmtNo
     */
    public String getApntmtNo() {
        return ApntmtNo;
    }
    
    /**
     * @param apntmtNo the apntmtNo to set
     */
    public void setApntmtNo(String apntmtNo) {
        ApntmtNo = apntmtNo;
    }
    
    /**
     * @return the process_Dt
     */
    public Timestamp getProcess_Ts() {
        return Process_Dt;
    }
    
    /**
     * @param process_Dt the process_Dt to set
     */
    public void setProcess_Dt(Timestamp process_Dt) {
        Process_Dt = process_Dt;
    }
    
    /**
     * @return the lastUploadTs
     */
    public Timestamp getLastUploadTs() {
        return LastUploadTs;
    }
    
    /**
     * @param lastUploadTs the lastUploadTs to set
     */
    public void setLastUploadTs(Timestamp lastUploadTs) {
        LastUploadTs = lastUploadTs;
    }
    
    /**
     * @return the resultsDir
     */
    public String getResultsDir() {
        return ResultsDir;
    }
    
    /**
     * @param resultsDir the resultsDir to set
     */
    public void setResultsDir(String resultsDir) {
        ResultsDir = resultsDir;
    }
    
    /**
     * @return the aplctnVrsnCde
     */
    public int getAplctnVrsnCde() {
        return AplctnVrsnCde;
    }
    
    /**
     * @param aplctnVrsnCde the aplctnVrsnCde to set
     */
    public void setAplctnVrsnCde(int aplctnVrsnCde) {
        AplctnVrsnCde = aplctnVrsnCde;
    }
}
