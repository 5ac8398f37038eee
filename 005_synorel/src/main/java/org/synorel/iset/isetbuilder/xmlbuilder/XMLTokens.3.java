package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Package-private holder of the tag and value strings for this package. Fields in an interface are
 * implicitly public, static and final, so every value is a compile-time constant that is inlined
 * into the classes that use it. Changing a value here only reaches those classes once they are
 * recompiled.
 */
interface XMLTokens {
	// For Complex Stimulus
	public static final String COMPLEX_STIMULUS = "complex_stimulus";
	public static final String STIMULUS_BLOCK = "stimulus_block";

	// For text format
	public static final String FORM_TEXT_FONT_STYLE = "font_style";
	public static final String FORM_TEXT_FONT_WEIGHT = "font_weight";
	public static final String TEXT_DECORATION = "text_decoration";
	public static final String FORMATTED_TEXT = "formatted_text";
	
	/**
	 * Each value is exact, case-sensitive text. Changing even one character changes the token that
	 * is matched or produced, so keep the spelling as it is.
	 */
	public static final String IBT_BROWSER_VERSION = "ibt_browser_version";
	// for Insert Text choice

	public static final String CHOICE_PARAGRAPH = "choice_paragraph";
	public static final String BLOCK_CHOICE = "block_choice";

	// for Mandatory Credit Block
	public static final String MANDATORY_CREDIT_BLOCK = "mandatory_credit_block";

	// for poetry in inline paragraph
	public static final String POETRY = "poetry";
	public static final String VERSE = "verse";
	public static final String LINE_NUMBER = "line_number";
	public static final String CODE_LINE = "code_line";

	public static final String MICROPHONE_CHECK = "microphone_check";

    public static final String ITEM = "item";
    public static final String ITEM_INFO = "item_information";
    public static final String ITEM_CONTENT = "item_content";
    public static final String ITEM_RESP_INFO = "item_response_information";
    public static final String ITEM_SCORING_INFO = "item_scoring_information";
    public static final String ITEM_CONT_META = "item_content_metadata";
    public static final String ITEM_CPYRT_META = "item_copyright_metadata";
    public static final String ITEM_PERFORMANCE = "item_performance";
    public static final String ITEM_OBJECTIVE = "item_objective";

    public static final String FIGURE_NAME = "figure_name";


    //INLINE START
    public static final String DIR_PARAGRAPH = "direction_paragraph";
	public static final String INLINE_IMAGE = "inline_image";
	public static final String MATH_EXP = "math_expression";
	public static final String INLINE_VARIABLE = "inline_variable";
	public static final String INLINE_CODE = "inline_code";
	/**
	 * Has the same value as DIRECTION further down. Code that tests a token against both cannot
	 * tell them apart.
	 */
	public static final String STD_DIRECTION = "direction";
	public static final String STAND_ALONE_IMAGE = "stand_alone_image";
	public static final String STAND_ALONE_MATH_EXP = "stand_alone_math_expression";
	/**
	 * Holds "language", which differs from NONBASE_LANGUAGE. The hyphen in that other value is
	 * part of the token.
	 */
	public static final String LANGUAGE = "language";
	public static final String CHAR_SET = "character_set";
	public static final String DELIVERY_MODE = "delivery_mode";
	// INLINE END 
	
