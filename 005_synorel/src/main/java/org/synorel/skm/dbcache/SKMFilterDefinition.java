/*
 * Loads a named filter and records which of three kinds it is: attribute values, position-based
 * selection rules, or a list of item IDs. The database constructor reads the case and exclusion
 * flags, then tries the attribute, selection-rule and item-ID loaders in that order. The first
 * loader to find a nonzero count wins and the rest are skipped; if none does, the constructor
 * throws. Two other constructors build an attribute or item-ID filter from a caller's string array
 * without a database, and the getters only read the state set during construction.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.util.SKM90IDUtilities;

public class SKMFilterDefinition implements Serializable, FilterDefinition {

	private  String strComponentId23; //Filter Name

	/**
	 * After a successful load at most one kind flag is true; callers use it to choose which arrays
	 * and counts to read.
	 */
	private  boolean bAttributeFilterType;
	private  boolean bItemId8FilterType;
	private  boolean bSelectionRuleFilterType;

	// Common flags
	private  boolean bIgnoreCase;
	private  boolean bExclusive;
	
	// Attribute Filter
	private  String strAttributeType;//type of the attribute values
	private  int iAttributeCount; 
	private  String strarrAttributeValues[];//attribute values
	
	
	// Item ID filter
	private int iItemId8Count;
	private  String strarrItemId8Filter[];

	//Selection Rule Filter
	private  int iSelectionRuleCount;
	/**
	 * These arrays run in parallel, one slot per selection rule, in the order the list query
	 * returns the rules.
	 */
	private  boolean barrSelectionRuleExclusive[]; //Selection Rule Individual Exclusivity Flag
	private  int iarrSelectionRuleStartPostion[];//Selection Rule Start Position
	private  int iarrSelectionRuleStopPostion[];//Selection Rule Stop Position

	/**
	 * Starts from case-sensitive, non-exclusive, empty state, so a missing flags row or an unused
	 * filter kind keeps these defaults.
	 */
	public SKMFilterDefinition(Connection con, String schema, String strCompID) throws SKM90DataFormatException, SKM90DataNotFoundException
	{
		strComponentId23 = new String(strCompID);
		
        //Initialize
		bIgnoreCase = false;
		bExclusive = false;
		iAttributeCount = 0;
		strAttributeType = null;
		strarrAttributeValues = null;
		iItemId8Count = 0;
		strarrItemId8Filter  = null;
		iSelectionRuleCount = 0;
		barrSelectionRuleExclusive = null;
		iarrSelectionRuleStartPostion = null;
		iarrSelectionRuleStopPostion = null;

		// Flags are loaded first because they apply to every kind; each later loader runs only if
		// the previous one returned false.
		loadCaseAndExclusionFlags(con, schema);
		
		bAttributeFilterType = loadAttributeFilter(con, schema);
		if (!bAttributeFilterType)
		{
			bSelectionRuleFilterType = loadSelectionRuleFilter(con, schema);
			if (!bSelectionRuleFilterType)
			{
				bItemId8FilterType = loadItemIdFilter(con, schema);
				if (!bItemId8FilterType)
				{
					throw new SKM90DataFormatException(
						"Filter " + strComponentId23 + " is not defined as Attribute,Sequence Rule, or Item List");
				}
			}
		}
		return;
	}
	
	private void loadCaseAndExclusionFlags(Connection con, String schema) throws SKM90DataFormatException, SKM90DataNotFoundException
	{
		try 
		{
			ResultSet rset = null;
			InterfaceSKMDbInterface skmdbi = new SKMDbInterface();
			Statement stmt = con.createStatement();
			rset = stmt.executeQuery(skmdbi.buildFilterCaseAndExclusionFlagsQuery(schema,strComponentId23));
			// Only the first row is read; with no row both flags stay false.
			if ((null != rset) && (rset.next()))
			{
				bIgnoreCase = SKM90IDUtilities.convertFlagToBoolean(rset.getString(1));
				bExclusive = SKM90IDUtilities.convertFlagToBoolean(rset.getString(2));
			}
			rset.close();
			stmt.close();
		}catch (SQLException e) {
			// SQL failures here propagate as SKM90DataNotFoundException, unlike in the loaders
			// below, which treat them as this kind being absent.
			throw new SKM90DataNotFoundException(e.getErrorCode()+":"+e.getMessage());
		}
	}
	
	private boolean loadAttributeFilter(Connection con, String schema) throws SKM90DataFormatException, SKM90DataNotFoundException
	{
		ResultSet rset = null;
		Statement stmt = null;

		try {
				stmt = con.createStatement();
	
				InterfaceSKMDbInterface skmdbi = new SKMDbInterface();
				//Get the number of attribute values
				rset = stmt.executeQuery(skmdbi.buildFilterAttributeCountQuery(schema,strComponentId23));
				if ((null != rset) && (rset.next()))
					iAttributeCount =  rset.getInt(1);
				rset.close();
				// A zero count, or no row from the count query, means no attribute values, so
				// false lets the constructor try the next kind.
				if (iAttributeCount == 0) //No Attribute Filters
				{
					stmt.close();
					return false;
				}
	
				strarrAttributeValues = new String[iAttributeCount]; 
				stmt.setFetchSize(iAttributeCount); //length of records
	
				rset = stmt.executeQuery(skmdbi.buildFilterAttributeListQuery(schema,strComponentId23));
				int icounter = 0;
				// Values fill the array in query order; the first row fixes the attribute type,
				// and any later row whose type differs, ignoring case, throws
				// SKM90DataFormatException.
				while ((null != rset) && (rset.next()))
				{	
					//All the Attribute types must be the same
					if (icounter == 0)
						strAttributeType = new String(rset.getString(1));
					else
					{
						if (!strAttributeType.equalsIgnoreCase(rset.getString(1)))
							throw new SKM90DataFormatException(
								"Filter " + strComponentId23 + " has multiple Attribute Types "
								+strAttributeType+ " != " + rset.getString(1));
					}
					strarrAttributeValues[icounter] = new String(rset.getString(2));
					icounter++;
				}
				rset.close();
				stmt.close();
	
		}catch (SQLException e) {
			// An SQLException in either query reports this kind as absent instead of propagating,
			// so the constructor moves on to the next kind.
			return false;
			//No such filter is Attribute
		}
		return true;
	}
	
	private boolean loadItemIdFilter(Connection con, String schema) throws SKM90DataFormatException, SKM90DataNotFoundException
	{
		ResultSet rset = null;
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			InterfaceSKMDbInterface skmdbi = new SKMDbInterface();
			//Get the number of ItemId's 
			rset = stmt.executeQuery(skmdbi.buildFilterItemId11CountQuery(schema,strComponentId23));
			if ((null != rset) && (rset.next())) {
				iItemId8Count = rset.getInt(1);
			}
			rset.close();
			// Follows the same count-then-list pattern as the attribute loader: zero IDs returns
			// false, otherwise the list query fills the array in row order.
			if (iItemId8Count == 0) //No Item Id Filters
			{
				stmt.close();
				return false;
			}

			strarrItemId8Filter = new String[iItemId8Count];
			stmt.setFetchSize(iItemId8Count); //length of records

			rset = stmt.executeQuery(skmdbi.buildFilterItemId11ListQuery(schema,strComponentId23));
			int icounter = 0;
			while ((null != rset) && (rset.next())) {
				strarrItemId8Filter[icounter] = new String(rset.getString(1));
				icounter++;
			}
			rset.close();
			stmt.close();
		}catch (SQLException e) {
			//No such filter is Item Id
			return false;
			}
		return true;
	}

	private boolean loadSelectionRuleFilter(Connection con, String schema) throws SKM90DataFormatException, SKM90DataNotFoundException
	{
		ResultSet rset = null;
		Statement stmt = null;
		try 
		{
			InterfaceSKMDbInterface skmdbi = new SKMDbInterface();
			stmt = con.createStatement();
			//Get the number of selection rules
			rset = stmt.executeQuery(skmdbi.buildFilterPositionCountQuery(schema,strComponentId23));
			if ((null != rset) && (rset.next()))
				iSelectionRuleCount = rset.getInt(1);
			rset.close();
			if (iSelectionRuleCount == 0) //No Selection Rule Filters
			{
				stmt.close();
				return false;
			}
			
			barrSelectionRuleExclusive = new boolean[iSelectionRuleCount]; 
			iarrSelectionRuleStartPostion = new int[iSelectionRuleCount];
			iarrSelectionRuleStopPostion = new int[iSelectionRuleCount];
			
			stmt.setFetchSize(iSelectionRuleCount); //length of records 

			rset = stmt.executeQuery(skmdbi.buildFilterPositionListQuery(schema,strComponentId23));
			int icounter = 0;
			// Each row holds the start position, stop position and exclusivity flag of one rule;
			// row n fills slot n of all three arrays.
			while ((null != rset) && (rset.next()))
			{
				iarrSelectionRuleStartPostion[icounter] =  rset.getInt(1);
				iarrSelectionRuleStopPostion[icounter] = rset.getInt(2);
				barrSelectionRuleExclusive[icounter] = SKM90IDUtilities.convertFlagToBoolean(rset.getString(3));
				icounter++;
			}
			rset.close();
			stmt.close();
		}catch (SQLException e) {
			//No such filter is Selection Rule
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a filter in memory: isItemIdFilter true makes an item-ID filter over strings, false
	 * an attribute filter. Unlike the database path, case is ignored by default. Example: {"A",
	 * "B"} with true gives an item-ID count of 2 and strarrItemId8Filter {"A", "B"}.
	 */
	public SKMFilterDefinition(String strCompID, String[] strings, boolean isItemIdFilter) throws SKM90DataFormatException
	{
		if (null == strCompID || null == strings)
			throw new SKM90DataFormatException(
			"ID or filter list is invalid(null)");
		strComponentId23 = new String(strCompID);

		//Initialize
		bIgnoreCase = true;
		bExclusive = false;
		int i = 0;
		if (isItemIdFilter)
		{
			bAttributeFilterType = false;
			bItemId8FilterType = true;
			iAttributeCount = 0;
			iItemId8Count = strings.length;
			i = iItemId8Count;
		}
		else
		{
			bAttributeFilterType = true;
			bItemId8FilterType = false;
			iAttributeCount = strings.length;
			iItemId8Count = 0;
			i = iAttributeCount;
		}
		strAttributeType = null;
		strarrAttributeValues = null;
		strarrItemId8Filter = null;
		iSelectionRuleCount = 0;
		barrSelectionRuleExclusive = null;
		iarrSelectionRuleStartPostion = null;
		iarrSelectionRuleStopPostion = null;

		// Both arrays get the list's length, but only the chosen kind's array is filled and the
		// other holds nulls; the type defaults to "TABLE_ID" unless the four-argument constructor
		// replaces it.
		strAttributeType = "TABLE_ID";
		bSelectionRuleFilterType = false;
		strarrAttributeValues = new String[i];
		strarrItemId8Filter = new String[i];
		for (int j=0; j<i; j++)
		{
			// Each entry is copied into a new String, so a null element of strings throws
			// NullPointerException here.
			if (isItemIdFilter)
				strarrItemId8Filter[j] = new String(strings[j]);
			else
				strarrAttributeValues[j] = new String(strings[j]);
		}
		return;

	}
	
	public SKMFilterDefinition(String strCompID, String strAttributeType, String[] strings, boolean isItemIdFilter) throws SKM90DataFormatException
	{
		// The three-argument constructor runs first; its attribute type is then overwritten with
		// the given one, which may be null.
		this(strCompID, strings, isItemIdFilter);
		this.strAttributeType = strAttributeType;
	}
	
	public boolean isComponentIdEqual(String strCompID)
	{
		// A null argument returns false.
		return strComponentId23.equalsIgnoreCase(strCompID);
	}
	
	public String getComponentId23() {
		return strComponentId23;
	}
	public boolean getAttributeFilterType() {
		return bAttributeFilterType;
	}
	public boolean getItemId11FilterType() {
			return bItemId8FilterType;
	}
	public boolean getSelectionRuleFilterType() {
		return bSelectionRuleFilterType;
	}
	public boolean getIgnoreCase() {
		return bIgnoreCase;
	}
	public boolean getExclusive() {
		return bExclusive;
	}
	public String getAttributeType() {
		return strAttributeType;
	}
	public int getAttributeCount() {
		return iAttributeCount;
	}
	/**
	 * Returns the internal array itself, not a copy, so caller changes show up in this definition.
	 */
	public String[] getAttributeValues() {
		return strarrAttributeValues;
	}
	public String getAttributeValues(int iOffset) {
		return strarrAttributeValues[iOffset];
	}
	public String getItemId8Filter(int iOffset) {
		return strarrItemId8Filter[iOffset];
	}
	public int getItemId8Count() {
		return iItemId8Count;
	}
	public int getSelectionRuleCount() {
		return iSelectionRuleCount;
	}
	/**
	 * Offsets run from 0 to getSelectionRuleCount() - 1; for the other kinds these arrays are
	 * null.
	 */
	public boolean getSelectionRuleExclusive(int iOffset) {
		return barrSelectionRuleExclusive[iOffset];
	}
	public int getSelectionRuleStartPostion(int iOffset) {
		return iarrSelectionRuleStartPostion[iOffset];
	}
	public int getSelectionRuleStopPostion(int iOffset) {
		return iarrSelectionRuleStopPostion[iOffset];
	}

}
