package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemGRIBuilder is the class that implements the builder pattern. It builds
 * test state object at the item level for the delivery engine.
 * 
 */
public class ItemGRIBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = 6871165329215756677L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemGRIBuilder() {
		super();
	}
}
