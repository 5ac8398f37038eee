package org.synorel.skm.itemcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.synorel.skm.dbcache.InterfaceSKMDbInterface;
import org.synorel.skm.dbcache.ItemTableDefinition;
import org.synorel.skm.dbcache.SKMDbInterface;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.exception.DBConnNullException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.itemscoring.ItemScoringBlocking;

/**
 * ItemFactory stores scoring information about all items in the current test unit.
 * <p>
 * Current implementation stores Item information in static lists: one for scoring keys and one for PIN
 * blocking data.
 * <p>
 * Item information is only loaded incrementally. The clearItemCache method is provided to allow
 * "clearing" the item cache.
 */
public class ItemFactory implements Serializable {
	/**
	 * Entries are ScoringKeysImpl objects, found by a linear scan on the item accession id. They
	 * are shared by every caller in the JVM until clearItemCache runs.
	 */
	private static final List scoringKeysCache = new ArrayList(200);
	/**
	 * Entries are ItemScoringBlockingImpl objects, one per PIN component id. Found by linear scan,
	 * kept until clearItemCache runs.
	 */
	private static final List pinBlockingCache = new ArrayList(1);

	/********************Pin Related Methods*********************/
	 /**
	  * Load and store the PIN scoring data internally.
	  * <p>
	  * Check to see if the requested PIN data has already been cached in memory.
	  * If not, then the PIN data is requested and cached.
	  * <p>
	  * Logic is very similar to the retrieval of Item scoring keys 
	  * @param dbconn an open connection to a database
	  * @param schema Schema that PIN data is retrieved from
	  * @param PinComponentId23 the component id of the PIN data to get.
	  * @return a class with PIN scoring information in it.
	  * @throws SKM90DataNotFoundException
	  */
	 public static synchronized ItemScoringBlocking getPinData( Connection dbconn, String schema, String PinComponentId23)
	 	throws SKM90Exception {
	 	// Check Input Params and throw exception if any are missing
	 	if ((dbconn == null) || (schema == null)) {
			throw new DBConnNullException("dbconn or the schema is null");		
	 	}
		// The id must be exactly 23 characters, so a shorter or longer id never reaches the cache
		// scan or the query.
		if ((PinComponentId23 == null) || (PinComponentId23.length()!=23)) {
			throw new SKM90Exception("Invalid Pin Component Id requested "+PinComponentId23);
		}
		
		// Search for data in our cache
		int iCacheSize = pinBlockingCache.size();
		// Matching is case-insensitive (isComponentId23Equal), so ids that differ only in case
		// share one cache entry.
		for ( int iCounter=0; iCounter < iCacheSize; iCounter++) {
			ItemScoringBlockingImpl arrItmPinScoring = (ItemScoringBlockingImpl) pinBlockingCache.get(iCounter);
			if (arrItmPinScoring.isComponentId23Equal(PinComponentId23)) {
				return arrItmPinScoring;
			}
		}
		
		// Not cached yet, so load it from the database
		Vector vecItemIds = new Vector();
		Vector vecAdminBlocks = new Vector();
		Vector vecScoreBlocks = new Vector();
		int iPosition;
		int iSequence;
		String strRow = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try {	
			// build the select clause
			SKMDbInterface opSkmDB = new SKMDbInterface();
		    String strSQL = opSkmDB.buildCharEntryQuery(schema, PinComponentId23);
	
			// Get the Pin Table Data.
		    stmt = dbconn.createStatement();
		    rs = stmt.executeQuery(strSQL);
		    
			// Rows can come back in any order. The sequence column places each value at index
			// sequence-1. Each vector is grown to fit that index first, so sequences should fill
			// from 1 without gaps.
			while ((null != rs) && rs.next()) {
				// Row type, 1-based sequence within the table, and the row value
				iPosition = rs.getInt(1);
				iSequence = rs.getInt(2);
				strRow = rs.getString(3);
				switch (iPosition) {
				case 1:
					// Only the first 8 characters of a type-1 row are kept as the item id. A row
					// shorter than 8 throws StringIndexOutOfBoundsException, which the
					// SQLException catch does not handle.
					if (vecItemIds.size() < iSequence) vecItemIds.setSize(iSequence);
					vecItemIds.set(iSequence - 1, strRow.substring(0,8));
					break;
				case 2:
					// A type-2 row holds two one-digit codes, e.g. "31" gives admin block 3 and
					// score block 1. A non-digit throws NumberFormatException.
					if (vecAdminBlocks.size() < iSequence) vecAdminBlocks.setSize(iSequence);
					if (vecScoreBlocks.size() < iSequence) vecScoreBlocks.setSize(iSequence);
					vecAdminBlocks.set(iSequence - 1, new Integer(strRow.substring(0,1)));
					vecScoreBlocks.set(iSequence - 1, new Integer(strRow.substring(1,2)));
					break;
				}
			}
		} catch (SQLException e) {
			// A database failure becomes a not-found exception, and nothing is cached, so the next
			// call queries again.
			throw new SKM90DataNotFoundException("Pin "+PinComponentId23+":"+e.getMessage());
		} finally {
			// Close failures are swallowed so they cannot hide the result or the original
			// exception.
			if (rs != null) { try { rs.close(); } catch (Exception ce) {} }
			if (stmt != null) { try { stmt.close(); } catch (Exception ce) {} }
		}			
		
		// Create the data class to store in our cache
		ItemScoringBlockingImpl arrItemPinScoring = new ItemScoringBlockingImpl(PinComponentId23, vecItemIds, vecAdminBlocks, vecScoreBlocks);
		
		// Cache the PIN data
		pinBlockingCache.add(arrItemPinScoring); // Store the record into the array list
		
		// return the data to the function caller.
	 	return arrItemPinScoring;		 	
	 }
	
	
	/**********************Item Key Set and Order Related Methods*********************/
		
