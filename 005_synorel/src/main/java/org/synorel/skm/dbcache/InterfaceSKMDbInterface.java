package org.synorel.skm.dbcache;

/**
 * Interface SKM Database Interface
 *
 * The interface to be implemented by classes that access information in the
 * database.
 */

public interface InterfaceSKMDbInterface {

  /**
   * Default runtime attribute names.
   */

  public static final String RUNTIME_ATTR_TABLE_ID = "TABLE_ID";
  /**
   * Runtime attribute names are plain string keys. Any lookup has to use exactly these spellings,
   * including "RANDOMN_NUMBER_SEED".
   */
  public static final String RUNTIME_ATTR_SECTION_ID = "SECTION_ID";
  public static final String RUNTIME_ATTR_TEST_ID = "TEST_ID";
  public static final String RUNTIME_ATTR_FORM_ID = "FORM_ID";
  public static final String RUNTIME_ATTR_SET_ID = "SET_ID";
  public static final String RUNTIME_ATTR_RANDOMN_SEED = "RANDOMN_NUMBER_SEED";

  /**
   * Trigger values and names.
   */

  public static final int TRIGGER_END_ITEM_INDEX = 0;
  public static final int TRIGGER_END_SET_INDEX = 1;
  public static final int TRIGGER_END_TABLE_INDEX = 2;
  public static final int TRIGGER_END_SECTION_INDEX = 3;
  public static final int TRIGGER_END_FORM_INDEX = 4;
  public static final int TRIGGER_END_TEST_INDEX = 5;
  /**
   * The trigger indexes run from 0 to 5, so this size is one past the highest index. A new trigger
   * index needs this raised to match, or an array of this size will have no slot for it.
   */
  public static final int TRIGGER_VECTOR_ARRAY_SIZE = 6;

  /**
   * Each trigger name pairs with the index constant of the same suffix above, in the same order.
   * getTriggerIndex is declared to map a name to its index, so the two lists have to stay in step.
   */
  public static final String TRIGGER_END_ITEM = "ENDITEM";
  public static final String TRIGGER_END_SET = "ENDSET";
  public static final String TRIGGER_END_TABLE = "ENDTABLE";
  public static final String TRIGGER_END_SECTION = "ENDSECTION";
  public static final String TRIGGER_END_FORM = "ENDFORM";
  public static final String TRIGGER_END_TEST = "ENDTEST";


  /**
   * Score code values.
   */

  public static final int    EDT_NOT_SCRD = 999;
  public static final int    EDT_CEILING = 100;
  public static final int    EDT_BTYP = 99;
  public static final int    EDT_NOKEY = 98;
  public static final int    EDT_BID = 97;
  public static final int    EDT_FT_MM = 96;
  public static final int    EDT_DIF_FMT = 95;
  public static final int    EDT_BFMT = 94;
  public static final int    EDT_TD = 93;
  public static final int    EDT_FLOOR = 10;
  /**
   * The negative codes come in groups with _N, _O and _R suffixes, such as -100, -101, -102 and
   * -99, -98, -97. A new code must not reuse a number already taken in the -105 to -40 span.
   */
  public static final int    EDT_INVALID_CR_RATING = -105;
  public static final int    EDT_IRT_ESSAY_NOT_SCORED = -104;
  public static final int    EDT_IRT_W = -103;
  public static final int    EDT_IRT_R = -102;
  public static final int    EDT_IRT_O = -101;
  public static final int    EDT_IRT_N = -100;
  public static final int    EDT_NOKS_N = -99;
  public static final int    EDT_NOKS_O = -98;
  public static final int    EDT_NOKS_R = -97;
  public static final int    EDT_DNA_N = -96;
  public static final int    EDT_DNA_O = -95;
  public static final int    EDT_DNA_R = -94;
  public static final int    EDT_DNS_N = -89;
  public static final int    EDT_DNS_O = -88;
  public static final int    EDT_DNS_R = -87;
  public static final int    EDT_RESP_N = -86;
  public static final int    EDT_RESP_O = -85;
  public static final int    EDT_RESP_R = -84;
  public static final int    EDT_SEEN_N = -83;
  public static final int    EDT_SEEN_O = -82;
  public static final int    EDT_SEEN_R = -81;
  public static final int    EDT_NOT_IMPLEMENTED = -72;
  public static final int    EDT_ESSAY_NOT_SCRD = -71;
  public static final int    EDT_DUMMY = -70;
  public static final int    EDT_NOR = -69;
  public static final int    EDT_MULT = -68;
  public static final int    EDT_INV = -67;
  public static final int    EDT_NSLSH = -66;
  public static final int    EDT_BDEN = -65;
  public static final int    EDT_BDEC = -64;
  public static final int    EDT_MNYMEM = -49;
  public static final int    EDT_FEWMEM = -48;
  public static final int    EDT_WDEC = -40;
  /**
   * The small non-negative codes 0 to 3 (wrong, partial or right, omit, no response) lie below
   * EDT_FLOOR. The codes 93 to 99 lie between EDT_FLOOR and EDT_CEILING, EDT_NOT_SCRD at 999 lies
   * above the ceiling, and every other code is negative. No two ranges overlap, so the band a
   * value falls in can be checked by range alone.
   */
  public static final int    EDT_WRG = 0;
  public static final int    EDT_NR = 3;
  public static final int    EDT_OMIT = 2;
  /**
   * EDT_PART and EDT_RIT both equal 1, so code that compares a score against these values cannot
   * tell the two apart.
   */
  public static final int    EDT_PART = 1;
  public static final int    EDT_RIT = 1;


