package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Shared tag, attribute and value names for the XML builder, plus numeric tokens. The interface is
 * package-private, so only classes in this package can use it. Every field is implicitly public,
 * static and final, even where a modifier is left off. Since they are all compile-time constants,
 * their values are copied into each class that reads them. After changing a value, recompile every
 * user in the package, or old copies stay in use.
 */
interface XMLTokens
{
  /**
   * The tool action values are all lowercase with no separators, for example
   * "replayrecordedaudio".
   */
  public final static String REPLAY_STR               = "replay";
  public final static String REPLAY_RECORDED_AUDIO_STR    = "replayrecordedaudio";
  public final static String ADJUST_VOLUME_STR        = "adjustvolume";
  public final static String VIEW_TEXT_STR            = "viewtext";
  public final static String OK_STR                   = "ok";
  public final static String REFERENCE_STR            = "reference";
  public final static String VOLUME_CONTROL_STR       = "volumecontrol";
  public final static String QUIT_TEST_STR            = "quittest";
  public final static String QUIT_WITH_SAVE_STR       = "quitwithsave";
  public final static String NEXT_STR                 = "next";
  public final static String CONFIRM_STR              = "confirm";
  public final static String PREVIOUS_STR             = "previous";
  public final static String CALCULATOR_STR           = "calculator";
  public final static String ERASE_STR                = "erase";
  public final static String MARK_STR                 = "mark";
  public final static String REVIEW_STR               = "review";
  public final static String TIME_STR                 = "time";
  public final static String EXIT_SECTION_STR         = "exitsection";


  /**
   * The value uses an underscore like most multi-word values here, but the tool action values
   * above use none ("quittest", "exitsection"). Check which style an element uses before adding to
   * it.
   */
  public final static String TOOL_DESCRIPTION         = "tool_description";

  /** For Item Help */
  static final String TOOL_HELP                       = "tool_help";

  static final String ITEM_HELP                       = "item_help";
  /** For cloze item answer focus setting */
  public final static String FOCUS_START              = "focus_start";
  public final static String FOCUS_ID                 = "focus_id";
  public final static String FOCUS_IDREF              = "focus_idref";

  //** For Scale */
  public final static String SCALE_DIAMETER             = "scale_diameter";
  public final static String SCALE_HEIGHT               = "scale_height";
  public final static String SCALE_WIDTH                = "scale_width";
  public final static String SCALE_TIC                  = "scale_tic";
  public final static String SCALE_TICS                 = "scale_tics";
  public final static String FULL_CIRCLE_SCALE_STR      = "circle_scale";
  /**
   * A hyphen joins "semi" and "circle" here, while underscores join the other words. Keep both as
   * written.
   */
  public final static String SEMI_CIRCLE_SCALE_STR      = "semi-circle_scale";
  public final static String VERTICAL_SCALE_STR         = "straight_vertical_scale";
  public final static String HORIZONTAL_SCALE_STR       = "straight_horizontal_scale";
  public final static String SCALE_SHAPE                = "scale_shape";
  public final static String LABEL_ORIENTATION          = "label_orientation";
  /**
   * "vertical" and "horizontal" differ from VERTICAL_BAR and HORIZONTAL_BAR below ("verticalbar",
   * "horizontalbar"). The two pairs are not interchangeable.
   */
  public final static String VERTICAL_TYPE              = "vertical";
  public final static String HORIZONTAL_TYPE            = "horizontal";
  public final static String CHOICE_INDICATOR           = "choice_indicator";
  public final static String RIGHT_ARROW                = "right_arrow";
  public final static String LEFT_ARROW                 = "left_arrow";
  public final static String TOP_ARROW                  = "top_arrow";
  public final static String BOTTOM_ARROW               = "bottom_arrow";
  public final static String TIC_SIZE                   = "tic_size";
  public final static String LARGE                      = "large";
  public final static String MEDIUM                     = "medium";
  public final static String SMALL                      = "small";
  public final static String SCALE_STR                  = "scale";
  public final static String SCALE_CHOICE_LIST          = "scale_choice_list";
  /**
   * The value is "movable_bar_information", without the "e" that the constant name has. Input must
   * use the value's spelling.
   */
  public final static String MOVEABLE_BAR_INFO          = "movable_bar_information";
  //** For Scale */

