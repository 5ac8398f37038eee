package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.util.SKM90IDUtilities;

/**
 * Holds one score's definition, built either from database rows (first constructor) or from a
 * legacy Part II score spec step (second constructor); bLegacyScoreSpec records which path was
 * taken.
 */
public class SKMScoreDefinition implements Serializable,ScoreDefinition{

  private int iScoreId;
  private int iMinItemResponseCount;
  private int iMinTableCount;
  private String strComponentId23;
  private String strUserScoreId3;
  private String strUserScoreName;
  private String strUserScoreDescription;
  private String strScoreOperationClassName;
  private String strCollectionComponentId23;
  private String strTestEventTrigger;
  private boolean bPrimaryScore;
  private boolean bNullScoreReportable;
  private boolean bReportScoreRescore;
  private boolean bReportScorePrint;
  private boolean bReportScoreScreen;
  private boolean bReportScoreException;
  private boolean bAISThetaScore;
  private boolean bCalculateScore;      // This gets set to false if there are less than the minimum number of dependee score values within diff virt collection items

  // Cache index of the trigger defined by strTestEventTrigger
  private int iTriggerIndex;

  private String strRoundType;
  private String strRoundCode;
  private String strRoundFormatCode;

  // parameter 0 is unused to be consistent with original QCDB Score table fields SCR_PREQUEST_1_ELT_TXT, etc.
  // QCDB Score table has 7 parameter fields originally(SCR_PREQUEST_1_ELT_TXT, SCR_PREQUEST_2_ELT_TXT, etc.)
  // Score Roundtrip Defaults to showing up in parameter 7, so 8 parms for now (7 + 1, with 0 unused)
  private String[] strarrComponentId23Parameter;
  private String[] strarrConstantParameter;

  private String pkgLock;

  private boolean bLegacyScoreSpec;

  // Maps legacy score codes to score operation class names
  private static Hashtable operationClassNames = null;
  /**
   * Maps legacy keys to class names under org.synorel.skm.operation. Percent variants add "P" and
   * theta variants add a letter, e.g. score code 2 with percent denominator "2" gives "2P", which
   * maps to PercentWrong.
   */
  static 
  {
    operationClassNames = new Hashtable();
    operationClassNames.put("1",   "NumberRight");
    operationClassNames.put("1P",  "PercentRight");
    operationClassNames.put("2",   "NumberWrong");
    operationClassNames.put("2P",  "PercentWrong");
    operationClassNames.put("3",   "NumberOmit");
    operationClassNames.put("3P",  "PercentOmit");
    operationClassNames.put("4",   "NumberNotSeen");
    operationClassNames.put("4P",  "PercentNotSeen");
    operationClassNames.put("5",   "PartialCredit");
    operationClassNames.put("6",   "WeightedSum");
    operationClassNames.put("7A",  "ThetaETS");
    operationClassNames.put("7B",  "ThetaCLEP");
    operationClassNames.put("7C",  "ThetaBF");
    operationClassNames.put("8",   "Min2");
    operationClassNames.put("9",   "Max2");
    operationClassNames.put("10",  "WeightedSumOfScores");
    operationClassNames.put("11",  "Conversion");
    operationClassNames.put("12",  "Conversion");
    operationClassNames.put("13",  "ExternalScore");
    operationClassNames.put("14",  "Rounding");
    operationClassNames.put("15",  "FormulaScore");
    // Key "16" maps to an empty name, so the Class.forName check in loadFromLegacySpec looks up
    // the bare package prefix and fails with ClassNotFoundException.
    operationClassNames.put("16",  "");
    operationClassNames.put("17",  "ExternalScore");
    operationClassNames.put("18",  "ComputerMasteryScore");
    operationClassNames.put("99",  "Dummy");
    operationClassNames.put("30",  "NumberAnswered");
    operationClassNames.put("31P", "PercentAnswered");
    operationClassNames.put("32",  "Sum2");
    operationClassNames.put("33",  "Diff2");
    operationClassNames.put("34",  "Mult2");
    operationClassNames.put("35",  "Div");
    operationClassNames.put("39",  "NumberIntended");
    // This put replaces the "39" entry on the line above, so key "39" maps only to
    // ProportionalAdjustment and NumberIntended cannot be reached through this table.
    operationClassNames.put("39",  "ProportionalAdjustment");
    operationClassNames.put("40",  "NumberSeen");
    operationClassNames.put("40P", "PercentSeen");
  }


//--------------------------------------------------------------------------
// Method   : SKMScoreDefinition
// Purpose  : Constructor
//--------------------------------------------------------------------------

  public SKMScoreDefinition(Connection conn, String appID, String strComponent23ID)