  /**
   * Score operation code values.
   */

  public static final int SCORE_TYPE_DUMMY = 99;
  public static final int SCORE_VECTOR_ITEM = 0;
  public static final int SCORE_OMIT_FLAG = 1;
  public static final int SCORE_ITEM = 2;
  public static final int SCORE_CONSTANT = 3;
  public static final int SCORE_INTEGER = 4;
  public static final int SCORE_DOUBLE = 5;
  public static final int SCORE_LONG = 6;
  public static final int SCORE_TEXT = 7;
  public static final int SCORE_CONVERSION_TABLE = 8;
  public static final int SCORE_WEIGHTED_SUM_TABLE = 9;
  public static final int SCORE_OPTIONAL_WEIGHTED_SUM_TABLE = 10;
  public static final int SCORE_ITEM_TABLE = 11;
  public static final int SCORE_OPTIONAL_ITEM_TABLE = 12;
  public static final int SCORE_MIN_RESP_COUNT = 13;
  public static final int SCORE_MIN_TABLE_COUNT = 14;
  public static final int SCORE_CTE_TABLE = 15;
  public static final int SCORE_IRT_TABLE = 16;
  public static final int SCORE_MISSING = 17;
  public static final int SCORE_TRIGGER_COMPONENT = 18;
  public static final int SCORE_SECTION_STORAGE = 19;
  public static final int SCORE_OPTIONAL_CAT_TABLE = 20;
  public static final int SCORE_MULTIPLE_DOUBLE = 21;
  public static final int SCORE_MULTIPLE_WEIGHT_PAIR = 22;
  public static final int SCORE_ARPEGGIO_XML_PARAMETERS = 23;
  public static final int SCORE_MINIMUM_SEEN_AND_SCORED_COUNT = 24;
  public static final int SCORE_ITEM_SCORE_DIMENSION_IDENTIFIER = 25;


  /**
   * TEST_CMPNT table/column id's.
   */

  public static final String T_TEST_CMPNT = "TEST_CMPNT";

  /**
   * The constant names follow the form C_<column>$T_<table>, so the same column name can appear
   * once for each table that uses it.
   */
  public static final String C_TEST_UNIT_ID23$T_TEST_CMPNT =
      "TEST_UNIT_ID23";
  public static final String C_TEST_UNIT_ID$T_TEST_CMPNT =
      "TEST_UNIT_ID";
  public static final String C_TEST_UNIT_VRSN_NO$T_TEST_CMPNT =
      "TEST_UNIT_VRSN_NO";
  public static final String C_TEST_CMPNT_ID$T_TEST_CMPNT =
      "TEST_CMPNT_ID";
  public static final String C_TST_CMPNT_TYP_CDE$T_TEST_CMPNT =
      "TST_CMPNT_TYP_CDE";
  public static final String C_SOURCE_CODE$T_TEST_CMPNT =
      "SOURCE_CODE";


  /**
   * TST_TPC_CMPNT table/column id's.
   */

  public static final String T_TPC_COMPONENT = "TST_TPC_CMPNT";

  /**
   * The code column TST_CMPNT_CDE has the same name in TST_TPC_CMPNT, TST_CMPNT and
   * TST_CMPNT_TRNSF, which lets queries join these tables on it by name.
   */
  public static final String C_ID23$T_TPC_COMPONENT =
      "TST_CMPNT_CDE";
  public static final String C_TEST_ID$T_TPC_COMPONENT =
      "TST_TPC_CDE";


  /**
   * TST_CMPNT table/column id's.
   */

  public static final String T_COMPONENT = "TST_CMPNT";

  public static final String C_ID23$T_COMPONENT =
      "TST_CMPNT_CDE";
  public static final String C_DESCRIPTION$T_COMPONENT =
      "TST_CMPNT_DESC";
  public static final String C_NAME$T_COMPONENT =
      "TST_CMPNT_NAM";


  /**
   * TST_SCR_OPRN table/column id's.
   */

  public static final String T_SCORE_OPERATION = "TST_SCR_OPRN";

  public static final String C_SCORE_OPERATION_ID$T_SCORE_OPERATION =
      "TST_SCR_OPRN_CDE";
  public static final String C_SCORE_OPERATION_CLASS_NAME$T_SCORE_OPERATION =
      "TST_SCR_OPRN_CLS_NAM";


  /**
   * TST_SCR_RND table/column id's.
   */

  public static final String T_ROUND_TYPE = "TST_SCR_RND";

  public static final String C_ROUND_CODE$T_ROUND_TYPE =
      "TST_SCR_RND_CDE";


  /**
   * TST_SCR_RND_MASK table/column id's.
   */

  public static final String T_ROUND_MASK = "TST_SCR_RND_MASK";

  public static final String C_ROUND_MASK$T_ROUND_MASK =
      "TST_SCR_RND_MASK_CDE";


  /**
   * TST_CMPNT_TRNSF table/column id's.
   */

  public static final String T_TRANSFORMER =
      "TST_CMPNT_TRNSF";

  public static final String C_SEQ_NO$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_SEQ_NO";
  public static final String C_COMPONENT_ID$T_TRANSFORMER =
      "TST_CMPNT_CDE";
  public static final String C_START_SOURCE$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_SRC_SPSTN_NO";
  public static final String C_END_SOURCE$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_SRC_EPSTN_NO";
  public static final String C_START_TARGET$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_TRGT_SPSTN_NO";
  public static final String C_END_TARGET$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_TRGT_EPSTN_NO";
  public static final String C_PATTERN_SOURCE$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_SRC_PATRN_NAM";
  public static final String C_PATTERN_TARGET$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_TRGT_PATRN_NAM";
  public static final String C_TRIGGER_TEXT$T_TRANSFORMER =
      "TST_CMPNT_TRNSF_EVNT_TRGR_TXT";


