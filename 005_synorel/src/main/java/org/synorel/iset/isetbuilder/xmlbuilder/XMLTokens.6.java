package org.synorel.iset.isetbuilder.xmlbuilder;

// Constants that name XML model types, colours, fonts, layout options and other tokens.
interface XMLTokens {

  /**
   * These numeric tokens run in sequence from 3578 to 3581. Each must stay distinct from every
   * other int token it is compared against, or a switch or equality test on them could not tell
   * the models apart.
   */
  final static int TEXT_ENTRY_IMG_RESP_MODEL_TOK = 3578;
  final static int VIDEO_RESPONSE_MODEL_TOK = 3579;
  final static int ITEM_MATCH_RESPONSE_MODEL_TOK = 3580;
  final static int STANDALONE_QUOTE_MODEL_TOK = 3581;

  /**
   * The string tokens are compared as exact text. String.equals is case-sensitive, so input must
   * use the same lowercase spelling as the values below.
   */
  final static String VIDEO_RESPONSE_MODEL             = "itemvideoresponsemodel";
  final static String ITEM_MATCH_RESPONSE_MODEL         = "itemmatchresponsemodel";

  final static String ITEM_COMPOSITE_CR_RESP_MODEL      = "itemcompositecrresponsemodel";
  final static String ITEM_COMPOSITE_MODEL              = "itemcompositemodel";
  final static String ITEM_PART_MODEL                   = "itempartmodel";
  final static String ITEM_COMPOSITE_STEM_MODEL         = "itemcompositestemmodel";
  final static String ITEM_COMPOSITE_RESPONSE_MODEL     = "itemcompositeresponsemodel";
  /**
   * The value is spelled "resp", not "response", unlike several neighbouring model tokens. Editing
   * it to match the name would produce a different token.
   */
  final static String TEXT_ENTRY_RESP_MODEL             =  "itemtextentryrespmodel";
  final static String TEXT_ENTRY_IMG_RESP_MODEL         = "itemtextentryimgrespmodel";
  final static String ORDER_MATCH_IMAGE_MAP_MODEL       = "itemordermatchimagemapmodel";
  final static String ITEM_STEM_LIST_MODEL              = "itemstemlistmodel";

  final static String CODE_LINE_MODEL                    = "codelinemodel";
  final static String STANDALONE_CODE_MODEL              = "standalonecodemodel";
  final static String INLINE_CODE_MODEL                  = "inlinecodemodel";

  final static String FONT_MS_SANS_SERIF                = "mssansserif";
  final static String FONT_MS_SERIF                     = "msserif";
  final static String BIBLIOGRAPHY_MODEL                = "bibliographymodel";
  final static String OUTLINE_MODEL                     = "outlinemodel";
  final static String LEVEL_MODEL                       = "levelmodel";
  final static String FOOTER_CELL_MODEL                 = "footercellmodel";
  final static String MIN_FOOTER_CELL_WIDTH             = "minimumfootercellwidth";
  final static String HEADING_BLOCK_MODEL               = "headingblockmodel";
  final static String PREFIX_MODEL                      = "prefixmodel";
  final static String BUSINESS_NAME_MODEL               = "businessnamemodel";
  final static String PERSON_NAME_MODEL                 = "personnamemodel";
  final static String PERSON_TITLE_MODEL                = "persontitlemodel";
  final static String MEMO_MODEL                        = "memomodel";
  final static String LETTER_MODEL                      = "lettermodel";
  /**
   * The value reads "letterhead", not "letterheader". The token is the string, not the constant's
   * name.
   */
  final static String LETTER_HEADER_MODEL               = "letterheadmodel";
  final static String LETTER_SENDER_MODEL               = "lettersendermodel";
  final static String LETTER_DATE_MODEL                 = "letterdatemodel";
  final static String LETTER_SALUTATION_MODEL           = "lettersalutationmodel";
  final static String LETTER_CLOSING_MODEL              = "letterclosingmodel";
  final static String LETTER_SIGNATURE_MODEL            = "lettersignaturemodel";
  final static String LETTER_POSTSCRIPT_MODEL           = "letterpostscriptmodel";
  final static String EMAIL_MODEL                       = "emailmodel";
  final static String MEMO_HEADER_MODEL                 = "memoheadermodel";
  final static String MEMO_FOOTER_MODEL                 = "memofootermodel";
  final static String DRAMATIC_SCRIPT_MODEL             = "dramaticscriptmodel";
  final static String STAGE_DIRECTION_MODEL             = "stagedirectionmodel";
  final static String DRAMATIC_SPEECH_MODEL             = "dramaticspeechmodel";
  final static String SPEAKER_MODEL                     = "speakermodel";
  final static String ALTERNATE_ITEM_STEM_MODEL         = "alternateitemstemmodel";
  final static String ALTERNATE_ITEM_RESP_MODEL         = "alternateitemresponsemodel";
  final static String SPECIAL_CHAR_TEXT_MODEL           = "specialcharmodel";
  final static String PROSE_MODEL                       = "prosemodel";
  final static String POETRY_MODEL                       = "poetrymodel";
  final static String LINE_MODEL                       = "linemodel";
  final static String VERSE_MODEL                       = "versemodel";
  final static String LABEL_PUNCTUATION_MODEL           = "labelpunctuationmodel";
  /**
   * BACK_COLOR and FORE_COLOR name the attributes that hold a colour. The names from BLACK to
   * YELLOW below are the values such an attribute may take, and RED_VAL, GREEN_VAL and BLUE_VAL
   * name the parts of an RGB colour.
   */
  final static String BACK_COLOR 			= "backcolor";
  final static String FORE_COLOR 			= "forecolor";
  final static String COLOR   			= "color";
  final static String COLORSET   			= "colorset";
  final static String COLOR_VAL   		= "colorvalue";
  final static String COLOR_RGB                 = "colorrgb";