    throws SKM90DataFormatException,
           SKM90DataNotFoundException
  {

    // Constructor 1 is for non-legacy/Roundtrip/Translation Group score specs loaded from DB
    // Legacy score specs are created by constructor 2

    bLegacyScoreSpec = false;

    // store component ID23
    strComponentId23 = new String(strComponent23ID);

    // Extract User Score ID
    strUserScoreId3 = new String(strComponent23ID.substring(14, 17));

    // The ID23 needs at least 17 characters; characters 14 to 16 hold the three-character user
    // score ID. A shorter ID throws StringIndexOutOfBoundsException before this try block is
    // reached.
    try
    {
      iScoreId = new Integer(strUserScoreId3).intValue();
    }

    catch (Exception e)
    {
      // Any parse failure, e.g. "A12", is reported as a format error instead of a
      // NumberFormatException.
      throw new SKM90DataFormatException("Score Id " + strComponent23ID.substring(14, 17) + " is non-numeric");
    }

    // parameter 0 is unused to be consistent with original QCDB Score table fields SCR_PREQUEST_1_ELT_TXT, etc.
    // QCDB Score table has 7 parameter fields originally(SCR_PREQUEST_1_ELT_TXT, SCR_PREQUEST_2_ELT_TXT, etc.)
    // Score Roundtrip Defaults to showing up in parameter 7, so 8 parms for now (7 + 1, with 0 unused)
    strarrComponentId23Parameter = new String[8];
    // Index 0 is never read by the parameter scans, which start at 1, so eight slots give usable
    // positions 1 to 7.
    strarrConstantParameter = new String[8];

    // Statistics are recorded only after loading finishes, because they need the operation class
    // name that the load sets.
    loadFromDatabase(conn, appID);

    if (ScoreOperationStatistics.isScoreOperationStatisticsRecordingOn())
    {
      ScoreOperationStatistics.incrementScoreDefinedInCache(strScoreOperationClassName, bLegacyScoreSpec);
    }

  }

  /**
   * The legacy path sizes the component array to 8 plus the reference count, since codes 8, 9 and
   * 10 place each reference at index i+1 or i+3. The constant array stays at 8.
   */
  public SKMScoreDefinition(String strComponent23ID, SKMScoreSpecStep scoreSpecs, int scoreSeq)
    throws SKM90DataFormatException,
           SKM90DataNotFoundException
  {


    // Constructor 2 builds the definition from a legacy (Part II) score spec step
    bLegacyScoreSpec = true;

    // store component ID23
    strComponentId23 = new String(strComponent23ID);

    // Extract User Score ID
    strUserScoreId3 = new String(strComponent23ID.substring(14, 17));

    try
    {
      iScoreId = new Integer(strUserScoreId3).intValue();
    }

    catch (Exception e)
    {
      throw new SKM90DataFormatException("Score Id " + strComponent23ID.substring(14, 17) + " is non-numeric");
    }

    // How many parms do we have? Size of its RefVirtArr plus 8(hard-coded from db pattern)
    strarrComponentId23Parameter = new String[8 + scoreSpecs.getScoreSpecRef(scoreSeq).getSize()];
    strarrConstantParameter = new String[8];

    // Statistics are recorded after the load so the operation class name is set; the legacy marker
    // is set first.
    loadFromLegacySpec(scoreSpecs, scoreSeq);

    if (ScoreOperationStatistics.isScoreOperationStatisticsRecordingOn())
    {
      ScoreOperationStatistics.setLegacyScoreSpecsIncluded();
      ScoreOperationStatistics.incrementScoreDefinedInCache(strScoreOperationClassName, bLegacyScoreSpec);
    }

  }

//--------------------------------------------------------------------------
// Method   : loadFromDatabase
// Purpose  : Auxiliary method called by the database constructor
//--------------------------------------------------------------------------

