/*
 * Loads every table reference row of one score spec and step from skr.tbl_ref into parallel arrays
 * and serves them by row index. The constructor buffers the rows, then copies exactly size of them
 * into the fields, and the getters take an index from 0 to getSize() - 1.
 */
package org.synorel.skm.dbcache;

import java.sql.Connection;
import java.sql.ResultSet;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.util.SKM90IDUtilities;

public class SKMTableRef
{
  /**
   * Buffer capacity; a result with more than 1000 rows overruns it with
   * ArrayIndexOutOfBoundsException.
   */
  private final int maxRows = 1000;

  private int size;

  private String[] ids23;
  private String[] stepNos;
  private String[] steps;
  private String[] tableRefs;
  private String[] tableRefTypes;

  public SKMTableRef()
  {
  }

  public SKMTableRef(Connection conn, String schemaName, String TgtScrId23, String TgtWvNo)
    throws SKM90DataNotFoundException, 
           SKM90DataFormatException,
           SKM90DataValueException
  {
    String[] iarrId23;
    String[] iarrStepNo;
    String[] iarrStep;
    String[] iarrTableRef;
    String[] iarrTableRefType;
    iarrId23              = new String[maxRows];
    iarrStepNo            = new String[maxRows];
    iarrStep              = new String[maxRows];
    iarrTableRef          = new String[maxRows];
    iarrTableRefType      = new String[maxRows];

    // Put this junk in try-catch-finally so we don't have all 
    // the resources and connections tied up if an Exception is thrown.
    ResultSet res  = null;
    java.sql.PreparedStatement stmt = null;

    try
    {
      // No type filter here, so all reference types of the step are returned, each with its
      // tbl_ref_typ.
      String sQuery = "select scr_spec_id23, scr_spec_step_no , tbl_ref, tbl_ref_typ "
                 + "from skr.tbl_ref "
                 + "where scr_spec_id23 = ? "
                 + "and scr_spec_step_no = ? "
                 + "order by scr_spec_id23, scr_spec_step_no ";
      stmt = conn.prepareStatement(sQuery);
      stmt.setString(1, TgtScrId23);
      stmt.setString(2, TgtWvNo);

      size = 0;

      res = stmt.executeQuery();
      
      while(null != res && res.next())
      {

        iarrId23[size] = res.getString("scr_spec_id23");
        iarrStepNo[size] = res.getString("scr_spec_step_no");
        // Every row gets the same step string, built from the requested TgtWvNo rather than a
        // column, formatted to three places; a non-numeric TgtWvNo throws NumberFormatException,
        // which is not caught here.
        iarrStep[size] = SKM90IDUtilities.formatVersionNo(Integer.parseInt(TgtWvNo), 3);
        iarrTableRef[size] = res.getString("tbl_ref");
        iarrTableRefType[size] = res.getString("tbl_ref_typ");
        size++;  

      }

    }

    catch( java.sql.SQLException e ) 
    {
      // SQL errors become SKM90DataNotFoundException, and the finally block still closes the
      // result set and statement.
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

    // Trim the buffers to size; with no rows every array is empty and getSize returns 0.
    this.ids23 = new String[size];
    this.stepNos = new String[size];
    this.steps = new String[size];
    this.tableRefs = new String[size];
    this.tableRefTypes = new String[size];

    for (int i = 0; i < size; i++) {
      this.ids23[i] = iarrId23[i];
      this.stepNos[i] = iarrStepNo[i];
      this.steps[i] = iarrStep[i];
      this.ids23[i] = iarrId23[i];
      this.stepNos[i] = iarrStepNo[i];
      this.steps[i] = iarrStep[i];
      this.tableRefs[i] = iarrTableRef[i];
      this.tableRefTypes[i] = iarrTableRefType[i];
    }

  }

  public int getSize()
  {
    return this.size;
  }

  public String getId23(int i)
  {
    return this.ids23[i];
  }

  /**
   * Returns the formatted requested step, which is the same for all rows.
   */
  public String getStep(int i)
  {
    return this.steps[i];
  }

  public String getTableRef(int i)
  {
    return this.tableRefs[i];
  }

  public String getTableRefType(int i)
  {
    return this.tableRefTypes[i];
  }

}
