package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * Class used to store the parameters associated with an item.
 * 
 */
public class ItemParameters implements Serializable
{
    private static final long serialVersionUID = 2376102034209379967L;
    /**
     * The array reference is stored and returned as is, so callers share it.
     */
    private String[] itemKey;
    private String sectionId;
    private String itemTableId;
    /**
     * Defaults to false until it is set.
     */
    private boolean isOperational;
    
    /**
     * Indicates whether or not this item is an operational item.
     * @return the isOperational boolean instance variable.
     */
    public boolean isOperational()
    {
        return isOperational;
    }

    /**
     * Sets the isOperational.
     * @param isOperational The isOperational boolean flag value to set.
     */
    public void setOperational(boolean isOperational)
    {
        this.isOperational = isOperational;
    }

    /**
     * Fetches the unique item id associated with the item table this
     * item belongs to.
     * @return id of item table the item belongs to.
     */
    public String getItemTableId()
    {
        return itemTableId;
    }
    
    /**
     * Sets the unique identifier for the item table the item belongs
     * to.
     * @param itemTableId id of the corresponding ItemTable.
     */
    public void setItemTableId(String itemTableId)
    {
        this.itemTableId = itemTableId;
    }
    
    /**
     * Fetches the section identifier that corresponds to
     * the section this item belongs to.
     * @return section identifier.
     */
    public String getSectionId()
    {
        return sectionId;
    }
    
    /**
     * Sets the section unique identifier.
     * @param sectionId unique section identifier.
     */
    public void setSectionId(String sectionId)
    {
        this.sectionId = sectionId;
    }

    /**
     * Fetches the associated item key.
     * @return associated item key value.
     */
    public String[] getItemKey()
    {
        return itemKey;
    }
    
    /**
     * Sets the associated item key.
     * @param itemKey item key.
     */
    public void setItemKey(String[] itemKey)
    {
        this.itemKey = itemKey;
    }
}