  private void loadFromDatabase(Connection conn,
                      String appID)
    throws SKM90DataFormatException,
           SKM90DataNotFoundException
  {

    ResultSet rs = null;
    Statement stmt         = (Statement) null;
    String qry;
    InterfaceSKMDbInterface dbmanager;

    // Okay, the local statement (and resultSet)
    // are all used solely by this method.

    try
    {
      dbmanager = new SKMDbInterface();

      // Reads the class name, collection ID, trigger, minimum counts, report flags, name,
      // description, lock and rounding columns by position 1 to 13 and by column name, so the
      // query's column order must match these indices.
      qry = dbmanager.buildScoreDefinitionQuery(appID,strComponentId23);

      stmt = conn.createStatement();

      rs    = stmt.executeQuery(qry);

      Object o = null;

      // If no row is found, no exception is thrown and all fields keep their defaults: null
      // strings, zero counts and false flags, with bCalculateScore also false.
      if (null != rs)
      {
        if (rs.next())
        {
          // Columns 1, 3, 7, 11 and 12 are copied without a null check, so a null value in any of
          // them throws NullPointerException.
          strScoreOperationClassName = new String(rs.getString(1));

          if (null != rs.getString(2))
          {
            strCollectionComponentId23 = new String(rs.getString(2));
            // A non-null collection ID marks this as the primary score, the one that generates the
            // DiffVirts for that collection.
            bPrimaryScore = true;
          }
          else
          {
            strCollectionComponentId23 = null;
            bPrimaryScore = false;
          }

          strTestEventTrigger = new String(rs.getString(3));
          // look up trigger index
          iTriggerIndex = dbmanager.getTriggerIndex(strTestEventTrigger);
          // A negative index means the trigger name is unknown, so the definition is rejected.
          // Index 0 is the per-item trigger checked by isScoreTriggeredOnItemEvent.
          if (iTriggerIndex < 0)
          {
            throw new SKM90DataFormatException("Trigger Type " + strTestEventTrigger + " is not a Valid trigger type");
          }

          iMinItemResponseCount = rs.getInt(4);
          iMinTableCount = rs.getInt(5);

          bNullScoreReportable = SKM90IDUtilities.convertFlagToBoolean(rs.getString(6));

          // The print flag also carries the rescore setting ("R")
          String strPrint = rs.getString(7);
          bReportScorePrint = SKM90IDUtilities.convertFlagToBoolean(strPrint);
          // "R" sets rescore as well as whatever convertFlagToBoolean returns for the print flag,
          // so the two flags are derived from the same column.
          if ((strPrint.trim()).equalsIgnoreCase("R"))
          {
            bReportScoreRescore = true;
          }
          else
          {
            bReportScoreRescore = false;
          }

          bReportScoreScreen = SKM90IDUtilities.convertFlagToBoolean(rs.getString(8));
          bReportScoreException = SKM90IDUtilities.convertFlagToBoolean(rs.getString(9));
          bAISThetaScore = SKM90IDUtilities.convertFlagToBoolean(rs.getString(10));

          bCalculateScore = true;

          strUserScoreName = new String(rs.getString(11));
          strUserScoreDescription = new String(rs.getString(12));

          if (null != rs.getString(13))
          {
             pkgLock = new String(rs.getString(13));
          }
          else
          {
             pkgLock = null;
          }

          if (null != rs.getString("TST_SCR_RND_CDE"))
            strRoundType = new String(rs.getString("TST_SCR_RND_CDE"));
          else
            strRoundType = null;

          if (null != rs.getString("TST_SCR_RND_MASK_CDE"))
            strRoundCode = new String(rs.getString("TST_SCR_RND_MASK_CDE"));
          else
            strRoundCode = null;

          if (null != rs.getString("SCR_OUTPT_FRMT_TXT"))
            strRoundFormatCode = new String(rs.getString("SCR_OUTPT_FRMT_TXT"));
          else
            strRoundFormatCode = null;
        }
      }

      // If rs was null, this close throws NullPointerException before the parameter query runs.
      rs.close();

      qry  = dbmanager.buildScoreParametersQuery(appID,strComponentId23);

      // The same Statement is reused for the second query; the first ResultSet is already closed.
      rs    = stmt.executeQuery(qry);

      int seq;
      String strPrequestComponentID;
      String strScoreParameterValue;
      while (null != rs && rs.next())
      {
        // seq is used directly as the array index, so it must lie between 0 and 7; a larger value
        // throws ArrayIndexOutOfBoundsException.
        seq = rs.getInt(1);
        strPrequestComponentID = rs.getString(2);

        // Each row fills one of the two arrays, not both. A component ID takes priority, and a row
        // with neither value is an error.
        if (strPrequestComponentID != null)
        {
          // Seq is the parameter position, not a running sequence starting at 0
          strarrComponentId23Parameter[seq] = new String(strPrequestComponentID);
        }
        else
        {
          strScoreParameterValue = rs.getString(3);

          if (strScoreParameterValue == null)
          {
            throw new SKM90DataNotFoundException("Score Component " + strComponentId23 + " has no parameter defined at Sequence" + seq);
          }

          strarrConstantParameter[seq] = new String(strScoreParameterValue);
        }
      }
    }
    catch (SQLException sqle)
    {
      // SQL failures are rethrown as data-not-found with the vendor error code prefixed, e.g.
      // "942:message".
      throw new SKM90DataNotFoundException(sqle.getErrorCode() + ":" + sqle.getMessage());
    }
    finally
    {
      // Each close has its own try, so a failure closing the ResultSet still lets the Statement
      // close.
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (Exception ign)
      {
      }
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception ign)
      {
      }

    }
  }

  private void loadFromLegacySpec(SKMScoreSpecStep scoreSpecs, int scoreSeq)
    throws SKM90DataFormatException,
           SKM90DataNotFoundException
  {
    Object o = null;
    String strOperationClassKey;

    // The score code must be numeric, e.g. "06", or parseInt throws NumberFormatException. The
    // numeric value drops leading zeros, so "06" becomes key "6".
    int p2ScoreCode = Integer.parseInt(scoreSpecs.getScoreCode(scoreSeq));

    // Determine whether the theta is ETS, CLEP or BF(used for operationClassName retrieval)
    int iPart2ThetaType = scoreSpecs.getThetaType(0);

    // Determine if number/percent not reached/omitted(used for operationClassName retrieval)
    // (from Old Part II score 1 thru 4, which corresponds to new score types 1 thru 4, 1 thru 4P)
    String strPart2PercentDenom = " ";
    if (scoreSpecs.getPercentDenomFlag(scoreSeq) != null)
      strPart2PercentDenom = new String(scoreSpecs.getPercentDenomFlag(scoreSeq));
    // Only codes 1 to 4 with percent denominator flag "2" use the percent variant. Code 7 needs
    // theta type 1, 2 or 3; otherwise it falls through to plain key "7", which is not in the
    // table.
    if (p2ScoreCode >= 1 && p2ScoreCode <= 4 && strPart2PercentDenom.equals("2"))
      strOperationClassKey = new String(Integer.toString(p2ScoreCode) + "P");
    else if (p2ScoreCode == 7 && iPart2ThetaType == 1)
      strOperationClassKey = "7A";
    else if (p2ScoreCode == 7 && iPart2ThetaType == 2)
      strOperationClassKey = "7B";
    else if (p2ScoreCode == 7 && iPart2ThetaType == 3)
      strOperationClassKey = "7C";
    else
      strOperationClassKey = new String(Integer.toString(p2ScoreCode)); 


    try
    {
      // An unknown key makes get return null and the String constructor throw; that exception is
      // turned into a data-not-found error.
      strScoreOperationClassName = new String((String)operationClassNames.get(strOperationClassKey));
    }
    catch(Exception e)
    {
      throw new SKM90DataNotFoundException("Unknown score code: " + strOperationClassKey);
    }

    // determine if class can actually be loaded by try-catching on Class.forName
    String strFullClassName = "org.synorel.skm.operation." + strScoreOperationClassName;
    // The class is only looked up to check that it exists; the Class object itself is not kept.
    try
    {
      Class c = Class.forName(strFullClassName);
    }
    catch(ClassNotFoundException cnfe)
    {
      String strTmpID23 = scoreSpecs.getId23(scoreSeq);
      throw new SKM90DataNotFoundException("Class operation " + strScoreOperationClassName + " specified for score ID " + strTmpID23 + " cannot be found");
    }

    // Without a collection, or when the first collection entry is null, the score is not primary.
    if ((scoreSpecs.getScoreSpecCol(scoreSeq)).getSize() == 0) // If the score spec has no Diff Vir Coll, return null as the Diff Coll ID23
    {
      strCollectionComponentId23 = null;
      bPrimaryScore = false;
    }
    else   // If the score spec has Diff Vir Coll, go through the Coll list and find a non-dup collection
    {

      String strDiffColID23;   
      if ((scoreSpecs.getScoreSpecCol(scoreSeq)).getCollectionVirt(0) == null)
      {
        strCollectionComponentId23 = null;
        bPrimaryScore = false;
      }
      else
      {
        strDiffColID23 = new String((scoreSpecs.getScoreSpecCol(scoreSeq)).getNonDupColAtrId());
        strCollectionComponentId23 = strDiffColID23;
        bPrimaryScore = true;
      }
    }

    // For all isLegacyScoreSpecs, set the trigger to ENDTEST
    strTestEventTrigger = "ENDTEST";
    // Look up trigger index
    iTriggerIndex = new SKMDbInterface().getTriggerIndex(strTestEventTrigger);
    if (iTriggerIndex < 0)
    {
      throw new SKM90DataFormatException("Trigger Type " + strTestEventTrigger + " is not a Valid trigger type");
    }

    if (scoreSpecs.getMinRespCount(scoreSeq) != null)
      iMinItemResponseCount = Integer.parseInt(scoreSpecs.getMinRespCount(scoreSeq));

    if (scoreSpecs.getMinTableCount(scoreSeq) != null)
      iMinTableCount = Integer.parseInt(scoreSpecs.getMinTableCount(scoreSeq));

    // If the code is present but is not 1, Y or T, the flag is not assigned and keeps its default
    // of false. The report flags below follow the same rule.
    if (scoreSpecs.getMissScoreCode(scoreSeq) != null)
    {
      // Possibly will have to handle the TST VALUE ATTRIBUTE TABLE version of null score reportable y/n/t/f
      if (((scoreSpecs.getMissScoreCode(scoreSeq)).trim()).equalsIgnoreCase("1") || ((scoreSpecs.getMissScoreCode(scoreSeq)).trim()).equalsIgnoreCase("Y") || ((scoreSpecs.getMissScoreCode(scoreSeq)).trim()).equalsIgnoreCase("T"))
        bNullScoreReportable = true;
    }
    else
      bNullScoreReportable = false;

    String strReportFlag = scoreSpecs.getReportFlag(scoreSeq);
    if (strReportFlag != null)
    {
      if ((strReportFlag.trim()).equalsIgnoreCase("1") || (strReportFlag.trim()).equalsIgnoreCase("Y") || (strReportFlag.trim()).equalsIgnoreCase("T"))
        bReportScorePrint = true;
    }
    else
      bReportScorePrint = false;

    // Legacy specs never rescore; screen reporting follows the report flag
    bReportScoreRescore = false;
    if (strReportFlag != null)
    { 
      if ((strReportFlag.trim()).equalsIgnoreCase("1") || (strReportFlag.trim()).equalsIgnoreCase("Y") || (strReportFlag.trim()).equalsIgnoreCase("T"))
        bReportScoreScreen = true;
    }
    else
      bReportScoreScreen = false;

    // Handle round type, round code(rounding code) 
    strRoundType = "0";
    strRoundCode = null;
    String strRoundType = scoreSpecs.getRoundFlag(scoreSeq);
    String strRoundCode = scoreSpecs.getRoundCode(scoreSeq);
    if (strRoundType != null)
    {
      // A flag of "0" leaves the round type as "0"; any other value is copied as given, without
      // trimming.
      if (!((strRoundType.trim()).equalsIgnoreCase("0")))
        this.strRoundType = new String(strRoundType);
    }
    if (strRoundCode != null)
      this.strRoundCode = new String(strRoundCode);

    // Always process global and section exceptions
    bReportScoreException = true;

    // Legacy scores are never AIS theta scores
    bAISThetaScore = false;

    bCalculateScore = true;

    String strScoreName = scoreSpecs.getName(scoreSeq);
    String strScoreDesc = scoreSpecs.getDesc(scoreSeq);

    if (strScoreName != null)
      strUserScoreName = new String(strScoreName);
    else
      strUserScoreName = " ";
    if (strScoreDesc != null)
      strUserScoreDescription = new String(strScoreDesc);
    else
      strUserScoreDescription = " ";

    // Extract the score code
    String strPartIIScoreCode = scoreSpecs.getScoreCode(scoreSeq); 

    // Based on different score code, get their own component ID23 parameters

    // Score Code 06, which is WeightedSum score
    if (strPartIIScoreCode.equals("06"))
    {
      strarrComponentId23Parameter[2] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(0);    // Weight value
    }

    // 07, which is Theta(p-level, iPart2ThetaType 1)
    else if (strPartIIScoreCode.equals("07") && strOperationClassKey.equals("7A"))
    {
      strarrComponentId23Parameter[2] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(2);    // mean
      strarrComponentId23Parameter[3] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(3);    // SD
    }
    // 07, which is Theta(CLEP, iPart2ThetaType 2)
    else if (strPartIIScoreCode.equals("07") && strOperationClassKey.equals("7B"))
    {
      strarrComponentId23Parameter[4] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(2);    // Slope
      strarrComponentId23Parameter[5] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(0);    // Intercept
    }
    // 07, which is Theta(BF, iPart2ThetaType 3)
    else if (strPartIIScoreCode.equals("07") && strOperationClassKey.equals("7C"))
    {
      strarrComponentId23Parameter[2] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(2);
      strarrComponentId23Parameter[3] = scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(3);
    }
    // 08: min2
    else if (strPartIIScoreCode.equals("08"))
    {
      // Min2 and Max2 place the references from index 1 up, so more than 7 references land beyond
      // the range that getDependencyID23s and isThisScoreID23AChild scan.
      strarrComponentId23Parameter[0] = null;                                                           // 0th index is not used
      int i;
      for (i=0;i<scoreSpecs.getScoreSpecRef(scoreSeq).getSize();i++)
      {
        strarrComponentId23Parameter[i+1] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getScoreRefVirt(i));             // score-level reference arrays
      }
    }
    // 09: max2
    else if (strPartIIScoreCode.equals("09"))
    {
      strarrComponentId23Parameter[0] = null;                                                           // 0th index is not used
      int i;
      for (i=0;i<scoreSpecs.getScoreSpecRef(scoreSeq).getSize();i++)
      {
        strarrComponentId23Parameter[i+1] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getScoreRefVirt(i));             // score-level reference arrays
      }
    }
    // 10: WeightedSumOfScores
    else if (strPartIIScoreCode.equals("10"))
    {
      strarrComponentId23Parameter[1] = null;                                                           // 1st and 2nd index hold constants
      strarrComponentId23Parameter[2] = null;                                                           // 1st and 2nd index hold constants
      // Slots 1 and 2 hold constants and the references start at index 3. The constant array has
      // only 8 slots, so more than 5 references throw ArrayIndexOutOfBoundsException.
      strarrConstantParameter[1] = new String(scoreSpecs.getDenomWeightCode(scoreSeq));                 // this constant is only for this legacy score, will not translate for roundtrip
      strarrConstantParameter[2] = new String(scoreSpecs.getAdditiveConstant(scoreSeq));                 // this constant is only for this legacy score, will not translate for roundtrip
      int i;
      for (i=0;i<scoreSpecs.getScoreSpecRef(scoreSeq).getSize();i++)
      {
        strarrComponentId23Parameter[i+3] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getScoreRefVirt(i));             // score-level reference arrays
        strarrConstantParameter[i+3] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getRefWeight(i));             // score-level reference arrays
      }
    }
    // 11 and 12: Conversion
    else if (strPartIIScoreCode.equals("11") || strPartIIScoreCode.equals("12"))
    {
      strarrComponentId23Parameter[1] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getScoreRefVirt(0));  // first score-level reference
      strarrComponentId23Parameter[2] = new String(scoreSpecs.getScoreSpecTrn(scoreSeq).getNonDupVirtId(1));   // 2nd NONDUP virtual ID
    }
    else if (strPartIIScoreCode.equals("14"))       // Rounding: flag, code and output format are passed as constants
    {
      strarrComponentId23Parameter[1] = new String(scoreSpecs.getScoreSpecRef(scoreSeq).getScoreRefVirt(0));
      // Rounding copies its flag, code and format without null checks; a missing value throws
      // NullPointerException.
      strarrConstantParameter[2] = new String(scoreSpecs.getRoundFlag(scoreSeq));
      strarrConstantParameter[3] = new String(scoreSpecs.getRoundCode(scoreSeq));
      strarrConstantParameter[4] = new String(scoreSpecs.getOutputFormat(scoreSeq));
    }

  }

  // Predicates