  /**
   * TST_SCR_SPEC table/column id's.
   */

  public static final String T_SCORE = "TST_SCR_SPEC";

  /**
   * TST_CMPNT_CDE_SPEC is both the key of TST_SCR_SPEC and the link from TST_SCR_PARM
   * (C_SCORE_ID$T_SCORE_PARM), so parameters join to their score on this column.
   */
  public static final String C_SCORE_ID$T_SCORE =
      "TST_CMPNT_CDE_SPEC";
  public static final String C_COLLECTION_ID$T_SCORE =
      "TST_CMPNT_CDE_CLCTN";
  /**
   * This column holds the same code as TST_SCR_OPRN.TST_SCR_OPRN_CDE, which links a score to its
   * operation class name.
   */
  public static final String C_OPERATION_ID$T_SCORE =
      "TST_SCR_OPRN_CDE";
  public static final String C_SCORE_EVENT_TRIGGER$T_SCORE =
      "SCR_SPEC_EVNT_TRGR_TXT";
  public static final String C_MIN_RESP_COUNT$T_SCORE =
      "SCR_SPEC_TST_ITM_MIN_RSP_NO";
  public static final String C_MIN_TABLE_COUNT$T_SCORE =
      "SCR_SPEC_TST_ITM_TBL_RSP_NO";
  public static final String C_NULL_FLAG_SCORE$T_SCORE =
      "SCR_SPEC_NULL_SCR_FLG";
  public static final String C_PRINT_FLAG$T_SCORE =
      "SCR_SPEC_RPT_PRNT_FLG";
  public static final String C_SCREEN_FLAG$T_SCORE =
      "SCR_SPEC_RPT_SCRN_FLG";
  public static final String C_REPORT_EXCEPTION$T_SCORE =
      "TST_SCR_SPEC_RPT_EXPTN_FLG";
  public static final String C_AIS_SCORE_TYPE$T_SCORE =
      "TST_SCR_SPEC_AIS_FLS";
  /**
   * These two columns share their names with the keys of TST_SCR_RND and TST_SCR_RND_MASK.
   */
  public static final String C_ROUND_CODE$T_SCORE =
      "TST_SCR_RND_CDE";
  public static final String C_ROUND_MASK$T_SCORE =
      "TST_SCR_RND_MASK_CDE";
  public static final String C_SCR_OUTPT_FRMT_TXT$T_SCORE =
      "SCR_OUTPT_FRMT_TXT";


  /**
   * TST_SCR_PARM table/column id's.
   */

  public static final String T_SCORE_PARM = "TST_SCR_PARM";
  /**
   * This caps the number of TST_SCR_PARM rows for one score, indexed by TST_SCR_PARM_SEQ_NO.
   */
  public static final int MAX_SCORE_PARAMETERS = 8;

  public static final String C_SCORE_ID$T_SCORE_PARM =
      "TST_CMPNT_CDE_SPEC";
  public static final String C_PARM_SEQ_NO$T_SCORE_PARM =
      "TST_SCR_PARM_SEQ_NO";
  public static final String C_COMPONENT_PARM_VALUE$T_SCORE_PARM =
      "TST_CMPNT_CDE_PARM";
  public static final String C_CONSTANT_PARM_VALUE$T_SCORE_PARM =
      "TST_SCR_PARM_TXT";


  /**
   * TST_CMPNT_CLCTN table/column id's.
   */

  public static final String T_COLLECTION = "TST_CMPNT_CLCTN";

  /**
   * TST_CMPNT_CDE_CLCTN is also in TST_SCR_SPEC and TST_CMPNT_CLCTN_CRTA, which ties a collection
   * to its scores and its filters.
   */
  public static final String C_COLLECTION_ID$T_COLLECTION =
      "TST_CMPNT_CDE_CLCTN";
  public static final String C_TRIGGER_EVENT$T_COLLECTION =
      "TST_CMPNT_CLCTN_EVNT_TRGR_TXT";


  /**
   * TST_CMPNT_CLCTN_CRTA table/column id's.
   */

  public static final String T_COLLECTION_FILTER = "TST_CMPNT_CLCTN_CRTA";

  public static final String C_COLLECTION_ID$T_COLLECTION_FILTER =
      "TST_CMPNT_CDE_CLCTN";
  public static final String C_FILTER_ID$T_COLLECTION_FILTER =
      "TST_CMPNT_CDE_FIL";


  /**
   * SCR_SLCTN_CRTA table/column id's.
   */

  public static final String T_FILTER = "SCR_SLCTN_CRTA";

  /**
   * TST_CMPNT_CDE_FIL appears in the collection criteria, filter attribute, filter list and filter
   * rule tables, so all of a filter's data is keyed by this one column.
   */
  public static final String C_FILTER_ID$T_FILTER =
      "TST_CMPNT_CDE_FIL";
  public static final String C_IGNORE_CASE_FLAG$T_FILTER =
      "SCR_SLCTN_CRTA_IGNR_FLG";
  public static final String C_EXCLUDE_FLAG$T_FILTER =
      "SCR_SLCTN_CRTA_EXCL_FLG";


  /**
   * SCR_SLCTN_CRTA_ATR table/column id's.
   */

  public static final String T_FILTER_ATR = "SCR_SLCTN_CRTA_ATR";

