package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;

/**
  * This class contains info for step collections/tables defined
  * for a score step
  */

public class SKMScoreSpecCollection implements Serializable
{
	/**
	 * Neither limit is enforced; more than 1000 table refs for one step throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int iMaxScoreSpecCollCount        = 1000;
	private final int iMaxScoreSpecAttributeCount   = 1000;

	private int iScoreColCount;
	private int rowCount;

	private String[]    strarrId23;
	private String[]    strarrTableRef;
	private String[]    strarrTableCol;				// table cols
	private String[]    strarrScoreComponentId;
	private String[]    strarrVersion;
    private boolean     dummy            = false;
	private String[]    strarrTableCollVirt;
	private SKMScoreSpecFilter[] arrFilterHolder;
	private SKMScoreSpecFilterAttribute[] arrFilAttrHolder;

    private boolean dupColAtrFlag = false;
    private String nonDupCollAtrId = null;

	public SKMScoreSpecCollection() { }

    /* Constructor for use by DB Cache Data Architecture
       Reads the SBK/CTB/ITB/STB table refs of a score spec step
    */
    public SKMScoreSpecCollection(Connection conn, String prdCde, String scrSpecId23, String strStepNo, String[] strarrTblVExist, ItemTableDefinition[] stbdef, CTEParametersDefinition[] ctbdef)
    throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
	{
		// temporary arrays
		String[] strarrId23     = new String[iMaxScoreSpecCollCount];
		String[] strarrTable    = new String[iMaxScoreSpecCollCount];
		String[] strarrTCols    = new String[iMaxScoreSpecCollCount];
		String[] strarrSCmpId   = new String[iMaxScoreSpecCollCount];
		String[] strarrVersion  = new String[iMaxScoreSpecCollCount];
		String[] strarrTableCollVirt    = new String[iMaxScoreSpecCollCount];
		SKMScoreSpecFilter arrFilterHolder[] = new SKMScoreSpecFilter[iMaxScoreSpecCollCount];
		SKMScoreSpecFilterAttribute arrFilAttrHolder[] = new SKMScoreSpecFilterAttribute[iMaxScoreSpecCollCount];

        // Utility handles to query information and connection (pool)
		PreparedStatement s = null;
		ResultSet rs = null;
        String strQuery;

        try
		{
            // Program code is the first 6 chars of the spec id
            String strPrdCde = scrSpecId23.substring(0, 6);

            // Prepare the query and some useful strings
            strQuery =  "select scr_spec_id23, tbl_ref from skr.tbl_ref ";
			strQuery += "where scr_spec_id23 = ? ";
			strQuery += "and scr_spec_step_no = ? ";
			// The table type sits at characters 12 to 14 in SQL's 1-based substr, which is
			// substring(11, 14) below.
			strQuery += "and ( substr(tbl_ref,12,3) = 'SBK' ";
			strQuery += "   or substr(tbl_ref,12,3) = 'CTB' ";
			strQuery += "   or substr(tbl_ref,12,3) = 'ITB' ";
			strQuery += "   or substr(tbl_ref,12,3) = 'STB' ) ";
			strQuery += "order by scr_spec_id23, tbl_ref ";

			s = conn.prepareStatement(strQuery);
			s.setString(1, scrSpecId23);
			s.setString(2, strStepNo);

            // Now execute the query
			iScoreColCount=0;
			rowCount=0;
			rs = s.executeQuery();

            // Process all associated tables with this score step
            while(null!=rs && rs.next())
            {
                // add id23, tbl # to arrays
                strarrId23[rowCount]        = rs.getString("scr_spec_id23");
                strarrTable[rowCount]       = rs.getString("tbl_ref");

                // Save a short cut to the tbl_ref
                String strTRef = strarrTable[rowCount];
                String strTT   = strTRef.substring(11, 14);

                // Dummy table refs get version 000 and set the dummy flag
                if(strarrTable[rowCount].substring(0, 11).equals("DUMMY   000"))
                {
                    strarrVersion[rowCount] = "000";
                    dummy = true;
                }
                else
                {
                    // Look up the version
                    strarrVersion[rowCount] = lookupVersion(conn, prdCde, strPrdCde, strTRef, strarrTblVExist);
                }

                // Create this attribute
                String strAttTmp = new String(strPrdCde + strTRef + strarrVersion[rowCount]);

                if(strTT.equals("SBK"))
                {
                    // Add to cols array
                    strarrTCols[iScoreColCount] = strTRef;
                    // new SBK object
                    arrFilAttrHolder[rowCount] = new SKMScoreSpecFilterAttribute(conn, prdCde, strAttTmp, strPrdCde);
                    // Calculate the collection virt id
                    strarrTableCollVirt[rowCount] = new String(strPrdCde + strTRef.substring(0, 11) + "COL" + strarrId23[rowCount].substring(14, 17));
                    // Only SBK, CTB, ITB and STB rows reach this class, so iScoreColCount ends
                    // equal to rowCount unless a type branch is skipped.
                    iScoreColCount++;
                }
                else if(strTT.equals("CTB"))
                {
                    // Add to cols array
                    strarrTCols[iScoreColCount] = strTRef;
                    // Generate the CTB Attribute List
                    arrFilAttrHolder[rowCount] = new SKMScoreSpecFilterAttribute(strAttTmp, strPrdCde);
                    // Calculate the collection virt id
                    strarrTableCollVirt[rowCount] = new String(strPrdCde + strTRef.substring(0, 11) + "COL" + strarrId23[rowCount].substring(14, 17));
                    iScoreColCount++;
                }
                else if(strTT.equals("ITB"))
                {
                    // Add to cols array
                    strarrTCols[iScoreColCount] = strTRef;
                    // Generate the ITB Attribute List
                    arrFilAttrHolder[rowCount] = new SKMScoreSpecFilterAttribute(strAttTmp, strPrdCde);
                    // Calculate the collection virt id
                    strarrTableCollVirt[rowCount] = new String(strPrdCde + strTRef.substring(0, 11) + "COL" + strarrId23[rowCount].substring(14, 17));
                    iScoreColCount++;
                }
                else if(strTT.equals("STB"))
                {
                    // Add to cols array
                    strarrTCols[iScoreColCount] = strTRef;
                    // new STB object
                    arrFilAttrHolder[rowCount] = new SKMScoreSpecFilterAttribute(conn, prdCde, strAttTmp, strPrdCde, stbdef);
                    // Calculate the collection virt id
                    strarrTableCollVirt[rowCount] = new String(strPrdCde + strTRef.substring(0, 11) + "COL" + strarrId23[rowCount].substring(14, 17));
                    iScoreColCount++;
                }

                // Set the Filter
                arrFilterHolder[rowCount] = new SKMScoreSpecFilter(strarrId23[rowCount], strarrVersion[rowCount], strarrTable[rowCount]);

                rowCount++;
             }
         }
         catch(SQLException sqle)
         {
            throw new SKM90DataNotFoundException(sqle.getErrorCode() + ":" + sqle.getMessage());
         }
         finally
         {
            if (rs != null) try {rs.close();} catch(Exception ignore){}
            if (s != null)  try {s.close();}  catch(Exception ignore){}
         }

        // Set up real internal strings...
		this.strarrId23              = new String[rowCount];
		this.strarrTableRef          = new String[rowCount];
		this.strarrScoreComponentId  = new String[rowCount];
		this.strarrVersion           = new String[rowCount];
		this.strarrTableCollVirt     = new String[rowCount];
		this.arrFilterHolder         = new SKMScoreSpecFilter[rowCount];
		this.arrFilAttrHolder        = new SKMScoreSpecFilterAttribute[rowCount];

		for(int j = 0; j < rowCount; j++)
         {
            // full string table no
            this.strarrId23[j]               = strarrId23[j];
            this.strarrTableRef[j]           = strarrTable[j];
            // strarrSCmpId is never filled, so every score component id is null.
            this.strarrScoreComponentId[j]   = strarrSCmpId[j];
            this.strarrVersion[j]            = strarrVersion[j];
            this.strarrTableCollVirt[j]      = strarrTableCollVirt[j];
            this.arrFilterHolder[j]          = arrFilterHolder[j];    // pointer to objects
            this.arrFilAttrHolder[j]         = arrFilAttrHolder[j];
         }

        // There will be a single Collection ID per step
        nonDupCollAtrId = strarrTableCollVirt[0];

		//	Null out the temporary arrays
		strarrId23 = null;
		strarrTable = null;
		strarrSCmpId = null;
		strarrVersion = null;
		strarrTableCollVirt = null;
		arrFilterHolder = null;
		arrFilAttrHolder = null;

        //  place the table cols in their place
		strarrTableCol = new String[iScoreColCount];

		int arrK = 0;
		for(int arrJ =0; arrJ< iScoreColCount ; arrJ++)
		{
				strarrTableCol[arrK]  = strarrTCols[arrJ];
		    	arrK++;
		}
		strarrTCols = null;
	}