	//comon start
	public static final String ENTITY_REF = "entity_ref";
	public static final String STIMULUS_REF = "stimulus_reference";
	public static final String TASK = "task";
	public static final String MIXED_STEM_DATA = "mixed_stem_data";
	public static final String NEW = "new";
	public static final String PRIOR = "prior";
	public static final String RESPONSE_CONSTRUCTED = "response_constructed";
	public static final String NUMERIC_RESPONSE = "numeric_response";
	public static final String EXTERNAL_ACTIVITY = "external_activity";
	public static final String RESPONSE_INFORMATION = "response_information";
	public static final String NUMBER_OF_RESPONSES = "number_of_responses";
	public static final String ACTIVE_BLOCK_NUMBER = "active_block_number";
	public static final String ELLIPSE = "ellipse";
	public static final String RECTANGLE = "rectangle";
	public static final String RESPONSE_REQUIRED = "response_required";
	public static final String NUM_POSSIBLE_RESP = "number_possible_responses";
	public static final String NUM_REQUIRED_RESP = "number_of_required_responses";
	public static final String END_COUNT = "end_count";
	public static final String GRID_SIZE_X = "grid_size_x";
	public static final String GRID_SIZE_Y = "grid_size_y";
	public static final String TARGET_WIDTH = "target_width";
	public static final String INTERACTIVE = "interactive";
	public static final String FIXED_SIZE = "fixed_size";
	public static final String LEFT_MIN_SPACING = "left_minimum_spacing";
	public static final String RIGHT_MIN_SPACING = "right_minimum_spacing";
	public static final String TOP_SPACING = "top_spacing";
	public static final String BOTTOM_SPACING = "bottom_spacing";
	public static final String HORIZONTAL_ALIGNMENT = "horizontal_alignment";
	public static final String VERTICAL_ALIGNMENT = "vertical_alignment";
	// common end
	
    public static final String MATH_TYPE = "mathtype";
    public static final String ITEM_STEM = "item_stem";
    public static final String ITEM_REVISION = "item_revision";
    public static final String PROGRAM = "program";
    public static final String SECTION = "section";
    public static final String ITEM_NAME = "item_name";
    public static final String ACCESSION_NUMBER = "accession_number";
    public static final String STYLE = "style";
    public static final String RESPONSE_TYPE = "response_type";
    /**
     * The "_STR" forms are joined words with no separator, such as "multiplechoice". The "_NEW"
     * forms use underscores, such as "multiple_choice". Both forms are kept as separate constants,
     * so a check that should accept either has to test both.
     */
    public static final String MULTIPLE_CHOICE_STR = "multiplechoice";
    public static final String ASSOCIATE_STR = "associate";
    public static final String MULTIPLE_CHOICE_NEW = "multiple_choice";
    public static final String FREE_RESPONSE_STR = "freeresponse";
    public static final String RESPONSE_CLASS = "response_class";
    /**
     * Same split as the multiple choice pair: the joined-word and underscored spellings are
     * distinct strings.
     */
    public static final String SINGLE_SELECTION_STR = "singleselection";
    public static final String SINGLE_SELECTION_NEW = "single_selection";
    public static final String MULTIPLE_SELECTION_STR = "multipleselection";
    public static final String MULTIPLE_SELECTION_NEW = "multiple_selection";
    public static final String NEXT_USE = "next_use";
    /**
     * NEXT_USE and STATUS are names of tokens. FIELD_TEST through RETIRED are value strings that
     * sit beside them.
     */
    public static final String FIELD_TEST = "fieldtest";
    public static final String PRETEST = "pretest";
    public static final String OPERATIONAL = "operational";
    public static final String DIAGNOSTIC = "diagnostic";
    public static final String DISCLOSURE = "disclosure";
    public static final String RETIRED = "retired";
    public static final String STATUS = "status";


	// RESPONSE BLOCK
	public static final String NUMBER_OF_CHOICES = "number_of_choices";

	// RESPONSE BLOCK END
	public static final String CHOICE = "choice";
    
    
    public static final String SUB_STATUS = "sub_status";
    public static final String RESPONSE_ENTRY = "response_entry";
    public static final String RESPONSE_KEY = "response_key";
    public static final String NUMBER_OF_DIGITS = "number_of_digits";
    public static final String DECIMALS_ALLOWED = "decimals_allowed";
    public static final String SIGNED_FLAG = "signed_flag";
    public static final String COMMAS_INSERTED = "commas_inserted";
    /**
     * Holds "leading_zero". LEADING_ZEROS_ALLOWED holds "leading_zeroes_allowed". These are
     * separate tokens, not alternate names for one.
     */
    public static final String LEADING_ZEROES = "leading_zero";
    public static final String FRACTION_ALLOWED = "fraction_allowed";
    public static final String CALCULATOR_TRANSFER_ALLOWED = "calculator_transfer_allowed";
    public static final String EQUIVALENT_VALUE_FLAG = "equivalent_value_flag";
    /**
     * The hyphen is part of the value, so an underscored spelling will not match.
     */
    public static final String NONBASE_LANGUAGE = "non-base_language";
    public static final String PUBLISHED_TITLE = "published_title";
    public static final String SCIENCE_MATH_CONST = "science_math_constant";
    