  final static String BLACK             = "black";
  final static String BLUE              = "blue";
  final static String CYAN              = "cyan";
  final static String DARKGRAY          = "darkgray";
  /**
   * This is spelled "grey", while DARKGRAY and LIGHTGRAY use "gray". A lookup has to use each
   * spelling exactly as written here.
   */
  final static String GREY              = "grey";
  final static String GREEN             = "green";
  final static String LIGHTGRAY         = "lightgray";
  final static String MAGENTA           = "magenta";
  final static String ORANGE            = "orange";
  final static String PINK              = "pink";
  final static String RED               = "red";
  final static String WHITE             = "white";
  final static String YELLOW            = "yellow";

  final static String RED_VAL             = "redvalue";
  final static String GREEN_VAL           = "greenvalue";
  final static String BLUE_VAL            = "bluevalue";

  final static String ALIGNMENT         = "alignment";
  final static String VERTICAL_SCROLL   = "verticalscrollbar";
  /**
   * HORIZONTAL_SCROLL uses the shortened "horz" in its value. VERT_LINE_SPACING uses "ver" and is
   * a separate token from VERTICAL_LINE_SPACING, which is "verticallinespacing".
   */
  final static String HORIZONTAL_SCROLL   = "horzscrollbar";
  final static String VERT_LINE_SPACING = "verlinespacing";
  final static String TOP_LINE_SPACING  = "toplinespacing";
  final static String BOTTOM_LINE_SPACING  = "bottomlinespacing";
  final static String VERTICAL_ALIGN     = "verticalalignment";
  final static String HORIZ_ALIGN     = "horizontalalignment";
  final static String HRZ_ALIGN_TYPE = "horizontalalignmenttype";
  final static String HRZ_TYPE = "horizontaltype";
  final static String VER_ALIGN_TYPE = "verticalalignmenttype";
  final static String VER_TYP_VAR = "verticaltype";

  final static String ITEM_MODEL                       = "itemmodel";

