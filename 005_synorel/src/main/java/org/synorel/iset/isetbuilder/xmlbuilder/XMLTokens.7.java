package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;

/**
 * Constant strings and integer token codes used when reading and writing
 * XML element and attribute names.
 */
interface XMLTokens {
    /**
         * How to show the listNum when bullets are used.
         */
        final static String DIAMOND_STR = "diamond";
        final static String BULLET_TYPE = "bullettype";
        final static String BULLET_POINT_GAP = "bulletpointgap";
        final static String FILLED = "filled";
        final static String EVENT_ORDER_NUMBER = "eventordernumber";
        
        final static String STIMULUS_REPLACEMENT = "stimulus_replacement";
        final static String ROMAN_STR = "roman";
        final static String ALPHABETIC_STR = "alphabetic";
        final static String UPPER = "upper";
        final static String BULLET_FILL_TYPE = "bulletfilltype";
        final static String BULLET_CASE = "bulletcase";
    
    /**
     * Element and Attribute tokens for the ListModel classes.
     */
    final static String LIST_MODEL = "listmodel";
    final static String UNORDERED_LIST_MODEL = "unorderedlistmodel";
    final static String ORDERED_LIST_MODEL = "orderedlistmodel";
    
    final static String GIS_BOX_MODEL = "gisboxmodel";
    final static String HEADER_MODEL = "headermodel";
    final static String FOOTER_MODEL = "footermodel";
    final static String CONTENT_MODEL = "contentmodel";
    final static String DISMISSAL_MODEL = "dismissalmodel";
    final static String SUBTITLE_MODEL = "subtitlemodel";
    final static String ROUND = "round";
    final static String INFO_DIRECTION_MODEL = "infodirectionmodel";
    final static String INFO_DIRECTION_BOX_MODEL = "infodirectionboxmodel";
    final static String MESSAGE_MODEL = "messagemodel";
    final static String MESSAGE_BOX_MODEL = "messageboxmodel";

    final static String SCORE_LIST_MODEL = "scorelistmodel";
    final static String SESN_INFO_MODEL = "sessioninformationmodel";
    final static String TIME_PLACE_HLDR_MODEL = "timeplaceholdermodel";
    final static String NUM_ITEM_PLACEHLDR_MODEL = "numberofitemsplaceholdermodel";
    final static String SCORE_DATA_MODEL = "scoredatamodel";
    final static String SCORE_RANGE_MODEL = "scorerangemodel";
    final static String TESTNAME_MODEL = "testnamemodel";
    final static String SESN_INFO_CONTENT_MODEL = "sessioninformationcontentmodel";
    final static String SESN_INFO_DATA_MODEL = "sessioninformationdatamodel";
    final static String SESN_INFO_LABEL_MODEL = "sessioninformationlabelmodel";
    final static String DATE_FORMAT = "dateformat";
    final static String COMMA = "comma";
    /**
     * The value "hyphen_str" is distinct from HYPHEN's "hyphen", so the bullet style and the
     * separator choice never collide when read back.
     */
    final static String HYPHEN_BULLET = "hyphen_str";
    final static String HYPHEN = "hyphen";
    final static String PERIOD_STR = "period";
    final static String MESSAGE_NAME = "message_name";
    
    final static String HORIZ_POINT_GAP = "horizontalpointgap";
    final static String DISMISSAL_DIRECTION_MODEL = "dismissaldirectionmodel";
    /**
     * Date format choices for DATE_FORMAT; the separator between fields is chosen separately
     * through SEPARATOR with values such as SLASH, HYPHEN or PERIOD_STR.
     */
    final static String MMDDYY = "mmddyy";
    final static String MMDDYYYY = "mmddyyyy";
    final static String YYMMDD = "yymmdd";
    final static String YYYYMMDD = "yyyymmdd";
    final static String SLASH = "slash";
    final static String TO = "to";
    final static String SEPARATOR = "separator";
    final static String SCORE_MODEL = "scoremodel";
    final static String COMPANY_INFORMATION_MODEL = "companyinformationmodel";
    final static String PROGRAM_INFORMATION_MODEL = "programinformationmodel";
    
