package org.synorel.ibt2.common.model;

import java.io.Serializable;

/**
 * What differs between the cloud and the local package admin data: the ACD, the admin data, the
 * content file or the package file.
 */
public class AdmCompareResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean updateACD;
	private boolean updateAdm;
	private boolean updateCfile;
	private boolean updatePfile;

	public boolean isUpdateACD() {
		return updateACD;
	}

	public void setUpdateACD(boolean updateACD) {
		this.updateACD = updateACD;
	}

	public boolean isUpdateAdm() {
		return updateAdm;
	}

	public void setUpdateAdm(boolean updateAdm) {
		this.updateAdm = updateAdm;
	}

	public boolean isUpdateCfile() {
		return updateCfile;
	}

	public void setUpdateCfile(boolean updateCfile) {
		this.updateCfile = updateCfile;
	}

	public boolean isUpdatePfile() {
		return updatePfile;
	}

	public void setUpdatePfile(boolean updatePfile) {
		this.updatePfile = updatePfile;
	}

	@Override
	public String toString() {
		return "ACD=" + updateACD + ", admin=" + updateAdm + ", cfile=" + updateCfile + ", pfile=" + updatePfile;
	}
}