	/**
	 * Look up an item ID within an already loaded PIN table based on the items position
	 * within the given table.
	 * 
	 * @param dbconn an open connection to a database
	 * @param schema Schema that scoring data is retrieved from
	 * @param testUnitComponent Object containing details on the Current Test Unit Attributes
	 *            (should be cached in the invoking Object).
	 * @param strTableScoringEventID table ScoringEventID
	 * @param ItemPos Numeric position of Item to get Scoring Key for
	 * @return Scoring key for item just loaded.
	 * @throws SKM90DataNotFoundException
	 * @throws SKM90DataValueException
	 */
    public static synchronized ScoringKeysImpl getItemDataFromPositionInTable( Connection dbconn, String schema,
            SKMTestUnitComponents testUnitComponent, String strTableScoringEventID, int ItemPos)
		throws SKM90DataNotFoundException, SKM90DataValueException {

		// This holds an accession id from getItemId11, not a scoring event id. It becomes the
		// cache key in getItemData.
		String ItemEventId;
		
		// Retrieve item from PIN table we already have loaded.
		if ( testUnitComponent == null) {
			throw new SKM90DataValueException("Current test unit cache is null");			
		} 

		// Get Item accession id from table, then Item Scoring Key from the accession id
		ItemEventId = testUnitComponent.getItemTableParameters(strTableScoringEventID).getItemId11(ItemPos);
		return getItemData(dbconn, schema, ItemEventId);
	}

	
	 /**
	  * Determine if there is already data for the specified ItemEventID in a table that we already have loaded. If so,
	  * return the item from the local cache. If not, then go and retrieve the data from the database.
	  * To use, specified valid instances of dbconn, schema, and testUnitComponent to
	  * ItemFactory. On return the ScoringKeys fully populated class.
	  * 
	  * @param dbconn an open conneciton to a database
	  * @param schema Schema that scoring data is retrieved from
	  * @param testUnitComponent Object containing details on the Current Test Unit Attributes (should be
	  *                          cached in the invoking Object).
	  * @param strTableScoringEventID table event ID for the Item to get scoring information on
	  * @param strItemScoringEventID scoring event ID for the Item to get scoring information on
	  * @return a class with all of the Item scoring information in it.
	  * @throws SKM90DataNotFoundException
	  * @throws SKM90DataValueException
	  */
	 public static synchronized ScoringKeysImpl getItemData( Connection dbconn, String schema,
		 SKMTestUnitComponents testUnitComponent, String strTableScoringEventID, String strItemScoringEventID)
		 throws SKM90DataNotFoundException, SKM90DataValueException {
	 	
	 	// Check that all of needed objects were supplied properly
	 	if ( testUnitComponent == null) {
			throw new SKM90DataValueException("Current test unit cache is null");			
	 	} else if (strItemScoringEventID == null) {
			throw new SKM90DataValueException("Item Event id is null");			
	 	} else if (strItemScoringEventID.length() < 23) {
	 		throw new SKM90DataValueException("Item Event id "+strItemScoringEventID+" is not 23 characters");
	 	} else if (strTableScoringEventID == null) {
	 		throw new SKM90DataValueException("Table Event id is null");
		} else if (strTableScoringEventID.length() < 23) {
	 		throw new SKM90DataValueException("Table Event id "+strTableScoringEventID+" is not 23 character");
	 	}
	 	
	 	// Get Item Table ScoringEventId from cache to we know the representation details for specified item
	 	ItemTableDefinition clsItmTbl = testUnitComponent.getItemTableParameters(strTableScoringEventID);
	 	
	 	// Is Item scoringEventID in the cache?
	 	if (clsItmTbl == null) {
	 		throw new SKM90DataNotFoundException("Item Event id "+strItemScoringEventID+
	 		"within Table Event id "+strTableScoringEventID+" was not found.\n"+
	 		"Current cache is for TUNID "+testUnitComponent.getTestUnitID23());
	 	}
	 	
		// Characters 6 to 13 of the 23-character item event id are used as the 8-character
		// accession id. The table turns that into a sequence number, and the item is then loaded
		// by position.
		return getItemDataFromPositionInTable(dbconn, schema, testUnitComponent, strTableScoringEventID, clsItmTbl
											.getItemSequenceNumber(strItemScoringEventID.substring(6, 14)));
	}

	
	 /**
	  *Determine if there is already data for the specified ItemEventID. If so,
	  * return the item from the local cache. If not, then go and retrieve the data from the database.
	  * To use, specified valid instances of dbconn, schema, and testUnitComponent to ItemFactory.
	  * On return the ScoringKeys fully populated class.
	  * 
	  * @param dbconn an open conneciton to a database
	  * @param schema Schema that scoring data is retrieved from
	  * @param strItemAccessionID Item Accession ID to get scoring information on
	  * @return a class with all of the Item scoring information in it.
	  * @throws SKM90DataNotFoundException
	  * @throws SKM90DataValueException
	  */
	 public static synchronized ScoringKeysImpl getItemData( Connection dbconn, String schema,
		 String strItemAccessionID)
		 throws SKM90DataNotFoundException, SKM90DataValueException {
	 	
			// Search our cache here for Item data already retrieved and stored.
			int iCacheSize = scoringKeysCache.size();
			// The lookup key is compared with getItemAccessionId11, while isItemCached compares
			// with getItemAccessionId8. A null strItemAccessionID never matches, so it goes on to
			// the load.
			ScoringKeysImpl arrItemScoring = null;
			for ( int iCounter=0; iCounter < iCacheSize; iCounter++) {
				arrItemScoring = (ScoringKeysImpl) scoringKeysCache.get(iCounter);
				if (arrItemScoring.getItemAccessionId11().equals(strItemAccessionID)) {
					return arrItemScoring;
				}
			}
			
			// If we are down here, then we are caching scoring keys for the first time.
			arrItemScoring = loadScoringKeys( dbconn, schema, strItemAccessionID);
			// loadScoringKeys either returns an object or throws, so a failed load adds no entry
			// and is retried on the next call.
			if (arrItemScoring != null) {
				scoringKeysCache.add(arrItemScoring); // Store the record into the array list
			}
		
			// return the data to the function caller.
		 	return arrItemScoring;		 	
		}