  //** For HistoBar */
  public final static String DOCUMENT                   = "#document";
  /**
   * The bar-histogram names join "bar" and "histogram" with a hyphen, and the remaining words with
   * underscores.
   */
  public final static String BAR_HISTOGRAM_CHART        = "bar-histogram_chart";
  public final static String INDICATOR_GRAPHIC          = "indicator_graphic";
  public final static String BAR_HISTOGRAM_BARS         = "bar-histogram_bars";
  public final static String BAR_HISTOGRAM_TICS         = "bar-histogram_tics";
  public final static String BAR_AXIS_LABEL             = "bar_axis_label";
  public final static String BAR_HISTOGRAM_BAR          = "bar-histogram_bar";
  public final static String BAR_SPACING                = "bar_spacing";
  public final static String BAR_WIDTH                  = "bar_width";
  public final static String BAR_ORIENTATION            = "bar_orientation";
  public final static String HORIZONTAL_BAR             = "horizontalbar";
  public final static String VERTICAL_BAR               = "verticalbar";
  public final static String LABEL_JUSTIFICATION        = "label_justification";
  public final static String BAR_SIZE                   = "bar_size";
  public final static String KEY_SIZE                   = "key_size";
  public final static String BAR_HISTOGRAM_TIC          = "bar-histogram_tic";
  public final static String TIC_AXIS_LABEL             = "tic_axis_label";
  public final static String TIC_SPACING                = "tic_spacing";
  public final static String SHOW_REFERENCE_LINES       = "show_reference_lines";
  public final static String VISIBLE                    = "visible";
  public final static String BAR_HISTOGRAM_CHOICE_LIST  = "bar-histogram_choice_list";
  //** For HistoBar */

