/*
 * Defines the integer token codes and the literal names that the XML builder package reads and
 * writes, all in one interface, plus one shared default font object. Most integer codes fall in
 * numbered bands: 2001 to 2039 for chart and scale values, 2041 to 2904 mostly for content
 * elements and their values, 3001 to 3581 mostly for display models and style settings, 4001 to
 * 4093 for general elements and attributes, and 5001 to 5036 for CALS table markup. The String
 * constants hold the exact element, attribute and value text. They usually share a stem with a
 * token name, so text read from a document can be compared against them. The interface has no
 * methods. DEFAULT_ITEM_FONT is its only field that is neither an int nor a String.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;

/**
 * Every token is a distinct int, so code can switch on it; a new constant needs a value no other
 * constant here uses, or two tokens would share a case label.
 *
 * Holds the node-type numbers and element-name strings used by the XML builder package. The
 * interface has no modifier, so only classes in this package can see it. Every field declared in
 * an interface is implicitly public, static and final. Both the int and the String values are
 * compile-time constants, so Java copies them into each class that uses them. After changing a
 * value, recompile every class in the package that refers to it, or those classes will keep the
 * old number or name.
 *
 * Package-private holder of the tag and value strings for this package. Fields in an interface are
 * implicitly public, static and final, so every value is a compile-time constant that is inlined
 * into the classes that use it. Changing a value here only reaches those classes once they are
 * recompiled.
 *
 * Shared tag, attribute and value names for the XML builder, plus numeric tokens. The interface is
 * package-private, so only classes in this package can use it. Every field is implicitly public,
 * static and final, even where a modifier is left off. Since they are all compile-time constants,
 * their values are copied into each class that reads them. After changing a value, recompile every
 * user in the package, or old copies stay in use.
 *
 * Package-private interface holding the integer codes for known XML tag names and attribute names.
 * Fields declared in an interface are implicitly public, static and final, so the repeated "final"
 * adds nothing. Every value here is a compile-time constant, which Java copies into each class
 * that reads it. Changing a number therefore takes effect only after all users in the package are
 * recompiled. The codes run upward from 3198 and must stay distinct. Two equal values would make
 * two tokens indistinguishable, and would give duplicate case labels in any switch over these
 * constants.
 *
 * Constant strings and integer token codes used when reading and writing
 * XML element and attribute names.
 */
// Constants that name XML model types, colours, fonts, layout options and other tokens.
interface XMLTokens {
    