	/*
	 *  Gets the version part of a table ref, from the list of
	 *  existing table versions or else from the db
	 */
	private String lookupVersion(Connection conn, String prdCde, String strPrdCde, String strTableRef, String[] strarrTblVExist)
    throws SKM90DataNotFoundException
	{
		String strT = strPrdCde + strTableRef;		// Form search string
		int len = strarrTblVExist.length;		// get length of array

		// Inspect for existing instance of this table
		for(int i=0; i<len; i++)
		{
			// Each existing entry must be at least 23 characters: 20 for the program and table
			// ref, then 3 for the version.
			if(strarrTblVExist[i].substring(0,20).equals(strT))
			{
				// Get version & return immediately
				return(new String(strarrTblVExist[i].substring(20,23)));
			}
		}

		PreparedStatement s = null;
		ResultSet rs = null;

		try
	 	{
			String strQuery;
			rs = null;
			String strAttribute = null;

			// The 'FM099' format gives a zero-padded 3-character version such as "007"; max over
			// no rows yields one null row, handled below.
			strQuery =  "select to_char(max(scr_cmpnt_spec_tpc_id_vrsn_no),'FM099') as ver from skr.scr_cmpnt_spec_tpc ";
			strQuery += "where scr_cmpnt_spec_tpc_id = ? ";
			strQuery += "and tst_pgm_cde = ? ";

			s = conn.prepareStatement(strQuery);
			s.setString(1, strPrdCde + strTableRef);
			s.setString(2, strPrdCde);

			rs = s.executeQuery();

			if(null!=rs && rs.next())
			{
				String strVD = rs.getString("ver");
                rs.close();
                s.close();

                if(strVD==null)
                    throw new SKM90DataNotFoundException("No version found for " + strPrdCde + strTableRef);

				return(strVD);
            }
            else
			{
            	throw new SKM90DataNotFoundException("Could not find version no for: " + strT);
            }
		}
		catch(SQLException sqle)
		{
			throw new SKM90DataNotFoundException(sqle.getErrorCode() + ":" + sqle.getMessage());
		}
        finally
		{
			if(rs != null) try {rs.close();} catch(Exception ignore){}
			if(s != null)  try {s.close();}  catch(Exception ignore){}
		}
	}