  final static String INFO_MODEL                       =  "infomodel";
  final static String GIS_MODEL                        = "gismodel";
  final static String INFO_DISPLAY_MODEL               = "infodisplaymodel";
  final static String ITEM_INFO_MODEL                  = "iteminfomodel";
  final static String ITEM_BOX_MODEL                   = "itemboxmodel";
  final static String ITEM_DISPLAY_MODEL               = "itemdisplaymodel";
  final static String ITEM_BORDER_MODEL                ="itembordermodel";
  final static String ITEM_TEXT_MODEL                  = "itemtextmodel";
  final static String ITEM_INTER_TEXT_MODEL            = "interactivetextmodel";
  final static String ITEM_INTER_GRAPHIC_MODEL         = "interactivegraphicmodel";
  final static String ITEM_STIMULUS_MODEL              = "itemstimulusmodel";
  final static String ITEM_STEM_MODEL                  = "itemstemmodel";
  final static String ITEM_PASSAGE_MODEL               = "itempassagemodel";
  final static String ITEM_GRAPHIC_MODEL               = "itemgraphicmodel";
  final static String ITEM_SOUND_MODEL                 = "itemsoundmodel";
  final static String ITEM_LINE_MODEL                  = "itemlinemodel";
  /**
   * The value is spelled "sentense", and so is DEFAULT_SENTENSE_MODEL. Correcting either spelling
   * would change the token and stop matching text that uses it.
   */
  final static String ITEM_SENT_MODEL                  = "itemsentensemodel";
  final static String ITEM_PARAGRAPH_MODEL             = "itemparagraphmodel";
  final static String ITEM_PANE_MODEL                  = "itempanemodel";
  final static String ITEM_MARGIN_MODEL                = "itemmarginmodel";
  final static String ITEM_INLINE_GRPHC_MODEL          = "inlinegraphicmodel";
  /**
   * This value is identical to STAND_ALONE_GRAPHIC_MODEL. Any test using equals on the string
   * accepts both names for the same token, so the two cannot be told apart by value.
   */
  final static String ITEM_STD_ALN_GRPHC_MODEL         = "standalonegraphicmodel";
  final static String ITEM_GRAPH_MODEL                 = "graphmodel";
  final static String ITEM_DIRECTION_MODEL             = "itemdirectionmodel";
  final static String ITEM_RESPONSE_MODEL              = "itemresponsemodel";
  final static String BASE_BOX_MODEL                   ="baseboxmodel";
  final static String ITEM_DIRECTION_BOX_MODEL         = "itemdirectionboxmodel";

  final static String ITEM_PANE_TEMPLATE               = "itempanetemplate";
  /**
   * The pane template values describe one, two or three panes and the direction of the split.
   * TOP_PERCENT and LEFT_PERCENT name the attributes that give split proportions as percentages.
   */
  final static String SINGLE_PANE_STR              = "singlepane";
  final static String TWO_PANE_TOP_BOTTOM_STR              = "twopanetopbottom";
  final static String TWO_PANE_LEFT_RIGHT_STR              = "twopaneleftright";
  final static String THREE_PANE_BOTTOM_SPLIT_STR              = "threepanebottomsplit";
  final static String THREE_PANE_TOP_SPLIT_STR              = "threepanetopsplit";
  final static String THREE_PANE_RIGHT_SPLIT_STR              = "threepanerightsplit";
  final static String THREE_PANE_LEFT_SPLIT_STR              = "threepaneleftsplit";
  final static String TOP_PERCENT  = "toppercentage";
  final static String LEFT_PERCENT = "leftpercentage";
  final static String ITEM_FONT                        = "itemfont";
  final static String BOLD                             = "bold";
  final static String PLAIN                            = "plain";
  final static String ITALIC                           = "italic";
  final static String BOLD_ITALIC                      = "bolditalic";

  final static String FONT_NAME                         = "fontname";
  final static String FONT_SIZE                         = "fontsize";
  final static String FONT_STYLE                        = "fontstyle";
  final static String FACE_NAME                         = "facename";

  final static String BORDER_MODEL                      = "bordermodel";
  final static String BORDER_TYPE                       = "bordertype";
  final static String TYPE_VAL                          = "typevalue";

  final static String BEVEL_LOWER                      = "bevellower";
  final static String BEVEL_RAISE                      = "bevelraise";
  final static String COMPOUND                         = "compound";
  /**
   * This is the word "empty", not the empty string. An attribute left blank does not equal it.
   */
  final static String EMPTY_STR                          = "empty";
  final static String ETCHED                           = "etched";
  final static String LINE                             = "line";