  public static final String C_FILTER_ID$T_FILTER_ATR =
      "TST_CMPNT_CDE_FIL";
  /**
   * Each attribute is identified by the pair of TST_CMPNT_CDE_ATR and
   * TST_CMPNT_ATR_TYP_VAL_SEQ_NO. The same pair appears in the attribute value, component
   * attribute and item attribute tables.
   */
  public static final String C_ATTRIBUTE_ID$T_FILTER_ATR =
      "TST_CMPNT_CDE_ATR";
  public static final String C_ATTRIBUTE_NO$T_FILTER_ATR =
      "TST_CMPNT_ATR_TYP_VAL_SEQ_NO";


  /**
   * SCR_CRTA_LIST table/column id's.
   */

  public static final String T_FILTER_LIST = "SCR_CRTA_LIST";

  public static final String C_FILTER_ID$T_FILTER_LIST =
      "TST_CMPNT_CDE_FIL";
  public static final String C_ITEM_ID$T_FILTER_LIST =
      "SCR_CRTA_LIST_ITM_ACSN_NO";


  /**
   * SCR_SLCTN_CRTA_RUL table/column id's.
   */

  public static final String T_FILTER_RULE = "SCR_SLCTN_CRTA_RUL";

  public static final String C_FILTER_ID$T_FILTER_RULE =
      "TST_CMPNT_CDE_FIL";
  public static final String C_START_POSITION$T_FILTER_RULE =
      "SCR_SLCTN_CRTA_RUL_SPSTN_NO";
  public static final String C_END_POSITION$T_FILTER_RULE =
      "SCR_SLCTN_CRTA_RUL_EPSTN_NO";
  public static final String C_EXCLUDE_FLAG$T_FILTER_RULE =
      "SCR_SLCTN_CRTA_RUL_EXCL_FLG";
  public static final String C_SEQUENCE_NO$T_FILTER_RULE =
      "SCR_SLCTN_CRTA_RUL_SEQ_NO";


  /**
   * TST_CMPNT_ATR table/column id's.
   */

  public static final String T_ATTRIBUTE = "TST_CMPNT_ATR";

  public static final String C_ATTRIBUTE_ID$T_ATTRIBUTE =
      "TST_CMPNT_CDE_ATR";
  public static final String C_XML_TAG$T_ATTRIBUTE =
      "TST_CMPNT_ATR_XML_TXT";


  /**
   * TST_CMPNT_ATR_TYP_VAL table/column id's.
   */

  public static final String T_ATTRIBUTE_VAL = "TST_CMPNT_ATR_TYP_VAL";

  public static final String C_ATTRIBUTE_ID$T_ATTRIBUTE_VAL =
      "TST_CMPNT_CDE_ATR";
  public static final String C_ATTRIBUTE_NO$T_ATTRIBUTE_VAL =
      "TST_CMPNT_ATR_TYP_VAL_SEQ_NO";
  public static final String C_XML_VALUE$T_ATTRIBUTE_VAL =
      "TST_CMPNT_ATR_TYP_VAL_TXT";


  /**
   * TST_CMPNT_ATR_VAL table/column id's.
   */

  public static final String T_COMPONENT_ATTRIBUTE = "TST_CMPNT_ATR_VAL";

  /**
   * Both attribute tables are keyed by TEST_UNIT_ID23 and TEST_CMPNT_ID, the same columns as in
   * TEST_CMPNT.
   */
  public static final String C_TUN_ID23$T_COMPONENT_ATTRIBUTE =
      "TEST_UNIT_ID23";
  public static final String C_TEST_COMPONENT_ID$T_COMPONENT_ATTRIBUTE =
      "TEST_CMPNT_ID";
  public static final String C_ATTRIBUTE_ID$T_COMPONENT_ATTRIBUTE =
      "TST_CMPNT_CDE_ATR";
  public static final String C_ATTRIBUTE_NO$T_COMPONENT_ATTRIBUTE =
      "TST_CMPNT_ATR_TYP_VAL_SEQ_NO";


  /**
   * TST_CMPNT_ITM_ATR table/column id's.
   */

  public static final String T_ITEM_ATTRIBUTE = "TST_CMPNT_ITM_ATR";

  public static final String C_TUN_ID23$T_ITEM_ATTRIBUTE =
      "TEST_UNIT_ID23";
  public static final String C_TEST_COMPONENT_ID$T_ITEM_ATTRIBUTE =
      "TEST_CMPNT_ID";
  public static final String C_ITEM_ID$T_ITEM_ATTRIBUTE =
      "TST_CMPNT_ITM_ATR_ACSN_NO";
  public static final String C_ATTRIBUTE_ID$T_ITEM_ATTRIBUTE =
      "TST_CMPNT_CDE_ATR";
  public static final String C_ATTRIBUTE_NO$T_ITEM_ATTRIBUTE =
      "TST_CMPNT_ATR_TYP_VAL_SEQ_NO";


  /**
   * SCR_CMPNT_BLB table/column id's.
   */

  public static final String T_SCR_CMPNT_BLB =
      "SCR_CMPNT_BLB";

  /**
   * The name of this BLOB column matches the table name, SCR_CMPNT_BLB.
   */
  public static final String T_SCR_CMPNT_BLB$T_SCR_CMPNT_BLB_ID23 =
      "SCR_CMPNT_BLB_ID23";
  public static final String T_SCR_CMPNT_BLB$T_SCR_CMPNT_BLB =
      "SCR_CMPNT_BLB";
  public static final String T_SCR_CMPNT_BLB$T_SCR_CMPNT_DESCRIPTION =
      "SCR_CMPNT_BLB_DESC";


