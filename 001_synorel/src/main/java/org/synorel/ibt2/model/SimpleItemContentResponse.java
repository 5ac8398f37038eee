package org.synorel.ibt2.model;

import java.io.Serializable;

/**
 * The content of one component of a package, as the test content service returns it.
 */
public class SimpleItemContentResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String packageId;
	private final String componentId;
	private final String content;

	public SimpleItemContentResponse(String packageId, String componentId, String content) {
		this.packageId = packageId;
		this.componentId = componentId;
		this.content = content;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getContent() {
		return content;
	}
}
