package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.List;

/**
 * The packages loaded on one master server, and whether they could be read.
 */
public class PackageSummaryData implements Serializable {
	private static final long serialVersionUID = 94987088909945160L;

	private String url;
	private List<PackageAdminData> masterPackageList;
	private boolean processFlag;

	public PackageSummaryData(String url, List<PackageAdminData> masterPackageList, boolean processFlag) {
		this.url = url;
		this.masterPackageList = masterPackageList;
		this.processFlag = processFlag;
	}

	public String getUrl() {
		return url;
	}

	public List<PackageAdminData> getMasterPackageList() {
		return masterPackageList;
	}

	public void setMasterPackageList(List<PackageAdminData> masterPackageList) {
		this.masterPackageList = masterPackageList;
	}

	public void setProcessFlag(boolean processFlag) {
		this.processFlag = processFlag;
	}

	@Override
	public String toString() {
		return "PackageSummaryData [" + url + ", " + processFlag + ", "
				+ (masterPackageList == null ? "null" : String.valueOf(masterPackageList.size())) + "]";
	}
}
