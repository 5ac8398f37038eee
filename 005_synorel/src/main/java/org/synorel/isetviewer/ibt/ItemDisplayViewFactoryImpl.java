package org.synorel.isetviewer.ibt;

import java.awt.Dimension;

import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.ItemDisplayViewFactory;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewType;

/**
 * This class implements ItemDisplayViewFactory and provides 
 * methods for creating item display views based on the view type.
 */
public final class ItemDisplayViewFactoryImpl implements ItemDisplayViewFactory {
    
	/**
     * Instance of the main display manager.
     */
	private ItemDisplayManager itemDisplayManager;

     /**
     * Parameterless constructor of class.
     */
    public ItemDisplayViewFactoryImpl() {
      
    }
   
    /**
     * This method is used to create an instance of ItemDisplayView based on the
     * view type. 
     * @param viewType
     *            of the type item or popup
     * @param controller
     *            which controls the item
     * @param registry
     *            utility services interface from framework
     * @param dataServices
     *            data services interface from framework
     * @param printMode
     *            whether the item view is in review mode
     * @return a new ItemDisplayView object
     * @throws ViewException 
     *            on unsupported view type, or a popup requested before an item view exists
     */
    @Override
    public ItemDisplayView create(final ViewType viewType, final ItemDisplayController controller,
            final UtilityServices registry, final DataServices dataServices, final boolean printMode) 
            throws ViewException {

        ItemDisplayView display;

        if (viewType == ViewType.ITEM) {
            display = new ItemDisplayManager(controller, dataServices, registry);
            // The latest item view is kept so that later popup views attach to it; creating
            // another item view replaces it.
            this.itemDisplayManager = (ItemDisplayManager) display;
            this.itemDisplayManager.setReviewMode(printMode);
        } else if (viewType == ViewType.POPUP) {
            // A popup needs an item view created earlier by this factory.
            if (getItemDisplayManager() == null) {
                throw new ViewException("Popup view cannot be created without first creating an item view");
            } else {
                display = new PopupDisplayManager(getItemDisplayManager(), controller, dataServices, registry,
                        new Dimension(450, 200));
            }
        } else {
            throw new ViewException("Unsupported view type: " + viewType);
        }
        // Every new view starts hidden, and the caller decides when to show it.
        display.setVisible(false);
        return display;
    }
    
    /**
     * This returns the previously created ItemDisplayManager class.
     * @return ItemDisplayManager the instance of manager
     */
    private ItemDisplayManager getItemDisplayManager() {
        return this.itemDisplayManager;
    }
}