    final static String HELP_INSTRUCTION_MODEL = "helpinstructionmodel";
    final static String HELP_CONTENT_MODEL = "helpcontentmodel";
    final static String HELP_EXAMPLE_MODEL = "helpexamplemodel";
    final static String HELP_MODEL = "helpmodel";
    final static String HELP_BOX_MODEL = "helpboxmodel";
    final static String HELP_TITLEBAR_MODEL = "helptitlemodel";
    final static String BASELINE_VALUE = "baselinevalue";
    final static String NUMERIC_RESPONSE_MODEL = "itemnumericresponsemodel";
    final static String LIST_HEADER_MODEL = "listheadermodel";
    final static String IMAGE_CELL_MODEL = "imagecellmodel";
    final static String DESC_CELL_MODEL = "descriptioncellmodel";
    final static String MIN_IMAGE_CELL_WIDTH = "minimumimagecellwidth";
    final static String MIN_DESC_CELL_WIDTH = "minimumdescriptioncellwidth";
    final static String HELP_TABLE_MODEL = "helptablemodel";
    final static String LINE_SEPARATOR = "lineseparator";
    final static String BRACKET_TYPE = "brackettype";
    final static String CURLY_STR = "curly";
    final static String ARC_STR = "arc";
    
    /**
     * Text Passage Model
     */
    final static String LINE_NUM_MODEL = "linenumberingmodel";
    final static String LEAD_IN_MODEL = "leadinmodel";
    final static String INTRO_MODEL = "introductionmodel";
    final static String FOCUS_REF_PLACEHLDR_MODEL = "focusreferenceplaceholdermodel";
    final static String LINE_NUM_POINT_GAP = "linenumberingpointgap";
    final static String LINE_HEADING = "lineheading";
    final static String LINE_NUMBER_START = "linenumberstart";
    final static String NUMBER_LAST_LINE = "numberlastline";
    final static String FOCUS_MODEL = "focusmodel";
    final static String PUNCTUATION_TYPE = "punctuationtype";
    
    final static String SCALE_LINE_MODEL = "scalelinemodel";
    final static String TIC_MODEL = "ticmodel";
    final static String SCALE_FILL_MODEL = "scalefillmodel";
    final static String SMALL_TIC_THICKNESS = "smallticthickness";
    final static String MEDIUM_TIC_THICKNESS = "mediumticthickness";
    final static String LARGE_TIC_THICKNESS = "largeticthickness";
    final static String LINE_THICKNESS = "linethickness";
    final static String TIC_LENGTH = "ticlength";
    final static String SCALE_CHOICE_LIST_MODEL = "itemscalechoicelistmodel";
    
    /**
     * Fields in an interface are implicitly public, static and final, so the ones from here on
     * without modifiers behave the same as those declared "final static" above.
     */
    String PRE_CHART_MODEL = "prechartmodel";
    String HISTOGRAM_MODEL = "histogrammodel";
    String POST_CHART_MODEL = "postchartmodel";
    
    String CELL_WIDTH_PERCENTAGE = "cellwidthpercentage";
    String HISTOGRAM_TIC_MODEL = "histogramticmodel";
    String TIC_AXIS_MODEL = "ticaxismodel";
    String HISTOGRAM_BAR_MODEL = "histogrambarmodel";
    
    String BAR_AXIS_MODEL = "baraxismodel";
    String HISTOGRAM_REF_LINE_MODEL = "histogramreferencelinemodel";
    String AXIS_LINE_THICKNESS = "axislinethickness";
    String FILL_COLOR = "fillcolor";
    String OUTLINE_COLOR = "outlinecolor";
    String DOT_STR = "dot";
    String DASH_STR = "dash";
    String LINE_TYPE = "linetype";
    String ITEM_BAR_RESP_MODEL = "itembarresponsemodel";
    String FONT_WEIGHT = "fontweight";
    String MOVEABLE_OUTLINE_COLOR = "movableoutlinecolor";
    String MOVEABLE_FILL_COLOR = "movablefillcolor";
    String INTERACTIVE_MODEL = "interactivemodel";
  