    /* bar or pie chart tokens  */
    public static final int BAR_ORIENTATION_TOK = 2001;
    /**
     * HORIZONTAL_BAR_TOK and VERTICAL_BAR_TOK follow BAR_ORIENTATION_TOK. Their strings
     * HORIZONTAL_BAR and VERTICAL_BAR hold the one-word forms "horizontalbar" and "verticalbar".
     * These are different from HORIZONTAL_TYPE and VERTICAL_TYPE, which hold "horizontal" and
     * "vertical", so the two pairs never match each other's text.
     */
    public static final int HORIZONTAL_BAR_TOK = 2002;
    public static final int VERTICAL_BAR_TOK = 2003;
    /**
     * The string LABEL_JUSTIFICATION holds "label_justification". The model-band JUSTIFICATION_TOK
     * (3216) and JUSTIFICATION ("justification") are separate codes and names, so code that
     * handles one does not handle the other.
     */
    public static final int LABEL_JUSTIFICATION_TOK = 2004;
    /**
     * BAR_HISTOGRAM_BAR holds "bar-histogram_bar", with a hyphen before "histogram" and an
     * underscore after it, as the other bar-histogram names do. An exact comparison needs both
     * characters as written: "bar_histogram_bar" would not match.
     */
    public static final int BAR_HISTOGRAM_BAR_TOK = 2005;
    /**
     * BAR_SIZE holds "bar_size". The width of a bar has two spellings elsewhere: BAR_WIDTH
     * ("bar_width", with BAR_WIDTH_TOK 2446) and BARWIDTH ("barwidth"). So the size, width, height
     * and gap names reach different constants.
     */
    public static final int BAR_SIZE_TOK = 2006;
    /**
     * Its string MOVEABLE_BAR_INFO is "movable_bar_information". The text spells "movable" and
     * writes "information" in full, so the constant's name does not show the text that has to
     * match.
     */
    public static final int MOVEABLE_BAR_INFO_TOK = 2007;
    public static final int KEY_SIZE_TOK = 2008;
    /**
     * BAR_HISTOGRAM_TICS_TOK and BAR_HISTOGRAM_TIC_TOK are separate codes. Their strings,
     * "bar-histogram_tics" and "bar-histogram_tic", differ only in the final s. A prefix test with
     * the shorter name would also accept the longer one; only an exact comparison keeps the two
     * apart.
     */
    public static final int BAR_HISTOGRAM_TICS_TOK = 2009;
    public static final int BAR_HISTOGRAM_TIC_TOK = 2010;
    /**
     * TIC_AXIS_LABEL ("tic_axis_label") and BAR_AXIS_LABEL ("bar_axis_label") are chart label
     * names. Graphs use a separate GRAPH_AXIS_LABEL_TOK (2847, "graph_axis_label"), so chart and
     * graph axis labels reach different codes even though all three names end in "axis_label".
     */
    public static final int TIC_AXIS_LABEL_TOK = 2011;
    public static final int BAR_AXIS_LABEL_TOK = 2012;
    public static final int TIC_SPACING_TOK = 2013;
    /**
     * SHOW_REFERENCE_LINES holds "show_reference_lines". The reference-line display settings have
     * their own model code, HISTOGRAM_REF_LINE_MODEL_TOK (3425), whose string
     * HISTOGRAM_REF_LINE_MODEL is "histogramreferencelinemodel", with no underscores.
     */
    public static final int SHOW_REFERENCE_LINES_TOK = 2014;
    public static final int VISIBLE_TOK = 2015;
    public static final int SCALE_CHOICE_LIST_TOK = 2016;
    /**
     * TIC_SIZE_TOK is followed by LARGE_TOK, MEDIUM_TOK and SMALL_TOK (2018 to 2020), whose
     * strings are the plain words "large", "medium" and "small". The model attributes
     * SMALL_TIC_THICKNESS, MEDIUM_TIC_THICKNESS and LARGE_TIC_THICKNESS (3411 to 3413) are
     * separate codes with longer names.
     */
    public static final int TIC_SIZE_TOK = 2017;
    public static final int LARGE_TOK = 2018;
    public static final int MEDIUM_TOK = 2019;
    public static final int SMALL_TOK = 2020;
    /**
     * LABEL_ORIENTATION_TOK is followed by VERTICAL_TYPE_TOK and HORIZONTAL_TYPE_TOK, whose
     * strings are the bare words "vertical" and "horizontal". Longer names such as
     * "horizontal_alignment" and "vertical_alignment" contain those words, so matching must
     * compare whole names rather than search inside them.
     */
    public static final int LABEL_ORIENTATION_TOK = 2021;
    public static final int VERTICAL_TYPE_TOK = 2022;
    public static final int HORIZONTAL_TYPE_TOK = 2023;
    /**
     * CHOICE_INDICATOR_TOK is followed by four arrow codes, 2025 to 2028. Their strings are
     * "right_arrow", "left_arrow", "top_arrow" and "bottom_arrow". They are distinct from
     * ARROW_TOK (4017), whose string ARROW_STR is the bare "arrow".
     */
    public static final int CHOICE_INDICATOR_TOK = 2024;
    public static final int RIGHT_ARROW_TOK = 2025;
    public static final int LEFT_ARROW_TOK = 2026;
    public static final int TOP_ARROW_TOK = 2027;
    public static final int BOTTOM_ARROW_TOK = 2028;
    /**
     * ITEM_SEQUENCE_NUMBER holds "item_sequence_number". Two other sequence names are separate
     * codes: SEQUENCE_NUMBER ("sequencenumber", 4032) and IN_PANE_SEQUENCE_NUMBER
     * ("inpanesequencenumber", 3001). Neither has underscores, so the three texts never collide.
     */
    public static final int ITEM_SEQUENCE_NUMBER_TOK = 2029;
    /**
     * SCALE_DIAMETER_TOK, SCALE_HEIGHT_TOK and SCALE_WIDTH_TOK carry the names "scale_diameter",
     * "scale_height" and "scale_width". They are not WIDTH_TOK and HEIGHT_TOK (4001 and 4002),
     * whose strings are the bare "width" and "height".
     */
    public static final int SCALE_DIAMETER_TOK = 2030;
    public static final int SCALE_HEIGHT_TOK = 2031;
    public static final int SCALE_WIDTH_TOK = 2032;
    /**
     * SCALE_TIC_TOK and SCALE_TICS_TOK are separate codes. Their strings "scale_tic" and
     * "scale_tics" differ only by the final s, which is the same pattern as the bar-histogram tic
     * names.
     */
    public static final int SCALE_TIC_TOK = 2033;
    public static final int SCALE_TICS_TOK = 2034;
    /**
     * There are four shape codes from 2035 to 2038. Their strings do not follow the constant
     * names: FULL_CIRCLE_SCALE_STR is "circle_scale", SEMI_CIRCLE_SCALE_STR is "semi-circle_scale"
     * with a hyphen, and the straight scales are "straight_vertical_scale" and
     * "straight_horizontal_scale".
     */
    public static final int FULL_CIRCLE_SCALE_TOK = 2035;
    public static final int SEMI_CIRCLE_SCALE_TOK = 2036;
    public static final int VERTICAL_SCALE_TOK = 2037;
    public static final int HORIZONTAL_SCALE_TOK = 2038;
    /**
     * SCALE_SHAPE ("scale_shape") is the name whose values are the four shape strings just above
     * it.
     */
    public static final int SCALE_SHAPE_TOK = 2039;
    /*********  new token assignments starts at 2041 *********/
    public static final int FOCUS_ID_TOK = 2041;
    /**
     * FOCUS_ID_TOK and FOCUS_IDREF_TOK go with "focus_id" and "focus_idref". FOCUS_START_TOK and
     * FOCUS_END_TOK (2328) go with "focus_start" and "focus_end". The general IDREF_TOK (4059,
     * "idref") is a separate code, so a bare "idref" attribute does not reach FOCUS_IDREF_TOK.
     */
    public static final int FOCUS_IDREF_TOK = 2042;
    public static final int FOCUS_START_TOK = 2043;
    /**
     * TOOL_HELP and ITEM_HELP, the strings for these two codes, are "tool_help" and "item_help".
     * The general HELP_TOK (2067) uses HELP_STR, the single word "help".
     */
    public static final int TOOL_HELP_TOK = 2044;
    public static final int ITEM_HELP_TOK = 2045;
    /**
     * Every token from MY_ANSWER_TOK to EXIT_SECTION_TOK has a _STR string written as one
     * lowercase word with no separators, such as "myanswer", "quitwithsave" and "exitsection". An
     * underscored spelling like "my_answer" will not match any of them.
     */
    public static final int MY_ANSWER_TOK = 2046;
    public static final int CORRECT_ANSWER_TOK = 2047;
    public static final int REPLAY_TOK = 2048;
    public static final int REPLAY_RECORDED_AUDIO_TOK = 2049;
    public static final int ADJUST_VOLUME_TOK = 2050;
    public static final int VIEW_TEXT_TOK = 2051;
    public static final int OK_TOK = 2052;
    /**
     * REFERENCE_STR holds "reference". It is distinct from REFERENCE_DATA ("referencedata") and
     * REFERENCED_CONTENT ("referenced_content"), which begin with the same letters. A prefix match
     * would confuse them.
     */
    public static final int REFERENCE_TOK = 2054;
    public static final int VOLUME_CONTROL_TOK = 2055;
    /**
     * QUIT_WITH_SAVE_TOK (2056) and QUIT_TEST_TOK (2666) are far apart in number. Their strings,
     * "quitwithsave" and "quittest", sit next to each other among the tool-name strings.
     */
    public static final int QUIT_WITH_SAVE_TOK = 2056;
    public static final int NEXT_TOK = 2057;
    public static final int CONFIRM_TOK = 2058;
    public static final int PREVIOUS_TOK = 2059;
    public static final int CALCULATOR_TOK = 2060;
    public static final int ERASE_TOK = 2061;
    public static final int MARK_TOK = 2062;
    public static final int REVIEW_TOK = 2063;
    public static final int TIME_TOK = 2064;
    public static final int EXIT_SECTION_TOK = 2065;
    public static final int TOOL_DESCRIPTION_TOK = 2066;
    /**
     * HELP_TOK ("help") is one of several help codes with different spellings. HELP_CONTENT is
     * "help_content", HELP_INSTRUCTION is the plural "help_instructions", and the model names such
     * as HELP_MODEL are single words like "helpmodel".
     */
    public static final int HELP_TOK = 2067;
    public static final int HELP_CONTENT_TOK = 2068;
    /**
     * SESSION_INFORMATION_DATA ("session_information_data") and SESSION_INFORMATION
     * ("session_information") are separate codes, 2069 and 2075. The shorter name is a prefix of
     * the longer one, so only an exact comparison tells them apart.
     */
    public static final int SESSION_INFORMATION_DATA_TOK = 2069;
    public static final int COMPANY_INFORMATION_TOK = 2070;
    public static final int PROGRAM_INFORMATION_TOK = 2071;
    /**
     * LIST_HEADING holds "list_heading". The model for the same area is spelled differently:
     * LIST_HEADER_MODEL is "listheadermodel", with code 3386.
     */
    public static final int LIST_HEADING_TOK = 2072;
    public static final int SCORE_LIST_TOK = 2073;
    public static final int MESSAGE_CONTENT_TOK = 2074;
    public static final int SESSION_INFORMATION_TOK = 2075;
    public static final int DISMISSAL_DIRECTIONS_TOK = 2076;
    /**
     * SCORE ("score") is a prefix of "score_data", "score_range", "score_min", "score_max",
     * "score_id", "score_list" and "score_code". Each of these is a separate code, so none of them
     * may be found by a starts-with test.
     */
    public static final int SCORE_DATA_TOK = 2077;
    public static final int TEST_NAME_TOK = 2078;
    public static final int SCORE_TOK = 2079;
    public static final int SCORE_RANGE_TOK = 2080;
    public static final int TEST_NAME_ID_TOK = 2081;
    public static final int DATA_LENGTH_TOK = 2082;
    public static final int SCORE_MIN_TOK = 2083;
    public static final int SCORE_MAX_TOK = 2084;
    public static final int SCORE_ID_TOK = 2085;
    /**
     * EXAMINEE_NAME and EXAMINEE_ID hold "examinee_name" and "examinee_id". The examinee photo has
     * its own code, EXAMINEE_PHOTO_TOK (3510), and its own string, "examinee_photo".
     */
    public static final int EXAMINEE_NAME_TOK = 2086;
    public static final int EXAMINEE_ID_TOK = 2087;
    /**
     * CURRENT_DATE holds "current_date". The date-layout choices are separate codes in the model
     * band: MMDDYY_TOK to YYYYMMDD_TOK (3371 to 3374), with the strings "mmddyy", "mmddyyyy",
     * "yymmdd" and "yyyymmdd".
     */
    public static final int CURRENT_DATE_TOK = 2088;
    public static final int CURRENT_TEST_NAME_TOK = 2089;
    /**
     * DISMISSAL_DIRECTION_TOK (2090, "dismissal_direction") and DISMISSAL_DIRECTIONS_TOK (2076,
     * "dismissal_directions") differ only by a final s. The same stem appears again in
     * DISMISSAL_DIR_PARAGRAPH, whose string spells out "dismissal_direction_paragraph".
     */
    public static final int DISMISSAL_DIRECTION_TOK = 2090;
    public static final int DISMISSAL_TITLE_TOK = 2091;
    public static final int DISMISSAL_DIR_PARAGRAPH_TOK = 2092;
    public static final int TIME_PLACEHOLDER_TOK = 2093;
    /**
     * BAR_HISTOGRAM_CHART holds "bar-histogram_chart". It has the same hyphen-then-underscore
     * spelling as the other bar-histogram element names, while the response-type strings
     * BAR_HISTOGRAM_STR and BARHISTOGRAM_STR are "bar_histogram" and "barhistogram".
     */
    public static final int BAR_HISTOGRAM_CHART_TOK = 2094;
    public static final int DIRECTION_CONTENT_TOK = 2095;
    public static final int DISMISSAL_KEYBOARD_GRAPHIC_TOK = 2096;
    public static final int DISMISSAL_MOUSE_GRAPHIC_TOK = 2097;
    public static final int DISMISSAL_DUAL_GRAPHIC_TOK = 2098;
    public static final int GENERAL_INFORMATION_TOK = 2099;
    /**
     * HEADER_TOK and FOOTER_TOK go with the bare strings "header" and "footer". Their display
     * models are the separate HEADER_MODEL_TOK and FOOTER_MODEL_TOK (3345 and 3346), with the
     * strings "headermodel" and "footermodel".
     */
    public static final int HEADER_TOK = 2101;
    public static final int FOOTER_TOK = 2102;
    /**
     * ORDERED_LIST ("ordered_list") and UNORDERED_LIST ("unordered_list") are content names. Their
     * display settings use ORDERED_LIST_MODEL_TOK and UNORDERED_LIST_MODEL_TOK (3340 and 3339),
     * and "ordered_list" occurs at the end of "unordered_list", so the two need an exact
     * comparison.
     */
    public static final int ORDERED_LIST_TOK = 2104;
    public static final int UNORDERED_LIST_TOK = 2105;
    /**
     * DISPLAY_ALONE_TOK through USE_DEFAULT_DISPLAY_TOK (2106 to 2110) go with "display_alone",
     * "set_member_display", "toggle_to_set_leader", "hide_set_leader" and "use_default_display".
     * The string for DISPLAY_ALONE_TOK is named DISPLAY_ALONE_STR.
     */
    public static final int DISPLAY_ALONE_TOK = 2106;
    public static final int SET_MEMBER_DISPLAY_TOK = 2107;
    public static final int TOGGLE_TO_SET_LEADER_TOK = 2108;
    public static final int HIDE_SET_LEADER_TOK = 2109;
    public static final int USE_DEFAULT_DISPLAY_TOK = 2110;
    public static final int PROFILE_TOK = 2111;
    public static final int REQUIRED_RESOURCE_TOK = 2112;
    /**
     * COMPLEXTABLE holds "complextable", with no underscore. The other complex-table names written
     * out in this interface use underscores, such as "complex_table_choice_list" and
     * "complex_target_row". So the top-level name cannot be built from the same pattern.
     */
    public static final int COMPLEXTABLE_TOK = 2113;
    public static final int INSTRUCTION_TOK = 2114;
    public static final int COMPLEX_TABLE_CHOICE_LIST_TOK = 2115;
    public static final int COMPLEX_TARGET_LIST_TOK = 2116;
    public static final int COMPLEX_TARGET_TABLE_TOK = 2117;
    public static final int COMPLEX_TARGET_ROW_TOK = 2118;
    public static final int INNER_TARGET_LIST_TOK = 2119;
    public static final int INNER_TARGET_TABLE_TOK = 2120;
    public static final int BACKGROUND_IMAGE_TOK = 2121;
    /**
     * TABLE_GRID_TOK's text is in TABLE_GRID_STR, "table_grid". TABLE_GRID_RESP_TOK (2402) is a
     * separate code, and its display model string TABLE_GRID_RESP_MODEL is
     * "itemtablegridresponsemodel".
     */
    public static final int TABLE_GRID_TOK = 2122;
    public static final int INTRODUCTION_TOK = 2123;
    /**
     * Its string POST_RESP_DIRECTION is "response_follow-up", with a hyphen. It does not read like
     * its constant name, and its display model POST_RESPONSE_MODEL is "responsefollowupmodel".
     */
    public static final int POST_RESP_DIRECTION_TOK = 2124;
    /**
     * INSERT_TEXT_RESP_TOK uses "inserttext", written as one word. INSERT_TEXT_TOK (2139) uses
     * INSERT_TEXT_STR, "insert_text". The two differ only by the underscore, so each spelling
     * reaches its own code.
     */
    public static final int INSERT_TEXT_RESP_TOK = 2125;
    /**
     * ORDER_MATCH_TOK's text is ORDER_MATCH_STR, "ordermatch". ORDER_MATCH_CHOICE_LIST is
     * "order_match_choice_list", with underscores, so the two forms of "order match" are not
     * interchangeable.
     */
    public static final int ORDER_MATCH_TOK = 2126;
    public static final int DRAG_DROP_RESP_TYPE_TOK = 2127;
    public static final int ORDER_MATCH_CHOICE_LIST_TOK = 2128;
    public static final int NUMBERED_TOK = 2129;
    /**
     * TARGET ("target") begins many other names, such as "target_list", "target_area",
     * "target_row" and "target_position". Each of those is a separate code, so matching by prefix
     * would send them all to TARGET_TOK.
     */
    public static final int TARGET_TOK = 2130;
    public static final int TARGET_AREA_CONTENT_TOK = 2131;
    public static final int FILLED_TARGET_TOK = 2132;
    public static final int LABEL_TOK = 2133;
    public static final int SOURCE_TOK = 2135;
    public static final int TARGET_LIST_TOK = 2136;
    public static final int SOURCE_LIST_TOK = 2137;
    public static final int TARGET_AREA_TOK = 2138;
    /**
     * INSERT_TEXT_TOK's string is INSERT_TEXT_STR, "insert_text". The display model
     * INSERT_TEXT_MODEL is "inserttextmodel", and the response model INSERT_TEXT_RESP_MODEL is
     * "iteminserttextresponsemodel".
     */
    public static final int INSERT_TEXT_TOK = 2139;
    public static final int PERMISSIBLE_ITEM_NAMES_TOK = 2140;
    public static final int SET_MEMBERS_TOK = 2141;
    public static final int PROSE_TOK = 2142;
    public static final int PASSAGE_TOK = 2143;
    public static final int PASSAGE_PARA_TOK = 2144;
    public static final int KEY_TOK = 2145;
    /**
     * ITEM_REF holds "itemref", with no underscore. The nearby item names such as
     * "item_information" and "item_stem" all use one, so this name cannot be built from the same
     * pattern.
     */
    public static final int ITEM_REF_TOK = 2146;
    public static final int INTERACTIVE_ID_TOK = 2147;
    public static final int INSERT_TEXT_TARGET_TOK = 2148;
    public static final int INTERACTIVE_PARAGRAPH_TOK = 2149;
    public static final int INLINE_AUDIO_TOK = 2150;
    public static final int RELATIVE_SET_SEQUENCE_TOK = 2153;
    public static final int SET_ACCESSION_NUMBER_TOK = 2154;
    public static final int LOCK_STATUS_TOK = 2155;
    public static final int CBT_FORMAT_TOK = 2156;
    public static final int FIGURE_CAPTION_TOK = 2157;
    public static final int DRAWN_TO_SCALE_TOK = 2158;
    /**
     * The string for STAND_ALONE_IMG_TOK is STAND_ALONE_IMG, "standalone_image". Another constant,
     * STAND_ALONE_IMAGE, holds "stand_alone_image". The two texts differ, so each reaches only the
     * constant that spells it that way.
     */
    public static final int STAND_ALONE_IMG_TOK = 2159;
    public static final int AUDIO_NAME_TOK = 2160;
    public static final int DISPLAYED_TEXT_TOK = 2161;
    /**
     * VIDEO_FILE holds "videofile", while AUDIO_FILE holds "audio_file". The two media file names
     * do not follow one separator rule.
     */
    public static final int VIDEO_FILE_TOK = 2162;
    public static final int AUDIO_SCRIPT_TOK = 2163;
    public static final int AUDIO_FILE_TOK = 2164;
    public static final int VISUAL_TOK = 2165;
    public static final int NUMBER_OF_CHOICES_TOK = 2166;
    /**
     * DIRECTION ("direction") has the same text as STD_DIRECTION, whose code is STD_DIRECTION_TOK
     * (2200). Starting from the text "direction" alone, code that picks a token has to decide
     * which of the two codes it uses.
     */
    public static final int DIRECTION_TOK = 2167;
    /**
     * TEXT_TAG holds "text". TEXT holds "#text", the node name the W3C DOM gives to text nodes.
     * One names an element in the document and the other names the DOM's own text nodes.
     */
    public static final int TEXT_TAG_TOK = 2168;
    public static final int MIXED_DATA_TOK = 2169;
    public static final int SCENE_TOK = 2170;
    public static final int CHOICE_LIST_TOK = 2171;
    public static final int SILENT_SCENE_TOK = 2172;
    public static final int RESPONSE_CHOICES_TOK = 2173;
    public static final int CHOICE_TOK = 2174;
    public static final int MULTI_MEDIA_SCRIPT_TOK = 2175;
    /**
     * NUM_REQ_RESP holds "number_required_responses". NUM_REQUIRED_RESP (2226) holds
     * "number_of_required_responses". The two texts differ by "of_", and each reaches its own
     * code.
     */
    public static final int NUM_REQ_RESP_TOK = 2177;
    public static final int ITEM_TYPE_TEXT_TOK = 2183;
    public static final int ITEM_DIRECTION_TOK = 2184;
    /**
     * ITEM_TOK through ITEM_OBJECTIVE_TOK (2185 to 2193) are in the same order as the strings ITEM
     * through ITEM_OBJECTIVE. In the strings, the abbreviations in the names are spelled out: for
     * example, ITEM_CPYRT_META is "item_copyright_metadata".
     */
    public static final int ITEM_TOK = 2185;
    public static final int ITEM_INFO_TOK = 2186;
    public static final int ITEM_CONTENT_TOK = 2187;
    public static final int ITEM_RESP_INFO_TOK = 2188;
    public static final int ITEM_SCORING_INFO_TOK = 2189;
    public static final int ITEM_CONT_META_TOK = 2190;
    public static final int ITEM_CPYRT_META_TOK = 2191;
    public static final int ITEM_PERFORMANCE_TOK = 2192;
    public static final int ITEM_OBJECTIVE_TOK = 2193;
    public static final int FIGURE_NAME_TOK = 2194;
    /**
     * DIR_PARAGRAPH holds "direction_paragraph". The dismissal version, DISMISSAL_DIR_PARAGRAPH,
     * holds "dismissal_direction_paragraph", so both abbreviated names expand "dir" into
     * "direction" in their text.
     */
    public static final int DIR_PARAGRAPH_TOK = 2195;
    public static final int INLINE_IMAGE_TOK = 2196;
    public static final int MATH_EXP_TOK = 2197;
    public static final int INLINE_VARIABLE_TOK = 2198;
    public static final int INLINE_CODE_TOK = 2199;
    public static final int STD_DIRECTION_TOK = 2200;
    public static final int INDICATOR_GRAPHIC_TOK = 2201;
    /**
     * STAND_ALONE_MATH_EXP holds "stand_alone_math_expression", and MATH_EXP holds
     * "math_expression". MATH ("math") and MATH_TYPE ("mathtype") are separate names with their
     * own codes.
     */
    public static final int STAND_ALONE_MATH_EXP_TOK = 2202;
    public static final int LANGUAGE_TOK = 2203;
    public static final int CHAR_SET_TOK = 2204;
    public static final int DELIVERY_MODE_TOK = 2205;
    /**
     * ENTITY_REF keeps the short form "entity_ref". STIMULUS_REF spells out "stimulus_reference".
     * So the suffix in a constant name does not tell whether its text is abbreviated.
     */
    public static final int ENTITY_REF_TOK = 2206;
    public static final int STIMULUS_REF_TOK = 2207;
    public static final int TASK_TOK = 2208;
    public static final int MIXED_STEM_DATA_TOK = 2209;
    public static final int SOURCE_TABLE_TOK = 2210;
    /**
     * NEW_TOK and PRIOR_TOK go with the bare words "new" and "prior".
     */
    public static final int NEW_TOK = 2211;
    public static final int PRIOR_TOK = 2212;
    public static final int RESPONSE_CONSTRUCTED_TOK = 2213;
    public static final int NUMERIC_RESPONSE_TOK = 2214;
    public static final int EXTERNAL_ACTIVITY_TOK = 2215;
    public static final int RESPONSE_INFORMATION_TOK = 2216;
    public static final int NUMBER_OF_RESPONSES_TOK = 2217;
    public static final int ACTIVE_BLOCK_NUMBER_TOK = 2218;
    /**
     * ELLIPSE_TOK and RECTANGLE_TOK go with "ellipse" and "rectangle". RECTANGULAR_HOTSPOT_TOK
     * (2796, "rectangular_hotspot") is a separate code that contains part of that word.
     */
    public static final int ELLIPSE_TOK = 2220;
    public static final int RECTANGLE_TOK = 2221;
    public static final int TITLE_LINE_TOK = 2222;
    public static final int MANDATORY_CREDIT_LINE_TOK = 2223;
    public static final int RESPONSE_REQUIRED_TOK = 2224;
    /**
     * NUM_POSSIBLE_RESP holds "number_possible_responses", with no "of", while NUM_REQUIRED_RESP
     * holds "number_of_required_responses". These two neighbours do not follow one wording
     * pattern.
     */
    public static final int NUM_POSSIBLE_RESP_TOK = 2225;
    public static final int NUM_REQUIRED_RESP_TOK = 2226;
    public static final int END_COUNT_TOK = 2227;
    /**
     * GRID_SIZE_X and GRID_SIZE_Y hold "grid_size_x" and "grid_size_y". The bare coordinate names
     * are separate strings: X_COORDINATE is "x" and Y_COORDINATE is "y".
     */
    public static final int GRID_SIZE_X_TOK = 2228;
    public static final int GRID_SIZE_Y_TOK = 2229;
    public static final int TARGET_WIDTH_TOK = 2230;
    public static final int INTERACTIVE_TOK = 2231;
    public static final int FIXED_SIZE_TOK = 2232;
    public static final int LEFT_MIN_SPACING_TOK = 2233;
    public static final int RIGHT_MIN_SPACING_TOK = 2234;
    public static final int TOP_SPACING_TOK = 2235;
    public static final int BOTTOM_SPACING_TOK = 2236;
    public static final int HORIZONTAL_ALIGNMENT_TOK = 2237;
    public static final int EXPLANATORY_TEXT_TOK = 2238;
    public static final int ATTRIBUTION_TOK = 2239;
    public static final int VERTICAL_ALIGNMENT_TOK = 2240;
    public static final int BAR_HISTOGRAM_BARS_TOK = 2241;
    /**
     * MATH_TYPE holds "mathtype", one word, while its neighbours ITEM_STEM and ITEM_REVISION use
     * underscores.
     */
    public static final int MATH_TYPE_TOK = 2242;
    public static final int ITEM_STEM_TOK = 2243;
    public static final int ITEM_REVISION_TOK = 2244;
    public static final int PROGRAM_TOK = 2245;
    public static final int SECTION_TOK = 2246;
    public static final int ITEM_NAME_TOK = 2247;
    public static final int ACCESSION_NUMBER_TOK = 2248;
    public static final int STYLE_TOK = 2249;
    /**
     * RESPONSE_TYPE_TOK is followed by MULTIPLE_CHOICE_TOK and FREE_RESPONSE_TOK. Their strings
     * are the one-word "multiplechoice" and "freeresponse" (MULTIPLE_CHOICE_STR,
     * FREE_RESPONSE_STR). Another string, MULTIPLE_CHOICE_NEW, holds "multiple_choice" with an
     * underscore.
     */
    public static final int RESPONSE_TYPE_TOK = 2250;
    public static final int MULTIPLE_CHOICE_TOK = 2251;
    public static final int FREE_RESPONSE_TOK = 2252;
    public static final int RESPONSE_CLASS_TOK = 2253;
    public static final int SINGLE_SELECTION_TOK = 2254;
    public static final int MULTIPLE_SELECTION_TOK = 2255;
    /**
     * NEXT_USE_TOK is followed by six codes, 2257 to 2262. Their strings are "fieldtest",
     * "pretest", "operational", "diagnostic", "disclosure" and "retired", all lowercase and
     * without separators.
     */
    public static final int NEXT_USE_TOK = 2256;
    public static final int FIELD_TEST_TOK = 2257;
    public static final int PRETEST_TOK = 2258;
    public static final int OPERATIONAL_TOK = 2259;
    public static final int DIAGNOSTIC_TOK = 2260;
    public static final int DISCLOSURE_TOK = 2261;
    public static final int RETIRED_TOK = 2262;
    public static final int STATUS_TOK = 2263;
    public static final int SUB_STATUS_TOK = 2264;
    /**
     * RESPONSE_ENTRY_TOK starts a run of numeric-entry names. RESPONSE_KEY_TOK is 2267, so 2266
     * has no constant in this run.
     */
    public static final int RESPONSE_ENTRY_TOK = 2265;
    public static final int RESPONSE_KEY_TOK = 2267;
    public static final int NUMBER_OF_DIGITS_TOK = 2268;
    public static final int DECIMALS_ALLOWED_TOK = 2269;
    public static final int SIGNED_FLAG_TOK = 2270;
    public static final int COMMAS_INSERTED_TOK = 2271;
    /**
     * LEADING_ZEROES holds "leading_zero", in the singular. LEADING_ZEROS_ALLOWED holds
     * "leading_zeroes_allowed". So the constant name's spelling does not tell which text to
     * expect.
     */
    public static final int LEADING_ZEROES_TOK = 2272;
    public static final int FRACTION_ALLOWED_TOK = 2273;
    public static final int CALCULATOR_TRANSFER_ALLOWED_TOK = 2274;
    public static final int EQUIVALENT_VALUE_FLAG_TOK = 2275;
    /**
     * NONBASE_LANGUAGE holds "non-base_language", with both a hyphen and an underscore. Its
     * display model NONBASE_LANGUAGE_MODEL is "nonbaselanguagemodel", with neither.
     */
    public static final int NONBASE_LANGUAGE_TOK = 2276;
    public static final int PUBLISHED_TITLE_TOK = 2277;
    public static final int SCIENCE_MATH_CONST_TOK = 2278;
    /**
     * STRESSED_TEXT_1_TOK and STRESSED_TEXT_2_TOK go with "stressed_text_1" and "stressed_text_2".
     * The third level, STRESSED_TEXT_3_TOK, is far away at 2671, and its model codes are 3029,
     * 3030 and 3512.
     */
    public static final int STRESSED_TEXT_1_TOK = 2279;
    public static final int STRESSED_TEXT_2_TOK = 2280;
    public static final int REQUIREMENT_LIST_TOK = 2281;
    public static final int QUESTIONNAIRE_TOK = 2282;
    public static final int MESSAGE_TOK = 2283;
    public static final int ITEM_RESPONSE_TOK = 2284;
    public static final int RATIONALE_TOK = 2285;
    public static final int SCORING_KEY_TOK = 2286;
    public static final int OBJECTIVE_TOK = 2287;
    public static final int ITEM_TEXT_TOK = 2288;
    public static final int REQUIREMENT_TOK = 2289;
    /**
     * STIMULUS_REPLACEMENT holds "stimulus_replacement". Its text is declared among the bullet
     * strings, not next to this token.
     */
    public static final int STIMULUS_REPLACEMENT_TOK = 2290;
    public static final int PARAGRAPH_TOK = 2291;
    public static final int STANDALONE_CODE_TOK = 2292;
    public static final int SOURCE_ROW_TOK = 2293;
    public static final int TARGET_TABLE_TOK = 2294;
    public static final int SCORING_METHOD_TOK = 2295;
    public static final int INTEND_TOK = 2296;
    /**
     * ITEM_MARGIN_MODEL_TOK is 2297, in the content band. Its string ITEM_MARGIN_MODEL
     * ("itemmarginmodel") sits among the model strings, whose codes are mostly 3001 or higher.
     */
    public static final int ITEM_MARGIN_MODEL_TOK = 2297;
    /**
     * ZONE_CHOICE_LIST_TOK and ZONE_CHOICE_TOK go with "zone_choice_list" and "zone_choice". The
     * zone response type itself is ZONE_RESP_TYPE, the plural "zones".
     */
    public static final int ZONE_CHOICE_LIST_TOK = 2298;
    public static final int ZONE_CHOICE_TOK = 2299;
    /**
     * X_COORDINATE_TOK and Y_COORDINATE_TOK go with the single letters "x" and "y". Many other
     * names contain these letters, so only a whole-name comparison is reliable.
     */
    public static final int X_COORDINATE_TOK = 2300;
    public static final int Y_COORDINATE_TOK = 2301;
    public static final int ALTERNATE_TEXT_TOK = 2302;
    public static final int COORDINATE_TOK = 2303;
    public static final int NUMERIC_IDENTIFIER_TOK = 2304;
    public static final int TARGET_ROW_TOK = 2305;
    public static final int ZONE_RESP_TYPE_TOK = 2306;
    /**
     * ESSAY_RESP_TYPE_TOK's string is "extended_text_response", not a form of "essay". The word
     * "essay" is ESSAY ("essay") with ESSAY_TOK (2313).
     */
    public static final int ESSAY_RESP_TYPE_TOK = 2307;
    public static final int ESSAY_PRESENTAION_FMT_TOK = 2308;
    public static final int ESSAY_TIME_LIMIT_TOK = 2309;
    public static final int ESSAY_NUM_PAGES_TOK = 2310;
    public static final int ESSAY_NUM_WORDS_TOK = 2311;
    public static final int ESSAY_NUM_CHAR_TOK = 2312;
    public static final int ESSAY_TOK = 2313;
    public static final int ESSAY_PREP_TIME_TOK = 2314;
    public static final int ESSAY_RESP_TIME_TOK = 2315;
    /**
     * PRESELECTED_ZONE ("preselected_zone") is distinct from PRESELECTED_STR ("preselected",
     * 2399), which is a selectability value for table grids.
     */
    public static final int PRESELECTED_ZONE_TOK = 2316;
    public static final int ZONE_LABEL_TOK = 2317;
    public static final int AUDIO_TOK = 2318;
    public static final int GRID_TOK = 2319;
    public static final int SERVER_TOK = 2320;
    public static final int DATABASE_TOK = 2321;
    /**
     * DISPLAY_BEHAVIOR_TOK is followed by IGNORE_TOK, DISPLAY_ONCE_TOK,
     * DISPLAY_ALONE_AND_WITH_MBRS_TOK and DISPLAY_ONLY_WITH_MEMBERS_TOK. Their strings are
     * "ignore", "display_once", "display_alone_and_with_members" and "display_only_with_members",
     * and the last two are spelled out in full.
     */
    public static final int DISPLAY_BEHAVIOR_TOK = 2322;
    public static final int IGNORE_TOK = 2323;
    public static final int DISPLAY_ONCE_TOK = 2324;
    public static final int DISPLAY_ALONE_AND_WITH_MBRS_TOK = 2325;
    public static final int DISPLAY_ONLY_WITH_MEMBERS_TOK = 2326;
    public static final int SCROLL_CONTROL_MARKER_TOK = 2327;
    public static final int FOCUS_END_TOK = 2328;
    public static final int FOOTNOTE_TOK = 2329;
    public static final int GLOSSARY_TOK = 2330;
    public static final int INTERACTIVE_START_TOK = 2331;
    public static final int INTERACTIVE_END_TOK = 2332;
    public static final int REFERENCED_TERM_TOK = 2333;
    /**
     * TABLE ("table") is a prefix of "table_grid", "table_grid_choice_list" and "table_wrapper",
     * which are all separate codes.
     */
    public static final int TABLE_TOK = 2334;
    public static final int SHARED_CHOICES_TOK = 2335;
    public static final int LEAD_IN_TOK = 2336;
    public static final int STEM_PARAGRAPH_TOK = 2337;
    /**
     * DATA_SUFF_CHOICE_LIST holds "data_sufficiency_choice_list". DATA_SUFFICIENCY_LIST
     * ("data_sufficiency_list") and DATA_SUFFICIENCY_STATEMENT are other codes in the same family.
     */
    public static final int DATA_SUFF_CHOICE_LIST_TOK = 2338;
    public static final int RESP_REQUIREMENTS_TOK = 2339;
    public static final int STEM_CHOICE_LIST_TOK = 2340;
    public static final int POST_STEM_PARAGRAPH_TOK = 2341;
    public static final int POST_RESPONSE_TOK = 2342;
    public static final int FOOTNOTE_TEXT_TOK = 2343;
    public static final int AUDIO_REC_RESPONSE_TOK = 2344;
    public static final int TERM_RESPONSE_TOK = 2345;
    /**
     * The string for INTERACTIVE_CHOICE_PARA_TOK is INTERACTIVE_CHOICE_PARAGRAPGE, and its text is
     * "interactive_choice_paragraph".
     */
    public static final int INTERACTIVE_CHOICE_PARA_TOK = 2347;
    public static final int TABLE_GRID_CHOICE_LIST_TOK = 2348;
    public static final int CORRECT_SOURCE_ID_TOK = 2349;
    public static final int REQ_NUM_OF_DECIMALS_TOK = 2350;
    /**
     * TABLE_GRID_EXCLUSIVITY_TOK is followed by ROW_TOK, COLUMN_TOK and BOTH_TOK. Their strings
     * are the bare "row", "column" and "both", which are short enough to appear inside many longer
     * names such as "header_row".
     */
    public static final int TABLE_GRID_EXCLUSIVITY_TOK = 2351;
    public static final int ROW_TOK = 2352;
    public static final int COLUMN_TOK = 2353;
    public static final int BOTH_TOK = 2354;
    public static final int SPEAKER_TOK = 2355;
    /**
     * EDIT_UNIQE_VALUES holds "edit_unique_values". The text is spelled in full, so matching uses
     * that spelling, not the constant's name.
     */
    public static final int EDIT_UNIQE_VALUES_TOK = 2356;
    public static final int REUSE_PERMITTED_TOK = 2357;
    public static final int USE_ONLY_ONCE_TOK = 2358;
    /**
     * KEY_SET_TOK (2359, "key_set") and KEYSET_TOK (2411, "keyset") differ only by the underscore.
     * KEY_SET_NUMBER ("key_set_number") and KEYSET_NUMBER ("keyset_number") follow the same
     * pattern, so each spelling reaches its own code.
     */
    public static final int KEY_SET_TOK = 2359;
    public static final int COMPLEX_KEY_TOK = 2360;
    public static final int NOT_APPLICABLE_TOK = 2361;
    public static final int ANY_EQUIVALENT_TOK = 2362;
    public static final int EXACT_MATCH_TOK = 2363;
    public static final int SELECTABLE_SOURCES_TOK = 2364;
    public static final int SELECTABLE_TARGETS_TOK = 2365;
    public static final int MIN_REQ_RESPONSES_TOK = 2366;
    public static final int MAX_REQ_RESPONSES_TOK = 2367;
    /**
     * RANGE_ENDPOINT_INFO holds "range_endpoint_information". The strings INCLUDE_BOTH,
     * EXCLUDE_BOTH, INCLUDE_MIN and INCLUDE_MAX, with codes 2434 to 2437, are spelled
     * "include_both", "exclude_both", "include_min" and "include_max".
     */
    public static final int RANGE_ENDPOINT_INFO_TOK = 2368;
    public static final int CHOICE_CELL_TOK = 2369;
    public static final int NUM_SYN_CORRECT_RESPONSES_TOK = 2370;
    public static final int SCORING_SORT_RULE_TOK = 2371;
    public static final int KEY_SET_FORMAT_TOK = 2372;
    public static final int KEY_SET_TOTAL_N_TOK = 2373;
    public static final int RANGE_OF_VALUES_TOK = 2374;
    /**
     * OFF_TASK_RATING holds "off-task_rating", with a hyphen inside the first word, so
     * "off_task_rating" would not match.
     */
    public static final int OFF_TASK_RATING_TOK = 2375;
    public static final int MAX_POINTS_TOK = 2376;
    public static final int PLACEHOLDER_TOK = 2377;
    public static final int ITEM_TYPE_DIRECTION_TOK = 2378;
    public static final int RESPONSE_DIRECTION_TOK = 2379;
    public static final int KEY_VALUE_TOK = 2380;
    public static final int KEY_SET_NUMBER_TOK = 2381;
    public static final int INTEGER_KEY_VALUE_TOK = 2383;
    public static final int STRING_KEY_VALUE_TOK = 2384;
    public static final int WEIGHT_TOK = 2385;
    public static final int SET_LEADER_TOK = 2386;
    /**
     * FOOTNOTE_MARKER_TOK (2387, "footnote_marker") and FOOTNOTE_MARK_TOK (2393, "footnote_mark")
     * are separate codes. The shorter name is a prefix of the longer, so they need an exact
     * comparison.
     */
    public static final int FOOTNOTE_MARKER_TOK = 2387;
    // new token starting from 2388
    public static final int SINGLE_SELECTION_NEW_TOK = 2388; 
    /**
     * SINGLE_SELECTION_NEW_TOK and MULTIPLE_SELECTION_NEW_TOK (2388 and 2389) are codes separate
     * from SINGLE_SELECTION_TOK and MULTIPLE_SELECTION_TOK (2254 and 2255). Their strings
     * "single_selection" and "multiple_selection" differ from the older "singleselection" and
     * "multipleselection" only by the underscore.
     */
    public static final int MULTIPLE_SELECTION_NEW_TOK = 2389;
    /**
     * CBT_TOK and PPT_TOK go with "cbt" and "ppt". CBT_FORMAT ("cbt_format", 2156) is a separate
     * code.
     */
    public static final int CBT_TOK = 2390;
    public static final int PPT_TOK = 2391;
    public static final int GLOSSARY_DEFINITION_TOK = 2392;
    public static final int FOOTNOTE_MARK_TOK = 2393;
    public static final int HEADER_COLUMN_TOK = 2394;
    public static final int HEADER_ROW_TOK = 2395;
    public static final int GRID_CHOICE_ROW_TOK = 2396;
    public static final int HEADER_CELL_TOK = 2397;
    public static final int GRID_CHOICE_CELL_TOK = 2398;
    /**
     * PRESELECTED_TOK, SELECTABILITY_TOK and NOT_SELECTABLE_TOK go with "preselected",
     * "selectability" and "not_selectable". SELECTABLE_TOK (4022, "selectable") is a different
     * code and is also the tail of "not_selectable".
     */
    public static final int PRESELECTED_TOK = 2399;
    public static final int SELECTABILITY_TOK = 2400;
    public static final int NOT_SELECTABLE_TOK = 2401;
    public static final int TABLE_GRID_RESP_TOK = 2402;
    public static final int SOUND_SCRIPT_TOK = 2403;
    /**
     * PAUSE_TOK ("pause") is one of several pause codes: VOICE_PAUSE_TOK (2712, "voice_pause"),
     * PAUSE_TIME_TOK (3057, "pausetime") and PAUSE_EVENT_TOK (3058, "pauseevent").
     */
    public static final int PAUSE_TOK = 2404;
    public static final int TIME_DURATION_TOK = 2405;
    public static final int DISPLAYED_CONTENT_TOK = 2406;
    /**
     * KEYSET_NUMBER_TOK (2407, "keyset_number") and KEY_SET_NUMBER_TOK (2381, "key_set_number")
     * are separate codes whose text differs only in the first underscore.
     */
    public static final int KEYSET_NUMBER_TOK = 2407;
    /**
     * INTEGER_KEY_TOK, STRING_KEY_TOK and RANGE_KEY_TOK go with "integer_key", "string_key" and
     * "range_key". PAIR_KEY ("pair_key") is declared with them, but its code PAIR_KEY_TOK is 2904,
     * after the string block.
     */
    public static final int INTEGER_KEY_TOK = 2408;
    public static final int STRING_KEY_TOK = 2409;
    public static final int RANGE_KEY_TOK = 2410;
    /**
     * KEYSET_TOK, COMPLEX_TABLE_KEYSET_TOK and HUMAN_SCORED_KEYSET_TOK go with "keyset",
     * "complex_table_keyset" and "human_scored_keyset". The later keysets MATCH_KEYSET,
     * SUM_MATCH_KEYSET, COMPOSITE_SUM_KEYSET and SUM_KEYSET use the codes 2881, 2893, 2894 and
     * 2895.
     */
    public static final int KEYSET_TOK = 2411;
    public static final int COMPLEX_TABLE_KEYSET_TOK = 2412;
    public static final int HUMAN_SCORED_KEYSET_TOK = 2413;
    public static final int GLOSSARY_TERM_TOK = 2414;
    public static final int KEYSET_WEIGHT_TOK = 2415;
    public static final int NUMBER_OF_KEYSET_MEMBERS_TOK = 2416;
    public static final int FOCUS_REFERENCE_TOK = 2417;
    public static final int SINGLE_TERM_TOK = 2418;
    /**
     * LIST_PARAGRAPH_TOK is 2419. The comma-separated block that follows continues from 2420.
     */
    public static final int LIST_PARAGRAPH_TOK = 2419;

  	
	/**
	 * The int on this line is the type of one declaration that lists every name from
	 * SCORE_THRESHOLD_VALUE_TOK to PART_MULTIPLIER_TOK, separated by commas and ended by the
	 * semicolon after PART_MULTIPLIER_TOK. A new entry here needs a trailing comma, and only the
	 * last entry keeps the semicolon. The order of entries does not match the order of values:
	 * GRAPH_RESPONSE_TOK (2851) comes before GRAPH_TOK (2829), and
	 * MULTIPLE_NUMERIC_RESPONSE_MAP_TOK (2877) sits among 2864 and 2865. To find a free number,
	 * search the values rather than reading the list in order.
	 */
	int
				