  final static String INC_STEM                                  = "incstem";
  final static String INC_STIMULUS                              = "incstimulus";
  final static String INC_RESPONSE                              = "incresp";
  final static String INC_DIRECTION                              = "incdir";
  final static String DIRECTION_TYPE                       = "directiontype";
  final static String FULL_SCREEN                       = "fullscreen";
  final static String POPUP_STR                            = "popup";

  final static String POINT_SPACING_STR             = "pointspacing";
  final static String LEFT_POINTS             = "leftpoints";
  final static String RIGHT_POINTS            = "rightpoints";
  final static String LEFT_MARGIN_PTS         = "leftmarginpoints";
  final static String RIGHT_MARGIN_PTS        = "rightmarginpoints";
  final static String PANE_SPACE_WIDTH        = "panespacewidth";
  final static String PANE_NUMBER             = "panenumber";
  final static String INCLUDE                 = "include";
  final static String BOTTOM_POINT_SPACING    = "bottompoints";
  final static String TOP_POINT_SPACING       = "toppoints";

  final static String CHOICE_LIST_MODEL      = "choicelistmodel";
  final static String UNSELECT_COLOR          = "unselectcolor";
  final static String SELECT_COLOR          = "selectcolor";
  final static String VARIABLE_CELL_HEIGHT    = "variablecellheight";
  final static String CHOICE_SHAPE              = "choiceshape";
  final static String CHOICE_MODEL              = "choicemodel";
  final static String MULTIPLE_CHOICE_MODEL     = "itemmultiplechoicemodel";
  final static String RIGHT_TICK                = "righttick";
  /**
   * This value contains a hyphen, and so does CELL_X_STR. These are among the few tokens here that
   * are not purely letters.
   */
  final static String CROSS_X_STR                 = "cross-x";
  final static String OVAL_STR                  = "oval";
  final static String SQUARE_STR                = "square";
  final static String CIRCLE_STR                = "circle";

  final static String DEFAULT_PARAGRAPH_MODEL   = "itemdefaultparagraphmodel";
  final static String DEFAULT_LINE_MODEL        = "itemdefaultlinemodel";
  final static String DEFAULT_SENTENSE_MODEL    = "itemdefaultsentensemodel";
  final static String DEFAULT_BOX_MODEL         = "itemdefaultboxmodel";

  final static String INDENT                    = "indent";
  final static String INDICATOR_POINT_GAP              = "indicatorpointgap";
  final static String CHOICE_LINE_SPACING       = "choicelinespacing";

  // AU Model
  final static String PAUSE_EVENT          = "pauseevent";
  final static String SOUND_EVENT          = "soundevent";
  final static String GRAPHIC_EVENT        = "graphicevent";
  final static String ITEM_EVENT        = "itemevent";
  final static String TEXT_EVENT        = "textevent";
  final static String PAUSE_TIME        = "pausetime";
  final static String DEFAULT_VOLUME    = "defaultvolume";
  final static String MEDIA_CONTROL     = "mediacontrol";
  final static String MEDIA_BUTTON      = "mediabutton";
  final static String MEDIA_ACTION      = "mediaaction";
  final static String STOP              = "stop";
  final static String RECORD            = "record";
  final static String CAPTION_MODEL     = "captionmodel";
  final static String MEDIA_VOLUME_CTL  = "mediavolumecontrol";
  final static String CONTROL_ACTION    = "controlaction";
  final static String VOLUME_SLIDER_STR    = "volumeslider";
  final static String VOLUME_ARROW_STR    = "volumearrow";
  final static String ITEM_MEDIA_SCRIPT_MODEL = "itemmediascriptmodel";

  final static String POSITION                = "position";
  final static String STEM                      = "stem";
  final static String STIMULUS                  = "stimulus";
  final static String RESPONSE                  = "response";

  final static String PARAPHRASE_MODEL          = "paraphrasemodel";
  final static String PARENT                    = "parent";
  final static String LINEAR                    = "linear";
  final static String BLOCK_TEXT_MODEL          = "blocktextmodel";
  final static String STRESSED_TEXT_1_MODEL     = "stressedtext1model";
  final static String STRESSED_TEXT_2_MODEL     = "stressedtext2model";
  final static String STRESSED_TEXT_3_MODEL     = "stressedtext3model";
  final static String EMPHASIS_MODEL            = "emphasismodel";

