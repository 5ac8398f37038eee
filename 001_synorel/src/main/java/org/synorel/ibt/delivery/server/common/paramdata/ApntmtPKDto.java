/*
 * Serializable two-part key made of an appointment number and a registration system id, with
 * value-based equals and hashCode.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class ApntmtPKDto implements Serializable {
	private static final long serialVersionUID = -4133081191754222072L;
	private String apntmtNo;
	private String regSysId;

	public ApntmtPKDto() {}
	public ApntmtPKDto(String apntmtNo, String regSysId) {
		this.apntmtNo = apntmtNo;
		this.regSysId = regSysId;
	}

	public String getApntmtNo() {
		return apntmtNo;
	}

	public void setApntmtNo(String apntmtNo) {
		this.apntmtNo = apntmtNo;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	@Override
	public int hashCode() {
		// Adds the two string hashes, with null counting as 0. For example, apntmtNo "A" with a
		// null regSysId gives 65. Because the fields are mutable, changing them after the object
		// is used as a map key breaks lookup.
		int hash = 0;
		hash += (apntmtNo != null ? apntmtNo.hashCode() : 0);
		hash += (regSysId != null ? regSysId.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// Also returns false for null. Each field is compared null-safely, so two nulls in the
		// same field count as equal.
		if (!(object instanceof ApntmtPKDto)) {
			return false;
		}
		ApntmtPKDto other = (ApntmtPKDto) object;
		if ((this.apntmtNo == null && other.apntmtNo != null) || (this.apntmtNo != null && !this.apntmtNo.equals(other.apntmtNo))) {
			return false;
		}
		if ((this.regSysId == null && other.regSysId != null) || (this.regSysId != null && !this.regSysId.equals(other.regSysId))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("a.ApntmtPK[ apntmtNo=").append(apntmtNo).append(", regSysId=").append(regSysId).append(" ]")
				.toString();
	}

}
