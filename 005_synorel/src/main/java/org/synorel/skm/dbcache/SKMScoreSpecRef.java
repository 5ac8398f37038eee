/*
 * Loads the reference rows of one scoring step from skr.scr_spec_ref and exposes them by row
 * index. The constructor runs one query for a given spec id and step, stages each column in
 * 1000-slot arrays, then copies them into parallel arrays sized to the row count, so index i means
 * the same row in every getter. Step and reference number are also passed through
 * SKM90IDUtilities.formatVersionNo with width 3, and those results are what getStep and getRefNo
 * return. Virtual ids start empty and are filled per row by callers through setScoreRefVirt.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.util.SKM90IDUtilities;

public class SKMScoreSpecRef implements Serializable
   {
   /**
    * Staging capacity; more than this many rows for one step throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int iMaxScoreSpecRefCount = 1000;
   /**
    * Row count; after the query constructor every per-row array has exactly this length.
    */
   private int iScoreSpecRefCount;
   private String[] strarrId23;
   private String[] strarrStep;
   private String[] strarrPadStep;
   private String[] strarrRefNo;
   private String[] strarrPadRefNo;
   private String[] strarrRefType;
   private String[] strarrRefWeight;

   ///////////////////////////////////////
   // Virtual ID for scr-spec-ref
   ///////////////////////////////////////
   private String[] strarrScoreRefVirt;
   
   ///////////////////////////////////////
   // Define scr-spec-ref values
   ///////////////////////////////////////
   public SKMScoreSpecRef()
      {
      // Leaves every array null, so getSize returns 0 and every indexed getter throws
      // NullPointerException.
      return;
      }

   ///////////////////////////////////////
   // Constructor
   ///////////////////////////////////////
   public SKMScoreSpecRef (Connection modelConnection, String strSpecId23,
                           String strId23, String strStep)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {
      String[] strarrId23Parm = new String[iMaxScoreSpecRefCount];
      String[] strarrStepParm = new String[iMaxScoreSpecRefCount];
      String[] strarrPadStepParm = new String[iMaxScoreSpecRefCount];
      String[] strarrRefNoParm = new String[iMaxScoreSpecRefCount];
      String[] strarrPadRefNoParm = new String[iMaxScoreSpecRefCount];
      String[] strarrRefTypeParm = new String[iMaxScoreSpecRefCount];
      String[] strarrRefWeightParm = new String[iMaxScoreSpecRefCount];

      ResultSet result = null;
      PreparedStatement stmtScoreSpecRef = null;
      String strSQL;

      try
         {
         // Both order-by columns are fixed by the where clause, so the order among the returned
         // rows is left to the database.
         strSQL = "select"                                          + " " +
                     "scr_spec_id23"                            + ", " +
                     "scr_spec_step_no"                         + " , " +
                     "ref_typ"                                  + ", " +
                     "ref_no"                                   + ", " +
                     "ref_wgt"                                  + " " +
                  "from"                                      + " " +
                     "skr.scr_spec_ref"                       + " " +
                  "where"                                     + " " +
                     "scr_spec_id23"                          + " " +
                  "= ?"                                       + " " +
                  "and scr_spec_step_no"                      + " " +
                  "= ?"                                       + " " +
                  "order by"                                  + " " +
                     "scr_spec_id23"                            + ", " +
                     "scr_spec_step_no"     + " ";

         stmtScoreSpecRef = modelConnection.prepareStatement(strSQL);
         stmtScoreSpecRef.setString(1, strId23);
         stmtScoreSpecRef.setString(2, strStep);

         iScoreSpecRefCount = 0;

         result = stmtScoreSpecRef.executeQuery();

         /////////////////////////////////////////////////////////////////////
         // If query returns NULL, let caller deal with it
         /////////////////////////////////////////////////////////////////////
         while((null != result) && (true == result.next()))
            {
            // Fills slot count of every staging array from the current row, so one index always
            // describes one row.
            strarrId23Parm[iScoreSpecRefCount] = result.getString("scr_spec_id23");
            strarrStepParm[iScoreSpecRefCount] = result.getString("scr_spec_step_no");
            // Built from the strStep argument, which the where clause ties to the row's step; a
            // non-numeric step throws NumberFormatException, which is not remapped.
            strarrPadStepParm[iScoreSpecRefCount] = SKM90IDUtilities.formatVersionNo(
                                                         Integer.parseInt(strStep),
                                                         3);
            strarrRefNoParm[iScoreSpecRefCount] = result.getString("ref_no");
            // A null or non-numeric ref_no makes parseInt throw NumberFormatException out of the
            // constructor, after the finally block closes the statement.
            strarrPadRefNoParm[iScoreSpecRefCount] = SKM90IDUtilities.formatVersionNo(
                                                         Integer.parseInt(strarrRefNoParm[iScoreSpecRefCount]),
                                                         3);
            strarrRefTypeParm[iScoreSpecRefCount] = result.getString("ref_typ");
            strarrRefWeightParm[iScoreSpecRefCount] = result.getString("ref_wgt");

            iScoreSpecRefCount++;
            } // end while loop 
            
         }
      catch (SQLException e)
         {
         /////////////////////////////////////////////////////////////////////
         // Remap code for message to caller
         /////////////////////////////////////////////////////////////////////
         throw
            new SKM90DataNotFoundException(  e.getErrorCode()
                                                      + ":"
                                                      + e.getMessage());
         }
       finally
           {
           // Closes the result set before its statement and swallows close errors; by this point
           // any SQLException has become SKM90DataNotFoundException with text errorCode:message.
           if (result != null) try { result.close(); } catch (Exception ignore) {}
           if (stmtScoreSpecRef != null) try { stmtScoreSpecRef.close(); } catch (Exception ignore) {}
           }; // try
   
          // replace array by correct size
          strarrId23 = new String[iScoreSpecRefCount];
          // With zero rows these arrays are empty and getSize returns 0; strarrScoreRefVirt is
          // sized alongside them but no column feeds it, so it stays all null.
          strarrStep = new String[iScoreSpecRefCount];
          strarrPadStep = new String[iScoreSpecRefCount];
          strarrRefNo = new String[iScoreSpecRefCount];
          strarrPadRefNo = new String[iScoreSpecRefCount];
          strarrRefType = new String[iScoreSpecRefCount];
          strarrRefWeight = new String[iScoreSpecRefCount];
          strarrScoreRefVirt = new String[iScoreSpecRefCount];
          
          // Copies only the staged rows, dropping the unused tail of the 1000-slot arrays.
          for (int i = 0; i < iScoreSpecRefCount; i++)
          {
              strarrId23[i] = strarrId23Parm[i];
              strarrStep[i] = strarrStepParm[i];
              strarrPadStep[i] = strarrPadStepParm[i];
              strarrRefNo[i] = strarrRefNoParm[i];
              strarrPadRefNo[i] = strarrPadRefNoParm[i];
              strarrRefType[i] = strarrRefTypeParm[i];
              strarrRefWeight[i] = strarrRefWeightParm[i];
          }

      return;
      }

   ///////////////////////////////////////
   // getSize()
   //
   //
   ///////////////////////////////////////
   public int getSize()
   {
       return(iScoreSpecRefCount);
   }

   ///////////////////////////////////////
   // getId23(i)
   //
   //
   ///////////////////////////////////////
   public String getId23(int i)
   {
       return(strarrId23[i]);
   }

   ///////////////////////////////////////
   // getStep(i)
   //
   //
   ///////////////////////////////////////
   public String getStep(int i)
   {
       // Returns the formatVersionNo form of the step, not the raw scr_spec_step_no value.
       return(strarrPadStep[i]);
   }
   
   ///////////////////////////////////////
   // getRefNo(i)
   //
   //
   ///////////////////////////////////////
   public String getRefNo(int i)
   {
       // Returns the formatVersionNo form of ref_no, not the raw column.
       return(strarrPadRefNo[i]);
   }

   ///////////////////////////////////////
   // getRefType(i)
   //
   //
   ///////////////////////////////////////
   public String getRefType(int i)
   {
       return(strarrRefType[i]);
   }

   ///////////////////////////////////////
   // getRefWeight(i)
   //
   //
   ///////////////////////////////////////
   public String getRefWeight(int i)
   {
       // Weight is kept as the raw ref_wgt string; no numeric check happens here.
       return(strarrRefWeight[i]);
   }

   ///////////////////////////////////////
   // setScoreRefVirt(i, strValue)
   //
   //
   ///////////////////////////////////////
   public void setScoreRefVirt(int i, String strValue)
   {
       // Copies the value into slot i; a null strValue throws NullPointerException, and i must be
       // below getSize().
       strarrScoreRefVirt[i] = new String(strValue);
   }

   ///////////////////////////////////////
   // getScoreRefVirt(i)
   //
   //
   ///////////////////////////////////////
   public String getScoreRefVirt(int i)
   {
       // Null for any row the caller has not set.
       return(strarrScoreRefVirt[i]);
   }

  }