  /**
   * ENTRY_SPEC table/column id's.
   */

  public static final String T_ENTRY_SPEC =
      "ENTRY_SPEC";

  /**
   * The entry, char entry and num entry tables all share SCR_CMPNT_ID, SCR_CMPNT_VRSN_NO and
   * ENTRY_SPEC_SEQ_NO. Entries join to their entry spec on all three together.
   */
  public static final String C_SCR_CMPNT_ID$T_ENTRY_SPEC =
      "SCR_CMPNT_ID";
  public static final String C_SCR_CMPNT_VRSN_NO$T_ENTRY_SPEC =
      "SCR_CMPNT_VRSN_NO";
  public static final String C_ENTRY_SPEC_SEQ_NO$T_ENTRY_SPEC =
      "ENTRY_SPEC_SEQ_NO";
  public static final String C_ENTRY_CNT$T_ENTRY_SPEC =
      "ENTRY_CNT";
  public static final String C_DESCRP$T_ENTRY_SPEC =
      "DESCRP";
  public static final String C_CNV_FLG$T_ENTRY_SPEC =
      "CNV_FLG";
  public static final String C_LINEAR_FLG$T_ENTRY_SPEC =
      "LINEAR_FLG";
  public static final String C_ENTRY_FMT$T_ENTRY_SPEC =
      "ENTRY_FMT";
  public static final String C_MTHD_OF_LOCN$T_ENTRY_SPEC =
      "MTHD_OF_LOCN";
  public static final String C_ENTRY_WIDTH$T_ENTRY_SPEC =
      "ENTRY_WIDTH";
  public static final String C_A_PARM$T_ENTRY_SPEC =
      "A_PARM";
  public static final String C_B_PARM$T_ENTRY_SPEC =
      "B_PARM";
  public static final String C_SORT_CDE$T_ENTRY_SPEC =
      "SORT_CDE";
  public static final String C_MAX_VAL$T_ENTRY_SPEC =
      "MAX_VAL";
  public static final String C_MIN_VAL$T_ENTRY_SPEC =
      "MIN_VAL";
  public static final String C_INCR_VAL$T_ENTRY_SPEC =
      "INCR_VAL";


  /**
   * CHAR_ENTRY table/column id's.
   */

  public static final String T_CHAR_ENTRY =
      "CHAR_ENTRY";

  public static final String C_CHAR_ENTRY$T_CHAR_ENTRY =
      "CHAR_ENTRY";
  public static final String C_SCR_CMPNT_ID$T_CHAR_ENTRY =
      "SCR_CMPNT_ID";
  public static final String C_SCR_CMPNT_VERSION$T_CHAR_ENTRY =
      "SCR_CMPNT_VRSN_NO";
  public static final String C_ENTRY_SPEC_SEQ_NO$T_CHAR_ENTRY =
      "ENTRY_SPEC_SEQ_NO";


  /**
   * NUM_ENTRY table/column id's.
   */

  public static final String T_NUM_ENTRY =
      "NUM_ENTRY";

  public static final String C_NUM_ENTRY$T_NUM_ENTRY =
      "NUM_ENTRY";
  public static final String C_SCR_CMPNT_ID$T_NUM_ENTRY =
      "SCR_CMPNT_ID";
  public static final String C_SCR_CMPNT_VERSION$T_NUM_ENTRY =
      "SCR_CMPNT_VRSN_NO";
  public static final String C_ENTRY_SPEC_SEQ_NO$T_NUM_ENTRY =
      "ENTRY_SPEC_SEQ_NO";
  /**
   * NUM_ENTRY has this extra SEQ_NO column beyond the entry spec key, so one entry spec can hold
   * several numeric rows.
   */
  public static final String C_SEQ_NO$T_NUM_ENTRY =
      "SEQ_NO";


  /**
   * ITEM_KEY table/column id's.
   */

  public static final String T_ITEM_KEY = "ITEM_KEY";

  /**
   * ITEM_KEY, KEYSET and KEYSET_MBR share ITEM_KEY_ACSN_NO and ITEM_KEY_VRSN_NO. KEYSET_NO then
   * links a keyset to its members, and SEQ_NO orders the members within it.
   */
  public static final String C_ITEM_ACSN_NO$T_ITEM_KEY =
      "ITEM_KEY_ACSN_NO";
  public static final String C_ITEM_VERSION$T_ITEM_KEY =
      "ITEM_KEY_VRSN_NO";
  public static final String C_RESP_COUNT$T_ITEM_KEY =
      "RSP_OPTN_CNT";
  public static final String C_RSP_CLASS$T_ITEM_KEY =
      "RSP_CLASS";
  public static final String C_RSP_TYP$T_ITEM_KEY =
      "RSP_TYP";
  public static final String C_KEYSET_CNT$T_ITEM_KEY =
      "KEYSET_CNT";
  public static final String C_KEYSET_FMT$T_ITEM_KEY =
      "KEYSET_FMT";
  public static final String C_KEYSET_WGT_FLG$T_ITEM_KEY =
      "KEYSET_WGT_FLG";
  public static final String C_EQUIV_VAL$T_ITEM_KEY =
      "EQUIV_VAL";
  public static final String C_SCR_TYP$T_ITEM_KEY =
      "SCR_TYP";
  public static final String C_RSP_SORT_RULE$T_ITEM_KEY =
      "RSP_SORT_RULE";
  public static final String C_RIGHT_WGT$T_ITEM_KEY =
      "RIGHT_WGT";
  public static final String C_OMIT_WGT$T_ITEM_KEY =
      "OMIT_WGT";
  public static final String C_NR_WGT$T_ITEM_KEY =
      "NR_WGT";
  public static final String C_WRONG_WGT$T_ITEM_KEY =
      "WRONG_WGT";
  public static final String C_RSP_EDIT_UNIQUE$T_ITEM_KEY =
      "RSP_EDIT_UNIQUE";
  public static final String C_RSP_DCML_OR_FRACTION$T_ITEM_KEY =
      "RSP_DCML_OR_FRACTION";
  public static final String C_REQ_NO_DCML$T_ITEM_KEY =
      "REQ_NO_DCML";
  public static final String C_MIN_RSP_CNT$T_ITEM_KEY =
      "MIN_RSP_CNT";
  public static final String C_MAX_RSP_CNT$T_ITEM_KEY =
      "MAX_RSP_CNT";


