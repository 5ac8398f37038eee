/*
 * Stores paired raw and scale score ids in two parallel arrays; setCount must be called first,
 * because it allocates both arrays, and addScoreIds then fills one slot of each.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;

// Holds the raw and scale score ids
//  cached in the definition table.

public class SKMQCSimulations implements Serializable {

    private String rawScoreId[] = null;
    private String scaleScoreId[] = null;
    private int count = 0;

    public SKMQCSimulations() {
    }

    public void addScoreIds(int index, String rawScoreIdentifier, String scaleScoreIdentifier)
    {
        // Indexes at or past the size given to setCount are dropped silently; after setCount(3)
        // only 0 to 2 are stored.
        if (index < rawScoreId.length) {
            rawScoreId[index] = rawScoreIdentifier;
            scaleScoreId[index] = scaleScoreIdentifier;
        }
    }

    public String[] getRawScoreIds()
    {
        return rawScoreId;
    }

    public String[] getScaleScoreIds() 
    {
        return scaleScoreId;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int iCount) 
    {
        count = iCount;
        // New arrays replace the old ones, so calling setCount again discards every id stored
        // before.
        rawScoreId = new String[count];
        scaleScoreId = new String[count];
    }

}
