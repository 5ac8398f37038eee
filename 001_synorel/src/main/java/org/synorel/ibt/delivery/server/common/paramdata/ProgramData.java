package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * The program specific files loaded for one program code (AIDI lists, client external data, policy screens, form and AU blocking), with their load and modify times.
 */
public class ProgramData implements Serializable {
	private static final long serialVersionUID = 657952026963516148L;

	private String programCode;
	private String fileName;
	private String AIDIFileName;
	private long AIDILoadTime;
	private long AIDIModifyTime;
	private String clientExtDataFileName;
	private long clientExtDataLoadTime;
	private long clientExtDataModifiedTime;
	private String policyScreenFileName;
	private long policyScreenLoadTime;
	private long policyScreenModifiedTime;
	private String formBlockFileName;
	private long formBlockLoadTime;
	private long formBlockModifiedTime;
	private String auBlockFileName;
	private long auBlockLoadTime;
	private long auBlockModifiedTime;

	public ProgramData(String programCode) {
		this.programCode = programCode;
	}

	public String getProgramCode() {
		return programCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAIDIFileName() {
		return AIDIFileName;
	}

	public void setAIDIFileName(String AIDIFileName) {
		this.AIDIFileName = AIDIFileName;
	}

	public long getAIDILoadTime() {
		return AIDILoadTime;
	}

	public void setAIDILoadTime(long AIDILoadTime) {
		this.AIDILoadTime = AIDILoadTime;
	}

	public long getAIDIModifyTime() {
		return AIDIModifyTime;
	}

	public void setAIDIModifyTime(long AIDIModifyTime) {
		this.AIDIModifyTime = AIDIModifyTime;
	}

	public String getClientExtDataFileName() {
		return clientExtDataFileName;
	}

	public void setClientExtDataFileName(String clientExtDataFileName) {
		this.clientExtDataFileName = clientExtDataFileName;
	}

	public long getClientExtDataLoadTime() {
		return clientExtDataLoadTime;
	}

	public void setClientExtDataLoadTime(long clientExtDataLoadTime) {
		this.clientExtDataLoadTime = clientExtDataLoadTime;
	}

	public long getClientExtDataModifiedTime() {
		return clientExtDataModifiedTime;
	}

	public void setClientExtDataModifiedTime(long clientExtDataModifiedTime) {
		this.clientExtDataModifiedTime = clientExtDataModifiedTime;
	}

	public String getPolicyScreenFileName() {
		return policyScreenFileName;
	}

	public void setPolicyScreenFileName(String policyScreenFileName) {
		this.policyScreenFileName = policyScreenFileName;
	}

	public long getPolicyScreenLoadTime() {
		return policyScreenLoadTime;
	}

	public void setPolicyScreenLoadTime(long policyScreenLoadTime) {
		this.policyScreenLoadTime = policyScreenLoadTime;
	}

	public long getPolicyScreenModifiedTime() {
		return policyScreenModifiedTime;
	}

	public void setPolicyScreenModifiedTime(long policyScreenModifiedTime) {
		this.policyScreenModifiedTime = policyScreenModifiedTime;
	}

	public String getFormBlockFileName() {
		return formBlockFileName;
	}

	public void setFormBlockFileName(String formBlockFileName) {
		this.formBlockFileName = formBlockFileName;
	}

	public long getFormBlockLoadTime() {
		return formBlockLoadTime;
	}

	public void setFormBlockLoadTime(long formBlockLoadTime) {
		this.formBlockLoadTime = formBlockLoadTime;
	}

	public long getFormBlockModifiedTime() {
		return formBlockModifiedTime;
	}

	public void setFormBlockModifiedTime(long formBlockModifiedTime) {
		this.formBlockModifiedTime = formBlockModifiedTime;
	}

	public String getAuBlockFileName() {
		return auBlockFileName;
	}

	public void setAuBlockFileName(String auBlockFileName) {
		this.auBlockFileName = auBlockFileName;
	}

	public long getAuBlockLoadTime() {
		return auBlockLoadTime;
	}

	public void setAuBlockLoadTime(long auBlockLoadTime) {
		this.auBlockLoadTime = auBlockLoadTime;
	}

	public long getAuBlockModifiedTime() {
		return auBlockModifiedTime;
	}

	public void setAuBlockModifiedTime(long auBlockModifiedTime) {
		this.auBlockModifiedTime = auBlockModifiedTime;
	}
}