    String MINIMUM_LONG_NAME = "minimumlongname";
    String MINIMUM_SPACING = "minimumspacing";
    
    String PUNCTUATION_STRING = "punctuationstring";
    String LABELED_LIST_MODEL = "labeledlistmodel";
    String ANALOGY_STEM_ENDING = "analogystemending";
    String ANALOGY_TERM_SEPARATOR = "analogytermseparator";
    String ANTONYM_STEM_ENDING = "antonymstemending";
    String SENTENCE_COMPLETION_ENDING = "sentencecompletiontermseparator";
    String BAR = "bar";
    String BAR_HEIGHT = "barheight";
    String BAR_GAP = "bargap";
    String BARWIDTH = "barwidth";
    String AUDIO_PROG_BAR = "audioprogressbar";
    String REVIEW_MODEL = "reviewmodel";
    String REVIEW_TITLE_MODEL = "reviewtitlemodel";
    String REVIEW_DIRECTION_MODEL = "reviewdirectionmodel";
    String REVIEW_SECTION_MODEL = "reviewsectionmodel";
    String REVIEW_TABLE_MODEL = "reviewtablemodel";
    String SECTION_PARAPHRASE_MODEL = "sectionparaphrasemodel";
    String GROUP_PARAPHRASE_MODEL = "groupparaphrasemodel";
    String SET_PARAPHRASE_MODEL = "setparaphrasemodel";
    String REVIEW_PARAPHRASE_MODEL = "reviewparaphrasemodel";
    String REVIEW_COLUMN_MODEL = "reviewcolumnmodel";
    String REVIEW_ROW_MODEL = "reviewrowmodel";
    String REVIEW_ITEM_NUMBER_MODEL = "reviewitemnumbermodel";
    String REVIEW_ITEM_PARAPHRASE_MODEL = "reviewitemparaphrasemodel";
    String REVIEW_STATUS_MODEL = "reviewstatusmodel";
    String REVIEW_MARKED_MODEL = "reviewmarkedmodel";
    String REVIEW_SCORE_MODEL = "reviewscoremodel";
    
    String DATA_CELL_MODEL = "datacellmodel";
    
    String REVIEW_COLUMN_ORDER = "reviewcolumnorder";
    String SELECTABLE_ROW_MODEL = "selectablerowmodel";
    String UNSELECTABLE_ROW_MODEL = "unselectablerowmodel";
    String HIGHLIGHTED_ROW_MODEL = "highlightedrowmodel";
    
    String INLINE_CHOICE_MODEL = "iteminlinechoiceresponsemodel";
    String LABEL_CELL_MODEL = "labelcellmodel";
    String MIN_INLINE_CHOICE_CELL_WIDTH = "minimuminlinechoicecellwidth";
    String MIN_LABEL_CELL_WIDTH = "minimumlabelcellwidth";
    String LABEL_TEXT_STR = "labeltext";
    
    String EXAMINEE_PHOTO = "examinee_photo";
    String NO_PHOTO_TEXT = "no_photo_text";
    
    String MIN_COLUMN_NAME_CELL_WIDTH = "minimumcolumnnamecellwidth";
    String MIN_CHOICE_CELL_WIDTH = "minimumchoicecellwidth";
    String COLUMN_NAME_MODEL = "columnnamemodel";
    String STATUS_MESSAGE = "statusmessage";
    String SCROLL_STATUS = "scrollstatus";
    String HEADER_COLUMN_ALIGNMENT = "headercolumnalignment";
    String HEADER_ROW_ALIGNMENT = "headerrowalignment";
    
    String INNER_DOUBLE_BORDERS = "innerdoubleborders";
    String MIN_HEADER_COLUMN_WIDTH = "minimumheadercolumnwidth";
    
    String TARGET_SELECTION_MODEL = "targetselectionmodel";
    String TARGET_DRAG_ALLOWED = "targetdragallowed";
    
