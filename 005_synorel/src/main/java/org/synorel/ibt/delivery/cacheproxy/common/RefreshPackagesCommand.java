package org.synorel.ibt.delivery.cacheproxy.common;

import java.util.HashMap;

/**
 * Used to tell CP which media packages the test needs for a particular group.
 * 
 */
public class RefreshPackagesCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private static final long serialVersionUID = -607222703670294672L;
	/**
	 * This reference is shared with the caller, not copied, so later changes to the caller's map
	 * are visible here.
	 */
	private HashMap<String, PackageDataCP> packageList;

	/********************************************
	 * Methods
	 ********************************************/
	/**
	 * Constructor
	 * 
	 * @param packageList
	 *            - map of the packages which the test is
	 *            expecting to be installed, keyed on the package name
	 */
	public RefreshPackagesCommand(HashMap<String, PackageDataCP> packageList) {
		super();
		this.packageList = packageList;
	}

	/**
	 * Returns package list associated with this command. List is keyed on the package name.
	 * @return package list associated with this command.
	 */
	public HashMap<String, PackageDataCP> getPackageList() {
		return this.packageList;
	}

	/**
	 * Has no effect. The receiver reads the package list and acts on it.
	 */
	@Override
	public void execute() {
		// Not used
	}
}