	public int getSize() { return(rowCount);}
	public String getCollectionVirt(int i) { return(strarrTableCollVirt[i]);}
	public String getFilterVirt(int i) { return(arrFilterHolder[i].getFilterIdVirt());}
	public SKMScoreSpecFilterAttribute getFilAttr(int i) { return(arrFilAttrHolder[i]);}
	public String[] getFilterAttributeValues()
	 {
	 	int i, j, k = 0;
	 	// More than 1000 attribute values across all rows throw ArrayIndexOutOfBoundsException.
	 	String[] tmp = new String[1000];

	 	for(i=0; i<arrFilAttrHolder.length; i++)
	 	 {
	 	 	// Test bean for null value
	 	 	if(arrFilAttrHolder[i]!=null)
	 	 	 {
	 	 	 	// extract all attributes from the SKMScoreSpecFilterAttribute node
	 	 	 	for(j=0; j<arrFilAttrHolder[i].getSize(); j++)
	 	 	 	 {
	 	 	 	 	tmp[k] = arrFilAttrHolder[i].getFilterAttribute(j);
	 	 	 	 	k++;
	 	 	 	 }
	 	 	 }
	 	 }

	 	// Now shove the fills into the target structure
	 	String[] rslt = new String[k];

	 	for(i=0; i<k; i++)
	 	 {
	 	 	rslt[i] = tmp[i];
	 	 }

	 	// Remove temp mem
	 	tmp = null;

	 	return(rslt);
	 }

    // Cols
    public int getColSize() { return(iScoreColCount); }
	public String getCol(int i) { return(strarrTableCol[i]);}
	public String[] getCols() { return(strarrTableCol); }

    public void setDupColAtr()
     {
        dupColAtrFlag=true;
     }

    public boolean isDupColAtr()
     {
        return(dupColAtrFlag);
     }

    public void setNonDupColAtrId(String strValue)
     {
        nonDupCollAtrId = strValue;
     }

    public String getNonDupColAtrId()
    {
        return(nonDupCollAtrId);
     }

    public String getTableRef(int i)
    {
    	return(strarrTableRef[i]);
    }

    public boolean isDummy()
     {
     	return(dummy);
     }

}