    String STANDALONE_STATEMENT_MODEL = "standalonestatementmodel";
    String BASEALIGN_SOURCE_CELL = "basealignsourcecell";
    String RUBY_TEXT_MODEL = "rubytextmodel";
    /**
     * Unlike every other name here, this value is mixed case; XML element names are
     * case-sensitive, so documents must spell it exactly this way to match.
     */
    String INLINE_DROPDOWN_MODEL = "ItemInlineDropDownModel";
    
    String STANDALONE_QUOTE_MODEL = "standalonequotemodel";
    //
    // Element and Attribute Tokens.
    //
    final static int WIDTH_TOK = 4001;
    final static int HEIGHT_TOK = 4002;
    final static int TEXT_TOK = 4003;
    final static int YES_TOK = 4004;
    final static int NO_TOK = 4005;
    final static int TOP_TOK = 4006;
    final static int BOTTOM_TOK = 4007;
    /**
     * BOTTOM_TOK and BOTTM_TOK have separate codes, so code that maps both spellings onto one
     * meaning has to check for both values.
     */
    final static int BOTTM_TOK = 4008;		    // Handles old spelling error - ends in 'm'
    final static int CENTER_TOK = 4009;
    final static int LEFT_TOK = 4010;
    final static int RIGHT_TOK = 4011;
    final static int BASELINE_TOK = 4012;
    final static int NAME_TOK = 4013;
    final static int SHAPE_TOK = 4014;
    final static int NONE_TOK = 4015;
    final static int TYPE_TOK = 4016;
    final static int ARROW_TOK = 4017;
    final static int GRAPHIC_TOK = 4018;
    final static int SUPERSCRIPT_TOK = 4019;
    final static int SUBSCRIPT_TOK = 4020;
    final static int TITLE_TOK = 4021;
    final static int SELECTABLE_TOK = 4022;
    final static int CAPTION_TOK = 4023;
    final static int PREPARATION_TIME_TOK = 4024;
    final static int RESPONSE_TIME_TOK = 4025; 
    final static int NUMERIC_TOK = 4026;
    final static int INTERVAL_TOK = 4027;
    final static int LENGTH_TOK = 4028;
    final static int FILL_TOK = 4029;
    final static int INDICATOR_TYPE_TOK = 4030;
    final static int PLAY_TOK = 4031; 
    final static int SEQUENCE_NUMBER_TOK = 4032;
    final static int LINE_NUMBERING_TOK = 4033;
    final static int LINE_LEADING_TOK = 4034;
    
    final static int DATA_SUFFICIENCY_MODEL_TOK = 4035;
    final static int QUANT_COMPARISON_MODEL_TOK = 4036;
    final static int QUANT_CELL_WIDTH_TOK = 4037;
    final static int INNER_CELL_MARGIN_TOK = 4038;
    
    final static int BASELINE_VALUE_TOK = 4039;
    final static int NUMERIC_RESPONSE_MODEL_TOK = 4040;
    final static int SCROLLING_TOK = 4041;
    final static int ON_TOK = 4042;
    final static int OFF_TOK = 4043;

    final static int CELL_WIDTH_TOK = 4044;
    final static int REFERENCE_DATA_TOK = 4045; 
    final static int TIME_ABBREV_TOK = 4046;
    
    final static int TIME_ABBREV_MODEL_TOK = 4047;
    final static int TARGET_PASSAGE_TOK = 4048;
    final static int TARGET_PARAGRAPH_TOK = 4049; 
    final static int ITEM_CLOZE_RESP_MODEL_TOK = 4050;
    final static int CLOZE_TARGET_AREA_MODEL_TOK = 4051;
    final static int TARGET_DESELECTION_TOK = 4052;
    final static int RESPONSE_INDICATOR_TOK = 4053;
    final static int UNDERLINE_TOK = 4054;
    /**
     * Code 4055 is not assigned in this file, so the 4000-range codes are not contiguous and
     * cannot be used as array indexes without allowing for gaps.
     */
    final static int BORDERS_TOK = 4056;
    
    final static int REPLACE_TOK = 4057;
    final static int DOUBLE_CLICK_TOK = 4058;
    final static int IDREF_TOK = 4059;
    final static int ITEM_CLOZE_RESPONSE_MODEL_TOK = 4060;
    
