package org.synorel.skm.itemscoring;

import java.io.Serializable;

public class TCAConstants implements Serializable {

    /**
     * These are used to factory pattern Item Scoring Implementations.
    */

    public static final int ITEM_SCORING_IBT = 1;
    public static final int ITEM_SCORING_SKM = 2;
    public static final int ITEM_SCORING_TCS = 3;
    public static final int ITEM_SCORING_GENASYS = 4;
    public static final int ITEM_SCORING_KEY_VALIDATION = 5;

    public static final int ITEM_SCORING_EXCEPTION = -1;

    /*
    * Response classes.
    */
    public static final int CLASS_SINGLE = 1; // Single Response, multiple choice, drag and drop (2), shading (2)
    public static final int CLASS_MULTIPLE = 2; // Multiple Response, requires some internal scoring/editing
    public static final int CLASS_FREE_RESPONSE = 3; // Free Response (scored by someone else)
    public static final int CLASS_EXTERNAL = 4;  // scored externally
    public static final int CLASS_MULTIPLE_DEFER = 5;
    public static final int CLASS_FREE_RESPONSE_DEFER = 6;
    public static final int CLASS_EXTERNAL_DEFER = 7;
    /**
     * This bound is one past the highest class (7), so arrays indexed by class need 8 slots.
     */
    public static final int MAX_RESPONSE_CLASSES = 8;


// Response types.
   public static final int TYPE_MULTIPLE_CHOICE = 1;
   public static final int TYPE_SCALE = 2;
   public static final int TYPE_HISTOGRAM = 3;
   public static final int TYPE_GRID = 4;
   public static final int TYPE_NUMERIC_ENTRY = 5;
   public static final int TYPE_ESSAY = 6;
   public static final int TYPE_FRACTION = 7;
   public static final int TYPE_ZONES = 8;
   public static final int TYPE_ORDERING = 9;
   public static final int TYPE_INSERT_TEXT = 10;
   public static final int TYPE_FH = 11;
   public static final int TYPE_CANVAS = 12;
   public static final int TYPE_AIDI = 13;
   public static final int TYPE_MNE = 14;
   public static final int TYPE_DRAG = 15;
   public static final int TYPE_SHADE = 16;
   public static final int TYPE_MATHR = 17;
   public static final int TYPE_ALPHA = 18;
   public static final int TYPE_MALPHA = 19;     // multiple item alphanumeric
   public static final int TYPE_RESSAY = 20;
   public static final int TYPE_SPEECHCAPTURE = 21;
   public static final int TYPE_COMPLEX_TABLE_GRID = 22;
   public static final int TYPE_SHORTANSWER = 23;
   public static final int TYPE_MULTIPLESHORTANSWER = 24;
   public static final int TYPE_INLINE_CHOICE = 25;
   public static final int TYPE_GRID_IN = 50;
   public static final int TYPE_MCGRAWHILLGRID_IN = 51;

	public static final int TYPE_DUMMY = 99;
   /**
    * One past the highest type used (99), so arrays indexed by type span 0 to 99.
    */
   public static final int MAX_ITEM_TYPES = 100;

   public static final int SCR_TYPE_MATCH_TO_KEY = 0;
   public static final int SCR_TYPE_KEY_COUNT = 1;
   public static final int SCR_TYPE_RANGE_KEY = 2;
   /**
    * Scoring methods are numbered from 0, so this equals their count.
    */
   public static final int MAX_SCORE_TYPES = 3;

/**
 * Item level scoring codes.<br><br>
 * ISCR_* naming convention is to better specify where the constant
 * is used. * sometimes indicates "X" where the single non-zero digit
 * is the new item score, and the second digit always represents
 * the value from the item response data.
 */   
    public static final int ISCR_NOT_SCRD = 999; // various
    /**
     * Score codes from 93 to 99 and 999 are block or warning scores, kept apart from the 0 to 3
     * scoring results.
     */
    public static final int ISCR_BTYP = 99; // X1 (X is once of many block or warning scores)
    public static final int ISCR_NOKEY = 98; // 1Y
    public static final int ISCR_BID = 97; // 2Y
    public static final int ISCR_FT_MM = 96; // 3Y
    public static final int ISCR_DIF_FMT = 95; // 4Y
    public static final int ISCR_BFMT = 94; // 5Y -- same code as warning
    public static final int ISCR_TD = 93; // 6Y -- same code as warning

