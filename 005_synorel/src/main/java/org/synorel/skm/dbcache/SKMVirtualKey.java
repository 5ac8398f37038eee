package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.util.SKM90IDUtilities;

/**
* An implementation of the virtual key where one field of the user field is
* used as key into the cache.
*/

public class SKMVirtualKey 
{
    /**
     * Index 0 is kept as a reserved placeholder, so valid keys are 1..999.
     */
    private final int MIN_KEY       = 1;        // 0 is reserved.
    private final int KEY_COUNT     = 1000;     // Maximum of 999 codes
    private final int VALUE_COLUMN  = 0;        // Position to store code
    private final int VERSION_COLUMN= 1;        // Position to store code version number
    private final int REAL_KEY_COLUMN=2;        // Position to store real key

    /**
     * Each row holds the value, its version and the real key, at the column indexes defined above.
     */
    private String[][]entries = new String[KEY_COUNT][3];


    /**
     * Create a new virtual key and load the initial data
     * @param initial a class arry for the initial data
    */
    public SKMVirtualKey(String[]initial) throws SKM90DataNotFoundException, 
    											 SKM90DataFormatException,
    											 SKM90DataValueException
    {
            // Ensure that the initial data not to much
        if (initial.length > KEY_COUNT)
            throw new SKM90DataValueException("Size: " + initial.length + " is to large");

        // Clean up all entry
        for (int i = MIN_KEY; i < KEY_COUNT;i++)
        {
            entries[i][VALUE_COLUMN]=null;
            // A free slot has a null value and a blank version; the real key is left as it is.
            entries[i][VERSION_COLUMN]=" ";
        }
        entries[0][VALUE_COLUMN]="Reserved - Do Not Use";
        entries[0][VERSION_COLUMN]="Reserved - Do Not Use";

        // Set the position based on the key read
        for(int i=0; i<initial.length; i++)
        	mapKey(new String(initial[i].substring(14,17)), initial[i],null,null);

    }

    /**
    * Map a key to a new value and return the new key.
    * Throws a ValueException if the key is already in use.
    * It also throws an exception if the key is not valid.
    * @param key The key to be mapped.
    * @param value The value associated to the key.
    */

	public String mapKey(String key, String value, String realKey, String version)
    						throws SKM90DataNotFoundException, 
								SKM90DataFormatException,
								SKM90DataValueException
    {
        String strWork=null;
        
        // Checks the key before anything else; a non-numeric key throws NumberFormatException, and
        // a key out of range throws a value exception.
        int pos=parseKey(key);
        if ((null!=version))
        	strWork = SKM90IDUtilities.formatVersionNo(parseKey(version),3);
        
        if (entries[pos][VALUE_COLUMN]!=null)
        {
           throw new SKM90DataValueException("Key: " + key + " allready in use");
        }

        // Key not used, set entry.
        entries[pos][VALUE_COLUMN]=new String(value);
        entries[pos][VERSION_COLUMN]=null;
        if (null!=strWork)
        	entries[pos][VERSION_COLUMN]=new String(strWork);

        // The real key and version are reset on every map, so nothing is left over from an earlier
        // mapping of the slot.
        entries[pos][REAL_KEY_COLUMN]=null;
        if (null!=realKey)
        	entries[pos][REAL_KEY_COLUMN]= new String(realKey);

        return key;
    }

    /**
    * unMap a key and return the old key.
    * Throws a ValueException if the key is not in use.
    * It also throws an exception if the key is not valid.
    * @param key The key to be unmapped.
    */
    public String unMapKey(String key) 
    					throws SKM90DataNotFoundException, 
							SKM90DataFormatException,
							SKM90DataValueException
    {   
        int value=parseKey(key);
        if (entries[value][VALUE_COLUMN]!=null)
        {
            entries[value][VALUE_COLUMN]=null;
            entries[value][VERSION_COLUMN]=" ";
            // Unmapping puts a blank in the real key, not null, so real-key searches skip it only
            // because a blank never equals a real key.
            entries[value][REAL_KEY_COLUMN]=" ";
            return key;
        }
        throw new SKM90DataValueException("Key: " + key + " key not in use");
    }


