package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * A program administration of a test center as the STN (test center network) database holds it,
 * with the program's check-in settings.
 */
public class STNAdminData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where the data came from, e.g. "CLEP". */
    private String dataSource;
    private ProgramAdminKey programAdminKey;
    private int adminType;
    private String adminDescription;
    private String stnProgramName;
    private Date adminDate;
    private List<STNTest> stnTestList;
    private AdminConfigParam adminConfigParam;
    private List<DemographicsInfoData> demographicsDataList;
    private List<GovernmentIdData> governmentIdList;

    public STNAdminData(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public void setProgramAdminKey(ProgramAdminKey programAdminKey) {
        this.programAdminKey = programAdminKey;
    }

    public int getAdminType() {
        return adminType;
    }

    public void setAdminType(int adminType) {
        this.adminType = adminType;
    }

    public String getAdminDescription() {
        return adminDescription;
    }

    public void setAdminDescription(String adminDescription) {
        this.adminDescription = adminDescription;
    }

    public String getStnProgramName() {
        return stnProgramName;
    }

    public void setStnProgramName(String stnProgramName) {
        this.stnProgramName = stnProgramName;
    }

    public Date getAdminDate() {
        return adminDate;
    }

    public void setAdminDate(Date adminDate) {
        this.adminDate = adminDate;
    }

    public List<STNTest> getStnTestList() {
        return stnTestList;
    }

    public void setStnTestList(List<STNTest> stnTestList) {
        this.stnTestList = stnTestList;
    }

    public AdminConfigParam getAdminConfigParam() {
        return adminConfigParam;
    }

    public void setAdminConfigParam(AdminConfigParam adminConfigParam) {
        this.adminConfigParam = adminConfigParam;
    }

    public List<DemographicsInfoData> getDemographicsDataList() {
        return demographicsDataList;
    }

    public void setDemographicsDataList(List<DemographicsInfoData> demographicsDataList) {
        this.demographicsDataList = demographicsDataList;
    }

    public List<GovernmentIdData> getGovernmentIdList() {
        return governmentIdList;
    }

    public void setGovernmentIdList(List<GovernmentIdData> governmentIdList) {
        this.governmentIdList = governmentIdList;
    }

    public String getAdminCode() {
        return programAdminKey == null ? null : programAdminKey.getAdminName();
    }

    public Program getProgram() {
        return programAdminKey == null ? null : programAdminKey.getProgram();
    }
}