	/**
	 * Load the Scoring Keys into memory.
	 * @param dbconn Open connection to a database
	 * @param schema Schema to load the scoring keys from
	 * @param strItemAccessionId Item Accession Id to load the scoring keys for.
	 * @return a ScoringKeys class filled in with scoring key data
	 * @throws SKM90DataNotFoundException
	 * @throws SKM90DataValueException
	 */
	private static ScoringKeysImpl loadScoringKeys(Connection dbconn, String schema, String strItemAccessionId ) 
		throws SKM90DataNotFoundException, SKM90DataValueException {
		
		ScoringKeysImpl scoringKeys;
		scoringKeys = new ScoringKeysImpl(strItemAccessionId);


		String strSQL;
		ResultSet rs = null;
		ResultSet rsKeyMember = null;
		ResultSet rsKeyset = null;
		String mbrValues[] = null;
		double weights[] = null;
		int iMbrIndex;
		int iKeyMbrIndex;
		String keyMbrValue = null;
		Vector vecKeyMemberValues = null;

		Statement stmt = null;
		try {	
			// build the select clause
			InterfaceSKMDbInterface opSkmDB = new SKMDbInterface();
		    strSQL = opSkmDB.buildItemKeyQuery(schema, strItemAccessionId);

			// Get the scoring data for a single item.
		    stmt = dbconn.createStatement();
		    rs = stmt.executeQuery(strSQL);
			// No ITEM_KEY row means the item is not found. Only the first row is read.
			if ((null == rs) || !rs.next()) {
				throw new SKM90DataNotFoundException("ITEM_KEY data not found for Item " + strItemAccessionId);
			}
			// Columns of the single ITEM_KEY row, in query order
			scoringKeys.setResponseClass(rs.getInt(1));	
			scoringKeys.setResponseType(rs.getInt(2));
			scoringKeys.setNumberSynCorrectResp(rs.getInt(3));
			scoringKeys.setKeySetCount(rs.getInt(4));
			scoringKeys.setKeysetFormat(rs.getInt(5));
			scoringKeys.setKeysetWeightFlag(rs.getString(6));
			scoringKeys.setEquivilentValueFlag(rs.getString(7));
			scoringKeys.setScoreMethod(rs.getInt(8));
			scoringKeys.setSortRule(rs.getString(9));
			scoringKeys.setRightWeight(rs.getDouble(10));
			scoringKeys.setOmitWeight(rs.getDouble(11));
			scoringKeys.setNotReachedWeight(rs.getDouble(12));
			scoringKeys.setWrongWeight(rs.getDouble(13));
			scoringKeys.setResponseEditUnique(rs.getString(14));		
			scoringKeys.setResponseDecimalOrFraction(rs.getString(15));
			scoringKeys.setRequiredNumberDecimalPlaces(rs.getInt(16));
			scoringKeys.setMaxResponseCount(rs.getInt(17));
			scoringKeys.setMinResponseCount(rs.getInt(18));
			scoringKeys.setScoreCategoryCount(rs.getInt(19));
			
			if (null != rs)
				rs.close();

			// We now need to dig out the keysets
			// and keyset members from the database to populate the data class
			mbrValues = new String[scoringKeys.getKeysetCount()+1];
			weights = new double[scoringKeys.getKeysetCount()+1];
			iMbrIndex = 0;
			iKeyMbrIndex = 0;
			vecKeyMemberValues = null;
			
			// get the Keysets.
			rsKeyset = stmt.executeQuery(opSkmDB.buildItemKeysetQuery(schema,strItemAccessionId));
			// The same Statement is reused. Running a new query closes the previous ResultSet, so
			// each result is read fully before the next query.
			while ((null != rsKeyset) && rsKeyset.next()) {
				iMbrIndex = rsKeyset.getInt(1);
				weights[iMbrIndex] = rsKeyset.getDouble(2);
				mbrValues[iMbrIndex] = rsKeyset.getString(3) ;
			}
			
	
			if (null != rsKeyset)
				rsKeyset.close();

			// get the keysetmembers
			rsKeyMember = stmt.executeQuery(opSkmDB.buildItemKeysetMemberQuery(schema, strItemAccessionId));
			// Member rows must come grouped by keyset number; a keyset whose rows are split apart
			// is added more than once. Column 3 holds the string form and column 2 the other form,
			// chosen by the item's keyset format.
			while ((null != rsKeyMember) && rsKeyMember.next()) {
				keyMbrValue = null;
				iKeyMbrIndex = rsKeyMember.getInt(1) ;
				if (scoringKeys.isKesysetFormatString()) {
					keyMbrValue = rsKeyMember.getString(3);
				} else {
					keyMbrValue = rsKeyMember.getString(2);	
				}	
				// The first row starts the first group, so the change test below does not flush an
				// empty vector.
				if (null == vecKeyMemberValues) {
					vecKeyMemberValues = new Vector(1);
					iMbrIndex = iKeyMbrIndex;
				}

				// A new keyset starts: store the members collected for the previous one
				if (iKeyMbrIndex != iMbrIndex) {
					// For example, rows for keysets 1,1,2 store keyset 1 with two members when the
					// first row of 2 arrives.
					scoringKeys.addKeySet(weights[iMbrIndex],mbrValues[iMbrIndex], vecKeyMemberValues);
					vecKeyMemberValues = new Vector(1);
					iMbrIndex = iKeyMbrIndex;
				}
				
				vecKeyMemberValues.addElement(keyMbrValue);
			}


			if (null != rsKeyMember)
				rsKeyMember.close();

			// Flushes the last group. iKeyMbrIndex is still the keyset number of the final row.
			// With no member rows, no keysets are added.
			if ( null != vecKeyMemberValues && vecKeyMemberValues.size() > 0)
				scoringKeys.addKeySet(weights[iKeyMbrIndex],mbrValues[iKeyMbrIndex], vecKeyMemberValues);

		} catch (SQLException e) {
			throw new SKM90DataNotFoundException(e.getErrorCode()+":"+e.getMessage());
		} finally {
			if (rs != null) { try { rs.close(); } catch (Exception ce) {} }
			if (null != rsKeyset) { try {rsKeyset.close(); } catch (Exception e) {} }
			if (rsKeyMember != null) { try { rsKeyMember.close(); } catch (Exception ce) {} }
			if (stmt != null) { try { stmt.close(); } catch (Exception ce) {} }
		}
				
		return scoringKeys;		
	}
	