  //Item Level Zone Response Model
  final static String ITEM_ZONE_MODEL           = "itemzoneresponsemodel";
  final static String ZONE_ACTION               = "zoneaction";
  final static String OUTLINE_ZONE              = "outlinezone";
  final static String SHADE_ZONE                = "shadezone";
  final static String INVERT_ZONE               = "invertzone";

  //R_INSERT_TEXT_RESP_MODEL
  final static String INSERT_TEXT_MODEL         = "inserttextmodel";
  final static String LINE_SPACING_STR          = "linespacing";
  final static String LABEL_POINT_GAP                  = "labelpointgap";
  final static String INSERT_TEXT_RESP_MODEL    = "iteminserttextresponsemodel";

  //R_ORDER_MATCHING_RESP_MODEL
  final static String ITEM_ORDER_MATCH_RESP_MODEL  = "itemordermatchresponsemodel";
  final static String LABEL_MODEL                = "labelmodel";
  final static String TARGET_MODEL               = "targetmodel";
  final static String SOURCE_MODEL               = "sourcemodel";
  final static String TARGET_AREA_MODEL          = "targetareamodel";
  final static String SOURCE_AREA_MODEL          = "sourceareamodel";
  final static String APPEARANCE                 = "appearance";

  //ESSAY_RESP_MODEL
  final static String ESSAY_RESP_MODEL          = "extendedtextresponsemodel";
  final static String ESSAY_TOOLBAR_MODEL       = "extendedtexttoolbarmodel";
  final static String ESSAY_WORDCOUNT_MODEL     = "wordcountmodel";
  final static String CUT_BUTTON                = "cutbutton";
  final static String PASTE_BUTTON              = "pastebutton";
  /**
   * The name says undo only, but the value is "undoredobutton". UNDO further down is the plain
   * action token "undo".
   */
  final static String UNDO_BUTTON               = "undoredobutton";
  final static String COUNT_MODEL = "countmodel";

  //GRID_RESP_MODEL
  final static String HIDE_BUTTON  = "hidebutton";
  final static String BUTTON_MODEL = "buttonmodel";
  final static String PRESELECT_MODEL = "preselectmodel";
  final static String INVERT_STR  = "invert";
  final static String BORDER_STR  = "border";
  final static String GRAPHICMODEL = "graphicmodel";
  final static String DRAWMODEL = "drawmodel";
  final static String INSERT_SPOT_MODEL = "insertspotmodel";
  final static String BUTTON_LABEL = "buttonlabel";
  final static String BUTTON_ACTION = "buttonaction";
  final static String HIDE = "hide";
  final static String CUT = "cut";
  final static String PASTE = "paste";
  final static String UNDO = "undo";
  final static String INDICATOR_SHAPE = "indicatorshape";
  final static String SINGLE_SELECTION_INDICATOR_SHAPE = "singleselectionindicatorshape";
  final static String INDICATOR_ACTION = "indicatoraction";
  final static String CHECK_MARK_STR = "checkmark";

  //JUSTIFICATION
  final static String PANE_AREA = "panearea";
  final static String JUSTIFICATION = "justification";

  final static String SCIENCE_MATH_CONST_MODEL = "sciencemathconstantmodel";
  final static String NONBASE_LANGUAGE_MODEL = "nonbaselanguagemodel";
  final static String PUBLISHED_TITLE_MODEL = "publishedtitlemodel";

  // OUTERSPACE/BOX AND BOXHRZ/VERTICAL TYPES
  final static String ITEM_OUTER_SPACE_MODEL = "itemouterspacing";

  final static String VERTICAL_LINE_SPACING = "verticallinespacing";
  final static String VERTICAL_POINT_SPACING = "verticalpointspacing";
  final static String HORIZONTAL_POINT_SPACING = "horizontalpointspacing";
  final static String OUTER_BOX_MODEL = "outerboxmodel";
  final static String SIZE_TO_CONTENT = "sizetocontent";

  final static String COMP_VERT_ALIGN_TYPE = "componentverticalalignmenttype";
  final static String INTER_COMPONENT_SPACING = "intercomponentspacing";
  final static String STATUS_BAR = "statusbar";