   //relates to PTF_NOKS_* in item.c: Created, Last Modified, Responses
    public static final int ISCR_NOKS_N = -99; //1X (X-1 * #KEYSET) * ESS
    public static final int ISCR_NOKS_O = -98; //0X (X * #KEYSET) * MC2+
    public static final int ISCR_NOKS_R = -97; //3X (X * TOT_RESP) * NUMMC*

    // relates to PTF_DNA_* in item.c: Created, Last Modified, Responses
    //same as NOKS, the low is DNA.  LOW_DNA_* = HIGH_NOKS_* - 2
    public static final int ISCR_DNA_N = -96; // 0X * ESS
    public static final int ISCR_DNA_O = -95; // -1X * MC2+
    public static final int ISCR_DNA_R = -94; // 1X * NUMMC*

   //relates to IRT_* in item.c: Invalid Param, Order response
    public static final int ICSR_INVALID_CR_RATING = -105;
    public static final int ICSR_IRT_ESSAY_NOT_SCORED = -104;
    public static final int ICSR_IRT_W = -103;  // -0X * ESS, * MC2+
    public static final int ICSR_IRT_R = -102; //  -1X * ESS, MC2+
    public static final int ICSR_IRT_O = -101;
    public static final int ICSR_IRT_N = -100;

   // relates to PTF_DNS_* in item.c: Created, Last Modified, Responses
    public static final int ISCR_DNS_N = -89; // 1X * ESS
    public static final int ISCR_DNS_O = -88; // 0X * MC2+
    public static final int ISCR_DNS_R = -87; // 1X * NUMMC*

    // relates to PTF_RESP_* in item.c: Created, Last Modified, Responses
    public static final int ISCR_RESP_N = -86; // 0X * ESS, MC2+
    public static final int ISCR_RESP_O = -85; //  -1X * ESS
    public static final int ISCR_RESP_R = -84;

    public static final int ISCR_SEEN_N = -83;
    public static final int ISCR_SEEN_O = -82;
    public static final int ISCR_SEEN_R = -81;

    public static final int ISCR_NOT_IMPLEMENTED = -72; //-72
    public static final int ISCR_ESSAY_NOT_SCORED = -71; //-71
    public static final int ISCR_DUMMY = -70; //-70
    public static final int ISCR_NOR = -69; // -69 *
    public static final int ISCR_MULT = -68; //-68
    public static final int ISCR_INV = -67; // INV * ALPHA
    public static final int ISCR_NSLSH = -66; // NSLSH * NUMERIC
    public static final int ISCR_BDEN = -65; // BDEN * FRACTION
    public static final int ISCR_BDEC = -64; // BDEC * NUMERIC
    public static final int ISCR_MNYMEM = -49; // MANY * GRID
    public static final int ISCR_FEWMEM = -48; // TF * GRID
    public static final int ISCR_WDEC = -40; // WDEC * NUMERIC

    //These are only used by the scoring section
    public static final int ISCR_WRG = 0;
    public static final int ISCR_NR = 3;
    public static final int ISCR_OMIT = 2;
    public static final int ISCR_PART = 1;

    public static final int ISCR_RIT = 1;

    /**
    *   MULTI_*
    *   Used by the Histogram item engine to construct multiple rectangle/ellipse keys
    */
    public static final int MULTI_NONE = 1;
    public static final int MULTI_ELLIPSE = 2;
    public static final int MULTI_RECTANGLE = 3;
    public static final int MULTI_ELLIPSE_ARROW = 4;



   /**
    * NUM_*
    * Used for many different response types to define the rubric code.
    * NUM_REGULAR generally corresponds to some sort of regular
    * numeric entry.
    */
   public static final int NUM_REGULAR = 0;
   public static final int NUM_SLASH = 1;


   public static final int RSP_FORMAT_CODE_OSA =       0x01;
   public static final int RSP_FORMAT_CODE_NUMERIC_OR_FRACTION = 0x02;
   /**
    * Holds the same value as RSP_FORMAT_CODE_NUMERIC_OR_FRACTION, so the two format codes cannot
    * be told apart by value.
    */
   public static final int RSP_FORMAT_CODE_ESSAY =     0x02;  //same!!
   public static final int RSP_FORMAT_CODE_OTHER=      0x04;