    /**
    * Returns the next free key or null, if all are in use..
    */
    public String getNextFreeKey() 
    						throws SKM90DataNotFoundException, 
    								SKM90DataFormatException,
    								SKM90DataValueException
    {
        String strKey=null;
        for (int i=MIN_KEY; i<KEY_COUNT; i++)
        {
           // Returns the lowest free slot as a 3-digit string; null means all 999 are in use.
           if (entries[i][VALUE_COLUMN]==null)
           {
           	strKey=SKM90IDUtilities.formatVersionNo(i,3);
           	return strKey;
           }
        }
        return strKey;
    }


    /**
    * Returns the key mapped to the given value or null if it does not exist.
    * @param value The value to search.
    */
    public String getKeyFromValue(String value) 
    							throws SKM90DataNotFoundException, 
    									SKM90DataFormatException,
    									SKM90DataValueException
    {
        String strKey=null;
        for (int i=MIN_KEY; i<KEY_COUNT; i++)
        {
           if (entries[i][VALUE_COLUMN]!=null)
           {
                // A linear scan that returns the lowest key holding an equal value, so duplicate
                // values resolve to the lowest key.
                if(entries[i][VALUE_COLUMN].equals(value))
                {
                	strKey=SKM90IDUtilities.formatVersionNo(i,3);
                	return strKey;
                }
           }
        }
        return strKey;
    }

    /**
    * Returns the value mapped to the given key or null if it does not exist.
    * @param key The key for the value we are interested in.
    */
    public String getValueFromKey(String key) 
    							throws SKM90DataNotFoundException, 
    									SKM90DataFormatException,
    									SKM90DataValueException
    {
        int value=parseKey(key);
        // Null means the slot is unmapped; a key out of range throws rather than returning null.
        return entries[value][VALUE_COLUMN];
    }


    /**
    * Returns the value mapped to the given real key or null if it does not
    * exist.
    * @param realKey The real key for the value we are interested in.
    *        version Version of the real key
    */
    public String getValueFromRealKey(String realKey, String version) 
    								throws SKM90DataNotFoundException, 
    										SKM90DataFormatException,
    										SKM90DataValueException
    {
        // Normalises the version the same way mapKey does, so "1" and "001" find the same entry.
        String strValue=SKM90IDUtilities.formatVersionNo(parseKey(version), 3);
    	
    	for (int i=MIN_KEY; i<KEY_COUNT; i++)
        {
        	if(entries[i][REAL_KEY_COLUMN]!=null)
            {
                if((entries[i][REAL_KEY_COLUMN].equals(realKey)) && 
                	(entries[i][VERSION_COLUMN]!=null) &&
                	(entries[i][VERSION_COLUMN].equals(strValue)))
                {
                    return entries[i][VALUE_COLUMN];
                }
           }
        }
        return null;
    }


    /**
    * Returns the first value mapped to the given real key or null if it does
    * not exist.
    * @param realKey The real key for the value we are interested in.
    */
    public String getValueFromRealKey(String realKey) 
    						throws SKM90DataNotFoundException, 
    								SKM90DataFormatException,
    								SKM90DataValueException
    {
        // Ignores the version and returns the value at the lowest key with this real key.
        for (int i=MIN_KEY; i<KEY_COUNT; i++)
        {
           if(entries[i][REAL_KEY_COLUMN]!=null)
           {
                if(entries[i][REAL_KEY_COLUMN].equals(realKey))
                {
                        return entries[i][VALUE_COLUMN];
                }
           }
        }
        return null;
    }


    /**
    * Extract the key as an index.
    */
    private int parseKey(String key) throws SKM90DataValueException
    {
        int pos=Integer.parseInt(key);
        if (pos>=MIN_KEY && pos<KEY_COUNT)
        {
            return pos;
        }
        else
        {
            throw new SKM90DataValueException("Key: " + key + " out of range");
        }
    }

}