    public static final String STRESSED_TEXT_1 = "stressed_text_1";
    public static final String STRESSED_TEXT_2 = "stressed_text_2";

    /**
     * Used exactly as written. A corrected spelling would be a different token.
     */
    public static final String QUESTIONNAIRE= "questionnare";
    public static final String MESSAGE= "message";
    public static final String ITEM_RESPONSE = "item_response";
    public static final String RATIONALE= "rationale";
    public static final String SCORING_KEY= "scoring_key";
    public static final String OBJECTIVE= "objective";
    public static final String ITEM_TEXT= "item_text";
    public static final String PARAGRAPH= "paragraph";
    public static final String STANDALONE_CODE= "standalone_code";

    public static final String SCORING_METHOD= "scoring_method";
    public static final String  INTEND= "intend";
    public static final String ITEM_PARAGRAPH = "item_paragraph";
    /**
     * Holds "number_required_responses". NUM_REQUIRED_RESP holds "number_of_required_responses".
     * The two are distinct.
     */
    public static final String  NUM_REQ_RESP= "number_required_responses";
    public static final String LEADING_ZEROS_ALLOWED= "leading_zeroes_allowed";
    public static final String MULTI_MEDIA_SCRIPT= "multimedia_script";

	public static final String RESPONSE_CHOICES= "response_choices";
	public static final String SCENE= "scene";
	public static final String CHOICE_LIST= "choice_list";
	public static final String UNSCORED_CHOICE_LIST= "unscored_choice_list";
	public static final String UNSCORED_COLUMNAR_CHOICE_LIST= "unscored_columnar_choice_list";
	public static final String UNSCORED_TABLE_GRID_CHOICE_LIST= "unscored_table_grid_choice_list";
	public static final String UNSCORED_TABLE_GRID = "unscored_table_grid";
	public static final String UNSCORED_ITEM= "unscored_item";
	public static final String UNSCORED_ITEM_INFO= "unscored_item_information";
	public static final String UNSCORED_ITEM_CONTENT = "unscored_item_content";
	public static final String UNSCORED_TASK= "unscored_task";
	public static final String UNSCORED_ITEM_RESPONSE= "unscored_item_response";
	public static final String UNSCORED_RESPONSE_CHOICES= "unscored_response_choices";
	public static final String UNSCORED_CHOICE= "unscored_choice";
	public static final String UNSCORED_CHOICE_ROW= "unscored_choice_row";
	public static final String UNSCORED_GRID_CHOICE_ROW= "unscored_grid_choice_row";
	public static final String UNSCORED_GRID_CHOICE_CELL= "unscored_grid_choice_cell";
	public static final String SILENT_SCENE= "silent_scene";
	public static final String MIXED_DATA= "mixed_data";
	public static final String TEXT_TAG= "text";

	// common start
    public static final String VISUAL= "visual";
    public static final String	AUDIO_SCRIPT = "audio_script";

    public static final String AUDIO_FILE = "audio_file";
    public static final String DISPLAYED_TEXT= "displayed_text";
    /**
     * Holds "videofile" with no underscore, unlike AUDIO_FILE.
     */
    public static final String VIDEO_FILE= "videofile";
    public static final String AUDIO_NAME= "audio_name";
    /**
     * Holds "standalone_image". STAND_ALONE_IMAGE holds "stand_alone_image". They are two distinct
     * tokens.
     */
    public static final String STAND_ALONE_IMG = "standalone_image";
    public static final String DRAWN_TO_SCALE= "drawn_to_scale";
    