   /**
    * Negative markers placed in key values, chosen so they cannot clash with real choice indexes.
    */
   public static final int KEY_IGNORE = -997;
   public static final int KEY_EQUIVALENCE = -998;
   public static final int KEY_RANGE = -999;

    /*
    *  TYPE_STRING could be a delimited list of int or other object
    */
    public static final int TYPE_INT = 1;
    /**
     * TYPE_INT and TYPE_STRING share the values 1 and 2 with TYPE_MULTIPLE_CHOICE and TYPE_SCALE;
     * they are a separate set.
     */
    public static final int TYPE_STRING = 2;
    public static final int TYPE_HSCORED = 3;
    public static final int TYPE_INVALID = -1;

    // Keyset format types.

    public static final int KEY_EXACT  = 1;
    public static final int KEY_EQUIV  = 2;
    public static final int TYPE_RANGE = 3;
    /**
     * Source/target keysets take the next value after TYPE_RANGE, which is 4.
     */
    public static final int TYPE_SOURCE_TARGET = TYPE_RANGE + 1;
    /**
     * numeric response types must be sorted
     */
    public static final int SORTED_RESPONSES = 1;
    public static final int NOT_SORTED_RESPONSES = 0;

    /**
     * Used for keysets that are ranges.
     */

    public static final int RANGE_INCLUDE_ENDS = 'I';
    public static final int RANGE_EXCLUDE_ENDS = 'X';
    public static final int RANGE_INCLUDE_LOW = 'L';
    public static final int RANGE_INCLUDE_HIGH = 'H';

    /**
     * Some response types need to have their responses uniquely matched to keys,
     * others only need to match one of their responses.
     * <br>
     * <br>ORDER_MATCH_RESP_REUSE if don't care about response match unique-ness
     * <br>ORDER_MATCH_RESP_UNIQUE care about was responses uniquely used to
     * match keys.
     */

    public static final int ORDER_MATCH_RESP_REUSE = 0;
    public static final int ORDER_MATCH_RESP_UNIQUE = 1;


    /**
     * The admin and score blocking values overlap at 0 and 1, so the meaning of a value depends on
     * which getter returned it.
     */
    public static final int ADMIN_ITEM = 0;
    public static final int DO_NOT_ADMIN_ITEM = 1;
    public static final int SCORE_ITEM = 0;
    public static final int DO_NOT_SCORE_ITEM = 1;
    public static final int SCORE_RIGHT_IF_ITEM_ANSWERED = 2;
    public static final int SCORE_RIGHT_IF_ITEM_SEEN = 3;
    public static final int REMOVE_ITEM_FROM_THETA_SCORE = 4;

    /**
     * Two different success codes exist; a caller has to check for the one its validator returns.
     */
    public static final int GENERIC_VALIDATION_OK = 0;
    public static final int KEY_VALIDATION_OK = 1;

    /**
     * Key validation failures run from -199 to -184, below the item score codes.
     */
    public static final int KEY_VALIDATION_INVALID_RESPONSE_TYPE = -199;
    public static final int KEY_VALIDATION_INVALID_RESPONSE_CLASS = -198;
    public static final int KEY_VALIDATION_INVALID_SCORING_TYPE = -197;
    public static final int INVALID_KEY_COUNT = -196;
    public static final int INVALID_KEY = -195;
    public static final int INVALID_NUMBER_OF_CHOICES = -194;
    public static final int INVALID_NUMBER_OF_REQUIRED_RESPONSES = -193;
    public static final int INVALID_KEYSET_COUNT = -192;
    public static final int INVALID_KEYSET_FORMAT_TYPE = -191;
    public static final int INVALID_SCORE_THRESHOLD_VALUE = -190;
    public static final int INVALID_COMPLEX_TABLE_CONSTANT = -189;
    public static final int INVALID_KEY_FORMAT = -188;
    public static final int INCORRECT_RANGE = -187;
    public static final int INVALID_EQUIVALENT_FLAG = -186;
    public static final int KEYSET_MEMBERS_MISMATCH = -185;
    public static final int KEYSET_TOTALN_MISMATCH = -184;