    final static int HANGING_INDENT_TOK = 4061;
    
    final static int SCENE_NUMBER_TOK = 4062;
    final static int SCENE_TYPE_TOK = 4063;
    final static int READING_SCENE_TOK = 4064;
    final static int LISTENING_SCENE_TOK = 4065;
    /**
     * Codes 4066 and 4067 are not assigned here; the scene model tokens start at 4068.
     */
    final static int ITEM_STIMULUS_SCENE_MODEL_TOK = 4068;
    final static int ITEM_RESPONSE_STIMULUS_SCENE_MODEL_TOK = 4069;
    final static int UNUSED_PANE_COLOR_TOK = 4070;
    /**
     * Code 4071 is out of sequence with its neighbours; a token's number carries no ordering
     * meaning, only its uniqueness matters to lookups.
     */
    final static int SINGLE_CLICK_TOK = 4071;
    final static int CLICK_TYPE_TOK = 4072;
    /**
     * Shares the value 4072 with CLICK_TYPE_TOK, so any switch or comparison on token codes cannot
     * tell "action" from "clicktype"; both cannot appear as separate case labels in one switch.
     */
    final static int ACTION_TOK = 4072;
    
    final static int STEM_LIST_TOK = 4073;
    final static int STEM_LIST_PARAGRAPH_TOK = 4074;
    final static int EXAMINEE_PHOTO_MODEL_TOK = 4075;
    final static int CHARACTER_TOK = 4076;
    final static int XML_DISPLAY_ARGUMENT_TOK = 4077;
    final static int MATH_SYMBOL_TOK = 4078;
    final static int MATH_SYMBOL_MODEL_TOK = 4079;
    final static int RUBY_TOK = 4080;
    final static int RUBY_BASE_TOK = 4081;
    final static int RUBY_TOP_TOK = 4082;
    final static int XML_LANG_TOK = 4083;
    final static int CHINESE_LANG_TOK = 4084;
    final static int CHINESE_TRADITIONAL_TOK = 4085;
    final static int CHINESE_SIMPLIFIED_TOK = 4086;
    final static int JAPANESE_SIMPLIFIED_TOK = 4087;
    final static int JAPANESE_LANG_TOK = 4088;
    /**
     * Code 4089 is not assigned here.
     */
    final static int ENGLISH_LANG_TOK = 4090;
    final static int HTML_DATA_TOK = 4091;
    final static int CHINESE_MANDARIN_TOK = 4092;
    final static int PARA_NUMBERING_TOK = 4093;

    
    //
    // Element and Attribute Name Strings.
    //
    final static String FILL_STR = "fill"; 
    final static String WIDTH = "width";
    final static String HEIGHT = "height";
    /**
     * Matches the node name the DOM gives every text node, so a parser walking children can
     * compare against it to pick out character data rather than elements.
     */
    final static String TEXT = "#text";
    final static String YES = "yes";
    final static String NO = "no";
    final static String TOP_STR = "top";
    final static String BOTTOM_STR = "bottom";
    final static String CENTER_STR = "center";
    final static String LEFT_STR = "left";
    final static String RIGHT_STR = "right";
    final static String BASELINE = "baseline"; 
    final static String NAME = "name";
    final static String SHAPE = "shape";
    final static String NONE_STR = "none"; 
    final static String TYPE = "type";
    final static String ARROW_STR = "arrow";
    final static String GRAPHIC = "graphic";
    final static String SUPERSCRIPT_STR = "superscript";
    final static String SUBSCRIPT_STR = "subscript";
    final static String TITLE = "title";
    final static String SELECTABLE_STR = "selectable";
    final static String CAPTION = "caption";
    final static String PREPARATION_TIME_STR = "preparation_time";
    final static String  INDICATOR_TYPE = "indicator_type"; 
    final static String PLAY_STR = "play";
    final static String LINE_NUMBERING = "linenumbering";
    final static String PARA_NUMBERING = "paranumbering";
    final static String NUMERIC_STR = "numeric";
    final static String INTERVAL = "interval";
    final static String RESPONSE_TIME = "response_time";
    final static String LENGTH = "length";
    final static String SEQUENCE_NUMBER = "sequencenumber";
    final static String LINE_LEADING = "lineleading";
    
