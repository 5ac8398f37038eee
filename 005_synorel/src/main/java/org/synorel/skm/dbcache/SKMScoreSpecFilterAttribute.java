/*
 * Loads and holds the filter attribute values of one score component, either a single
 * caller-supplied value or rows read through JDBC. The plain database constructor builds each
 * value from a prefix, a char_entry and the suffix 001. The item-list constructor instead maps
 * each char_entry and num_entry pair to an item id through the given ItemTableDefinition array and
 * marks the instance as an item list. Both gather rows in a 1000-slot staging array, then copy
 * them into an exact-size array whose length getSize reports; the dup flag and non-dup id are left
 * for callers to set.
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

public class SKMScoreSpecFilterAttribute implements Serializable
   {
   /**
    * Capacity of the staging arrays; a query returning more rows than this throws
    * ArrayIndexOutOfBoundsException, which the constructors do not catch.
    */
   private final int iMaxScoreSpecFilAttrCount = 1000;
   /**
    * Number of stored values; after any constructor but the no-argument one it equals
    * strarrFilAttr.length.
    */
   private int iScoreSpecFilAttrCount;
   private String[] strarrFilAttr;
   
   /**
    * Set true only by the item-list constructor, whose values are bare item ids rather than
    * prefixed codes.
    */
   private boolean              bIsItemList           = false;
   /**
    * Both stay at false and null until a caller uses setDup and setNonDupId; no constructor
    * touches them.
    */
   private boolean isDup = false;
   private String nonDupFiltId = null;
   ///////////////////////////////////////
   // Define filter attribute values
   // as stored in SCR_SPEC table
   ///////////////////////////////////////
   public SKMScoreSpecFilterAttribute()
      {
      // Leaves the array null and the count 0, so getFilterAttribute() returns null and
      // getFilterAttribute(i) throws NullPointerException.
      return;
      }

   ///////////////////////////////////////
   // Constructor
   //
   // Define filter attribute values
   // when the value does not come from database
   ///////////////////////////////////////
   public SKMScoreSpecFilterAttribute(String strAttrValue, String strUUID)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {
      // Holds exactly one value, stored as passed, with none of the prefix or 001 suffix the
      // database constructor adds.
      iScoreSpecFilAttrCount = 1;
      strarrFilAttr = new String[iScoreSpecFilAttrCount];
      strarrFilAttr[0] = strAttrValue;
      }
   
   ///////////////////////////////////////
   // Constructor
   //
   // Define filter attribute values
   // as stored in SCR_SPEC table in database
   ///////////////////////////////////////
   public SKMScoreSpecFilterAttribute(Connection modelConnection, String strSpecId23,
                                      String strScrCmpntId23, String strAttrValue)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {
      // Rows land here first because their count is unknown until the result set is exhausted.
      String[] strarrAttrValue = new String[iMaxScoreSpecFilAttrCount];
      ResultSet result = null;
      PreparedStatement stmtFilterAttribute = null;
      String strSQL = null;

      try
         {
         // Reads every char_entry of the component at entry_spec_seq_no 1; with no order by clause
         // the row order is whatever the database returns.
         strSQL =
            "select"                                    + " " +
               "char_entry"                             + " " +
            "from"                                      + " " +
               "skr.char_entry"                         + " " +
            "where"                                     + " " +

               "scr_cmpnt_id23"                         + " " +
            "= ?"                                       + " " +

            "and entry_spec_seq_no = 1"                 + " ";

         stmtFilterAttribute = modelConnection.prepareStatement(strSQL);
         stmtFilterAttribute.setString(1, strScrCmpntId23);

      iScoreSpecFilAttrCount = 0;

      result = stmtFilterAttribute.executeQuery();

      /////////////////////////////////////////////////////////////////////
      // If query returns NULL, let caller deal with it
      /////////////////////////////////////////////////////////////////////
      while((null != result) && (true == result.next()))
         {
         strarrAttrValue[iScoreSpecFilAttrCount] = new String();
         // Each value is prefix + column + 001; for example strAttrValue AGE and char_entry M give
         // AGEM001, and a null char_entry becomes the text null through string concatenation.
         strarrAttrValue[iScoreSpecFilAttrCount] = strAttrValue + result.getString("char_entry") + "001";
         iScoreSpecFilAttrCount++;
         }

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
      // Runs after any SQLException has been rethrown as SKM90DataNotFoundException with text
      // errorCode:message; the result set is closed before its statement and close failures are
      // swallowed so they cannot replace that exception.
      if (result != null) try { result.close(); } catch (Exception ignore) {}
      if (stmtFilterAttribute != null) try
         { stmtFilterAttribute.close(); } catch (Exception ignore) {}
      }

      // replace array by correct size
      strarrFilAttr = new String[iScoreSpecFilAttrCount];
      // Copies the first count staged values into the freshly sized strarrFilAttr, so no trailing
      // null slots remain.
      for (int i = 0; i < iScoreSpecFilAttrCount; i++)
      {
          strarrFilAttr[i] = strarrAttrValue[i];
      }
      
      return;
      }

   ///////////////////////////////////////
   // Constructor
   //
   // Define item list filter attribute values
   // as stored in SCR_SPEC table used as
   // filter attribute and item codes, id23, and
   // the regular filter attribute information to form
   // virtual item id8
   //
   ///////////////////////////////////////
   public SKMScoreSpecFilterAttribute(Connection modelConnection, String strSpecId23,
                                      String strScrCmpntId23, 
                                      String strAttrValue, 
                                      ItemTableDefinition[] arrFldDefinitionHolder)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {
      String[] strarrAttrValue = new String[iMaxScoreSpecFilAttrCount];
      ResultSet result = null;
      PreparedStatement stmtFilterAttribute = null;
      String strSQL = null;

      try
         {
         // Pairs each num_entry at entry_spec_seq_no 2 with the char_entry at entry_spec_seq_no 1
         // of the same component and seq_no, ordered by char_entry then seq_no, so values come out
         // grouped by code.
         strSQL =
               "select"                                    + " " +

                  "c.char_entry"                             + ", " +
                  "n.num_entry"                             + ", " +
                  "n.seq_no"                                + ", " +
                  "n.scr_cmpnt_id23"                        + " " +

               "from"                                      + " " +
                  "skr.num_entry n, " +
                  "skr.char_entry c"                                  + " " +

               "where"                                     + " " +

                  "n.scr_cmpnt_id23"                         + " " +
               "= ?"                                       + " " +

               "and n.entry_spec_seq_no = 2"                 + " " +

               //-- first part: filter code
               "and c.entry_spec_seq_no = 1"                 + " " +
               "and n.seq_no = c.seq_no"                     + " " +
               "and n.scr_cmpnt_id23 = c.scr_cmpnt_id23"    + " " +
               "order by c.char_entry, n.seq_no";

         stmtFilterAttribute = modelConnection.prepareStatement(strSQL);
         stmtFilterAttribute.setString(1, strScrCmpntId23);

      iScoreSpecFilAttrCount = 0;
      // isItemList reports true for every instance built by this constructor.
      bIsItemList = true;

      result = stmtFilterAttribute.executeQuery();

      /////////////////////////////////////////////////////////////////////
      // If query returns NULL, count = 0
      /////////////////////////////////////////////////////////////////////
      while((null != result) && (true == result.next()))
         {
            // Stays empty when no definition matches the field name, so an unmatched row still
            // takes a slot, holding an empty item id.
            String strItemCode = "";
            String strItemNum = result.getString("num_entry");
            String strFieldName = strAttrValue + result.getString("char_entry");
            // Scans every definition without stopping, so when several match the field name the
            // last match supplies the item id.
            for (int iLoop = 0; iLoop < arrFldDefinitionHolder.length; iLoop++)
               {
               if (true == arrFldDefinitionHolder[iLoop].isComponentIdEqual(strFieldName))
                  {
                  // A null or non-numeric num_entry makes parseInt throw NumberFormatException,
                  // which is not remapped and leaves the constructor after the finally block
                  // closes the statement.
                  int itemNum = Integer.parseInt(strItemNum);
                  strItemCode =
                     arrFldDefinitionHolder[iLoop].getItemId8(itemNum);
                  }
               }
            strarrAttrValue[iScoreSpecFilAttrCount] = new String();
            //-- item code is used without any prefix
            strarrAttrValue[iScoreSpecFilAttrCount] = strItemCode;

            iScoreSpecFilAttrCount++;
         }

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
      if (result != null) try { result.close(); } catch (Exception ignore) {}
      if (stmtFilterAttribute != null) try
         { stmtFilterAttribute.close(); } catch (Exception ignore) {}
      }

      // replace array by correct size
      strarrFilAttr = new String[iScoreSpecFilAttrCount];
      for (int i = 0; i < iScoreSpecFilAttrCount; i++)
      {
          strarrFilAttr[i] = strarrAttrValue[i];
      }
      
      strarrAttrValue = null;
      return;
      }


   ///////////////////////////////////////
   // getSize()
   //
   //
   ///////////////////////////////////////
   public int getSize()
   {
       // Count of values, equal to the length of the array getFilterAttribute returns for any
       // database or single-value instance.
       return(iScoreSpecFilAttrCount);
   }

   ///////////////////////////////////////
   // getFilterAttribute()
   //
   //
   ///////////////////////////////////////
   public String[] getFilterAttribute()
   {
       // Returns the internal array itself, so a caller's changes to its elements are seen by
       // every other holder of this object.
       return(strarrFilAttr);
   }

   ///////////////////////////////////////
   // getFilterAttribute(i)
   //
   //
   ///////////////////////////////////////
   public String getFilterAttribute(int i)
   {
       // Valid indexes run from 0 to getSize() - 1; others throw ArrayIndexOutOfBoundsException.
       return(strarrFilAttr[i]);
   }
   
   //-- Added for item as a filter option
   public boolean isItemList()
      {
      return(bIsItemList);
      }
      
   public void setDup()
   {
       isDup = true;       
   }
   
   public boolean isDup()
   {
       return isDup;
   }
   
   public void setNonDupId(String id)
   {
       // Stored as given, null included; it is not checked against the dup flag.
       nonDupFiltId = id;       
   }
   
   public String getNonDupId()
   {
       return nonDupFiltId;
   }

}