	public static final String AUTO_PLAY= "auto_play";
	public static final String EXTERNAL_FILE_NAME= "external_file_name";
	public static final String MIMETYPE= "mimetype";
	public static final String REPLAY_COUNT= "replay_count";
	public static final String VIDEO= "video";
	public static final String MEDIA_CONTROLS= "media_controls";
	public static final String PROGRESS_BAR = "progress_bar";
	public static final String INTERACTIVE_WITH_RESPONSE = "interactive_with_response";
	public static final String INTERACTIVE_FILE = "interactive_file";
	public static final String INITIAL_PARAMETERS = "initial_parameters";
	public static final String INITIAL_PARAMETER = "initial_parameter";
	
	/**
	 * Response type values that follow the joined-word style of the other "_STR" constants.
	 */
	public static final String GENERIC_CHOICE_STR = "genericstring";
	public static final String GRAPH_CHOICE_STR = "graphing";
	public static final String GENERIC_RESP_CR = "genericstringcr";
	// common end


	public static final String    FIGURE_CAPTION= "figure_caption";
	public static final String    CBT_FORMAT= "cbt_format";
	public static final String    LOCK_STATUS= "lock_status";
	public static final String    SET_ACCESSION_NUMBER= "set_accession_number";

public static final String    RELATIVE_SET_SEQUENCE= "relative_set_sequence";

// common defined for Insert Text (SD)
public static final String    INLINE_AUDIO= "inline_audio";
public static final String    INTERACTIVE_PARAGRAPH = "interactive_paragraph";

public static final String INSERT_TEXT_TARGET = "insert_text_target" ;
public static final String INTERACTIVE_ID = "interactive_id";
// common defined  Insert Text(SD) end 
public static final String  KEY = "key";

    // stemless start
    public static final String ITEM_REF = "itemref";
    public static final String PASSAGE_PARA = "passage_para";
    public static final String PROSE = "prose";
    public static final String PASSAGE = "passage";
    public static final String PERMISSIBLE_ITEM_NAMES = "permissible_item_names";
    public static final String SET_MEMBERS = "set_members";

    // ZONES
    public static final String ZONE_CHOICE_LIST = "zone_choice_list";
    public static final String ZONE_CHOICE = "zone_choice";
    public static final String COORDINATE = "coordinate";
    /**
     * Single-letter tokens for the two coordinate axes, used as they stand.
     */
    public static final String X_COORDINATE = "x";
    public static final String Y_COORDINATE = "y";
    public static final String ALTERNATE_TEXT = "alternate_text";
    public static final String NUMERIC_IDENTIFIER = "numeric_identifier";
    /**
     * Holds "zones", the response type value, which differs from ZONE_CHOICE_LIST and the other
     * zone tag names.
     */
    public static final String ZONE_RESP_TYPE = "zones";
    
    // INSERT TEXT 
    public static final String INSERT_TEXT_STR = "insert_text";
    public static final String TARGET = "target";
    public static final String TARGET_AREA_CONTENT = "target_area_content";
    public static final String FILLED_TARGET = "filled_target";
    public static final String LABEL = "label";
    public static final String SOURCE = "source";
    public static final String TARGET_LIST = "target_list";
    public static final String SOURCE_LIST = "source_list";
    public static final String TARGET_AREA = "target_area";
    
    // DRAG N DROP
    public static final String NUMBERED= "numbered";
    public static final String ORDER_MATCH_CHOICE_LIST = "order_match_choice_list";
    /**
     * Holds "dragdrop", a joined-word response type value like ORDER_MATCH_STR.
     */
    public static final String DRAG_DROP_RESP_TYPE = "dragdrop";

    // Essay
    public static final String ESSAY_RESP_TYPE = "extended_text_response";
    /**
     * The value is "presentation_format". The spelling of the constant name does not affect the
     * token.
     */
    public static final String ESSAY_PRESENTAION_FMT = "presentation_format";
    public static final String ESSAY_TIME_LIMIT = "task_time_limit";
    public static final String ESSAY_NUM_PAGES = "number_of_pages";
    public static final String ESSAY_NUM_WORDS = "number_of_words";
    public static final String ESSAY_NUM_CHAR = "number_of_characters";
    public static final String ESSAY = "essay";
    public static final String ESSAY_RESP_TIME = "response_time";
    