//--------------------------------------------------------------------------
// Method   : isComponentIdEqual
// Purpose  : Predicate method - does the argument match the component id
//              for this score definition?
//--------------------------------------------------------------------------

  public boolean isComponentIdEqual(String strComponentScoreID23)
  {
    if (strComponentId23.equalsIgnoreCase(strComponentScoreID23))
      return true;
    else
      return false;
  }

//--------------------------------------------------------------------------
// Method   : setCalculateScoreOff
// Purpose  : Turns off calculation of this score, e.g. when the number of a
//              dependent score's items for a certain univ is less than the
//              minimum item count for that score
//--------------------------------------------------------------------------

  public void setCalculateScoreOff()
  {
    bCalculateScore = false;
  }

//--------------------------------------------------------------------
// Method   : getDependencyID23s
// Purpose  : Gets a list of input scores used to calculate the passed
//              in score, as long as those scores reference the passed
//              in itemId
// Returns  : Vector - IDs of the input scores, or null if there are none
//--------------------------------------------------------------------

  public Vector getDependencyID23s(String strItem23)
  {
    // Returns null, not an empty Vector, when nothing matches. Characters 17 to 19 of each
    // parameter ID are compared with strItem23, ignoring case.
    Vector vRetValue = null;

    for (int i = 1; i < 8; i++)
    {
      if (strarrComponentId23Parameter[i] != null && (strarrComponentId23Parameter[i].substring(17,20).equalsIgnoreCase(strItem23)))
      {
        if (vRetValue == null)
        {
          vRetValue = new Vector(8);
        }

        vRetValue.addElement(strarrComponentId23Parameter[i]);
      }
    }

    return vRetValue;
  }

