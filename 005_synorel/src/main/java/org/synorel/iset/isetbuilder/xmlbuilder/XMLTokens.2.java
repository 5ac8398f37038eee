package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Holds the node-type numbers and element-name strings used by the XML builder package. The
 * interface has no modifier, so only classes in this package can see it. Every field declared in
 * an interface is implicitly public, static and final. Both the int and the String values are
 * compile-time constants, so Java copies them into each class that uses them. After changing a
 * value, recompile every class in the package that refers to it, or those classes will keep the
 * old number or name.
 */
interface XMLTokens 
{
  	
	/**
	 * Each int gives one element its node type. The numbers mostly rise one at a time from 2420,
	 * but they are not contiguous: 2469 to 2648, 2703, 2707, 2713, 2757 and 2793 to 2794 are
	 * skipped, among others. The graph group is also listed out of numeric order. A new token
	 * therefore cannot be numbered by counting its position in this list. Pick a value that no
	 * field here already holds, so that two elements never share one node type. Reusing a number
	 * would make the two elements impossible to tell apart wherever this number is compared. An
	 * existing number should not be reassigned to a different element, because stored or compiled
	 * uses would silently change meaning. The comment above each field gives the element tag it
	 * stands for. The field name does not always match the tag: for example, DOCUMENT_TOK is
	 * paired with the chart_document tag and SHORT_ANSWER_TOK with the fillinblank tag.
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
	 * These are the literal element names as they appear in the XML, paired by name with the int
	 * tokens above. The string is the text matched against the markup, so it must equal the tag
	 * exactly, including case, underscores and hyphens. For example, SANS_SERIF is "sans-serif"
	 * with a hyphen, while the other names use underscores. Some names do not follow their
	 * constant: DATE_OF_BIRTH is "birth_date", GRAPH_MULTILINE_OBJECT is
	 * "graph_multisegment_object", and RULE_SET is "ruleset". Renaming a constant does not change
	 * the XML it matches; changing the string does. Only some of the int tokens have a name
	 * declared in this block.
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
	 * Continues the token numbering after PART_MULTIPLIER_TOK (2898), starting at 2899. The
	 * highest value here is 2904, so it is the natural starting point for the next added token.
	 * The same rule applies as above: any new value must not already be used by a field in this
	 * interface.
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

}
