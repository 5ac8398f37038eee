package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import org.synorel.ibt.delivery.client.view.toolbar.ToolbarNGT;
import org.synorel.ibt.delivery.client.view.toolbar.ToolbarPopupNGT;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.ToolbarViewFactory;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewType;

/**
 * Abstract implementation of the factory that is responsible for creating toolbar views.
 * 
 */
public abstract class AbstractToolbarViewFactory implements ToolbarViewFactory {

    /**
     * Creates the specified toolbar view.
     * 
     * @param viewType the view type.
     * @param controller the toolbar controller.
     * @param utilityServices the client event handling services.
     * @param dataServices the client data services.
     * @return the toolbar view.
     * @throws ViewException if <code>viewType</code> represents an unknown view type or the
     * toolbar view cannot be created.
     */
    @Override
	public ToolbarView create(final ViewType viewType, final ToolbarController controller,
            final UtilityServices utilityServices, final DataServices dataServices)
            throws ViewException {
        // Assigned once in each supported branch; any other type throws before it is used.
        final ToolbarView view;

        if (viewType == ViewType.ITEM) {
            try {
                // ITEM and POPUP toolbars get the same fonts and colors from the subclass, in the
                // same order.
                view = new ToolbarNGT(controller, utilityServices, dataServices,
                        getLargeFont(), getMediumFont(), getSmallFont(), getTimeFont(),
                        getNavigationMenuFont(), getLeftGradientColor(), getRightGradientColor(),
                        getTextColor(), getTextShadowColor());
            } catch (ToolbarException e) {
                // Only the ITEM constructor declares ToolbarException; the POPUP constructor is
                // called without a try block.
                throw new ViewException("Failed to create toolbar view: " + viewType, e);
            }
        } else if (viewType == ViewType.POPUP) {
            view = new ToolbarPopupNGT(controller, utilityServices, dataServices,
            		getLargeFont(), getMediumFont(), getSmallFont(), getTimeFont(),
                    getNavigationMenuFont(), getLeftGradientColor(), getRightGradientColor(),
                    getTextColor(), getTextShadowColor());
        } else {
            throw new ViewException("Unsupported view type: " + viewType);
        }

        // Every view is returned hidden, so the caller decides when it appears.
        view.setVisible(false);

        return view;
    }

    /**
     * Gets the background color for toolbar views.
     * 
     * @return the background color.
     */
    protected abstract Color getLeftGradientColor();

    /**
     * Gets the foreground color for toolbar views.
     * 
     * @return the foreground color.
     */
    protected abstract Color getRightGradientColor();

    /**
     * Gets the border color for toolbar views.
     * 
     * @return the border color.
     */
    protected abstract Color getTextColor();

    /**
     * Gets the accent color for toolbar views.
     * 
     * @return the accent color.
     */
    protected abstract Color getTextShadowColor();

    /**
     * Gets the small font for toolbar views.
     * 
     * @return the small font.
     */
    protected abstract Font getSmallFont();

    /**
     * Gets the medium font for toolbar views.
     * 
     * @return the medium font.
     */
    protected abstract Font getMediumFont();

    /**
     * Gets the large font for toolbar views.
     * 
     * @return the large font.
     */
    protected abstract Font getLargeFont();

    /**
     * Gets the bold font for toolbar views.
     * 
     * @return the bold font.
     */
    protected abstract Font getTimeFont();

    /**
     * Gets the label font for toolbar views.
     * 
     * @return the label font.
     */
    protected abstract Font getNavigationMenuFont();

}