  	// Score Threshold (node 'value')
  	SCORE_THRESHOLD_VALUE_TOK = 2420,

	// node <omit_rule_weight>
      OMIT_WEIGHT_TOK=2421,
          
      // node <wrong_rule_weight>
	WRONG_WEIGHT_TOK = 2422, 
	
	// node <not_reached_rule_weight>
	NOT_REACHED_WEIGHT_TOK = 2423, 
	              
	// node <value>
	VALUE_TOK = 2424, 
	
	// node <GIS_content_id>
	GIS_CONTENT_TOK = 2425, 
	                 
	// node <subtitle> 
	SUBTITLE_TOK = 2426,            
	
	// node <complex_table_constant>    
	COMPLEX_TABLE_CONSTANT_TOK = 2427,
	
	// node <source_key>    
	SOURCE_KEY_TOK = 2428, 
	
	// node <source_key_id>    
	SOURCE_KEY_ID_TOK = 2429, 
	                
	// node <correct_target_id>  
	CORRECT_TARGET_ID_TOK = 2430, 
	
	// node <source_weight>  
	SOURCE_WEIGHT_TOK = 2431, 
	
	// node <min_value>
	MIN_VALUE_TOK = 2432, 
	
	// node <max_value>
	MAX_VALUE_TOK = 2433, 
	
	// node <include_both>  
	INCLUDE_BOTH_TOK = 2434, 
	             
	// node <exclude_both>    
	EXCLUDE_BOTH_TOK = 2435, 
	                 
	// node <include_min>  
	INCLUDE_MIN_TOK = 2436, 
	                     
	// node <include_max>
	INCLUDE_MAX_TOK = 2437, 
	
	// node <display_as>
	DISPLAY_AS_TOK = 2438, 
	
	// node <seconds>
	SECONDS_TOK = 2439, 
	
	// node <minutes>  
	MINUTES_TOK = 2440, 
	 
	// node <hours>
	HOURS_TOK = 2441, 
	                     
	// node <num_of_items_placeholder>  
	NUM_OF_ITEMS_PLACEHOLDER_TOK = 2442, 
	       
	// node <help_instruction>
	HELP_INSTRUCTION_TOK = 2443, 
	
	// node <scale>  
 	SCALE_TOK = 2444, 
 	
 	// node <bar_spacing>  
 	BAR_SPACING_TOK = 2445, 
 	
 	// node <bar_width>
 	BAR_WIDTH_TOK = 2446,        
 	 
 	// node <chart_document>    
 	DOCUMENT_TOK = 2447,
 	 
 	// node <bar_histogram_choice_list>  
 	BAR_HISTOGRAM_CHOICE_LIST_TOK = 2448, 
 	 
 	// node <bar_histogram>  
 	BAR_HISTOGRAM_TOK = 2449, 
 	 
 	// node <chart_data>  
 	CHART_DATA_TOK = 2450, 
 	                 
 	// node <cloze_placeholder>    
 	CLOZE_PLACEHOLDER_TOK = 2451,
 	
 	// node <cloze>
 	CLOZE_TOK = 2452,                     
 	 
 	// node <score_code>    
 	SCORE_CODE_TOK = 2453, 
 	
 	// node <score_code_number>  
 	SCORE_CODE_NUMBER_TOK = 2454, 
 	
 	// node <score_code_weight> 
 	SCORE_CODE_WEIGHT_TOK = 2455, 
 	
 	// node <score_code_range_max> 
 	SCORE_CODE_RANGE_MAX_TOK = 2456, 
 	// node <score_code_range_min>    
 	SCORE_CODE_RANGE_MIN_TOK = 2457, 
 	// node <off_topic_codes>
 	OFF_TOPIC_CODES_TOK = 2458, 
 	// node <math>
	MATH_TOK = 2459,  
	// <inline_stem_choice>
	INLINE_STEM_CHOICE_TOK = 2460,
	// <labeled_list>
	LABELED_LIST_TOK = 2461,
	// <stem_ending>
	STEM_ENDING_TOK = 2462,
	// <term_separator>
	TERM_SEPARATOR_TOK = 2463, 
	// node <analogy>  
 	ANALOGY_TOK = 2464, 
 	// node <antonym>  
 	ANTONYM_TOK = 2465, 
 	// node <sentence_completion>    
 	SENTENCE_COMPLETION_TOK = 2466, 
 	// node <sentence_completion_ending>    
 	SENTENCE_COMPLETION_ENDING_TOK = 2467,
 	// <data_sufficiency_list> 
 	DATA_SUFFICIENCY_LIST_TOK = 2468,
 	// node <data_sufficiency_statement>
 	DATA_SUFFICIENCY_STATEMENT_TOK = 2649,
 	// node <two_quantities>
 	TWO_QUANTITIES_TOK = 2650,
 	// node <quantity_a>
 	QUANTITY_A_TOK = 2651,
 	// node <quantity_b>
 	QUANTITY_B_TOK = 2652,
 	// node <sequence_id>
 	SEQUENCE_ID_TOK = 2653,
 	// node <inline>
 	INLINE_TOK = 2654,
 	// node <block>
 	BLOCK_TOK = 2655,
 	// node <pre_prep_direction>
 	PRE_PREP_DIRECTION_TOK = 2656,
 	// node <post_prep_direction>
 	POST_PREP_DIRECTION_TOK = 2657,
 	// node <microphone_check>
 	MICROPHONE_CHECK_TOK = 2658,
 	// node <paraphrase>
 	PARAPHRASE = 2659,
 	PARAPHRASE_TOK = 2660,
 	// node <tool_graphic>
 	TOOL_GRAPHIC_TOK = 2661,
 	// node <simple_title>
 	SIMPLE_TITLE_TOK = 2662,
 	// node <sort_graphics>
 	SORT_GRAPHICS_TOK = 2663,
 	// node <sort_up>
 	SORT_UP_TOK = 2664,
 	// node <sort_down>
 	SORT_DOWN_TOK = 2665,
 	// node <quit_test>
 	QUIT_TEST_TOK = 2666,
 	// node <inline_choice_passage>
 	INLINE_CHOICE_PASSAGE_TOK = 2667,
 	
 	// node <inline_choice_paragraph>
 	INLINE_CHOICE_PARAGRAPH_TOK = 2668,
 	 	// node <inline_choice_list>
 	INLINE_CHOICE_LIST_TOK = 2669,
 	 	// node <inline_choices>
 	INLINE_CHOICES_TOK = 2670,
 	 	// node <stressed_text_3>
 	STRESSED_TEXT_3_TOK = 2671,
 	// node <columnar_choice_list>
 	COLUMNAR_CHOICE_LIST_TOK = 2672,
 	// node <columns>
 	COLUMNS_TOK = 2673,
 	// node <choice_row>
 	CHOICE_ROW_TOK = 2674,
 	// node <column_name>
 	COLUMN_NAME_TOK = 2675,
 	// node <align_character>
 	ALIGN_CHARACTER_TOK = 2676,
 	// node <column_align>
 	COLUMN_ALIGN_TOK = 2677,
 	// node <name_align>
 	NAME_ALIGN_TOK = 2678,
 	// node <align>
 	ALIGN_TOK = 2679,
 	// node <compose_cluster_phrase>
 	COMPOSE_CLUSTER_PHRASE_TOK = 2680,
 	// node <compose_cluster_phrase_single>
 	COMPOSE_CLUSTER_PHRASE_SINGLE_TOK = 2681,
 	// node <compose_cluster_phrase_double>
 	COMPOSE_CLUSTER_PHRASE_DOUBLE_TOK = 2682,
 	// node <compose_cluster_phrase_range>
 	COMPOSE_CLUSTER_PHRASE_RANGE_TOK = 2683,
 	// node <compose_cluster_phrase_enum>
 	COMPOSE_CLUSTER_PHRASE_ENUM_TOK = 2684,
 	// node <compose_cluster_phrase_value>
 	COMPOSE_CLUSTER_PHRASE_VALUE_TOK = 2685,
 	// node <cluster_emphasis>
 	CLUSTER_EMPHASIS_TOK = 2686,
 	// node <connective>
 	CONNECTIVE_TOK = 2687,
 	// node <terminal_connective>
 	TERMINAL_CONNECTIVE_TOK = 2688,
 	// node <space>
 	SPACE_TOK = 2689,
 	// node <size>
 	SIZE_TOK = 2690,
 	// node <units>
 	UNITS_TOK = 2691,
 	// node <pixels>
 	PIXELS_TOK = 2692,
 	// node <points>
 	POINTS_TOK = 2693,
 	// node <non_brk_space>
 	NON_BRK_SPACE_TOK = 2694,
 	// node <standalone_statement>
 	STANDALONE_STATEMENT_TOK = 2695,
 	// node <number_of_review_tables>
 	NUMBER_OF_REVIEW_TABLES_TOK = 2696,
 	// node <inner_table_space>
 	INNER_TABLE_SPACE_TOK = 2697,
 	// voice-related XML tokens
 	// node <voice>
 	VOICE_TOK = 2698,
 	// <gender>
 	GENDER_TOK = 2699,
 	// gender_testing_voice
 	GENDER_TESTING_VOICE_TOK = 2700,
 	// gender_directions_voice
 	GENDER_DIRECTIONS_VOICE_TOK = 2701,
 	// gender_answers_choice_voice
 	GENDER_ANSWERS_CHOICE_VOICE_TOK = 2702,
 	// node <say_as>
 	SAY_AS_TOK = 2704,
 	// node <interpret_as>
 	INTERPRET_AS_TOK = 2705,
 	// node <voice_emphasis>
 	VOICE_EMPHASIS_TOK = 2706,
 	// node <emphasis_level>
 	EMPHASIS_LEVEL_TOK = 2708,
 	// node <voice_strong>
 	VOICE_STRONG_TOK = 2709,
 	// node <voice_moderate>
 	VOICE_MODERATE_TOK = 2710,
 	// node <voice_low>
 	VOICE_LOW_TOK = 2711,
 	// node <voice_pause>
 	VOICE_PAUSE_TOK = 2712,
 	// node <voice_break_time>
 	VOICE_BREAK_TIME_TOK = 2064,
 	// node <explanatory_voice_text>
 	EXPLANATORY_VOICE_TEXT_TOK = 2714,
 	// node <tone>
 	TONE_TOK = 2715,
 	// node <tone_type>
 	TONE_TYPE_TOK = 2716,
 	// node <paragraph_tone>
 	PARAGRAPH_TONE_TOK = 2717,
 	// node <sentence_tone>
 	SENTENCE_TONE_TOK = 2718,
 	// node <voice_graphic_text>
 	VOICE_GRAPHIC_TEXT_TOK = 2719,
 	// node <voice_choice_text>
 	VOICE_CHOICE_TEXT_TOK = 2720,
 	// node <choice_selected_text>
 	CHOICE_SELECTED_TEXT_TOK = 2721,
 	// node <choice_unselected_text>
 	CHOICE_UNSELECTED_TEXT_TOK = 2722,
 	// node <choice_value_id>
 	CHOICE_VALUE_ID_TOK = 2723,
 	// node <bookmark>
 	BOOKMARK_TOK = 2724,
 	// node <voice_spell_as>
 	VOICE_SPELL_AS_TOK = 2725,
 	// node <response_capture_allowed>
 	RESPONSE_CAPTURE_ALLOWED_TOK = 2726,
 	// node <preparation_timer>
 	PREPARATION_TIMER_TOK = 2727,
 	// node <navigation_marker>
 	NAVIGATION_MARKER_TOK = 2728,
 	// node <score_name>
 	SCORE_NAME_TOK = 2729,
 	// node <review_status_incomplete>
 	REVIEW_STATUS_INCOMPLETE_TOK = 2730,
 	// node <review_score>
 	REVIEW_SCORE_TOK = 2731,
 	// node <review_score_correct>
 	REVIEW_SCORE_CORRECT_TOK = 2732,
 	// node <review_score_incorrect>
 	REVIEW_SCORE_INCORRECT_TOK = 2733,
 	// node <review_score_omit>
 	REVIEW_SCORE_OMIT_TOK = 2734,
 	// node <review_score_unseen>
 	REVIEW_SCORE_UNSEEN_TOK = 2735,
 	// node <review_score_text>
 	REVIEW_SCORE_TEXT_TOK = 2736,
 	// node <poetry>
 	POETRY_TOK = 2737,
 	// node <verse>
 	VERSE_TOK = 2738,
 	// node <line_number>
 	LINE_NUMBER_TOK = 2739,
 	// node <code_line>
 	CODE_LINE_TOK = 2740,
	// node <mandatory_credit_block>
 	MANDATORY_CREDIT_BLOCK_TOK = 2741,
 	// node <block_choice>
 	BLOCK_CHOICE_TOK = 2742,
 	// node <choice_paragraph>
 	CHOICE_PARAGRAPH_TOK = 2743,
 	// node <ibt_browser_version>
 	IBT_BROWSER_VERSION_TOK = 2744,
 	// node <formatted_text>
 	FORMATTED_TEXT_TOK = 2745,
 	// Node <text_decoration>
 	TEXT_DECORATION_TOK = 2746,
 	// Node <form_text_font_style>
 	FORM_TEXT_FONT_STYLE_TOK = 2747,
 	// Node <form_text_font_weight>
 	FORM_TEXT_FONT_WEIGHT_TOK = 2748,

	/**
	 * <complex_stimulus>
	 */
	COMPLEX_STIMULUS_TOK = 2749,

	/**
	 *  The node type of a &lt;stimulus_block&gt; element.
	 */
	STIMULUS_BLOCK_TOK  = 2750,

	/**
	 *  The node type of an &lt;alternate_item_content&gt; element.
	 */
	ALTERNATE_ITEM_CONTENT_TOK = 2751,

