package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * A row of the cloud (RDS) database.
 */
public class ULTestCenter implements Serializable {

	private static final long serialVersionUID = 1L;
	private int locationTypeType;
	private ULTestCenterPK pK;
	private String ppv;

	public int getLocationTypeType() {
		return locationTypeType;
	}

	public void setLocationTypeType(int locationTypeType) {
		this.locationTypeType = locationTypeType;
	}

	public ULTestCenterPK getPK() {
		return pK;
	}

	public void setPK(ULTestCenterPK pK) {
		this.pK = pK;
	}

	public String getPpv() {
		return ppv;
	}

	public void setPpv(String ppv) {
		this.ppv = ppv;
	}
}
