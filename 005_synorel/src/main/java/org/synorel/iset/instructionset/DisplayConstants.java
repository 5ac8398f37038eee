/*
 * Holds the named values that display, formatting, item-type, scoring and test-shell code compare
 * and pass instead of bare literals. These include default colours and fonts, numeric codes
 * grouped by purpose, file-extension and template-placeholder strings, and HTML attribute
 * fragments. As interface fields, every member is implicitly public, static and final, so a class
 * reaches them unqualified by implementing the interface or as DisplayConstants.NAME. The int and
 * String values are compile-time constants that Java copies into each using class, so a changed
 * value only reaches classes recompiled after the change. The same number can appear under several
 * names in different groups, so a code only has meaning together with the group it is compared
 * against.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Font;

// This interface defines the constants used by classes related to the display and formating classes

public interface DisplayConstants
{
    /******** General display settings ********************/
    Color DEFAULT_BACK_COLOR = Color.white;
    /**
     * Color.white and Color.black are the shared static java.awt.Color instances, and Color
     * objects are immutable, so these defaults can be handed to any component without copying.
     */
    Color DEFAULT_FORE_COLOR = Color.black;
    /**
     * Each ItemFont constant is a single object built when the interface is first initialized and
     * then shared by every user, and unlike the int and String fields it is not inlined at compile
     * time. The second argument is a java.awt.Font style flag. DEFAULT_CBT_FONT and
     * DEFAULT_CBT_ITALIC_FONT differ only in that flag, and both pass 10 where DEFAULT_FONT passes
     * 12.
     */
    ItemFont DEFAULT_FONT = new ItemFont("Arial", Font.PLAIN, 12);
    ItemFont DEFAULT_CBT_FONT = new ItemFont("Arial", Font.PLAIN, 10);
    ItemFont DEFAULT_CBT_ITALIC_FONT = new ItemFont("Arial", Font.ITALIC, 10);
    int DEFAULT_BORDER_WIDTH = 1;
    /**
     * A count rather than a code, so it belongs to no code range even though CALS_SIMPLE_TABLE
     * also holds 500.
     */
    int HASH_MAP_SIZE = 500;
    /**
     * INVALID_TYPE, UNKNOWN_VALUE and UNKNOWN_TYPE all hold -1, as do UNKNOW_ACTION,
     * INVALID_SEQUENCE, UNKNOWN_RESPONSE and HELP_AUDIO_RESPONSE further down. A test against -1
     * therefore cannot tell these sentinels apart. Every other code here except ACTION_INVALID is
     * positive, so -1 never collides with a real code.
     */
    int INVALID_TYPE = -1;
    int UNKNOWN_VALUE = -1;
    int UNKNOWN_TYPE = -1;

    /**************************** Action for items, cmd, and display *************************/
    int LOAD_PANE = 1001;
    /**
     * The load, paint, refresh, play and task codes run from 1001 up to PAINT_ASSOCIATE_CHOICE at
     * 1188, with no gaps and no repeats, so each value names exactly one action. Giving a new
     * action the next number above 1188 keeps that property.
     */
    int LOAD_ITEMBASE = 1002;
    int PAINT_TASK = 1003;
    int PAINT_STEM = 1004;
    int PAINT_RESPAREA = 1005;
    int PAINT_STIMULUS = 1006;
    int PAINT_DIRECTION = 1007;
    int PAINT_TEXT = 1008;
    int PAINT_LINE = 1009;
    int PAINT_SENTENCE = 1010;
    int PAINT_PARAGRAPH = 1011;
    int PAINT_PASSAGE = 1012;
    int REFRESH_PANE = 1013;
    int PAINT_RESPONSE = 1014;
    int PAINT_MEDIA = 1015;

    /**
     * PLAY_MEDIA and MULTI_MEDIA_EVENT carry no PAINT_ prefix but sit in the same consecutive
     * numbering, so a dispatcher keyed on this range receives them alongside the painting actions.
     */
    int PLAY_MEDIA = 1016;
    int PAINT_CHOICE_LIST = 1017;
    int PAINT_CHOICE = 1018;
    int PAINT_SCENE = 1019;
    int MULTI_MEDIA_EVENT = 1020;
    int PAINT_VISUAL = 1021;
    int PAINT_STD_ALONE_IMG = 1022;
    int PAINT_PARAPHRASE = 1023;
    int PAINT_BLOCK_TEXT = 1024;
    int PAINT_INTERACTIVE_PARAGRAPH = 1025;
    int PAINT_INSERT_TEXT_TARGET = 1026;
    int PAINT_ZONE = 1027;
    int PAINT_ZONE_CHOICE = 1028;
    int PAINT_SOURCE_LIST = 1029;
    int PAINT_TARGET_LIST = 1030;
    int PAINT_SOURCE = 1031;
    int PAINT_TARGET = 1032;
    int PAINT_TARGET_AREA = 1033;
    int PAINT_LABEL = 1034;
    int PAINT_ESSAY = 1035;
    int PAINT_SOURCE_AREA = 1036;
    int PAINT_SUPERSCRIPT = 1037;
    int PAINT_SUBSCRIPT = 1038;
    int PAINT_TABLE_GRID_CHOICE_LIST = 1039;
    int PAINT_HEADER_ROW = 1040;
    int PAINT_HEADER_CELL = 1041;
    int PAINT_GRID_CHOICE_ROW = 1042;
    int PAINT_GRID_CHOICE_CELL = 1043;
    int PAINT_EMPTY_HEADER_CELL = 1044;
    int PAINT_EMPTY_GRID_CHOICE_CELL = 1045;
    int PLAY_PAUSE = 1046;
    int PAINT_HYPERLINK = 1047;
    int PAINT_ATTRIBUTION = 1048;

    int PAINT_TITLE = 1049;
    int PAINT_PLACEHOLDER = 1050;
    int PAINT_MANDATORY_CREDIT_LINE = 1051;
    int PAINT_BLOCK = 1052;
    int PAINT_FOCUS = 1053;
    int PAINT_SPEECH_CAPTURE = 1054;
    int PAINT_PREPARATION_TIME = 1055;
    int PAINT_RESPONSE_TIME = 1056;
    int PAINT_TIMER_APPLET = 1057;
    int PAINT_MESSAGE = 1058;
    int PAINT_REQUIREMENT_CELL = 1059;
    int PAINT_GIS = 1060;
    int PAINT_LIST = 1061;
    int PAINT_CELL_DATA = 1062;
    int PAINT_HEADER = 1063;
    int PAINT_FOOTER = 1064;
    int PAINT_GIS_CONTENT = 1065;
    int PAINT_SUBTITLE = 1066;
    int PAINT_INFO_DIRECTION = 1067;
    int PAINT_DIRECTION_CONTENT = 1068;
    int PAINT_MESSAGE_CONTENT = 1069;
    int PAINT_LIST_CELL = 1070;
    int PAINT_SESSION_INFORMATION = 1071;
    int PAINT_SCORE_DATA = 1072;
    int PAINT_DISMISSAL_DIRECTION = 1073;
    int PAINT_COMPANY_INFO = 1074;
    int PAINT_PROGRAM_INFO = 1075;
    int PAINT_HELP_CONTENT = 1076;
    int PAINT_HELP_INSTRUCTION = 1077;
    int PAINT_HELP = 1078;
    int PAINT_FOCUS_START = 1079;
    int PAINT_FOCUS_END = 1080;
    int PAINT_FOCUS_REFERENCE = 1081;
    int PAINT_SCALE_CHOICE_LIST = 1082;
    int PAINT_SCALE_CHOICE = 1083;
    int PAINT_BAR_HISTOGRAM_CHOICE_LIST = 1084;
    int PAINT_BAR = 1085;
    int PAINT_TIC_DATA = 1086;
    int PAINT_CHART_DATA = 1087;
    int PAINT_BAR_HISTOGRAM_CHART = 1088;
    int PAINT_BAR_AXIS = 1089;
    int PAINT_TIC_AXIS = 1090;
    int PAINT_INTERACTIVE_START = 1091;
    int PAINT_INTERACTIVE_END = 1092;
    int PAINT_MATHML = 1093;
    int PAINT_INLINE_STEM_CHOICE = 1094;
    int PAINT_LABELED_PARAGRAPH = 1095;
    int PAINT_GRAPHIC = 1096;
    int PAINT_NUMERIC_ENTRY = 1097;
    int PAINT_RTF_PARAGRAPH = 1098;
    int PAINT_PROGRESS_BAR = 1099;
    int PAINT_HELP_TITLE = 1100;
    int PAINT_MICROPHONE_CHECK = 1101;
    int PAINT_REVIEW = 1102;
    int PAINT_REVIEW_SECTION_TABLE = 1103;
    int PAINT_REVIEW_COLUMN = 1104;
    int PAINT_REVIEW_TITLE = 1105;
    int PAINT_REVIEW_SECTION = 1106;
    int PAINT_SIMPLE_TITLE = 1107;
    int PAINT_HELP_TOOLS = 1108;
    int PAINT_CHOICE_COLUMN = 1109;
    int PAINT_NO_PHOTO_TEXT = 1110;
    int PAINT_COMPOSITE_TEXT = 1111;
    int PAINT_FRACTION_ENTRY = 1112;
    int PAINT_SPACE = 1113;
    int PAINT_RUBY_TEXT  = 1114;
    int PAINT_VOICE = 1115;
    int PAINT_SAY_AS = 1116;
    int PAINT_VOICE_EMPHASIS = 1117;
    int PAINT_VOICE_PAUSE = 1118;
    int PAINT_EXPLANATORY_VOICE_TEXT = 1119;
    int PAINT_TONE = 1120;
    int PAINT_VOICE_TEXT = 1121;
    int PAINT_VOICE_GRAPHIC_TEXT = 1122;
    int PAINT_VOICE_CHOICE_TEXT = 1123;
    int PAINT_SELECTED_CHOICE_ID = 1124;
    int VOICE_GENDER_TESTING = 1125;
    int VOICE_GENDER_DIRECTIONS = 1126;
    int VOICE_GENDER_ANSWERS_CHOICE = 1127;
    int PAINT_RESPONSE_DIRECTION = 1128;
    int PAINT_POST_RESPONSE_DIRECTION = 1129;
    int PAINT_NAVIGATION_MARKER = 1130;
    int PAINT_TABLE = 1131;
    int PAINT_T_GROUP = 1132;
    int PAINT_TABLE_COLUMNS = 1133;
    int PAINT_TABLE_HEADER = 1134;
    int PAINT_TABLE_BODY = 1135;
    int PAINT_TABLE_ROW = 1136;
    int PAINT_ENTRY = 1137;
    int PAINT_TABLE_WRAPPER = 1138;
    int PAINT_POETRY = 1139;
    int PAINT_VERSE = 1140;
    int PAINT_BLOCK_CHOICE = 1141;
    int PAINT_PROSE = 1142;
    int PAINT_STIMULUS_BLOCK = 1143;
    int PAINT_ALTERNATE_STEM = 1144;
    int PAINT_ALTERNATE_RESPAREA = 1145;
    int PAINT_DRAMATIC_SCRIPT = 1146;
    int PAINT_DRAMATIC_SPEAKER = 1147;
    int PAINT_DRAMATIC_SPEECH = 1148;
    int PAINT_COMMUNICATION_DATA = 1149;
    int PAINT_SHARED_CHOICES = 1150;
    int PAINT_FOOTER_ROW = 1151;
    int PAINT_FOOTER_CELL = 1152;
    int PAINT_EMPTY_FOOTER_CELL = 1153;
    int PAINT_OUTLINE = 1154;
    int PAINT_TARGET_POSITION = 1155;
    int PAINT_TARGET_POSITION_CHILD = 1156;
    int VIDEO_PLAYBACK_TASK = 1157;
    int PAINT_BIBLIOGRAPHY = 1158;
    int PAINT_FORMATTED_LINE_BREAK = 1159;
    int PAINT_OUTLINE_LEVEL = 1160;
    int PAINT_CODE = 1161;
    int PAINT_DICTIONARY = 1162;
    int PAINT_DICTIONARYENTRY = 1163;
    int PAINT_DICTIONARYTERM= 1164;
    int PAINT_DICTIONARYDEF = 1165;
    /**
     * The graphing and interactive-simulation task codes likewise lack the PAINT_ prefix yet take
     * consecutive numbers inside the 1001 to 1188 range, so none of them can equal a paint code.
     */
    int GRAPHING_TASK = 1166;
    int INTERACTIVE_SIMULATION_TASK = 1167;
    int INTERACTIVE_SIMULATION_WITH_RESPONSE_TASK = 1168;
    int INTERACTIVE_FILE_ONLY_TASK = 1169;
    int INTERACTIVE_INITIALPARAMETERS_ONLY_TASK = 1170;
    int INTERACTIVE_INITIALPARAMETER_ONLY_TASK = 1171;
    int PAINT_ORDER_MATCH_IMAGE = 1172;
    int PAINT_SOURCE_IMAGE = 1173;
    int PAINT_DROPDOWN = 1174;
    int PAINT_CODE_LINE = 1175;
    int PAINT_NUMERIC_RESPONSE_MAP = 1176;
    int PAINT_NUMERIC_ENTRY_POSITION = 1177;
    int PAINT_RESPONSE_ENTRY = 1178;
    int PAINT_ITEM_PART = 1179;
    int PAINT_THUMBNAIL = 1180;
    int PAINT_TERM_RESPONSE_IMAGE_MAP = 1181;
    int PAINT_TERM_RESPONSE_CHOICES = 1182;
    int PAINT_VIDEO_CAPTURE = 1183;
    int PAINT_TABLE_CODE = 1184;
    int PAINT_CODE_GRID_ROW = 1185;
    int PAINT_STANDALONE_QUOTE = 1186;

    int PAINT_ASSOCIATE = 1187;
    int PAINT_ASSOCIATE_CHOICE = 1188;


    /**
     * The invalid drawing action is -5000 rather than the shared -1 sentinel, so a check for an
     * invalid drawing action must compare against this field and not against -1.
     */
    int ACTION_INVALID = -5000;
    /**
     * The drawing actions run 5001 to 5004, mirroring the magnitude of ACTION_INVALID.
     */
    int ACTION_DRAW = 5001;
    int ACTION_FILL = 5002;
    int ACTION_INVERT = 5003;
    int ACTION_IMAGE = 5004;


    /**************************** settings for display text *************************/

    int LEFT_ALIGN = 6001;
    /**
     * The text and shape settings use each value from 6001 to 6022 exactly once, but not in
     * declaration order: POINT_SPACING is 6004 and is declared after TOP_ALIGN at 6005 and
     * BOTTOM_ALIGN at 6006. The next free value is 6023.
     */
    int CENTER_ALIGN = 6002;
    int RIGHT_ALIGN = 6003;
    int TOP_ALIGN = 6005;
    int BOTTOM_ALIGN = 6006;
    int POINT_SPACING = 6004;
    int LINE_SPACING = 6007;
    int HORIZONTAL_SCALE = 6008;
    int VERTICAL_SCALE = 6009;
    int SEMI_CIRCLE_SCALE = 6010;
    int FULL_CIRCLE_SCALE = 6011;
    int FILL_TYPE = 6012;
    int ARROW_TYPE = 6013;
    int ELLIPSE_TYPE = 6014;
    int RECTANGLE_TYPE = 6015;
    int HORIZ_ORIENTATION = 6016;
    int VERT_ORIENTATION = 6017;
    int PLACEMENT_TOP = 6018;
    int PLACEMENT_BOTTOM = 6019;
    int PLACEMENT_LEFT = 6020;
    int PLACEMENT_RIGHT = 6021;
    int BASELINE_ALIGN = 6022;
    /**************************** settings for item layout *************************/
    int VERTICAL_LAYOUT = 7001;
    /**
     * The layout kinds run 7001 to 7004.
     */
    int HORIZONTAL_LAYOUT = 7002;
    int TABULAR_LAYOUT = 7003;
    int COLUMNAR_LAYOUT = 7004;

    /**************************** settings for response scoring weight *************************/
    int REUSE_PERMITTED = 8001;
    /**
     * The scoring-weight, alignment, decorator and position groups share one numbering from 8001
     * to 8011. CENTER here is 8003 while CENTER_ALIGN is 6002, so code must compare against the
     * name from the group its value came from.
     */
    int USE_ONLY_ONCE = 8002;
    int CENTER = 8003;
    int LEFT = 8004;
    int RIGHT = 8005;
    int TOP = 8006;
    int BOTTOM = 8007;
    /**************************** settings for decorator *************************/
    int CELL_CHECK_MARK = 8008;
    /**
     * The decorator cell marks continue the 8001 numbering at 8008 to 8010.
     */
    int CELL_X = 8009;
    int CELL_FILL = 8010;
    /**************************** settings for position *************************/
    int CHARACTER = 8011;

    /**************************** settings for Item Test Shell *************************/
    int UNKNOW_ACTION = -1;
    int INVALID_SEQUENCE = -1;

    /**
     * The test-shell editing actions (9001 to 9005), justifications (9006 to 9008) and media
     * controls (9009 to 9013) form one sequence. JUSTIFICATION_LEFT at 9006 is a third distinct
     * "left" code, besides LEFT_ALIGN at 6001 and LEFT at 8004.
     */
    int ACTION_CUT = 9001;
    int ACTION_PASTE = 9002;
    int ACTION_HIDE = 9003;
    int ACTION_UNDO = 9004;
    int ACTION_WORD_COUNT = 9005;
    int JUSTIFICATION_LEFT = 9006;
    int JUSTIFICATION_CENTER = 9007;
    int JUSTIFICATION_RIGHT = 9008;

    int PLAY_BUTTON = 9009;
    int STOP_BUTTON = 9010;
    int RECORD_BUTTON = 9011;
    int VOLUME_SLIDER = 9012;
    int VOLUME_ARROW = 9013;
    /**************************** settings for zone display *************************/
    int SQUARE = 10001;
    /**
     * NONE here is 10004, which differs from NONE_EXCLUSIVE at 12012 and NONE_TYPE at 15010, so
     * "none" has a different value in each group.
     */
    int CURLY = 10002;
    int ARC = 10003;
    int NONE = 10004;
    int DOUBLE_ARC = 10005;
    /**************************** settings for choice/zone positon *************************/
    int SELECTABLE = 11001;
    /**
     * The three selection states of a choice or zone run 11001 to 11003.
     */
    int NOT_SELECTABLE = 11002;
    int PRESELECTED = 11003;
    /**************************** settings for multi-pane testShell *************************/
    int SINGLE_PANE = 12001;
    /**
     * The pane layouts 12001 to 12007 are not ordered by pane count: three-pane layouts are 12002,
     * 12003, 12006 and 12007, and two-pane layouts are 12004 and 12005. A three-pane layout
     * therefore cannot be detected with a single range test.
     */
    int THREE_PANE_BOTTOM_SPLIT = 12002;
    int THREE_PANE_LEFT_SPLIT = 12003;
    int TWO_PANE_LEFT_RIGHT = 12004;
    int TWO_PANE_TOP_BOTTOM = 12005;
    int THREE_PANE_RIGHT_SPLIT = 12006;
    int THREE_PANE_TOP_SPLIT = 12007;
    /**************************** table grid response display attribute *************************/
    int ROW_EXCLUSIVE = 12008;
    /**
     * The table-grid exclusivity modes continue the pane numbering at 12008 to 12012.
     */
    int COLUMN_EXCLUSIVE = 12009;
    int BOTH_EXCLUSIVE = 12010;
    int TABLE_EXCLUSIVE = 12011;
    int NONE_EXCLUSIVE = 12012;

    /**************************** Setting for page header/footer *************************/
    int UNDERLINE_NONE = 13001;
    /**
     * The underline, time, axis, rectangle, marker and general-purpose codes share one sequence
     * from 13001 to 13034, skipping 13011 and 13025. UNDERLINE_LOWER_1 is 13034, far from the
     * other underline codes at 13001 to 13003, so a range check over 13001 to 13003 misses it.
     */
    int UNDERLINE_STD = 13002;
    int UNDERLINE_LOWER = 13003;

    /**************************** Setting time display*************************/
    int PREPARATION_TIME = 13004;
    int RESPONE_TIME = 13005;
    /**************************** Setting for d ScaleResponse display*************************/
    int X_AXIS_ORIENTATION = 13006;
    int Y_AXIS_ORIENTATION = 13007;
    /**************************** selectable rectangle*************************/
    int SOLID = 13008;
    int DASH = 13009;
    /**************************** selectable rectangle*************************/
    int OVAL = 13010;
    int CIRCLE = 13012;
    int ARROW = 13013;

    int HYPHENBULLET = 13014;
    int FILL = 13015;
    int BORDER = 13016;
    int INVERT = 13017;
    int CHECK_MARK = 13018;
    int CROSS_X = 13019;

    /**************************** General purpose *************************/
    int FULLSCREEN = 13020;
    int POPUP = 13021;
    int DOT = 13022;
    int EMPTY = 13023;
    int DIAMOND = 13024;
    int ALPHABETIC = 13026;
    int ROMAN = 13027;
    int PERIOD = 13028;
    int STRING_VALUE = 13029;
    int CBT_OVAL = 13030;
    int CBT_SQUARE = 13031;

    int CBT_ARROW = 13032;
    int HIGHLIGHT = 13033;
    int UNDERLINE_LOWER_1 = 13034;
    /**************************** System Button *************************/
    int PAINT_EXIT_SECTION = 14001;
    /**
     * The system-button codes run 14001 to 14022, apart from the paint actions. For example,
     * PAINT_HELP_TOOL is 14007 while PAINT_HELP_TOOLS is 1108, so the two are different values.
     */
    int PAINT_TIME = 14002;
    int PAINT_HELP_REVIEW = 14003;
    int PAINT_MARK = 14004;
    int PAINT_ERASE = 14005;
    int PAINT_CALCULATOR = 14006;
    int PAINT_HELP_TOOL = 14007;
    int PAINT_PREVIOUS = 14008;
    int PAINT_CONFIRM = 14009;
    int PAINT_NEXT = 14010;
    int PAINT_QUIT_WITH_SAVE = 14011;
    int PAINT_VOLUME_CONTROL = 14012;
    int PAINT_REFERENCE = 14013;
    int PAINT_PLAY = 14014;
    int PAINT_OK = 14015;
    int PAINT_VIEW_TEXT = 14016;
    int PAINT_ADJUST_VOLUME = 14017;
    int PAINT_REPLAY_RECORDED_AUDIO = 14018;
    int PAINT_REPLAY = 14019;
    int PAINT_CORRECT_ANSWER = 14020;
    int PAINT_MY_ANSWER = 14021;
    int PAINT_QUIT_TEST = 14022;

    /**************************** Border *************************/
    int EMPTY_BORDER = 15001;
    /**
     * The border kinds run 15001 to 15009.
     */
    int LINE_BORDER = 15002;
    int BEVEL_LOWER_BORDER = 15003;
    int BEVEL_RAISE_BORDER = 15004;
    int ETCHED_BORDER = 15005;
    int COMPOUND_BORDER = 15006;
    int ROUND_BORDER = 15007;
    int LINE_TOP_BORDER = 15008;
    int LINE_BOTTOM_BORDER = 15009;

    int UNDERSCORE_TYPE = 15008;
    int SPACE_TYPE = 15009;
    int NONE_TYPE = 15010;
    int BEGINNING_ITEM_NUMBER = 15011;
    int END_ITEM_NUMBER = 15012;
    int SINGLE_ITEM_NUMBER = 15013;
    /**************************** Text Style*************************/
    int NORMAL = 16001;
    /**
     * These text styles are 16001 to 16003, separate from the paint actions. SUBSCRIPT is 16002,
     * whereas PAINT_SUBSCRIPT is 1038.
     */
    int SUBSCRIPT = 16002;
    int SUPERSCRIPT = 16003;
    /**
     * The measurement units run 17001 to 17006, and the RTF markers that follow run 18001 to
     * 18003.
     */
    int POINTS = 17001;
    int PERCENTAGE = 17002;
    int NUMBER_OF_LINES = 17003;
    int REMAINING_SPACE = 17004;
    int TWIPS = 17005;
    int PIXELS = 17006;
    int RTF_TAB = 18001;
    int RTF_END_LINE = 18002;
    int RTF_RESPONSE_END = 18003;
    /**************************** Language type *************************/
    int CHINESE_LANG = 190001;
    /**
     * The language codes use six digits, 190001 to 190006, so they do not overlap the five-digit
     * file-type codes 19001 to 19010 below.
     */
    int JAPANESE_LANG = 190002;
    int CHINESE_TRADITIONAL = 190003;
    int CHINESE_SIMPLIFIED = 190004;
    int ENGLISH_LANG = 190005;
    int CHINESE_MANDARIN = 190006;
    /**************************** File Extension Type *************************/
    int AU_DATA = 19001;
    /**
     * The file-type codes are declared in the same order as the extension strings below, so each
     * pairs with the string of the same prefix. For example, OGG_DATA at 19010 pairs with OGG_STR,
     * "ogg".
     */
    int BMP_DATA = 19002;
    int EPS_DATA = 19003;
    int GIF_DATA = 19004;
    int JPG_DATA = 19005;
    int MP3_DATA = 19006;
    int PDF_DATA = 19007;
    int TIF_DATA = 19008;
    int WAV_DATA = 19009;
    int OGG_DATA = 19010;

    /**
     * The extensions are lowercase and have no leading dot. String.equals is case-sensitive, so
     * "JPG" or ".jpg" only matches JPG_STR after the dot is stripped and the text is lowered, or
     * when equalsIgnoreCase is used.
     */
    String AU_STR = "au";
    String BMP_STR = "bmp";
    String EPS_STR = "eps";
    String GIF_STR = "gif";
    String JPG_STR = "jpg";
    String MP3_STR = "mp3";
    String PDF_STR = "pdf";
    String TIF_STR = "tif";
    String WAV_STR = "wav";
    String OGG_STR = "ogg";

    /**************************** Grid Not Applicable Interactive *************************/
    String INTERACTIVE_WITH_RESPONSE_SET_INDICATOR = "ABCThisSetisAlreadyProcessed";
    /**************************** Widget Class  *************************/
    int CLASS_SINGLE = 1;
    /**
     * The widget classes are 1 to 8 and then 11; 9 and 10 are unassigned. The same small numbers
     * reappear in the widget-type, IMSQTI and style groups.
     */
    int CLASS_MULTIPLE = 2;
    int CLASS_FREE_RESPONSE = 3;
    int CLASS_EXTERNAL = 4;
    int CLASS_MULTIPLE_DEFER = 5;
    int CLASS_FREE_RESPONSE_DEFER = 6;
    int CLASS_EXTERNAL_DEFER = 7;
    int CLASS_COMPOSITE = 8;
    int CLASS_GENERIC_DEFER = 11;
    /**************************** Widget type *************************/
    int TYPE_MULTIPLE_CHOICE = 1;
    /**
     * The widget types are 1 to 25, 31 to 36, 39, 42, 50 and 51, and are not declared in numeric
     * order: TYPE_GENERIC_STRING_CR at 39 sits between 31 and 32.
     */
    int TYPE_SCALE = 2;
    int TYPE_HISTOGRAM = 3;
    int TYPE_GRID = 4;
    int TYPE_NUMERIC_ENTRY = 5;
    int TYPE_ESSAY = 6;
    int TYPE_FRACTION = 7;
    int TYPE_ZONES = 8;
    int TYPE_ORDERING = 9;
    int TYPE_INSERT_TEXT = 10;
    int TYPE_FH = 11;
    int TYPE_CANVAS = 12;
    int TYPE_AIDI = 13;
    int TYPE_MNE = 14;
    int TYPE_DRAG = 15;
    int TYPE_SHADE = 16;
    int TYPE_MATHR = 17;
    int TYPE_ALPHA = 18;
    int TYPE_MALPHA = 19;
    int TYPE_RESSAY = 20;
    int TYPE_SPEECHCAPTURE = 21;
    int TYPE_COMPLEX_TABLE_GRID = 22;
    int TYPE_SHORTANSWER = 23;
    int TYPE_MULTIPLESHORTANSWER = 24;
    int TYPE_INLINE_CHOICES = 25;
    int TYPE_GENERIC_STRING = 31;
    int TYPE_GENERIC_STRING_CR = 39;
    int TYPE_GRAPH_STRING = 32;
    int TYPE_COMPOSITE_CR = 33;
    int TYPE_COMPOSITE = 34;
    int TYPE_MATCH = 35;
    int TYPE_VIDEO_RESPONSE = 36;
    int TYPE_ASSOCIATE_RESPONSE = 42;
    int TYPE_GRID_IN = 50;
    int TYPE_ASSOCIATE = 51;
    /**************************** Scoreing details and table key type *************************/
    int SCORING_OBJ = 20001;
    /**
     * The scoring key kinds 20001 and 20002 equal DOUBLE_CLICK and REPLACE in the applet group, so
     * they are only meaningful where a scoring kind is expected.
     */
    int SCORING_KEYSET_OBJ = 20002;

    /**************************** IMSQTI *************************/
    int UNKNOWN_RESPONSE = -1;
    /**
     * The IMSQTI response kinds reuse both the widget-class and the widget-type numbers.
     * FREE_RESPONSE at 3 equals CLASS_FREE_RESPONSE, while BAR_HISTOGRAM at 3 equals
     * TYPE_HISTOGRAM, so two different meanings share a value.
     */
    int NUMERIC = 5;
    int MULTIPLE_CHOICE = 1;
    int ZONE = 8;
    int ORDER_MATCH = 9;
    int INSERT_TEXT = 10;
    int ESSAY_RESPONSE = 6;
    int FREE_RESPONSE = 3;
    int GENERIC_RESPONSE = 11;
    int MULTIPLE_SELECTION = 2;
    int SINGLE_SELECTION = 1;
    int COMPOSITE_RESPONSE = 8;
    int EXTERNAL_RESPONSE = 4;
    /**
     * Several IMSQTI names share a value: MULTIPLE_CHOICE, SINGLE_SELECTION and CLOZE are all 1;
     * ORDER_MATCH and DRAG_DROP are 9; EXTERNAL_RESPONSE and TABLE_GRID are 4; ZONE and
     * COMPOSITE_RESPONSE are 8. A switch may list only one name of each such set as a case label,
     * because duplicate case values do not compile.
     */
    int TABLE_GRID = 4;
    int COMPLEX_TABLE = 22;
    int AUDIO_RESPONSE = 21;
    int BAR_HISTOGRAM = 3;
    int DRAG_DROP = 9;
    int SCALE = 2;
    int CLOZE = 1;
    int INLINE_CHOICES = 25;
    int SHADE = 16;
    int FRACTION = 7;
    int MULTIPLE_NUMERIC = 14;
    int SHORT_ANSWER = 23;
    int MULTIPLE_SHORT_ANSWER = 24;
    int COMPOSITE = 34;
    int COMPOSITE_CR = 33;
    int MATCH = 35;
    int GRAPH = 32;
    int GENERIC_STRING = 31;
    int GENERIC_STRING_CR = 39;
    int VIDEO_RESPONSE = 36;
    int ASSOCIATE_RESPONSE = 42;
    /**************************** Display group type *************************/
    int IGNORE = 300;
    /**
     * The display-group kinds run 300 to 305.
     */
    int DISPLAY_ONCE = 301;
    int DISPLAY_ALONE_AND_WITH_MEMBERS = 302;
    int DISPLAY_ONLY_WITH_MEMBERS = 303;
    int DISPLAY_ALONE = 304;
    int DISPLAY_WITHOUT_MEMBERS_TYPE = 305;
    /**************************** Item property chooser settings *************************/
    int ITEM_NUMBER_COLUMN = 201;
    /**
     * The item-chooser column ids run 201 to 205, and the colour schemes that follow run 101 to
     * 104.
     */
    int ITEM_PARAPHRASE_COLUMN = 202;
    int ITEM_STATUS_COLUMN = 203;
    int ITEM_MARKED_COLUMN = 204;
    int ITEM_SCORE_COLUMN = 205;
    int STANDARD_COLORS = 101;
    int ALTERNATE_COLORS = 102;
    int STATUS_COLORS = 103;
    int MARKED_COLORS = 104;
    /**************************** Item Help id settings ****************************/
    int HELP_MUTIPLE_CHOICE_SINGLE_SELECTION = 3;
    /**
     * The help ids mostly do not follow the widget-type numbers, so they need an explicit mapping.
     * HELP_ZONE is 18 while TYPE_ZONES is 8, and HELP_MATCH is 28 while TYPE_MATCH is 35. Only
     * HELP_GENERIC_STRING through HELP_COMPOSITE (31 to 34) and HELP_GENERIC_STRING_CR (39) equal
     * their widget-type values.
     */
    int HELP_MUTIPLE_CHOICE_MULTIPLE_SELECTION = 7;
    int HELP_ZONE = 18;
    int HELP_ORDER_MATCH = 11;
    int HELP_INSERT_TEXT = 21;
    int HELP_ESSAY_RESPONSE = 23;
    int HELP_TABLE_GRID = 17;
    /**
     * This holds the same -1 as the unknown sentinels above, so a lookup that yields it looks the
     * same as a lookup that found nothing.
     */
    int HELP_AUDIO_RESPONSE = -1;
    int HELP_SCALE = 12;
    int HELP_BAR_HISTOGRAM = 8;
    int HELP_NUMERIC = 9;
    int HELP_FRACTION = 10;
    int HELP_CLOZE = 26;
    int HELP_ORDER = 27;
    int HELP_MATCH = 28;
    int HELP_COMPLEX_TABLE = 29;
    int HELP_INLINE_CHOICES = 30;
    int HELP_GENERIC_STRING = 31;
    int HELP_GENERIC_STRING_CR = 39;
    int HELP_GRAPHIC = 32;
    int HELP_COMPOSITE_CR = 33;
    int HELP_COMPOSITE = 34;
    int HELP_MNE = 35;
    int HELP_FILLINBLANK = 36;
    int HELP_MULTIPLE_FILLINBLANK = 37;
    int HELP_VIDEO_RESPONSE = 38;
    /**************************** For Timer *************************/
    int DISPLAY_TYPE_SECONDS = 100;
    /**
     * The timer display units run 100 to 102. DISPLAY_TYPE_MINUTES at 101 shares its value with
     * ALTERNATE_COLORS.
     */
    int DISPLAY_TYPE_MINUTES = 101;
    int DISPLAY_TYPE_HOURS = 102;
    /**************************** Processing Template placeholder *************************/
    String CURRENT_TEST_NAME = "current_test_name";
    /**
     * Placeholders are matched by their literal text, not by the field name. CURRENT_ITEM_NUMBER
     * holds "current_items_number", DATE_OF_BIRTH holds "birth_date" and FIRST_SET_MEMBER_POSITION
     * holds "first_set_member_pos".
     */
    String EXAMINEE_NAME = "examinee_name";
    String EXAMINEE_ID = "examinee_id";
    String EXAMINEE_PHOTO = "examinee_photo";
    String DISPLAY_EXAMINEE_PHOTO = "display_examinee_photo";

    String CURRENT_DATE = "current_date";
    String DATE_OF_BIRTH = "birth_date";
    String TIME_PLACEHOLDER = "time_placeholder";
    String SCORE_REPORT = "score_report";
    String NUMBER_OF_ITEMS_PLACEHOLDER = "number_of_items_placeholder";
    String CURRENT_ITEM_NUMBER = "current_items_number";
    String TOTAL_SET_COUNT = "total_set_count";
    String FIRST_SET_MEMBER_POSITION = "first_set_member_pos";
    /**
     * "score" is a prefix of SCORE_MIN_TOKEN and SCORE_MAX_TOKEN, so a startsWith or contains
     * search for SCORE_TOKEN also hits "score_min" and "score_max". Only an exact comparison
     * isolates it.
     */
    String SCORE_TOKEN = "score";
    /**
     * Each uppercase score token is eight characters long. Under case-sensitive equals none of
     * them can match the lowercase placeholder keys.
     */
    String SCORE_VERBAL_TOKEN = "VBL00RPT";
    String SCORE_QUANT_TOKEN = "QNT00RPT";
    String SCORE_PRX_TOTAL_TOKEN = "TOTAL_SS";
    String SCORE_PRX_READ_NRT_TOKEN = "READ_NRT";
    String SCORE_PRX_MATH_NRT_TOKEN = "MATH_NRT";
    String SCORE_PRX_SCIE_NRT_TOKEN = "SCIE_NRT";
    String SCORE_PRX_SOCI_NRT_TOKEN = "SOCI_NRT";
    String SCORE_PRX_ARTS_NRT_TOKEN = "ARTS_NRT";
    String SCORE_PRX_GENE_NRT_TOKEN = "GENE_NRT";
    String SCORE_MIN_TOKEN = "score_min";
    String SCORE_MAX_TOKEN = "score_max";
    /**********Applet Communication Settings*****************************/
    int SINGLE_CLICK = 20000;
    /**
     * The applet communication modes run 20000 to 20003 and overlap the scoring key kinds at 20001
     * and 20002.
     */
    int DOUBLE_CLICK = 20001;
    int REPLACE = 20002;
    int BOTH = 20003;
    /**********Applet Scene id*****************************/
    int LISTENING_SCENE = 30001;
    /**
     * The scene ids run 30001 to 30004.
     */
    int INSTRUCTION_SCENE = 30002;
    int READING_SCENE = 30003;
    int RESPONSE_SCENE = 30004;

    /**
     * The locale names are uppercase words, so a lowercase or mixed-case value fails a plain
     * equals against them.
     */
    String LOCALE_SPANISH = "SPANISH";
    String LOCALE_FRENCH = "FRENCH";
    String LOCALE_GERMAN = "GERMAN";
    /*********** HTML Settings ************/
    int FRAME_TOP = 402;
    /**
     * The frame codes 402 to 407 and the alignment codes JUSTIFY (408) and MIDDLE_ALIGN (409)
     * share one numbering that is separate from the 6001 text-alignment family.
     */
    int FRAME_BOTTOM = 403;
    int FRAME_TOP_BOT = 404;
    int FRAME_ALL = 405;
    int FRAME_SIDES = 406;
    int FRAME_NONE = 407;
    int JUSTIFY = 408;
    int MIDDLE_ALIGN = 409;

    /**
     * Each attribute string begins with a space so it can be appended directly after a tag name.
     * For example, "<td" + VALIGN_TOP_STR gives <td valign="top" before the tag is closed.
     */
    String VALIGN_TOP_STR = " valign=\"top\"";
    String VALIGN_BOTTOM_STR = " valign=\"bottom\"";
    String VALIGN_MIDDLE_STR = " valign=\"middle\"";

    /**
     * The horizontal-alignment strings follow the same leading-space pattern. HALIGN_CHARACTER_STR
     * writes the HTML value "char".
     */
    String HALIGN_CENTER_STR = " align=\"center\"";
    String HALIGN_LEFT_STR = " align=\"left\"";
    String HALIGN_RIGHT_STR = " align=\"right\"";
    String HALIGN_JUSTIFY_STR = " align=\"justify\"";
    String HALIGN_CHARACTER_STR = " align=\"char\"";

    /**
     * These strings open a style attribute and end after a declaration without a closing quote, so
     * more CSS can be appended before the caller closes it. For example, "<table" + BORDER_ALL_STR
     * + "\">" gives <table style="border-style:solid;border-width:1px;border-color:#A0A0A0;">.
     */
    String BORDER_ALL_STR = " style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;";
    String NEW_BORDER_ALL_STR = " style=\"border-color:#A0A0A0; border-style:solid; border: 1px;background-color: #A0A0A0; cellspacing='2'";
    String NEW_BORDER_ALL_STR2 = " style=\"border-color:#A0A0A0; border-style:solid; border-width: 1px;background-color: #A0A0A0; cellspacing='0'";
    String TD_BORDER_ALL_STR = " style=\"border-style:solid;border: 1px; background-color: white;";
    String TD_BORDER_ALL_STR2 = " style=\"border-style:solid;border: 1px; background-color: white;border-color: white;";
    String TD_BORDER_ALL_STR3 = " style=\"border-style:solid;border-width: 1px; background-color: white;border-color: #A0A0A0;";
    /**
     * These border fragments carry no style= prefix and are meant to go inside a style value that
     * is already open. Only BORDER_TOP_STR ends with a semicolon, so a declaration appended after
     * any of the others needs a semicolon first.
     */
    String BORDER_TOP_STR = " border-style:top;";
    String BORDER_TOP_BOT_STR = " border-style:top-bot";
    String BORDER_BOTTOM_STR = " border-style:bottom";
    String BORDER_LEFT_RIGHT_STR = " border-style:left-right";
    String BORDER_NONE_STR = " style=\"border-style:solid;border-color:#ffffff; border-width:1px;";

    /**
     * The font style names are lowercase, and the combined style is written "italic-bold" with a
     * hyphen.
     */
    String FONT_PLAIN = "plain";
    String FONT_BOLD = "bold";
    String FONT_ITALIC = "italic";
    String FONT_ITALIC_BOLD = "italic-bold";

    String CELL_RIGHT_BORDER_NONE = "";
    String CELL_BOTTOM_BORDER_NONE = "";

    /*********** CALS Settings ************/
    int CALS_SIMPLE_TABLE = 500;
    /**
     * The CALS table layouts are numbered from 500 upward and overlap HASH_MAP_SIZE, which is
     * harmless because that field is a size rather than a code.
     */
    int CALS_TABLE_FIRST_ROW_DOUBLE_BORDER = 501;
    int CALS_TABLE_DOUBLEBORDERS_BORDERLESSCELL = 502;
    int CALS_TABLE_FIRST_COLUMN_DOUBLEBORDERS = 503;
    int CALS_TABLE_MATHEXP_ONE_COLUMN = 504;
    int CALS_TABLE_WITH_BORDERLESS_CELLS = 505;
    int CALS_TABLE_TWO_VERT_DOUBLEBORDERS = 506;
    int CALS_TABLE_HEADER_WITH_DOUBLEBORDERS = 507;
    int CALS_TABLE_TWO_HORZ_DOUBLEBORDERS = 504;

    /**
     * STYLE_ONE to STYLE_EIGHT hold 1 to 8 in order, so STYLE_ONE + 2 equals STYLE_THREE.
     */
    int STYLE_ONE = 1;
    int STYLE_TWO = 2;
    int STYLE_THREE = 3;
    int STYLE_FOUR = 4;
    int STYLE_FIVE = 5;
    int STYLE_SIX = 6;
    int STYLE_SEVEN = 7;
    int STYLE_EIGHT = 8;
}