	/**
	 * <parenthetical>
	 */
	PARENTHETICAL_TOK = 2752,

	/**
	 * <phantom_text>
	 */
	PHANTOM_TEXT_TOK = 2753,

	// <begin Dramatic script elements>
	/**
	 * <dramatic_script>
	 */
	DRAMATIC_SCRIPT_TOK = 2754,

	/**
	 * <dramatic_speech>
	 */
	DRAMATIC_SPEECH_TOK = 2755,

	/**
	 * <dramatic_paragraph>
	 */
	DRAMATIC_PARAGRAPH_TOK = 2756,

	/**
	 * <stage_direction>
	 */
	STAGE_DIRECTION_TOK = 2758,

	// <begin correspondence elements>
	/************** Memo/Letter/Email Elements **************/
	/**
	 * <email>
	 */
	EMAIL_TOK = 2759,

	/**
	 * <memo_header>
	 */
	MEMO_HEADER_TOK = 2760,

	/**
	 * <letterhead>
	 */
	LETTER_HEAD_TOK = 2761,

	/**
	 * <letter_sender>
	 */
	LETTER_SENDER_TOK = 2762,

	/**
	 * <letter_date>
	 */
	LETTER_DATE_TOK = 2763,

	/**
	 * <letter_recipient>
	 */
	LETTER_RECIPIENT_TOK = 2764,

	/**
	 * <letter_salutation>
	 */
	LETTER_SALUTATION_TOK = 2765,

	/**
	 * <letter_body>
	 */
	LETTER_BODY_TOK = 2766,

	/**
	 * <letter_closing>
	 */
	LETTER_CLOSING_TOK = 2767,

	/**
	 * <letter_signature>
	 */
	LETTER_SIGNATURE_TOK = 2768,

	/**
	 * <letter_postscript>
	 */
	LETTER_POSTSCRIPT_TOK = 2769,

	/**
	 * <postscript_paragraph>
	 */
	POSTSCRIPT_PARAGRAPH_TOK = 2770,

	/**
	 * <address_line>
	 */
	ADDRESS_LINE_TOK = 2771,

	/**
	 * <business_name>
	 */
	BUSINESS_NAME_TOK = 2772,

	/**
	 * <person_name>
	 */
	PERSON_NAME_TOK = 2773,

	/**
	 * <person_title>
	 */
	PERSON_TITLE_TOK = 2774,

	/**
	 * <signature_line>
	 */
	SIGNATURE_LINE_TOK = 2775,

	/**
	 * <memo_footer>
	 */
	MEMO_FOOTER_TOK = 2776,

	/**
	 * <memo_info>
	 */
	MEMO_INFO_TOK = 2777,

	/**
	 * <memo_info_block>
	 */
	MEMO_INFO_BLOCK_TOK = 2778,

	/**
	 * <prefix>
	 */
	PREFIX_TOK = 2779,
	/**
	 * <letter>
	 */
	LETTER_TOK = 2780,
	/**
	 * <memo>
	 */
	MEMO_TOK = 2781,
	/**
	 * <heading_block>
	 */
	HEADING_BLOCK_TOK = 2782,
	/**
	 * <heading_paragraph>
	 */
	HEADING_PARAGRAPH_TOK = 2783,
	/**
	 * <omitted_content_marker>
	 */
	OMITTED_CONTENT_MARKER_TOK = 2784,
	/**
	 * <footer_row>
	 */
	FOOTER_ROW_TOK = 2785,

	/**
	 * <footer_cell>
	 */
	FOOTER_CELL_TOK = 2786,

	/**
	 * <multiple_numeric_entry>
	 */
	MULTIPLE_NUMERIC_ENTRY_TOK = 2787,

	/**
	 * <multiplenumeric>
	 */
	MULTIPLE_NUMERIC_TOK = 2788,

	/**
	 * <outline>
	 */
	OUTLINE_TOK = 2789,

	/**
	 * <outline_level>
	 */
	OUTLINE_LEVEL_TOK = 2790,

	/**
	 * <level_id>
	 */
	LEVEL_ID_TOK = 2791,

	/**
	 * <sequence_in_level>
	 */
	SEQ_IN_LEVEL_TOK = 2792,

	/**
	 * <radius>
	 */
	ZONE_CIRCLE_RADIUS_TOK = 2795,

	/**
	 * <rectangular_hotspot>
	 */
	RECTANGULAR_HOTSPOT_TOK = 2796,

	/**
	 * <target_positions>
	 */
	TARGET_POSITIONS_TOK = 2797,

	/**
	 * <auto_play>
	 */
	AUTO_PLAY_TOK = 2798,

	/**
	 * <external_file_name>
	 */
	EXTERNAL_FILE_NAME_TOK = 2799,

	/**
	 * <mime_type> aka MIMEType, used for a media element
	 */
	MIMETYPE_TOK = 2800,

	/**
	 * <replay_count>
	 */
	REPLAY_COUNT_TOK = 2801,

	/**
	 * <media_controls>
	 */
	MEDIA_CONTROLS_TOK = 2802,

	/**
	 * <video>
	 */
	VIDEO_TOK = 2803,

	/**
	 * <bibliography>
	 */
	BIBLIOGRAPHY_TOK = 2804,

	/**
	 * <bibliography_item>
	 */
	BIBLIOGRAPHY_ITEM_TOK = 2805,

	/**
	 * <formatted_line_break>
	 */
	FORMATTED_LINE_BREAK_TOK = 2806,

	/**
	 * <singular_text>
	 */
	CTL_SINGULAR_TEXT_TOK = 2807,

	/**
	 * <plural_text>
	 */
	CTL_PLURAL_TEXT_TOK = 2808,

	/**
	 * <referenced_content>
	 */
	REFERENCED_CONTENT_TOK = 2809,

	/**
	 * <font_family> <monospace> (EMPTY) serif (EMPTY) <sans-serif> (EMPTY)
	 */
	FORM_FONT_FAMILY_TOK = 2810,

	/**
	 * highlight
	 */
	FORM_HIGHLIGHT_TOK = 2811,
	MONOSPACE_TOK      = 2812,
	SANS_SERIF_TOK     = 2813,
	SERIF_TOK          = 2814,

	/**
	 * <dictionary>
	 */
	DICTIONARY_TOK = 2815,
	/**
	 * <dictionary_entry>
	 */
	DICTIONARY_ENTRY_TOK = 2816,
	/**
	 * <dictionary_term>
	 */
	DICTIONARY_TERM_TOK = 2817,
	/**
	 * <dictionary_def>
	 */
	DICTIONARY_DEF_TOK = 2818,
	/**
	 * <pronounciation>
	 */
	PRONOUNCIATION_TOK = 2819,
	/**
	 * <part_of_speech>
	 */
	PART_OF_SPEECH_TOK = 2820,
	DICTIONARY_MODEL_TOK = 2821,
	DICTIONARY_TERM_MODEL_TOK = 2822,
	PRONOUNCIATION_MODEL_TOK = 2823,
	PART_OF_SPEECH_MODEL_TOK = 2824,

	PROGRESS_BAR_TOK = 2825,

	/**
	 * <target_position>
	 */
	TARGET_POSITION_TOK = 2826,

	// graph tokens
	GRAPH_RESPONSE_TOK         = 2851,
	GRAPH_TOK                  = 2829,
	GRAPH_HORIZONTAL_AXIS_TOK  = 2832,
	TIC_COUNT_TOK              = 2834,
	TIC_STEP_TOK               = 2835,
	TIC_MIN_VALUE_TOK          = 2836,
	TIC_ORIGIN_TOK             = 2837,
	GRAPH_VERTICAL_AXIS_TOK    = 2839,
	GRAPH_OBJECTS_TOK          = 2840,
	OBJECT_COUNT_TOK           = 2841,
	GRAPH_POINT_OBJECT_TOK     = 2842,
	GRAPH_LINE_OBJECT_TOK      = 2843,
	GRAPH_MULTILINE_OBJECT_TOK = 2844,
	GRAPH_OBJECT_LABEL_TOK     = 2845,
	INITIAL_LOCATION_TOK       = 2846,
	GRAPH_AXIS_LABEL_TOK       = 2847,
	GRAPH_TICS_TOK             = 2848,
	GRAPH_TIC_TOK              = 2849,
	GRAPH_TIC_LABEL_TOK        = 2850,

	INTERACTIVE_WITH_RESPONSE_TOK = 2852,
	INTERACTIVE_FILE_TOK = 2853, INITIAL_PARAMETERS_TOK = 2854,
	// <initial_parameter>
    INITIAL_PARAMETER_TOK = 2855,

	GENERIC_CHOICE_TOK = 2856,
	DISPLAY_WITHOUT_MEMBERS_TOK = 2857,

	GRAPH_CHOICE_TOK = 2858,

	/**
	 * The node type of an &lt;order_match_image_map&gt; element
	 */
	ORDER_MATCH_IMAGE_MAP_TOK = 2859,
	/**
	 * The node type of a &lt;source_image&gt; element
	 */
	SOURCE_IMAGE_TOK           = 2860,
	LIST_ITEM_TOK              = 2861,
	NUMERIC_RESPONSE_MAP_TOK   = 2862,
	NUMERIC_ENTRY_POSITION_TOK = 2863,
	MULTIPLE_NUMERIC_ENTRY_POSITION_TOK = 2864,
	MULTIPLE_NUMERIC_RESPONSE_MAP_TOK   = 2877,

	/**
	 * The node type of a &lt;fillinblank&gt; element
	 */
	SHORT_ANSWER_TOK           = 2865,

	MULTIPLE_SHORT_ANSWER_TOK  = 2866,

	/**
	 * The node type of a &lt;composite&gt; element
	 */
	COMPOSITE_TOK              = 2867,

	COMPOSITE_CR_TOK           = 2868,

	MATCH_TOK                  = 2869,
	NUMBER_OF_CHARS_TOK        = 2870,

	ITEM_PART_TOK              = 2871,

	PART_ID_TOK                = 2872,

	PART_NAME_TOK              = 2873,

	RULE_SET_TOK               = 2874,

	RULESET_WEIGHT_TOK         = 2875,

	CORRECT_PART_TOK           = 2876,

	REUSE_TARGETS_TOK          = 2878,

	THUMB_NAIL_SIZE_TOK        = 2879,

	MAX_ZOOM_LEVEL_TOK         = 2880,

	MATCH_KEYSET_TOK           = 2881,

	MATCH_SOURCE_KEY_TOK       = 2882,

	MATCH_TARGET_KEY_TOK       = 2883,

	DATE_OF_BIRTH_TOK          = 2884,

	TERM_RESPONSE_IMAGE_MAP_TOK = 2885,

	RESPONSE_ENTRY_POSITION_TOK = 2886,

	COMBINED_SET_TOK           = 2887,

	SET_LEADER_REFERENCE_TOK   = 2888,

	MEMBER_ITEM_REFERENCE_TOK  = 2889,

	VIDEO_RESPONSE_TOK         = 2890,

	EXTERNAL_TOK               = 2891,

	STATIC_OBJECT_TOK          = 2892,

	SUM_MATCH_KEYSET_TOK       = 2893,

	COMPOSITE_SUM_KEYSET_TOK   = 2894,

	SUM_KEYSET_TOK             = 2895,

	KEY_WEIGHT_TOK             = 2896,

	PART_ID_REF_TOK            = 2897,

	PART_MULTIPLIER_TOK        = 2898;

	/**
	 * The String on this line is the type of one declaration that runs from PART_NAME to the
	 * semicolon after ALTERNATE_ITEM_CONTENT. New entries need a trailing comma. Some values here
	 * repeat values found later: NUMBER_OF_CHARS is "number_of_characters", the same as
	 * ESSAY_NUM_CHAR. MONOSPACE, SANS_SERIF and SERIF hold the generic CSS family keywords
	 * "monospace", "sans-serif" and "serif". DATE_OF_BIRTH holds "birth_date", and
	 * GRAPH_MULTILINE_OBJECT holds "graph_multisegment_object", so the constant names do not show
	 * the text.
	 */
	String
	PART_NAME                 = "part_name",

	EXTERNAL                  = "external",

	VIDEO_RESPONSE              = "videoresponse",
	COMBINED_SET                  = "combined_set",

	SET_LEADER_REFERENCE                  = "set_leader_reference",
	MEMBER_ITEM_REFERENCE                   = "member_item_reference",
	DATE_OF_BIRTH                  = "birth_date",
	ITEM_PART                      = "item_part",

	PART_ID                        = "part_id",

	RULE_SET                       = "ruleset",

	RULESET_WEIGHT                 = "ruleset_weight",

	CORRECT_PART                   = "correct_part",

	NUMBER_OF_CHARS                = "number_of_characters",
	// <fillinblank> element
	SHORT_ANSWER            = "fillinblank",

	MULTIPLE_SHORT_ANSWER   = "multiplefillinblank",

	// <composite> element
	COMPOSITE               = "composite",

	COMPOSITE_CR            = "compositecr",
	// <match> element
	MATCH                   = "match",

	LIST_ITEM               = "list_item",
	// <graph_response> element
	GRAPH_RESPONSE          = "graph_response",
	// <graph> element
	GRAPH                   = "graph",

	GRAPH_HORIZONTAL_AXIS   = "graph_horizontal_axis",

	TIC_COUNT               = "tic_count",

	TIC_STEP                = "tic_step",

	TIC_MIN_VALUE           = "tic_min_value",

	TIC_ORIGIN              = "tic_origin",

	GRAPH_VERTICAL_AXIS     = "graph_vertical_axis",

	GRAPH_OBJECTS           = "graph_objects",

	OBJECT_COUNT                   = "object_count",

	GRAPH_POINT_OBJECT             = "graph_point_object",

	GRAPH_LINE_OBJECT              = "graph_line_object",

	GRAPH_MULTILINE_OBJECT         = "graph_multisegment_object",

	INITIAL_LOCATION               = "initial_location",

	STATIC_OBJECT                  = "static_object",

	GRAPH_OBJECT_LABEL             = "graph_object_label",

	GRAPH_AXIS_LABEL               = "graph_axis_label",

	GRAPH_TICS                     = "graph_tics",

	GRAPH_TIC                      = "graph_tic",

	GRAPH_TIC_LABEL                = "graph_tic_label",

	ORDER_MATCH_IMAGE_MAP          = "order_match_image_map",

	SOURCE_IMAGE                   = "source_image",

	MONOSPACE                 = "monospace",

	SANS_SERIF                 = "sans-serif",

	SERIF                 = "serif",

	FORM_FONT_FAMILY               = "font_family",

	FORM_HIGHLIGHT              = "highlight",

	REFERENCED_CONTENT         = "referenced_content",

	CTL_SINGULAR_TEXT          = "singular_text",

	CTL_PLURAL_TEXT            = "plural_text",

	FORMATTED_LINE_BREAK       = "formatted_line_break",

	BIBLIOGRAPHY               = "bibliography",

	BIBLIOGRAPHY_ITEM          = "bibliography_item",

	OUTLINE                    = "outline",

	OUTLINE_LEVEL              = "outline_level",

	LEVEL_ID                   = "level_id",

	SEQ_IN_LEVEL               = "sequence_in_level",

	ZONE_CIRCLE_RADIUS         = "radius",

	RECTANGULAR_HOTSPOT        = "rectangular_hotspot",

	TARGET_POSITIONS           = "target_positions",

	TARGET_POSITION            = "target_position",

	MULTIPLE_NUMERIC           = "multiplenumeric",

	MULTIPLE_NUMERIC_ENTRY     = "multiple_numeric_entry",

	FOOTER_ROW                 = "footer_row",

	FOOTER_CELL                = "footer_cell",

	OMITTED_CONTENT_MARKER     = "omitted_content_marker",

	HEADING_PARAGRAPH          = "heading_paragraph",

	HEADING_BLOCK              = "heading_block",

	// Memo/Letter/Email elements
	LETTER                     = "letter",

	MEMO                       = "memo",

	EMAIL                      = "email",

	MEMO_HEADER                = "memo_header",

	LETTER_HEAD                = "letterhead",

	LETTER_SENDER              = "letter_sender",

	LETTER_DATE                = "letter_date",

	LETTER_RECIPIENT           = "letter_recipient",

	LETTER_SALUTATION          = "letter_salutation",

	LETTER_BODY                = "letter_body",

	LETTER_CLOSING             = "letter_closing",

	LETTER_SIGNATURE           = "letter_signature",

	LETTER_POSTSCRIPT          = "letter_postscript",

	POSTSCRIPT_PARAGRAPH       = "postscript_paragraph",

	ADDRESS_LINE               = "address_line",

	BUSINESS_NAME              = "business_name",

	PERSON_NAME                = "person_name",

	PERSON_TITLE               = "person_title",

	SIGNATURE_LINE             = "signature_line",

	MEMO_FOOTER                = "memo_footer",

	MEMO_INFO                  = "memo_info",

	MEMO_INFO_BLOCK            = "memo_info_block",

	PREFIX                     = "prefix",

	// Dramatic script elements
	DRAMATIC_SCRIPT            = "dramatic_script",

	DRAMATIC_SPEECH            = "dramatic_speech",

	DRAMATIC_PARAGRAPH         = "dramatic_paragraph",

	STAGE_DIRECTION            = "stage_direction",

	PHANTOM_TEXT               = "phantom_text",

	PARENTHETICAL              = "parenthetical",

	ALTERNATE_ITEM_CONTENT     = "alternate_item_content";

	/**
	 * This int declaration adds STANDALONE_QUOTE_TOK to PAIR_KEY_TOK, 2899 to 2904, after the
	 * string block. It ends with the semicolon after PAIR_KEY_TOK, and after it the file goes back
	 * to one declaration per name. Their texts are elsewhere: STANDALONE_QUOTE,
	 * ASSOCIABLE_CHOICE_LIST, ASSOCIABLE_CHOICE, ASSOCIATE_STR ("associate"), GENERIC_RESP_CR
	 * ("genericstringcr") and PAIR_KEY.
	 */
	int
	// <standalone_quote> (CR) composite
	STANDALONE_QUOTE_TOK    = 2899,

	GENERIC_RESP_CR_TOK     = 2900,

	   ASSOCIABLE_CHOICE_LIST_TOK = 2901,
	   ASSOCIABLE_CHOICE_TOK = 2902,
	   ASSOCIATE_RESPONSE_TOK = 2903,
	   /**
		 * The node type of a &lt;pair_key&gt; element.
		 */
	   PAIR_KEY_TOK = 2904;
	// For Complex Stimulus
	public static final String COMPLEX_STIMULUS = "complex_stimulus";
	/**
	 * COMPLEX_STIMULUS and STIMULUS_BLOCK hold "complex_stimulus" and "stimulus_block", with codes
	 * 2749 and 2750.
	 */
	public static final String STIMULUS_BLOCK = "stimulus_block";

	// For text format
	public static final String FORM_TEXT_FONT_STYLE = "font_style";
	/**
	 * FORM_TEXT_FONT_STYLE ("font_style") and FORM_TEXT_FONT_WEIGHT ("font_weight") have
	 * underscores. The model attributes FONT_STYLE ("fontstyle") and FONT_WEIGHT ("fontweight") do
	 * not. So the formatted-text names and the model names never match each other's text.
	 */
	public static final String FORM_TEXT_FONT_WEIGHT = "font_weight";
	public static final String TEXT_DECORATION = "text_decoration";
	public static final String FORMATTED_TEXT = "formatted_text";
	
	public static final String IBT_BROWSER_VERSION = "ibt_browser_version";
	// for Insert Text choice

	public static final String CHOICE_PARAGRAPH = "choice_paragraph";
	public static final String BLOCK_CHOICE = "block_choice";

	// for Mandatory Credit Block
	public static final String MANDATORY_CREDIT_BLOCK = "mandatory_credit_block";

	// for poetry in inline paragraph
	public static final String POETRY = "poetry";
	/**
	 * VERSE, LINE_NUMBER and CODE_LINE hold "verse", "line_number" and "code_line". LINE_NUMBER is
	 * different from LINE_NUMBERING ("linenumbering", 4033) and from the model LINE_NUM_MODEL
	 * ("linenumberingmodel").
	 */
	public static final String VERSE = "verse";
	public static final String LINE_NUMBER = "line_number";
	public static final String CODE_LINE = "code_line";

	public static final String MICROPHONE_CHECK = "microphone_check";

    /**
     * ITEM ("item") is a prefix of almost every name in this group. The texts spell out what the
     * constant names shorten: ITEM_INFO is "item_information" and ITEM_RESP_INFO is
     * "item_response_information".
     */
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
	/**
	 * These are the inline names. The abbreviations in the constant names become full words in the
	 * text: DIR_PARAGRAPH is "direction_paragraph" and MATH_EXP is "math_expression".
	 * INLINE_VARIABLE and INLINE_CODE keep their names as written.
	 */
	public static final String INLINE_IMAGE = "inline_image";
	public static final String MATH_EXP = "math_expression";
	public static final String INLINE_VARIABLE = "inline_variable";
	public static final String INLINE_CODE = "inline_code";
	/**
	 * STD_DIRECTION holds "direction", the same text as DIRECTION. Its code is STD_DIRECTION_TOK
	 * (2200), and DIRECTION's is DIRECTION_TOK (2167).
	 */
	public static final String STD_DIRECTION = "direction";
	/**
	 * STAND_ALONE_IMAGE holds "stand_alone_image". STAND_ALONE_IMG, the string used for
	 * STAND_ALONE_IMG_TOK, holds "standalone_image". The two texts are different.
	 */
	public static final String STAND_ALONE_IMAGE = "stand_alone_image";
	public static final String STAND_ALONE_MATH_EXP = "stand_alone_math_expression";
	public static final String LANGUAGE = "language";
	public static final String CHAR_SET = "character_set";
	public static final String DELIVERY_MODE = "delivery_mode";
	// INLINE END 
	
