/*
 * Reads the table references of one score spec step and turns its WTB, CNV, IRT and CTE rows into
 * four fixed transformation slots. Each slot holds the source table reference and a newly built
 * virtual ID. The constructor runs the query and resolves a version for each row through
 * getVersionNo, which checks the caller's preloaded version list before asking the database. It
 * then fills slots 0 to 3 by type, and a CTE row also gets a theta type from the
 * CTEParametersDefinition array through findThetaType. After construction, callers read slots by
 * index, and they can mark a slot as duplicate and replace its non-duplicate ID, which starts out
 * equal to the virtual ID.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.util.SKM90IDUtilities;

public class SKMScoreSpecTransformer implements Serializable
{

  /**
   * Capacity of the per-row buffers in the constructor; a step with more than 100 matching rows
   * overruns them with ArrayIndexOutOfBoundsException.
   */
  private final int iMaxTrnCount = 100;
  /**
   * Number of transformation slots: index 0 is WTB, 1 is CNV, 2 is IRT and 3 is CTE.
   */
  private final int iMaxTrnTypes = 4;

  /**
   * Virtual ID per slot; it stays null for a type that had no row.
   */
  private String[] strarrVirtId;
  private String[] strarrAtrId;
  private int[] iarrThetaType;
  /**
   * Set only by setTrnIsDup, so every flag is false right after construction.
   */
  private boolean[] barrIsTrnDup;
  /**
   * Starts as a copy of strarrVirtId and can be replaced per slot through setNonDupVirtId.
   */
  private String[] strarrNonDupVirtId;

  /**
   * Number of rows the query returned; it sizes the per-row arrays below.
   */
  private int rowCount;
  private String[] strarrId23;
  private String[] strarrTableId;
  private String[] strarrScoreComponentId;
  private String[] strarrVersion;

  public SKMScoreSpecTransformer()
  {

  }

  public SKMScoreSpecTransformer(Connection conn, String schemaName, String TgtScrId23, String TgtWvNo, String version[], CTEParametersDefinition clm[])
    throws SKM90DataNotFoundException, 
           SKM90DataFormatException,
           SKM90DataValueException
  {
    String[] iarrId23;
    String[] iarrTableId;
    String[] iarrScoreComponentId;
    String[] iarrVersion;
    String[] iarrVirtId;
    String[] iarrAtrId;
    int[] iarrThetaType;

    // Rows go into fixed-size buffers first because the row count is known only after the result
    // set is read; they are trimmed to rowCount afterwards.
    iarrId23              = new String[iMaxTrnCount];
    iarrTableId           = new String[iMaxTrnCount];
    iarrScoreComponentId  = new String[iMaxTrnCount];
    iarrVersion           = new String[iMaxTrnCount];
    iarrVirtId            = new String[iMaxTrnCount];
    iarrAtrId             = new String[iMaxTrnCount];
    iarrThetaType         = new int[iMaxTrnCount];

    // Put this junk in try-catch-finally so we don't have all 
    // the resources and connections tied up if an Exception is thrown.
    ResultSet res  = null;
    java.sql.PreparedStatement stmt = null;

    try
    {
      // TgtScrId23 must have at least six characters; these six are the prefix of every version
      // lookup and virtual ID.
      String scrId = TgtScrId23.substring(0, 6);
      // SQL substr(tbl_ref,12,3) is 1-based and picks the same three characters that substring(11,
      // 14) reads in the loop, so every returned row falls into one of the four branches.
      String sQuery = "select scr_spec_id23, tbl_ref "
                 + "from skr.tbl_ref "
                 + "where scr_spec_id23 = ? "
                 + "and scr_spec_step_no = ? "
                 + "and ( substr(tbl_ref,12,3) = 'WTB' "
                 + "   or substr(tbl_ref,12,3) = 'CNV' "
                 + "   or substr(tbl_ref,12,3) = 'IRT' "
                 + "   or substr(tbl_ref,12,3) = 'CTE' ) "
                 + "order by scr_spec_id23, tbl_ref ";
      // wtb, cnv, irt, cte 
      stmt = conn.prepareStatement(sQuery);
      stmt.setString(1, TgtScrId23);
      stmt.setString(2, TgtWvNo);

      rowCount = 0;

      res = stmt.executeQuery();
      
      while(null != res && res.next())
      {
        iarrId23[rowCount] = res.getString("scr_spec_id23");
        iarrTableId[rowCount] = res.getString("tbl_ref");

        String sscoreComponentId = iarrTableId[rowCount];
        String trnType = sscoreComponentId.substring(11, 14);
        // A reference whose first 11 characters are "DUMMY   000" gets its version built locally
        // without a lookup; all others go through getVersionNo, which throws if it finds none.
        if (iarrTableId[rowCount].substring(0,11).equals("DUMMY   000"))
        {
          iarrVersion[rowCount] = scrId + sscoreComponentId + "000";
        }
        else
        {
          iarrVersion[rowCount] = getVersionNo(conn, schemaName, scrId, sscoreComponentId, version);
        }

        if (trnType.equals("WTB"))
        {
          // Each type may occur only once per step; a second row of the same type aborts
          // construction.
          if (iarrVirtId[0] != null)
            throw new SKM90DataValueException("Found second wtb for: " + iarrId23[rowCount]);
          iarrAtrId[0] = sscoreComponentId;
          // Virtual ID is the 6-character spec prefix, the first 8 characters of the reference,
          // the next SKMScoreSpecCounters.incTrn() value formatted to three places, then "TRF" and
          // "001"; each filled slot uses up one counter value.
          iarrVirtId[0] = new String( scrId + 
                                      sscoreComponentId.substring(0, 8) +
                                      SKM90IDUtilities.formatVersionNo(SKMScoreSpecCounters.incTrn(), 3) +
                                      "TRF" +
                                      "001" );
        }
        else if (trnType.equals("CNV"))
        {
          if (iarrVirtId[1] != null)
            throw new SKM90DataValueException("Found second cnv for: " + iarrId23[rowCount]);        
          iarrAtrId[1] = sscoreComponentId;
          iarrVirtId[1] = new String( scrId + 
                                      sscoreComponentId.substring(0, 8) +
                                      SKM90IDUtilities.formatVersionNo(SKMScoreSpecCounters.incTrn(), 3) +
                                      "TRF" +
                                      "001" );
        }
        else if (trnType.equals("IRT"))
        {
          if (iarrVirtId[2] != null)
            throw new SKM90DataValueException("Found second irt for: " + iarrId23[rowCount]);
          iarrAtrId[2] = sscoreComponentId;
          iarrVirtId[2] = new String( scrId + 
                                      sscoreComponentId.substring(0, 8) +
                                      SKM90IDUtilities.formatVersionNo(SKMScoreSpecCounters.incTrn(), 3) +
                                      "TRF" +
                                      "001" );
        }
        else if (trnType.equals("CTE"))
        {
          if (iarrVirtId[3] != null)
            throw new SKM90DataValueException("Found second cte for: " + iarrId23[rowCount]);
          iarrAtrId[3] = sscoreComponentId;
          iarrVirtId[3] = new String( scrId + sscoreComponentId.substring(0, 8) +
                                      SKM90IDUtilities.formatVersionNo(SKMScoreSpecCounters.incTrn(), 3) +
                                      "TRF" +
                                      "001" );
          // Only the CTE slot gets a theta type; the other slots keep 0.
          iarrThetaType[3] = findThetaType(clm, sscoreComponentId);
        }
          
        
        rowCount++;  

      }

    }

    catch( java.sql.SQLException e ) 
    {
      // Database failures surface as SKM90DataNotFoundException with the SQL error code and
      // message; the finally block still closes the result set and statement and ignores any error
      // from closing.
      throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
    }
    finally
    {
      if(res != null)
      {
        try
        {
          res.close();
        }
        catch(Exception ignored)
        { 
        }
      }
      if(stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch(Exception ignored)
        { 
        }
      }
    }

    // Copy only the rowCount filled entries, so the arrays have exactly one element per row.
    this.strarrId23 = new String[rowCount];
    this.strarrTableId = new String[rowCount];
    this.strarrScoreComponentId = new String[rowCount];
    this.strarrVersion = new String[rowCount];

    for (int i = 0; i < rowCount; i++) {
      this.strarrId23[i] = iarrId23[i];
      this.strarrTableId[i] = iarrTableId[i];
      this.strarrScoreComponentId[i] = iarrScoreComponentId[i];
      this.strarrVersion[i] = iarrVersion[i];
    }

    iarrId23 = null;
    iarrTableId = null;
    iarrScoreComponentId = null;
    iarrVersion = null;
    
    this.strarrVirtId           = new String[iMaxTrnTypes];
    this.strarrAtrId            = new String[iMaxTrnTypes];
    this.iarrThetaType          = new int[iMaxTrnTypes];
    this.barrIsTrnDup           = new boolean[iMaxTrnTypes];
    this.strarrNonDupVirtId     = new String[iMaxTrnTypes];
    
    for (int i = 0; i < iMaxTrnTypes; i++) {
      this.strarrVirtId[i]        = iarrVirtId[i];
      // The non-duplicate ID equals the virtual ID until setNonDupVirtId changes it.
      this.strarrNonDupVirtId[i]  = iarrVirtId[i];
      this.strarrAtrId[i]         = iarrAtrId[i];
      this.iarrThetaType[i]       = iarrThetaType[i];
    }

    iarrVirtId    = null;
    iarrAtrId     = null;
    iarrThetaType = null;
  }

  private String getVersionNo(Connection conn,
                              String sSchema,
                              String prefix,
                              String tblRef,
                              String[] version)
    throws SKM90DataNotFoundException
  {
    // A preloaded entry matches when its first 20 characters equal vid, and its characters 20 to
    // 22 are returned as the version; an entry shorter than 23 characters throws
    // StringIndexOutOfBoundsException.
    String vid = prefix + tblRef;

    // Look for the version in the preloaded list first.
    for(int j=0; j<version.length; j++)
    {
      if(version[j].substring(0,20).equals(vid))
      {
        return new String(version[j].substring(20,23));
      }
    }

    // Not preloaded: ask the database for the highest version.
    ResultSet res  = null;
    java.sql.PreparedStatement stmt = null;

    try
    {
      String ver = null;

      StringBuilder strbld = new StringBuilder(256);
      // to_char with 'FM099' renders the maximum zero-padded to at least three digits without a
      // leading blank, so 7 becomes "007" and 12 becomes "012".
      strbld.append("select to_char(max(scr_cmpnt_spec_tpc_id_vrsn_no),'FM099') as ver ");
      strbld.append("from skr.scr_cmpnt_spec_tpc ");
      strbld.append("where scr_cmpnt_spec_tpc_id = ? ");
      strbld.append("and tst_pgm_cde = ? ");

      String sQuery = strbld.toString();

      stmt = conn.prepareStatement(sQuery);
      stmt.setString(1, prefix + tblRef);
      // The spec prefix also serves as the tst_pgm_cde filter.
      stmt.setString(2, prefix);

      res = stmt.executeQuery();

      if(null != res && res.next())
      {
        ver = res.getString("ver"); 
        // Closed early on the success path; the finally block closes them again, which JDBC treats
        // as a no-op.
        res.close();
        stmt.close();

        // MAX over no matching rows still returns one row whose value is null, so a missing
        // component is reported here.
        if(ver == null)
        {
          throw new SKM90DataNotFoundException("No version found for " + prefix + tblRef);
        }
        else
        {
          return ver;
        }
      }

    }

    catch( java.sql.SQLException e ) 
    {
      throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
    }
    finally
    {
      if(res != null)
      {
        try
        {
          res.close();
        }
        catch(Exception ignored)
        { 
        }
      }
      if(stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch(Exception ignored)
        { 
        }
      }
    }

    // Reached only when the query returned no row at all.
    throw new SKM90DataNotFoundException("Could not find version no for: " + vid);
  }
  
  /**
   * Returns the theta type of the first definition whose component ID characters 6 to 16 equal the
   * first 11 characters of the table reference, or 0 when none matches.
   */
  private int findThetaType(CTEParametersDefinition[] clm, String iarrTableId)
  {
    for (int i = 0; i <clm.length; i++) 
    {
      if (clm[i].getComponentId23().substring(6, 17).equals(iarrTableId.substring(0,11)))
        return clm[i].getThetaType();
    }
    return 0;
  }

  /**
   * Always 4, the slot count, whatever number of rows was read.
   */
  public int getSize()
  {
    return iMaxTrnTypes;
  }

  /**
   * Valid slot indexes are 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
   */
  public String getVirtId(int i)
  {
    return this.strarrVirtId[i];
  }

  public String getAtrId(int i)
  {
    return this.strarrAtrId[i];
  }

  public int getThetaType(int i)
  {
    return this.iarrThetaType[i];
  }

  public String getNonDupVirtId(int i)
  {
    return this.strarrNonDupVirtId[i];
  }

  public boolean isTrnDup(int i)
  {
    return this.barrIsTrnDup[i];
  }

  /**
   * Marks a slot as duplicate; nothing in this class clears the flag again.
   */
  public void setTrnIsDup(int i)
  {
    this.barrIsTrnDup[i] = true;
  }

  public void setNonDupVirtId(int i, String id)
  {
    this.strarrNonDupVirtId[i] = id;
  }

}