  //RENDERING REQUIREMENTS
  final static String DEFAULT_PANE_MODEL         = "defaultpanemodel";
  /**
   * This is the same string as ITEM_STD_ALN_GRPHC_MODEL. Changing one without the other makes them
   * two different tokens.
   */
  final static String STAND_ALONE_GRAPHIC_MODEL = "standalonegraphicmodel";
  final static String IN_PANE_SEQUENCE_NUMBER   = "inpanesequencenumber";
  final static String SCRIPT_EVENT = "scriptevent";

  final static String ITEM_STEM_BOX_MODEL = "itemstemboxmodel";
  final static String ITEM_STIMULUS_BOX_MODEL = "itemstimulusboxmodel";
  final static String ITEM_RESPONSE_BOX_MODEL = "itemresponseboxmodel";
  final static String UNDER_LINE_MODEL = "underlinemodel";

  final static String STANDARD = "standard";
  final static String LOWER = "lower";
  final static String CHOICE_POINT_GAP = "choicepointgap";

  final static String VERTICAL_LAYOUT_STR = "verticallayout";
  final static String HORIZONTAL_LAYOUT_STR = "horizontallayout";
  final static String TABULAR_LAYOUT_STR = "tabularlayout";
  final static String COLUMNAR_LAYOUT_STR = "columnarlayout";
  final static String REFERENCED_TERM_MODEL = "referencedtermmodel";
  final static String ITEM_TYPE_DIR_MODEL = "itemtypedirectionmodel";
  /**
   * The follow-up model tokens use "responsefollowup" rather than the "post response" wording of
   * the constant names.
   */
  final static String POST_RESPONSE_MODEL = "responsefollowupmodel";
  final static String POST_RESPONSE_BOX_MODEL = "responsefollowupboxmodel";
  final static String RESPONSE_DIRECTION_MODEL = "responsedirectionmodel";

  final static String FONT_ARIAL                = "arial";
  final static String FONT_ARIAL_BLACK          = "arialblack";
  final static String FONT_TIMES_NEW_ROMAN      = "timesnewroman";
  final static String FONT_COURIER              = "courier";
  final static String FONT_GEORGIA              = "georgia";
  final static String FONT_VERDANA              = "verdana";
  final static String FONT_COMIC_SANS_SERIF      = "comicsansserif";
  final static String FONT_ANDALE_MONO          = "andalemono";
  final static String FONT_TREBUCHET            = "trebuchet";
  final static String FONT_IMPACT               = "impact";
  final static String FONT_SIM_SUN              = "simsun";
  final static String FONT_MS_GOTHIC            = "msgothic";
  final static String FONT_MS_MINCHO            = "msmincho";
  final static String FONT_ARIAL_UNICODE_MS     = "arialunicodems";
  final static String TABLE_GRID_RESP_MODEL = "itemtablegridresponsemodel";
  final static String HEADER_ROW_MODEL = "headerrowmodel";
  final static String HEADER_COLUMN_MODEL = "headercolumnmodel";
  final static String MIN_RESP_CELL_WIDTH = "minimumresponsecellwidth";
  final static String MIN_HEADER_CELL_WIDTH = "minimumheadercellwidth";
  final static String TABLE_GRID_CHOICE_MODEL = "tablegridchoicemodel";
  final static String TABLE_GRID_INDICATOR_SHAPE = "tablegridindicatorshape";
  final static String CELL_OVAL = "celloval";
  final static String CELL_EMPTY = "cellempty";
  final static String CELL_X_STR = "cell-x";
  final static String CELL_CHECK_MARK_STR = "cellcheckmark";
  final static String CELL_FILL_STR = "cellfill";
  final static String HEADER_ROW_PLACEMENT = "headerrowplacement";
  final static String HEADER_COLUMN_PLACEMENT = "headercolumnplacement";
  final static String INHERIT = "inherit";
  /**
   * The value is the bare word "override", and INHERIT is "inherit". Both are short enough to
   * match other attributes if compared outside their own context.
   */
  final static String SET_DISPLAY_OVERRIDE = "override";
  final static String SET_DISPLAY_MODEL = "setdisplaymodel";
  final static String ZONE_SELECTION_ACTION = "zoneselectionaction";
  final static String SELECTABLE_ZONE_OUTLINE = "selectablezoneoutline";
  final static String ZONE_LABEL_MODEL = "zonelabelmodel";
  final static String GLOSSARY_BOX_MODEL = "glossaryboxmodel";
  final static String FOOTNOTE_BOX_MODEL = "footnoteboxmodel";