	//comon start
	public static final String ENTITY_REF = "entity_ref";
	/**
	 * STIMULUS_REF holds "stimulus_reference", in full. The token STIMULUS_TOK (3037) uses
	 * STIMULUS, "stimulus", which is a prefix of this text.
	 */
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
	/**
	 * RESPONSE_REQUIRED holds "response_required". RESP_REQUIREMENTS ("response_requirements") and
	 * REQUIREMENT ("requirement") are separate codes.
	 */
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
	/**
	 * HORIZONTAL_ALIGNMENT and VERTICAL_ALIGNMENT hold "horizontal_alignment" and
	 * "vertical_alignment". The model attributes HORIZ_ALIGN and VERTICAL_ALIGN hold
	 * "horizontalalignment" and "verticalalignment", without the underscore, and have codes 3127
	 * and 3126.
	 */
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
     * These response-type strings come in an older one-word form and a newer underscored form.
     * MULTIPLE_CHOICE_STR is "multiplechoice" and MULTIPLE_CHOICE_NEW is "multiple_choice". The
     * same pattern holds for single and multiple selection.
     */
    public static final String MULTIPLE_CHOICE_STR = "multiplechoice";
    public static final String ASSOCIATE_STR = "associate";
    public static final String MULTIPLE_CHOICE_NEW = "multiple_choice";
    public static final String FREE_RESPONSE_STR = "freeresponse";
    public static final String RESPONSE_CLASS = "response_class";
    /**
     * SINGLE_SELECTION_STR ("singleselection") goes with SINGLE_SELECTION_TOK 2254.
     * SINGLE_SELECTION_NEW ("single_selection") goes with SINGLE_SELECTION_NEW_TOK 2388.
     */
    public static final String SINGLE_SELECTION_STR = "singleselection";
    public static final String SINGLE_SELECTION_NEW = "single_selection";
    public static final String MULTIPLE_SELECTION_STR = "multipleselection";
    public static final String MULTIPLE_SELECTION_NEW = "multiple_selection";
    /**
     * NEXT_USE ("next_use") is the name whose values are the strings FIELD_TEST through RETIRED
     * that follow, each written as a single word.
     */
    public static final String NEXT_USE = "next_use";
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
    public static final String LEADING_ZEROES = "leading_zero";
    public static final String FRACTION_ALLOWED = "fraction_allowed";
    public static final String CALCULATOR_TRANSFER_ALLOWED = "calculator_transfer_allowed";
    public static final String EQUIVALENT_VALUE_FLAG = "equivalent_value_flag";
    /**
     * NONBASE_LANGUAGE holds "non-base_language", with a hyphen, so it is the only form that
     * matches for this name.
     */
    public static final String NONBASE_LANGUAGE = "non-base_language";
    public static final String PUBLISHED_TITLE = "published_title";
    public static final String SCIENCE_MATH_CONST = "science_math_constant";
    
    public static final String STRESSED_TEXT_1 = "stressed_text_1";
    public static final String STRESSED_TEXT_2 = "stressed_text_2";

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
    public static final String  NUM_REQ_RESP= "number_required_responses";
    public static final String LEADING_ZEROS_ALLOWED= "leading_zeroes_allowed";
    public static final String MULTI_MEDIA_SCRIPT= "multimedia_script";

	/**
	 * RESPONSE_CHOICES, SCENE and CHOICE_LIST are followed by the unscored names. Each of those
	 * adds the prefix "unscored_" to the text of another name, such as "unscored_choice_list".
	 */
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
	/**
	 * TEXT_TAG holds "text". The DOM text-node name "#text" is kept separately in TEXT, with
	 * TEXT_TOK 4003.
	 */
	public static final String TEXT_TAG= "text";

	// common start
    public static final String VISUAL= "visual";
    public static final String	AUDIO_SCRIPT = "audio_script";

    public static final String AUDIO_FILE = "audio_file";
    public static final String DISPLAYED_TEXT= "displayed_text";
    /**
     * VIDEO_FILE holds "videofile", with no underscore. The audio names around it, AUDIO_FILE and
     * AUDIO_NAME, use "audio_file" and "audio_name".
     */
    public static final String VIDEO_FILE= "videofile";
    public static final String AUDIO_NAME= "audio_name";
    public static final String STAND_ALONE_IMG = "standalone_image";
    public static final String DRAWN_TO_SCALE= "drawn_to_scale";
    
	/**
	 * AUTO_PLAY through MEDIA_CONTROLS have the codes 2798 to 2803. MIMETYPE holds "mimetype",
	 * written as one word, even though its code's comment spells it mime_type.
	 */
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
	 * GENERIC_CHOICE_STR ("genericstring"), GRAPH_CHOICE_STR ("graphing") and GENERIC_RESP_CR
	 * ("genericstringcr") are one-word response-type strings. "genericstring" is a prefix of
	 * "genericstringcr".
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
    /**
     * ITEM_REF ("itemref") is the only name in this stemless group written without a separator.
     */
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
     * X_COORDINATE and Y_COORDINATE are the single letters "x" and "y", and COORDINATE is
     * "coordinate".
     */
    public static final String X_COORDINATE = "x";
    public static final String Y_COORDINATE = "y";
    public static final String ALTERNATE_TEXT = "alternate_text";
    public static final String NUMERIC_IDENTIFIER = "numeric_identifier";
    public static final String ZONE_RESP_TYPE = "zones";
    
    // INSERT TEXT 
    public static final String INSERT_TEXT_STR = "insert_text";
    /**
     * TARGET through TARGET_AREA are the insert-text names. "target" is a prefix of
     * "target_area_content", "target_list" and "target_area", so they need an exact comparison.
     */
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
     * DRAG_DROP_RESP_TYPE holds "dragdrop". ORDER_MATCH_CHOICE_LIST uses underscores,
     * "order_match_choice_list".
     */
    public static final String DRAG_DROP_RESP_TYPE = "dragdrop";

    // Essay
    public static final String ESSAY_RESP_TYPE = "extended_text_response";
    public static final String ESSAY_PRESENTAION_FMT = "presentation_format";
    public static final String ESSAY_TIME_LIMIT = "task_time_limit";
    public static final String ESSAY_NUM_PAGES = "number_of_pages";
    public static final String ESSAY_NUM_WORDS = "number_of_words";
    /**
     * ESSAY_NUM_CHAR holds "number_of_characters", the same text as NUMBER_OF_CHARS. Their codes
     * are different: ESSAY_NUM_CHAR_TOK is 2312 and NUMBER_OF_CHARS_TOK is 2870.
     */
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

    /**
     * DISPLAY_BEHAVIOR holds "display_behavior". Its values, IGNORE_STR through
     * DISPLAY_ONLY_WITH_MEMBERS_STR, go with the codes 2323 to 2326.
     */
    public static final String DISPLAY_BEHAVIOR = "display_behavior";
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
     * INTERACTIVE_CHOICE_PARAGRAPGE holds "interactive_choice_paragraph", with the code
     * INTERACTIVE_CHOICE_PARA_TOK (2347).
     */
    public static final String INTERACTIVE_CHOICE_PARAGRAPGE = "interactive_choice_paragraph";
    public static final String TABLE_GRID_CHOICE_LIST = "table_grid_choice_list";

    //KeySet
    public static final String REQ_NUM_OF_DECIMALS = "required_number_of_decimals";
    /**
     * TABLE_GRID_EXCLUSIVITY holds "table_grid_exclusivity". ROW, COLUMN and BOTH, just below it,
     * hold "row", "column" and "both".
     */
    public static final String TABLE_GRID_EXCLUSIVITY = "table_grid_exclusivity";
    public static final String ROW = "row";
    public static final String COLUMN = "column";
    public static final String BOTH = "both";
    /**
     * EDIT_UNIQE_VALUES holds "edit_unique_values". REUSE_PERMITTED_STR and USE_ONLY_ONCE_STR,
     * with codes 2357 and 2358, hold "reuse_permitted" and "use_only_once".
     */
    public static final String EDIT_UNIQE_VALUES = "edit_unique_values";
    public static final String REUSE_PERMITTED_STR = "reuse_permitted";
    public static final String USE_ONLY_ONCE_STR = "use_only_once";

    /**
     * KEY_SET ("key_set") and KEYSET ("keyset") are separate names with separate codes, 2359 and
     * 2411.
     */
    public static final String KEY_SET = "key_set";
    public static final String COMPLEX_KEY = "complex_key";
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
     * OFF_TASK_RATING holds "off-task_rating", with a hyphen, while MAX_POINTS holds "max_points".
     */
    public static final String OFF_TASK_RATING = "off-task_rating";
    public static final String MAX_POINTS = "max_points";




    //ITEM_BANK

    public static final String PLACEHOLDER = "placeholder";

    public static final String ITEM_TYPE_DIRECTION = "item_type_direction";
    public static final String RESPONSE_DIRECTION = "response_direction";

    /**
     * VALUE ("value") is a prefix of KEY_VALUE-style names and the tail of "key_value",
     * "integer_key_value" and "string_key_value", so a partial match would wrongly accept those
     * names. VALUE_TOK is 2424.
     */
    public static final String VALUE = "value";
    public static final String KEY_VALUE = "key_value";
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
     * POST_RESP_DIRECTION holds "response_follow-up", with a hyphen. POST_PREP_DIRECTION uses the
     * same pattern, "preparation_follow-up".
     */
    public static final String POST_RESP_DIRECTION = "response_follow-up";

    //PPT info
    public static final String PPT = "ppt";
    /**
     * PPT and CBT hold "ppt" and "cbt", with the codes PPT_TOK 2391 and CBT_TOK 2390.
     */
    public static final String CBT = "cbt";


	// TABLE GRID start
	public static final String HEADER_COLUMN = "header_column";
	public static final String HEADER_ROW = "header_row";
	public static final String GRID_CHOICE_ROW = "grid_choice_row";
	public static final String HEADER_CELL = "header_cell";
	public static final String GRID_CHOICE_CELL = "grid_choice_cell";
	// TABLE GRID end
    public static final String SELECTABILITY = "selectability";
    public static final String PRESELECTED_STR = "preselected";
	public static final String NOT_SELECTABLE_STR = "not_selectable";
 


	//IBT audio start
	public static final String SOUND_SCRIPT = "sound_script";
	// IBT audio end

	public static final String  PAUSE = "pause";
	public static final String  TIME_DURATION = "time_duration";
	public static final String  DISPLAYED_CONTENT = "displayed_content";
	public static final String  KEYSET_NUMBER = "keyset_number";
	public static final String  INTEGER_KEY = "integer_key";
	/**
	 * PAIR_KEY holds "pair_key". Its code PAIR_KEY_TOK (2904) is declared in the later int block,
	 * not near the other key codes 2408 to 2410.
	 */
	public static final String  PAIR_KEY = "pair_key";
	public static final String  STRING_KEY = "string_key";
	public static final String  RANGE_KEY = "range_key";
	public static final String KEYSET = "keyset";
	public static final String COMPLEX_TABLE_KEYSET = "complex_table_keyset";
	public static final String HUMAN_SCORED_KEYSET = "human_scored_keyset";
	public static final String KEYSET_WEIGHT = "keyset_weight";

	public static final String    NUMBER_OF_KEYSET_MEMBERS= "number_of_keyset_members";
	public static final String    INTRODUCTION= "introduction";

	/**
	 * TABLE_GRID_STR ("table_grid") is the string for TABLE_GRID_TOK (2122). Its prefix "table" is
	 * TABLE.
	 */
	public static final String TABLE_GRID_STR = "table_grid";
	public static final String FOCUS_REFERENCE = "focus_reference";
	public static final String SINGLE_TERM = "single_term";
	public static final String BACKGROUND_IMAGE = "background_image";
	public static final String GLOSSARY_TERM = "glossary_term";
	public static final String GLOSSARY_DEFINITION = "glossary_definition";
	/**
	 * FOOTNOTE_MARKER and FOOTNOTE_MARK hold "footnote_marker" and "footnote_mark". The shorter
	 * name is a prefix of the longer one, and their codes are 2387 and 2393.
	 */
	public static final String FOOTNOTE_MARKER = "footnote_marker";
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
    public static final String COMPLEXTABLE = "complextable";
    public static final String REQUIRED_RESOURCE = "required_resource";
    public static final String PROFILE = "profile";
    public static final String ESSAY_PREP_TIME = "preparation_time";
    
    /**
     * SET_MEMBER_DISPLAY holds "set_member_display". REQUIREMENT_LIST holds "requirements_list",
     * plural, while REQUIREMENT holds "requirement".
     */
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
	/**
	 * GIS_CONTENT holds "general_information_content", with code GIS_CONTENT_TOK 2425. Its prefix
	 * "general_information" is GENERAL_INFORMATION, with code 2099.
	 */
	public static final String     GIS_CONTENT							= "general_information_content";
	// GIS end
	
	public static final String	   SUBTITLE								= "subtitle";
	
	/**
	 * SCORE_THRESHOLD_VALUE through SOURCE_WEIGHT go with the codes 2420 to 2431. Their texts drop
	 * the "rule" that the comments of those codes show: OMIT_WEIGHT is "omit_weight".
	 */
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
	 * DIRECTION holds "direction", the same text as STD_DIRECTION. DIRECTION_CONTENT
	 * ("direction_content") starts with it.
	 */
	public static final String DIRECTION                         = "direction";

	public static final String     MIN_VALUE = "min_value";
	public static final String     MAX_VALUE = "max_value";
	
	/**
	 * INCLUDE_BOTH, EXCLUDE_BOTH, INCLUDE_MIN and INCLUDE_MAX hold "include_both", "exclude_both",
	 * "include_min" and "include_max", with the codes 2434 to 2437.
	 */
	public static final String     INCLUDE_BOTH="include_both";
	public static final String     EXCLUDE_BOTH="exclude_both";
	public static final String     INCLUDE_MIN="include_min";
	public static final String     INCLUDE_MAX="include_max";
	public static final String     SCORE_LIST = "score_list";
	
	public static final String     MESSAGE_CONTENT = "message_content";
	public static final String     SESSION_INFORMATION = "session_information";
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
    
    /**
     * TIME_PLACEHOLDER and DISPLAY_AS hold "time_placeholder" and "display_as". SECONDS, MINUTES
     * and HOURS hold "seconds", "minutes" and "hours", with codes 2439 to 2441.
     */
    public static final String TIME_PLACEHOLDER= "time_placeholder";
    public static final String DISPLAY_AS = "display_as";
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
     * HELP_INSTRUCTION holds the plural "help_instructions", while HELP_CONTENT holds the singular
     * "help_content".
     */
    public static final String HELP_INSTRUCTION= "help_instructions";
    public static final String HELP_CONTENT= "help_content";
    
	public static final String HELP_STR = "help";
	/**
	 * MY_ANSWER_STR and CORRECT_ANSWER_STR hold "myanswer" and "correctanswer". They are followed
	 * by the other one-word tool names, down to EXIT_SECTION_STR.
	 */
	public static final String MY_ANSWER_STR = "myanswer";
	public static final String CORRECT_ANSWER_STR = "correctanswer";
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
   * TOOL_DESCRIPTION holds "tool_description", with code 2066.
   */
  public final static String TOOL_DESCRIPTION         = "tool_description";

  /** For Item Help */
  static final String TOOL_HELP                       = "tool_help";

  /**
   * ITEM_HELP ("item_help") and TOOL_HELP ("tool_help") are declared static final without public.
   */
  static final String ITEM_HELP                       = "item_help";
  /** For cloze item answer focus setting */
  public final static String FOCUS_START              = "focus_start";
  /**
   * FOCUS_ID and FOCUS_IDREF hold "focus_id" and "focus_idref". FOCUS_START, FOCUS_END and
   * FOCUS_REFERENCE are other names that start with "focus_".
   */
  public final static String FOCUS_ID                 = "focus_id";
  public final static String FOCUS_IDREF              = "focus_idref";

  //** For Scale */
  public final static String SCALE_DIAMETER             = "scale_diameter";
  public final static String SCALE_HEIGHT               = "scale_height";
  public final static String SCALE_WIDTH                = "scale_width";
  public final static String SCALE_TIC                  = "scale_tic";
  public final static String SCALE_TICS                 = "scale_tics";
  /**
   * FULL_CIRCLE_SCALE_STR through HORIZONTAL_SCALE_STR are the four shape values, with codes 2035
   * to 2038. Only SEMI_CIRCLE_SCALE_STR has a hyphen, "semi-circle_scale".
   */
  public final static String FULL_CIRCLE_SCALE_STR      = "circle_scale";
  public final static String SEMI_CIRCLE_SCALE_STR      = "semi-circle_scale";
  public final static String VERTICAL_SCALE_STR         = "straight_vertical_scale";
  public final static String HORIZONTAL_SCALE_STR       = "straight_horizontal_scale";
  public final static String SCALE_SHAPE                = "scale_shape";
  public final static String LABEL_ORIENTATION          = "label_orientation";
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
   * MOVEABLE_BAR_INFO holds "movable_bar_information". Its code is MOVEABLE_BAR_INFO_TOK (2007).
   */
  public final static String MOVEABLE_BAR_INFO          = "movable_bar_information";
  //** For Scale */

  //** For HistoBar */
  public final static String DOCUMENT                   = "#document";
  /**
   * DOCUMENT holds "#document", the node name the W3C DOM gives to a document node. A name read
   * from a DOM document root will equal this value.
   */
  public final static String BAR_HISTOGRAM_CHART        = "bar-histogram_chart";
  public final static String INDICATOR_GRAPHIC          = "indicator_graphic";
  /**
   * BAR_HISTOGRAM_BARS, BAR_HISTOGRAM_TICS and BAR_HISTOGRAM_BAR all use "bar-histogram_" with a
   * hyphen. BAR_SPACING and BAR_WIDTH use the plain "bar_" prefix.
   */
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
  /**
   * BARHISTOGRAM_STR ("barhistogram") and BAR_HISTOGRAM_STR ("bar_histogram") differ only by the
   * underscore. BAR_HISTOGRAM_TOK is 2449.
   */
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
  /**
   * MATH ("math") is a prefix of "math_expression" and "mathtype", so it needs an exact
   * comparison. MATH_TOK is 2459.
   */
  public final static String MATH                       = "math";
  public final static String INLINE_STEM_CHOICE         = "inline_stem_choice";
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
   * NORMAL_STR and BASELINE_POS hold "normal" and "baseline_position". Their codes, NORMAL_TOK
   * 3444 and BASELINE_POS_TOK 3445, sit in the model band, not near the 24xx and 26xx content
   * codes.
   */
  public final static String NORMAL_STR                 = "normal";
  public final static String BASELINE_POS               = "baseline_position";
  public final static String NUMERIC_ENTRY              = "numeric_entry";
  public final static String NUMERIC_ENTRY_PARAGRAPH    = "numeric_entry_paragraph";
  public final static String FRACTION_NUMERIC_RESPONSE  = "fraction_numeric_response";
  public final static String FRACTION_ENTRY             = "fraction_entry";
  public final static String FRACTION_STR               = "fraction";
  /**
   * BLOCK and INLINE hold "block" and "inline", with the codes BLOCK_TOK 2655 and INLINE_TOK 2654.
   * "inline" also begins many other names, such as "inline_image".
   */
  public final static String BLOCK                      = "block";
  public final static String INLINE                     = "inline";
  /**
   * PRE_PREP_DIRECTION holds "preparation_direction" and POST_PREP_DIRECTION holds
   * "preparation_follow-up". The "PRE" and "POST" in the names do not appear in the text.
   */
  public final static String PRE_PREP_DIRECTION         = "preparation_direction";
  public final static String POST_PREP_DIRECTION        = "preparation_follow-up";
  public final static String REVIEW_TITLE               = "review_title";
  public final static String REVIEW_DIR                 = "review_direction";
  public final static String REVIEW_SECTION             = "review_section";
  public final static String REVIEW_ITEM_NUMBER         = "review_item_number";
  public final static String REVIEW_ITEM_PARAPHRASE     = "review_item_paraphrase";
  /**
   * The review status and score names have codes in two bands. REVIEW_STATUS_TOK (3461) and most
   * status codes are in the model band, while REVIEW_STATUS_INCOMPLETE_TOK (2730) and
   * REVIEW_SCORE_TOK to REVIEW_SCORE_TEXT_TOK (2731 to 2736) are in the content band.
   */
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
  /**
   * PARAPHRASE_STR holds "paraphrase", and PARAPHRASE_TOK is 2660. Its display model
   * PARAPHRASE_MODEL is "paraphrasemodel", with code 3033.
   */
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
  /**
   * INLINE_CHOICES holds "inlinechoices", as one word. The other inline-choice names around it use
   * underscores, such as "inline_choice_list".
   */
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
  /**
   * COMPOSE_CLUSTER_PHRASE_ENUM holds "compose_cluster_phrase_enumeration", so its text spells out
   * the shortened ending of its name. All six compose names begin with "compose_cluster_phrase".
   */
  public final static String COMPOSE_CLUSTER_PHRASE_ENUM          = "compose_cluster_phrase_enumeration";
  public final static String COMPOSE_CLUSTER_PHRASE_VALUE         = "compose_cluster_phrase_value";
  public final static String CLUSTER_EMPHASIS                     = "cluster_emphasis";
  public final static String CONNECTIVE                           = "connective";
  public final static String TERMINAL_CONNECTIVE                  = "terminal_connective";
  /**
   * SPACE, SIZE, UNITS, PIXELS and POINTS hold the plain words "space", "size", "units", "pixels"
   * and "points", with codes 2689 to 2693.
   */
  public final static String SPACE                                = "space";
  public final static String SIZE                                 = "size";
  public final static String UNITS                                = "units";
  public final static String PIXELS                               = "pixels";
  public final static String POINTS                               = "points";
  /**
   * NON_BRK_SPACE holds "nonbreakspace", written as one word.
   */
  public final static String NON_BRK_SPACE                        = "nonbreakspace";
  //Standalone Statement
  public final static String STANDALONE_STATEMENT                 = "standalone_statement";
  public final static String NUMBER_OF_REVIEW_TABLES                   = "numberofreviewtables";
  public final static String INNER_TABLE_SPACE                         =  "innertablespace";

