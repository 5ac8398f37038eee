package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemTELBuilder is the class that implements the builder pattern. It builds
 * test state object at the item level for the delivery engine.
 * 
 */
public class ItemTELBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = -1661915060898424193L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemTELBuilder() {
		super();
	}
}