    final static String DATA_SUFFICIENCY_MODEL = "datasufficiencymodel";
    final static String QUANT_COMPARISON_MODEL = "quantitativecomparisonmodel";
    final static String QUANT_CELL_WIDTH = "quantitycellwidth";
    final static String INNER_CELL_MARGIN = "innercellmargin";
    final static String AUTO = "auto";
    final static String EVEN_SPACE = "evenspace";
    final static String SCROLLING = "scrolling";
    /**
     * ON and OFF are the values of the "scrolling" attribute, with ON_TOK and OFF_TOK as their
     * codes.
     */
    final static String ON = "on";
    final static String OFF = "off";

    final static String CELL_WIDTH = "cellwidth";
    final static String REFERENCE_DATA = "referencedata";
    final static String TIME_ABBREV = "time_abbreviation";
    final static String TIME_ABBREV_MODEL = "timeabbreviationmodel";
    
    final static String BORDER_LINES = "borderlines";
    final static String ALL = "all";
    final static String VARIABLE_ROW_HEIGHT = "variablerowheight";
    
    final static String TARGET_PARAGRAPH = "target_paragraph";
    final static String TARGET_PASSAGE = "target_passage";
    /**
     * This value and ITEM_CLOZE_RESPONSE_MODEL differ by one letter ("close" versus "cloze") and
     * have separate codes, 4050 and 4060, so a document using either spelling maps to a different
     * token.
     */
    final static String ITEM_CLOZE_RESP_MODEL = "itemcloseresponsemodel";
    final static String CLOZE_TARGET_AREA_MODEL = "clozetargetareamodel";
    final static String TARGET_DESELECTION = "targetdeselection";
    final static String RESPONSE_INDICATOR = "responseindicator";
    final static String UNDERLINE = "underline";
    final static String BORDERS = "borders";
    
    final static String CLICK_TYPE = "clicktype";
    final static String REPLACE_STR = "replace";
    /**
     * The click type values are the bare words "double" and "single", not "doubleclick"; the codes
     * are DOUBLE_CLICK_TOK and SINGLE_CLICK_TOK.
     */
    final static String DOUBLE_CLICK_STR = "double";
    final static String SINGLE_CLICK_STR = "single";
    final static String IDREF = "idref";
    final static String ITEM_CLOZE_RESPONSE_MODEL = "itemclozeresponsemodel";

    final static String HANGING_INDENT = "hangingindent";

    final static String SCENE_NUMBER = "scenenumber";
    final static String SCENE_TYPE = "scenetype";
    /**
     * Differs from SCENE_TYPE only by the underscore; the two are distinct names and are not
     * interchangeable in a document.
     */
    final static String SCENE_TYPE_STR = "scene_type";
    final static String READING_SCENE = "reading";
    final static String LISTENING_SCENE = "listening";
    final static String ITEM_STIMULUS_SCENE_MODEL = "itemscenestimulusmodel";
    final static String ITEM_RESPONSE_STIMULUS_SCENE_MODEL = "itemresponsestimulusmodel";
    final static String UNUSED_PANE_COLOR = "colorunusedpanes";
    final static String GRADIENT_COLOR = "gradientcolor";
    final static String START_COLOR = "startcolor";
    final static String END_COLOR = "endcolor";
    final static String ACTION = "action";
    
    final static String STEM_LIST = "stem_list";
    final static String STEM_LIST_PARAGRAPH = "stem_list_paragraph";
    final static String EXAMINEE_PHOTO_MODEL = "examineephotomodel";
    final static String CHARACTER = "character";
    final static String XML_DISPLAY_ARGUMENT = "xmcbtdisplayarguments";
    final static String MATH_SYMBOL = "math_symbol";
    final static String MATH_SYMBOL_MODEL = "mathsymbolmodel";
    
