package org.synorel.ibt.delivery.server.model.parse;

/**
 * This is the class for header file tags.
 */
public class Tags
{
    /**
     * Values from 0x01 to 0x1E are the top-level header tags. 0x18 is not assigned, so a new
     * top-level tag must not assume the codes are contiguous.
     */
    public static final int TAG_CTL = 0x01; // control header 
    public static final int TAG_PKG = 0x02; // package begins 
    public static final int TAG_SES = 0x03; // session begins 
    public static final int TAG_TST = 0x04; // test begins 
    public static final int TAG_TSP = 0x05; // test-specific 
    public static final int TAG_TSS = 0x06; // test section begins 
    public static final int TAG_ECS = 0x07; // test section ends 
    public static final int TAG_ECP = 0x08; // package ends 
    public static final int TAG_ITB = 0x09; // item begins 
    public static final int TAG_ITS = 0x0A; // item specification begins 
    public static final int TAG_IBK = 0x0B; // item break indicator 
    public static final int TAG_IBS = 0x0C; // item begins and specification end header 
    public static final int TAG_ECT = 0x0D; // end of test specific data 
    public static final int TAG_IGC = 0x0E; // image and audio object global constants 
    public static final int TAG_ISC = 0x0F; // item-specific data 
    public static final int TAG_ETP = 0x10; // End of test 
    public static final int TAG_RAT = 0x11; // list of rating data 
    /**
     * 0x12 appears only once in this class. A switch over these constants would accept it as a
     * case label without conflict.
     */
    public static final int TAG_CTB = 0x12; //control header endian
    public static final int TAG_TCS = 0x13; //test state header measurement model
    public static final int TAG_TUS = 0x14; //test state header for test/section state
    public static final int TAG_RCC = 0x15; //raw theta or classic score / observed category
    public static final int TAG_RLC = 0x16; //raw sem or linearized theta
    public static final int TAG_MST = 0x17; //multi-stage structure header
    /**
     * 0x19 follows 0x17 directly because 0x18 has no constant. Give 0x18 to a new tag only if no
     * header file already uses it.
     */
    public static final int TAG_CAT = 0x19; //Compact Adaptive Translation global header
    public static final int TAG_CTE = 0x1A; //End Compact Translation header.
    public static final int TAG_IRT = 0x1B; //List of IRT parameters
    public static final int TAG_GRP = 0x1C; //Get Responses through Previews
    public static final int TAG_SET = 0x1D; //Set Measurement Indices
    public static final int TAG_LNG = 0x1E; //Language Component information.