  /**
   * KEYSET table/column id's.
   */

  public static final String T_KEYSET = "KEYSET";

  public static final String C_ITEM_ACSN_NO$T_KEYSET =
      "ITEM_KEY_ACSN_NO";
  public static final String C_ITEM_VERSION$T_KEYSET =
      "ITEM_KEY_VRSN_NO";
  public static final String C_KEYSET_NO$T_KEYSET =
      "KEYSET_NO";
  public static final String C_KEYSET_WGT$T_KEYSET =
      "KEYSET_WGT";
  public static final String C_RNG_ENDPT$T_KEYSET =
      "RNG_ENDPT";
  public static final String C_MBR_CNT$T_KEYSET =
      "MBR_CNT";


  /**
   * KEYSET_MBR table/column id's.
   */

  public static final String T_KEYSET_MBR = "KEYSET_MBR";

  public static final String C_ITEM_ACSN_NO$T_KEYSET_MBR =
      "ITEM_KEY_ACSN_NO";
  public static final String C_ITEM_VERSION$T_KEYSET_MBR =
      "ITEM_KEY_VRSN_NO";
  public static final String C_KEYSET_NO$T_KEYSET_MBR =
      "KEYSET_NO";
  public static final String C_SEQ_NO$T_KEYSET_MBR =
      "SEQ_NO";
  public static final String C_INT_MBR$T_KEYSET_MBR =
      "INT_MBR";
  public static final String C_STR_MBR$T_KEYSET_MBR =
      "STR_MBR";


  /**
   * Constants used in query construction.
   */

  public static final String SQL_SELECT = " select ";
  public static final String SQL_FROM = " from ";
  public static final String SQL_WHERE = " where ";

  public static final String SQL_AND = " and ";
  public static final String SQL_OR = " or ";

  public static final String SQL_IN = " in ";

  public static final String SQL_ORDER_BY = " order by ";
  /**
   * These words are written into the text exactly as given, so the database has to accept
   * "descending" and "ascending" in an order-by clause.
   */
  public static final String SQL_IN_DESCENDING_ORDER = " descending ";
  public static final String SQL_IN_ASCENDING_ORDER = " ascending ";

  public static final String SQL_COUNT = " count(*) ";

  public static final String SQL_EQ = " = ";
  public static final String SQL_NOT_EQ = " != ";
  /**
   * Values wrapped in this quote go into the query text as they are, so any quote character inside
   * the value itself ends the literal early.
   */
  public static final String SQL_QUOTE = "'";
  public static final String SQL_COMMA = ",";
  public static final String SQL_DOT = ".";

  public static final String SQL_SUBSTR = " substr ";
  public static final String SQL_EXISTS = " exists ";
  public static final String SQL_LIKE = " like ";
  public static final String SQL_NOT_EXISTS = " not exists ";

  /**
   * These two are upper case while the other keywords are lower case. That makes no difference to
   * SQL, which does not depend on keyword case.
   */
  public static final String SQL_IS_NULL = " IS NULL ";
  public static final String SQL_IS_NOT_NULL = " IS NOT NULL ";

  /**
   * QC_TLRNC table/column definitions.
   */

  public static final String T_QC_TLRNC =
      "QC_TLRNC";

  public static final String C_TST_PGM_CDE$T_QC_TLRNC =
      "TST_PGM_CDE";
  public static final String C_QC_SEQ_NO$T_QC_TLRNC =
      "QC_SEQ_NO";
  public static final String C_QC_TLRNC_SCR_CDE$T_QC_TLRNC =
      "QC_TLRNC_SCR_CDE";
  /**
   * Unlike the others in this group, this constant's name has no $T_QC_TLRNC suffix, though it
   * names a column of QC_TLRNC.
   */
  public static final String C_QC_TLRNC_CMPRSN_TRSHLD_SCR =
      "QC_TLRNC_CMPRSN_TRSHLD_SCR";


  /**
   * Test program code definitions.
   */

  //The widths and offsets of each tpc id subfield.

