package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * StationStatusData represents a data object used for tracking a station on an
 * admin system. This object associates status information with an IBTStation ID.
 */
public class StationStatusData implements Serializable {

    private StationId stationId;
    private StationStatusType status;
    private long statusTimestamp;
    private String candidateId;
    private String regSysId;
    private ProgramAdminKey progAdminKey;
    private String clepADANickName;
    private boolean adaEnabled;
    private boolean locked;
    private boolean imeEnabled;
    /** Whether the station is a web based admin (WBA) station. */
    private boolean wba;
    /**
     * When set through setCompleteCandidateData, this is the source of candidateId and regSysId.
     */
    private STNCandidate completeCandidateData;

    /**
     * Constructs a new StationStatusData object with the given parameters.
     * @param stationId IBTStationId associated with this StationStatusData
     * @param status StationStatusType
     * @param adminName String
     * @param program Program
     * @param adaEnabled flag to indicate ADA is enabled
     * @param adaNickName nick name of the ADA tool
     */
    public StationStatusData(StationId stationId, StationStatusType status, String adminName, Program program, boolean adaEnabled, String adaNickName, boolean imeEnabled) {
        this.stationId = stationId;
        this.status = status;
        // Admin name and program are always wrapped into one key, and the admin code and program
        // getters read back through it.
        progAdminKey = new ProgramAdminKey(adminName, program);
        // The timestamp is taken at construction, so a new object counts as a fresh status until
        // setStatusTimestamp replaces it.
        statusTimestamp = System.currentTimeMillis();
        clepADANickName = adaNickName;
        this.adaEnabled = adaEnabled;
        this.imeEnabled = imeEnabled;
    }

    /**
     * Constructs a new StationStatusData object with the given parameters.
     * @param id StationId
     * @param status StationStatusType
     * @param adminCode String
     * @param program Program
     */
    public StationStatusData(StationId id, StationStatusType status, String adminCode, Program program) {
        // Defaults are ADA off, no ADA nickname and IME off.
        this(id, status, adminCode, program, false, null, false);
    }

    /**
     * retrieve StationId from object
     * @return StationId for the station
     */
    public StationId getStationId() {
        return stationId;
    }

    /**
     * retrieve StationStatusType from object
     * @return StationStatusType for the station
     */
    public StationStatusType getStatus() {
        return status;
    }

    /**
     * retrieve timestamp for this object persisted as a long
     * @return status timestamp as a long
     */
    public long getStatusTimestamp() {
        return statusTimestamp;
    }

    /**
     * retrieve admin code from object
     * @return String representing the station's adminCode
     */
    public String getAdminCode() {
        return progAdminKey.getAdminName();
    }

    /**
     * retrieve program code from object
     * @return Program representing the station's programCode
     */
    public Program getProgramCode() {
        return progAdminKey.getProgram();
    }

    /**
     * retrieve ProgramAdminKey from object
     */
    public ProgramAdminKey getProgramAdminKey() {
        return progAdminKey;
    }

    /**
     * retrieve candidateId from object
     * @return String representing the station's assigned candidateId
     */
    public String getCandidateId() {
        return candidateId;
    }

    /**
     * set station's candidateId
     * @param candidateId String representing candidate's id
     */
    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    /**
     * retrieve registration system id from object
     * @return String representing the station's assigned candidate's registration system ID
     */
    public String getRegSysId() {
        return regSysId;
    }

    /**
     * set station's reg sys id
     * @param regSysId String representing candidate's reg sys id
     */
    public void setRegSysId(String regSysId) {
        this.regSysId = regSysId;
    }

    /**
     * retrieve Nick name for the ADA tool
     * @return String representing the nick name of the ADA tool
     */
    public String getClepADANickName() {
        return clepADANickName;
    }

    /**
     * set the nick name for ADA
     * @param clepADANickName name of the ADA tool
     */
    public void setClepADANickName(String clepADANickName) {
        this.clepADANickName = clepADANickName;
    }

    /**
     * set adaEnabled
     * @param adaEnabled whether or not ADA is enabled for candidate
     */
    public void setAdaEnabled(boolean adaEnabled) {
        this.adaEnabled = adaEnabled;
    }

    /**
     * whether or not ADA is enabled for candiate
     * @return whether or not ADA is enabled for candidate
     */
    public boolean isAdaEnabled() {
        return adaEnabled;
    }

    /**
     * Gets the complete candidate data
     * @return STNCandidate
     */
    public STNCandidate getCompleteCandidateData() {
        return completeCandidateData;
    }

    /**
     * Sets the complete candidate data.
     * @param completeCandidateData STNCandidate
     */
    public void setCompleteCandidateData(STNCandidate completeCandidateData) {
        // Sets the full candidate record and copies its appointment number and reg sys id into the
        // flat fields.
        this.completeCandidateData = completeCandidateData;
        // This overwrites any candidateId and regSysId set earlier, so the later of the two calls
        // wins. A null argument throws a NullPointerException here, after the field has already
        // been assigned.
        candidateId = completeCandidateData.getApptNum();
        regSysId = completeCandidateData.getRegSysId();
    }

    /**
     * update the last status timestamp for this object
     * @param millis long timestamp representing the timestamp that is to be persisted for this object
     */
    public void setStatusTimestamp(long millis) {
        statusTimestamp = millis;
    }

    /**
     * set Locked status
     * @param locked whether station has become locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * retrieve locked status
     * @return whether station is locked
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Generates a String representation of this StationStatusData.
     * @return String this object's string representation
     */
    public String toString(){
        StringBuffer buff = new StringBuffer();
        // Throws NullPointerException if stationId or status is null. The other fields print as
        // "null".
        buff.append("\tid = ").append(stationId.toString()).append("\n");
        buff.append("\tstatus = ").append(status.toString()).append("\n");
        buff.append("\tprogramAdminKey = ").append(progAdminKey).append("\n");
        buff.append("\tstatusTimestamp = ").append(statusTimestamp).append("\n");
        buff.append("\tcandidateId = ").append(candidateId).append("\n");
        buff.append("\tregSysId = ").append(regSysId).append("\n");
        buff.append("\tadaEnabled = ").append(adaEnabled).append("\n");
        buff.append("\tADANickName = ").append(clepADANickName).append("\n");
        // The locked flag and the complete candidate data are not included in this output.
        buff.append("\timeEnabled = ").append(imeEnabled).append("\n");
        return buff.toString();
    }

    /**
     * @param imeEnabled  imeEnabled to set
     */
    public void setIMEEnabled(boolean imeEnabled) {
        this.imeEnabled = imeEnabled;
    }

    /**
     * @return Returns the imeEnabled.
     */
    public boolean isIMEEnabled() {
        return imeEnabled;
    }

    public void setWBA(boolean wba) {
        this.wba = wba;
    }

    public boolean isWBA() {
        return wba;
    }
}