  public final static String BAR_HISTOGRAM_STR          = "bar_histogram";
  public final static String CHART_DATA                 ="chart_data";
  public final static String BARHISTOGRAM_STR           = "barhistogram";
  public final static String ITEM_SEQUENCE_NUMBER       = "item_sequence_number";
  public final static String CLOZE_PLACEHOLDER          = "cloze_placeholder";
  public final static String CLOZE_STR                  = "cloze";
  public final static String SCORE_CODE                 = "score_code";
  public final static String SCORE_CODE_NUMBER          = "score_code_number";
  public final static String SCORE_CODE_WEIGHT          = "score_code_weight";
  public final static String SCORE_CODE_RANGE_MAX       = "score_code_range_max";
  public final static String SCORE_CODE_RANGE_MIN       = "score_code_range_min";
  public final static String OFF_TOPIC_CODES            = "off_topic_codes";
  public final static String MATH                       = "math";
  public final static String INLINE_STEM_CHOICE         = "inline_stem_choice";
  /**
   * The constants from here on are declared as "public final static". The interface already makes
   * them so, which keeps them the same as TOOL_HELP and ITEM_HELP that omit the modifier.
   */
  public final static String LABELED_LIST        = "labeled_list";
  public final static String STEM_ENDING                = "stem_ending";
  public final static String TERM_SEPARATOR       = "term_separator";
  public final static String ANALOGY                    = "analogy";
  public final static String ANTONYM                    = "antonym";
  public final static String SENTENCE_COMPLETION        = "sentence_completion";
  public final static String DATA_SUFFICIENCY_LIST      = "data_sufficiency_list";
  public final static String DATA_SUFFICIENCY_STATEMENT = "data_sufficiency_statement";
  public final static String TWO_QUANTITIES             = "two_quantities";
  public final static String QUANTITY_A                 = "quantity_a";
  public final static String QUANTITY_B                 = "quantity_b";
  public final static String SEQUENCE_ID                = "sequence_id";
  /**
   * "normal" is the only plain value here, separate from the size values LARGE, MEDIUM and SMALL.
   */
  public final static String NORMAL_STR                 = "normal";
  public final static String BASELINE_POS               = "baseline_position";
  public final static String NUMERIC_ENTRY              = "numeric_entry";
  public final static String NUMERIC_ENTRY_PARAGRAPH    = "numeric_entry_paragraph";
  public final static String FRACTION_NUMERIC_RESPONSE  = "fraction_numeric_response";
  public final static String FRACTION_ENTRY             = "fraction_entry";
  public final static String FRACTION_STR               = "fraction";
  public final static String BLOCK                      = "block";
  public final static String INLINE                     = "inline";
  public final static String PRE_PREP_DIRECTION         = "preparation_direction";
  /**
   * The value is "preparation_follow-up", which has a hyphen and no "post", unlike the constant
   * name.
   */
  public final static String POST_PREP_DIRECTION        = "preparation_follow-up";
  public final static String REVIEW_TITLE               = "review_title";
  public final static String REVIEW_DIR                 = "review_direction";
  public final static String REVIEW_SECTION             = "review_section";
  public final static String REVIEW_ITEM_NUMBER         = "review_item_number";
  public final static String REVIEW_ITEM_PARAPHRASE     = "review_item_paraphrase";
  public final static String REVIEW_STATUS              = "review_status";
  public final static String REVIEW_MARKED              = "review_marked";
  public final static String REVIEW_HEADER              = "review_header";
  public final static String REVIEW_ITEM_STATUS         = "review_item_status";
  public final static String REVIEW_STATUS_ANSWERED     = "review_status_answered";
  public final static String REVIEW_STATUS_INCOMPLETE   = "review_status_incomplete";
  public final static String REVIEW_STATUS_SEEN         = "review_status_seen";
  public final static String REVIEW_STATUS_UNSEEN       = "review_status_unseen";
  public final static String REVIEW_STATUS_MARKED       = "review_status_marked";
  public final static String REVIEW_STATUS_UNMARKED     = "review_status_unmarked";
  public final static String REVIEW_SCORE               = "review_score";
  public final static String REVIEW_SCORE_CORRECT       = "review_score_correct";
  public final static String REVIEW_SCORE_INCORRECT     = "review_score_incorrect";
  public final static String REVIEW_STATUS_TEXT         = "review_status_text";
  public final static String REVIEW_SCORE_OMIT          = "review_score_omit";
  public final static String REVIEW_SCORE_UNSEEN        = "review_score_unseen";
  public final static String REVIEW_SCORE_TEXT          = "review_score_text";
  public final static String PARAPHRASE_STR             = "paraphrase";
  public final static String TOOL_GRAPHIC                 = "tool_graphic";
  public final static String SIMPLE_TITLE               = "simple_title";
  public final static String SORT_GRAPHICS              = "sort_graphics";
  public final static String SORT_UP                    = "sort_up";
  public final static String SORT_DOWN                  = "sort_down";
  // Inline Choice item
  public final static String INLINE_CHOICE_PASSAGE      = "inline_choice_passage";
  public final static String INLINE_CHOICE_PARAGRAPH    = "inline_choice_paragraph";
  public final static String INLINE_CHOICE_LIST         = "inline_choice_list";
  public final static String INLINE_CHOICES             = "inlinechoices";
  public final static String STRESSED_TEXT_3            = "stressed_text_3";
  public final static String COLUMNAR_CHOICE_LIST       = "columnar_choice_list";
  public final static String COLUMNS                    = "columns";
  public final static String CHOICE_ROW                 = "choice_row";
  public final static String COLUMN_NAME                = "column_name";
  public final static String ALIGN_CHARACTER            = "align_character";
  public final static String COLUMN_ALIGN               = "column_align";
  public final static String NAME_ALIGN                 = "name_align";
  public final static String ALIGN                      = "align";
  public final static String COMPOSE_CLUSTER_PHRASE               = "compose_cluster_phrase";
  public final static String COMPOSE_CLUSTER_PHRASE_SINGLE        = "compose_cluster_phrase_single";
  public final static String COMPOSE_CLUSTER_PHRASE_DOUBLE        = "compose_cluster_phrase_double";
  public final static String COMPOSE_CLUSTER_PHRASE_RANGE         = "compose_cluster_phrase_range";
  public final static String COMPOSE_CLUSTER_PHRASE_ENUM          = "compose_cluster_phrase_enumeration";
  public final static String COMPOSE_CLUSTER_PHRASE_VALUE         = "compose_cluster_phrase_value";
  public final static String CLUSTER_EMPHASIS                     = "cluster_emphasis";
  public final static String CONNECTIVE                           = "connective";
  public final static String TERMINAL_CONNECTIVE                  = "terminal_connective";
  public final static String SPACE                                = "space";
  public final static String SIZE                                 = "size";
  public final static String UNITS                                = "units";
  public final static String PIXELS                               = "pixels";
  public final static String POINTS                               = "points";
  public final static String NON_BRK_SPACE                        = "nonbreakspace";
  //Standalone Statement
  public final static String STANDALONE_STATEMENT                 = "standalone_statement";
  /**
   * "numberofreviewtables" and "innertablespace" use no separators, unlike the review values
   * above, which use underscores.
   */
  public final static String NUMBER_OF_REVIEW_TABLES                   = "numberofreviewtables";
  public final static String INNER_TABLE_SPACE                         =  "innertablespace";