  /**
   * HTML_DATA holds "html_data". Its code HTML_DATA_TOK (4091) is in the 4001 band.
   */
  public final static String HTML_DATA				 		     = "html_data";

  public final static String RESPONSE_CAPTURE_ALLOWED         = "response_capture_allowed";

  /**
   * VOICE through VOICE_SPELL_AS go with the voice codes 2698 to 2725. The three gender strings
   * drop the "gender_" prefix: GENDER_TESTING_VOICE is "testing_voice".
   */
  public final static String VOICE                                = "voice";
  public final static String GENDER                               = "gender";
  public final static String GENDER_TESTING_VOICE                 = "testing_voice";
  public final static String GENDER_DIRECTIONS_VOICE              = "directions_voice";
  public final static String GENDER_ANSWERS_CHOICE_VOICE          = "answers_choice_voice";
  public final static String SAY_AS                               = "say_as";
  /**
   * INTERPRET_AS ("interpret-as") and VOICE_SPELL_AS ("spell-as") use hyphens, while SAY_AS
   * ("say_as") uses an underscore.
   */
  public final static String INTERPRET_AS                         = "interpret-as";
  public final static String VOICE_EMPHASIS                       = "voice_emphasis";
  /**
   * EMPHASIS_LEVEL holds the bare "level". Its values VOICE_STRONG, VOICE_MODERATE and VOICE_LOW
   * hold "strong", "moderate" and "low".
   */
  public final static String EMPHASIS_LEVEL                       = "level";
  public final static String VOICE_STRONG                         = "strong";
  public final static String VOICE_MODERATE                       = "moderate";
  public final static String VOICE_LOW                            = "low";
  public final static String VOICE_PAUSE                          = "voice_pause";
  /**
   * VOICE_BREAK_TIME holds "time".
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
   * CHOICE_VALUE_ID holds "choice_id_value", with the words in a different order from the constant
   * name, so text built from the name would not match.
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
   * PRONOUNCIATION holds "pronunciation". Its model string PRONOUNCIATION_MODEL is
   * "pronounciationmodel", so the element text and the model text are not spelled the same way.
   */
  public static final String PRONOUNCIATION			= "pronunciation";
  public static final String PART_OF_SPEECH			= "part_of_speech";
  public static final String DICTIONARY_MODEL      	= "dictionarymodel";
  /**
   * DICTIONARYTERM_MODEL holds only "termmodel", and the code for it is named
   * DICTIONARY_TERM_MODEL_TOK (2822).
   */
  public static final String DICTIONARYTERM_MODEL     = "termmodel";
  public static final String PRONOUNCIATION_MODEL     = "pronounciationmodel";
  public static final String PART_OF_SPEECH_MODEL     = "partofspeechmodel";

  public static final String NUMERIC_RESPONSE_MAP   = "numeric_response_map";
  public static final String MULTIPLE_NUMERIC_RESPONSE_MAP   = "multiple_numeric_response_map";

  public final static String NUMERIC_ENTRY_POSITION = "numeric_entry_position";
  public final static String MULTIPLE_NUMERIC_ENTRY_POSITION = "multiple_numeric_entry_position";

  public static final String REUSE_TARGETS= "reuse_targets";

  public static final String THUMB_NAIL_SIZE = "thumbnail_size";
  public static final String MAX_ZOOM_LEVEL = "max_zoom_level";
  
  public static final String COMPOSITE_SUM_KEYSET = "composite_sum_keyset";
  public static final String SUM_KEYSET = "sum_keyset";
  public static final String KEY_WEIGHT = "key_weight";
  public static final String PART_ID_REF = "part_id_ref";
  public static final String PART_MULTIPLIER = "part_multiplier";

  public static final String STANDALONE_QUOTE = "standalone_quote";
  public static final String ASSOCIABLE_CHOICE_LIST = "associable_choice_list";
  public static final String ASSOCIABLE_CHOICE = "associable_choice";

  /**
   * The codes from 3001 upward mostly name display models and their settings. The first run skips
   * some numbers, for example 3002 and 3016, so a new code cannot be chosen by counting the
   * entries.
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
  /**
   * LINEAR_TOK, PARENT_TOK, RESPONSE_TOK, STEM_TOK and STIMULUS_TOK go with the bare words
   * "linear", "parent", "response", "stem" and "stimulus". Each of these is also a prefix of
   * longer names elsewhere in this interface.
   */
  static final int LINEAR_TOK                   = 3032;
  static final int PARAPHRASE_MODEL_TOK         = 3033;
  static final int PARENT_TOK                   = 3034;
  static final int RESPONSE_TOK                 = 3035;
  static final int STEM_TOK                     = 3036;
  static final int STIMULUS_TOK                 = 3037;


  static final int POSITION_TOK                 = 3039;

  // For MediaContent
  static final int ITEM_MEDIA_SCRIPT_MODEL_TOK  = 3040;
  /**
   * MEDIA_BUTTON_TOK to MEDIA_CONTROL_TOK go with the one-word model strings "mediabutton",
   * "mediaaction", "stop", "record", "captionmodel", "mediavolumecontrol", "controlaction",
   * "volumeslider", "volumearrow" and "mediacontrol".
   */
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

  /**
   * DEFAULT_VOLUME_TOK through TEXT_EVENT_TOK (3056 to 3062) go with "defaultvolume", "pausetime",
   * "pauseevent", "soundevent", "graphicevent", "itemevent" and "textevent".
   */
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
  /**
   * DEFAULT_SENTENSE_MODEL holds "itemdefaultsentensemodel", and ITEM_SENT_MODEL holds
   * "itemsentensemodel". Both texts contain "sentense".
   */
  static final int DEFAULT_SENTENSE_MODEL_TOK   = 3069;
  static final int ITEM_TEXT_MODEL_TOK          = 3070;
  /**
   * RIGHT_TICK_TOK, CROSS_X_TOK, OVAL_TOK, SQUARE_TOK and CIRCLE_TOK go with "righttick",
   * "cross-x", "oval", "square" and "circle". Only the cross has a hyphen.
   */
  static final int RIGHT_TICK_TOK               = 3071;

  static final int CROSS_X_TOK                  = 3073;

  /**
   * OVAL_STR, SQUARE_STR and CIRCLE_STR hold "oval", "square" and "circle". "circle" also ends
   * "semi-circle_scale" and begins "circle_scale".
   */
  static final int OVAL_TOK                     = 3075;
  static final int SQUARE_TOK                   = 3076;
  static final int CIRCLE_TOK                   = 3077;
  /**
   * UNSELECT_COLOR_TOK and SELECT_COLOR_TOK go with "unselectcolor" and "selectcolor". The shorter
   * text is the tail of the longer one.
   */
  static final int UNSELECT_COLOR_TOK           = 3078;
  static final int SELECT_COLOR_TOK             = 3079;

  static final int CHOICE_SHAPE_TOK                = 3081;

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
   * BACK_COLOR_TOK through COLOR_RGB_TOK (3100 to 3105) go with "backcolor", "forecolor", "color",
   * "colorset", "colorvalue" and "colorrgb". "color" begins or ends each of them.
   */
  static final int BACK_COLOR_TOK                = 3100;
  static final int FORE_COLOR_TOK                = 3101;
  static final int COLOR_TOK                     = 3102;
  static final int COLORSET_TOK                  = 3103;
  static final int COLOR_VAL_TOK                 = 3104;
  static final int COLOR_RGB_TOK                 = 3105;
  /**
   * BLUE_TOK to BLACK_TOK (3106 to 3118) are the named colour codes. BLACK_TOK comes last here,
   * while BLACK comes first among the colour strings, so their orders do not match.
   */
  static final int BLUE_TOK                      = 3106;
  static final int CYAN_TOK                      = 3107;
  static final int DARKGRAY_TOK                  = 3108;
  /**
   * GREY_TOK goes with "grey", spelled with an e. DARKGRAY and LIGHTGRAY hold "darkgray" and
   * "lightgray", spelled with an a.
   */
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
  /**
   * The RGB component codes are not consecutive: RED_VAL_TOK is 3119, while GREEN_VAL_TOK and
   * BLUE_VAL_TOK are 3150 and 3151. Their strings are "redvalue", "greenvalue" and "bluevalue".
   */
  static final int RED_VAL_TOK                   = 3119;
  static final int ALIGNMENT_TOK                 = 3120;
  static final int VERTICAL_SCROLL_TOK           = 3121;
  static final int TOP_LINE_SPACING_TOK          = 3122;
  static final int BOTTOM_LINE_SPACING_TOK       = 3123;
  /**
   * HORIZONTAL_SCROLL holds "horzscrollbar", a shortened form, while VERTICAL_SCROLL holds
   * "verticalscrollbar", spelled out.
   */
  static final int HORIZONTAL_SCROLL_TOK         = 3124;
  static final int VERT_LINE_SPACING_TOK         = 3125;
  static final int VERTICAL_ALIGN_TOK            = 3126;
  static final int HORIZ_ALIGN_TOK               = 3127;
  static final int HRZ_ALIGN_TYPE_TOK            = 3128;
  static final int HRZ_TYPE_TOK                  = 3129;
  static final int VER_ALIGN_TYPE_TOK            = 3130;
  static final int VER_TYP_VAR_TOK               = 3131;
  /**
   * TOP_PERCENT and LEFT_PERCENT hold "toppercentage" and "leftpercentage". There are no codes
   * here for bottom or right percentages.
   */
  static final int TOP_PERCENT_TOK               = 3139;
  static final int LEFT_PERCENT_TOK              = 3140;


  /**
   * ITEM_PANE_TEMPLATE_TOK is followed by seven layout codes, 3142 to 3148. Their strings run from
   * "singlepane" to "threepaneleftsplit", each one word.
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
  /**
   * ITEM_FONT_TOK is followed by BOLD_TOK, PLAIN_TOK, ITALIC_TOK and BOLD_ITALIC_TOK. Their
   * strings are "bold", "plain", "italic" and "bolditalic", and "bold" is a prefix of
   * "bolditalic".
   */
  static final int ITEM_FONT_TOK                 = 3152;
  static final int BOLD_TOK                      = 3153;
  static final int PLAIN_TOK                     = 3154;
  static final int ITALIC_TOK                    = 3155;
  static final int BOLD_ITALIC_TOK               = 3156;
  /**
   * FACE_NAME ("facename"), FONT_SIZE ("fontsize") and FONT_STYLE ("fontstyle") are separate from
   * FONT_NAME ("fontname", 3099).
   */
  static final int FACE_NAME_TOK                 = 3157;
  static final int FONT_SIZE_TOK                 = 3158;
  static final int FONT_STYLE_TOK                = 3159;

  static final int BORDER_MODEL_TOK           = 3161;
  static final int BORDER_TYPE_TOK            = 3162;
  static final int TYPE_VAL_TOK               = 3163;
  /**
   * BEVEL_LOWER_TOK through LINE_TOK (3164 to 3169) go with "bevellower", "bevelraise",
   * "compound", "empty", "etched" and "line". EMPTY_STR holds the word "empty", not an empty
   * string.
   */
  static final int BEVEL_LOWER_TOK            = 3164;
  static final int BEVEL_RAISE_TOK            = 3165;
  static final int COMPOUND_TOK               = 3166;
  static final int EMPTY_TOK                  = 3167;
  static final int ETCHED_TOK                 = 3168;
  static final int LINE_TOK                   = 3169;
  /**
   * INC_STEM_TOK through INC_DIRECTION_TOK go with "incstem", "incstimulus", "incresp" and
   * "incdir". Only the first two spell out the word after "inc".
   */
  static final int INC_STEM_TOK               = 3170;
  static final int INC_STIMULUS_TOK           = 3171;
  static final int INC_RESPONSE_TOK           = 3172;
  static final int INC_DIRECTION_TOK          = 3173;

  /**
   * DIRECTION_TYPE_TOK, FULL_SCREEN_TOK and POPUP_TOK go with "directiontype", "fullscreen" and
   * "popup".
   */
  static final int DIRECTION_TYPE_TOK         = 3175;
  static final int FULL_SCREEN_TOK            = 3176;

  static final int POPUP_TOK                  = 3178;
  static final int POINT_SPACING_TOK          = 3179;
  static final int LEFT_POINTS_TOK            = 3180;
  static final int RIGHT_POINTS_TOK           = 3181;