    final static String RUBY = "ruby";
    /**
     * Short forms "rb" and "rt" follow the HTML ruby markup element names for the base text and
     * the annotation above it.
     */
    final static String RUBY_BASE = "rb";
    final static String RUBY_TOP = "rt";
    /**
     * The reserved XML namespace attribute for language; the values below are lowercase language
     * tags, with script or romanization subtags such as "hant", "hans" and "latn-pinyin".
     */
    final static String XML_LANG = "xml:lang";
    final static String CHINESE_LANG = "zh";
    final static String CHINESE_TRADITIONAL = "zh-hant";
    final static String CHINESE_SIMPLIFIED = "zh-hans";
    final static String CHINESE_MANDARIN = "zh-latn-pinyin";
    
    final static String JAPANESE_LANG = "ja";
    final static String ENGLISH_LANG = "en";
    final static String TTS_TYPE = "tts";
    
    /**
     * Created once when the interface is initialised and shared by every class that implements or
     * references it, so all callers see the same instance.
     */
    public static final ItemFont DEFAULT_ITEM_FONT = new ItemFont("Arial", Font.PLAIN, 12);
    
    // 
    // Element tags and Attributes for the XMCBT CALS table
    //
    final static int TABLE_WRAPPER_TOK = 5001;
    final static int T_GROUP_TOK = 5003;
    final static int COL_SPEC_TOK = 5004;
    final static int T_HEAD_TOK = 5005;
    final static int T_BODY_TOK = 5006;
    final static int ENTRY_TOK = 5008;
    final static int FRAME_TOK = 5009;
    final static int COL_SEP_TOK = 5010;
    final static int ROW_SEP_TOK = 5011;
    final static int PG_WIDE_TOK = 5012;
    final static int COLS_TOK = 5013;
    final static int COL_NUM_TOK = 5014;
    final static int COL_NAME_TOK = 5015;
    final static int COL_WIDTH_TOK = 5016;
    final static int CHAR_TOK = 5018;
    final static int CHAR_OFF_TOK = 5019;
    final static int V_ALIGN_TOK = 5020;
    final static int NAMEST_TOK = 5021;
    final static int NAME_END_TOK = 5022;
    final static int MORE_ROWS_TOK = 5023;
    final static int FRAME_TOP_BOT_TOK = 5026;
    final static int FRAME_SIDES_TOK = 5028;
    final static int V_ALIGN_MIDDLE_TOK = 5031;
    final static int JUSTIFY_TOK = 5033;
    final static int CALS_TYPE_TOK = 5035;
    final static int COMPLEX_STYLE_TOK = 5036;
    
    /**
     * The names below are the standard CALS table element and attribute names (tgroup, colspec,
     * entry, namest, nameend, morerows and so on), so they must keep that exact spelling to read
     * CALS tables.
     */
    final static String TABLE_WRAPPER = "table_wrapper";
    final static String T_GROUP = "tgroup";
    final static String COL_SPEC = "colspec";
    final static String T_HEAD = "thead";
    final static String T_BODY = "tbody";
    final static String ENTRY = "entry";
    final static String FRAME = "frame";
    final static String COL_SEP = "colsep";
    final static String ROW_SEP = "rowsep";
    final static String PG_WIDE = "pgwide";
    final static String COLS = "cols";
    final static String COL_NUM = "colnum";
    final static String COL_NAME = "colname";
    final static String COL_WIDTH = "colwidth";
    final static String CHAR = "char";
    final static String CHAR_OFF = "charoff";
    final static String V_ALIGN = "valign";
    final static String NAMEST = "namest";
    final static String NAME_END = "nameend";
    final static String MORE_ROWS = "morerows";
    /**
     * Values of the CALS "frame" attribute; FRAME_SIDES_TOK and FRAME_TOP_BOT_TOK hold the
     * matching codes.
     */
    final static String FRAME_TOP_BOT = "topbot";
    final static String FRAME_SIDES = "sides";
    /**
     * A value of the "valign" attribute, paired with V_ALIGN_MIDDLE_TOK, not an element name.
     */
    final static String V_ALIGN_MIDDLE = "middle";
    final static String JUSTIFY = "justify";
    final static String CALS_TYPE = "calstype";
   
}
