package org.synorel.mst.componentdata;

import java.io.Serializable;
import java.util.Objects;

/**
 * The key of an admin control definition (ACD) in a cache: the package or test set, and the
 * admin code.
 */
public class ACDKey implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String pkgId;
	private final String adminCode;

	public ACDKey(String pkgId, String adminCode) {
		this.pkgId = pkgId;
		this.adminCode = adminCode;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getAdminCode() {
		return adminCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ACDKey)) {
			return false;
		}
		ACDKey other = (ACDKey) obj;
		return Objects.equals(pkgId, other.pkgId) && Objects.equals(adminCode, other.adminCode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pkgId, adminCode);
	}

	@Override
	public String toString() {
		return pkgId + "/" + adminCode;
	}
}