  static final int LEFT_MARGIN_PTS_TOK        = 3183;
  static final int RIGHT_MARGIN_PTS_TOK       = 3184;
  /**
   * ITEM_ZONE_MODEL holds "itemzoneresponsemodel", which spells out "response". Its actions
   * OUTLINE_ZONE, SHADE_ZONE and INVERT_ZONE hold "outlinezone", "shadezone" and "invertzone".
   */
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
  /**
   * UNDO_BUTTON_TOK goes with "undoredobutton", not "undobutton". The plain UNDO_TOK (3211) goes
   * with "undo".
   */
  static final int UNDO_BUTTON_TOK          	= 3195;
  static final int COUNT_MODEL_TOK             = 3196;
  static final int HIDE_BUTTON_TOK          	= 3197;

    
    // What appears below is a list of known XML tag names (model elements)
    // and attribute names.
    final int BUTTON_MODEL_TOK = 3198;
    /**
     * The run that starts here goes up to ITEM_COMPOSITE_CR_RESP_MODEL_TOK (3577). Most codes in
     * it have a string with the same stem further down, such as BUTTON_MODEL, "buttonmodel".
     */
    final int PRESELECT_MODEL_TOK = 3199;
    final int INVERT_TOK = 3200;
    final int BORDER_TOK = 3201;
    final int GRAPHICMODEL_TOK = 3202;
    final int DRAWMODEL_TOK = 3203;
    final int INSERT_SPOT_MODEL_TOK = 3204;
    final int BUTTON_LABEL_TOK = 3206;
    final int BUTTON_ACTION_TOK = 3207;
    final int HIDE_TOK = 3208;
    final int CUT_TOK = 3209;
    final int PASTE_TOK = 3210;
    final int UNDO_TOK = 3211;
    final int INDICATOR_SHAPE_TOK = 3212;
    final int INDICATOR_ACTION_TOK = 3213;
    final int CHECK_MARK_TOK = 3214;
    final int ITEM_STD_ALN_GRPHC_MODEL_TOK = 3215;
    final int JUSTIFICATION_TOK = 3216;
    final int SCIENCE_MATH_CONST_MODEL_TOK = 3217;
    final int NONBASE_LANGUAGE_MODEL_TOK = 3218;
    final int SINGLE_SELECTION_INDICATOR_SHAPE_TOK = 3219;
    final int PUBLISHED_TITLE_MODEL_TOK = 3221;
    final int ITEM_OUTER_SPACE_MODEL_TOK = 3222;
    final int SCRIPT_EVENT_TOK = 3223;
    final int ITEM_STEM_BOX_MODEL_TOK = 3224;
    final int ITEM_STIMULUS_BOX_MODEL_TOK = 3225;
    final int ITEM_RESPONSE_BOX_MODEL_TOK = 3226;
    final int REFERENCED_TERM_MODEL_TOK = 3228;
    final int STANDARD_TOK = 3229;
    final int LOWER_TOK = 3230;
    final int CHOICE_POINT_GAP_TOK = 3231;
    final int VERTICAL_LAYOUT_TOK = 3232;
    final int HORIZONTAL_LAYOUT_TOK = 3233;
    final int TABULAR_LAYOUT_TOK = 3234;
    final int COLUMNAR_LAYOUT_TOK = 3235;
    final int ITEM_MODEL_TOK = 3236;
    final int ITEM_TYPE_DIR_MODEL_TOK = 3237;
    final int POST_RESPONSE_MODEL_TOK = 3238;
    final int POST_RESPONSE_BOX_MODEL_TOK = 3239;
    final int RESPONSE_DIRECTION_MODEL_TOK = 3240;
    final int UNDER_LINE_MODEL_TOK = 3241;
    /**
     * FONT_ARIAL_TOK through FONT_IMPACT_TOK (3242 to 3251) go with font names written in
     * lowercase with no spaces, such as "timesnewroman". More font codes come later: 3492 to 3494,
     * 3534, 3564 and 3565.
     */
    final int FONT_ARIAL_TOK = 3242;
    final int FONT_ARIAL_BLACK_TOK = 3243;
    final int FONT_TIMES_NEW_ROMAN_TOK = 3244;
    final int FONT_COURIER_TOK = 3245;
    final int FONT_GEORGIA_TOK = 3246;
    final int FONT_VERDANA_TOK = 3247;
    final int FONT_COMIC_SANS_SERIF_TOK = 3248;
    final int FONT_ANDALE_MONO_TOK = 3249;
    final int FONT_TREBUCHET_TOK = 3250;
    final int FONT_IMPACT_TOK = 3251;
    final int TABLE_GRID_CHOICE_MODEL_TOK = 3252;
    final int TABLE_GRID_RESP_MODEL_TOK = 3253;
    final int HEADER_ROW_MODEL_TOK = 3254;
    final int HEADER_COLUMN_MODEL_TOK = 3255;
    final int MIN_RESP_CELL_WIDTH_TOK = 3256;
    final int HEADER_COLUMN_PLACEMENT_TOK = 3257;
    final int TABLE_GRID_INDICATOR_SHAPE_TOK = 3258;
    /**
     * CELL_OVAL_TOK through CELL_FILL_TOK go with "celloval", "cellempty", "cell-x",
     * "cellcheckmark" and "cellfill". Only the x form has a hyphen.
     */
    final int CELL_OVAL_TOK = 3259;
    final int CELL_EMPTY_TOK = 3260;
    final int CELL_X_TOK = 3261;
    final int CELL_CHECK_MARK_TOK = 3262;
    final int CELL_FILL_TOK = 3263;
    final int HEADER_ROW_PLACEMENT_TOK = 3264;
    final int MIN_HEADER_CELL_WIDTH_TOK = 3265;
    final int INHERIT_TOK = 3267;
    /**
     * SET_DISPLAY_OVERRIDE_TOK goes with the bare word "override", while SET_DISPLAY_MODEL is
     * "setdisplaymodel".
     */
    final int SET_DISPLAY_OVERRIDE_TOK = 3268;
    final int SET_DISPLAY_MODEL_TOK = 3269;
    final int ZONE_SELECTION_ACTION_TOK = 3270;
    final int SELECTABLE_ZONE_OUTLINE_TOK = 3271;
    final int ZONE_LABEL_MODEL_TOK = 3272;
    final int GLOSSARY_BOX_MODEL_TOK = 3273;
    final int FOOTNOTE_BOX_MODEL_TOK = 3274;
    final int TITLE_TEXT_TOK = 3275;
    final int ATTRIBUTION_MODEL_TOK = 3276;
    final int TITLE_MODEL_TOK = 3277;
    final int MANDATORY_CREDIT_LINE_MODEL_TOK = 3278;
    final int EXPLANATORY_TEXT_MODEL_TOK = 3280;
    final int MINIMUM_SOURCE_CELL_WIDTH_TOK = 3281;
    final int HEADER_CELL_MODEL_TOK = 3283;
    final int CELL_MODEL_TOK = 3284;
    final int PREFILLED_CELL_MODEL_TOK = 3285;
    final int MINIMUM_TARGET_CELL_WIDTH_TOK = 3286;
    final int HORIZONTAL_CELL_GAP_TOK = 3287;
    final int VERTICAL_CELL_GAP_TOK = 3288;
    final int GAP_TOK = 3289;
    final int SOURCE_CELL_MODEL_TOK = 3290;
    final int TARGET_CELL_MODEL_TOK = 3291;
    final int INLINE_VARIABLE_MODEL_TOK = 3292;
    final int COMPLEX_TABLE_RESPONSE_MODEL_TOK = 3293;
    final int COMPLEX_TARGET_AREA_MODEL_TOK = 3294;
    final int COMPLEX_TARGET_CELL_MODEL_TOK = 3295;
    final int MIN_COMPLEX_HEADER_CELL_WIDTH_TOK = 3296;
    final int MINIMUM_COMPLEX_TARGET_CELL_WIDTH_TOK = 3297;
    final int PARAPHRASE_OUTER_SPACING_TOK = 3298;
    final int TRANSPARENT_TOK = 3299;
    final int AUDIO_RESPONSE_MODEL_TOK = 3300;
    final int RESPONSE_TIME_MODEL_TOK = 3301;
    final int TIMER_DISPLAY_MODEL_TOK = 3302;
    final int TIME_LABEL_MODEL_TOK = 3303;
    final int TIME_INFO_MODEL_TOK = 3304;
    final int DISPLAY_TOK = 3305;
    final int DISPLAY_TIME_POINT_GAP_TOK = 3306;
    final int TIME_TYPE_TOK = 3308;
    /**
     * RECORD_TIME holds "record_time", with an underscore, unlike the one-word timer names around
     * it such as "timetype".
     */
    final int RECORD_TIME_TOK = 3310;
    final int TEXT_FOR_APPLET_TOK = 3311;
    final int HOUR_PLACEHOLDER_MODEL_TOK = 3312;
    final int MINUTE_PLACEHOLDER_MODEL_TOK = 3313;
    final int SECOND_PLACEHOLDER_MODEL_TOK = 3314;
    final int UNIT_SEPARATOR_TOK = 3315;
    /**
     * SINGULAR_TEXT_TOK and PLURAL_TEXT_TOK (3316 and 3317) go with "singulartext" and
     * "pluraltext". They are distinct from CTL_SINGULAR_TEXT_TOK and CTL_PLURAL_TEXT_TOK (2807 and
     * 2808), whose strings are "singular_text" and "plural_text".
     */
    final int SINGULAR_TEXT_TOK = 3316;
    final int PLURAL_TEXT_TOK = 3317;
    final int COUNTER_TOK = 3318;
    final int UP_TOK = 3319;
    final int DOWN_TOK = 3320;
    final int NA_TOK = 3322;
    /**
     * COLON_TOK goes with COLON, which holds the character ":" itself. The other separator names
     * hold words, such as "comma", "hyphen", "period" and "slash".
     */
    final int COLON_TOK = 3324;
    final int ITEM_RESP_REQ_MODEL_TOK = 3325;
    final int BULLET_SHAPE_TOK = 3326;
    final int BULLET_TOK = 3327;
    final int DIAMOND_TOK = 3328;
    /**
     * BULLET_TYPE_TOK and BULLET_POINT_GAP_TOK go with "bullettype" and "bulletpointgap". BULLET
     * ("bullet") begins both of these and also "bulletshape".
     */
    final int BULLET_TYPE_TOK = 3329;
    final int BULLET_POINT_GAP_TOK = 3330;
    final int FILLED_TOK = 3331;
    final int EVENT_ORDER_NUMBER_TOK = 3332;
    final int ROMAN_TOK = 3333;
    final int ALPHABETIC_TOK = 3334;
    final int UPPER_TOK = 3335;
    final int BULLET_FILL_TYPE_TOK = 3336;
    final int BULLET_CASE_TOK = 3337;
    final int LIST_MODEL_TOK = 3338;
    final int UNORDERED_LIST_MODEL_TOK = 3339;
    final int ORDERED_LIST_MODEL_TOK = 3340;
    final int GIS_MODEL_TOK = 3342;
    final int ITEM_INFO_MODEL_TOK = 3343;
    final int GIS_BOX_MODEL_TOK = 3344;
    final int HEADER_MODEL_TOK = 3345;
    final int FOOTER_MODEL_TOK = 3346;
    final int CONTENT_MODEL_TOK = 3347;
    final int DISMISSAL_MODEL_TOK = 3348;
    final int SUBTITLE_MODEL_TOK = 3349;
    final int ROUND_TOK = 3350;
    final int INFO_DIRECTION_MODEL_TOK = 3351;
    final int INFO_DIRECTION_BOX_MODEL_TOK = 3352;
    final int MESSAGE_MODEL_TOK = 3353;
    final int MESSAGE_BOX_MODEL_TOK = 3354;
    final int SCORE_LIST_MODEL_TOK = 3355;
    final int SESN_INFO_MODEL_TOK = 3356;
    final int TIME_PLACE_HLDR_MODEL_TOK = 3357;
    final int NUM_ITEM_PLACEHLDR_MODEL_TOK = 3358;
    final int SCORE_DATA_MODEL_TOK = 3359;
    final int SCORE_RANGE_MODEL_TOK = 3360;
    final int TESTNAME_MODEL_TOK = 3361;
    final int SESN_INFO_CONTENT_MODEL_TOK = 3362;
    final int SESN_INFO_DATA_MODEL_TOK = 3363;
    final int DATE_FORMAT_TOK = 3364;
    final int COMMA_TOK = 3365;
    final int HYPHEN_TOK = 3366;
    final int PERIOD_TOK = 3367;
    final int MESSAGE_NAME_TOK = 3368;
    final int SESN_INFO_LABEL_MODEL_TOK = 3369;
    final int DISMISSAL_DIRECTION_MODEL_TOK = 3370;
    /**
     * MMDDYY_TOK through YYYYMMDD_TOK go with the lowercase strings "mmddyy", "mmddyyyy", "yymmdd"
     * and "yyyymmdd". Each shorter form is a prefix or a tail of a longer one.
     */
    final int MMDDYY_TOK = 3371;
    final int MMDDYYYY_TOK = 3372;
    final int YYMMDD_TOK = 3373;
    final int YYYYMMDD_TOK = 3374;
    final int SLASH_TOK = 3375;
    final int TO_TOK = 3376;
    final int SEPARATOR_TOK = 3377;
    final int SCORE_MODEL_TOK = 3378;
    final int COMPANY_INFORMATION_MODEL_TOK = 3379;
    final int PROGRAM_INFORMATION_MODEL_TOK = 3380;
    final int HELP_INSTRUCTION_MODEL_TOK = 3381;
    final int HELP_CONTENT_MODEL_TOK = 3382;
    final int HELP_MODEL_TOK = 3383;
    final int HELP_BOX_MODEL_TOK = 3384;
    final int HELP_TITLEBAR_MODEL_TOK = 3385;
    final int LIST_HEADER_MODEL_TOK = 3386;
    final int IMAGE_CELL_MODEL_TOK = 3387;
    final int DESC_CELL_MODEL_TOK = 3389;
    final int MIN_IMAGE_CELL_WIDTH_TOK = 3390;
    final int MIN_DESC_CELL_WIDTH_TOK = 3391;
    final int HELP_TABLE_MODEL_TOK = 3392;
    /**
     * LINE_SEPARATOR_TOK and BRACKET_TYPE_TOK go with "lineseparator" and "brackettype". CURLY_TOK
     * and ARC_TOK go with "curly" and "arc".
     */
    final int LINE_SEPARATOR_TOK = 3393;
    final int BRACKET_TYPE_TOK = 3394;
    final int CURLY_TOK = 3395;
    final int ARC_TOK = 3396;
    final int HELP_EXAMPLE_MODEL_TOK = 3397;
    final int LINE_NUM_MODEL_TOK = 3398;
    final int LEAD_IN_MODEL_TOK = 3399;
    final int INTRO_MODEL_TOK = 3400;
    final int FOCUS_REF_PLACEHLDR_MODEL_TOK = 3401;
    final int LINE_NUM_POINT_GAP_TOK = 3402;
    final int LINE_HEADING_TOK = 3403;
    final int LINE_NUMBER_START_TOK = 3404;
    final int NUMBER_LAST_LINE_TOK = 3405;
    final int FOCUS_MODEL_TOK = 3406;
    final int PUNCTUATION_TYPE_TOK = 3407;
    final int SCALE_LINE_MODEL_TOK = 3408;
    final int TIC_MODEL_TOK = 3409;
    final int SCALE_FILL_MODEL_TOK = 3410;
    final int SMALL_TIC_THICKNESS_TOK = 3411;
    final int MEDIUM_TIC_THICKNESS_TOK = 3412;
    final int LARGE_TIC_THICKNESS_TOK = 3413;
    final int LINE_THICKNESS_TOK = 3414;
    final int SCALE_CHOICE_LIST_MODEL_TOK = 3415;
    final int TIC_LENGTH_TOK = 3416;
    final int PRE_CHART_MODEL_TOK = 3417;
    final int HISTOGRAM_MODEL_TOK = 3418;
    final int POST_CHART_MODEL_TOK = 3419;
    final int CELL_WIDTH_PERCENTAGE_TOK = 3420;
    final int HISTOGRAM_TIC_MODEL_TOK = 3421;
    final int TIC_AXIS_MODEL_TOK = 3422;
    final int HISTOGRAM_BAR_MODEL_TOK = 3423;
    final int BAR_AXIS_MODEL_TOK = 3424;
    final int HISTOGRAM_REF_LINE_MODEL_TOK = 3425;
    final int AXIS_LINE_THICKNESS_TOK = 3426;
    final int FILL_COLOR_TOK = 3427;
    final int OUTLINE_COLOR_TOK = 3428;
    /**
     * DOT_TOK and DASH_TOK go with "dot" and "dash", and LINE_TYPE_TOK goes with "linetype".
     */
    final int DOT_TOK = 3429;
    final int DASH_TOK = 3430;
    final int LINE_TYPE_TOK = 3431;
    final int ITEM_BAR_RESP_MODEL_TOK = 3432;
    final int FONT_WEIGHT_TOK = 3433;
    final int MOVEABLE_FILL_COLOR_TOK = 3434;
    final int MOVEABLE_OUTLINE_COLOR_TOK = 3435;
    final int INTERACTIVE_MODEL_TOK = 3436;
    final int MINIMUM_LONG_NAME_TOK = 3437;
    final int MINIMUM_SPACING_TOK = 3438;
    final int PUNCTUATION_STRING_TOK = 3439;
    final int LABELED_LIST_MODEL_TOK = 3440;
    final int ANALOGY_STEM_ENDING_TOK = 3441;
    final int ANALOGY_TERM_SEPARATOR_TOK = 3442;
    final int ANTONYM_STEM_ENDING_TOK = 3443;
    /**
     * NORMAL_TOK through FRACTION_TOK (3444 to 3450) go with content names that use underscores,
     * such as "numeric_entry" and "fraction_entry", even though these codes are in the model band.
     */
    final int NORMAL_TOK = 3444;
    final int BASELINE_POS_TOK = 3445;
    final int NUMERIC_ENTRY_TOK = 3446;
    final int NUMERIC_ENTRY_PARAGRAPH_TOK = 3447;
    final int FRACTION_NUMERIC_RESPONSE_TOK = 3448;
    final int FRACTION_ENTRY_TOK = 3449;
    final int FRACTION_TOK = 3450;
    /**
     * BAR_TOK, BAR_HEIGHT_TOK and BAR_GAP_TOK go with "bar", "barheight" and "bargap".
     */
    final int BAR_TOK = 3451;
    final int BAR_HEIGHT_TOK = 3452;
    final int BAR_GAP_TOK = 3453;
    final int AUDIO_PROG_BAR_TOK = 3454;
    final int REVIEW_STATUS_TEXT_TOK = 3455;
    final int REVIEW_TITLE_TOK = 3456;
    final int REVIEW_DIR_TOK = 3457;
    final int REVIEW_SECTION_TOK = 3458;
    final int REVIEW_ITEM_NUMBER_TOK = 3459;
    final int REVIEW_ITEM_PARAPHRASE_TOK = 3460;
    final int REVIEW_STATUS_TOK = 3461;
    final int REVIEW_MARKED_TOK = 3462;
    final int REVIEW_STATUS_UNMARKED_TOK = 3463;
    final int REVIEW_HEADER_TOK = 3464;
    final int REVIEW_ITEM_STATUS_TOK = 3465;
    final int REVIEW_STATUS_ANSWERED_TOK = 3466;
    final int REVIEW_STATUS_SEEN_TOK = 3467;
    final int REVIEW_STATUS_UNSEEN_TOK = 3468;
    final int REVIEW_STATUS_MARKED_TOK = 3470;
    final int REVIEW_MODEL_TOK = 3471;
    final int REVIEW_TITLE_MODEL_TOK = 3472;
    final int REVIEW_DIRECTION_MODEL_TOK = 3473;
    final int REVIEW_SECTION_MODEL_TOK = 3474;
    final int REVIEW_TABLE_MODEL_TOK = 3475;
    final int SECTION_PARAPHRASE_MODEL_TOK = 3476;
    final int GROUP_PARAPHRASE_MODEL_TOK = 3477;
    final int SET_PARAPHRASE_MODEL_TOK = 3478;
    final int REVIEW_PARAPHRASE_MODEL_TOK = 3480;
    final int REVIEW_COLUMN_MODEL_TOK = 3481;
    final int REVIEW_ROW_MODEL_TOK = 3482;
    final int REVIEW_ITEM_NUMBER_MODEL_TOK = 3483;
    final int REVIEW_ITEM_PARAPHRASE_MODEL_TOK = 3484;
    final int DATA_CELL_MODEL_TOK = 3487;
    final int REVIEW_COLUMN_ORDER_TOK = 3488;
    final int SELECTABLE_ROW_MODEL_TOK = 3489;
    final int UNSELECTABLE_ROW_MODEL_TOK = 3490;
    final int HIGHLIGHTED_ROW_MODEL_TOK = 3491;
    /**
     * FONT_SIM_SUN_TOK, FONT_MS_GOTHIC_TOK and FONT_MS_MINCHO_TOK go with "simsun", "msgothic" and
     * "msmincho". HYPHEN_BULLET_TOK goes with "hyphen_str".
     */
    final int FONT_SIM_SUN_TOK = 3492;
    final int FONT_MS_GOTHIC_TOK = 3493;
    final int FONT_MS_MINCHO_TOK = 3494;
    final int HYPHEN_BULLET_TOK = 3495;
    // 3496, 3497, 3498 unused.
    final int BORDER_LINES_TOK = 3499;
    /**
     * BORDER_LINES_TOK and ALL_TOK go with "borderlines" and "all".
     */
    final int ALL_TOK = 3500;
    final int VARIABLE_ROW_HEIGHT_TOK = 3501;
    final int GRADIENT_COLOR_TOK = 3502;
    final int START_COLOR_TOK = 3503;
    final int END_COLOR_TOK = 3504;
    final int INLINE_CHOICE_MODEL_TOK = 3505;
    final int LABEL_CELL_MODEL_TOK = 3506;
    final int MIN_INLINE_CHOICE_CELL_WIDTH_TOK = 3507;
    final int MIN_LABEL_CELL_WIDTH_TOK = 3508;
    final int LABEL_TEXT_TOK = 3509;
    final int EXAMINEE_PHOTO_TOK = 3510;
    final int NO_PHOTO_TEXT_TOK = 3511;
    final int STRESSED_TEXT_3_MODEL_TOK = 3512;
    final int MIN_COLUMN_NAME_CELL_WIDTH_TOK = 3513;
    final int MIN_CHOICE_CELL_WIDTH_TOK = 3514;
    final int COLUMN_NAME_MODEL_TOK = 3515;
    final int STATUS_MESSAGE_TOK = 3516;
    final int SCROLL_STATUS_TOK = 3517;
    final int VARIABLE_CELL_HEIGHT_TOK = 3518;
    final int INNER_DOUBLE_BORDERS_TOK = 3519;
    final int HEADER_COLUMN_ALIGNMENT_TOK = 3520;
    final int HEADER_ROW_ALIGNMENT_TOK = 3521;
    final int MIN_HEADER_COLUMN_WIDTH_TOK = 3522;
    final int TARGET_SELECTION_MODEL_TOK = 3523;
    final int TARGET_DRAG_ALLOWED_TOK = 3524;
    final int STANDALONE_STATEMENT_MODEL_TOK = 3525;
    final int BASEALIGN_SOURCE_CELL_TOK = 3526;
    final int RUBY_TEXT_MODEL_TOK = 3527;
    final int REVIEW_SCORE_MODEL_TOK = 3528;
    final int LABEL_PUNCTUATION_MODEL_TOK = 3529;
    final int POETRY_MODEL_TOK = 3530;
    final int LINE_MODEL_TOK = 3531;
    final int VERSE_MODEL_TOK = 3532;
    final int PROSE_MODEL_TOK = 3533;
    /**
     * FONT_ARIAL_UNICODE_MS_TOK goes with "arialunicodems". FONT_ARIAL ("arial") is a prefix of
     * it, and of "arialblack" too.
     */
    final int FONT_ARIAL_UNICODE_MS_TOK = 3534;
    final int SPECIAL_CHAR_TEXT_MODEL_TOK = 3535;
    final int ALTERNATE_ITEM_STEM_MODEL_TOK = 3536;
    final int ALTERNATE_ITEM_RESP_MODEL_TOK = 3537;
    final int DRAMATIC_SCRIPT_MODEL_TOK = 3538;
    final int STAGE_DIRECTION_MODEL_TOK = 3539;
    final int DRAMATIC_SPEECH_MODEL_TOK = 3540;
    final int SPEAKER_MODEL_TOK = 3541;
    final int LETTER_MODEL_TOK = 3542;
    final int LETTER_HEADER_MODEL_TOK = 3543;
    final int LETTER_SENDER_MODEL_TOK = 3544;
    final int LETTER_DATE_MODEL_TOK = 3545;
    final int LETTER_SALUTATION_MODEL_TOK = 3546;
    final int LETTER_CLOSING_MODEL_TOK = 3547;
    final int LETTER_SIGNATURE_MODEL_TOK = 3548;
    final int LETTER_POSTSCRIPT_MODEL_TOK = 3549;
    final int EMAIL_MODEL_TOK = 3550;
    final int MEMO_HEADER_MODEL_TOK = 3551;
    final int MEMO_FOOTER_MODEL_TOK = 3552;
    final int MEMO_MODEL_TOK = 3553;
    final int BUSINESS_NAME_MODEL_TOK = 3554;
    final int PERSON_NAME_MODEL_TOK = 3555;
    final int PERSON_TITLE_MODEL_TOK = 3556;
    final int PREFIX_MODEL_TOK = 3557;
    final int HEADING_BLOCK_MODEL_TOK = 3558;
    final int FOOTER_CELL_MODEL_TOK = 3559;
    final int MIN_FOOTER_CELL_WIDTH_TOK = 3560;
    final int OUTLINE_MODEL_TOK = 3561;
    final int LEVEL_MODEL_TOK = 3562;
    final int BIBLIOGRAPHY_MODEL_TOK = 3563;
    final int FONT_MS_SANS_SERIF_TOK = 3564;
    final int FONT_MS_SERIF_TOK = 3565;
    final int INLINE_CODE_MODEL_TOK = 3566;
    final int STANDALONE_CODE_MODEL_TOK = 3567;
    final int CODE_LINE_MODEL_TOK = 3568;
    final int ITEM_STEM_LIST_MODEL_TOK = 3569;
    final int ORDER_MATCH_IMAGE_MAP_MODEL_TOK = 3570;
    /**
     * INLINE_DROPDOWN_MODEL_TOK goes with INLINE_DROPDOWN_MODEL, whose value
     * "ItemInlineDropDownModel" has capital letters, unlike its lowercase neighbours. A
     * case-sensitive comparison matches only that exact capitalisation.
     */
    final int INLINE_DROPDOWN_MODEL_TOK = 3571;  
    final int TEXT_ENTRY_RESP_MODEL_TOK = 3572;
    final int ITEM_COMPOSITE_MODEL_TOK = 3573;
    final int ITEM_PART_MODEL_TOK = 3574;
    final int ITEM_COMPOSITE_STEM_MODEL_TOK = 3575;
    final int ITEM_COMPOSITE_RESPONSE_MODEL_TOK = 3576;
    final int ITEM_COMPOSITE_CR_RESP_MODEL_TOK = 3577;

  /**
   * TEXT_ENTRY_IMG_RESP_MODEL_TOK through STANDALONE_QUOTE_MODEL_TOK (3578 to 3581) go with
   * "itemtextentryimgrespmodel", "itemvideoresponsemodel", "itemmatchresponsemodel" and
   * "standalonequotemodel".
   */
  final static int TEXT_ENTRY_IMG_RESP_MODEL_TOK = 3578;
  final static int VIDEO_RESPONSE_MODEL_TOK = 3579;
  final static int ITEM_MATCH_RESPONSE_MODEL_TOK = 3580;
  final static int STANDALONE_QUOTE_MODEL_TOK = 3581;

