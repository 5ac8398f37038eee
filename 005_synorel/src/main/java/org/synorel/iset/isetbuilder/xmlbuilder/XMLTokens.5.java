package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Package-private interface holding the integer codes for known XML tag names and attribute names.
 * Fields declared in an interface are implicitly public, static and final, so the repeated "final"
 * adds nothing. Every value here is a compile-time constant, which Java copies into each class
 * that reads it. Changing a number therefore takes effect only after all users in the package are
 * recompiled. The codes run upward from 3198 and must stay distinct. Two equal values would make
 * two tokens indistinguishable, and would give duplicate case labels in any switch over these
 * constants.
 */
interface XMLTokens {

    
    // What appears below is a list of known XML tag names (model elements)
    // and attribute names.
    final int BUTTON_MODEL_TOK = 3198;
    /**
     * Codes after the first are mostly consecutive, but not all. Some numbers in the range are
     * left unassigned, and no constant here takes them.
     */
    final int PRESELECT_MODEL_TOK = 3199;
    final int INVERT_TOK = 3200;
    final int BORDER_TOK = 3201;
    final int GRAPHICMODEL_TOK = 3202;
    final int DRAWMODEL_TOK = 3203;
    final int INSERT_SPOT_MODEL_TOK = 3204;
    /**
     * 3205 is not assigned. The sequence jumps from INSERT_SPOT_MODEL_TOK at 3204 to 3206.
     */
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
    /**
     * 3220 is not assigned.
     */
    final int PUBLISHED_TITLE_MODEL_TOK = 3221;
    final int ITEM_OUTER_SPACE_MODEL_TOK = 3222;
    final int SCRIPT_EVENT_TOK = 3223;
    final int ITEM_STEM_BOX_MODEL_TOK = 3224;
    final int ITEM_STIMULUS_BOX_MODEL_TOK = 3225;
    final int ITEM_RESPONSE_BOX_MODEL_TOK = 3226;
    /**
     * 3227 is not assigned.
     */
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
    /**
     * HEADER_COLUMN_PLACEMENT_TOK (3257) and HEADER_ROW_PLACEMENT_TOK (3264) are not adjacent.
     * Related tokens are not guaranteed contiguous, so code should not test membership with a
     * numeric range.
     */
    final int HEADER_COLUMN_PLACEMENT_TOK = 3257;
    final int TABLE_GRID_INDICATOR_SHAPE_TOK = 3258;
    final int CELL_OVAL_TOK = 3259;
    final int CELL_EMPTY_TOK = 3260;
    final int CELL_X_TOK = 3261;
    final int CELL_CHECK_MARK_TOK = 3262;
    final int CELL_FILL_TOK = 3263;
    final int HEADER_ROW_PLACEMENT_TOK = 3264;
    final int MIN_HEADER_CELL_WIDTH_TOK = 3265;
    /**
     * 3266 is not assigned.
     */
    final int INHERIT_TOK = 3267;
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
    /**
     * 3279 is not assigned.
     */
    final int EXPLANATORY_TEXT_MODEL_TOK = 3280;
    final int MINIMUM_SOURCE_CELL_WIDTH_TOK = 3281;
    /**
     * 3282 is not assigned.
     */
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
    /**
     * 3307 is not assigned, and neither is 3309 before RECORD_TIME_TOK.
     */
    final int TIME_TYPE_TOK = 3308;
    final int RECORD_TIME_TOK = 3310;
    final int TEXT_FOR_APPLET_TOK = 3311;
    final int HOUR_PLACEHOLDER_MODEL_TOK = 3312;
    final int MINUTE_PLACEHOLDER_MODEL_TOK = 3313;
    final int SECOND_PLACEHOLDER_MODEL_TOK = 3314;
    final int UNIT_SEPARATOR_TOK = 3315;
    final int SINGULAR_TEXT_TOK = 3316;
    final int PLURAL_TEXT_TOK = 3317;
    final int COUNTER_TOK = 3318;
    final int UP_TOK = 3319;
    final int DOWN_TOK = 3320;
    /**
     * 3321 is not assigned, and neither is 3323 before COLON_TOK.
     */
    final int NA_TOK = 3322;
    final int COLON_TOK = 3324;
    final int ITEM_RESP_REQ_MODEL_TOK = 3325;
    final int BULLET_SHAPE_TOK = 3326;
    final int BULLET_TOK = 3327;
    final int DIAMOND_TOK = 3328;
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
    /**
     * 3341 is not assigned.
     */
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
    /**
     * 3388 is not assigned.
     */
    final int DESC_CELL_MODEL_TOK = 3389;
    final int MIN_IMAGE_CELL_WIDTH_TOK = 3390;
    final int MIN_DESC_CELL_WIDTH_TOK = 3391;
    final int HELP_TABLE_MODEL_TOK = 3392;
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
    final int NORMAL_TOK = 3444;
    final int BASELINE_POS_TOK = 3445;
    final int NUMERIC_ENTRY_TOK = 3446;
    final int NUMERIC_ENTRY_PARAGRAPH_TOK = 3447;
    final int FRACTION_NUMERIC_RESPONSE_TOK = 3448;
    final int FRACTION_ENTRY_TOK = 3449;
    final int FRACTION_TOK = 3450;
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
    /**
     * 3469 is not assigned.
     */
    final int REVIEW_STATUS_MARKED_TOK = 3470;
    final int REVIEW_MODEL_TOK = 3471;
    final int REVIEW_TITLE_MODEL_TOK = 3472;
    final int REVIEW_DIRECTION_MODEL_TOK = 3473;
    final int REVIEW_SECTION_MODEL_TOK = 3474;
    final int REVIEW_TABLE_MODEL_TOK = 3475;
    final int SECTION_PARAPHRASE_MODEL_TOK = 3476;
    final int GROUP_PARAPHRASE_MODEL_TOK = 3477;
    final int SET_PARAPHRASE_MODEL_TOK = 3478;
    /**
     * 3479 is not assigned.
     */
    final int REVIEW_PARAPHRASE_MODEL_TOK = 3480;
    final int REVIEW_COLUMN_MODEL_TOK = 3481;
    final int REVIEW_ROW_MODEL_TOK = 3482;
    final int REVIEW_ITEM_NUMBER_MODEL_TOK = 3483;
    final int REVIEW_ITEM_PARAPHRASE_MODEL_TOK = 3484;
    /**
     * 3485 and 3486 are not assigned.
     */
    final int DATA_CELL_MODEL_TOK = 3487;
    final int REVIEW_COLUMN_ORDER_TOK = 3488;
    final int SELECTABLE_ROW_MODEL_TOK = 3489;
    final int UNSELECTABLE_ROW_MODEL_TOK = 3490;
    final int HIGHLIGHTED_ROW_MODEL_TOK = 3491;
    /**
     * The FONT_*_TOK constants are spread across several places in the sequence (3242–3251,
     * 3492–3494, 3534, 3564–3565). A font check has to list every constant rather than use one
     * numeric interval.
     */
    final int FONT_SIM_SUN_TOK = 3492;
    final int FONT_MS_GOTHIC_TOK = 3493;
    final int FONT_MS_MINCHO_TOK = 3494;
    final int HYPHEN_BULLET_TOK = 3495;
    // 3496, 3497, 3498 unused.
    final int BORDER_LINES_TOK = 3499;
    /**
     * ALL_TOK follows straight after BORDER_LINES_TOK, and is the first code after the unused
     * 3496–3498 block.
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
     * Trailing whitespace on this line has no effect on the value.
     */
    final int INLINE_DROPDOWN_MODEL_TOK = 3571;  
    final int TEXT_ENTRY_RESP_MODEL_TOK = 3572;
    final int ITEM_COMPOSITE_MODEL_TOK = 3573;
    final int ITEM_PART_MODEL_TOK = 3574;
    final int ITEM_COMPOSITE_STEM_MODEL_TOK = 3575;
    final int ITEM_COMPOSITE_RESPONSE_MODEL_TOK = 3576;
    /**
     * This is the highest code in use, 3577. A new token needs a value not already taken above,
     * whether it goes after this one or into one of the unassigned numbers.
     */
    final int ITEM_COMPOSITE_CR_RESP_MODEL_TOK = 3577;
    
}
