package org.synorel.skm.itemcache;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.exception.SKM90ObjectTypeException;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.skm.itemscoring.ItemScoringException;

/**
 * Stores the Item level blocking information for a single PIN table in memory. Input
 * vectors of Item Ids, Admin Blocking Codes and Score Blocking Codes are integrity
 * checked and converted to String and Integer arrays. Table-specific Item Ids are checked
 * to be unique.
 */
public class ItemScoringBlockingImpl implements ItemScoringBlocking, Serializable {
	// array of Item IDs for this table
	String strarrItemId8[];
	// array of ADMIN BLOCKING CODEs for each item
	Integer iarrAdminBlockType[];
	// array of SCORING BLOCKING CODEs for each item
	Integer iarrScoreBlockType[];
	/**
	 * Compared case-insensitively by isComponentId23Equal.
	 */
	String strComponentId23;
	
	/**
	 * Store as Blocking Information in this table in memory.
	 * Input vectors must be the same size or an exception is thrown.
	 * Vector elements from vecItem must be Strings, and from vecAdminBlocks 
	 * and vecScoreBlocks must be Integers.
	 * @param strPinComponentId23 PIN component ID for the table being stored 
	 * @param vecItemIds Vector of Strings of item accession ids.
	 * @param vecAdminBlocks Vector of Integers of Admin Blocking codes
	 * @param vecScoreBlocks Vector of Integers of Score Blocking codes
	 * @throws SKM90Exception 
	 */
	public ItemScoringBlockingImpl(String strPinComponentId23, Vector vecItemIds, Vector vecAdminBlocks, Vector vecScoreBlocks) 
		throws SKM90Exception {
		
		// Validate some of our member variables
		strComponentId23 = new String(strPinComponentId23);
		// Missing or empty item ids give an empty table, even if block vectors are supplied. All
		// index getters then throw.
		if ((vecItemIds == null) || (vecItemIds.size() == 0)) {
			strarrItemId8 = new String[0];
			iarrAdminBlockType = new Integer[0];
			iarrScoreBlockType = new Integer[0];
		} else if ((vecAdminBlocks == null) || (vecScoreBlocks == null)) {
			// Item ids are present here, so both code vectors must exist and must be the same size
			// as the id vector.
			throw new SKM90Exception("No Blocking Codes for PIN Component "+strPinComponentId23);			
		} else if ((vecItemIds.size() != vecAdminBlocks.size()) ||
				(vecItemIds.size() != vecScoreBlocks.size())) {
			throw new SKM90Exception("Every Item ID does not have Admin and Score Block Type"+
					strPinComponentId23);
		} else {
		
			// Run through ItemIds to make sure they make sure they are Strings
			for (int i = 0; i < vecItemIds.size(); i++) {
				if (!(vecItemIds.elementAt(i) instanceof String) ||
						(!(vecAdminBlocks.elementAt(i) instanceof Integer)) ||
						(!(vecScoreBlocks.elementAt(i) instanceof Integer))) {
					throw new SKM90ObjectTypeException("Invalid Pin - Vectors not of String or Integer Classes");			
				}
				// Ids are fixed at 8 characters to match the substring(0,8) that ItemFactory
				// takes.
				if (((String)vecItemIds.elementAt(i)).length() != 8) {
					throw new SKM90DataValueException("Item Id is not 8 Characters");			
				}
			}
			
			// At this point we have valid data.
			// Perform some addition integrity checks - make sure Item Ids aren't duplicated in a table
			for (int i = 0; i < vecItemIds.size()-1; i++) {
				for (int j = i+1; j < vecItemIds.size(); j++) {
					if (((String)vecItemIds.elementAt(i)).equalsIgnoreCase(
							(String)vecItemIds.elementAt(j))) {
						throw new SKM90DataValueException("Item Id "+
									vecItemIds.elementAt(i)+" appears in Pin Table "+
									strComponentId23+" more than once");						
					}
				}
			}
			
			// At this point we have data stored in vectors that are valid data types for converting.
			strarrItemId8 = new String[vecItemIds.size()];
			strarrItemId8 = (String[])vecItemIds.toArray(strarrItemId8);
		
			iarrAdminBlockType = new Integer[vecItemIds.size()];
			iarrAdminBlockType = (Integer[]) vecAdminBlocks.toArray(iarrAdminBlockType);
		
			iarrScoreBlockType = new Integer[vecItemIds.size()];
			iarrScoreBlockType = (Integer[]) vecScoreBlocks.toArray(iarrScoreBlockType);
		}
	}


	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.ItemScoringBlocking#getItemCount()
	 */
	public int getItemCount() {
		return strarrItemId8.length;		
	}

	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.ItemScoringBlocking#getItemId8(int)
	 */
	public String getItemId8(int iIndex) throws ItemScoringException {
		// Only the upper bound is checked. A negative index throws ArrayIndexOutOfBoundsException
		// instead.
		if (iIndex > strarrItemId8.length-1) {
			throw new ItemScoringException("Index "+iIndex+" is out of bounds for PIN "+strComponentId23);
		}
		return strarrItemId8[iIndex];
	}

	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.ItemScoringBlocking#getAdminBlockingType(int)
	 */
	public int getAdminBlockingType(int iIndex) throws ItemScoringException {
		if (iIndex > strarrItemId8.length-1) {
			throw new ItemScoringException("Index "+iIndex+" is out of bounds for PIN "+strComponentId23);
		}
		// Unboxes the stored Integer. Every element is non-null, because the constructor checked
		// each one with instanceof.
		return iarrAdminBlockType[iIndex];
	}