    /**
    *   Response info field indexes.
    */

    public static final int RTF_RESPINFO_CLASS = 0;      /* Response Class */
    public static final int RTF_RESPINFO_TYPE = 1;      /* Response Type */
    public static final int RTF_RESPINFO_SUBTYPE = 2;      /* Response Sub-Type */
    public static final int RTF_RESPINFO_TRANSFER = 3;      /* Transfer Format */
    public static final int RTF_RESPINFO_NCHOICES = 4;      /* Number of Choices */
    public static final int RTF_RESPINFO_FLAGS = 5;      /* FLAGS (found in RtfFlagBits) */

    /**
     * A score weight of 0 means errored items add nothing.
     */
    public static final double ERROR_SCORE_WEIGHT = 0;


    /**
     * These are public and not final, so any code can reassign them. Because each is made with new
     * String, comparisons must use equals rather than ==.
     */
    public static String RATER_ID1 = new String("RATER_1");
    public static String RATER_ID2 = new String("RATER_2");
    public static String RATER_ID3 = new String("RATER_3");
    public static String CONFIRM_RATER_ID1 = new String("CONFIRM_RATER_1");
    public static String CONFIRM_RATER_ID2 = new String("CONFIRM_RATER_2");
    public static String CONFIRM_RATER_ID3 = new String("CONFIRM_RATER_3");
    public static String OVERRIDE_RATER_ID1 = new String("OVERRIDE_RATER_1");
    public static String OVERRIDE_RATER_ID2 = new String("OVERRIDE_RATER_2");
    public static String OVERRIDE_RATER_ID3 = new String("OVERRIDE_RATER_3");
    public static String ERATER_ID1 = new String("ERATER_1");
    public static String ERATER_ID2 = new String("ERATER_2");
    public static String  E_SCORE   = new String("E_SCORE");

    public static String ADJUDICATED_RATER_ID = new String("ADJUDICATED_RATER");
    public static String FINAL_RATING = new String("FINAL_RATING");


    public static String OSN_NO_CREDIT = new String("0");
    public static String OSN_TD = new String("TD");
    public static String OSN_TD_TOO_LOUD = new String("TL");
    public static String OSN_TD_TOO_SOFT = new String("TS");
    public static String OSN_TD_MISSING_SAMPLES = new String("MS");
    public static String OSN_TD_NOISE_CONSTANT = new String("NC");
    public static String OSN_TD_NOISE_PULSE = new String("NP");
    public static String OSN_TD_FEEDBACK = new String("FB");
    public static String OSN_TD_NO_RESPONSE = new String("NR");
    public static String OSN_TD_OTHER = new String("OT");
    public static String OSN_TD_CANDIDATE_COMPLAINT = new String("CC");


    /**
     * Equal to 1, which ISCR_PART shares, so partial credit also counts as right here.
     */
    public static boolean isRightEditCode(int editCode){
        return (ISCR_RIT==editCode) ? true : false;
    }

    public static boolean isWrongEditCode(int editCode){
        return (ISCR_WRG==editCode) ? true : false;
    }

    public static boolean isOmitEditCode(int editCode){
        return (ISCR_OMIT==editCode) ? true : false;
    }

    /**
     * ISCR_NR has the value 3.
     */
    public static boolean isNotSeenEditCode(int editCode){
        return (ISCR_NR==editCode) ? true : false;
    }

    /**
     * Only the four basic outcomes are described; any other code comes back as for example "-67 No
     * Description".
     */
    public static String getIbtCodeDescription(int code){
        switch (code ){
            case TCAConstants.ISCR_RIT: return "Right";
            case TCAConstants.ISCR_WRG: return "Wrong";
            case TCAConstants.ISCR_OMIT: return "Omitted";
            case TCAConstants.ISCR_NR: return "Not Seen/Reached";
            default: return String.valueOf(code) + " No Description";
        }
    }

    /**
     * Looks the code up in EditCode.properties and falls back to "code : No Description".
     */
    public static String getEditCodeDescription(int code){
        return ScoringCodeHelper.getMessage(String.valueOf(code));
    }

}
