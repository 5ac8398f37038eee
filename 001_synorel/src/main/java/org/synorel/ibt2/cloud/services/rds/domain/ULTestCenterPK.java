package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * The key of a test center row: the school id.
 */
public class ULTestCenterPK implements Serializable {

	private static final long serialVersionUID = 1L;
	private String schoolId;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public ULTestCenterPK() {
	}

	public ULTestCenterPK(String schoolId) {
		this.schoolId = schoolId;
	}

}