  public static final int TPC_ID_PROGRAM_CODE_WIDTH = 3;
  public static final int TPC_ID_TEST_CODE_WIDTH = 3;
  public static final int TPC_ID_TABLE_NAME_WIDTH = 8;
  public static final int TPC_ID_TABLE_SEQUENCE_WIDTH = 3;
  public static final int TPC_ID_TABLE_TYPE_WIDTH = 3;
  public static final int TPC_ID_TABLE_VERSION_WIDTH = 3;
  public static final int TPC_ID_START_OFFSET = 0;
  /**
   * The TPC id is 23 characters, built from fixed-width subfields laid end to end: program 0-2
   * (width 3), test 3-5 (width 3), table name 6-13 (width 8), table sequence 14-16, table type
   * 17-19 and table version 20-22 (width 3 each). Each offset equals the previous offset plus its
   * width, so 20 + 3 = 23 is the end offset. Changing any width means moving every later offset
   * and this end value with it.
   */
  public static final int TPC_ID_END_OFFSET = 23;
  public static final int TPC_ID_PROGRAM_OFFSET = 0;
  /**
   * This end offset covers both the program and test subfields (0 + 3 + 3 = 6), so a substring
   * from 0 to 6 gives the program and test code together.
   */
  public static final int TPC_ID_PROGRAM_END_OFFSET = 6;
  public static final int TPC_ID_TEST_OFFSET = 3;
  public static final int TPC_ID_TABLE_NAME_OFFSET = 6;
  public static final int TPC_ID_TABLE_SEQUENCE_OFFSET = 14;
  public static final int TPC_ID_TABLE_TYPE_OFFSET = 17;
  public static final int TPC_ID_TABLE_VERSION_OFFSET = 20;
  /**
   * These three offsets count from the start of the table name subfield (offset 6), not from the
   * start of the full id. Table name ends at 14 - 6 = 8, table type starts at 17 - 6 = 11, and the
   * table part ends at 20 - 6 = 14, just before the version. Mixing them with the TPC_ID_* offsets
   * would cut the id in the wrong place.
   */
  public static final int TPC_TABLE_TYPE_OFFSET = 11;
  public static final int TPC_TABLE_NAME_END_OFFSET = 8;
  public static final int TPC_TABLE_END_OFFSET = 14;
  /**
   * This is three characters, matching TPC_ID_TABLE_SEQUENCE_WIDTH, so it can stand in the
   * sequence subfield without shifting the later offsets.
   */
  public static final String TPC_ID_DEFAULT_SEQUENCE="001";
  public static final String TPC_REPORTABLE_FLAG = "1";


  /**
   * Indexes of column based Theta arrays.
   */

  public static final int    THETA_ETS = 1;
  public static final int    THETA_CLEP = 2;
  public static final int    THETA_BF = 3;
  /**
   * Column positions 0 to 3 in a theta array, one for each of the weighted-sum, conversion, IRT
   * and CTE tables.
   */
  public static final int    THETA_WTB_Index = 0;
  public static final int    THETA_CNV_Index = 1;
  public static final int    THETA_IRT_Index = 2;
  public static final int    THETA_CTE_Index = 3;


  /**
   * Return the numeric index for the named trigger.
   */

  public int getTriggerIndex(String triggerName);


  /**
   * Return the query string to get the component id list for the specified
   * test unit.
   */

  public String buildTestUnitComponentListQuery(String testUnitId,
                                                String versionNo);


  /**
   * Return the query string to get the component id list for the specified
   * test unit which are just components of the test units associated with this 
   * PIN unit.
   */

  public String buildTestUnitPinComponentListQuery(String testUnitId,
                                                   String versionNo);

  
  /**
   * Return the query string to get the component id count for the specified
   * test unit.
   */

  public String buildTestUnitComponentListCountQuery(String testUnitId,
                                                     String versionNo);


  /**
   * Return the query string to get the entry spec for the specified
   * component.
   */

  public String buildEntrySpecQuery(String componentId,
                                    String versionNo);


  /**
   * Return the query string to get the sequence table for the specified
   * component.
   */

  public String buildNumEntryQuery(String componentId,
                                   String versionNo);

  /**
   * Return the query string to get the sequence table count for the specified
   * component.
   */

  public String buildNumEntryCountQuery(String componentId,
                                        String versionNo);

  /**
   * Return the query string to get the count of the number of returned items
   * at a specified entry spec sequence for the specified
   * component.
   */

  public String buildNumEntrySequenceCountQuery(String componentId,
                                                String versionNo,
                                                int entrySpecSeqNo);

  /**
   * Return the query string to get the associative array for the specified
   * component.
   */

  public String buildCharEntryQuery(String componentId,
                                    String versionNo);

  /**
   * Return the query string to get the count of items in the associative array
   * for the specified component.
   */

  public String buildCharEntryCountQuery(String componentId,
                                         String versionNo);

  /**
   * Return the query string to get the number of responses allowed for the
   * specified item.
   */

  public String buildItemKeyResponseCountQuery(String itemId,
                                               String itemVersion);


  /**
   * Return the query string to get the data from the item key for the
   * specified item.
   */

  public String buildItemKeyQuery(String itemId,
                                  String itemVersion);


  /**
   * Return the query string to get the keyset for the
   * specified item.
   */

  public String buildItemKeysetQuery(String itemId,
                                     String itemVersion);


  /**
   * Return the query string to get the keyset members for the
   * specified item.
   */
  public String buildItemKeysetMemberQuery(String itemId,
                                           String itemVersion);


  /**
   * Return the query string to get number of items per table and section.
   */

  public String buildItemTableItemCountQuery(String tableId,
                                             String sectionId);


  /**
   * Return the query string to get a list of all the components and versions in 
   * a table and section, one string per table and section, for all t,s pairs in the same test.
   */

  public String buildTableXrefListQuery(String tableId,
                                        String sectionId);


  /**
   * Return the query string to get a list of all the item offsets and lengths 
   * within a table and section, for all t,s pairs in the same test.
   */

  public String buildItemTableItemOffsetIdListQuery(String tableId,
                                                    String sectionId);


  /**
   * Return the query string to get the item for the specified item offset.
   */

  public String buildItemTableItemOffsetQuery(String tableId,
                                              String sectionId,
                                              String itemId);


  /**
   * Return the query string to get the item version number for the specified item id.
   */

