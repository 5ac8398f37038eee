/*
 * Wraps a single int version id, set once in the constructor and read through getVersionId, with
 * no range check.
 */
package org.synorel.ibt.utilities.common.request;

public class GetApplicationVersion extends RequestBase {
	private static final long serialVersionUID = 704111454345849360L;
	
	private int versionId;
	
	public GetApplicationVersion(int versionId) {
		this.versionId = versionId;
	}
	
	public int getVersionId() {
		return versionId;
	}
}
