/*
 * A RefreshPackagesCommand subtype with the same package map, no extra fields and no new
 * behaviour.
 */
package org.synorel.ibt.delivery.cacheproxy.common;

import java.util.HashMap;

public class ReloadPackagesCommand extends RefreshPackagesCommand {
	private static final long serialVersionUID = 1500004228977580064L;

	public ReloadPackagesCommand(HashMap<String, PackageDataCP> packageList) {
		super(packageList);
	}
}