    // PASSAGE SELECTION
    public static final String PRESELECTED_ZONE = "preselected_zone"; 
    
    //stemless done

    // FROM RESPONSE TYPE
    public static final String ORDER_MATCH_STR = "ordermatch";
    public static final String ZONE_LABEL="zone_label";
    public static final String INSERT_TEXT_RESP = "inserttext";
    public static final String AUDIO = "audio";
    public static final String GRID = "grid";

    // SECTION
    public static final String SERVER = "server";
    public static final String DATABASE = "database";

    public static final String DISPLAY_BEHAVIOR = "display_behavior";
    /**
     * The value set for DISPLAY_BEHAVIOR follows, from IGNORE_STR through
     * DISPLAY_ONLY_WITH_MEMBERS_STR.
     */
    public static final String IGNORE_STR="ignore";
    public static final String DISPLAY_ONCE_STR= "display_once";
    public static final String DISPLAY_ALONE_AND_WITH_MEMBERS_STR = "display_alone_and_with_members";
    public static final String DISPLAY_ONLY_WITH_MEMBERS_STR = "display_only_with_members";


    // common start

    public static final String SCROLL_CONTROL_MARKER = "scroll_control_marker";
    public static final String FOCUS_END = "focus_end";
    public static final String FOOTNOTE = "footnote";
    public static final String GLOSSARY = "glossary";
    public static final String INTERACTIVE_START = "interactive_start";
    public static final String INTERACTIVE_END = "interactive_end";
    public static final String REFERENCED_TERM = "referenced_term";


    // common end
    public static final String TABLE = "table";

    // COMPLEX_TABLE

    public static final String SHARED_CHOICES = "shared_choices";
    public static final String LEAD_IN = "lead_in";
    public static final String STEM_PARAGRAPH = "stem_paragraph";

    public static final String DATA_SUFF_CHOICE_LIST = "data_sufficiency_choice_list";
    public static final String RESP_REQUIREMENTS = "response_requirements";
    public static final String STEM_CHOICE_LIST = "stem_choice_list";
    public static final String POST_STEM_PARAGRAPH = "post_stem_paragraph";


    //FOR WRITING BOX

    public static final String POST_RESPONSE = "post_response";
    public static final String AUDIO_REC_RESPONSE = "audio_recorded_response";

    //For Term Response type
    public static final String TERM_RESPONSE= "term_response";
    public static final String TERM_RESPONSE_IMAGE_MAP= "term_response_image_map";
    public static final String RESPONSE_ENTRY_POSITION= "response_entry_position";


    /**
     * Holds "interactive_choice_paragraph". Only the constant name differs from the token.
     */
    public static final String INTERACTIVE_CHOICE_PARAGRAPGE = "interactive_choice_paragraph";
    public static final String TABLE_GRID_CHOICE_LIST = "table_grid_choice_list";

    //KeySet
    public static final String REQ_NUM_OF_DECIMALS = "required_number_of_decimals";
    /**
     * ROW, COLUMN and BOTH are the values given beside TABLE_GRID_EXCLUSIVITY.
     */
    public static final String TABLE_GRID_EXCLUSIVITY = "table_grid_exclusivity";
    public static final String ROW = "row";
    public static final String COLUMN = "column";
    public static final String BOTH = "both";
    /**
     * REUSE_PERMITTED_STR and USE_ONLY_ONCE_STR are value strings, not tag names.
     */
    public static final String EDIT_UNIQE_VALUES = "edit_unique_values";
    public static final String REUSE_PERMITTED_STR = "reuse_permitted";
    public static final String USE_ONLY_ONCE_STR = "use_only_once";

