package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import org.synorel.calculator.CalculatorListener;
import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewContainerController;
import org.synorel.ibt.plugin.client.ViewContainerFactory;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewService;
import org.synorel.ibt.plugin.client.ViewType;

/**
 * Abstract implementation of the factory that is responsible for creating view containers.
 * 
 */
public abstract class AbstractViewContainerFactory implements ViewContainerFactory {

    /**
     * Holds the most recent ITEM container. POPUP containers and the view service use it, so the
     * ITEM type must be created first.
     */
    private ItemViewContainer itemViewContainer;
    
    /**
     * Creates the specified view container.
     * 
     * @param viewType the view type.
     * @param controller the view container controller.
     * @param toolbarView the toolbar view.
     * @param itemDisplayView the item view.
     * @param utilityServices the client event handling services.
     * @param calcListener the calculator listener.
     * @return the view container.
     * @throws ViewException if <code>viewType</code> represents an unsupported view type or the
     * item view container cannot be created.
     */
    @Override
	public ViewContainer create(final ViewType viewType,
    		final ViewContainerController controller,
    		final ToolbarView toolbarView, final ItemDisplayView itemDisplayView, 
    		final UtilityServices utilityServices, final CalculatorListener calcListener) throws ViewException {
    	
        final ViewContainer container;

        if (viewType == ViewType.ITEM) {
            try {
            	// The native library is loaded before the ITEM container is built; a load failure
            	// is wrapped in the same ViewException.
            	Native.loadLibrary();
                container = new ItemViewContainer(controller, toolbarView, itemDisplayView, utilityServices,
                        getBodyFont(),calcListener, createSchemeInfo());          
            	// Kept so that later POPUP containers and createViewService can use it.
            	this.itemViewContainer =  (ItemViewContainer)container;   
            	
            } catch (Exception e) {
                throw new ViewException("Failed to create view container: " + viewType, e);
            }
        } else if (viewType == ViewType.POPUP) {
        	// If no ITEM container has been created yet, null is passed here.
        	container = new PopupViewContainer(getItemViewContainer(), 
        			controller, toolbarView, itemDisplayView, utilityServices,
        			getAccentColor(), getLightColor(), getHeadingFont(), getBodyFont(), 
        			getTitleColor(), getDarkColor());
        } else {
            throw new ViewException("Unsupported view type: " + viewType);
        }
        // Containers, like toolbar views, are returned hidden.
        container.setVisible(false);
        
        return container;
    }

    /**
     * Creates the view service.
     *
     * @return the view service.
     * @throws ViewException if the ITEM view container has not been created yet.
     */
	public ViewService createViewService() throws ViewException {
		
		ViewService rtnViewService = null;
		
		if (this.getItemViewContainer() == null) {
			// Without this check the service would be built around a null container.
			throw new ViewException("ITEM view must be created before the ViewService");	
		}
		
		rtnViewService = new ViewServiceImpl(this.getItemViewContainer());
		
		return rtnViewService;
	}

    /**
     * Gets the label font for view containers.
     * 
     * @return the label font.
     */
    protected abstract Font getHeadingFont();

    /**
     * Gets the item font for view containers.
     * 
     * @return the item font.
     */
    protected abstract Font getBodyFont();

    /**
     * Gets the background color for view containers.
     * 
     * @return the background color.
     */
    protected abstract Color getTitleColor();

    /**
     * Gets the foreground color for view containers.
     * 
     * @return the foreground color.
     */
    protected abstract Color getDarkColor();

    /**
     * Gets the border color for view containers.
     * 
     * @return the border color.
     */
    protected abstract Color getLightColor();

    /**
     * Gets the accent color for view containers.
     * 
     * @return the accent color.
     */
    protected abstract Color getAccentColor();
    
    /**
     * Gets the SchemeInfo object used by the Calculator.
     * 
     * @return the SchemeInfo object
     */
    protected abstract SchemeInfo createSchemeInfo();

	/**
	 * @return the itemViewContainer
	 */
	public ItemViewContainer getItemViewContainer() {
		return this.itemViewContainer;
	}

}
