package org.synorel.ibt2.model;

import java.util.Map;

/**
 * The content of an item with the resources it depends on, by component id, as the test content
 * service returns it.
 */
public class ItemContentResponse extends SimpleItemContentResponse {

	private static final long serialVersionUID = 1L;
	private final Map<String, ItemDependencyData> dependencies;

	public ItemContentResponse(String packageId, String componentId, String content,
			Map<String, ItemDependencyData> dependencies) {
		super(packageId, componentId, content);
		this.dependencies = dependencies;
	}

	public Map<String, ItemDependencyData> getDependencies() {
		return dependencies;
	}
}
