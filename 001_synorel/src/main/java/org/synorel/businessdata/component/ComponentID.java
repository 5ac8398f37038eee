package org.synorel.businessdata.component;

/**
 * A 23-character component id of the package database, parsed by the id rules of
 * {@link org.synorel.isetviewer.ibt.ComponentID}, reporting bad ids as ComponentIDException.
 */
public class ComponentID {

    private final org.synorel.isetviewer.ibt.ComponentID id;

    public ComponentID(String componentId) throws ComponentIDException {
        try {
            id = new org.synorel.isetviewer.ibt.ComponentID(componentId);
        } catch (Exception e) {
            throw new ComponentIDException("Invalid component ID: " + componentId, e);
        }
    }

    /**
     * @return the id without its three-digit version
     */
    public static String getChopVersion(String componentId) throws ComponentIDException {
        try {
            return org.synorel.isetviewer.ibt.ComponentID.getChopVersion(componentId);
        } catch (Exception e) {
            throw new ComponentIDException("Invalid component ID: " + componentId, e);
        }
    }

    /**
     * @return this id without its three-digit version
     */
    public String getChopVersion() throws ComponentIDException {
        return getChopVersion(id.getID());
    }

    /** Whether the id's type is one that holds an item (and its child components). */
    public boolean isValidItemParent() {
        return id.isValidItemParent();
    }
}