  public final static String HTML_DATA				 		     = "html_data";

  public final static String RESPONSE_CAPTURE_ALLOWED         = "response_capture_allowed";

  public final static String VOICE                                = "voice";
  public final static String GENDER                               = "gender";
  /**
   * These gender values hold no "gender" prefix. They are only the voice role names.
   */
  public final static String GENDER_TESTING_VOICE                 = "testing_voice";
  public final static String GENDER_DIRECTIONS_VOICE              = "directions_voice";
  public final static String GENDER_ANSWERS_CHOICE_VOICE          = "answers_choice_voice";
  public final static String SAY_AS                               = "say_as";
  /**
   * "interpret-as" and "spell-as" (VOICE_SPELL_AS) use hyphens, unlike SAY_AS's "say_as".
   */
  public final static String INTERPRET_AS                         = "interpret-as";
  public final static String VOICE_EMPHASIS                       = "voice_emphasis";
  /**
   * The bare value "level" is shared by no other constant here. It is the one name these emphasis
   * settings are stored under.
   */
  public final static String EMPHASIS_LEVEL                       = "level";
  public final static String VOICE_STRONG                         = "strong";
  public final static String VOICE_MODERATE                       = "moderate";
  public final static String VOICE_LOW                            = "low";
  public final static String VOICE_PAUSE                          = "voice_pause";
  /**
   * This has the same value, "time", as TIME_STR. A lookup by value alone cannot tell the two
   * apart, so the surrounding element must decide which one is meant.
   */
  public final static String VOICE_BREAK_TIME                     = "time";
  public final static String EXPLANATORY_VOICE_TEXT               = "explanatory_voice_text";
  public final static String TONE                                 = "tone";
  public final static String TONE_TYPE                            = "tone_type";
  public final static String PARAGRAPH_TONE                       = "paragraph_tone";
  public final static String SENTENCE_TONE                        = "sentence_tone";
  public final static String VOICE_GRAPHIC_TEXT                   = "voice_graphic_text";
  public final static String VOICE_CHOICE_TEXT                    = "voice_choice_text";
  public final static String CHOICE_SELECTED_TEXT                 = "choice_selected_text";
  public final static String CHOICE_UNSELECTED_TEXT               = "choice_unselected_text";
  /**
   * The value puts "id" before "value" ("choice_id_value"), the reverse of the constant name.
   */
  public final static String CHOICE_VALUE_ID                      = "choice_id_value";
  public final static String BOOKMARK                             = "bookmark";
  public final static String VOICE_SPELL_AS                       = "spell-as";

