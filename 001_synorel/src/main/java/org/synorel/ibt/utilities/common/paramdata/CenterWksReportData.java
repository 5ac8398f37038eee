package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.sql.Date;

/**
 * To hold all the report data.
 */

public class CenterWksReportData implements Serializable
{

    /**
     * Plain serializable holder for one station's report row; every field starts null until set.
     */
    private String siteCode;
    private String stationType;
    /**
     * java.sql.Date, so only the date part is kept, not the time of day despite the name.
     */
    private Date logDateTime;
    private String machineId;
    /**
     * Exposed through get/setIPAddress, not getIp.
     */
    private String ip;
    private String lastUpdate;
    private String operatingSystem;
    private String cpu;
    private String memory;
    private String disk;
    private String video;
    private String display;
    private String monitor;
    /**
     * The field and accessors are spelled waveOuput; renaming them changes the property name that
     * reflection-based callers see.
     */
    private String waveOuput;
    private String waveInput;
    private String stationName;

    /**
     * Changing this breaks deserialization of instances that are already stored or sent.
     */
    private static final long serialVersionUID = -8690148092296031303L;

    /**
     * @return siteCode
     */
    public String getSiteCode()
    {
        return siteCode;
    }

    /**
     * @param siteCode Report data siteCode
     */
    public void setSiteCode(String siteCode)
    {
        this.siteCode = siteCode;
    }

    /**
     * @return stationType
     */
    public String getStationType()
    {
        return stationType;
    }

    /**
     * @param stationType Report data stationType
     */
    public void setStationType(String stationType)
    {
        this.stationType = stationType;
    }

    /**
     * @return machineId
     */
    public String getMachineId()
    {
        return machineId;
    }

    /**
     * @param machineId Report data machineId
     */
    public void setMachineId(String machineId)
    {
        this.machineId = machineId;
    }

    /**
     * @return ip
     */
    public String getIPAddress()
    {
        return ip;
    }

    /**
     * @param ip Report data IP address
     */
    public void setIPAddress(String ip)
    {
        this.ip = ip;
    }

    /**
     * @return lastUpdate
     */
    public String getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * @param lastUpdate Report data lastUpdate
     */
    public void setLastUpdate(String lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    /**
     * @return operatingSystem
     */
    public String getOperatingSystem()
    {
        return operatingSystem;
    }

    /**
     * @param operatingSystem Report data operatingSystem
     */
    public void setOperatingSystem(String operatingSystem)
    {
        this.operatingSystem = operatingSystem;
    }

    /**
     * @return cpu
     */
    public String getCpu()
    {
        return cpu;
    }

    /**
     * @param cpu Report data CPU
     */
    public void setCpu(String cpu)
    {
        this.cpu = cpu;
    }

    /**
     * @return memory
     */
    public String getMemory()
    {
        return memory;
    }

    /**
     * @param memory Report data memory
     */
    public void setMemory(String memory)
    {
        this.memory = memory;
    }

    /**
     * @return disk
     */
    public String getDisk()
    {
        return disk;
    }

    /**
     * @param disk Report data disk
     */
    public void setDisk(String disk)
    {
        this.disk = disk;
    }

    /**
     * @return video
     */
    public String getVideo()
    {
        return video;
    }

    /**
     * @param video Report data video
     */
    public void setVideo(String video)
    {
        this.video = video;
    }

    /**
     * @return display
     */
    public String getDisplay()
    {
        return display;
    }

    /**
     * @param display Report data display
     */
    public void setDisplay(String display)
    {
        this.display = display;
    }

    /**
     * @return monitor
     */
    public String getMonitor()
    {
        return monitor;
    }

    /**
     * @param monitor Report data monitor
     */
    public void setMonitor(String monitor)
    {
        this.monitor = monitor;
    }

    /**
     * @return waveOuput
     */
    public String getWaveOuput()
    {
        return waveOuput;
    }

    /**
     * @param waveOuput Report data waveOuput
     */
    public void setWaveOuput(String waveOuput)
    {
        this.waveOuput = waveOuput;
    }

    /**
     * @return waveInput
     */
    public String getWaveInput()
    {
        return waveInput;
    }

    /**
     * @param waveInput Report data waveInput
     */
    public void setWaveInput(String waveInput)
    {
        this.waveInput = waveInput;
    }

    /**
     * @return stationName
     */
    public String getStationName()
    {
        return stationName;
    }

    /**
     * @param stationName Report data stationName
     */
    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    /**
     * @return logDateTime
     */
    public Date getLogDateTime()
    {
        return logDateTime;
    }

    /**
     * @param logDateTime Report data logDateTime
     */
    public void setLogDateTime(Date logDateTime)
    {
        this.logDateTime = logDateTime;
    }
}