    /**
     * Holds "key_set". KEYSET holds "keyset". Both forms exist, so they must not be swapped.
     */
    public static final String KEY_SET = "key_set";
    public static final String COMPLEX_KEY = "complex_key";
    /**
     * NOT_APPLICABLE, ANY_EQUIVALENT and EXACT_MATCH are value strings shown beside the key set
     * tokens.
     */
    public static final String NOT_APPLICABLE = "not_applicable";
    public static final String ANY_EQUIVALENT = "any_equivalent";
    public static final String EXACT_MATCH = "exact_match";
    public static final String SELECTABLE_SOURCES = "selectable_sources";
    public static final String SELECTABLE_TARGETS = "selectable_targets";
    public static final String MIN_REQ_RESPONSES = "minimum_required_responses";
    public static final String MAX_REQ_RESPONSES = "maximum_required_responses";
    public static final String RANGE_ENDPOINT_INFO = "range_endpoint_information";
    public static final String NUM_SYN_CORRECT_RESPONSES = "number_syntactically_correct_responses";
    public static final String SCORING_SORT_RULE = "scoring_sort_rule";
    public static final String KEY_SET_FORMAT = "key_set_format";
    public static final String KEY_SET_TOTAL_N = "key_set_total_n";
    public static final String RANGE_OF_VALUES = "range_of_values";
    /**
     * The hyphen in "off-task_rating" is part of the value.
     */
    public static final String OFF_TASK_RATING = "off-task_rating";
    public static final String MAX_POINTS = "max_points";




    //ITEM_BANK

    public static final String PLACEHOLDER = "placeholder";

    public static final String ITEM_TYPE_DIRECTION = "item_type_direction";
    public static final String RESPONSE_DIRECTION = "response_direction";

    public static final String VALUE = "value";
    public static final String KEY_VALUE = "key_value";
    /**
     * Holds "key_set_number". KEYSET_NUMBER holds "keyset_number". These are different tokens.
     */
    public static final String KEY_SET_NUMBER = "key_set_number";
    public static final String INTEGER_KEY_VALUE = "integer_key_value";
    public static final String STRING_KEY_VALUE = "string_key_value";
    public static final String WEIGHT = "weight";
    public static final String SET_LEADER = "set_leader";
    public static final String CHOICE_CELL = "choice_cell";
    public static final String CORRECT_SOURCE_ID = "correct_source_id";
    /* Script related */
    public static final String SPEAKER = "speaker";
    /**
     * Holds "response_follow-up", with a hyphen. The value does not echo the constant name.
     */
    public static final String POST_RESP_DIRECTION = "response_follow-up";

    //PPT info
    public static final String PPT = "ppt";
    public static final String CBT = "cbt";


	// TABLE GRID start
	public static final String HEADER_COLUMN = "header_column";
	public static final String HEADER_ROW = "header_row";
	public static final String GRID_CHOICE_ROW = "grid_choice_row";
	public static final String HEADER_CELL = "header_cell";
	public static final String GRID_CHOICE_CELL = "grid_choice_cell";
	// TABLE GRID end
    public static final String SELECTABILITY = "selectability";
    /**
     * PRESELECTED_STR and NOT_SELECTABLE_STR are values given beside SELECTABILITY.
     */
    public static final String PRESELECTED_STR = "preselected";
	public static final String NOT_SELECTABLE_STR = "not_selectable";
 


	//IBT audio start
	public static final String SOUND_SCRIPT = "sound_script";
	// IBT audio end

	public static final String  PAUSE = "pause";
	public static final String  TIME_DURATION = "time_duration";
	public static final String  DISPLAYED_CONTENT = "displayed_content";
	/**
	 * Holds the joined "keyset_number" spelling. KEY_SET_NUMBER above is the underscored one.
	 */
	public static final String  KEYSET_NUMBER = "keyset_number";
	/**
	 * INTEGER_KEY, PAIR_KEY, STRING_KEY and RANGE_KEY are separate from INTEGER_KEY_VALUE and
	 * STRING_KEY_VALUE above.
	 */
	public static final String  INTEGER_KEY = "integer_key";
	public static final String  PAIR_KEY = "pair_key";
	public static final String  STRING_KEY = "string_key";
	public static final String  RANGE_KEY = "range_key";
	public static final String KEYSET = "keyset";
	public static final String COMPLEX_TABLE_KEYSET = "complex_table_keyset";
	public static final String HUMAN_SCORED_KEYSET = "human_scored_keyset";
	public static final String KEYSET_WEIGHT = "keyset_weight";

