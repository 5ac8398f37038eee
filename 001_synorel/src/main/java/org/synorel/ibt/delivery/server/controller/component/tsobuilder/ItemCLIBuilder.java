package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemCLIBuilder is the class that implements the builder pattern. It builds
 * test state object at the item level for the delivery engine.
 * 
 */
public class ItemCLIBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = 458638894545395117L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemCLIBuilder() {
		super();
	}

}