  /**
   * VIDEO_RESPONSE_MODEL and ITEM_MATCH_RESPONSE_MODEL hold "itemvideoresponsemodel" and
   * "itemmatchresponsemodel". Their codes are 3579 and 3580.
   */
  final static String VIDEO_RESPONSE_MODEL             = "itemvideoresponsemodel";
  final static String ITEM_MATCH_RESPONSE_MODEL         = "itemmatchresponsemodel";

  final static String ITEM_COMPOSITE_CR_RESP_MODEL      = "itemcompositecrresponsemodel";
  final static String ITEM_COMPOSITE_MODEL              = "itemcompositemodel";
  final static String ITEM_PART_MODEL                   = "itempartmodel";
  final static String ITEM_COMPOSITE_STEM_MODEL         = "itemcompositestemmodel";
  final static String ITEM_COMPOSITE_RESPONSE_MODEL     = "itemcompositeresponsemodel";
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
   * BACK_COLOR through COLOR_RGB hold "backcolor", "forecolor", "color", "colorset", "colorvalue"
   * and "colorrgb".
   */
  final static String BACK_COLOR 			= "backcolor";
  final static String FORE_COLOR 			= "forecolor";
  final static String COLOR   			= "color";
  final static String COLORSET   			= "colorset";
  final static String COLOR_VAL   		= "colorvalue";
  final static String COLOR_RGB                 = "colorrgb";

  /**
   * BLACK through YELLOW are the colour names for the codes BLUE_TOK to BLACK_TOK.
   */
  final static String BLACK             = "black";
  final static String BLUE              = "blue";
  final static String CYAN              = "cyan";
  final static String DARKGRAY          = "darkgray";
  /**
   * GREY holds "grey", with an e, while DARKGRAY and LIGHTGRAY use "gray".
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
  final static String ITEM_SENT_MODEL                  = "itemsentensemodel";
  final static String ITEM_PARAGRAPH_MODEL             = "itemparagraphmodel";
  final static String ITEM_PANE_MODEL                  = "itempanemodel";
  final static String ITEM_MARGIN_MODEL                = "itemmarginmodel";
  final static String ITEM_INLINE_GRPHC_MODEL          = "inlinegraphicmodel";
  /**
   * ITEM_STD_ALN_GRPHC_MODEL holds "standalonegraphicmodel", the same text as
   * STAND_ALONE_GRAPHIC_MODEL. Their codes differ: ITEM_STD_ALN_GRPHC_MODEL_TOK is 3215 and
   * STAND_ALONE_GRAPHIC_MODEL_TOK is 3005.
   */
  final static String ITEM_STD_ALN_GRPHC_MODEL         = "standalonegraphicmodel";
  final static String ITEM_GRAPH_MODEL                 = "graphmodel";
  final static String ITEM_DIRECTION_MODEL             = "itemdirectionmodel";
  final static String ITEM_RESPONSE_MODEL              = "itemresponsemodel";
  final static String BASE_BOX_MODEL                   ="baseboxmodel";
  final static String ITEM_DIRECTION_BOX_MODEL         = "itemdirectionboxmodel";

  final static String ITEM_PANE_TEMPLATE               = "itempanetemplate";
  /**
   * SINGLE_PANE_STR through THREE_PANE_LEFT_SPLIT_STR are the seven pane layouts, each one
   * lowercase word, with codes 3142 to 3148.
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
   * EMPTY_STR holds the word "empty". CELL_EMPTY holds "cellempty", for the table-grid cell shape.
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
   * CROSS_X_STR holds "cross-x", with a hyphen. The table-grid form CELL_X_STR is "cell-x".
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

  /**
   * POSITION holds "position". TARGET_POSITION ("target_position") and TARGET_POSITIONS
   * ("target_positions") have that word as their tail.
   */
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
   * UNDO_BUTTON holds "undoredobutton", while CUT_BUTTON and PASTE_BUTTON hold "cutbutton" and
   * "pastebutton".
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
  /**
   * SINGLE_SELECTION_INDICATOR_SHAPE holds "singleselectionindicatorshape", which ends with
   * INDICATOR_SHAPE ("indicatorshape"). A suffix test would send it to the wrong code.
   */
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

  /**
   * VERTICAL_LINE_SPACING, VERTICAL_POINT_SPACING and HORIZONTAL_POINT_SPACING hold the one-word
   * names "verticallinespacing", "verticalpointspacing" and "horizontalpointspacing". Their codes
   * are 3011 to 3013.
   */
  final static String VERTICAL_LINE_SPACING = "verticallinespacing";
  final static String VERTICAL_POINT_SPACING = "verticalpointspacing";
  final static String HORIZONTAL_POINT_SPACING = "horizontalpointspacing";
  final static String OUTER_BOX_MODEL = "outerboxmodel";
  final static String SIZE_TO_CONTENT = "sizetocontent";

  /**
   * COMP_VERT_ALIGN_TYPE holds "componentverticalalignmenttype", in full. INTER_COMPONENT_SPACING
   * and STATUS_BAR hold "intercomponentspacing" and "statusbar".
   */
  final static String COMP_VERT_ALIGN_TYPE = "componentverticalalignmenttype";
  final static String INTER_COMPONENT_SPACING = "intercomponentspacing";
  final static String STATUS_BAR = "statusbar";

  //RENDERING REQUIREMENTS
  final static String DEFAULT_PANE_MODEL         = "defaultpanemodel";
  /**
   * STAND_ALONE_GRAPHIC_MODEL holds "standalonegraphicmodel", the same text as
   * ITEM_STD_ALN_GRPHC_MODEL. IN_PANE_SEQUENCE_NUMBER holds "inpanesequencenumber".
   */
  final static String STAND_ALONE_GRAPHIC_MODEL = "standalonegraphicmodel";
  final static String IN_PANE_SEQUENCE_NUMBER   = "inpanesequencenumber";
  final static String SCRIPT_EVENT = "scriptevent";

  final static String ITEM_STEM_BOX_MODEL = "itemstemboxmodel";
  final static String ITEM_STIMULUS_BOX_MODEL = "itemstimulusboxmodel";
  final static String ITEM_RESPONSE_BOX_MODEL = "itemresponseboxmodel";
  final static String UNDER_LINE_MODEL = "underlinemodel";

  final static String STANDARD = "standard";
  /**
   * LOWER holds "lower". UPPER ("upper") is declared with the bullet strings, and its code is
   * 3335.
   */
  final static String LOWER = "lower";
  final static String CHOICE_POINT_GAP = "choicepointgap";

  final static String VERTICAL_LAYOUT_STR = "verticallayout";
  final static String HORIZONTAL_LAYOUT_STR = "horizontallayout";
  final static String TABULAR_LAYOUT_STR = "tabularlayout";
  final static String COLUMNAR_LAYOUT_STR = "columnarlayout";
  final static String REFERENCED_TERM_MODEL = "referencedtermmodel";
  final static String ITEM_TYPE_DIR_MODEL = "itemtypedirectionmodel";
  final static String POST_RESPONSE_MODEL = "responsefollowupmodel";
  final static String POST_RESPONSE_BOX_MODEL = "responsefollowupboxmodel";
  final static String RESPONSE_DIRECTION_MODEL = "responsedirectionmodel";

  /**
   * These are the lowercase, space-free font names for the font codes, from "arial" to
   * "arialunicodems". FONT_MS_SANS_SERIF and FONT_MS_SERIF ("mssansserif", "msserif") are declared
   * earlier.
   */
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
  /**
   * CELL_X_STR holds "cell-x", the only table-grid cell shape with a hyphen.
   */
  final static String CELL_X_STR = "cell-x";
  final static String CELL_CHECK_MARK_STR = "cellcheckmark";
  final static String CELL_FILL_STR = "cellfill";
  final static String HEADER_ROW_PLACEMENT = "headerrowplacement";
  final static String HEADER_COLUMN_PLACEMENT = "headercolumnplacement";
  final static String INHERIT = "inherit";
  /**
   * SET_DISPLAY_OVERRIDE holds the bare word "override". SET_DISPLAY_MODEL holds
   * "setdisplaymodel".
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
   * RECORD_TIME holds "record_time", with an underscore. RECORD holds "record".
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
   * COLON holds the character ":" itself, while COMMA holds the word "comma".
   */
  final static String COLON = ":";
  final static String ITEM_RESP_REQ_MODEL  = "itemresponserequirementmodel";
  final static String BULLET_SHAPE = "bulletshape";
  final static String BULLET = "bullet";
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
     * HYPHEN_BULLET holds "hyphen_str", and HYPHEN holds "hyphen". The shorter text is a prefix of
     * the longer one.
     */
    final static String HYPHEN_BULLET = "hyphen_str";
    final static String HYPHEN = "hyphen";
    final static String PERIOD_STR = "period";
    final static String MESSAGE_NAME = "message_name";
    
    final static String HORIZ_POINT_GAP = "horizontalpointgap";
    final static String DISMISSAL_DIRECTION_MODEL = "dismissaldirectionmodel";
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
    /**
     * BASELINE_VALUE holds "baselinevalue" and goes with BASELINE_VALUE_TOK (4039). BASELINE
     * ("baseline", 4012) and BASELINE_POS ("baseline_position", 3445) are separate codes.
     */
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
     * These chart model strings have no modifiers, so the same rule applies: PRE_CHART_MODEL,
     * HISTOGRAM_MODEL and POST_CHART_MODEL hold "prechartmodel", "histogrammodel" and
     * "postchartmodel", with codes 3417 to 3419.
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
    /**
     * SENTENCE_COMPLETION_ENDING holds "sentencecompletiontermseparator". Its code
     * SENTENCE_COMPLETION_ENDING_TOK (2467) is in the comma-separated int block.
     */
    String SENTENCE_COMPLETION_ENDING = "sentencecompletiontermseparator";
    String BAR = "bar";
    String BAR_HEIGHT = "barheight";
    String BAR_GAP = "bargap";
    /**
     * BARWIDTH holds "barwidth", with no underscore. BAR_WIDTH holds "bar_width".
     */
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
     * INLINE_DROPDOWN_MODEL holds "ItemInlineDropDownModel", in mixed case. It goes with
     * INLINE_DROPDOWN_MODEL_TOK (3571).
     */
    String INLINE_DROPDOWN_MODEL = "ItemInlineDropDownModel";
    
    String STANDALONE_QUOTE_MODEL = "standalonequotemodel";
    //
    // Element and Attribute Tokens.
    //
    final static int WIDTH_TOK = 4001;
    /**
     * The 4001 band begins here. The strings WIDTH, HEIGHT, TEXT and others for these codes come
     * after the code list, under the "Element and Attribute Name Strings" heading.
     */
    final static int HEIGHT_TOK = 4002;
    final static int TEXT_TOK = 4003;
    final static int YES_TOK = 4004;
    final static int NO_TOK = 4005;
    final static int TOP_TOK = 4006;
    final static int BOTTOM_TOK = 4007;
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
    /**
     * PREPARATION_TIME_TOK (4024) goes with PREPARATION_TIME_STR, "preparation_time", the same
     * text as ESSAY_PREP_TIME, whose code ESSAY_PREP_TIME_TOK is 2314.
     */
    final static int PREPARATION_TIME_TOK = 4024;
    /**
     * RESPONSE_TIME_TOK (4025) goes with RESPONSE_TIME, "response_time", the same text as
     * ESSAY_RESP_TIME, whose code ESSAY_RESP_TIME_TOK is 2315.
     */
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
    /**
     * ON_TOK and OFF_TOK go with "on" and "off", and follow SCROLLING_TOK ("scrolling").
     */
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
    final static int BORDERS_TOK = 4056;
    
    /**
     * REPLACE_TOK and DOUBLE_CLICK_TOK go with "replace" and "double". The strings
     * DOUBLE_CLICK_STR and SINGLE_CLICK_STR hold "double" and "single" without the word "click".
     */
    final static int REPLACE_TOK = 4057;
    final static int DOUBLE_CLICK_TOK = 4058;
    final static int IDREF_TOK = 4059;
    final static int ITEM_CLOZE_RESPONSE_MODEL_TOK = 4060;
    
    final static int HANGING_INDENT_TOK = 4061;
    
    final static int SCENE_NUMBER_TOK = 4062;
    final static int SCENE_TYPE_TOK = 4063;
    /**
     * READING_SCENE_TOK and LISTENING_SCENE_TOK go with "reading" and "listening". They follow
     * SCENE_NUMBER_TOK and SCENE_TYPE_TOK.
     */
    final static int READING_SCENE_TOK = 4064;
    final static int LISTENING_SCENE_TOK = 4065;
    final static int ITEM_STIMULUS_SCENE_MODEL_TOK = 4068;
    final static int ITEM_RESPONSE_STIMULUS_SCENE_MODEL_TOK = 4069;
    /**
     * UNUSED_PANE_COLOR_TOK goes with "colorunusedpanes", whose word order differs from the
     * constant name.
     */
    final static int UNUSED_PANE_COLOR_TOK = 4070;
    final static int SINGLE_CLICK_TOK = 4071;
    final static int CLICK_TYPE_TOK = 4072;
    final static int ACTION_TOK = 4072;
    
    final static int STEM_LIST_TOK = 4073;
    final static int STEM_LIST_PARAGRAPH_TOK = 4074;
    final static int EXAMINEE_PHOTO_MODEL_TOK = 4075;
    final static int CHARACTER_TOK = 4076;
    final static int XML_DISPLAY_ARGUMENT_TOK = 4077;
    final static int MATH_SYMBOL_TOK = 4078;
    final static int MATH_SYMBOL_MODEL_TOK = 4079;
    /**
     * RUBY_TOK, RUBY_BASE_TOK and RUBY_TOP_TOK go with "ruby", "rb" and "rt", the same element
     * names HTML uses for ruby annotation.
     */
    final static int RUBY_TOK = 4080;
    final static int RUBY_BASE_TOK = 4081;
    final static int RUBY_TOP_TOK = 4082;
    /**
     * XML_LANG_TOK through CHINESE_MANDARIN_TOK go with the attribute "xml:lang" and the language
     * tags for its values.
     */
    final static int XML_LANG_TOK = 4083;
    final static int CHINESE_LANG_TOK = 4084;
    final static int CHINESE_TRADITIONAL_TOK = 4085;
    final static int CHINESE_SIMPLIFIED_TOK = 4086;
    final static int JAPANESE_SIMPLIFIED_TOK = 4087;
    final static int JAPANESE_LANG_TOK = 4088;
    /**
     * ENGLISH_LANG_TOK is 4090, and HTML_DATA_TOK and CHINESE_MANDARIN_TOK follow at 4091 and
     * 4092. CHINESE_MANDARIN_TOK is declared apart from the other Chinese codes, 4084 to 4086.
     */
    final static int ENGLISH_LANG_TOK = 4090;
    final static int HTML_DATA_TOK = 4091;
    final static int CHINESE_MANDARIN_TOK = 4092;
    final static int PARA_NUMBERING_TOK = 4093;

    
    //
    // Element and Attribute Name Strings.
    //
    final static String FILL_STR = "fill"; 
    /**
     * WIDTH and HEIGHT hold the bare "width" and "height" for WIDTH_TOK and HEIGHT_TOK. Many
     * longer names, such as "colwidth" and "barheight", end with them.
     */
    final static String WIDTH = "width";
    final static String HEIGHT = "height";
    /**
     * TEXT holds "#text", the node name the W3C DOM gives to text nodes, so it can match a DOM
     * text node but never an element named "text".
     */
    final static String TEXT = "#text";
    /**
     * YES and NO hold "yes" and "no", written in lowercase only.
     */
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
    /**
     * INDICATOR_TYPE holds "indicator_type", with an underscore, unlike most one-word attribute
     * names in this group.
     */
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
    /**
     * AUTO and EVEN_SPACE hold "auto" and "evenspace".
     */
    final static String AUTO = "auto";
    final static String EVEN_SPACE = "evenspace";
    final static String SCROLLING = "scrolling";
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
     * ITEM_CLOZE_RESP_MODEL holds "itemcloseresponsemodel", with an s. ITEM_CLOZE_RESPONSE_MODEL
     * holds "itemclozeresponsemodel", with a z. The two texts differ, so each matches only its own
     * spelling.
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
     * DOUBLE_CLICK_STR and SINGLE_CLICK_STR hold "double" and "single". CLICK_TYPE holds
     * "clicktype".
     */
    final static String DOUBLE_CLICK_STR = "double";
    final static String SINGLE_CLICK_STR = "single";
    final static String IDREF = "idref";
    final static String ITEM_CLOZE_RESPONSE_MODEL = "itemclozeresponsemodel";

    final static String HANGING_INDENT = "hangingindent";

    /**
     * SCENE_TYPE ("scenetype") and SCENE_TYPE_STR ("scene_type") differ only by the underscore, so
     * each spelling reaches its own constant.
     */
    final static String SCENE_NUMBER = "scenenumber";
    final static String SCENE_TYPE = "scenetype";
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
    /**
     * XML_DISPLAY_ARGUMENT holds "xmcbtdisplayarguments", in the plural.
     */
    final static String XML_DISPLAY_ARGUMENT = "xmcbtdisplayarguments";
    final static String MATH_SYMBOL = "math_symbol";
    final static String MATH_SYMBOL_MODEL = "mathsymbolmodel";
    
    final static String RUBY = "ruby";
    /**
     * RUBY_BASE and RUBY_TOP hold "rb" and "rt". Two-letter names like these must be compared
     * whole, because many longer names contain the same letters.
     */
    final static String RUBY_BASE = "rb";
    final static String RUBY_TOP = "rt";
    /**
     * XML_LANG holds "xml:lang", the attribute XML defines to mark the language of content. Its
     * prefix and colon are part of the name that must match.
     */
    final static String XML_LANG = "xml:lang";
    /**
     * CHINESE_LANG through CHINESE_MANDARIN hold lowercase language tags, such as "zh" and
     * "zh-hant". Language tags are case-insensitive, but a case-sensitive comparison against these
     * strings would not match a value written as "zh-Hant".
     */
    final static String CHINESE_LANG = "zh";
    final static String CHINESE_TRADITIONAL = "zh-hant";
    final static String CHINESE_SIMPLIFIED = "zh-hans";
    /**
     * CHINESE_MANDARIN holds "zh-latn-pinyin": the language "zh", the script subtag "latn" and the
     * variant "pinyin", joined by hyphens.
     */
    final static String CHINESE_MANDARIN = "zh-latn-pinyin";
    
    final static String JAPANESE_LANG = "ja";
    final static String ENGLISH_LANG = "en";
    /**
     * TTS_TYPE holds "tts".
     */
    final static String TTS_TYPE = "tts";
    
    /**
     * This field is an object built by calling ItemFont's constructor with "Arial", AWT's
     * Font.PLAIN style constant and 12, which is why java.awt.Font is imported. It is not a
     * compile-time constant, so it is not copied into the classes that read it. The first read of
     * it initializes the interface and runs this constructor, and every reader then gets that same
     * instance.
     */
    public static final ItemFont DEFAULT_ITEM_FONT = new ItemFont("Arial", Font.PLAIN, 12);
    
    // 
    // Element tags and Attributes for the XMCBT CALS table
    //
    final static int TABLE_WRAPPER_TOK = 5001;
    /**
     * The codes from 5001 up cover the CALS table markup. Every code here except COMPLEX_STYLE_TOK
     * has a string with the same stem below, for example T_GROUP_TOK with "tgroup". The numbers
     * skip some values, such as 5002 and 5007.
     */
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
     * TABLE_WRAPPER holds "table_wrapper", with an underscore. The CALS names after it use the
     * short forms of that model, such as "tgroup", "colspec", "thead" and "tbody".
     */
    final static String TABLE_WRAPPER = "table_wrapper";
    final static String T_GROUP = "tgroup";
    final static String COL_SPEC = "colspec";
    final static String T_HEAD = "thead";
    final static String T_BODY = "tbody";
    /**
     * ENTRY holds "entry", the CALS element for a single table cell.
     */
    final static String ENTRY = "entry";
    final static String FRAME = "frame";
    /**
     * COL_SEP and ROW_SEP hold "colsep" and "rowsep", the CALS attributes for rules between
     * columns and between rows.
     */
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
    /**
     * NAMEST and NAME_END hold "namest" and "nameend", the CALS attributes that name the first and
     * last columns an entry spans. MORE_ROWS holds "morerows", the attribute for the number of
     * extra rows it covers.
     */
    final static String NAMEST = "namest";
    final static String NAME_END = "nameend";
    final static String MORE_ROWS = "morerows";
    /**
     * FRAME_TOP_BOT and FRAME_SIDES hold "topbot" and "sides". They are values for the FRAME
     * attribute, "frame", not element names.
     */
    final static String FRAME_TOP_BOT = "topbot";
    final static String FRAME_SIDES = "sides";
    /**
     * V_ALIGN_MIDDLE holds "middle", a value for V_ALIGN ("valign"). The 4001-band strings TOP_STR
     * and BOTTOM_STR hold "top" and "bottom".
     */
    final static String V_ALIGN_MIDDLE = "middle";
    final static String JUSTIFY = "justify";
    /**
     * CALS_TYPE holds "calstype" and goes with CALS_TYPE_TOK (5035).
     */
    final static String CALS_TYPE = "calstype";
}
