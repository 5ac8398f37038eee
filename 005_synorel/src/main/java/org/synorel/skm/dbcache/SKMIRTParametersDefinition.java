package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.util.StringInput;

/**
 * Loads IRT Paramters for a Score Object from SCORING_CHAR_ENTRY table in database for ITEM_IRT_PARMS_LIB object
 */
public class SKMIRTParametersDefinition implements Serializable, IRTParametersDefinition {
	/**
	 * Component id is kept whole, all 23 characters, and isComponentIdEqual compares against the
	 * full value.
	 */
	private String strComponentId23 = null;   //ComponentId23 of Component used in this Definition
	private int iItemCount = 0;
	private String[] strarrItemAccessionId8 = null;   // Accession ID's for Items on Table
	private double[][] darrABCParm = null;            // Item ABC Parameters


	/**
	 * Constructor builds the ABC parameter list for the strComponentIdentifier23
	 *
	 * @param   connection
	 * @param   schema
	 * @param   strComponentIdentifier23
	 * @throws  SKM90DataNotFoundException
	 * @throws  SKM90DataFormatException
	 */ 
	public SKMIRTParametersDefinition(Connection connection, String schema, String strComponentIdentifier23)
		throws SKM90DataNotFoundException, SKM90DataFormatException {
		strComponentId23 = new String(strComponentIdentifier23);  //Assign ComponentId
		load(connection, schema);
	}

	/**
	 * Returns Item's ABC Paramater Array
	 *
	 * @param    strItemAccessionId8
	 * @return   double[] ABC Paramaters for Item on Table indicated by Table Definition
	 * @throws   SKM90DataNotFoundException
	 */
	public double[] getItemAcessionABCParm(String strItemAccessionId8) throws SKM90DataNotFoundException, SKM90DataFormatException {
		// Items are stored from index 1, and slot 0 of both arrays is never filled. The lookup
		// ignores case and returns the first matching accession id.
		for (int i = 1; i <= iItemCount; i++)
			if (strarrItemAccessionId8[i].equalsIgnoreCase(strItemAccessionId8))
				return darrABCParm[i];
		// If we fall through to here Item's data was not found.
		throw new SKM90DataNotFoundException("ABC Parameters not found for item " + strItemAccessionId8
			+ " in table " + strComponentId23);
	}

	/**
	 * Returns 8 Character Item Accession Id at Index i from Table Definition
	 *
	 * @param    i
	 * @return   String Item Accession Number
	 * @throws   SKM90DataNotFoundException
	 */

	public String getItemAccessionId8(int i) throws SKM90DataNotFoundException {
		// Only indexes 1 to iItemCount are valid. Slot 0 is never loaded.
		if ((i <= iItemCount) && (i >= 1)) {
			return strarrItemAccessionId8[i];
		} else {
			throw new SKM90DataNotFoundException("Item Index " + i + " is out of range 1 to " + iItemCount);
		}	
	}

	/**
	 * Loads ABC Paramaters for strComponentIdentifier
	 *
	 * @param   connection
	 * @param   schema
	 * @throws  SKM90DataNotFoundException
	 * @throws  SKM90DataFormatException
	 */
	private void load(Connection connection, String schema) throws SKM90DataNotFoundException, SKM90DataFormatException {
		// Load up <schema>CHAR_ENTRY table, retrieve
		//    ENTRY_SPEC_SEQ_NO (1=Item ID, 2=ABC Param)
		//    SEQ_NO is sequential const numbering of items starting at 1.
		//    CHAR_ENTRY fields present Item ID or three ABC parameters separated by ' '.

		ResultSet rsItemParms = null;
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			InterfaceSKMDbInterface iskmQueries = new SKMDbInterface();
			String strQuery;
			StringInput siParmList = null;
			Vector vParmList = null;
			// Get itemcount to size arrays,
			strQuery = iskmQueries.buildCharEntryCountQuery(schema, strComponentId23);
			rsItemParms = stmt.executeQuery(strQuery);
			if (null != rsItemParms) {
				if (rsItemParms.next()) {
					int i = rsItemParms.getInt(1);
					// The count query returns rows of both entry types, so each item counts twice.
					// For example, 10 rows give 5 items.
					iItemCount = i/2;
				}
			}
			rsItemParms.close();
			// size the arrays
			strarrItemAccessionId8 = new String[iItemCount+1];
			darrABCParm = new double[iItemCount+1][3];
			// fetch the data
			stmt.setFetchSize(iItemCount*2);
			strQuery = iskmQueries.buildCharEntryQuery(schema, strComponentId23);
			rsItemParms = stmt.executeQuery(strQuery);
			int iEntrySpecSeqNo = 0;  //Either Entry Type 1 Item Id or Entry Type 2 AB,C Parms
			int iSeqNo = 0;           //Sequence Number
			int iParmIndex = 0;       //Index 0=a, 1=b, 2=c param in row
			String strCharEntry = null;  //String with data
			while ((null != rsItemParms) && rsItemParms.next()) {
				iEntrySpecSeqNo = rsItemParms.getInt(1);
				iSeqNo = rsItemParms.getInt(2);
				// A null CHAR_ENTRY throws a NullPointerException here, and that is not converted
				// to an SKM90 exception.
				strCharEntry = new String(rsItemParms.getString(3));
				if (1 == iEntrySpecSeqNo) {  // we have an 8 character ITEM_KEY_ACSN
					// Only the first 8 characters are kept, so an entry shorter than 8 characters
					// throws here.
					strarrItemAccessionId8[iSeqNo] = strCharEntry.substring(0, 8);
				} else {  // load ABC array element iSeqNo
					siParmList = new StringInput(strCharEntry);
					vParmList = siParmList.explode(" ");
					// When the entry is not space separated, it is read as three fixed
					// 10-character columns: 0-9, 10-19 and 20-29. The entry must then be at least
					// 30 characters long.
					if (vParmList.size() < 3) {
						vParmList = new Vector(3);  // if > 3 elements Vector grows automatically
						vParmList.addElement(strCharEntry.substring(0,10).trim());    //  First Parm
						vParmList.addElement(strCharEntry.substring(10,20).trim());   //  Second Parm
						vParmList.addElement(strCharEntry.substring(20,30).trim());   //  Third Parm
					}
					
					// A value that is not numeric throws NumberFormatException, which is
					// unchecked, not SKM90DataFormatException. The returned row is the live array,
					// so callers can change cached values.
					darrABCParm[iSeqNo][0] = new Double((String)vParmList.elementAt(0)).doubleValue();
					darrABCParm[iSeqNo][1] = new Double((String)vParmList.elementAt(1)).doubleValue();
					darrABCParm[iSeqNo][2] = new Double((String)vParmList.elementAt(2)).doubleValue();
				}
			}
		} catch (SQLException e) {
			// Every SQL failure is reported as data not found, with the vendor error code
			// prefixed.
			throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage()); 
		} finally {
			if (rsItemParms != null) {
				try { rsItemParms.close(); } catch (Exception e1) {}
				rsItemParms = null;
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e1) {}
				stmt = null;
			}
		}
	}


	/**
	 * Test to see if strComponentIdentifier matches strComponentId23
	 *
	 * @param    strComponentIdentifier  Component Id to test against
	 * @return   boolean true if equal
	 **/
	public boolean isComponentIdEqual(String strComponentIdentifier) {
		return strComponentId23.equalsIgnoreCase(strComponentIdentifier);

	}

    /**
     * Returns ComponentId contained in Definition
     *
     * @return   String Identifier strComponentId23
     **/
	public String getComponentId23() {
		return strComponentId23;	
	}

}
