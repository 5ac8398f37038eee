package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemPRIBuilder is the class that implements the builder pattern. It builds
 * test state object at the item level for the delivery engine.
 * 
 */
public class ItemPRIBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = -4617184374517833640L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemPRIBuilder() {
		super();
	}
}
