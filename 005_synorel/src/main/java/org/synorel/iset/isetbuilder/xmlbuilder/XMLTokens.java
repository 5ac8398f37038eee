package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Every token is a distinct int, so code can switch on it; a new constant needs a value no other
 * constant here uses, or two tokens would share a case label.
 */
interface XMLTokens {
    
    /* bar or pie chart tokens  */
    public static final int BAR_ORIENTATION_TOK = 2001;
    /**
     * HORIZONTAL_BAR_TOK and VERTICAL_BAR_TOK are a separate pair from HORIZONTAL_TYPE_TOK,
     * VERTICAL_TYPE_TOK, HORIZONTAL_SCALE_TOK and VERTICAL_SCALE_TOK; each pair has its own values
     * and they are not interchangeable.
     */
    public static final int HORIZONTAL_BAR_TOK = 2002;
    public static final int VERTICAL_BAR_TOK = 2003;
    public static final int LABEL_JUSTIFICATION_TOK = 2004;
    public static final int BAR_HISTOGRAM_BAR_TOK = 2005;
    public static final int BAR_SIZE_TOK = 2006;
    public static final int MOVEABLE_BAR_INFO_TOK = 2007;
    public static final int KEY_SIZE_TOK = 2008;
    public static final int BAR_HISTOGRAM_TICS_TOK = 2009;
    public static final int BAR_HISTOGRAM_TIC_TOK = 2010;
    public static final int TIC_AXIS_LABEL_TOK = 2011;
    public static final int BAR_AXIS_LABEL_TOK = 2012;
    public static final int TIC_SPACING_TOK = 2013;
    public static final int SHOW_REFERENCE_LINES_TOK = 2014;
    public static final int VISIBLE_TOK = 2015;
    public static final int SCALE_CHOICE_LIST_TOK = 2016;
    public static final int TIC_SIZE_TOK = 2017;
    /**
     * LARGE_TOK, MEDIUM_TOK and SMALL_TOK run downward in value as size goes down, so comparing
     * these ints does not order sizes from small to large.
     */
    public static final int LARGE_TOK = 2018;
    public static final int MEDIUM_TOK = 2019;
    public static final int SMALL_TOK = 2020;
    public static final int LABEL_ORIENTATION_TOK = 2021;
    public static final int VERTICAL_TYPE_TOK = 2022;
    public static final int HORIZONTAL_TYPE_TOK = 2023;
    public static final int CHOICE_INDICATOR_TOK = 2024;
    public static final int RIGHT_ARROW_TOK = 2025;
    public static final int LEFT_ARROW_TOK = 2026;
    public static final int TOP_ARROW_TOK = 2027;
    public static final int BOTTOM_ARROW_TOK = 2028;
    public static final int ITEM_SEQUENCE_NUMBER_TOK = 2029;
    public static final int SCALE_DIAMETER_TOK = 2030;
    public static final int SCALE_HEIGHT_TOK = 2031;
    public static final int SCALE_WIDTH_TOK = 2032;
    public static final int SCALE_TIC_TOK = 2033;
    public static final int SCALE_TICS_TOK = 2034;
    public static final int FULL_CIRCLE_SCALE_TOK = 2035;
    public static final int SEMI_CIRCLE_SCALE_TOK = 2036;
    public static final int VERTICAL_SCALE_TOK = 2037;
    public static final int HORIZONTAL_SCALE_TOK = 2038;
    /**
     * 2040 is left unassigned: the block above stops at 2039 and the block below begins at 2041.
     */
    public static final int SCALE_SHAPE_TOK = 2039;
    /*********  new token assignments starts at 2041 *********/
    public static final int FOCUS_ID_TOK = 2041;
    public static final int FOCUS_IDREF_TOK = 2042;
    public static final int FOCUS_START_TOK = 2043;
    public static final int TOOL_HELP_TOK = 2044;
    public static final int ITEM_HELP_TOK = 2045;
    public static final int MY_ANSWER_TOK = 2046;
    public static final int CORRECT_ANSWER_TOK = 2047;
    public static final int REPLAY_TOK = 2048;
    public static final int REPLAY_RECORDED_AUDIO_TOK = 2049;
    public static final int ADJUST_VOLUME_TOK = 2050;
    public static final int VIEW_TEXT_TOK = 2051;
    /**
     * 2053 is skipped between OK_TOK and REFERENCE_TOK; the values are not contiguous, so no code
     * may derive a token by adding an offset to another.
     */
    public static final int OK_TOK = 2052;
    public static final int REFERENCE_TOK = 2054;
    public static final int VOLUME_CONTROL_TOK = 2055;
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
    public static final int HELP_TOK = 2067;
    public static final int HELP_CONTENT_TOK = 2068;
    public static final int SESSION_INFORMATION_DATA_TOK = 2069;
    public static final int COMPANY_INFORMATION_TOK = 2070;
    public static final int PROGRAM_INFORMATION_TOK = 2071;
    public static final int LIST_HEADING_TOK = 2072;
    public static final int SCORE_LIST_TOK = 2073;
    public static final int MESSAGE_CONTENT_TOK = 2074;
    public static final int SESSION_INFORMATION_TOK = 2075;
    public static final int DISMISSAL_DIRECTIONS_TOK = 2076;
    public static final int SCORE_DATA_TOK = 2077;
    public static final int TEST_NAME_TOK = 2078;
    public static final int SCORE_TOK = 2079;
    public static final int SCORE_RANGE_TOK = 2080;
    public static final int TEST_NAME_ID_TOK = 2081;
    public static final int DATA_LENGTH_TOK = 2082;
    public static final int SCORE_MIN_TOK = 2083;
    public static final int SCORE_MAX_TOK = 2084;
    public static final int SCORE_ID_TOK = 2085;
    public static final int EXAMINEE_NAME_TOK = 2086;
    public static final int EXAMINEE_ID_TOK = 2087;
    public static final int CURRENT_DATE_TOK = 2088;
    public static final int CURRENT_TEST_NAME_TOK = 2089;
    public static final int DISMISSAL_DIRECTION_TOK = 2090;
    public static final int DISMISSAL_TITLE_TOK = 2091;
    public static final int DISMISSAL_DIR_PARAGRAPH_TOK = 2092;
    public static final int TIME_PLACEHOLDER_TOK = 2093;
    public static final int BAR_HISTOGRAM_CHART_TOK = 2094;
    public static final int DIRECTION_CONTENT_TOK = 2095;
    public static final int DISMISSAL_KEYBOARD_GRAPHIC_TOK = 2096;
    public static final int DISMISSAL_MOUSE_GRAPHIC_TOK = 2097;
    public static final int DISMISSAL_DUAL_GRAPHIC_TOK = 2098;
    public static final int GENERAL_INFORMATION_TOK = 2099;
    /**
     * 2100 and 2103 are unassigned, as are 2134, 2151, 2152, 2176, 2178 to 2182, 2219, 2266, 2346
     * and 2382; a new token may only take one of these after checking that nothing else already
     * uses it.
     */
    public static final int HEADER_TOK = 2101;
    public static final int FOOTER_TOK = 2102;
    public static final int ORDERED_LIST_TOK = 2104;
    public static final int UNORDERED_LIST_TOK = 2105;
    public static final int DISPLAY_ALONE_TOK = 2106;
    public static final int SET_MEMBER_DISPLAY_TOK = 2107;
    public static final int TOGGLE_TO_SET_LEADER_TOK = 2108;
    public static final int HIDE_SET_LEADER_TOK = 2109;
    public static final int USE_DEFAULT_DISPLAY_TOK = 2110;
    public static final int PROFILE_TOK = 2111;
    public static final int REQUIRED_RESOURCE_TOK = 2112;
    public static final int COMPLEXTABLE_TOK = 2113;
    public static final int INSTRUCTION_TOK = 2114;
    public static final int COMPLEX_TABLE_CHOICE_LIST_TOK = 2115;
    public static final int COMPLEX_TARGET_LIST_TOK = 2116;
    public static final int COMPLEX_TARGET_TABLE_TOK = 2117;
    public static final int COMPLEX_TARGET_ROW_TOK = 2118;
    public static final int INNER_TARGET_LIST_TOK = 2119;
    public static final int INNER_TARGET_TABLE_TOK = 2120;
    public static final int BACKGROUND_IMAGE_TOK = 2121;
    public static final int TABLE_GRID_TOK = 2122;
    public static final int INTRODUCTION_TOK = 2123;
    public static final int POST_RESP_DIRECTION_TOK = 2124;
    public static final int INSERT_TEXT_RESP_TOK = 2125;
    public static final int ORDER_MATCH_TOK = 2126;
    public static final int DRAG_DROP_RESP_TYPE_TOK = 2127;
    public static final int ORDER_MATCH_CHOICE_LIST_TOK = 2128;
    public static final int NUMBERED_TOK = 2129;
    public static final int TARGET_TOK = 2130;
    public static final int TARGET_AREA_CONTENT_TOK = 2131;
    public static final int FILLED_TARGET_TOK = 2132;
    public static final int LABEL_TOK = 2133;
    public static final int SOURCE_TOK = 2135;
    public static final int TARGET_LIST_TOK = 2136;
    public static final int SOURCE_LIST_TOK = 2137;
    public static final int TARGET_AREA_TOK = 2138;
    public static final int INSERT_TEXT_TOK = 2139;
    public static final int PERMISSIBLE_ITEM_NAMES_TOK = 2140;
    public static final int SET_MEMBERS_TOK = 2141;
    public static final int PROSE_TOK = 2142;
    public static final int PASSAGE_TOK = 2143;
    public static final int PASSAGE_PARA_TOK = 2144;
    public static final int KEY_TOK = 2145;
    public static final int ITEM_REF_TOK = 2146;
    public static final int INTERACTIVE_ID_TOK = 2147;
    public static final int INSERT_TEXT_TARGET_TOK = 2148;
    public static final int INTERACTIVE_PARAGRAPH_TOK = 2149;
    public static final int INLINE_AUDIO_TOK = 2150;
    /**
     * RELATIVE_SET_SEQUENCE_TOK follows INLINE_AUDIO_TOK with a gap of three, so ranges such as
     * "between INLINE_AUDIO_TOK and SET_ACCESSION_NUMBER_TOK" do not cover a fixed set of
     * consecutive values.
     */
    public static final int RELATIVE_SET_SEQUENCE_TOK = 2153;
    public static final int SET_ACCESSION_NUMBER_TOK = 2154;
    public static final int LOCK_STATUS_TOK = 2155;
    public static final int CBT_FORMAT_TOK = 2156;
    public static final int FIGURE_CAPTION_TOK = 2157;
    public static final int DRAWN_TO_SCALE_TOK = 2158;
    public static final int STAND_ALONE_IMG_TOK = 2159;
    public static final int AUDIO_NAME_TOK = 2160;
    public static final int DISPLAYED_TEXT_TOK = 2161;
    public static final int VIDEO_FILE_TOK = 2162;
    public static final int AUDIO_SCRIPT_TOK = 2163;
    public static final int AUDIO_FILE_TOK = 2164;
    public static final int VISUAL_TOK = 2165;
    public static final int NUMBER_OF_CHOICES_TOK = 2166;
    public static final int DIRECTION_TOK = 2167;
    public static final int TEXT_TAG_TOK = 2168;
    public static final int MIXED_DATA_TOK = 2169;
    public static final int SCENE_TOK = 2170;
    public static final int CHOICE_LIST_TOK = 2171;
    public static final int SILENT_SCENE_TOK = 2172;
    public static final int RESPONSE_CHOICES_TOK = 2173;
    public static final int CHOICE_TOK = 2174;
    public static final int MULTI_MEDIA_SCRIPT_TOK = 2175;
    /**
     * NUM_REQ_RESP_TOK (2177) and NUM_REQUIRED_RESP_TOK (2226) are two separate tokens; a branch
     * written for one does not match the other.
     */
    public static final int NUM_REQ_RESP_TOK = 2177;
    public static final int ITEM_TYPE_TEXT_TOK = 2183;
    public static final int ITEM_DIRECTION_TOK = 2184;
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
    public static final int DIR_PARAGRAPH_TOK = 2195;
    public static final int INLINE_IMAGE_TOK = 2196;
    public static final int MATH_EXP_TOK = 2197;
    public static final int INLINE_VARIABLE_TOK = 2198;
    public static final int INLINE_CODE_TOK = 2199;
    public static final int STD_DIRECTION_TOK = 2200;
    public static final int INDICATOR_GRAPHIC_TOK = 2201;
    public static final int STAND_ALONE_MATH_EXP_TOK = 2202;
    public static final int LANGUAGE_TOK = 2203;
    public static final int CHAR_SET_TOK = 2204;
    public static final int DELIVERY_MODE_TOK = 2205;
    public static final int ENTITY_REF_TOK = 2206;
    public static final int STIMULUS_REF_TOK = 2207;
    public static final int TASK_TOK = 2208;
    public static final int MIXED_STEM_DATA_TOK = 2209;
    public static final int SOURCE_TABLE_TOK = 2210;
    public static final int NEW_TOK = 2211;
    public static final int PRIOR_TOK = 2212;
    public static final int RESPONSE_CONSTRUCTED_TOK = 2213;
    public static final int NUMERIC_RESPONSE_TOK = 2214;
    public static final int EXTERNAL_ACTIVITY_TOK = 2215;
    public static final int RESPONSE_INFORMATION_TOK = 2216;
    public static final int NUMBER_OF_RESPONSES_TOK = 2217;
    public static final int ACTIVE_BLOCK_NUMBER_TOK = 2218;
    public static final int ELLIPSE_TOK = 2220;
    public static final int RECTANGLE_TOK = 2221;
    public static final int TITLE_LINE_TOK = 2222;
    public static final int MANDATORY_CREDIT_LINE_TOK = 2223;
    public static final int RESPONSE_REQUIRED_TOK = 2224;
    public static final int NUM_POSSIBLE_RESP_TOK = 2225;
    public static final int NUM_REQUIRED_RESP_TOK = 2226;
    public static final int END_COUNT_TOK = 2227;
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
    public static final int MATH_TYPE_TOK = 2242;
    public static final int ITEM_STEM_TOK = 2243;
    public static final int ITEM_REVISION_TOK = 2244;
    public static final int PROGRAM_TOK = 2245;
    public static final int SECTION_TOK = 2246;
    public static final int ITEM_NAME_TOK = 2247;
    public static final int ACCESSION_NUMBER_TOK = 2248;
    public static final int STYLE_TOK = 2249;
    public static final int RESPONSE_TYPE_TOK = 2250;
    public static final int MULTIPLE_CHOICE_TOK = 2251;
    public static final int FREE_RESPONSE_TOK = 2252;
    public static final int RESPONSE_CLASS_TOK = 2253;
    /**
     * SINGLE_SELECTION_TOK and MULTIPLE_SELECTION_TOK stay separate from SINGLE_SELECTION_NEW_TOK
     * and MULTIPLE_SELECTION_NEW_TOK below; a branch that should accept both forms has to test
     * both values.
     */
    public static final int SINGLE_SELECTION_TOK = 2254;
    public static final int MULTIPLE_SELECTION_TOK = 2255;
    public static final int NEXT_USE_TOK = 2256;
    public static final int FIELD_TEST_TOK = 2257;
    public static final int PRETEST_TOK = 2258;
    public static final int OPERATIONAL_TOK = 2259;
    public static final int DIAGNOSTIC_TOK = 2260;
    public static final int DISCLOSURE_TOK = 2261;
    public static final int RETIRED_TOK = 2262;
    public static final int STATUS_TOK = 2263;
    public static final int SUB_STATUS_TOK = 2264;
    public static final int RESPONSE_ENTRY_TOK = 2265;
    public static final int RESPONSE_KEY_TOK = 2267;
    public static final int NUMBER_OF_DIGITS_TOK = 2268;
    public static final int DECIMALS_ALLOWED_TOK = 2269;
    public static final int SIGNED_FLAG_TOK = 2270;
    public static final int COMMAS_INSERTED_TOK = 2271;
    public static final int LEADING_ZEROES_TOK = 2272;
    public static final int FRACTION_ALLOWED_TOK = 2273;
    public static final int CALCULATOR_TRANSFER_ALLOWED_TOK = 2274;
    public static final int EQUIVALENT_VALUE_FLAG_TOK = 2275;
    public static final int NONBASE_LANGUAGE_TOK = 2276;
    public static final int PUBLISHED_TITLE_TOK = 2277;
    public static final int SCIENCE_MATH_CONST_TOK = 2278;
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
    public static final int STIMULUS_REPLACEMENT_TOK = 2290;
    public static final int PARAGRAPH_TOK = 2291;
    public static final int STANDALONE_CODE_TOK = 2292;
    public static final int SOURCE_ROW_TOK = 2293;
    public static final int TARGET_TABLE_TOK = 2294;
    public static final int SCORING_METHOD_TOK = 2295;
    public static final int INTEND_TOK = 2296;
    public static final int ITEM_MARGIN_MODEL_TOK = 2297;
    public static final int ZONE_CHOICE_LIST_TOK = 2298;
    public static final int ZONE_CHOICE_TOK = 2299;
    public static final int X_COORDINATE_TOK = 2300;
    public static final int Y_COORDINATE_TOK = 2301;
    public static final int ALTERNATE_TEXT_TOK = 2302;
    public static final int COORDINATE_TOK = 2303;
    public static final int NUMERIC_IDENTIFIER_TOK = 2304;
    public static final int TARGET_ROW_TOK = 2305;
    public static final int ZONE_RESP_TYPE_TOK = 2306;
    public static final int ESSAY_RESP_TYPE_TOK = 2307;
    /**
     * ESSAY_PRESENTAION_FMT_TOK keeps this spelling; renaming it changes every place that refers
     * to it.
     */
    public static final int ESSAY_PRESENTAION_FMT_TOK = 2308;
    public static final int ESSAY_TIME_LIMIT_TOK = 2309;
    public static final int ESSAY_NUM_PAGES_TOK = 2310;
    public static final int ESSAY_NUM_WORDS_TOK = 2311;
    public static final int ESSAY_NUM_CHAR_TOK = 2312;
    public static final int ESSAY_TOK = 2313;
    public static final int ESSAY_PREP_TIME_TOK = 2314;
    public static final int ESSAY_RESP_TIME_TOK = 2315;
    public static final int PRESELECTED_ZONE_TOK = 2316;
    public static final int ZONE_LABEL_TOK = 2317;
    public static final int AUDIO_TOK = 2318;
    public static final int GRID_TOK = 2319;
    public static final int SERVER_TOK = 2320;
    public static final int DATABASE_TOK = 2321;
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
    public static final int TABLE_TOK = 2334;
    public static final int SHARED_CHOICES_TOK = 2335;
    public static final int LEAD_IN_TOK = 2336;
    public static final int STEM_PARAGRAPH_TOK = 2337;
    public static final int DATA_SUFF_CHOICE_LIST_TOK = 2338;
    public static final int RESP_REQUIREMENTS_TOK = 2339;
    public static final int STEM_CHOICE_LIST_TOK = 2340;
    public static final int POST_STEM_PARAGRAPH_TOK = 2341;
    public static final int POST_RESPONSE_TOK = 2342;
    public static final int FOOTNOTE_TEXT_TOK = 2343;
    public static final int AUDIO_REC_RESPONSE_TOK = 2344;
    public static final int TERM_RESPONSE_TOK = 2345;
    public static final int INTERACTIVE_CHOICE_PARA_TOK = 2347;
    public static final int TABLE_GRID_CHOICE_LIST_TOK = 2348;
    public static final int CORRECT_SOURCE_ID_TOK = 2349;
    public static final int REQ_NUM_OF_DECIMALS_TOK = 2350;
    public static final int TABLE_GRID_EXCLUSIVITY_TOK = 2351;
    public static final int ROW_TOK = 2352;
    public static final int COLUMN_TOK = 2353;
    public static final int BOTH_TOK = 2354;
    public static final int SPEAKER_TOK = 2355;
    /**
     * EDIT_UNIQE_VALUES_TOK keeps this spelling; renaming it changes every place that refers to
     * it.
     */
    public static final int EDIT_UNIQE_VALUES_TOK = 2356;
    public static final int REUSE_PERMITTED_TOK = 2357;
    public static final int USE_ONLY_ONCE_TOK = 2358;
    /**
     * KEY_SET_TOK (2359) and KEYSET_TOK (2411), and likewise KEY_SET_NUMBER_TOK (2381) and
     * KEYSET_NUMBER_TOK (2407), are different values despite similar names.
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
    public static final int RANGE_ENDPOINT_INFO_TOK = 2368;
    public static final int CHOICE_CELL_TOK = 2369;
    public static final int NUM_SYN_CORRECT_RESPONSES_TOK = 2370;
    public static final int SCORING_SORT_RULE_TOK = 2371;
    public static final int KEY_SET_FORMAT_TOK = 2372;
    public static final int KEY_SET_TOTAL_N_TOK = 2373;
    public static final int RANGE_OF_VALUES_TOK = 2374;
    public static final int OFF_TASK_RATING_TOK = 2375;
    public static final int MAX_POINTS_TOK = 2376;
    public static final int PLACEHOLDER_TOK = 2377;
    public static final int ITEM_TYPE_DIRECTION_TOK = 2378;
    public static final int RESPONSE_DIRECTION_TOK = 2379;
    public static final int KEY_VALUE_TOK = 2380;
    public static final int KEY_SET_NUMBER_TOK = 2381;
    /**
     * INTEGER_KEY_VALUE_TOK and STRING_KEY_VALUE_TOK are separate from INTEGER_KEY_TOK and
     * STRING_KEY_TOK further down.
     */
    public static final int INTEGER_KEY_VALUE_TOK = 2383;
    public static final int STRING_KEY_VALUE_TOK = 2384;
    public static final int WEIGHT_TOK = 2385;
    public static final int SET_LEADER_TOK = 2386;
    /**
     * FOOTNOTE_MARKER_TOK (2387) and FOOTNOTE_MARK_TOK (2393) are separate tokens.
     */
    public static final int FOOTNOTE_MARKER_TOK = 2387;
    // new token starting from 2388
    public static final int SINGLE_SELECTION_NEW_TOK = 2388; 
    public static final int MULTIPLE_SELECTION_NEW_TOK = 2389;
    public static final int CBT_TOK = 2390;
    public static final int PPT_TOK = 2391;
    public static final int GLOSSARY_DEFINITION_TOK = 2392;
    public static final int FOOTNOTE_MARK_TOK = 2393;
    public static final int HEADER_COLUMN_TOK = 2394;
    public static final int HEADER_ROW_TOK = 2395;
    public static final int GRID_CHOICE_ROW_TOK = 2396;
    public static final int HEADER_CELL_TOK = 2397;
    public static final int GRID_CHOICE_CELL_TOK = 2398;
    public static final int PRESELECTED_TOK = 2399;
    public static final int SELECTABILITY_TOK = 2400;
    public static final int NOT_SELECTABLE_TOK = 2401;
    public static final int TABLE_GRID_RESP_TOK = 2402;
    public static final int SOUND_SCRIPT_TOK = 2403;
    public static final int PAUSE_TOK = 2404;
    public static final int TIME_DURATION_TOK = 2405;
    public static final int DISPLAYED_CONTENT_TOK = 2406;
    public static final int KEYSET_NUMBER_TOK = 2407;
    public static final int INTEGER_KEY_TOK = 2408;
    public static final int STRING_KEY_TOK = 2409;
    public static final int RANGE_KEY_TOK = 2410;
    public static final int KEYSET_TOK = 2411;
    public static final int COMPLEX_TABLE_KEYSET_TOK = 2412;
    public static final int HUMAN_SCORED_KEYSET_TOK = 2413;
    public static final int GLOSSARY_TERM_TOK = 2414;
    public static final int KEYSET_WEIGHT_TOK = 2415;
    public static final int NUMBER_OF_KEYSET_MEMBERS_TOK = 2416;
    public static final int FOCUS_REFERENCE_TOK = 2417;
    public static final int SINGLE_TERM_TOK = 2418;
    /**
     * LIST_PARAGRAPH_TOK holds the highest value in use, 2419; the next free value above every
     * existing token is 2420.
     */
    public static final int LIST_PARAGRAPH_TOK = 2419;
}
