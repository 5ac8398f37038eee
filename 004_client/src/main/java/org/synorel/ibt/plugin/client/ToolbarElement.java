package org.synorel.ibt.plugin.client;

/**
 * <p>Identifies a toolbar element.</p>
 */
public interface ToolbarElement {
    /**
     * Returns the toolbar element ID value for the ToolbarElement
     * @return the toolbar element ID
     */
    public int getId();

}
