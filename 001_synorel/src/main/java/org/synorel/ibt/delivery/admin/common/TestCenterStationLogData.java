package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * What a station reports about its machine (system, devices, network speed) for the test center
 * station log.
 */
public class TestCenterStationLogData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int testCenterLogId;
    private String regSysID;
    private String stnTypeCode;
    private String testCenterCode;
    private String testAdmCode;
    private String stationName;
    private Timestamp logDate;
    private String osText;
    private long cpuSpeed;
    private String cpuID;
    private String processorName;
    private long physicalMemory;
    private long discSpace;
    private String primaryMACAddress;
    private String primaryMACAddressDesc;
    private String multipleMACAddressesClob;
    private String maxVideoRslnTxt;
    private String displayMonitor_Desc;
    private String displayAdapter_Desc;
    private String actWavOutputDeviceDesc;
    private String wavOutputDeviceClob;
    private String actWavInputDeviceDesc;
    private String wavInputDeviceClob;
    private String patchVersion;
    private String biosSerNo;
    private String diskDriveSerNo;
    private String processorSerNo;
    private String mchineDigitalSignature;
    private long availableMemory;
    private long installedMemory;
    private String stationChecksum;
    private String netVersion;
    private long downloadSpeed;
    private long uploadSpeed;
    private String actVideoInputDeviceDesc;
    private String audioInputDeviceId;
    private String audioOutputDeviceId;
    private Timestamp inputDeviceLastUpdateDate;
    private Timestamp outputDeviceLastUpdateDate;
    private boolean inputDeviceUsbFlag;
    private boolean outputDeviceUsbFlag;
    private String dxDiagXml;
    /** Parts of the machine signature that could not be read, by name. */
    private Map<String, String> unknownDigitalSignatureValues = new HashMap<String, String>();

    public int getTestCenterLogId() {
        return testCenterLogId;
    }

    public void setTestCenterLogId(int testCenterLogId) {
        this.testCenterLogId = testCenterLogId;
    }

    public String getRegSysID() {
        return regSysID;
    }

    public void setRegSysID(String regSysID) {
        this.regSysID = regSysID;
    }

    public String getStnTypeCode() {
        return stnTypeCode;
    }

    public void setStnTypeCode(String stnTypeCode) {
        this.stnTypeCode = stnTypeCode;
    }

    public String getTestCenterCode() {
        return testCenterCode;
    }

    public void setTestCenterCode(String testCenterCode) {
        this.testCenterCode = testCenterCode;
    }

    public String getTestAdmCode() {
        return testAdmCode;
    }

    public void setTestAdmCode(String testAdmCode) {
        this.testAdmCode = testAdmCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public Timestamp getLogDate() {
        return logDate;
    }

    public void setLogDate(Timestamp logDate) {
        this.logDate = logDate;
    }

    public String getOsText() {
        return osText;
    }

    public void setOsText(String osText) {
        this.osText = osText;
    }

    public long getCpuSpeed() {
        return cpuSpeed;
    }

    public void setCpuSpeed(long cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public String getCpuID() {
        return cpuID;
    }

    public void setCpuID(String cpuID) {
        this.cpuID = cpuID;
    }

    public String getProcessorName() {
        return processorName;
    }

    public void setProcessorName(String processorName) {
        this.processorName = processorName;
    }

    public long getPhysicalMemory() {
        return physicalMemory;
    }

    public void setPhysicalMemory(long physicalMemory) {
        this.physicalMemory = physicalMemory;
    }

    public long getDiscSpace() {
        return discSpace;
    }

    public void setDiscSpace(long discSpace) {
        this.discSpace = discSpace;
    }

    public String getPrimaryMACAddress() {
        return primaryMACAddress;
    }

    public void setPrimaryMACAddress(String primaryMACAddress) {
        this.primaryMACAddress = primaryMACAddress;
    }

    public String getPrimaryMACAddressDesc() {
        return primaryMACAddressDesc;
    }

    public void setPrimaryMACAddressDesc(String primaryMACAddressDesc) {
        this.primaryMACAddressDesc = primaryMACAddressDesc;
    }

    public String getMultipleMACAddressesClob() {
        return multipleMACAddressesClob;
    }

    public void setMultipleMACAddressesClob(String multipleMACAddressesClob) {
        this.multipleMACAddressesClob = multipleMACAddressesClob;
    }

    public String getMaxVideoRslnTxt() {
        return maxVideoRslnTxt;
    }

    public void setMaxVideoRslnTxt(String maxVideoRslnTxt) {
        this.maxVideoRslnTxt = maxVideoRslnTxt;
    }

    public String getDisplayMonitor_Desc() {
        return displayMonitor_Desc;
    }

    public void setDisplayMonitor_Desc(String displayMonitor_Desc) {
        this.displayMonitor_Desc = displayMonitor_Desc;
    }

    public String getDisplayAdapter_Desc() {
        return displayAdapter_Desc;
    }

    public void setDisplayAdapter_Desc(String displayAdapter_Desc) {
        this.displayAdapter_Desc = displayAdapter_Desc;
    }

    public String getActWavOutputDeviceDesc() {
        return actWavOutputDeviceDesc;
    }

    public void setActWavOutputDeviceDesc(String actWavOutputDeviceDesc) {
        this.actWavOutputDeviceDesc = actWavOutputDeviceDesc;
    }

    public String getWavOutputDeviceClob() {
        return wavOutputDeviceClob;
    }

    public void setWavOutputDeviceClob(String wavOutputDeviceClob) {
        this.wavOutputDeviceClob = wavOutputDeviceClob;
    }

    public String getActWavInputDeviceDesc() {
        return actWavInputDeviceDesc;
    }

    public void setActWavInputDeviceDesc(String actWavInputDeviceDesc) {
        this.actWavInputDeviceDesc = actWavInputDeviceDesc;
    }

    public String getWavInputDeviceClob() {
        return wavInputDeviceClob;
    }

    public void setWavInputDeviceClob(String wavInputDeviceClob) {
        this.wavInputDeviceClob = wavInputDeviceClob;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public String getBiosSerNo() {
        return biosSerNo;
    }

    public void setBiosSerNo(String biosSerNo) {
        this.biosSerNo = biosSerNo;
    }

    public String getDiskDriveSerNo() {
        return diskDriveSerNo;
    }

    public void setDiskDriveSerNo(String diskDriveSerNo) {
        this.diskDriveSerNo = diskDriveSerNo;
    }

    public String getProcessorSerNo() {
        return processorSerNo;
    }

    public void setProcessorSerNo(String processorSerNo) {
        this.processorSerNo = processorSerNo;
    }

    public String getMchineDigitalSignature() {
        return mchineDigitalSignature;
    }

    public void setMchineDigitalSignature(String mchineDigitalSignature) {
        this.mchineDigitalSignature = mchineDigitalSignature;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    public long getInstalledMemory() {
        return installedMemory;
    }

    public void setInstalledMemory(long installedMemory) {
        this.installedMemory = installedMemory;
    }

    public String getStationChecksum() {
        return stationChecksum;
    }

    public void setStationChecksum(String stationChecksum) {
        this.stationChecksum = stationChecksum;
    }

    public String getNetVersion() {
        return netVersion;
    }

    public void setNetVersion(String netVersion) {
        this.netVersion = netVersion;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getActVideoInputDeviceDesc() {
        return actVideoInputDeviceDesc;
    }

    public void setActVideoInputDeviceDesc(String actVideoInputDeviceDesc) {
        this.actVideoInputDeviceDesc = actVideoInputDeviceDesc;
    }

    public String getAudioInputDeviceId() {
        return audioInputDeviceId;
    }

    public void setAudioInputDeviceId(String audioInputDeviceId) {
        this.audioInputDeviceId = audioInputDeviceId;
    }

    public String getAudioOutputDeviceId() {
        return audioOutputDeviceId;
    }

    public void setAudioOutputDeviceId(String audioOutputDeviceId) {
        this.audioOutputDeviceId = audioOutputDeviceId;
    }

    public Timestamp getInputDeviceLastUpdateDate() {
        return inputDeviceLastUpdateDate;
    }

    public void setInputDeviceLastUpdateDate(Timestamp inputDeviceLastUpdateDate) {
        this.inputDeviceLastUpdateDate = inputDeviceLastUpdateDate;
    }

    public Timestamp getOutputDeviceLastUpdateDate() {
        return outputDeviceLastUpdateDate;
    }

    public void setOutputDeviceLastUpdateDate(Timestamp outputDeviceLastUpdateDate) {
        this.outputDeviceLastUpdateDate = outputDeviceLastUpdateDate;
    }

    public boolean isInputDeviceUsbFlag() {
        return inputDeviceUsbFlag;
    }

    public void setInputDeviceUsbFlag(boolean inputDeviceUsbFlag) {
        this.inputDeviceUsbFlag = inputDeviceUsbFlag;
    }

    public boolean isOutputDeviceUsbFlag() {
        return outputDeviceUsbFlag;
    }

    public void setOutputDeviceUsbFlag(boolean outputDeviceUsbFlag) {
        this.outputDeviceUsbFlag = outputDeviceUsbFlag;
    }

    public String getDxDiagXml() {
        return dxDiagXml;
    }

    public void setDxDiagXml(String dxDiagXml) {
        this.dxDiagXml = dxDiagXml;
    }

    public Map<String, String> getUnknownDigitalSignatureValues() {
        return unknownDigitalSignatureValues;
    }

}
