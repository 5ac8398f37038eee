package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;

/**
 * CacheCompData is used to keep track of related data to
 * be cached prior to the next item being cached.
 * 
 */
public class CacheCompData implements Serializable
{
    private static final long serialVersionUID = 7075483044600537598L;
    // contains related cache component data
    // (assets/response templates)
    private DependencyData dependencyData;
    
    // list of item/inst indexes for which the related data
    // should be cached
    private ArrayList cacheIndexList = new ArrayList();
 
    // sequence in which to load data
    private int sequence;
    
    /**
     * The component's own item and instance index is always the first entry in the index list.
     * dependencyData must not be null.
     */
    public CacheCompData(DependencyData dependencyData)
    {
        this.dependencyData = dependencyData;    
        addCacheIndex(dependencyData.getItemIndex(),
                dependencyData.getInstIndex());
    }
    
    /**
     * Get depend data for cache component
     * @return DependencyData
     */
    public DependencyData getDependencyData()
    {
        return dependencyData;
    }

    /**
     * Populate list of indexes for which this component
     * should be cached.
     * @param itemIndex item index
     * @param instIndex instance index
     */
    public void addCacheIndex(int itemIndex, int instIndex)
    {
        boolean foundIndex = false;
        int i;
        // first make sure it isn't already in the list
        for (i = 0; i < cacheIndexList.size(); i++)
        {
            CacheIndexData cacheData = (CacheIndexData)cacheIndexList.get(i);
            if ((cacheData.getItemIndex() == itemIndex) &&
                    (cacheData.getInstIndex() == instIndex))
            {
                foundIndex = true;
                break;
            }
        }        
        // The index reaches the list size only when no match stopped the loop early, so this test
        // means "not found".
        if (i >= cacheIndexList.size())
        {
            cacheIndexList.add(new CacheIndexData(itemIndex, instIndex));
        }       
    }
    
    /**
     * Is this cache data needed by the item index sent in.
     * @param itemIndex item index
     * @param instIndex instance index
     * @return boolean
     */
    public boolean isCacheDataNeeded(int itemIndex, int instIndex)
    {        
        for (int i = 0; i < cacheIndexList.size(); i++)
        {
            CacheIndexData cacheData = (CacheIndexData)cacheIndexList.get(i);            
            if (cacheData.getItemIndex() > itemIndex) 
            {
                return true;
            } else if ((cacheData.getItemIndex() == itemIndex) &&
                    (cacheData.getInstIndex() >= instIndex))
            {            
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check if this cache component should be loaded in conjunction with
     * the first item/instance in this section.
     * @param itemIndex - first item index in section
     * @return boolean
     */
    public boolean isCacheDataNeededSectionStartItem(int itemIndex)
    {
        for (int i = 0; i < cacheIndexList.size(); i++)
        {
            if (((CacheIndexData)cacheIndexList.get(i)).getItemIndex() == itemIndex)
            {
                return true;  
            }
        }
        return false;
    }
    
    /**
     * Get sequence of rows
     * @return int
     */
    public int getSequence()
    {
        return sequence;
    }
    
    /**
     * Set the sequence
     * @param sequence sequence
     */
    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Fetches the section number associated with this
     * CacheCompData.
     * @return section number
     */
    public int getSectionNum()
    {
        return dependencyData.getSectionNum();
    }
   
    /**
     * Get item index
     * @return int
     */
    public int getItemIndex()
    {
        return dependencyData.getItemIndex();
    }
    
    /**
     * Get instance index
     * @return int
     */
    public int getInstIndex()
    {
        return dependencyData.getInstIndex();
    }
    
    /**
     * Gets the data value for the column with the sent in index.
     * @param colIndex index of interest.
     * @return value at index.
     */
    public Object getValueAt(int colIndex)
    {
        Object returnVal = "";
        
        switch (colIndex)
        {
        case 0: // sequence
            returnVal = new Integer(sequence);
            break;
        case 1: // component id
            returnVal = dependencyData.getCompId();
            break;
        case 2: // item index
            returnVal = new Integer(getItemIndex());
            break;
        case 3: // instance index
            returnVal = new Integer(getInstIndex());
            break;
        case 4: // section number
            returnVal = new Integer(getSectionNum());
            break;
        case 5: // display info
            returnVal = this;
            break;
        default: // don't care about this column; no op
            break; 
        }       
        return returnVal;
    }

    /**
     * toString for this object
     */
    public String toString()
    {
        // One line per display component. The last two characters, the trailing " \n", are cut
        // off. An empty display array yields an empty string.
        String retVal = "";
        DisplayComp[] displayInfo = dependencyData.getDisplayData();
        if (displayInfo!= null && displayInfo.length > 0)
        {
            for (int i = 0; i < displayInfo.length; i++)
            {
                retVal = retVal + displayInfo[i].getCompId() + ", " +
                         displayInfo[i].getName() + ", " + 
                         "C=" + displayInfo[i].getCompressedSize() + ", " +
                         "U=" + displayInfo[i].getUnCompressedSize() + ", " +
                         "E=" + displayInfo[i].getEncryptedSize()  + " \n";
            }
            retVal = retVal.substring(0, retVal.length() - 2);
        }
        return retVal;
    }
    
    /**
     * Sorts the indices associated with this component in ascending order,
     * by item index and then by instance index.
     */
    public void sortIndexList()
    {
        Collections.sort(cacheIndexList, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                Integer i1, i2;
                int result = 0;
                CacheIndexData c1 = (CacheIndexData) o1;
                CacheIndexData c2 = (CacheIndexData) o2;
                i1 = new Integer(c1.getItemIndex());
                i2 = new Integer(c2.getItemIndex());
                result = i1.compareTo(i2);
                if (result == 0) 
                {
                    i1 = new Integer(c1.getInstIndex());
                    i2 = new Integer(c2.getInstIndex());
                    result = i1.compareTo(i2);
                }
                return result;
            }
        });
    }
    
    /**
     *  used to hold index information for this cache component
     */
    public static class CacheIndexData implements Serializable
    {
        private int itemIndex;
        private int instIndex;
        
        public CacheIndexData(int itemIndex, int instIndex)
        {
            this.itemIndex = itemIndex;
            this.instIndex = instIndex;
        }
        
        public int getItemIndex()
        {
            return itemIndex;
        }
        
        public int getInstIndex()
        {
            return instIndex;
        }        
    }
    
    /**
     * Returns the cacheIndexList associated with this object.
     * @return the cacheIndexList instance variable.
     */
    public ArrayList getCacheIndexList()
    {
        // Returns the live list rather than a copy.
        return cacheIndexList;
    }
}
