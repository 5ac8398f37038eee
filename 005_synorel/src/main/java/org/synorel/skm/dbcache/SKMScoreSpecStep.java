/*
 * Loads every scoring step of one spec from skr.scr_spec_step and, for each step row, builds that
 * step's SKMScoreSpecRef, SKMTableRef, SKMScoreSpecCollection and SKMScoreSpecTransformer through
 * further queries on the same connection. Step columns and sub-objects are staged in 1000-slot
 * arrays, then copied into parallel arrays sized to the step count so that index i names the same
 * step in every getter. A dummy collection forces the step's score code to 99, a null miss score
 * code becomes 1, and rounding codes are trimmed. Virtual ids, report flags and theta types start
 * empty and are filled afterwards by callers through the setters.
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

public class SKMScoreSpecStep implements Serializable
   {
   /**
    * Staging capacity; a spec with more steps than this throws ArrayIndexOutOfBoundsException.
    */
   private final int iMaxScoreSpecStepCount = 1000;
   /**
    * Step count; after the query constructor every per-step array has this length.
    */
   private int iScoreSpecStepCount;
   /**
    * Parallel per-step columns; index i in each refers to the i-th row of the step query, in
    * step-number order.
    */
   private String[] strarrId23;
   private String[] strarrStep;
   private String[] strarrPadStep;
   private String[] strarrScoreCode;
   private String[] strarrMinRespCount;
   private String[] strarrMinTableCount;
   private String[] strarrMissScoreCode;
   private String[] strarrRoundFlag;
   private String[] strarrRoundCode;
   private String[] strarrOutputFormat;
   private String[] strarrPercentDenomFlag;
   private String[] strarrDenomWeightCode;
   private String[] strarrAdditiveConstant;
   private String[] strarrReferenceCount;

   ///////////////////////////////////////
   // Virtual ID for scorecr-step
   ///////////////////////////////////////
   private String[] strarrId23Virt;
   
   ///////////////////////////////////////
   // scorecr-spec-ref
   ///////////////////////////////////////
   private SKMScoreSpecRef[] arrScoreSpecRefHolder;
  
   ///////////////////////////////////////
   // table ref
   ///////////////////////////////////////
   private SKMTableRef[] arrTableRefHolder;

   ///////////////////////////////////////
   // Virtual ID for static table
   // reference ID table
   ///////////////////////////////////////
   private String[] strarrIdTableRef;
   
   

   ///////////////////////////////////////
   // scorecr-spec-collection
   // Holds one SKMScoreSpecCollection
   // per scoring step
   ///////////////////////////////////////
   private SKMScoreSpecCollection[] arrCollectionHolder;

   ///////////////////////////////////////
   // scorettn-spec-transformer
   ///////////////////////////////////////
   private SKMScoreSpecTransformer[] arrTransformerHolder;
   
   ///////////////////////////////////////
   // Theta type
   // This determines how to score this
   // step. (Used for score code 07 only)
   ///////////////////////////////////////
   private int[] iarrThetaType;

   ///////////////////////////////////////
   // scoring step name
   ///////////////////////////////////////
   private String[] strarrName;
   ///////////////////////////////////////
   // scoring step description
   ///////////////////////////////////////
   private String[] strarrDesc;

   ///////////////////////////////////////
   // step report n/a
   ///////////////////////////////////////
   private String[] strarrReportFlag;
   
   ///////////////////////////////////////
   // Define Scoring spec values
   ///////////////////////////////////////
   public SKMScoreSpecStep()
      {
      // Leaves all arrays null; getSize returns 0 but every indexed getter, getThetaType included,
      // throws NullPointerException.
      return;
      }

   ///////////////////////////////////////
   // Constructor
   ///////////////////////////////////////
   public SKMScoreSpecStep(Connection modelConnection, String strSpecId23, String strId23,
                           String strName, String strDesc,
                           String strarrScrCmpntIdHolder[],
                           ItemTableDefinition[] arrFldDefn,
                           CTEParametersDefinition[] arrCTEDefn)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {
      // One staging slot per possible step for each column and for each kind of sub-object built
      // inside the loop.
      String[] strarrId23Parm = new String[iMaxScoreSpecStepCount];
      String[] strarrStepParm = new String[iMaxScoreSpecStepCount];
      String[] strarrPadStepParm = new String[iMaxScoreSpecStepCount];
      String[] strarrScoreCodeParm = new String[iMaxScoreSpecStepCount];
      String[] strarrMinRespCountParm = new String[iMaxScoreSpecStepCount];
      String[] strarrMinTableCountParm = new String[iMaxScoreSpecStepCount];
      String[] strarrMissScoreCodeParm = new String[iMaxScoreSpecStepCount];
      String[] strarrRoundFlagParm = new String[iMaxScoreSpecStepCount];
      String[] strarrRoundCodeParm = new String[iMaxScoreSpecStepCount];
      String[] strarrOutputFormatParm = new String[iMaxScoreSpecStepCount];
      String[] strarrPercentDenomFlagParm = new String[iMaxScoreSpecStepCount];
      String[] strarrDenomWeightCodeParm = new String[iMaxScoreSpecStepCount];
      String[] strarrAdditiveConstantParm = new String[iMaxScoreSpecStepCount];
      String[] strarrReferenceCountParm = new String[iMaxScoreSpecStepCount];
      SKMScoreSpecRef[] arrScoreSpecRefHolderParm = new SKMScoreSpecRef[iMaxScoreSpecStepCount];
      SKMTableRef[] arrTableRefHolderParm = new SKMTableRef[iMaxScoreSpecStepCount];
      SKMScoreSpecCollection[] arrCollectionHolderParm = new SKMScoreSpecCollection[iMaxScoreSpecStepCount];
      SKMScoreSpecTransformer[] arrTransformerHolderParm = new SKMScoreSpecTransformer[iMaxScoreSpecStepCount];
      String[] strarrNameParm = new String[iMaxScoreSpecStepCount];

      ResultSet result = null;
      PreparedStatement stmtScoreSpecStep = null;
      String strSQL;

      try
         {
         // Selects all step rows for strId23; since the id is fixed by the where clause, ordering
         // by scr_spec_id23 then scr_spec_step_no yields step-number order.
         strSQL = "select"                                          + " " +
                     "scr_spec_id23"                            + ", " +
                     "scr_spec_step_no"                         + ", " +
                     "scr_cde"                                  + " , " +
                     "min_rsp_cnt"                              + ", " +
                     "min_tbl_cnt"                              + ", " +
                     "miss_scr_cde"                             + ", " +
                     "rnd_flg"                                  + ", " +
                     "rnd_cde"                                  + ", " +
                     "output_fmt"                               + " , " +
                     "pct_denom_flg"                           + ", " +
                     "denom_wgt_cde"                        + ", " +
                     "additive_cnst"                             + ", " +
                     "scr_ref_cnt"                              + " " +
                  "from"                                      + " " +
                     "skr.scr_spec_step"                      + " " +
                  "where"                                     + " " +
                     "scr_spec_id23"                          + " " +
                  "= ?"                                       + " " +
                  "order by"                                  + " " +
                     "scr_spec_id23"                            + ", " +
                     "scr_spec_step_no"                         + " ";

         stmtScoreSpecStep = modelConnection.prepareStatement(strSQL);
         stmtScoreSpecStep.setString(1, strId23);

         iScoreSpecStepCount = 0;

         result = stmtScoreSpecStep.executeQuery();
         /////////////////////////////////////////////////////////////////////
         // If query returns NULL, let caller deal with it
         /////////////////////////////////////////////////////////////////////
         while((null != result) && (true == result.next()))
            {
            // Each step row is read in full before the nested loads below, which run while this
            // result set is still open, so the connection must allow several open statements at
            // once.
            strarrId23Parm[iScoreSpecStepCount] = result.getString("scr_spec_id23");
            strarrStepParm[iScoreSpecStepCount] = result.getString("scr_spec_step_no");
            // The formatVersionNo form with width 3 is what getStep returns; a null or non-numeric
            // step throws NumberFormatException, which escapes unremapped.
            strarrPadStepParm[iScoreSpecStepCount] = SKM90IDUtilities.formatVersionNo(
                                                         Integer.parseInt(strarrStepParm[iScoreSpecStepCount]),
                                                         3);
            
            strarrScoreCodeParm[iScoreSpecStepCount] = result.getString("scr_cde");
            strarrMinRespCountParm[iScoreSpecStepCount] = result.getString("min_rsp_cnt");
            strarrMinTableCountParm[iScoreSpecStepCount] = result.getString("min_tbl_cnt");
            strarrMissScoreCodeParm[iScoreSpecStepCount] = result.getString("miss_scr_cde");
            strarrRoundFlagParm[iScoreSpecStepCount] = result.getString("rnd_flg");
            strarrRoundCodeParm[iScoreSpecStepCount] = result.getString("rnd_cde");
            strarrOutputFormatParm[iScoreSpecStepCount] = result.getString("output_fmt");
            strarrPercentDenomFlagParm[iScoreSpecStepCount] = result.getString("pct_denom_flg");
            strarrDenomWeightCodeParm[iScoreSpecStepCount] = result.getString("denom_wgt_cde");
            strarrAdditiveConstantParm[iScoreSpecStepCount] = result.getString("additive_cnst");
            strarrReferenceCountParm[iScoreSpecStepCount] = result.getString("scr_ref_cnt");

            ///////////////////////////////////////
            // Get Scorecr-spec-ref[step] values
            // for this scorecr-step
            // Note: create scorecr-spec-ref class
            // and add to array each time we get
            // a hit on the the scorecr-spec-step
            ///////////////////////////////////////
            SKMScoreSpecRef scrSpecRefPtr = new SKMScoreSpecRef( modelConnection,
                                                                 strSpecId23,
                                                                 strId23, strarrStepParm[iScoreSpecStepCount]);
            // SKMScoreSpecRef turns its own SQLException into SKM90DataNotFoundException, which
            // passes through this constructor's catch unchanged and aborts the whole load; the raw
            // step string, not the formatted one, is what it binds to scr_spec_step_no.
            arrScoreSpecRefHolderParm[iScoreSpecStepCount] = scrSpecRefPtr;

            ///////////////////////////////////////
            // Get Table ref[step] values
            // for this scorecr-step
            // Note: create table class
            // and add to array each time we get
            // a hit on the the scorecr-spec-step
            ///////////////////////////////////////
            SKMTableRef tblPtr = new SKMTableRef( modelConnection,
                                                  strSpecId23,
                                                  strId23, strarrStepParm[iScoreSpecStepCount]);
            // Stored at the same index as the step's columns so getters stay aligned.
            arrTableRefHolderParm[iScoreSpecStepCount] = tblPtr;

            ///////////////////////////////////////
            // Get scorecr-spec-collection
            // for this scorecr-step
            // Note: create scorecr-collection class
            // and add to array each time we get
            // a hit on the the scorecr-spec-step
            ///////////////////////////////////////
            SKMScoreSpecCollection scrSpecColPtr = new SKMScoreSpecCollection( modelConnection,
                                                                               strSpecId23,
                                                                               strId23, strarrStepParm[iScoreSpecStepCount],
                                                                               strarrScrCmpntIdHolder,
                                                                               arrFldDefn, arrCTEDefn);
            // The collection receives the component id list plus the item table and CTE
            // definitions; its isDummy answer is read right below.
            arrCollectionHolderParm[iScoreSpecStepCount] = scrSpecColPtr;


            //-- dummy collection: override the score code with 99
            if(scrSpecColPtr.isDummy() == true)
               {
               // Replaces the database score code with 99 before the copy below, so getScoreCode
               // reports 99 and setThetaType ignores the step, since it needs 07.
               strarrScoreCodeParm[iScoreSpecStepCount] = String.valueOf(99);
               }

            ///////////////////////////////////////
            // Get transformer[step]
            // for this scorecr-step
            // Note: create scorecr-spec-transformer
            // class and add to array
            ///////////////////////////////////////
            SKMScoreSpecTransformer scrSpecTrnPtr =
               new SKMScoreSpecTransformer( modelConnection,
               strSpecId23, strId23, strarrStepParm[iScoreSpecStepCount],
               strarrScrCmpntIdHolder, arrCTEDefn);
            // The transformer gets the component id list and CTE definitions but not the item
            // table definitions the collection uses.
            arrTransformerHolderParm[iScoreSpecStepCount] = scrSpecTrnPtr;


            //-- increment array counter
            iScoreSpecStepCount++;
            } // while loop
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
           // Closes the step result set, then its statement, swallowing close errors; any
           // SQLException from this statement's own calls has already become
           // SKM90DataNotFoundException with text errorCode:message.
           if (result != null) try { result.close(); } catch (Exception ignore) {}
           if (stmtScoreSpecStep != null) try { stmtScoreSpecStep.close(); } catch (Exception ignore) {}
           }; // try

          // replace array by correct size
          strarrId23 = new String[iScoreSpecStepCount];
          // Arrays with no query source, such as virtual ids, theta types and report flags, start
          // as null or 0 until their setters run.
          arrScoreSpecRefHolder = new SKMScoreSpecRef[iScoreSpecStepCount];
          strarrStep = new String[iScoreSpecStepCount];
          strarrPadStep = new String[iScoreSpecStepCount];
          strarrScoreCode = new String[iScoreSpecStepCount];
          strarrMinRespCount = new String[iScoreSpecStepCount];
          strarrMinTableCount = new String[iScoreSpecStepCount];
          strarrMissScoreCode = new String[iScoreSpecStepCount];
          strarrRoundFlag = new String[iScoreSpecStepCount];
          strarrRoundCode = new String[iScoreSpecStepCount];
          strarrOutputFormat = new String[iScoreSpecStepCount];
          strarrPercentDenomFlag = new String[iScoreSpecStepCount];
          strarrDenomWeightCode = new String[iScoreSpecStepCount];
          strarrAdditiveConstant = new String[iScoreSpecStepCount];
          strarrReferenceCount = new String[iScoreSpecStepCount];
          arrScoreSpecRefHolder = new SKMScoreSpecRef[iScoreSpecStepCount];
          arrTableRefHolder = new SKMTableRef[iScoreSpecStepCount];
          arrCollectionHolder = new SKMScoreSpecCollection[iScoreSpecStepCount];
          arrTransformerHolder = new SKMScoreSpecTransformer[iScoreSpecStepCount];

          strarrId23Virt = new String[iScoreSpecStepCount];
          iarrThetaType = new int[iScoreSpecStepCount];

          strarrName = new String[iScoreSpecStepCount];
          strarrDesc = new String[iScoreSpecStepCount];
          strarrReportFlag = new String[iScoreSpecStepCount];


          // Copies each staged step into the exact-size arrays; with zero steps nothing is copied
          // and every array is empty.
          for (int i = 0; i < iScoreSpecStepCount; i++)
          {
              strarrId23[i] = strarrId23Parm[i];
              strarrStep[i] = strarrStepParm[i];
              strarrPadStep[i] = strarrPadStepParm[i];
              strarrScoreCode[i] = strarrScoreCodeParm[i];
              strarrMinRespCount[i] = strarrMinRespCountParm[i];
              strarrMinTableCount[i] = strarrMinTableCountParm[i];
              // A null miss score code defaults to 1, so getMissScoreCode never returns null for a
              // loaded step.
              if(strarrMissScoreCodeParm[i] == null)
                 strarrMissScoreCode[i] = "1";
              else
                 strarrMissScoreCode[i] = strarrMissScoreCodeParm[i];
              strarrRoundFlag[i] = strarrRoundFlagParm[i];
              strarrRoundCode[i] = strarrRoundCodeParm[i];

              //rounding code may carry a trailing blank; i.e. "2 ".
              if(strarrRoundCode[i] != null)
                 {
                 strarrRoundCode[i] = strarrRoundCode[i].trim();
                 }
              strarrOutputFormat[i] = strarrOutputFormatParm[i];
              strarrPercentDenomFlag[i] = strarrPercentDenomFlagParm[i];
              strarrDenomWeightCode[i] = strarrDenomWeightCodeParm[i];
              strarrAdditiveConstant[i] = strarrAdditiveConstantParm[i];
              strarrReferenceCount[i] = strarrReferenceCountParm[i];

              arrScoreSpecRefHolder[i] = arrScoreSpecRefHolderParm[i];
              arrTableRefHolder[i] = arrTableRefHolderParm[i];
              arrCollectionHolder[i] = arrCollectionHolderParm[i];
              arrTransformerHolder[i] = arrTransformerHolderParm[i];

              // Every step receives the same strName and strDesc passed to the constructor; they
              // are not read from the step rows.
              strarrName[i] = strName;
              strarrDesc[i] = strDesc;
          }

          // Drops the staging references to the sub-objects; the exact-size arrays keep them
          // alive.
          arrScoreSpecRefHolderParm = null;
          arrTableRefHolderParm = null;
          arrCollectionHolderParm = null;
          arrTransformerHolderParm = null;


      return;
      }



   ///////////////////////////////////////
   // getSize()
   //
   //
   ///////////////////////////////////////
   public int getSize()
   {
       return(iScoreSpecStepCount);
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
       // Returns the formatVersionNo form of the step number, not the raw column.
       return(strarrPadStep[i]);
   }

   ///////////////////////////////////////
   // getScoreCode(i)
   //
   //
   ///////////////////////////////////////
   public String getScoreCode(int i)
   {
       // May be 99 for a step whose collection is a dummy, whatever scr_cde held.
       return(strarrScoreCode[i]);
   }

   ///////////////////////////////////////
   // getMinRespCount(i)
   //
   //
   ///////////////////////////////////////
   public String getMinRespCount(int i)
   {
       // Raw column text, possibly null; no numeric conversion is done here.
       return(strarrMinRespCount[i]);
   }

   ///////////////////////////////////////
   // getMinTableCount(i)
   //
   //
   ///////////////////////////////////////
   public String getMinTableCount(int i)
   {
       return(strarrMinTableCount[i]);
   }

   ///////////////////////////////////////
   // getMissScoreCode(i)
   //
   //
   ///////////////////////////////////////
   public String getMissScoreCode(int i)
   {
       return(strarrMissScoreCode[i]);
   }

   ///////////////////////////////////////
   // getRoundFlag(i)
   //
   //
   ///////////////////////////////////////
   public String getRoundFlag(int i)
   {
       return(strarrRoundFlag[i]);
   }

   ///////////////////////////////////////
   // getRoundCode(i)
   //
   //
   ///////////////////////////////////////
   public String getRoundCode(int i)
   {
       // Already trimmed of surrounding blanks by the constructor; null if the column was null.
       return(strarrRoundCode[i]);
   }

   ///////////////////////////////////////
   // getOutputFormat(i)
   //
   //
   ///////////////////////////////////////
   public String getOutputFormat(int i)
   {
       return(strarrOutputFormat[i]);
   }

   ///////////////////////////////////////
   // getPercentDenomFlag(i)
   //
   //
   ///////////////////////////////////////
   public String getPercentDenomFlag(int i)
   {
       return(strarrPercentDenomFlag[i]);
   }

   ///////////////////////////////////////
   // getDenomWeightCode(i)
   //
   //
   ///////////////////////////////////////
   public String getDenomWeightCode(int i)
   {
       return(strarrDenomWeightCode[i]);
   }

   ///////////////////////////////////////
   // getAdditiveConstant(i)
   //
   //
   ///////////////////////////////////////
   public String getAdditiveConstant(int i)
   {
       return(strarrAdditiveConstant[i]);
   }

   ///////////////////////////////////////
   // getReferenceCount(i)
   //
   //
   ///////////////////////////////////////
   public String getReferenceCount(int i)
   {
       return(strarrReferenceCount[i]);
   }

   ///////////////////////////////////////
   // getScoreSpecRef(i)
   //
   //
   ///////////////////////////////////////
   public SKMScoreSpecRef getScoreSpecRef(int i)
   {
       // Returns the same SKMScoreSpecRef object built during construction, so virtual ids set
       // through it are seen by every holder.
       return(arrScoreSpecRefHolder[i]);
   }
   
   ///////////////////////////////////////
   // getScoreSpecCol(i)
   //
   //
   ///////////////////////////////////////
   public SKMScoreSpecCollection getScoreSpecCol(int i)
   {
       // One collection per step, the one whose isDummy result may have forced score code 99.
       return(arrCollectionHolder[i]);
   }

   ///////////////////////////////////////
   // getScoreSpecTrn(i)
   //
   //
   ///////////////////////////////////////
   public SKMScoreSpecTransformer getScoreSpecTrn(int i)
   {
       return(arrTransformerHolder[i]);
   }

   ///////////////////////////////////////
   // setId23Virt()
   //
   // Set the value of the virtual component id
   //
   ///////////////////////////////////////
   public void setId23Virt(int iStepCount, String strIdVirt)
   {
       // A null strIdVirt throws NullPointerException; iStepCount must be below getSize().
       strarrId23Virt[iStepCount] = new String(strIdVirt);
       return;
   }

   ///////////////////////////////////////
   // getId23Virt(i)
   //
   //
   ///////////////////////////////////////
   public String getId23Virt(int i)
   {
       // Null for any step whose virtual id has not been set.
       return(strarrId23Virt[i]);
   }

   ///////////////////////////////////////
   // getName(i)
   //
   //
   ///////////////////////////////////////
   public String getName(int i)
   {
       // Same value for every index, the name given to the constructor.
       return(strarrName[i]);
   }
   ///////////////////////////////////////
   // getDesc(i)
   //
   //
   ///////////////////////////////////////
   public String getDesc(int i)
   {
       return(strarrDesc[i]);
   }

   ///////////////////////////////////////
   // getReportFlag(i)
   //
   //
   ///////////////////////////////////////
   public String getReportFlag(int i)
   {
       // Null until setReportFlag stores a value for this step.
       return(strarrReportFlag[i]);
   }
   
   ///////////////////////////////////////
   // setReportFlag(i, strFlag)
   ///////////////////////////////////////
   public void setReportFlag(int i, String strFlag)
   {
       // Stored as given, with no check on the value.
       strarrReportFlag[i] = strFlag;
       return;
   }
   
   ///////////////////////////////////////
   // setThetaType(i, iType)
   ///////////////////////////////////////
   public void setThetaType(int i, int iType)
   {
       // Stores the type only for score code 07, so a call for any other step, a dummy step with
       // 99 included, changes nothing; a null score code at i throws NullPointerException.
       if(strarrScoreCode[i].equals("07"))
          iarrThetaType[i] = iType;
       return;
   }

   ///////////////////////////////////////
   // getThetaType(i)
   //
   //
   ///////////////////////////////////////
   public int getThetaType(int i)
   {
       // With no steps the method returns 0 for any i instead of indexing; otherwise an unset step
       // reads 0, the array's initial value, and an out-of-range i throws
       // ArrayIndexOutOfBoundsException.
       if(iarrThetaType.length <= 0)
          return(0);
       return(iarrThetaType[i]);
   }
   
  }