  public static final String PREPARATION_TIMER                    = "preparation_timer";
  public static final String NAVIGATION_MARKER                    = "navigation_marker";
  public static final String SCORE_NAME                           = "score_name";
  public static final String DICTIONARY					= "dictionary";
  public static final String DICTIONARY_ENTRY 		= "dictionary_entry";
  public static final String DICTIONARY_TERM			= "dictionary_term";
  public static final String DICTIONARY_DEF			= "dictionary_definition";
  /**
   * The value is spelled "pronunciation", while PRONOUNCIATION_MODEL's value is
   * "pronounciationmodel". Go by each value as written, not by how the names look alike.
   */
  public static final String PRONOUNCIATION			= "pronunciation";
  public static final String PART_OF_SPEECH			= "part_of_speech";
  /**
   * The dictionary model values ("dictionarymodel", "termmodel" and the rest) have no separators,
   * while the dictionary element values use underscores.
   */
  public static final String DICTIONARY_MODEL      	= "dictionarymodel";
  public static final String DICTIONARYTERM_MODEL     = "termmodel";
  public static final String PRONOUNCIATION_MODEL     = "pronounciationmodel";
  public static final String PART_OF_SPEECH_MODEL     = "partofspeechmodel";

  /**
   * The single and multiple numeric response map names differ only in the "multiple_" prefix. The
   * same holds for the entry position names below.
   */
  public static final String NUMERIC_RESPONSE_MAP   = "numeric_response_map";
  public static final String MULTIPLE_NUMERIC_RESPONSE_MAP   = "multiple_numeric_response_map";

  public final static String NUMERIC_ENTRY_POSITION = "numeric_entry_position";
  public final static String MULTIPLE_NUMERIC_ENTRY_POSITION = "multiple_numeric_entry_position";

  public static final String REUSE_TARGETS= "reuse_targets";

  public static final String THUMB_NAIL_SIZE = "thumbnail_size";
  public static final String MAX_ZOOM_LEVEL = "max_zoom_level";
  
  /**
   * COMPOSITE_SUM_KEYSET contains SUM_KEYSET as a suffix. A check by suffix or substring would
   * match both, so compare whole values.
   */
  public static final String COMPOSITE_SUM_KEYSET = "composite_sum_keyset";
  public static final String SUM_KEYSET = "sum_keyset";
  public static final String KEY_WEIGHT = "key_weight";
  public static final String PART_ID_REF = "part_id_ref";
  public static final String PART_MULTIPLIER = "part_multiplier";

  public static final String STANDALONE_QUOTE = "standalone_quote";
  public static final String ASSOCIABLE_CHOICE_LIST = "associable_choice_list";
  public static final String ASSOCIABLE_CHOICE = "associable_choice";