//--------------------------------------------------------------------------
// Method   : getComponentParameterOrder
// Purpose  : Retrieves the parameter order of a given component ID for other score definitions
//--------------------------------------------------------------------------

  public int getComponentParameterOrder(String strComponent) throws SKM90DataNotFoundException
  {
    for (int i = 1; i < 8; i++)
    {
      if (strarrComponentId23Parameter[i] != null && strarrComponentId23Parameter[i].equalsIgnoreCase(strComponent))
      {
        return i;
      }
    }
    // Reached when no parameter from 1 to 7 matches, ignoring case.
    throw new SKM90DataNotFoundException("Somehow Score Component " + strComponent + " paramter order can't be found(should be impossible?)");
  }

//--------------------------------------------------------------------------
// Method   : getComponentParameterId23
// Purpose  : Retrieves the component ID23 parameter at the given position
//--------------------------------------------------------------------------

  public String getComponentParameterId23(int i) 
  {
    String retVal;
    // Indexes at or past the array length return null instead of throwing, but a negative index
    // still throws.
    if (i >= strarrComponentId23Parameter.length)
      retVal = null;
    else
      retVal = strarrComponentId23Parameter[i];
    return retVal;
  }

//--------------------------------------------------------------------------
// Method   : getConstantParameter
// Purpose  : Retrieves the constant parameter at the given position
//--------------------------------------------------------------------------

  public String getConstantParameter(int i) throws SKM90DataNotFoundException
  {
    String retVal;
    if (i >= strarrConstantParameter.length)
      retVal = null;
    else
      retVal = strarrConstantParameter[i];
    return retVal;
  }

