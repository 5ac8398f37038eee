package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * Used to store center workstation report data 
 * 
 *
 */
public class CenterWksReportData implements Serializable
{
	
	private String siteCode;
	private String stationType;
	private String machineId;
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
	 * The spelling "waveOuput" is the property name used by the getter and setter below. Renaming
	 * it changes the bean property.
	 */
	private String waveOuput;
	private String waveInput;
	
	/**
	 * Changing this value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -8690148092296031303L;

	/**
	 * Returns the siteCode.
	 * @return String
	 */
	public String getSiteCode()
	{
		return siteCode;
	}
	/**
	 * Sets the siteCode.
	 * @param siteCode The siteCode to set
	 */
	public void setSiteCode(String siteCode)
	{
		this.siteCode = siteCode;
	}
	/**
	 * Returns the stationType.
	 * @return String
	 */
	public String getStationType()
	{
		return stationType;
	}
	/**
	 * Sets the stationType.
	 * @param stationType The stationType to set
	 */
	public void setStationType(String stationType)
	{
		this.stationType = stationType;
	}
	/**
	 * Returns the machineId.
	 * @return String
	 */
	public String getMachineId()
	{
		return machineId;
	}
	/**
	 * Sets the machineId.
	 * @param machineId The machineId to set
	 */
	public void setMachineId(String machineId)
	{
		this.machineId = machineId;
	}
	
	/**
	 * Returns the iP Address.
	 * @return String
	 */
	public String getIPAddress()
	{
		return ip;
	}
	/**
	 * Sets the iP Address.
	 * @param ip The iP Address to set
	 */
	public void setIPAddress(String ip)
	{
		this.ip = ip;
	}
	/**
	 * Returns the lastUpdate.
	 * @return String
	 */
	public String getLastUpdate()
	{
		return lastUpdate;
	}
	/**
	 * Sets the lastUpdate.
	 * @param lastUpdate The lastUpdate to set
	 */
	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}
	/**
	 * Returns the operatingSystem.
	 * @return String
	 */
	public String getOperatingSystem()
	{
		return operatingSystem;
	}
	/**
	 * Sets the operatingSystem.
	 * @param operatingSystem The operatingSystem to set
	 */
	public void setOperatingSystem(String operatingSystem)
	{
		this.operatingSystem = operatingSystem;
	}
	/**
	 * Returns the cpu.
	 * @return String
	 */
	public String getCpu()
	{
		return cpu;
	}
	/**
	 * Sets the cpu.
	 * @param cpu The cpu to set
	 */
	public void setCpu(String cpu)
	{
		this.cpu = cpu;
	}
	/**
	 * Returns the memory.
	 * @return String
	 */
	public String getMemory()
	{
		return memory;
	}
	/**
	 * Sets the memory.
	 * @param memory The memory to set
	 */
	public void setMemory(String memory)
	{
		this.memory = memory;
	}
	/**
	 * Returns the disk.
	 * @return String
	 */
	public String getDisk()
	{
		return disk;
	}
	/**
	 * Sets the disk.
	 * @param disk The disk to set
	 */
	public void setDisk(String disk)
	{
		this.disk = disk;
	}
	/**
	 * Returns the video.
	 * @return String
	 */
	public String getVideo()
	{
		return video;
	}
	/**
	 * Sets the video.
	 * @param video The video to set
	 */
	public void setVideo(String video)
	{
		this.video = video;
	}
	/**
	 * Returns the display.
	 * @return String
	 */
	public String getDisplay()
	{
		return display;
	}
	/**
	 * Sets the display.
	 * @param display The display to set
	 */
	public void setDisplay(String display)
	{
		this.display = display;
	}
	/**
	 * Returns the monitor.
	 * @return String
	 */
	public String getMonitor()
	{
		return monitor;
	}
	/**
	 * Sets the monitor.
	 * @param monitor The monitor to set
	 */
	public void setMonitor(String monitor)
	{
		this.monitor = monitor;
	}
	/**
	 * Returns the waveOuput.
	 * @return String
	 */
	public String getWaveOuput()
	{
		return waveOuput;
	}
	/**
	 * Sets the waveOuput.
	 * @param waveOuput The waveOuput to set
	 */
	public void setWaveOuput(String waveOuput)
	{
		this.waveOuput = waveOuput;
	}
	/**
	 * Returns the waveInput.
	 * @return String
	 */
	public String getWaveInput()
	{
		return waveInput;
	}
	/**
	 * Sets the waveInput.
	 * @param waveInput The waveInput to set
	 */
	public void setWaveInput(String waveInput)
	{
		this.waveInput = waveInput;
	}

}
