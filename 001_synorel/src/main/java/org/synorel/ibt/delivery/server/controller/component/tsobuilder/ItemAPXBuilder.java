package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemAPXBuilder is the class that implements the builder pattern. It builds
 * test state object at the item level for the delivery engine.
 *
 */
public class ItemAPXBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = -6797464392495584746L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemAPXBuilder() {
		super();
	}
}