  /**
   * The integer tokens start at 3001 and rise, with gaps where no constant is defined. Each value
   * listed is used once, so a token number identifies exactly one constant. A new token should
   * take an unused number so it keeps that one-to-one mapping.
   */
  static final int IN_PANE_SEQUENCE_NUMBER_TOK  = 3001;
  static final int ITEM_DIRECTION_BOX_MODEL_TOK = 3003;
  static final int DEFAULT_PANE_MODEL_TOK       = 3004;
  static final int STAND_ALONE_GRAPHIC_MODEL_TOK = 3005;
  static final int COMP_VERT_ALIGN_TYPE_TOK     = 3006;
  static final int INTER_COMPONENT_SPACING_TOK  = 3007;
  static final int STATUS_BAR_TOK               = 3008;
  static final int SIZE_TO_CONTENT_TOK          = 3009;
  static final int OUTER_BOX_MODEL_TOK          = 3010;
  static final int VERTICAL_LINE_SPACING_TOK    = 3011;
  static final int VERTICAL_POINT_SPACING_TOK   = 3012;
  static final int HORIZONTAL_POINT_SPACING_TOK = 3013;
  static final int ITEM_PARAGRAPH_MODEL_TOK     = 3014;
  static final int PANE_AREA_TOK                = 3015;
  static final int INSERT_TEXT_RESP_MODEL_TOK   = 3017;
  static final int APPEARANCE_TOK               = 3018;
  static final int LINE_SPACING_TOK             = 3019;
  static final int LABEL_POINT_GAP_TOK          = 3020;
  static final int ITEM_ORDER_MATCH_RESP_MODEL_TOK = 3021;
  static final int LABEL_MODEL_TOK              = 3022;
  static final int TARGET_MODEL_TOK             = 3023;
  static final int SOURCE_MODEL_TOK             = 3024;
  static final int TARGET_AREA_MODEL_TOK        = 3025;
  static final int SOURCE_AREA_MODEL_TOK        = 3026;
  static final int INSERT_TEXT_MODEL_TOK        = 3027;
  static final int EMPHASIS_MODEL_TOK           = 3028;
  static final int STRESSED_TEXT_1_MODEL_TOK    = 3029;
  static final int STRESSED_TEXT_2_MODEL_TOK    = 3030;
  static final int BLOCK_TEXT_MODEL_TOK         = 3031;
  static final int LINEAR_TOK                   = 3032;
  static final int PARAPHRASE_MODEL_TOK         = 3033;
  static final int PARENT_TOK                   = 3034;
  static final int RESPONSE_TOK                 = 3035;
  static final int STEM_TOK                     = 3036;
  static final int STIMULUS_TOK                 = 3037;


  static final int POSITION_TOK                 = 3039;

  // For MediaContent
  static final int ITEM_MEDIA_SCRIPT_MODEL_TOK  = 3040;
  static final int MEDIA_BUTTON_TOK             = 3042;
  static final int MEDIA_ACTION_TOK             = 3043;
  static final int STOP_TOK                     = 3045;
  static final int RECORD_TOK                   = 3046;
  static final int CAPTION_MODEL_TOK            = 3047;
  static final int MEDIA_VOLUME_CTL_TOK         = 3048;
  static final int CONTROL_ACTION_TOK           = 3049;
  static final int VOLUME_SLIDER_TOK            = 3050;
  static final int VOLUME_ARROW_TOK             = 3051;
  static final int MEDIA_CONTROL_TOK            = 3052;

  // for ItemScript
  static final int ITEM_RESPONSE_MODEL_TOK      = 3053;
  static final int ITEM_STIMULUS_MODEL_TOK      = 3054;
  static final int ITEM_STEM_MODEL_TOK          = 3055;

  static final int DEFAULT_VOLUME_TOK           = 3056;
  static final int PAUSE_TIME_TOK               = 3057;
  static final int PAUSE_EVENT_TOK              = 3058;
  static final int SOUND_EVENT_TOK              = 3059;
  static final int GRAPHIC_EVENT_TOK            = 3060;
  static final int ITEM_EVENT_TOK               = 3061;
  static final int TEXT_EVENT_TOK               = 3062;
  static final int INDICATOR_POINT_GAP_TOK      = 3063;
  static final int CHOICE_LINE_SPACING_TOK      = 3064;
  static final int DEFAULT_BOX_MODEL_TOK        = 3065;
  static final int INDENT_TOK                   = 3066;
  static final int DEFAULT_PARAGRAPH_MODEL_TOK  = 3067;
  static final int DEFAULT_LINE_MODEL_TOK       = 3068;
  static final int DEFAULT_SENTENSE_MODEL_TOK   = 3069;
  static final int ITEM_TEXT_MODEL_TOK          = 3070;
  static final int RIGHT_TICK_TOK               = 3071;

  static final int CROSS_X_TOK                  = 3073;