	/**
	 * Returns the numeric ADMIN BLOCKING CODE for a given item
	 * in the weighted table.
	 * The algorithm searches through the array of item Ids until it
	 * finds one that matches the Item ID passed in.
	 * @param strItemId Item ID of the item to search for.
	 * @return Block Type of requested item.
	 */
	public int getAdminBlockingType(String strItemId) {
		for (int i=0; i < strarrItemId8.length; i++) {
			if (strItemId.equalsIgnoreCase(strarrItemId8[i])) {
				return iarrAdminBlockType[i];
			}
		}
		// 0 is returned both for an unknown item id and for a stored code of 0. A null strItemId
		// throws NullPointerException.
		return 0;
	}

	/* (non-Javadoc)
	 * @see org.synorel.skm.itemscoring.ItemScoringBlocking#getScoreBlockingType(int)
	 */
	public int getScoreBlockingType(int iIndex) throws ItemScoringException {
		if (iIndex > strarrItemId8.length-1) {
			throw new ItemScoringException("Index "+iIndex+" is out of bounds for PIN "+strComponentId23);
		}
		return iarrScoreBlockType[iIndex];
	}

	/**
	 * Returns the numeric SCORING BLOCKING CODE for a given item
	 * in the weighted table.
	 * The algorithm searches through the array of item Ids until it
	 * finds one that matches the Item ID passed in.
	 * @param strItemId Item ID of the item to search for.
	 * @return Score Type of requested item.
	 */
	public int getScoreBlockingType(String strItemId) {
		for (int i=0; i < strarrItemId8.length; i++) {
			if (strItemId.equalsIgnoreCase(strarrItemId8[i])) {
				return iarrScoreBlockType[i];
			}
		}
		// 0 is returned both for an unknown item id and for a stored code of 0.
		return 0;
	}


	/**
	 * Checks to see if a PIN table string ID matches 
	 * the string ID passed in.
	 * @param strCompId23 - PIN table ScoringEventId to test for
	 * @return true if the ScoringId passed in matches, or false if it does not match
	 */

	public boolean isComponentId23Equal(String strCompId23) {
		if (strComponentId23.equalsIgnoreCase(strCompId23))
			return true;
		else 
			return false;
	}
}
