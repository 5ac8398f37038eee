/*
 * Names an instance and a package with an optional test set id, and implements PackageRequestIF
 * through getPkgId.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetBlockForm extends RequestBase implements PackageRequestIF { 
	private static final long serialVersionUID = 2598712887651349087L;

	private String instance;
	private String pkgId;
	private String testSetId;
	
	public GetBlockForm(String instance, String pkgId, String testSetId) {
		this.instance = instance;
		this.pkgId = pkgId;
		this.testSetId = testSetId;
	}
	
	/**
	 * Leaves testSetId null, so getTestSetId returns null; the arg-prefixed parameters fill the
	 * same fields as the three-argument constructor.
	 */
	public GetBlockForm(String argInstance, String argPkgId) {
		this.instance = argInstance;
		this.pkgId = argPkgId;
	}
	
	public String getInstance() {
		return instance;
	}
	
	@Override
	public String getPkgId() {
		return pkgId;
	}
	
	public String getTestSetId() {
		return testSetId;
	}
}