//--------------------------------------------------------------------------
// Method   : isCollectionEqual
// Purpose  : Predicate method - does the argument match the id of the
//              collection underlying this score definition?
//--------------------------------------------------------------------------

  public boolean isCollectionEqual(String strCollectionID23)
  {
    if (strCollectionComponentId23 == null)
      return false;
    else if (strCollectionComponentId23.equalsIgnoreCase(strCollectionID23))
      return true;
    else
      return false;
  }

//--------------------------------------------------------------------------
// Method   : isThisScoreID23AChild
// Purpose  : Predicate method - is the given score one of the component
//              parameters of this score?
//--------------------------------------------------------------------------

  public boolean isThisScoreID23AChild(String strTestScore23)
  {
    for (int i = 1; i < 8; i++)
    {
      if (strarrComponentId23Parameter[i] != null && (strarrComponentId23Parameter[i].equalsIgnoreCase(strTestScore23)))
      {
        return true;
      }
    }

    return false;
  }

//--------------------------------------------------------------------------
// Method   : isLegacyScoreSpec
// Purpose  : Predicate method - is this a Part II Score!?
//--------------------------------------------------------------------------

  public boolean isLegacyScoreSpec()
  {
    if (bLegacyScoreSpec)
      return true;
    else
      return false;
  }

