/*
 * Holds one <program> element of the program details XML, bound field by field by JAXB.
 * ProgramDetails turns it into Program objects, one per STN program code, and into maps keyed by
 * program code for event URLs, break lock time, item viewer properties and quick launches. Before
 * that, its placeholder override walks the getters here by reflection. String getters and
 * String-list getters are replaced through setters of the same name, lists of other elements are
 * walked recursively, and other getters are only logged.
 */
package org.synorel.ibt.delivery.common.programdata;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("serial")
@XmlRootElement(name = "program")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramXml  implements Serializable
{	
	@XmlElement(name = "name")
	private String name;
	
	@XmlElement(name = "program-code")
	private String programCode;
	  				
	/**
	 * Each code yields its own Program sharing this name and program code; createProgramCodeMap
	 * keys by it, so a code repeated in a later program keeps only the later one.
	 */
	@XmlElementWrapper(name = "stn-program-codes")
	@XmlElement(name="stn-program-code")
	private List<String> stnProgramCodes;
	
	@XmlElementWrapper(name = "event-outcomes")
	@XmlElement(name = "event-outcome")
	private List<EventOutcome> eventOutcomeList = null;

	/** Minutes a break stays locked; null when the program sets none. */
	@XmlElement(name = "break-lock-time")
	private String breakLockTime;

	@XmlElement(name = "iviewer-properties")
	private IViewerProperties iViewerProperties;

	@XmlElementWrapper(name = "quick-launches")
	@XmlElement(name = "quick-launch")
	private List<QuickLaunch> quickLaunchList;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<EventOutcome> getEventOutcomeList() {
		return eventOutcomeList;
	}
	public List<String> getStnProgramCodes() {
		return stnProgramCodes;
	}
	public String getProgramCode() {
		return programCode;
	}
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	/**
	 * Takes a raw List so that the override's lookup of a setter with a List parameter finds it.
	 */
	public void setStnProgramCodes(List<String> stnProgramCodes) {
		this.stnProgramCodes = stnProgramCodes;
	}
	public void setEventOutcomeList(List<EventOutcome> eventOutcomeList) {
		this.eventOutcomeList = eventOutcomeList;
	}
	public String getBreakLockTime() {
		return breakLockTime;
	}
	public void setBreakLockTime(String breakLockTime) {
		this.breakLockTime = breakLockTime;
	}
	public IViewerProperties getIViewerProperties() {
		return iViewerProperties;
	}
	public List<QuickLaunch> getQuickLaunchList() {
		return quickLaunchList;
	}
	public void setQuickLaunchList(List<QuickLaunch> quickLaunchList) {
		this.quickLaunchList = quickLaunchList;
	}
	@Override
	public String toString() {
		return "ProgramXml [name=" + name + ", programCode=" + programCode
				+ ", stnProgramCodes=" + stnProgramCodes
				+ ", eventOutcomeList=" + eventOutcomeList + "]";
	}

	
}
