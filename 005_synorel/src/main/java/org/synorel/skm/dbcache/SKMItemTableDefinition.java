package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * Loads Item Tables for Component IRT_ITEM_TABLE_DEF of strComponentId23
 */
public class SKMItemTableDefinition implements Serializable, ItemTableDefinition {
	private String strComponentId23 = null;   //ComponentId23 of Component used in this Definition
	private String strComponentId20 = null;   // For testing component Id's without timestamp
	private String strComponentName8 = null;  // For testng against Component name info.
	/**
	 * Parent component id, passed into the attribute queries along with the table's own id.
	 */
	private String sTUNID23         = null;   // Partent component ID for Attribute Parsing
	private int    iNumberItemsInTable = 0;        // Set to total number of items in table
	private String[]  strarrayItemAccessionId11 = null;   // 3+8 Accession ID of component
	/**
	 * Set when the attribute count query returns 0, so that per-item attribute queries are skipped
	 * entirely.
	 */
	private boolean bNoItemAttributes = false;    // Optimization - if no item attributed don't search database.
	/**
	 * Indexed by item offset, starting at 1. An entry holding a single element marks an item with
	 * no attributes.
	 */
	private Vector[] varrItemAttributes = null;  // Array of 2D Arrays ("ATTR_TYPE", "ATTR_VALUE")
	private Vector vvTableAttributeTypeValueStrings = null;  // Array of Table Attribute ("ATTR_TYPE", "ATTR_VALUE")

	/**
	 * Constructor builds static Item Table information
	 * table with componentIdentifier23
	 * @param   connection
	 * @param   schema
	 * @param   strTunId 
	 * @param   strComponentIdentifier23
	 * @throws SKM90DataNotFoundException
	 */
	public SKMItemTableDefinition(Connection connection, String schema, String strTunId, String strComponentIdentifier23)
		throws SKM90DataNotFoundException {
		sTUNID23 = strTunId;	
		strComponentId23 = strComponentIdentifier23;  //Assign ComponentId
		// The first 20 characters identify the component without its timestamp. The id must be at
		// least 20 characters or this throws.
		strComponentId20 = strComponentId23.substring(0,20);
		// Characters 6 to 13 are taken as the 8-character component name.
		strComponentName8 = strComponentId23.substring(6,14);
		strarrayItemAccessionId11 = null;
		varrItemAttributes = null;
		vvTableAttributeTypeValueStrings = null;
		iNumberItemsInTable = 0;
		bNoItemAttributes = false;
		load(connection, schema);
	}