	public static final String    NUMBER_OF_KEYSET_MEMBERS= "number_of_keyset_members";
	public static final String    INTRODUCTION= "introduction";

	public static final String TABLE_GRID_STR = "table_grid";
	public static final String FOCUS_REFERENCE = "focus_reference";
	public static final String SINGLE_TERM = "single_term";
	public static final String BACKGROUND_IMAGE = "background_image";
	public static final String GLOSSARY_TERM = "glossary_term";
	public static final String GLOSSARY_DEFINITION = "glossary_definition";
	public static final String FOOTNOTE_MARKER = "footnote_marker";
	/**
	 * FOOTNOTE_MARKER, FOOTNOTE_MARK and FOOTNOTE_TEXT are three distinct tokens.
	 */
	public static final String FOOTNOTE_MARK = "footnote_mark";
	public static final String FOOTNOTE_TEXT = "footnote_text";


	public static final String ATTRIBUTION = "attribution";
	public static final String TITLE_LINE = "title_line";
	public static final String MANDATORY_CREDIT_LINE = "mandatory_credit_line";
	public static final String EXPLANATORY_TEXT = "explanatory_text";

	//complex table related start 
    public static final String SOURCE_TABLE = "source_table";
    public static final String SOURCE_ROW = "source_row";
    public static final String TARGET_TABLE = "target_table";
    public static final String TARGET_ROW = "target_row";
    public static final String COMPLEX_TABLE_CHOICE_LIST = "complex_table_choice_list";
    public static final String COMPLEX_TARGET_LIST = "complex_target_list";
    public static final String COMPLEX_TARGET_TABLE = "complex_target_table";
    public static final String COMPLEX_TARGET_ROW = "complex_target_row";
	public static final String INNER_TARGET_LIST = "inner_target_list";
    public static final String INNER_TARGET_TABLE = "inner_target_table";

	public static final String INSTRUCTION = "instruction";
    /**
     * Holds "complextable" with no separator, unlike the underscored complex table tag names.
     */
    public static final String COMPLEXTABLE = "complextable";
    public static final String REQUIRED_RESOURCE = "required_resource";
    public static final String PROFILE = "profile";
    public static final String ESSAY_PREP_TIME = "preparation_time";
    
    public static final String SET_MEMBER_DISPLAY = "set_member_display";
    public static final String REQUIREMENT_LIST = "requirements_list";
    public static final String REQUIREMENT = "requirement";
    public static final String TOGGLE_TO_SET_LEADER= "toggle_to_set_leader";
	public static final String USE_DEFAULT_DISPLAY = "use_default_display";
    public static final String HIDE_SET_LEADER= "hide_set_leader";
	public static final String MATCH_KEYSET= "match_keyset";
	public static final String MATCH_SOURCE_KEY = "match_source_key";
	public static final String MATCH_TARGET_KEY= "match_target_key";
	public static final String SUM_MATCH_KEYSET = "sum_match_keyset";
	/**
	 * DISPLAY_WITHOUT_MEMBERS and DISPLAY_ALONE_STR are also display values, separate from the set
	 * listed beside DISPLAY_BEHAVIOR.
	 */
	public static final String DISPLAY_WITHOUT_MEMBERS="display_without_members";
	public static final String DISPLAY_ALONE_STR="display_alone";
	//complex table related end

	// GIS start
	public static final String     GENERAL_INFORMATION					= "general_information";
	public static final String     HEADER								= "header";
	public static final String     FOOTER								= "footer";
	public static final String     ORDERED_LIST							= "ordered_list";
	public static final String     UNORDERED_LIST						= "unordered_list";
	public static final String     DISMISSAL_KEYBOARD_GRAPHIC			= "dismissal_keyboard_graphic";
	public static final String     DISMISSAL_MOUSE_GRAPHIC				= "dismissal_mouse_graphic";
	public static final String     DISMISSAL_DUAL_GRAPHIC				= "dismissal_dual_graphic";
	public static final String     LIST_PARAGRAPH						= "list_paragraph";
	public static final String     GIS_CONTENT							= "general_information_content";
	// GIS end
	