  final static String TITLE_TEXT  = "titletext";
  final static String ATTRIBUTION_MODEL  = "attributionmodel";
  final static String TITLE_MODEL = "titlemodel";
  final static String MANDATORY_CREDIT_LINE_MODEL = "mandatorycreditlinemodel";
  final static String EXPLANATORY_TEXT_MODEL = "explanatorytextmodel";

  final static String MINIMUM_SOURCE_CELL_WIDTH = "minimumsourcecellwidth";

  // TABLE_RESPONSE_MODEL TOKENS
  final static String HEADER_CELL_MODEL = "headercellmodel";
  final static String CELL_MODEL = "cellmodel";
  final static String PREFILLED_CELL_MODEL = "prefilledcellmodel";
  final static String MINIMUM_TARGET_CELL_WIDTH = "minimumtargetcellwidth";
  final static String HORIZONTAL_CELL_GAP = "horizontalcellgap";
  final static String VERTICAL_CELL_GAP = "verticalcellgap";
  final static String GAP = "gap";
  final static String SOURCE_CELL_MODEL = "sourcecellmodel";
  final static String TARGET_CELL_MODEL = "targetcellmodel";

  //INLINE VARIABLE
  final static String INLINE_VARIABLE_MODEL = "inlinevariablemodel";
  // COMPLEX TABLE RESPONSE MODEL
  final static String COMPLEX_TABLE_RESPONSE_MODEL = "itemcomplextableresponsemodel";
  final static String COMPLEX_TARGET_AREA_MODEL = "complextargetareamodel";
  final static String COMPLEX_TARGET_CELL_MODEL = "complextargetcellmodel";
  final static String MIN_COMPLEX_HEADER_CELL_WIDTH = "minimumcomplexheadercellwidth";
  final static String MINIMUM_COMPLEX_TARGET_CELL_WIDTH = "minimumcomplextargetcellwidth";

  final static String PARAPHRASE_OUTER_SPACING =  "paraphraseouterspacing";
  final static String TRANSPARENT =  "transparent";
  final static String AUDIO_RESPONSE_MODEL         = "itemaudioresponsemodel";

  final static String RESPONSE_TIME_MODEL = "responsetimeinfomodel";
  final static String TIMER_DISPLAY_MODEL = "timerdisplayappletmodel";
  final static String TIME_LABEL_MODEL = "timelabelmodel";
  final static String TIME_INFO_MODEL = "timeinfomodel";
  final static String DISPLAY = "display";
  final static String DISPLAY_TIME_POINT_GAP = "displaytimepointgap";
  final static String TIME_TYPE = "timetype";
  /**
   * This value contains an underscore, unlike the other multi-word tokens, which run their words
   * together.
   */
  final static String RECORD_TIME = "record_time";
  final static String TEXT_FOR_APPLET = "textforapplet";
  final static String HOUR_PLACEHOLDER_MODEL = "hourplaceholdermodel";
  final static String MINUTE_PLACEHOLDER_MODEL = "minuteplaceholdermodel";
  final static String SECOND_PLACEHOLDER_MODEL = "secondplaceholdermodel";
  final static String UNIT_SEPARATOR = "unitseparator";
  final static String SINGULAR_TEXT = "singulartext";
  final static String PLURAL_TEXT = "pluraltext";
  final static String COUNTER = "counter";
  final static String UP = "up";
  final static String DOWN = "down";
  final static String NA = "na";
  /**
   * COLON is punctuation, not a word token. It is the only value here that is not letters.
   */
  final static String COLON = ":";
  final static String ITEM_RESP_REQ_MODEL  = "itemresponserequirementmodel";
  final static String BULLET_SHAPE = "bulletshape";
  final static String BULLET = "bullet";


}