    /**
     * TAG_OLDSTRUCTBASE shares 0x02 with TAG_PKG and TAG_LABEL_SUB. Code must know which set of
     * tags it is reading before comparing against this value.
     */
    public static final int TAG_OLDSTRUCTBASE = 0x02;
    /**
     * TAG_STRUCTBASE shares 0x01 with TAG_CTL. Putting both in one switch statement would fail to
     * compile with a duplicate case label.
     */
    public static final int TAG_STRUCTBASE = 0x01;
    /**
     * The _SUB codes 0x02 to 0x07 overlap the top-level tags TAG_PKG to TAG_ECS. They can only be
     * told apart by where they appear in the data, not by their values.
     */
    public static final int TAG_LABEL_SUB = 0x02; // label 
    public static final int TAG_CHOICE_SUB = 0x03; // (CHO question text, CFR answer choice text) (COR text) 
    public static final int TAG_TIC_SUB = 0x04; // tic ticks 
    public static final int TAG_BAR_SUB = 0x05; // bar borders 
    public static final int TAG_TARGET_SUB = 0x06; // (DNP question, NUM answer fraction) (BLE ratio) (BUE target) 
    public static final int TAG_FONT_SUB = 0x07; // font suggestion 
    /**
     * From here the codes jump into ranges, such as 0xC8 to 0xDE for units and 0x12C onward for
     * control data. New tags should keep to the range of their group.
     */
    public static final int TAG_ID = 0x32; // item ID 
    public static final int TAG_DAT = 0xC8; // release date 
    public static final int TAG_CMPUNT = 0xD2; // control component unit 
    public static final int TAG_GISUNT = 0xD3; // general information screen content unit 
    public static final int TAG_TUTUNT = 0xD4; // tutorial component header 
    public static final int TAG_BRKUNT = 0xD5; // break unit header 
    public static final int TAG_TSTUNT = 0xD6; // test item unit 
    public static final int TAG_EXMUNT = 0xD7; // verification component unit 
    public static final int TAG_SCRUNT = 0xD8; // score unit 
    public static final int TAG_DELUNT = 0xD9; // delivery component unit 
    public static final int TAG_ITMTBL = 0xDA; // item table (test item) 
    public static final int TAG_RATUNT = 0xDB; // ratings unit 
    public static final int TAG_CATSTIM = 0xDC;// CAT_STIM unit (Compact Adaptive Translation item) 
    public static final int TAG_ITMTBL2 = 0xDD;// (test item) second item table
    public static final int TAG_TUTUNT2 = 0xDE; // tutorial component unit 
    /**
     * 0x12C and the 0x13x/0x14x constants that follow are larger than one byte. A reader that
     * stores tags in a single byte would truncate them; for example, 0x12C would become 0x2C.
     */
    public static final int TAG_PRM = 0x12C; // PRM substructure 
    public static final int TAG_CMPLST = 0x136; // component validation list 
    public static final int TAG_UI_SCHEME = 0x137; // UI scheme 
    public static final int TAG_MSGOVR = 0x138; // usrmsg overrides 
    public static final int TAG_TITLE = 0x139;// test title 
    public static final int TAG_EXMRST = 0x13A; // allow examinee results 
    public static final int TAG_DEMSCR = 0x13B;// display demographic screen 
    public static final int TAG_RESIND = 0x13C;// redisplay demographic screen if invalid responses 
    public static final int TAG_SCOTST = 0x13D;// score the test (1);do not score the test (0) 
    public static final int TAG_DISTIM = 0x13E;// display time remaining to examinee 
    public static final int TAG_MUSANS = 0x13F;// multiple-select answer option 
    public static final int TAG_EXPPRT = 0x140; // exponent matching for NUM response 
    public static final int TAG_NUMSEC = 0x141; // number of test sections 
    public static final int TAG_TYPIND = 0x142; // type indicator 
    public static final int TAG_TIMLIM = 0x143; // time limit 
    public static final int TAG_STRTIM = 0x144; // start timer on segment (0 = test;1 = section) 
    public static final int TAG_THRINT = 0x145; // periodic threshold interval (seconds) 
    public static final int TAG_LSTTHR = 0x146; // last threshold time (seconds from end) 
    public static final int TAG_PRMCNT = 0x147; // prm and component count 
    public static final int TAG_MODE = 0x148; // allowed test modes 
    public static final int TAG_LINMOD = 0x149; // linearized measurement 
    public static final int TAG_LINREF = 0x14A; // linearized measurement reference data 
    public static final int TAG_ADPALG = 0x14B; // adaptive test algorithm 
    public static final int TAG_ESSALG = 0x14C; // essay item selection algorithm 
    public static final int TAG_ESSTOP = 0x14D; // essay stopping rule 
    public static final int TAG_LINSEL = 0x14E; // linearized item selection tables 
    public static final int TAG_ESSSTO = 0x14F; // essay stopping rule data 
    public static final int TAG_PAR = 0x150; // try parsing unknown item formats before displaying 
    public static final int TAG_STIM = 0x151;// item stimulus (exhibit) prepend character 
    public static final int TAG_DIR = 0x152; // exhibit direction string prepend character 
    public static final int TAG_DISTYP = 0x153; // display type (0 = standard;1 = passage) 
    public static final int TAG_TIMDIR = 0x154; // timed direction constant 
    public static final int TAG_STOESS = 0x155; // stop the essay test 
    public static final int TAG_TSTLOG = 0x156; // test log 
    public static final int TAG_ESSSEL = 0x157; // essay item selection heuristic 
    public static final int TAG_UNTIME = 0x158; // untimed constants 
    public static final int TAG_DEFDIR = 0x159; // default direction 
    public static final int TAG_ESSTUT = 0x15A; // essay tutorial component unit id 
    public static final int TAG_ADMOVR = 0x15B; // administration override 
    public static final int TAG_RATALE = 0x15C; // rating alert 
    public static final int TAG_ADPREF = 0x15D; // adaptive testing reference 
    public static final int TAG_ORIGDISP = 0x15E; // original display 
    public static final int TAG_TIMDEF = 0x15F; // default test time limit (seconds) 
    public static final int TAG_ITMNUM = 0x160; // explicit item number reference 
    public static final int TAG_SECBRK = 0x161; // display section breaks 
    public static final int TAG_SESSTIME = 0x162; // session time limit 
    public static final int TAG_NONOPREF = 0x163;// nonoperational reference 
    public static final int TAG_NONOPBLOB = 0x164;// nonopref overide tag 
    public static final int TAG_ESSTUTEXIT = 0x165;// Allow exiting of essay tutorial 
    public static final int TAG_DISITEM = 0x166; // item number to display 
    public static final int TAG_SETITEM = 0x167; // showitem or rand of set 
    public static final int TAG_DISPOSSTART = 0x168; // display position start 
    public static final int TAG_DISRANDPOSSTART = 0x169; // display position random 
    public static final int TAG_DISRANDPOSEND = 0x16A; // display position random 
    public static final int TAG_DISFREQ = 0x16B; // display frequency 
    public static final int TAG_DISRANDFREQSTART = 0x16C; // display frequency after random 
    public static final int TAG_DISRANDFREQEND = 0x16D; // display frequency after random 
    public static final int TAG_DISDELIVER = 0x16E; // displayed by delivery engine 
    public static final int TAG_RANDSEL = 0x16F; // randomly selected one item set 
    public static final int TAG_NTHSET = 0x170; // every nth item will be drawn from the set 
    public static final int TAG_SETPOS = 0x171; // set position if not randomly chosen 
    public static final int TAG_SETRANDSTART = 0x172; // set random start 
    public static final int TAG_SETRANDEND = 0x173; // set random end 
    public static final int TAG_DICMP = 0x174;  // unit to display after display frequency has been met 
    public static final int TAG_SCRTIMEOUT = 0x175; // timeout value for score computation 
    public static final int TAG_INPUTTYPE = 0x176;// input type 
    public static final int TAG_TUTSKIPALL = 0x177;// skip all tutorials 
    public static final int TAG_RTC = 0x178;// Return to confirmation 
    public static final int TAG_RTCLIST = 0x179;// Return to confirmation list of control screen names 
    public static final int TAG_ATTRIB = 0x17A;// attributes 
    public static final int TAG_CALC = 0x17B;// calculator type 
    public static final int TAG_PROGSPECDLL = 0x17C;// name of Program specific DLL to load 
    public static final int TAG_SCRAMOPER = 0x17D;// Scrambling Operation 
    public static final int TAG_CMTTBLREF = 0x17E;// CMT table reference 
    public static final int TAG_CMTSEL = 0x17F; // CMT item selection defaults 
    public static final int TAG_CMTALG = 0x180; // CMT Algorithm Instructions Overide for each section 
    public static final int TAG_CMTLASTSECT = 0x181; // CMT Last section to apply 
    public static final int TAG_CMTBASETEST = 0x182; // CMT Section trigger that will start subsection tests 
    public static final int TAG_CMTMAXSECT = 0x183; // CMT Maximum Number of Sections 
    public static final int TAG_CMTBASE = 0x184; // CMT Trigger to indicate where 1st section begins 
    public static final int TAG_CMTNRIGHT = 0x185; // CMT Section trigger for N Right 
    public static final int TAG_ITMTIME = 0x186; // CAT Specify Item stimulus time behavior
    /**
     * These constants are not in numeric order: 0x189, 0x18A and 0x18B come before 0x188
     * (TAG_ITM_SEL_ALG_OVRIDE). Check the whole class for a value before reusing it. 0x187 has no
     * constant.
     */
    public static final int TAG_MIN_TIMLIM = 0x189; // Minimum Time Limits
    public static final int TAG_MINIMUM_SECTION_TIME_PROCESSING = 0x18A; // Minimum Section Time Processing
    public static final int TAG_SECTION_NUM = 0x18B; // Section Number
    public static final int TAG_ITM_SEL_ALG_OVRIDE = 0x188; // Item Selection Algorithm Override
    /**
     * The codes skip from 0x18B to 0x19A. Values between them have no constant here.
     */
    public static final int TAG_SEATTIME = 0x19A; // CBT seat time
    public static final int TAG_SCRMSGNUM1 = 0x19B; // Message number for Threshold 1
    public static final int TAG_SCRMSGTEXT1 = 0x19C; // Message text for Threshold 1
    public static final int TAG_SCRMSGNUM2 = 0x19D; // Message number for Threshold 2
    public static final int TAG_SCRMSGTEXT2 = 0x19E; // Message text for Threshold 2
    public static final int TAG_SCRMSGNUM3 = 0x19F; // Message number for Threshold 3
    public static final int TAG_SCRMSGTEXT3 = 0x1A0; // Message text for Threshold 3
    public static final int TAG_SCRMSGNUM4 = 0x1A1; // Message number for Threshold 4
    public static final int TAG_SCRMSGTEXT4 = 0x1A2; // Message text for Threshold 4
    public static final int TAG_SESLASTTHRESH = 0x1A3;// Session last threshold (sec)
    public static final int TAG_SCRAMWINITBS = 0x1A4; // item scrambling flag (0=not scrambled, 1=scrambled)
    public static final int TAG_SCRAMNONOPS = 0x1A5; // Nonoperational scrambling flag
    public static final int TAG_DELALLITBS = 0x1A6; // Delete All Previous Items Command which indicates whether all items previously displayed in the current section should be deleted before the item is displayed.
    public static final int TAG_SESTHRESHINT = 0x1A7; // Session threshold interval in seconds.
    public static final int TAG_SESLASTTHRESH_MSG = 0x1A8; // Last Session Threshold Time (in seconds remaining).
    public static final int TAG_SESTHRESHINT_MSG = 0x1A9; // Session threshold interval message.
    public static final int TAG_SESLANGCOMP = 0x1AA; // Session language component.
    public static final int TAG_DIROVR = 0x1AB; // DELIVERY DIRECTION OVERRIDE
    public static final int TAG_ESSTST = 0x1AC;// essay test title 
    /**
     * TAG_ESSSECTION jumps from 0x1AC to 0x1C2. Constants in this block run up to 0x1CA.
     */
    public static final int TAG_ESSSECTION = 0x1C2;// essay section 
    public static final int TAG_MANBRKOVERRUN = 0x1C3;// manual break timer will not stop
    public static final int TAG_OPTBRKOVERRUN = 0x1C4;// optional break timer will not stop
    public static final int TAG_EXTERNALAPP = 0x1C5;// external file to be called at test start
    public static final int TAG_DISPLAYSTIM = 0x1C6;// Parameters for displaying stimulus chunks
    public static final int TAG_LARGEDATA = 0x1C7;// Item extension large data object
    public static final int TAG_TOC = 0x1C8;
    public static final int TAG_CONVERSATION = 0x1C9;
    public static final int TAG_LOFTLASTITEM = 0x1CA;// last item number
    /**
     * The codes skip from 0x1CA to 0x1F4 and then to 0x226 and 0x23F. The gaps are unassigned in
     * this class.
     */
    public static final int TAG_ESSAY_PROGDATA = 0x1F4;// contains the Essay Response Time Limit in Minutes and Essay Response Word Limit
    public static final int TAG_FILENAME = 0x226;// Filename
    public static final int TAG_VOLCON = 0x23F;// Volume control constant
    public static final int TAG_ESSAYENTRYMODE = 0x240; // Essay entry mode
    public static final int TAG_TIMSAVERESPONSE = 0x241; // Automatic save response in seconds (int)
    /**
     * The TAG_TP_ group starts at 0x258. Its values run to 0x281, with gaps at 0x25C to 0x26B and
     * elsewhere.
     */
    public static final int TAG_TP_MP_BASE_FORM_TEMPLATE_SET = 0x258; // Base form template set
    public static final int TAG_TP_MP_META_FORM_TEMPLATE = 0x259; // Meta form template
    public static final int TAG_TP_MP_BASE_FORM_TEMPLATE = 0x25A; // Base form template
    public static final int TAG_TP_MP_AU_DEFINITION = 0x25B; // AU definition
    public static final int TAG_TP_ADMIN_CODE = 0x26C; // administration code
    public static final int TAG_TP_PACKAGE_CODE = 0x271; // package code
    public static final int TAG_TP_PACKAGE_CODE_STR = 0x272; // full package code string
    public static final int TAG_TP_PACKAGE_INFO = 0x274; // additional package info
    public static final int TAG_TP_META_FORM_CODE = 0x278; // Meta Form code
    public static final int TAG_TP_BASE_FORM_CODE = 0x279; // base form code
    public static final int TAG_TP_TEST_MEASURE_TYPE = 0x27A; // test measure type
    public static final int TAG_TP_NUM_SUB_FORM_CODES = 0x27D; // Number of subform codes following
    public static final int TAG_TP_SUB_FORM_CODE_ITB_SEQUENCE = 0x27E; // indicator of sequence of base form codes and ITB values
    public static final int TAG_AU_AND_ITEM_META_DATA_FOR_MST = 0x27F; // Additional meta data for AUs and Items for MST
    public static final int TAG_AU_ATTRIBUTE_NAMES_FOR_MST = 0x280; // AU attribute names for MST
    public static final int TAG_ITEM_ATTRIBUTE_NAMES_FOR_MST = 0x281; // Item attribute names for MST
    /**
     * The message-override tags run from 0x2BC to 0x2CD in order. TAG_MSGBTN may occur more than
     * once, and its own comment says the buttons must be added in order.
     */
    public static final int TAG_EXMSGOVRR = 0x2BC; // Display override.  Rest of tag will consist of overrides
    public static final int TAG_MSGTIME = 0x2BD; // Time in Secs.
    public static final int TAG_MSGDELIVERY = 0x2BE;// Message delivery
    public static final int TAG_MSGDESTINATION = 0x2BF;// window destination
    public static final int TAG_MSGTITLE = 0x2C0;// New title
    public static final int TAG_MSGSIZE = 0x2C1;// Size of message box
    public static final int TAG_MSGPOSITION = 0x2C2; // X and Y values in a rectangle for size and positioning
    /**
     * Button numbering for this and the next four tags starts at 1, not 0.
     */
    public static final int TAG_MSGNUMBUTTONS = 0x2C3; // number of buttons starts at 1
    public static final int TAG_MSGBTNKEYID = 0x2C4; // key Id for buttons starts with 1
    public static final int TAG_MSGBTNMOUSEID = 0x2C5;// Mouse Id for buttons starts with 1
    public static final int TAG_MSGBTNTXT = 0x2C6; // Text for buttons starts with 1 Null terminated string
    public static final int TAG_MSGBTNTAG = 0x2C7; // Tag for buttons starts with 1 Internal use only
    public static final int TAG_MSGBTN = 0x2C8; // Description of each button X and Y values in a rectangle Tag can be repeated to add more buttons They must be added in order
    public static final int TAG_MSGNUM = 0x2C9; // Specifies that a message number is present
    public static final int TAG_MSGVIABUTTON = 0x2CA; // Specifies that the message may be dismissed via the admin button
    public static final int TAG_MSGVIAADMINOVER = 0x2CB; // Specifies that the message may be dismissed with an administrator override
    public static final int TAG_MSGSELFTIMED = 0x2CC; // Specifies that the timer is disabled
    public static final int TAG_MSGAUTODISSMISS = 0x2CD; // Specifies that the screen will automatically be dismissed.
    /**
     * 0x2F2 is not assigned between TAG_TSPTOOLS_BTN_MOUSE and TAG_TSPTOOLS_BTN_GIFS.
     */
    public static final int TAG_TSPTOOLS_BTN_INDEX = 0x2EE; // Index of TSP Tools Button
    public static final int TAG_TSPTOOLS_BTN_TEXT = 0x2EF; // Text for TSP Tools Button
    /**
     * A value of 0 means no key is bound. Nonzero values identify a key.
     */
    public static final int TAG_TSPTOOLS_BTN_KEYID = 0x2F0; // KeyID for TSP Tools Button (0 = none)
    public static final int TAG_TSPTOOLS_BTN_MOUSE = 0x2F1; // MouseID for TSP Tools Button (0 = none)
    public static final int TAG_TSPTOOLS_BTN_GIFS = 0x2F3; // GIF's for TSP Tools Button
    public static final int TAG_PRMQUIT = 0x320; // position and appearance of quit tool button 
    public static final int TAG_PRMEXIT = 0x321; // position and appearance of exit break tool button 
    public static final int TAG_PRMTIME = 0x322; // position and appearance of time remaining tool button 
    public static final int TAG_PRMREVIEW = 0x323; // position and appearance of review tool button 
    public static final int TAG_PRMMARK = 0x324; // position and appearance of mark tool button 
    public static final int TAG_PRMERASE = 0x325; // position and appearance of erase tool button 
    public static final int TAG_PRMCALC = 0x326; // position and appearance of calculate tool button 
    public static final int TAG_PRMNEXT = 0x327; // position and appearance of next tool button 
    public static final int TAG_PRMPREV = 0x328; // position and appearance of previous tool button 
    public static final int TAG_PRMCONF = 0x329; // position and appearance of confirm button 
    public static final int TAG_PRMHELP = 0x32A; // position and appearance of help tool button 
    public static final int TAG_PRMQSAVE = 0x32B; // position and appearance of quit and save
    public static final int TAG_PRMVOLCON = 0x32C; // position and appearance of volume control button
    public static final int TAG_PRMSCICALC = 0x32D; // position and appearance of scientific calculator button
    /**
     * TAG_PRMSHOWTIME, TAG_PRMHIDETIME and TAG_PRMREFERENCE continue the PRM button sequence
     * without a comment of their own.
     */
    public static final int TAG_PRMSHOWTIME = 0x32E;
    public static final int TAG_PRMHIDETIME = 0x32F;
    public static final int TAG_PRMREFERENCE = 0x330;
    public static final int TAG_PRMPLAY = 0x331; // position and appearance of replay button
    public static final int TAG_OVRREV = 0x332; // position and appearance of review button
    public static final int TAG_AUDIR_RECORD_DELIVER = 0x333; //prompt tool button for record/deliver
    public static final int TAG_PRMMARK_CHECKED = 0x334;
    /**
     * TAG_AUDIR_PLAYBACK_DELIVER (0x33A) is listed before 0x335 and 0x336. It is not the next
     * value after TAG_PRMMARK_CHECKED.
     */
    public static final int TAG_AUDIR_PLAYBACK_DELIVER = 0x33A;
    public static final int TAG_AUDIR_PLAYBACK = 0x335;
    public static final int TAG_AUDIR_RECORD = 0x336;
    /**
     * 0x337 to 0x339 are defined further down as the TAG_REV_SORT tags. 0x341 to 0x343 are not
     * assigned.
     */
    public static final int TAG_DIR_AUTODISMISS = 0x33B; //special instruction for time duration directions
    public static final int TAG_DIR_EARLYEXIT = 0x33C;
    public static final int TAG_GIF_NORMAL = 0x33D;
    public static final int TAG_GIF_ROLLOVER = 0x33E;
    public static final int TAG_GIF_DOWN = 0x33F;
    public static final int TAG_GIF_DISABLED = 0x340;
    public static final int TAG_DIR_BTN_GIF = 0x344;
    public static final int TAG_GIS_DISMISS_BTN_GIF = 0x345;
    public static final int TAG_HELP_BTN_GIF = 0x346;
    public static final int TAG_MSG_BTN_GIF = 0x347;
    public static final int TAG_SHOWTIME_GIFS = 0x348;
    public static final int TAG_HIDETIME_GIFS = 0x349;
    public static final int TAG_ISC_SET_LDR_GIF = 0x34A;
    public static final int TAG_VIEW_TEXT_GIF = 0x34B;
    public static final int TAG_VIEW_QUESTION_GIF = 0x34C;
    public static final int TAG_PLAYBACK_DIR_BTN_GIF = 0x34D;
    public static final int TAG_RECORD_DIR_BTN_GIF = 0x34E;
    /**
     * The next value after 0x352 is 0x35C. 0x353 to 0x35B have no constant.
     */
    public static final int TAG_SEC_DIR_FLOAT_TIME = 0x352;
    public static final int TAG_DIR_DISMISSAL_TIME = 0x35C;
    public static final int TAG_PLAYBACK_DIR_AUTODISMISS = 0x35D;
    public static final int TAG_PLAYBACK_DIR_EARLYEXIT = 0x35E;
    /**
     * This is written as lowercase 0x35f. It is the same value as 0x35F, and a search for the
     * uppercase form would miss it.
     */
    public static final int TAG_RECORD_DIR_AUTODISMISS = 0x35f;
    public static final int TAG_RECORD_DIR_EARLYEXIT = 0x360;
    public static final int TAG_SET_LEADER_DISPLAY_DISMISS_BUTTON = 0x361;
    public static final int TAG_RECORD_DIR_SHOW_DISMISS_BUTTON = 0x362;
    public static final int TAG_PLAYBACK_DIR_SHOW_DISMISS_BUTTON = 0x363;
    public static final int TAG_DIR_SHOW_DISMISS_BUTTON = 0x364;
    public static final int TAG_DIR_SUPPRESS_IN_TEST = 0x365;
    /**
     * 0x337 to 0x339 fill the gap left among the 0x33x tags above. Keep this in mind when checking
     * a value for reuse.
     */
    public static final int TAG_REV_SORT = 0x337; // sort response flags
    public static final int TAG_REV_SORT_MARKED = 0x338; // flag response sort marked
    public static final int TAG_REV_SORT_NOT_MARKED = 0x339; // flag response sort not marked
    /**
     * The review display tags resume at 0x366, directly after TAG_DIR_SUPPRESS_IN_TEST at 0x365.
     */
    public static final int TAG_REV_SHOW_ALL = 0x366; // Review display (show all)
    public static final int TAG_REV_SHOW_ANS = 0x367; // Review display (show answered)
    public static final int TAG_REV_SHOW_NOT_ANS = 0x368; // Review display (show not answered)
    public static final int TAG_REV_SHOW_NOT_SEEN = 0x369; // Review display (show not seen)
    public static final int TAG_REV_SHOW_NOT_SEEN_SELECTABLE = 0x36A; // Review display (show not seen, selectable)
    public static final int TAG_REV_GOTO_QUES = 0x36B; // Review Item Jump Question (Language)
    public static final int TAG_REV_RET_TO_WHERE_I_WAS = 0x36C; // Review Return to where i was question (language)
    public static final int TAG_REV_PRM_QUIT = 0x36D; // Review question exit language
    public static final int TAG_REV_PRM_QUITSAVE = 0x36E; // Review quit and save language label
    public static final int TAG_REV_PRM_TIME = 0x36F; // Review time language label
    public static final int TAG_REV_PRM_EXIT = 0x370; // Exit language label
    public static final int TAG_REV_PRM_HELP = 0x371; // Review Help language label
    public static final int TAG_REV_PRM_REFERENCE = 0x372; // Review Reference language label
    public static final int TAG_REV_PRM_SHOW_TIME = 0x373; // Review Show time language label
    public static final int TAG_REV_PRM_HIDE_TIME = 0x374; // Review Hide time language label
    public static final int TAG_REV_REVIEW_COMPONENT = 0x375; // Review component ID
    public static final int TAG_REV_TOOLS_BTN_INDEX = 0x376; // Index of Review Tools Button
    public static final int TAG_REV_TOOLS_BTN_TEXT = 0x377; // Text for Review Tools Button
    public static final int TAG_REV_TOOLS_BTN_KEYID = 0x378; // KeyID for Review Tools Button
    public static final int TAG_REV_TOOLS_BTN_MOUSE = 0x379; // MouseID for Review Tools Button
    public static final int TAG_REV_TOOLS_BTN_GIFS = 0x37A; // GIF's for Review Tools Button
    public static final int TAG_REV_SHOW_INCOMPLETE = 0x37B; // Review display (show incomplete)
    /**
     * The help tags start at 0x384. Codes from 0x387 to 0x39C are not assigned here.
     */
    public static final int TAG_HLPOVR = 0x384; // help override
    public static final int TAG_HLPTYPEID = 0x385; // types of help available
    public static final int TAG_HLPINDEX = 0x386; // index within help
    public static final int TAG_HLP_SUPPRESS_AUDIO = 0x39D; // Suppresses any audio
    public static final int TAG_HLP_SUPPRESS_ALL_DIRS = 0x39E; // Suppresses all other directions
    public static final int TAG_HLP_CONTEXT_SETTINGS = 0x39F; // Help context specific screen settings
    /**
     * 0x3A0 and 0x3A1 are not assigned before the help tool button tags.
     */
    public static final int TAG_HLPTOOLS_REF = 0x3A2; //what will sererve as the reference tool button
    public static final int TAG_HLPTOOLS_TIME = 0x3A3; //what will sererve as the Time tool button
    public static final int TAG_HLPTOOLS_HELP = 0x3A4; //what will sererve as the Help tool button
    public static final int TAG_HLPTOOLS_CALC = 0x3A5; //what will sererve as the calculator tool button
    public static final int TAG_HLPTOOLS_EXIT = 0x3A6; //what will sererve as the exit tool button
    public static final int TAG_HLPTOOLS_MARK = 0x3A7; //what will sererve as the mark tool button
    public static final int TAG_HLPTOOLS_NEXT = 0x3A8; //what will sererve as the next arrow tool button
    public static final int TAG_HLPTOOLS_PREV = 0x3A9; //what will sererve as the prev arrow tool button
    public static final int TAG_HLPTOOLS_QUIT = 0x3AA; //what will sererve as the quit tool button
    public static final int TAG_HLPTOOLS_ERASE = 0x3AB; //what will sererve as the erase tool button
    public static final int TAG_HLPTOOLS_CONFIRM = 0x3AC; //what will sererve as the Confirm tool button
    public static final int TAG_HLPTOOLS_REVWPAR = 0x3AD; //what will sererve as the Review With Paragraph button
    public static final int TAG_HLPTOOLS_RPNCLAC = 0x3AE; //what will sererve as the RPN Calculator button
    public static final int TAG_HLPTOOLS_SCICALC = 0x3AF; //what will sererve as the Scientific Calculator button
    public static final int TAG_HLPTOOLS_REVWOPAR = 0x3B0; //what will sererve as the Review Without Paragraph button
    public static final int TAG_HLPBTN_INDEX = 0x3B1; // Index of Help Button
    /**
     * The next value after TAG_HLPBTN_INDEX (0x3B1) is 0x3B5. 0x3B2 to 0x3B4 have no constant.
     */
    public static final int TAG_HLPTOOLS_PERN_CALC = 0x3B5; // Permanent Calculator button
    public static final int TAG_HLPTOOLS_VOLUME = 0x3B6; // Volume Control button
    public static final int TAG_HLPTOOLS_STIME = 0x3B7; // Show time button
    public static final int TAG_HLPTOOLS_HTIME = 0x3B8; // Hide time button
    public static final int TAG_HLPBTN_MOUSE_GIF = 0x3B9; // Mouse Gifs for Help Button
    public static final int TAG_HLPBTN_INDEX_FOR_GIFS = 0x3BA; // Help Button Index for getting mouse gifs
    public static final int TAG_HLPBTN_MOUSE_DEFAULT_GIF = 0x3BB; // Help Button's mouse default gifs
    public static final int TAG_ETS_LOGO_GIF = 0x3BC; // Logo gifs
    public static final int TAG_BREAK_ICON_GIF = 0x3BD; // Break icon gifs
    public static final int TAG_HLP_BTN_SUPPRESS = 0x3BE; // Help Button suppress flag
    public static final int TAG_HLP_BTN_DEFAULT = 0x3BF; // Help Button default flag
    public static final int TAG_HLP_BTN_ORDER = 0x3C0; // Help Button state order
    public static final int TAG_ADA_OPTIONS_ICON_GIF = 0x3C1; // Accesibility icon gifs
    public static final int TAG_VOLUME_SLIDER_GIF = 0x3C2; // Volume slider gif name
    public static final int TAG_VOLUME_SLIDER_KNOB_GIF = 0x3C3; // Volume slider knob gif name
    public static final int TAG_ZOOM_LEVEL_UP_ARROW_GIF = 0x3C4; // Zoom level up arrow gif name
    public static final int TAG_ZOOM_LEVEL_DOWN_ARROW_GIF = 0x3C5; // Zoom level down arrow gif name
    public static final int TAG_SPECIFIC_PROGRAM = 0x3C6; // Points to a specific program
    public static final int TAG_VIEW_CHINESE_TRADITIONAL_GIFS = 0x3C7; // Set of Traditional Chinese Imagery
    public static final int TAG_VIEW_CHINESE_SIMPLIFIED_GIFS = 0x3C8; // Set of Simplified Chinese Imagery
    public static final int TAG_TEXT_TO_SPEECH_COMP = 0x3C9;
    public static final int TAG_PRM_VIEW_CORRECT_ANSWER = 0x3CA;
    public static final int TAG_PRM_VIEW_MY_ANSWER = 0x3CB;
    public static final int TAG_SES_PRM_QUIT_TEST = 0x3CC;
    /**
     * The TAG_CAT_ category tags run from 0x3E8 to 0x3F1 and the block tags from 0x3F7 to 0x3FC.
     * 0x3F2 to 0x3F6 lie between them unassigned.
     */
    public static final int TAG_CAT_BC = 0x3E8; // Category Begin Compact Translation
    public static final int TAG_CAT_BLK = 0x3E9; // Category Block definition
    public static final int TAG_CAT_BMM = 0x3EA; // Convert Bitmap category
    public static final int TAG_CAT_CAT = 0x3EB; // Category subdivision
    public static final int TAG_CAT_OVL = 0x3EC; // Category Bitmap Overlay
    public static final int TAG_CAT_TTM = 0x3ED; // Category Text Translation category
    public static final int TAG_CAT_SKM = 0x3EE; // Category Skip category
    public static final int TAG_CAT_IRT = 0x3EF; // Category IRT
    public static final int TAG_CAT_SCR = 0x3F0; // Category SCORE
    public static final int TAG_CAT_EXP = 0x3F1; // Category Expect Response
    public static final int TAG_CAT_BCB = 0x3F7; // Block Begin Compact Translation
    public static final int TAG_CAT_BLB = 0x3F8; // Block Block definition
    public static final int TAG_CAT_OVB = 0x3F9; // Block Bitmap Overlay
    public static final int TAG_CAT_SKB = 0x3FA; // Block Skip category
    public static final int TAG_CAT_TMB = 0x3FB; // Block Text Translation category
    public static final int TAG_CAT_CB = 0x3FC; // Block subdivision
    /**
     * 0x5DC is well above every other tag here. It cannot be held in a single byte.
     */
    public static final int TAG_LRGDAT = 0x5DC; // Large object data
 
}