//--------------------------------------------------------------------------
// Method   : getMinItemResponseCount
// Purpose  : Accessor method - gets minimum number of response a score
//              must have for a univ to be given the score
//--------------------------------------------------------------------------

  public int getMinItemResponseCount()
  {
    return iMinItemResponseCount;
  }

//--------------------------------------------------------------------------
// Method   : getMinTableCount
// Purpose  : Accessor method - gets minimum number of tables a score
//              must span for a univ to be given the score
//--------------------------------------------------------------------------

  public int getMinTableCount()
  {
    return iMinTableCount;
  }

//--------------------------------------------------------------------------
// Method   : getComponentId23
// Purpose  : Accessor method - get 23 char ID for this score definition
//--------------------------------------------------------------------------

  public String getComponentId23()
  {
    return strComponentId23;
  }

//--------------------------------------------------------------------------
// Method   : getComponentId23Parameters
// Purpose  : Accessor method - gets the component ID23 parameter array
//--------------------------------------------------------------------------

  public String[] getComponentId23Parameters()
  {
    // This returns the internal array itself, so callers that change it change this definition.
    return strarrComponentId23Parameter;
  }

//--------------------------------------------------------------------------
// Method   : getUserScoreId3
// Purpose  : Accessor method - get 3 char user score ID for this score
//--------------------------------------------------------------------------

  public String getUserScoreId3()
  {
    return strUserScoreId3;
  }

//--------------------------------------------------------------------------
// Method  : getUserScoreName
// Purpose : Accessor method - get a user supplied name of the score
//--------------------------------------------------------------------------

  public String getUserScoreName()
  {
    return strUserScoreName;
  }

//--------------------------------------------------------------------------
// Method  : getUserScoreDescription
// Purpose : Accessor method - get a user supplied description of the score
//--------------------------------------------------------------------------

  public String getUserScoreDescription()
  {
    return strUserScoreDescription;
  }