  public String buildItemTableItemVersionQuery(String tableId,
                                               String sectionId,
                                               String itemId);


  /**
   * Return the query string to get the local item number (the ID11) for the specified item id.
   */

  public String buildItemTableItemId11Query(String tableId,
                                            String sectionId,
                                            String itemId);


  /**
   * Return the query string to get the number of attributes attached
   * to the items in the specified table and section.
   */

  public String buildItemTableAttributesQueryCount(String tableId,
                                                   String sectionId,
                                                   String itemId);


  /**
   * Return the query string to get the attributes attached to the items
   * in the specified table and section.
   */

  public String buildItemTableAttributesQuery(String tableId,
                                              String sectionId,
                                              String itemId);


  /**
   * Return the query string to get the component configuration from the
   * specified test unit.
   */
  public String buildTestUnitComponentQuery(String testUnitId,
                                            String componentId,
                                            String versionNo);

  /**
   * Return the query string to get the count of the number of score templates
   * for the specified test and form and component type.
   */
  public String buildScoreTemplateComponentTypeCountQuery(String testId,
                                                          String formId,
                                                          String componentType);

  /**
   * This overload also takes an array of component types, beside the single componentType
   * argument.
   */
  public String buildScoreTemplateComponentTypeCountQuery(String testId,
                                                          String formId,
                                                          String componentType,
                                                          String[] componentTypes);

  /**
   * Return the query string to get the component configuration from the
   * specified score template.
   */
  public String buildScoreTemplateComponentTypeQuery(String testId,
                                                     String formId,
                                                     String componentType);

  /**
   * This is the array-taking overload of the component type query, matching the count query above.
   */
  public String buildScoreTemplateComponentTypeQuery(String testId,
                                                     String formId,
                                                     String componentType,
                                                     String[] componentTypes);

  /**
   * Return the query string to get the component configuration from the
   * specified score template.
   */
  public String buildScoreDefinitionQuery(String testId,
                                          String scoreId);

  /**
   * Return the score parameters for a score definition.
   */
  public String buildScoreParametersQuery(String componentId,
                                          String versionNo);

  /**
   * Return the query string to get the transformer sequence table count for
   * the requested component.
   */
  public String buildTransformerSequenceCountQuery(String componentId,
                                                   String versionNo);

  /**
   * This builds the transformer sequence rows whose number buildTransformerSequenceCountQuery
   * returns.
   */
  public String buildTransformerSequenceQuery(String componentId,
                                              String versionNo);

  /**
   * Return the collection configuration.
   */
  public String buildCollectionTriggerEventQuery(String collectionId,
                                                 String versionNo);
  /**
   * The collection and filter builders come in count and list pairs. The count query returns how
   * many rows the matching list query will return.
   */
  public String buildCollectionFilterCountQuery(String collectionId,
                                                String versionNo);
  public String buildCollectionFilterListQuery(String collectionId,
                                               String versionNo);
  public String buildFilterCaseAndExclusionFlagsQuery(String filterId,
                                                      String versionNo);
  public String buildFilterAttributeCountQuery(String filterId,
                                               String versionNo);
  public String buildFilterAttributeListQuery(String filterId,
                                              String versionNo);
  public String buildFilterItemId11CountQuery(String filterId,
                                              String versionNo);
  public String buildFilterItemId11ListQuery(String filterId,
                                             String versionNo);
  public String buildFilterPositionCountQuery(String filterId,
                                              String versionNo);
  public String buildFilterPositionListQuery(String filterId,
                                             String versionNo);

  /**
   * Return the total count of attributes present in all of the items in the
   * input table and section.
   */
  public String buildItemTableItemAttributeCountQuery (String tableId,
                                                       String sectionId,
                                                       String itemId);

  /**
   * Return the list of attribute records for the input table and section.
   */
  public String buildItemAttributeListQuery (String tableId,
                                             String sectionId,
                                             String itemId,
                                             String attributeId);

  /**
   * Return the list of component attribute records for the input component id.
   */
  public String buildBlobComponentQuery (String componentId,
                                         String versionNo);

  /**
   * Returns the query applied to get the attribute values 
   * of the requested attribute ID.
   * 
   * @param componentId String the component ID.
   * @param attributeId String the attribute ID.
   * @param attributeNo String the sequence value of the attribute to return.
   * @return String the query used to get the attribute values of the requested attribute ID.
   */
  public String buildCompAttributeFilterQuery(String componentId,
                                              String attributeId,
                                              String attributeNo);

  /**
   * @param testId String the test ID.
   * @param formId String the form ID.
   * @return Returns the list of simulation scored test forms for the test and form id
   */
  public String buildQCSimulationsQuery(String testId,
                                        String formId);

  /**
   * @param pkgId String the package ID.
   * @param verNo String the package version number.
   * @return Returns the id of the test unit defined in the test design component table keyed by the package ID
   */
  public String getTUNIdForPKGId(String pkgId,
                                 String verNo);
  
  /**
   * @param tunId String the test unit ID.
   * @param verNo String the test unit version number.
   * @return Returns the id of the package ID defined in the test design component table keyed by the test unit ID
   */
  public String getPKGIdForTUNId(String tunId,
                                 String verNo);
    /**
   * Return the query string to get the attribute values 
   * of the requested attribute ID.
   * Should return attributes that are applicable for all elements
   */

  public String buildCompAttributeQuery(String componentId,
                                        String attributeId,
                                        String attributeNo);
  /**
   * Return the query string to get the attribute values 
   * of the requested attribute ID.
   */

  public String buildCompAttributeQuery(String componentId,
                                        String attributeId);
}