  static final int OVAL_TOK                     = 3075;
  static final int SQUARE_TOK                   = 3076;
  static final int CIRCLE_TOK                   = 3077;
  static final int UNSELECT_COLOR_TOK           = 3078;
  static final int SELECT_COLOR_TOK             = 3079;

  /**
   * CHOICE_SHAPE_TOK sits at 3081. The shapes listed just above it (OVAL, SQUARE, CIRCLE) are 3075
   * to 3077.
   */
  static final int CHOICE_SHAPE_TOK                = 3081;

  /**
   * This name differs from SELECT_COLOR_TOK, and so does its number, 3082 against 3079. Code that
   * compares against one will not match the other.
   */
  static final int SECLECT_COLOR_TOK            = 3082;
  static final int CHOICE_MODEL_TOK             = 3083;
  static final int MULTIPLE_CHOICE_MODEL_TOK    = 3084;
  static final int CHOICE_LIST_MODEL_TOK        = 3085;

  static final int BOTTOM_POINT_SPACING_TOK      = 3088;
  static final int TOP_POINT_SPACING_TOK         = 3089;
  static final int BASE_BOX_MODEL_TOK            = 3090;
  static final int ITEM_PANE_MODEL_TOK           = 3091;
  static final int INCLUDE_TOK                   = 3092;
  static final int PANE_NUMBER_TOK                = 3093;
  static final int PANE_SPACE_WIDTH_TOK                 = 3094;

  static final int ITEM_DISPLAY_MODEL_TOK         = 3097;
  static final int ITEM_BOX_MODEL_TOK             = 3098;
  static final int FONT_NAME_TOK                  = 3099;

  /**
   * The color names BLUE_TOK through BLACK_TOK take consecutive numbers from 3106 to 3118.
   * RED_VAL_TOK comes at 3119, and GREEN_VAL_TOK and BLUE_VAL_TOK come later at 3150 and 3151.
   */
  static final int BACK_COLOR_TOK                = 3100;
  static final int FORE_COLOR_TOK                = 3101;
  static final int COLOR_TOK                     = 3102;
  static final int COLORSET_TOK                  = 3103;
  static final int COLOR_VAL_TOK                 = 3104;
  static final int COLOR_RGB_TOK                 = 3105;
  static final int BLUE_TOK                      = 3106;
  static final int CYAN_TOK                      = 3107;
  static final int DARKGRAY_TOK                  = 3108;
  static final int GREY_TOK                      = 3109;
  static final int GREEN_TOK                     = 3110;
  static final int LIGHTGRAY_TOK                 = 3111;
  static final int MAGENTA_TOK                   = 3112;
  static final int ORANGE_TOK                    = 3113;
  static final int PINK_TOK                      = 3114;
  static final int RED_TOK                       = 3115;
  static final int WHITE_TOK                     = 3116;
  static final int YELLOW_TOK                    = 3117;
  static final int BLACK_TOK                     = 3118;
  static final int RED_VAL_TOK                   = 3119;
  static final int ALIGNMENT_TOK                 = 3120;
  static final int VERTICAL_SCROLL_TOK           = 3121;
  static final int TOP_LINE_SPACING_TOK          = 3122;
  static final int BOTTOM_LINE_SPACING_TOK       = 3123;
  static final int HORIZONTAL_SCROLL_TOK         = 3124;
  static final int VERT_LINE_SPACING_TOK         = 3125;
  static final int VERTICAL_ALIGN_TOK            = 3126;
  static final int HORIZ_ALIGN_TOK               = 3127;
  static final int HRZ_ALIGN_TYPE_TOK            = 3128;
  static final int HRZ_TYPE_TOK                  = 3129;
  static final int VER_ALIGN_TYPE_TOK            = 3130;
  static final int VER_TYP_VAR_TOK               = 3131;
  /**
   * TOP_PERCENT_TOK and LEFT_PERCENT_TOK jump from 3131 to 3139, leaving 3132 to 3138 unused.
   */
  static final int TOP_PERCENT_TOK               = 3139;
  static final int LEFT_PERCENT_TOK              = 3140;