	/**
	 * Loads Item Table definition and optimizes storage for use.
	 * database
	 * @param    connection
	 * @param    schema
	 * @throws   SKM90DataNotFoundException
	 */
	private void load(Connection connection, String schema) throws SKM90DataNotFoundException {
		ResultSet rsTableDef = null;
		Statement stmt = null;
		try {

			// Setup Query Objects
			stmt = connection.createStatement();
			InterfaceSKMDbInterface iskmQueries = new SKMDbInterface();
			// Load ordering OfStrings
			String strQuery;
			// Get itemcount to size arrays,
			strQuery = iskmQueries.buildItemTableItemCountQuery(schema, strComponentId23);
			rsTableDef = stmt.executeQuery(strQuery);
			if (null != rsTableDef) {
				if (rsTableDef.next()) {
					iNumberItemsInTable = rsTableDef.getInt(1);
				}
			}
			// This throws a NullPointerException if the driver returned null, even though the
			// check above allows for that.
			rsTableDef.close();
			// Get Item Attribute Counts to Optimize Retrievals
			strQuery = iskmQueries.buildItemTableItemAttributeCountQuery(schema, sTUNID23, strComponentId23);
			rsTableDef = stmt.executeQuery(strQuery);
			if (null != rsTableDef) {
				if (rsTableDef.next()) {
					// If the count query returns no row, bNoItemAttributes stays false and every
					// item is queried.
					if (rsTableDef.getInt(1) == 0)
						bNoItemAttributes = true;
				}
			}
			rsTableDef.close();

			// Allocate
			strarrayItemAccessionId11 = new String[iNumberItemsInTable + 1];

			// fetch the data
			stmt.setFetchSize(iNumberItemsInTable);
			strQuery = iskmQueries.buildItemTableItemOffsetIdListQuery(schema, strComponentId23);
			rsTableDef = stmt.executeQuery(strQuery);

			int iItemOffsetInTable = 0;

			while ((null != rsTableDef) && rsTableDef.next()) {
				// The offset from the database is used directly as the array index. It must be
				// between 1 and the item count, or the assignment throws.
				iItemOffsetInTable = rsTableDef.getInt(1);
				strarrayItemAccessionId11[iItemOffsetInTable] = new String(rsTableDef.getString(2));
				// This runs while the offset query is still open, but loadItemAttributes uses its
				// own Statement, so the outer ResultSet is not closed by it.
				if (!bNoItemAttributes) 
					loadItemAttributes(connection, schema, strarrayItemAccessionId11[iItemOffsetInTable]);
			}
			rsTableDef.close();

			// Push Table (True for all items) Item Attributes Type and Value substrings onto Vector
			vvTableAttributeTypeValueStrings = new Vector(2);  	
			// fetch the data
			stmt.setFetchSize(10);
			strQuery = iskmQueries.buildItemTableAttributesQuery(schema, sTUNID23, strComponentId23);
			rsTableDef = stmt.executeQuery(strQuery);

			String strAttrType = null;
			String strAttrValue = null;

			while ((null != rsTableDef) && rsTableDef.next()) {
				strAttrType = new String(rsTableDef.getString(1));
				strAttrValue = new String(rsTableDef.getString(2));	
				Vector vTypeValuePair = new Vector(2);
				vTypeValuePair.addElement(strAttrType);
				vTypeValuePair.addElement(strAttrValue);
				vvTableAttributeTypeValueStrings.addElement(vTypeValuePair);
			}
			rsTableDef.close();

			// The statement is closed here and again in finally. The second close is wrapped in a
			// try, so the repeat is harmless.
			stmt.close();
		} catch (SQLException e) {
			throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
		} finally {
			if (rsTableDef != null) {
				try { rsTableDef.close(); } catch (Exception e1) {}
				rsTableDef = null;
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e1) {}
				stmt = null;
			}
		}
	}

	/**
	 * returns Item ID at separate 8 digit for provided 1..iNumberItemsInTable sequenced Table Offset value 
	 * @param    iItemOffsetInTable 1..Number of Items in the table
	 * @return   String Accession Id of Item (8 Digit)
	 * @throws   SKM90DataNotFoundException
	 */
	public String getItemId8(int iItemOffsetInTable) throws SKM90DataNotFoundException {
		// Only the upper bound is checked. Offset 0 returns a null slot and throws a
		// NullPointerException on substring, and a negative offset throws
		// ArrayIndexOutOfBoundsException.
		if (iItemOffsetInTable > (strarrayItemAccessionId11.length -1)) {
			throw new SKM90DataNotFoundException("Item Offset8 " + iItemOffsetInTable + " is out of bounds in Table: " + strComponentId23);
		}
		// Handle both 9 and 11 digit strings.
		return strarrayItemAccessionId11[iItemOffsetInTable].substring(0,8);
	}

	/**
	 * returns Item ID by Accession Absolute Offset for provided 1..iNumberItemsInTable offset value 
	 * @param    iItemOffsetInTable 1..Number of Items in the table
	 * @return   String Accession Id of Item [9 or 11 digit]
	 * @throws   SKM90DataNotFoundException
	 */
	public String getItemId11(int iItemOffsetInTable) throws SKM90DataNotFoundException {
		// Offset 0 returns null, because slot 0 is never loaded.
		if (iItemOffsetInTable > (strarrayItemAccessionId11.length -1)) {
			throw new SKM90DataNotFoundException("Item Offset11 " + iItemOffsetInTable + " is out of bounds in Table: " + strComponentId23);
		}
		// Handle both 9 and 11 digit strings.
		return strarrayItemAccessionId11[iItemOffsetInTable];
	}


	/**
	 * method retrieves the strComponentId23
	 * @return   String Component Id
	 */
	public String getComponentId23() {
		return strComponentId23;
	}


	/**
	 * Finds the position of an item in this Table.
	 * @param   String strItemAccessionId8
	 * @return  index of iItemAccessionId8 in table relative to offset 1.
	 * @throws  SKM90DataNotFoundException
	 */
	public int getItemSequenceNumber(String strItemAccessionId8) throws SKM90DataNotFoundException {
		// Searches in the order items were loaded. It throws a NullPointerException if an offset
		// below the item count was never filled by the query.
		for (int i = 1; i <= iNumberItemsInTable; i++) {
			if (strItemAccessionId8.equalsIgnoreCase(strarrayItemAccessionId11[i].substring(0,8))) {
				return i;
			}
		}
		//If we didn't get a match throw a data not found exception
		throw new SKM90DataNotFoundException("Item " + strItemAccessionId8 + " is not in Table " + strComponentId23);
	}

	/**
	 * Method retrieves attribute information for Item ID, parses to populate
	 * attribute Vector and returns new Vector for storage in Definition VectorArray
	 * @param   String strItemAccessionId11
	 * @return  Vector of item attribute VectorPairs (Name, Value)
	 * @throws  SKM90DataNotFoundException
	 */
	private Vector loadItemAttributes(Connection connection, String schema, String strItemAccessionId11) throws SKM90DataNotFoundException {
		Vector vItemAttributes = null;
		ResultSet rsAttribute = null;

		// The item must already be in the accession array, so this is only valid after that slot
		// has been assigned in load.
		int iItemOffsetInTable = getItemSequenceNumber(strItemAccessionId11.substring(0,8));

		if (varrItemAttributes == null) {
			// The array is allocated lazily on the first item that has attributes to query.
			varrItemAttributes = new Vector[iNumberItemsInTable + 1];
		}

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			InterfaceSKMDbInterface iskmQueries = new SKMDbInterface();
			stmt.setFetchSize(10);
			String strQuery = iskmQueries.buildItemAttributeListQuery(schema, sTUNID23, strComponentId23, strItemAccessionId11);
			rsAttribute = stmt.executeQuery(strQuery);

			String strAttrType = null;     // name of attribute type element from query
			String strAttrValue = null;    // name of attribue value element from query

			if ((null != rsAttribute) && rsAttribute.next()) {
				vItemAttributes = new Vector(2);
				do {  // Load data into item attribute vector
					strAttrType = new String(rsAttribute.getString(1));
					strAttrValue = new String(rsAttribute.getString(2));	
					Vector vTypeValuePair = new Vector(2);
					vTypeValuePair.addElement(strAttrType);
					vTypeValuePair.addElement(strAttrValue);
					vItemAttributes.addElement(vTypeValuePair);
				} while ((null != rsAttribute) && rsAttribute.next());

				// If we reach here then move to complete attribute parsing and return data
				varrItemAttributes[iItemOffsetInTable] = vItemAttributes;
				return vItemAttributes;
			} else {
				// We have no attributes on this Item use this optimized data storage.
				vItemAttributes = new Vector(1);
				vItemAttributes.addElement("NONE");
				Vector vNoAttributeAttrValuePairs = new Vector(1);
				vNoAttributeAttrValuePairs.addElement(vItemAttributes);
				varrItemAttributes[iItemOffsetInTable] = vNoAttributeAttrValuePairs;
				// Returns null for no attributes. The load loop ignores the return value either
				// way.
				return null;
			}

		} catch (SQLException e) {
			throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
		} finally {
			if (rsAttribute != null) {
				try { rsAttribute.close(); } catch (Exception e1) {}
				rsAttribute = null;
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e1) {}
				stmt = null;
			}
		}
	}	

	/**
	 * Utility function returns the Vector of AttributePairs stored locally for speed
	 * @param   String - Identifier for Item Accession ID 8 Digits
	 * @return  Vector - Vector.addElement(Vector<AttributeName, AttributeValue>) 
	 * @throws  SKM90DataNotFoundException
	 */
	private Vector getStoredItemAttributes(String strItemAccessionId8) throws SKM90DataNotFoundException {
		// When the whole table has no item attributes, the array was never allocated, so returning
		// null early avoids a NullPointerException.
		if (bNoItemAttributes) return null;

		Vector performanceNoAttributes = null;
		Vector performanceAttributes   = null;
		int iItemOffsetInTable = getItemSequenceNumber(strItemAccessionId8);
		
		performanceAttributes = varrItemAttributes[iItemOffsetInTable];
		return performanceAttributes;
	}

	/**
	 * Test to see if strComponentIdentifier matches strComponentId23
	 * @param    strComponentIdentifier  Component Id to test against
	 * @return   boolean true if equal
	 **/
	public boolean isComponentIdEqual(String strComponentIdentifier) {
		// Ignores the timestamp part. The argument must be at least 20 characters long or this
		// throws.
		return strComponentId20.equalsIgnoreCase(strComponentIdentifier.substring(0,20));
	}

	/**
	 * Test to see if strComponentName8 matches the component name of this Table
	 * @param    strComponentName8  
	 * @return   boolean true if equal
	 **/
	public boolean isComponentNameEqual(String strComponentName8) {
		return this.strComponentName8.equalsIgnoreCase(strComponentName8);
	}

	/**
	 * Get access to static table Attribute Type and AttrValue Table 
	 * @return  Vector of <tableTypeName, AttributeValue> Pairs
	 */
	public Vector getAttrValuePairs() {
		return vvTableAttributeTypeValueStrings;	
	}

	/** 
	 * Return vector of Attribute Type, Value Pairs for Item 
	 * @param   strItemAccessionId8 Accession Id of target Item 8D 
	 * @return  vector of [Attribute Type, Attribute Value Pairs]
	 * @throws  SKM90DataNotFoundException
	 */
	public Vector getItemAttrValuePairs(String strItemAccessionId8) throws SKM90DataNotFoundException {
		int iItemSequence = getItemSequenceNumber(strItemAccessionId8);

		if ((varrItemAttributes != null) && (varrItemAttributes[iItemSequence] != null)) {
			// Return the data in Data structure varrItemAttributes
			if ((varrItemAttributes[iItemSequence].size() == 1)
					&& (((Vector) varrItemAttributes[iItemSequence].elementAt(0)).size() == 1)) {  // No attributes for this item
				return null;
			} else {  // return the attributes and value Pairs
				return varrItemAttributes[iItemSequence];
			}
		} else {
			// Fall back to the locally stored attributes
			return getStoredItemAttributes(strItemAccessionId8);
		}
	}
}
