package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A package of the test code map: whether it is a composite package and its test sets.
 */
public class PackageObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String pkgId;
	private boolean composite;
	private List<String> tssList = new ArrayList<String>();

	public PackageObject(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getPkgId() {
		return pkgId;
	}

	public boolean isComposite() {
		return composite;
	}

	public void setComposite(boolean composite) {
		this.composite = composite;
	}

	public List<String> getTssList() {
		return tssList;
	}

	public void setTssList(List<String> tssList) {
		this.tssList = tssList;
	}
}