  /**
   * The pane layout tokens run consecutively from 3141 to 3148. They are a single pane, two
   * two-pane splits and four three-pane splits.
   */
  static final int ITEM_PANE_TEMPLATE_TOK          = 3141;
  static final int SINGLE_PANE_TOK                 = 3142;
  static final int TWO_PANE_TOP_BOTTOM_TOK         = 3143;
  static final int TWO_PANE_LEFT_RIGHT_TOK         = 3144;
  static final int THREE_PANE_BOTTOM_SPLIT_TOK     = 3145;
  static final int THREE_PANE_TOP_SPLIT_TOK        = 3146;
  static final int THREE_PANE_RIGHT_SPLIT_TOK      = 3147;
  static final int THREE_PANE_LEFT_SPLIT_TOK       = 3148;

  static final int GREEN_VAL_TOK                 = 3150;
  static final int BLUE_VAL_TOK                  = 3151;
  static final int ITEM_FONT_TOK                 = 3152;
  /**
   * The style tokens run 3153 to 3156 in the order bold, plain, italic, bold-italic.
   */
  static final int BOLD_TOK                      = 3153;
  static final int PLAIN_TOK                     = 3154;
  static final int ITALIC_TOK                    = 3155;
  static final int BOLD_ITALIC_TOK               = 3156;
  static final int FACE_NAME_TOK                 = 3157;
  static final int FONT_SIZE_TOK                 = 3158;
  static final int FONT_STYLE_TOK                = 3159;

  static final int BORDER_MODEL_TOK           = 3161;
  static final int BORDER_TYPE_TOK            = 3162;
  static final int TYPE_VAL_TOK               = 3163;
  /**
   * The border type tokens run 3164 to 3169 in alphabetical order of their names.
   */
  static final int BEVEL_LOWER_TOK            = 3164;
  static final int BEVEL_RAISE_TOK            = 3165;
  static final int COMPOUND_TOK               = 3166;
  static final int EMPTY_TOK                  = 3167;
  static final int ETCHED_TOK                 = 3168;
  static final int LINE_TOK                   = 3169;
  /**
   * The include tokens for stem, stimulus, response and direction run 3170 to 3173.
   */
  static final int INC_STEM_TOK               = 3170;
  static final int INC_STIMULUS_TOK           = 3171;
  static final int INC_RESPONSE_TOK           = 3172;
  static final int INC_DIRECTION_TOK          = 3173;

  static final int DIRECTION_TYPE_TOK         = 3175;
  static final int FULL_SCREEN_TOK            = 3176;

  static final int POPUP_TOK                  = 3178;
  static final int POINT_SPACING_TOK          = 3179;
  static final int LEFT_POINTS_TOK            = 3180;
  static final int RIGHT_POINTS_TOK           = 3181;

  static final int LEFT_MARGIN_PTS_TOK        = 3183;
  static final int RIGHT_MARGIN_PTS_TOK       = 3184;
  static final int ITEM_ZONE_MODEL_TOK        = 3185;
  static final int ZONE_ACTION_TOK            = 3186;
  static final int OUTLINE_ZONE_TOK           = 3187;
  static final int SHADE_ZONE_TOK             = 3188;
  static final int INVERT_ZONE_TOK            = 3189;

  // essay
  static final int ESSAY_RESP_MODEL_TOK        = 3190;
  static final int ESSAY_TOOLBAR_MODEL_TOK     = 3191;
  static final int ESSAY_WORDCOUNT_MODEL_TOK   = 3192;
  static final int CUT_BUTTON_TOK           = 3193;
  static final int PASTE_BUTTON_TOK          = 3194;
  static final int UNDO_BUTTON_TOK          	= 3195;
  static final int COUNT_MODEL_TOK             = 3196;
  static final int HIDE_BUTTON_TOK          	= 3197;


}