	/**
	 * This is the only way entries leave either cache. Items loaded later are read again from the
	 * database.
	 */
	public static synchronized void clearItemCache() {
		scoringKeysCache.clear();
        pinBlockingCache.clear();
	}
	
	/**
	 * Is a data for a specific item cached?<br>
	 * Note: This function does not cover Pin Blocking information, only Key Scoring Information. To 
	 * check for Pin Blocking information, use the isPinTableCached method.
	 * @param strItemScoringEventID Item ScoringEventId for the item in question
	 * @return true if Item is already cached, or false if it is not.
	 * @throws SKM90Exception
	 */
	public static synchronized boolean isItemCached(String strItemScoringEventID) throws SKM90Exception {
		ScoringKeysImpl ScoringKeys = null;
		boolean bCached = false;
		String strAccessionId;
		
		// Validate Input strings.
	 	if (strItemScoringEventID == null) {
			throw new SKM90DataValueException("Item Event id is null");			
	 	} else if (strItemScoringEventID.length() < 23) {
	 		throw new SKM90DataValueException("Item Event id "+strItemScoringEventID+" is not 23 characters");
	 	}
	 	
	 	// Uses the same 6..13 accession slice as getItemData, compared against the 8-character
	 	// accession id of each cached entry.
	 	strAccessionId = strItemScoringEventID.substring(6,14);
	 	if (null == scoringKeysCache)
	 		return false;
	 	
	 	// Iterate through the scoring keys cache to find the item of interest.
	 	int cacheSize = scoringKeysCache.size();
		for ( int iCounter=0; iCounter < cacheSize; iCounter++) {
			ScoringKeys = (ScoringKeysImpl) scoringKeysCache.get(iCounter);
			if (ScoringKeys.getItemAccessionId8().equals(strAccessionId)) {
				bCached = true;
				break;
			}
		}
					
		return bCached;
	}
	/**
	 * Is a PIN Table for a specific item cached?<br>
	 * 
	 * @param strTableId23Pin PIN ScoringEventId for the Table in question
	 * @return true if PIN Table is already cached, or false if it is not.
	 * @throws SKM90DataValueException
	 */
	public static synchronized boolean isPinTableCached(String strTableId23Pin) 
		throws SKM90DataValueException {
		ItemScoringBlockingImpl ItemBlockingInfo = null;
				
		// Validate Input strings.
	 	if ((strTableId23Pin == null) || (strTableId23Pin.length() != 23)) {
			throw new SKM90DataValueException("Invalid Pin Component Id requested "+strTableId23Pin);
	 	}
	 	
	 	
	 	// Iterate through the pin cache list to find the table of interest.
	 	int cacheSize = pinBlockingCache.size();
		for ( int iCounter=0; iCounter < cacheSize; iCounter++) {
			ItemBlockingInfo = (ItemScoringBlockingImpl) pinBlockingCache.get(iCounter);
			if (ItemBlockingInfo.isComponentId23Equal(strTableId23Pin)) {
				return true;
			}
		}
					
		return false;
	}
	
	/**
	 * Should we tell our clients that we have data cached?<br>
	 * Check both the ScoringKeys cache and the PIN Block cache
	 * to see if our caches are empty or not.
	 * @return true if we are caching data or false if not.
	 */
	public static boolean isDataCached() {
		// Not synchronized, so this may read the sizes while another thread is changing a cache.
		if ((scoringKeysCache.size() <= 0) && (pinBlockingCache.size() <= 0))
			return false;
		return true;
	}

}
