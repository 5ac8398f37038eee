package org.synorel.ibt.plugin.client;

/**
 * Holds the requested attributes of a toolbar element
 * so they can be sent to the view together.
 */
public interface ToolbarElementAttributes {
    /**
     * Returns the ToolbarElement.
     * @return the ToolbarElement value for this ToolbarElementAttributes instance
     */
    public ToolbarElement getToolbarElement();

    /**
     * Returns the visible Boolean for the toolbar element
     * @return the boolean value of visible
     */
    public Boolean isVisible();

    /**
     * Returns the enabled Boolean of the toolbar element
     * @return the boolean value for enabled
     */
    public Boolean isEnabled();

    /**
     * Returns the text of the toolbar element
     * @return the text value for the toolbar element
     */
    public String getText();

    /**
     * Gets the ordered list of icons in the element
     * @return the list of icon names as strings
     */
    public String[] getIconNames();

}
