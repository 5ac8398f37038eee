package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;

/**
 * Each component and its dependents being sent to the client will be acting as
 * wrapper object of this class.
 */
public class CacheCompData implements Serializable
{

    private static final long serialVersionUID = 7075483044600537598L;

    private DependencyData dependencyData;

    private int sequence;

    /**
     * Holds CacheIndexData entries with no duplicate (item, inst) pairs; the list is raw-typed, so
     * the casts below depend on that.
     */
    private ArrayList cacheIndexList = new ArrayList();

    /**
     * @param dependencyData dependency data being wrapped
     */
    public CacheCompData(DependencyData dependencyData)
    {
        this.dependencyData = dependencyData;
        // Seeds the list with the wrapped dependency's own position; a null dependencyData throws
        // here.
        addCacheIndex(dependencyData.getItemIndex(), dependencyData
                .getInstIndex());
    }

    /**
     * @return Returns the dependencyData.
     */
    public DependencyData getDependencyData()
    {
        return dependencyData;
    }

    /**
     * @param itemIndex Index of item that uses this data
     * @param instIndex Index of instructional item whose first appearance is
     *            related to this data
     */
    public void addCacheIndex(int itemIndex, int instIndex)
    {
        int i = 0;
        // Linear search for an existing identical pair; i ends at size() only when there is no
        // match.
        for (i = 0; i < cacheIndexList.size(); i++)
        {
            CacheIndexData data = (CacheIndexData)cacheIndexList.get(i);
            if (data.getItemIndex() == itemIndex
                    && data.getInstIndex() == instIndex)
            {
                break;
            }
        }
        // Adds the pair only if it is new, so adding it again does nothing.
        if (i >= cacheIndexList.size())
        {
            cacheIndexList.add(new CacheIndexData(itemIndex, instIndex));
        }
    }// addCacheIndex

    /**
     * Determines whether this data should be cached for the given starting
     * item and instructional item index
     *
     * @param startItemIndex item index to check whether caching is needed
     * @param startInstIndex instructional item index, compared when the item
     *            index matches
     * @return true if caching is needed
     */
    public boolean isCacheDataNeeded(int startItemIndex, int startInstIndex)
    {
        // Determine if caching should be done
        boolean isCacheDataNeeded = false;
        // True if any recorded use is at or after the start position, ordered by item, then inst.
        // Example: start (5, 2) matches (6, 0) or (5, 2) but not (5, 1). An empty list gives
        // false.
        for (int i = 0; i < cacheIndexList.size(); i++)
        {
            CacheIndexData data = (CacheIndexData)cacheIndexList.get(i);
            if (data.getItemIndex() > startItemIndex
                    || (data.getItemIndex() == startItemIndex && data
                            .getInstIndex() >= startInstIndex))
            {
                isCacheDataNeeded = true;
                break;
            }
        }
        return isCacheDataNeeded;
    }

    /**
     * Determines whether the dependent of the component should be cached if the
     * given item is starting item of a section. If so, return true.
     *
     * @param sectionStartItemIndex item index to check whether caching is
     *            needed
     * @return true if caching is needed.
     */
    public boolean isCacheDataNeededSectionStartItem(int sectionStartItemIndex)
    {
        // Determine if caching should be done
        boolean isCacheDataNeeded = false;
        for (int i = 0; i < cacheIndexList.size(); i++)
        {
            CacheIndexData data = (CacheIndexData)cacheIndexList.get(i);
            // Only the item index is compared; inst index is ignored.
            if (data.getItemIndex() == sectionStartItemIndex)
            {
                isCacheDataNeeded = true;
                break;
            }
        }
        return isCacheDataNeeded;
    }

    /**
     * @return sequence
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * @param sequence sequence
     */
    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * @return sectionNum
     */
    public int getSectionNum()
    {
        return dependencyData.getSectionNum();
    }

    /**
     * @return Gets itemIndex
     */
    public int getItemIndex()
    {
        return dependencyData.getItemIndex();
    }

    /**
     * @return Gets instIndex
     */
    public int getInstIndex()
    {
        return dependencyData.getInstIndex();
    }

    /**
     * Returns the value shown in the given column.
     *
     * @param colIndex column index
     * @return value at index
     */
    public Object getValueAt(int colIndex)
    {
        // Table column mapping: 0 sequence, 1 comp id, 2 item index, 3 inst index, 4 section, 5
        // the row object itself; any other index gives "".
        switch (colIndex)
        {
            case 0:
                return new Integer(sequence);

            case 1:
                return dependencyData.getCompId();

            case 2:
                return new Integer(getItemIndex());

            case 3:
                return new Integer(getInstIndex());

            case 4:
                return new Integer(getSectionNum());

            case 5:
                return this;
        }
        return "";
    } // getValueAt

    /**
     * Returns string representation of current status.
     *
     * @return string representation of current status
     */
    @Override
    public String toString()
    {
        // One line per display component with compressed, uncompressed and encrypted sizes; null
        // display data gives "".
        DisplayComp[] dispComp = dependencyData.getDisplayData();
        if (dispComp != null)
        {
            String text = "";
            for (int i = 0; i < dispComp.length; i++)
            {
                text = text + dispComp[i].getCompId() + ", "
                        + dispComp[i].getName() + ", C="
                        + dispComp[i].getCompressedSize() + ", U="
                        + dispComp[i].getUnCompressedSize() + ", E="
                        + dispComp[i].getEncryptedSize() + " \n";
            }
            // Drop the trailing " \n" separator
            return text.isEmpty() ? text : text.substring(0, text.length() - 2);
        }
        else
        {
            return "";
        }
    } // toString

    /**
     * Sort the cacheIndexList by item index, then by instructional item index.
     */
    public void sortIndexList()
    {
        // Sort in ascending order
        Collections.sort(cacheIndexList, new Comparator()
        {
            @Override
            public int compare(Object obj1, Object obj2)
            {
                CacheIndexData data1 = (CacheIndexData)obj1;
                CacheIndexData data2 = (CacheIndexData)obj2;
                final int itemValue = new Integer(data1.getItemIndex())
                        .compareTo(new Integer(data2.getItemIndex()));
                if (itemValue != 0)
                {
                    return itemValue;
                }
                return new Integer(data1.getInstIndex())
                        .compareTo(new Integer(data2.getInstIndex()));
            }
        });
    } // sortIndexList

    /**
     * @return Returns the array list of cacheIndexData
     */
    public ArrayList getCacheIndexList()
    {
        // Returns the live list; changes by callers affect this object.
        return cacheIndexList;
    }

    /**
     * An immutable (item index, inst index) pair; it has no equals, so duplicates are found by
     * comparing fields.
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
}
