/*
 * Creates one item display, one toolbar and one view container controller when constructed, and
 * its getters return those same instances. The view container controller is built from the toolbar
 * controller, so that field must stay a ToolbarControllerImpl and be declared before it.
 */
package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ViewContainerController;

public class Controller {

	private ItemDisplayController itemDisplayController = new ItemDisplayControllerImpl();
	private ToolbarController toolbarController = new ToolbarControllerImpl();
	private ViewContainerController viewContainerController = new ViewContainerControllerImpl((ToolbarControllerImpl) toolbarController);
	
	public Controller() {}
	
	/**
	 * @return the itemDisplayController
	 */
	public ItemDisplayController getItemDisplayController() {
		return itemDisplayController;
	}
	
	/**
	 * @return the toolbarController
	 */
	public ToolbarController getToolbarController() {
		return toolbarController;
	}
	/**
	 * @return the viewContainerController
	 */
	public ViewContainerController getViewContainerController() {
		return viewContainerController;
	}	
}