//--------------------------------------------------------------------------
// Method   : getScoreOperationClassName
// Purpose  : Accessor method - gets the class name of the score operation class
//--------------------------------------------------------------------------

  public String getScoreOperationClassName()
  {
    return strScoreOperationClassName;
  }

//--------------------------------------------------------------------------
// Method  : getTestEventTrigger
// Purpose : Accessor method - get the event marking whether the score is
//           ready to be evaluated
//--------------------------------------------------------------------------

  public String getTestEventTrigger()
  {
    return strTestEventTrigger;
  }

//--------------------------------------------------------------------------
// Method  : getPrimaryScore()
// Purpose : Accessor method - gets the the boolean of the the primaryScore flag. If the flag
//           is set to true, and inDiffColl is not null, then this score generates the DiffVirts for that diff coll
//--------------------------------------------------------------------------

  public boolean getPrimaryScore()
  {
    return bPrimaryScore;
  }

//--------------------------------------------------------------------------
// Method  : getNullScoreReportable()
// Purpose : Accessor method - gets the the boolean of the the NullScoreReportable flag. If the flag
//           is set to true, a null score value is still reported
//--------------------------------------------------------------------------

  public boolean getNullScoreReportable()
  {
    return bNullScoreReportable;
  }

//--------------------------------------------------------------------------
// Method  : getReportScorePrint
// Purpose : Accessor method - get the Whether the score will report the score
//           on the paper report
//--------------------------------------------------------------------------

  public boolean getReportScorePrint()
  {
    return bReportScorePrint;
  }

//------------------------------------------------------------------------------
// Method  : getReportScoreScreen
// Purpose : Accessor method - get the Whether the score will report the score
//           on the Screen Scoring Cheat Sheet
//------------------------------------------------------------------------------

  public boolean getReportScoreScreen()
  {
    return bReportScoreScreen;
  }

//--------------------------------------------------------------------------
// Method  : getReportScoreException
// Purpose : Accessor method - get the Whether the score will report the score
//           scaling exceptions
//--------------------------------------------------------------------------

  public boolean getReportScoreException()
  {
    return bReportScoreException;
  }

//--------------------------------------------------------------------------
// Method  : getAISThetaScore
// Purpose : Accessor method - get the Whether the score will report the score
//           on the AIS
//--------------------------------------------------------------------------

  public boolean getAISThetaScore()
  {
    return bAISThetaScore;
  }

//--------------------------------------------------------------------------
// Method  : getTriggerIndex
// Purpose : Accessor method - get iTriggerIndex, which is the trigger type
//           index for quick comparison
//--------------------------------------------------------------------------

  public int getTriggerIndex()
  {
    return iTriggerIndex;
  }

//--------------------------------------------------------------------------
// Method  : isScoreTriggeredOnItemEvent
// Purpose : Predicate method - Is this score ready to be evaluated after
//                              each item?
//--------------------------------------------------------------------------

  public boolean isScoreTriggeredOnItemEvent()
  {
    // Trigger index 0 means the score is evaluated after each item.
    if (iTriggerIndex == 0)
      return true;
    else
      return false;
  }

//--------------------------------------------------------------------------
// Method   : getRoundType
// Purpose  : Get the round type flag   (null means not used)
//--------------------------------------------------------------------------
  public String getRoundType()
  {
    return strRoundType;
  }

//--------------------------------------------------------------------------
// Method   : getRoundCode
// Purpose  : Get the rounding code   (null means not used)
//--------------------------------------------------------------------------
  public String getRoundCode()
  {
    return strRoundCode;
  }

//--------------------------------------------------------------------------
// Method   : getRoundFormatCode
// Purpose  : Get the rounding format code, which includes padding  (null means not used)
//--------------------------------------------------------------------------
  public String getRoundFormatCode()
  {
    return strRoundFormatCode;
  }

//--------------------------------------------------------------------------
// Method   : getPkgLock
// Purpose  : Get the suppress flag, which controls (single) suppression
//         of score:    1, Y or T   == yes ("1")
//                      anything else or null == no ("0")
//--------------------------------------------------------------------------
  public String getPkgLock()
  {
    // Any lock value other than "1", "Y" or "T" gives "0". The match is case-sensitive and does
    // not trim, so "y" gives "0".
    if (pkgLock == null)
      return "0";
    else if (pkgLock.equals("1"))
      return "1";
    else if (pkgLock.equals("Y"))
      return "1";
    else if (pkgLock.equals("T"))
      return "1";
    else
      return "0";
  }
}