	public static final String	   SUBTITLE								= "subtitle";
	
	public static final String     SCORE_THRESHOLD_VALUE                 = "score_threshold_value";
    public static final String     OMIT_WEIGHT                           = "omit_weight";
    public static final String     WRONG_WEIGHT                          = "wrong_weight";
    public static final String     NOT_REACHED_WEIGHT                    = "not_reached_weight";
    public static final String     COMPLEX_TABLE_CONSTANT                = "complex_table_constant";
    public static final String     SOURCE_KEY                            = "source_key";
    public static final String     SOURCE_KEY_ID                         = "source_key_id";
    public static final String     CORRECT_TARGET_ID                     = "correct_target_id";
    public static final String     SOURCE_WEIGHT                         = "source_weight";

	public static final String DIRECTION_CONTENT                 = "direction_content";
	/**
	 * Has the same value as STD_DIRECTION, so both names stand for one token.
	 */
	public static final String DIRECTION                         = "direction";

	public static final String     MIN_VALUE = "min_value";
	public static final String     MAX_VALUE = "max_value";
	
	/**
	 * Range endpoint values: which of MIN_VALUE and MAX_VALUE count as inside the range.
	 */
	public static final String     INCLUDE_BOTH="include_both";
	public static final String     EXCLUDE_BOTH="exclude_both";
	public static final String     INCLUDE_MIN="include_min";
	public static final String     INCLUDE_MAX="include_max";
	public static final String     SCORE_LIST = "score_list";
	
	public static final String     MESSAGE_CONTENT = "message_content";
	public static final String     SESSION_INFORMATION = "session_information";
	/**
	 * Holds "dismissal_directions". DISMISSAL_DIRECTION holds the singular form. They are separate
	 * tokens.
	 */
	public static final String     DISMISSAL_DIRECTIONS = "dismissal_directions";
	public static final String     SCORE_DATA = "score_data";
	public static final String     TEST_NAME="test_name";
	public static final String     SCORE = "score";
	public static final String     SCORE_RANGE="score_range";
	
    
    public static final String      TEST_NAME_ID = "test_name_id";
    public static final String      DATA_LENGTH = "data_length";
    public static final String      SCORE_MIN = "score_min";
    public static final String      SCORE_MAX = "score_max";
    public static final String      SCORE_ID = "score_id";
    
    public static final String      CURRENT_TEST_NAME = "current_test_name";
    public static final String      EXAMINEE_NAME = "examinee_name";
    public static final String      EXAMINEE_ID = "examinee_id";
    public static final String      CURRENT_DATE = "current_date";
    public static final String      DISMISSAL_DIRECTION= "dismissal_direction";
    public static final String      DISMISSAL_TITLE = "dismissal_title";
    public static final String      DISMISSAL_DIR_PARAGRAPH = "dismissal_direction_paragraph";
    
    public static final String TIME_PLACEHOLDER= "time_placeholder";
    public static final String DISPLAY_AS = "display_as";
    /**
     * Unit values given beside DISPLAY_AS.
     */
    public static final String  SECONDS= "seconds";
    public static final String  MINUTES= "minutes";
    public static final String  HOURS= "hours";
    
    public static final String  NUM_OF_ITEMS_PLACEHOLDER= "number_of_items_placeholder";
    public static final String LIST_HEADING = "list_heading";
    public static final String  COMPANY_INFORMATION= "company_information";
    
    // for session info.
    public static final String  PROGRAM_INFORMATION= "program_information";
    public static final String  SESSION_INFORMATION_DATA="session_information_data";
    
    /**
     * Holds "help_instructions", in the plural, even though the constant name is singular.
     */
    public static final String HELP_INSTRUCTION= "help_instructions";
    public static final String HELP_CONTENT= "help_content";
    
	/**
	 * Joined-word values such as "myanswer" and "correctanswer", in the style of the other "_STR"
	 * constants.
	 */
	public static final String HELP_STR = "help";
	public static final String MY_ANSWER_STR = "myanswer";
	public static final String CORRECT_ANSWER_STR = "correctanswer";
}
