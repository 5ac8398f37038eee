/*
 * Builds a tree of display instructions from an item document. Each instance holds an instruction
 * task number, an optional display model, a parent link and an ordered vector of child
 * instructions. The static DATATAGS table turns lowercase element and attribute names into the
 * integer tag numbers that the switch statements below dispatch on. Most update methods move an
 * ItemNode cursor with pushState, setToChild, setToNext and popState, build child data objects for
 * text, spaces, images, voice markup and formatted runs, and add them mostly through addItemData.
 * Fonts, colors, alignment and the ItemDataManager are looked up by walking the parent chain, so a
 * node reports root defaults until its parent is set. Several fields (prevTextData, graphicData,
 * blockset, the space and font-style fields) carry state from one call to the next on the same
 * instance.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DEFAULT_ITEM_FONT, DEFAULT_BACK_COLOR and DEFAULT_FORE_COLOR values returned at the root of
 * the parent chain are not declared here and come in through the implemented interfaces.
 */
public class XmlInstructionBase implements DisplayConstants, XMLTokens {

	/**
	 * Maps lowercase element and attribute names to tag numbers. It is filled once in the static
	 * block below and read through getNodeType, which lowercases its argument first, so a key with
	 * an uppercase letter could never be matched. The case labels in the switches below use the
	 * same numbers this table assigns, for example 2704 for say_as and 4003 for #text.
	 */
	public static final HashMap<String, Integer> DATATAGS;
	
	/**
	 * Task number of this instruction. lookupInstructTask names 1001 to 1036 and 1096; this class
	 * also creates children with 1113 (placeholders), 1115 to 1118 and 1125 to 1127 (voice
	 * markup), and updateScriptData tests for 1008 and 1097.
	 */
	private int instructTask;
	
	/**
	 * May stay null; addItemData and several lookups check for null or for a particular model
	 * subclass before using it.
	 */
	private InstructModel instructModel;	// Model describing how this instruction is displayed
	
	/**
	 * Child instructions in display order. addItemData appends, except for boxes with a positive
	 * pane sequence number, which are placed by insertInOrder.
	 */
	private Vector<XmlInstructionBase> instructData = new Vector<XmlInstructionBase>(); // The children instruction for this instruction.

	/**
	 * Set only through setParent; every inherited lookup (fonts, colors, alignment,
	 * ItemDataManager) climbs through this link.
	 */
	private XmlInstructionBase parentXmlInstruction;
	
	/**
	 * Copied by the copy constructor together with instructTask and bMultiMedia.
	 */
	private int paneNumber;
	
	/**
	 * Copied by the copy constructor; otherwise changed only through setIsMultiMedia.
	 */
	private boolean bMultiMedia;

	/**
	 * Only read and written through its getter and setter in this class.
	 */
	private boolean untimedMultimedia;
	
	/**
	 * Explanatory-text and credit-line blocks gathered while an inline image is read. At the end
	 * of updateInlineImage they are moved into graphicData's children and the vector is emptied;
	 * if graphicData is still null they stay here for a later call.
	 */
	private Vector<BlockData> blockset = new Vector<BlockData>();
	
	/**
	 * Last graphic built by an updateInlineImage overload on this instance. Because it is a field,
	 * it outlives the call that created it and receives the blockset of later calls as well.
	 */
	private GraphicData graphicData;
	/**
	 * Set only when an inline image carries a non-empty thumbnail_size.
	 */
	private ThumbnailData thumbnailData;
	
	/**
	 * Only read and written through hasSceneData and setHasSceneData.
	 */
	private boolean bHasSceneData;
	/**
	 * Set only by the constructor that takes a manager; getItemDataManager falls back to the
	 * parent chain when this is null.
	 */
	private ItemDataManager idm;
	private int nspaceSize; //for spaceData
	/**
	 * 17001 is the units code used by default and 17006 is the code chosen when the units
	 * attribute is pixels; updateSpaceAttributes puts 17001 back before reading each space
	 * element.
	 */
	private int nUnits=17001; //for spaceData;
	private boolean brkspace; // for spaceData;
	private String bookMarkString;
	/**
	 * Last time attribute read from a preparation_timer in addSoundScript; kept from earlier calls
	 * when a timer has no time attribute.
	 */
	private int nLeaderPrepTime;
	/**
	 * Reset to false at the start of each addSoundScript call and set when a preparation_timer
	 * child is met.
	 */
	private boolean isLeaderPrepTime;
	/**
	 * Last #text run built by updateEmphasisType outside a math_symbol context. It supplies the
	 * underline type for following spaces and the underline and bold settings for math symbol
	 * text, and it is kept between calls.
	 */
	private TextData prevTextData;
	/**
	 * Credit lines read from mandatory_credit_block children; emptied at the start of three of the
	 * updateInlineImage overloads and copied into blockset after each block.
	 */
	private Vector<BlockData>mandCreditLines=new Vector<BlockData>();
	
	/**
	 * Per-run state for the formatted text readers; underline, highlight, fontStyle and faceName
	 * are reset at the start of each run.
	 */
	private boolean isFormattedTextUnderlined;
	/**
	 * Sum of the weight and style codes read from a formatted_text run: bold adds 1 and italic
	 * adds 2, so bold italic gives 3.
	 */
	private int fontStyle;
	/**
	 * Unlike the per-run fields above, the three inherit flags are not reset when a run starts;
	 * they change only when a font_style, font_weight or font_family attribute is read, so a value
	 * can carry into the next run on the same instance.
	 */
	private boolean bInheritWeight = true;
	private boolean bInheritStyle = true;
	private boolean bInheritName = true;
	private boolean isFormattedTextHighlighted;
	private String faceName;
	
	private static final Logger logger = LoggerFactory.getLogger(XmlInstructionBase.class);
	static {
		// The initial capacity of 500 only sizes the table; it grows if more keys are added.
		DATATAGS = new HashMap<String, Integer>(500);
		
		Integer nValue;
		
		// Each scored name and its unscored_ twin share one Integer, so getNodeType cannot tell
		// the two apart; code that must distinguish them has to look at the node name itself.
		nValue = Integer.valueOf(2171);
		DATATAGS.put("choice_list", nValue);
		DATATAGS.put("unscored_choice_list", nValue);
		
		nValue = Integer.valueOf(2185);
		DATATAGS.put("item", nValue);
		DATATAGS.put("unscored_item", nValue);
		
		nValue = Integer.valueOf(2348);
		DATATAGS.put("table_grid_choice_list", nValue);
		DATATAGS.put("unscored_table_grid_choice_list", nValue);
		
		nValue = Integer.valueOf(2122);
		DATATAGS.put("table_grid", nValue);
		DATATAGS.put("unscored_table_grid", nValue);
		
		nValue = Integer.valueOf(2186);
		DATATAGS.put("item_information", nValue);
		DATATAGS.put("unscored_item_information", nValue);
		
		nValue = Integer.valueOf(2187);
		DATATAGS.put("item_content", nValue);
		DATATAGS.put("unscored_item_content", nValue);
		
		nValue = Integer.valueOf(2208);
		DATATAGS.put("task", nValue);
		DATATAGS.put("unscored_task", nValue);
		
		nValue = Integer.valueOf(2284);
		DATATAGS.put("item_response", nValue);
		DATATAGS.put("unscored_item_response", nValue);
		
		nValue = Integer.valueOf(2174);
		DATATAGS.put("choice", nValue);
		DATATAGS.put("unscored_choice", nValue);
		
		nValue = Integer.valueOf(2396);
		DATATAGS.put("grid_choice_row", nValue);
		DATATAGS.put("unscored_grid_choice_row", nValue);
		
		nValue = Integer.valueOf(2398);
		DATATAGS.put("grid_choice_cell", nValue);
		DATATAGS.put("unscored_grid_choice_cell", nValue);
		
		nValue = Integer.valueOf(2173);
		DATATAGS.put("response_choices", nValue);
		DATATAGS.put("unscored_response_choices", nValue);
		
		// From here on int literals are autoboxed by put; a later put on an existing key replaces
		// its value, so the last put for a key is what getNodeType returns.
		DATATAGS.put("item_response_information", 2188);
		// This value does not survive: direction is put again with 2167 further down, and that
		// later value is the one lookups return.
		DATATAGS.put("direction", 2200);
		DATATAGS.put("item_stem", 2243);
		DATATAGS.put("response_constructed", 2213);
		DATATAGS.put("item_text", 2288);
		DATATAGS.put("mixed_data", 2169);
		DATATAGS.put("type", 4016);
		DATATAGS.put("introduction", 2123);
		
		DATATAGS.put("video", 2803);
		DATATAGS.put("auto_play", 2798);
		DATATAGS.put("external_file_name", 2799);
		DATATAGS.put("mimetype", 2800);
		DATATAGS.put("replay_count", 2801);
		DATATAGS.put("media_controls", 2802);
		DATATAGS.put("progress_bar", 2825);
		
		DATATAGS.put("interactive_with_response", 2852);
		DATATAGS.put("interactive_file", 2853);
		// delivery_mode is put twice with the same value, which leaves the map unchanged.
		DATATAGS.put("delivery_mode", 2205);
		DATATAGS.put("initial_parameters", 2854);
		DATATAGS.put("initial_parameter", 2855);
		
		DATATAGS.put("genericstring", 2856);
		DATATAGS.put("graphing", 2858);
		DATATAGS.put("display_without_members", 2857);
		
		DATATAGS.put("genericstringcr", 2900);
		DATATAGS.put("graph_response", 2851);
		DATATAGS.put("graph", 2829);
		DATATAGS.put("graph_horizontal_axis", 2832);
		DATATAGS.put("tic_count", 2834);
		DATATAGS.put("tic_step", 2835);
		DATATAGS.put("tic_min_value", 2836);
		DATATAGS.put("tic_origin", 2837);
		DATATAGS.put("graph_axis_label", 2847);
		DATATAGS.put("graph_tics", 2848);
		DATATAGS.put("graph_tic", 2849);
		DATATAGS.put("graph_tic_label", 2850);
		DATATAGS.put("graph_vertical_axis", 2839);
		DATATAGS.put("graph_objects", 2840);
		DATATAGS.put("object_count", 2841);
		DATATAGS.put("graph_point_object", 2842);
		DATATAGS.put("graph_line_object", 2843);
		DATATAGS.put("graph_multisegment_object", 2844);
		DATATAGS.put("initial_location", 2846);
		DATATAGS.put("static_object", 2892);
		DATATAGS.put("graph_object_label", 2845);
		
		DATATAGS.put("inserttext", 2125);
		DATATAGS.put("zone_label", 2317);
		DATATAGS.put("ordermatch", 2126);
		DATATAGS.put("dragdrop", 2127);
		DATATAGS.put("filled_target", 2132);
		DATATAGS.put("label", 2133);
		DATATAGS.put("numbered", 2129);
		DATATAGS.put("target_area", 2138);
		DATATAGS.put("source_list", 2137);
		DATATAGS.put("target_list", 2136);
		DATATAGS.put("source", 2135);
		DATATAGS.put("target_area_content", 2131);
		DATATAGS.put("target", 2130);
		DATATAGS.put("order_match_choice_list", 2128);
		DATATAGS.put("set_accession_number", 2154);
		DATATAGS.put("insert_text", 2139);
		DATATAGS.put("set_members", 2141);
		DATATAGS.put("permissible_item_names", 2140);
		DATATAGS.put("relative_set_sequence", 2153);
		DATATAGS.put("prose", 2142);
		DATATAGS.put("passage", 2143);
		DATATAGS.put("stressed_text_1", 2279);
		DATATAGS.put("passage_para", 2144);
		DATATAGS.put("key", 2145);
		DATATAGS.put("itemref", 2146);
		DATATAGS.put("interactive_id", 2147);
		// itemref and key repeat their earlier puts with identical values; repeats like these,
		// here and in several places below, do not change the table.
		DATATAGS.put("itemref", 2146);
		DATATAGS.put("key", 2145);
		DATATAGS.put("insert_text_target", 2148);
		DATATAGS.put("interactive_paragraph", 2149);
		
		DATATAGS.put("height", 4002);
		DATATAGS.put("width", 4001);
		DATATAGS.put("set_accession_number", 2154);
		DATATAGS.put("cbt_format", 2156);
		DATATAGS.put("lock_status", 2155);
		DATATAGS.put("figure_caption", 2157);
		DATATAGS.put("drawn_to_scale", 2158);
		DATATAGS.put("audio_name", 2160);
		DATATAGS.put("standalone_image", 2159);
		DATATAGS.put("visual", 2165);
		DATATAGS.put("audio_script", 2163);
		DATATAGS.put("audio_file", 2164);
		DATATAGS.put("displayed_text", 2161);
		DATATAGS.put("singleselection", 2254);
		DATATAGS.put("multipleselection", 2255);
		// single_selection and multiple_selection get numbers different from singleselection and
		// multipleselection, so the underscore and no-underscore spellings are distinct tags.
		DATATAGS.put("single_selection", 2388);
		DATATAGS.put("multiple_selection", 2389);
		DATATAGS.put("numeric", 4026);
		DATATAGS.put("text", 2168);
		DATATAGS.put("multimedia_script", 2175);
		DATATAGS.put("scene", 2170);
		DATATAGS.put("silent_scene", 2172);
		DATATAGS.put("item_paragraph", 2291);

		DATATAGS.put("no", 4005);
		DATATAGS.put("center", 4009);
		DATATAGS.put("inline_image", 2196);
		DATATAGS.put("inline_audio", 2150);
		DATATAGS.put("math_expression", 2197);
		DATATAGS.put("inline_variable", 2198);
		DATATAGS.put("inline_code", 2199);
		// stand_alone_image and standalone_image share 2159, so both spellings map to one tag.
		DATATAGS.put("stand_alone_image", 2159);
		DATATAGS.put("stand_alone_math_expression", 2202);
		DATATAGS.put("language", 2203);
		DATATAGS.put("character_set", 2204);
		DATATAGS.put("delivery_mode", 2205);
		DATATAGS.put("entity_ref", 2206);
		DATATAGS.put("stimulus_reference", 2207);
		DATATAGS.put("mixed_stem_data", 2209);
		DATATAGS.put("name", 4013);
		DATATAGS.put("new", 2211);
		DATATAGS.put("prior", 2212);
		DATATAGS.put("numeric_response", 2214);
		DATATAGS.put("external_activity", 2215);
		DATATAGS.put("response_information", 2216);
		DATATAGS.put("number_of_choices", 2166);
		DATATAGS.put("number_of_responses", 2217);
		DATATAGS.put("active_block_number", 2218);
		DATATAGS.put("indicator_type", 4030);
		DATATAGS.put("arrow", 4017);
		DATATAGS.put("ellipse", 2220);
		DATATAGS.put("rectangle", 2221);
		DATATAGS.put("none", 4015);
		DATATAGS.put("response_required", 2224);
		DATATAGS.put("number_possible_responses", 2225);
		DATATAGS.put("number_of_required_responses", 2226);
		DATATAGS.put("end_count", 2227);
		DATATAGS.put("grid_size_x", 2228);
		DATATAGS.put("grid_size_y", 2229);
		DATATAGS.put("target_width", 2230);
		DATATAGS.put("graphic", 4018);
		DATATAGS.put("interactive", 2231);
		DATATAGS.put("fixed_size", 2232);
		DATATAGS.put("left_minimum_spacing", 2233);
		DATATAGS.put("right_minimum_spacing", 2234);
		DATATAGS.put("top_spacing", 2235);
		DATATAGS.put("bottom_spacing", 2236);
		DATATAGS.put("horizontal_alignment", 2237);
		DATATAGS.put("vertical_alignment", 2240);
		DATATAGS.put("interval", 4027);
		DATATAGS.put("mathtype", 2242);

		DATATAGS.put("item_revision", 2244);
		DATATAGS.put("program", 2245);
		DATATAGS.put("section", 2246);
		DATATAGS.put("item_name", 2247);
		DATATAGS.put("accession_number", 2248);
		DATATAGS.put("style", 2249);
		DATATAGS.put("response_type", 2250);
		DATATAGS.put("multiplechoice", 2251);
		// multiplechoice and multiple_choice share 2251.
		DATATAGS.put("multiple_choice", 2251);
		DATATAGS.put("freeresponse", 2252);
		DATATAGS.put("response_class", 2253);
		DATATAGS.put("multipleselection", 2255);
		DATATAGS.put("fieldtest", 2257);
		DATATAGS.put("pretest", 2258);
		DATATAGS.put("operational", 2259);
		DATATAGS.put("diagnostic", 2260);
		DATATAGS.put("disclosure", 2261);
		DATATAGS.put("retired", 2262);
		DATATAGS.put("status", 2263);
		DATATAGS.put("sub_status", 2264);
		DATATAGS.put("response_entry", 2265);
		DATATAGS.put("response_key", 2267);
		DATATAGS.put("number_of_digits", 2268);
		DATATAGS.put("decimals_allowed", 2269);
		DATATAGS.put("signed_flag", 2270);
		DATATAGS.put("commas_inserted", 2271);
		DATATAGS.put("leading_zero", 2272);
		DATATAGS.put("fraction_allowed", 2273);
		DATATAGS.put("calculator_transfer_allowed", 2274);
		DATATAGS.put("equivalent_value_flag", 2275);
		DATATAGS.put("non-base_language", 2276);
		DATATAGS.put("published_title", 2277);
		DATATAGS.put("science_math_constant", 2278);
		DATATAGS.put("stressed_text_1", 2279);
		DATATAGS.put("stressed_text_2", 2280);
		DATATAGS.put("questionnare", 2282);
		DATATAGS.put("message", 2283);
		DATATAGS.put("rationale", 2285);
		DATATAGS.put("scoring_key", 2286);
		DATATAGS.put("objective", 2287);
		DATATAGS.put("superscript", 4019);
		DATATAGS.put("subscript", 4020);
		// paragraph and item_paragraph share 2291, so switches cannot distinguish them by number.
		DATATAGS.put("paragraph", 2291);
		DATATAGS.put("standalone_code", 2292);
		
		// "#text" is the name a DOM text node reports, so plain character content is looked up as
		// 4003, the number every text case below handles.
		DATATAGS.put("#text", 4003);
		DATATAGS.put("yes", 4004);
		
		DATATAGS.put("next_use", 2256);
		
		DATATAGS.put("number_required_responses", 2177);
		
		DATATAGS.put("direction_paragraph", 2195);
		DATATAGS.put("multimedia_script", 2175);
		
		DATATAGS.put("zone_choice_list", 2298);
		DATATAGS.put("zone_choice", 2299);
		DATATAGS.put("x", 2300);
		DATATAGS.put("y", 2301);

		DATATAGS.put("alternate_text", 2302);
		DATATAGS.put("coordinate", 2303);
		DATATAGS.put("numeric_identifier", 2304);
		DATATAGS.put("selectable", 4022);
		DATATAGS.put("zones", 2306);
		DATATAGS.put("extended_text_response", 2307);
		DATATAGS.put("presentation_format", 2308);
		DATATAGS.put("task_time_limit", 2309);
		DATATAGS.put("number_of_pages", 2310);
		DATATAGS.put("number_of_words", 2311);
		// Replaced later by 2870 when number_of_characters is put again, so lookups return 2870.
		DATATAGS.put("number_of_characters", 2312);
		DATATAGS.put("essay", 2313);
		// Replaced later by 4024 when preparation_time is put again, so lookups return 4024.
		DATATAGS.put("preparation_time", 2314);
		DATATAGS.put("preselected_zone", 2316);
		DATATAGS.put("audio", 2318);
		DATATAGS.put("grid", 2319);
		DATATAGS.put("server", 2320);
		DATATAGS.put("database", 2321);
		DATATAGS.put("display_behavior", 2322);
		DATATAGS.put("ignore", 2323);
		DATATAGS.put("display_once", 2324);
		DATATAGS.put("display_alone_and_with_members", 2325);
		DATATAGS.put("display_only_with_members", 2326);

		DATATAGS.put("focus_start", 2043);
		DATATAGS.put("focus_end", 2328);
		
		DATATAGS.put("footnote", 2329);
		DATATAGS.put("glossary", 2330);
		
		DATATAGS.put("interactive_start", 2331);
		DATATAGS.put("interactive_end", 2332);
		
		DATATAGS.put("referenced_term", 2333);
		
		DATATAGS.put("table", 2334);
		DATATAGS.put("shared_choices", 2335);
		
		DATATAGS.put("lead_in", 2336);
		DATATAGS.put("stem_paragraph", 2337);
		DATATAGS.put("data_sufficiency_choice_list", 2338);
		DATATAGS.put("response_requirements", 2339);
		DATATAGS.put("stem_choice_list", 2340);
		DATATAGS.put("post_stem_paragraph", 2341);
		DATATAGS.put("post_response", 2342);

		DATATAGS.put("audio_recorded_response", 2344);
		DATATAGS.put("term_response", 2345);
		DATATAGS.put("term_response_image_map", 2885);
		DATATAGS.put("response_entry_position", 2886);
		
		DATATAGS.put("interactive_choice_paragraph", 2347);
		DATATAGS.put("required_number_of_decimals", 2350);
		DATATAGS.put("table_grid_exclusivity", 2351);
		DATATAGS.put("row", 2352);
		DATATAGS.put("column", 2353);
		DATATAGS.put("both", 2354);
		DATATAGS.put("edit_unique_values", 2356);
		DATATAGS.put("reuse_permitted", 2357);
		DATATAGS.put("use_only_once", 2358);
		DATATAGS.put("key_set", 2359);
		DATATAGS.put("complex_key", 2360);
		DATATAGS.put("not_applicable", 2361);
		DATATAGS.put("any_equivalent", 2362);
		DATATAGS.put("exact_match", 2363);
		DATATAGS.put("selectable_sources", 2364);
		DATATAGS.put("selectable_targets", 2365);
		DATATAGS.put("minimum_required_responses", 2366);
		DATATAGS.put("maximum_required_responses", 2367);
		DATATAGS.put("range_endpoint_information", 2368);
		DATATAGS.put("number_syntactically_correct_responses", 2370);
		DATATAGS.put("scoring_sort_rule", 2371);
		DATATAGS.put("key_set_format", 2372);
		DATATAGS.put("key_set_total_n", 2373);
		DATATAGS.put("range_of_values", 2374);
		DATATAGS.put("off-task_rating", 2375);
		DATATAGS.put("max_points", 2376);
		DATATAGS.put("placeholder", 2377);
		DATATAGS.put("item_type_direction", 2378);
		DATATAGS.put("response_direction", 2379);
		
		DATATAGS.put("key_value", 2380);
		DATATAGS.put("key_set_number", 2381);
		DATATAGS.put("sequencenumber", 4032);
		DATATAGS.put("integer_key_value", 2383);
		DATATAGS.put("string_key_value", 2384);
		DATATAGS.put("weight", 2385);
		DATATAGS.put("set_leader", 2386);
		
		DATATAGS.put("choice_cell", 2369);
		DATATAGS.put("correct_source_id", 2349);
		
		DATATAGS.put("speaker", 2355);
		DATATAGS.put("ignore", 2323);
		DATATAGS.put("display_once", 2324);
		DATATAGS.put("display_alone_and_with_members", 2325);
		DATATAGS.put("display_only_with_members", 2326);
		DATATAGS.put("baseline", 4012);
		DATATAGS.put("response_follow-up", 2124);
		DATATAGS.put("cbt", 2390);
		DATATAGS.put("ppt", 2391);
		DATATAGS.put("response_time", 4025);
		DATATAGS.put("header_column", 2394);
		DATATAGS.put("header_row", 2395);
		DATATAGS.put("header_cell", 2397);
		DATATAGS.put("selectability", 2400);
		DATATAGS.put("not_selectable", 2401);
		DATATAGS.put("preselected", 2399);
		DATATAGS.put("not_selectable", 2401);
		DATATAGS.put("sound_script", 2403);
		DATATAGS.put("pause", 2404);
		DATATAGS.put("time_duration", 2405);
		
		DATATAGS.put("displayed_content", 2406);
		DATATAGS.put("keyset_number", 2407);
		DATATAGS.put("integer_key", 2408);
		DATATAGS.put("pair_key", 2904);
		DATATAGS.put("string_key", 2409);
		DATATAGS.put("range_key", 2410);
		
		DATATAGS.put("keyset", 2411);
		
		DATATAGS.put("complex_table_keyset", 2412);
		DATATAGS.put("match_keyset", 2881);
		DATATAGS.put("match_source_key", 2882);
		DATATAGS.put("match_target_key", 2883);
		DATATAGS.put("sum_match_keyset", 2893);
		
		DATATAGS.put("human_scored_keyset", 2413);
		DATATAGS.put("keyset_weight", 2415);
		DATATAGS.put("number_of_keyset_members", 2416);
		DATATAGS.put("table_grid", 2122);
		
		DATATAGS.put("focus_reference", 2417);
		DATATAGS.put("single_term", 2418);
		
		DATATAGS.put("background_image", 2121);
		DATATAGS.put("glossary_term", 2414);
		DATATAGS.put("glossary_definition", 2392);
		
		DATATAGS.put("footnote_marker", 2387);
		DATATAGS.put("footnote_mark", 2393);
		DATATAGS.put("footnote_text", 2343);
		
		DATATAGS.put("attribution", 2239);
		
		DATATAGS.put("title_line", 2222);
		DATATAGS.put("mandatory_credit_line", 2223);
		DATATAGS.put("caption", 4023);
		DATATAGS.put("explanatory_text", 2238);
		DATATAGS.put("source_table", 2210);
		DATATAGS.put("source_row", 2293);
		
		DATATAGS.put("target_table", 2294);
		DATATAGS.put("target_row", 2305);

		DATATAGS.put("complex_table_choice_list", 2115);
		DATATAGS.put("complex_target_table", 2117);
		DATATAGS.put("complex_target_list", 2116);
		DATATAGS.put("complex_target_row", 2118);
		DATATAGS.put("inner_target_list", 2119);
		DATATAGS.put("inner_target_table", 2120);
		
		DATATAGS.put("instruction", 2114);
		DATATAGS.put("complextable", 2113);
		DATATAGS.put("audio", 2318);

		DATATAGS.put("required_resource", 2112);
		DATATAGS.put("profile", 2111);
		// This second put overrides the earlier 2314 for preparation_time.
		DATATAGS.put("preparation_time", 4024);
		
		DATATAGS.put("set_member_display", 2107);
		DATATAGS.put("toggle_to_set_leader", 2108);
		DATATAGS.put("hide_set_leader", 2109);
		DATATAGS.put("use_default_display", 2110);
		
		DATATAGS.put("requirements_list", 2281);
		DATATAGS.put("requirement", 2289);
		DATATAGS.put("stimulus_replacement", 2290);
		
		DATATAGS.put("display_alone", 2106);
		
		DATATAGS.put("general_information", 2099);
		DATATAGS.put("header", 2101);
		DATATAGS.put("footer", 2102);
		DATATAGS.put("ordered_list", 2104);
		DATATAGS.put("unordered_list", 2105);
		DATATAGS.put("list_paragraph", 2419);
		
		DATATAGS.put("scoring_method", 2295);
		
		DATATAGS.put("score_threshold_value", 2420);
		DATATAGS.put("omit_weight", 2421);
		DATATAGS.put("wrong_weight", 2422);
		DATATAGS.put("not_reached_weight", 2423);
		
		DATATAGS.put("general_information_content", 2425);
		DATATAGS.put("value", 2424);
		DATATAGS.put("subtitle", 2426);
		DATATAGS.put("complex_table_constant", 2427);

		DATATAGS.put("source_key", 2428);
		DATATAGS.put("source_key_id", 2429);
		DATATAGS.put("correct_target_id", 2430);
		DATATAGS.put("source_weight", 2431);
		
		// This second put overrides the earlier 2200, so direction resolves to 2167.
		DATATAGS.put("direction", 2167);
		DATATAGS.put("direction_content", 2095);
		
		DATATAGS.put("min_value", 2432);
		DATATAGS.put("max_value", 2433);
		DATATAGS.put("include_both", 2434);
		DATATAGS.put("exclude_both", 2435);
		DATATAGS.put("include_min", 2436);
		DATATAGS.put("include_max", 2437);
		
		DATATAGS.put("time_placeholder", 2093);
		
		DATATAGS.put("dismissal_direction_paragraph", 2092);
		DATATAGS.put("dismissal_title", 2091);
		DATATAGS.put("dismissal_direction", 2090);
		DATATAGS.put("current_test_name", 2089);
		DATATAGS.put("current_date", 2088);
		DATATAGS.put("examinee_id", 2087);
		DATATAGS.put("examinee_name", 2086);
		
		DATATAGS.put("score_id", 2085);
		
		DATATAGS.put("score_max", 2084);
		DATATAGS.put("score_min", 2083);
		
		DATATAGS.put("data_length", 2082);
		DATATAGS.put("length", 4028);
		
		DATATAGS.put("test_name_id", 2081);
		DATATAGS.put("score_range", 2080);
		
		DATATAGS.put("score", 2079);
		DATATAGS.put("test_name", 2078);
		DATATAGS.put("score_data", 2077);
		
		DATATAGS.put("dismissal_directions", 2076);
		DATATAGS.put("session_information", 2075);
		DATATAGS.put("message_content", 2074);
		DATATAGS.put("include_max", 2437);
		DATATAGS.put("score_list", 2073);
		DATATAGS.put("display_as", 2438);

		DATATAGS.put("hours", 2441);
		DATATAGS.put("minutes", 2440);
		DATATAGS.put("seconds", 2439);
		DATATAGS.put("number_of_items_placeholder", 2442);
		
		DATATAGS.put("list_heading", 2072);
		
		DATATAGS.put("company_information", 2070);
		DATATAGS.put("program_information", 2071);
		DATATAGS.put("session_information_data", 2069);
		DATATAGS.put("help_instructions", 2443);
		
		DATATAGS.put("help", 2067);
		DATATAGS.put("help_content", 2068);
		
		DATATAGS.put("tool_help", 2044);
		DATATAGS.put("item_help", 2045);
		DATATAGS.put("myanswer", 2046);
		DATATAGS.put("correctanswer", 2047);
		DATATAGS.put("replay", 2048);
		DATATAGS.put("replayrecordedaudio", 2049);
		DATATAGS.put("adjustvolume", 2050);
		DATATAGS.put("viewtext", 2051);
		DATATAGS.put("ok", 2052);
		DATATAGS.put("play", 4031);
		DATATAGS.put("reference", 2054);
		DATATAGS.put("volumecontrol", 2055);
		DATATAGS.put("quitwithsave", 2056);
		DATATAGS.put("next", 2057);
		DATATAGS.put("confirm", 2058);
		DATATAGS.put("calculator", 2060);
		DATATAGS.put("previous", 2059);
		DATATAGS.put("erase", 2061);
		DATATAGS.put("review", 2063);
		DATATAGS.put("mark", 2062);
		DATATAGS.put("time", 2064);
		DATATAGS.put("exitsection", 2065);
		
		DATATAGS.put("tool_description", 2066);
		DATATAGS.put("focus_id", 2041);
		DATATAGS.put("focus_idref", 2042);
		
		//scaleChoiceList	
		DATATAGS.put("scale_diameter", 2030);
		DATATAGS.put("scale_height", 2031);
		DATATAGS.put("scale_width", 2032);
		
		DATATAGS.put("scale_tics", 2034);
		DATATAGS.put("circle_scale", 2035);
		DATATAGS.put("semi-circle_scale", 2036);
		DATATAGS.put("scale_tic", 2033);
		DATATAGS.put("straight_vertical_scale", 2037);
		DATATAGS.put("straight_horizontal_scale", 2038);
		
		DATATAGS.put("scale_shape", 2039);
		DATATAGS.put("label_orientation", 2021);
		DATATAGS.put("vertical", 2022);
		DATATAGS.put("horizontal", 2023);
		DATATAGS.put("choice_indicator", 2024);
		DATATAGS.put("right_arrow", 2025);
		DATATAGS.put("left_arrow", 2026);
		DATATAGS.put("top_arrow", 2027);
		DATATAGS.put("bottom_arrow", 2028);
		DATATAGS.put("fill", 4029);
		DATATAGS.put("small", 2020);
		DATATAGS.put("medium", 2019);
		DATATAGS.put("large", 2018);
		DATATAGS.put("tic_size", 2017);
		DATATAGS.put("scale", 2444);
		
		DATATAGS.put("scale_choice_list", 2016);
		
		// "#document" is the name a DOM document node reports.
		DATATAGS.put("#document", 2447);
		
		//Bar Histogram
		DATATAGS.put("bar-histogram_chart", 2094);
		DATATAGS.put("indicator_graphic", 2201);

		DATATAGS.put("bar-histogram_bars", 2241);
		DATATAGS.put("bar-histogram_tics", 2009);
		DATATAGS.put("bar-histogram_tic", 2010);
		DATATAGS.put("bar_axis_label", 2012);
		DATATAGS.put("bar-histogram_bar", 2005);
		DATATAGS.put("movable_bar_information", 2007);
		DATATAGS.put("bar_spacing", 2445);
		DATATAGS.put("bar_width", 2446);
		DATATAGS.put("bar_orientation", 2001);
		DATATAGS.put("horizontalbar", 2002);
		DATATAGS.put("verticalbar", 2003);
		DATATAGS.put("label_justification", 2004);
		DATATAGS.put("bar_size", 2006);
		DATATAGS.put("key_size", 2008);
		DATATAGS.put("tic_axis_label", 2011);
		DATATAGS.put("tic_spacing", 2013);
		DATATAGS.put("show_reference_lines", 2014);
		DATATAGS.put("visible", 2015);

		DATATAGS.put("bar-histogram_choice_list", 2448);
		DATATAGS.put("chart_data", 2450);
		nValue = Integer.valueOf(2449);
		// bar_histogram and barhistogram share one Integer, so both spellings map to one tag.
		DATATAGS.put("bar_histogram", nValue);
		DATATAGS.put("barhistogram", nValue);

		DATATAGS.put("item_sequence_number", 2029);
		
		DATATAGS.put("scroll_control_marker", 2327);
	
		DATATAGS.put("cloze_placeholder", 2451);
		DATATAGS.put("cloze", 2452);
	
		DATATAGS.put("score_code", 2453);
		DATATAGS.put("score_code_number", 2454);
		DATATAGS.put("score_code_weight", 2455);
		DATATAGS.put("score_code_range_max", 2456);
		DATATAGS.put("score_code_range_min", 2457);
		DATATAGS.put("off_topic_codes", 2458);
		DATATAGS.put("math", 2459);
		
		DATATAGS.put("inline_stem_choice", 2460);
		DATATAGS.put("labeled_list", 2461);
		DATATAGS.put("stem_ending", 2462);
		DATATAGS.put("term_separator", 2463);
		
		DATATAGS.put("analogy", 2464);
		DATATAGS.put("antonym", 2465);
		DATATAGS.put("sentence_completion", 2466);
		
		DATATAGS.put("data_sufficiency_list", 2468);
		DATATAGS.put("data_sufficiency_statement", 2649);
		DATATAGS.put("two_quantities", 2650);
		DATATAGS.put("quantity_a", 2651);
		DATATAGS.put("quantity_b", 2652);
		
		DATATAGS.put("sequence_id", 2653);
		
		DATATAGS.put("quantitycellwidth", 4037);
		DATATAGS.put("numeric_entry", 3446);
		DATATAGS.put("fraction", 3450);
		DATATAGS.put("fraction_numeric_response", 3448);
		DATATAGS.put("fraction_entry", 3449);
		
		DATATAGS.put("baseline_position", 3445);
		
		DATATAGS.put("inline", 2654);
		DATATAGS.put("block", 2655);

		DATATAGS.put("preparation_direction", 2656);
		DATATAGS.put("preparation_follow-up", 2657);
		DATATAGS.put("scrolling", 4041);
		DATATAGS.put("on", 4042);
		DATATAGS.put("off", 4043);
		
		//Review Screen
		DATATAGS.put("review_title", 3456);
		DATATAGS.put("review_direction", 3457);
		DATATAGS.put("review_section", 3458);
		
		DATATAGS.put("review_item_number", 3459);
		DATATAGS.put("review_item_paraphrase", 3460);
		
		DATATAGS.put("review_status", 3461);
		DATATAGS.put("review_marked", 3462);
		DATATAGS.put("review_header", 3464);
		
		DATATAGS.put("review_item_status", 3465);
		DATATAGS.put("review_status_answered", 3466);
		DATATAGS.put("review_status_seen", 3467);
		DATATAGS.put("review_status_unseen", 3468);
		
		DATATAGS.put("review_status_unmarked", 3463);
		DATATAGS.put("review_status_marked", 3470);
		
		DATATAGS.put("microphone_check", 2658);
		DATATAGS.put("cellwidth", 4044);
		DATATAGS.put("review_status_text", 3455);
		DATATAGS.put("reviewdirectionmodel", 3473);
		DATATAGS.put("reviewcolumnorder", 3488);
		DATATAGS.put("reviewtablemodel", 3475);
		DATATAGS.put("setparaphrasemodel", 3478);
		DATATAGS.put("groupparaphrasemodel", 3477);
		DATATAGS.put("sectionparaphrasemodel", 3476);
		DATATAGS.put("reviewrowmodel", 3482);
		DATATAGS.put("reviewcolumnmodel", 3481);
		
		DATATAGS.put("paraphrase", 2660);
		DATATAGS.put("response_time", 4025);
		
		DATATAGS.put("referencedata", 4045);
		DATATAGS.put("time_abbreviation", 4046);
		DATATAGS.put("target_paragraph", 4049);
		DATATAGS.put("target_passage", 4048);
		DATATAGS.put("idref", 4059);
		
		DATATAGS.put("scenetype", 4063);
		// scenetype and scene_type share 4063.
		DATATAGS.put("scene_type", 4063);
		DATATAGS.put("reading", 4064);
		DATATAGS.put("listening", 4065);
		
		DATATAGS.put("tool_graphic", 2661);
		DATATAGS.put("simple_title", 2662);
		DATATAGS.put("sort_graphics", 2663);
		DATATAGS.put("sort_up", 2664);
		DATATAGS.put("sort_down", 2665);
		
		DATATAGS.put("colorunusedpanes", 4070);
		DATATAGS.put("quittest", 2666);
		
		DATATAGS.put("action", 4072);
		DATATAGS.put("stem_list", 4073);
		DATATAGS.put("stem_list_paragraph", 4074);
		
		DATATAGS.put("inline_choice_passage", 2667);
		DATATAGS.put("inline_choice_paragraph", 2668);
		DATATAGS.put("inline_choice_list", 2669);
		DATATAGS.put("inlinechoices", 2670);
		
		DATATAGS.put("examinee_photo", 3510);
		DATATAGS.put("no_photo_text", 3511);
		
		DATATAGS.put("stressed_text_3", 2671);
		
		DATATAGS.put("columnar_choice_list", 2672);
		DATATAGS.put("columns", 2673);
		DATATAGS.put("choice_row", 2674);
		
		DATATAGS.put("column_name", 2675);
		DATATAGS.put("align_character", 2676);
		DATATAGS.put("column_align", 2677);
		DATATAGS.put("name_align", 2678);
		DATATAGS.put("character", 4076);
		DATATAGS.put("align", 2679);
		
		DATATAGS.put("compose_cluster_phrase", 2680);
		DATATAGS.put("compose_cluster_phrase_single", 2681);
		DATATAGS.put("compose_cluster_phrase_double", 2682);
		DATATAGS.put("compose_cluster_phrase_range", 2683);
		DATATAGS.put("compose_cluster_phrase_enumeration", 2684);
		DATATAGS.put("compose_cluster_phrase_value", 2685);
		DATATAGS.put("cluster_emphasis", 2686);
		DATATAGS.put("connective", 2687);
		DATATAGS.put("terminal_connective", 2688);
		DATATAGS.put("xmcbtdisplayarguments", 4077);
		DATATAGS.put("space", 2689);
		DATATAGS.put("size", 2690);
		DATATAGS.put("units", 2691);
		DATATAGS.put("pixels", 2692);
		DATATAGS.put("points", 2693);
		DATATAGS.put("nonbreakspace", 2694);

		DATATAGS.put("standalone_statement", 2695);
		DATATAGS.put("math_symbol", 4078);
		DATATAGS.put("mathsymbolmodel", 4079);
		
		DATATAGS.put("ruby", 4080);
		DATATAGS.put("rb", 4081);
		DATATAGS.put("rt", 4082);
		// The key keeps the xml: prefix as written, so the attribute is found only under that full
		// name.
		DATATAGS.put("xml:lang", 4083);
		
		DATATAGS.put("ja", 4088);
		DATATAGS.put("zh", 4084);
		DATATAGS.put("zh-hant", 4085);
		DATATAGS.put("zh-hans", 4086);
		DATATAGS.put("en", 4090);
		DATATAGS.put("html_data", 4091);
		
		DATATAGS.put("response_capture_allowed", 2726);
		DATATAGS.put("voice", 2698);
		DATATAGS.put("gender", 2699);
		DATATAGS.put("testing_voice", 2700);
		DATATAGS.put("directions_voice", 2701);
		DATATAGS.put("answers_choice_voice", 2702);
		DATATAGS.put("say_as", 2704);
		DATATAGS.put("interpret-as", 2705);
		DATATAGS.put("voice_emphasis", 2706);
		DATATAGS.put("level", 2708);
		DATATAGS.put("strong", 2709);
		DATATAGS.put("moderate", 2710);
		DATATAGS.put("low", 2711);
		DATATAGS.put("voice_pause", 2712);
		// time is put again with the value it already had, 2064, which preparation_timer handling
		// in addSoundScript matches on.
		DATATAGS.put("time", 2064);
		DATATAGS.put("explanatory_voice_text", 2714);
		
		DATATAGS.put("tone", 2715);
		DATATAGS.put("tone_type", 2716);
		DATATAGS.put("paragraph_tone", 2717);
		DATATAGS.put("sentence_tone", 2718);
		
		DATATAGS.put("voice_graphic_text", 2719);
		DATATAGS.put("voice_choice_text", 2720);
		DATATAGS.put("choice_selected_text", 2721);
		DATATAGS.put("choice_unselected_text", 2722);
		DATATAGS.put("choice_id_value", 2723);
		DATATAGS.put("bookmark", 2724);
		DATATAGS.put("spell-as", 2725);
		DATATAGS.put("preparation_timer", 2727);
		DATATAGS.put("navigation_marker", 2728);
		
		DATATAGS.put("review_status_incomplete", 2730);
		DATATAGS.put("score_name", 2729);
		// Keys in this 5000 range are the table-structure names (tgroup, colspec, thead, tbody,
		// entry and their attributes) and do not overlap the other number ranges.
		DATATAGS.put("table_wrapper", 5001);
		DATATAGS.put("tgroup", 5003);
		DATATAGS.put("colspec", 5004);
		DATATAGS.put("thead", 5005);
		DATATAGS.put("tbody", 5006);
		DATATAGS.put("entry", 5008);
		DATATAGS.put("frame", 5009);
		DATATAGS.put("colsep", 5010);
		DATATAGS.put("rowsep", 5011);
		DATATAGS.put("pgwide", 5012);
		DATATAGS.put("cols", 5013);
		DATATAGS.put("colnum", 5014);
		DATATAGS.put("colname", 5015);
		DATATAGS.put("colwidth", 5016);
		DATATAGS.put("char", 5018);
		DATATAGS.put("charoff", 5019);
		DATATAGS.put("valign", 5020);
		DATATAGS.put("middle", 5031);
		DATATAGS.put("namest", 5021);
		DATATAGS.put("nameend", 5022);
		DATATAGS.put("morerows", 5023);
		
		DATATAGS.put("topbot", 5026);
		DATATAGS.put("sides", 5028);
		DATATAGS.put("justify", 5033);
		DATATAGS.put("calstype", 5035);
		
		DATATAGS.put("review_score", 2731);
		DATATAGS.put("review_score_correct", 2732);
		DATATAGS.put("review_score_incorrect", 2733);
		DATATAGS.put("review_score_omit", 2734);
		DATATAGS.put("review_score_unseen", 2735);
		DATATAGS.put("review_score_text", 2736);
		
		DATATAGS.put("poetry", 2737);
		DATATAGS.put("verse", 2738);
		DATATAGS.put("line_number", 2739);
		DATATAGS.put("code_line", 2740);
		DATATAGS.put("code_line", 2740);
		
		DATATAGS.put("mandatory_credit_block", 2741);
		DATATAGS.put("block_choice", 2742);
		DATATAGS.put("choice_paragraph", 2743);
		
		DATATAGS.put("ibt_browser_version", 2744);
		
		DATATAGS.put("prosemodel", 3533);
		
		DATATAGS.put("formatted_text", 2745);
		DATATAGS.put("text_decoration", 2746);
		DATATAGS.put("font_style", 2747);
		DATATAGS.put("font_weight", 2748);
		
		DATATAGS.put("arialunicodems", 3534);
		DATATAGS.put("specialcharmodel", 3535);
		DATATAGS.put("complex_stimulus", 2749);
		DATATAGS.put("stimulus_block", 2750);
		DATATAGS.put("alternate_item_content", 2751);
		DATATAGS.put("parenthetical", 2752);
		DATATAGS.put("zh-latn-pinyin", 4092);
		DATATAGS.put("phantom_text", 2753);
		
		DATATAGS.put("dramatic_script", 2754);
		DATATAGS.put("dramatic_speech", 2755);
		DATATAGS.put("dramatic_paragraph", 2756);
		DATATAGS.put("stage_direction", 2758);
		DATATAGS.put("email", 2759);
		DATATAGS.put("memo_header", 2760);
		DATATAGS.put("letterhead", 2761);
		DATATAGS.put("letter_sender", 2762);
		DATATAGS.put("letter_date", 2763);
		DATATAGS.put("letter_recipient", 2764);
		DATATAGS.put("letter_salutation", 2765);
		DATATAGS.put("letter_body", 2766);
		DATATAGS.put("letter_closing", 2767);
		DATATAGS.put("letter_signature", 2768);
		DATATAGS.put("letter_postscript", 2769);
		DATATAGS.put("postscript_paragraph", 2770);
		DATATAGS.put("address_line", 2771);
		DATATAGS.put("business_name", 2772);
		DATATAGS.put("person_name", 2773);
		DATATAGS.put("person_title", 2774);
		DATATAGS.put("signature_line", 2775);
		DATATAGS.put("memo_footer", 2776);
		DATATAGS.put("memo_info", 2777);
		DATATAGS.put("memo_info_block", 2778);
		DATATAGS.put("prefix", 2779);
		DATATAGS.put("memo", 2781);
		DATATAGS.put("letter", 2780);
		DATATAGS.put("heading_block", 2782);
		DATATAGS.put("heading_paragraph", 2783);
		DATATAGS.put("omitted_content_marker", 2784);
		DATATAGS.put("footer_row", 2785);
		DATATAGS.put("footer_cell", 2786);
		DATATAGS.put("multiple_numeric_entry", 2787);
		DATATAGS.put("multiplenumeric", 2788);
		DATATAGS.put("outline", 2789);
		DATATAGS.put("outline_level", 2790);
		DATATAGS.put("level_id", 2791);
		DATATAGS.put("sequence_in_level", 2792);
		DATATAGS.put("hyphen_str", 3495);
		DATATAGS.put("radius", 2795);
		DATATAGS.put("rectangular_hotspot", 2796);
		
		DATATAGS.put("target_positions", 2797);
		DATATAGS.put("target_position", 2826);
		DATATAGS.put("formatted_line_break", 2806);
		
		DATATAGS.put("bibliography", 2804);
		DATATAGS.put("bibliography_item", 2805);
		DATATAGS.put("singular_text", 2807);
		DATATAGS.put("plural_text", 2808);
		DATATAGS.put("referenced_content", 2809);
		DATATAGS.put("font_family", 2810);
		DATATAGS.put("highlight", 2811);
		DATATAGS.put("monospace", 2812);
		DATATAGS.put("sans-serif", 2813);
		DATATAGS.put("serif", 2814);
		DATATAGS.put("mssansserif", 3564);
		DATATAGS.put("msserif", 3565);
		
		DATATAGS.put("dictionary", 2815);
		DATATAGS.put("dictionary_entry", 2816);
		DATATAGS.put("dictionary_definition", 2818);
		DATATAGS.put("dictionary_term", 2817);
		DATATAGS.put("pronunciation", 2819);
		DATATAGS.put("part_of_speech", 2820);

		DATATAGS.put("order_match_image_map", 2859);
		DATATAGS.put("source_image", 2860);
		DATATAGS.put("list_item", 2861);
		DATATAGS.put("numeric_response_map", 2862);
		DATATAGS.put("numeric_entry_position", 2863);
		DATATAGS.put("multiple_numeric_entry_position", 2864);
		DATATAGS.put("multiple_numeric_response_map", 2877);
		
		DATATAGS.put("fillinblank", 2865);
		DATATAGS.put("multiplefillinblank", 2866);
		DATATAGS.put("composite", 2867);
		DATATAGS.put("compositecr", 2868);
		DATATAGS.put("match", 2869);
		
		DATATAGS.put("itemtextentryrespmodel", 3572);
		
		// This put overrides the earlier 2312 for number_of_characters.
		DATATAGS.put("number_of_characters", 2870);
		DATATAGS.put("item_part", 2871);
		
		DATATAGS.put("part_id", 2872);
		DATATAGS.put("part_name", 2873);
		DATATAGS.put("ruleset", 2874);
		DATATAGS.put("ruleset_weight", 2875);
		DATATAGS.put("correct_part", 2876);
		
		DATATAGS.put("reuse_targets", 2878);
		DATATAGS.put("thumbnail_size", 2879);
		DATATAGS.put("max_zoom_level", 2880);
		DATATAGS.put("birth_date", 2884);
		DATATAGS.put("itemtextentryimgrespmodel", 3578);
		
		DATATAGS.put("combined_set", 2887);
		
		DATATAGS.put("set_leader_reference", 2888);
		DATATAGS.put("member_item_reference", 2889);
		DATATAGS.put("videoresponse", 2890);
		DATATAGS.put("external", 2891);
		
		DATATAGS.put("composite_sum_keyset", 2894);
		DATATAGS.put("sum_keyset", 2895);
		DATATAGS.put("key_weight", 2896);
		DATATAGS.put("part_id_ref", 2897);
		DATATAGS.put("part_multiplier", 2898);
		DATATAGS.put("standalone_quote", 2899);
		
		DATATAGS.put("associable_choice_list", 2901);
		DATATAGS.put("associable_choice", 2902);
		DATATAGS.put("associate", 2903);
	}
	
	//constructor : copy the instruction task, pane number and multimedia flag from another instruction
	public XmlInstructionBase(XmlInstructionBase model) {
		// Only the task, pane number and multimedia flag are copied; the copy starts with no
		// parent, no model, no children and no ItemDataManager, so getItemDataManager returns null
		// on it until a parent is set.
		instructTask = model.instructTask;
		paneNumber = model.paneNumber;
		bMultiMedia = model.bMultiMedia;
	}
	
	//constructor
	public XmlInstructionBase() {
		
	}

	public XmlInstructionBase(ItemDataManager idm) {
		// An instance built this way is where descendants find the manager when getItemDataManager
		// walks up the chain.
		this.idm = idm;
	}

	/**
	 * @return Returns the InstructModel.
	 */
	public InstructModel getInstructModel() {
		return instructModel;
	}

	/**
	 * @param instructModel The InstructModel to set.
	 */
	public void setInstructModel(InstructModel instructModel) {
		this.instructModel = instructModel;
	}

	/**
	 * @return Returns the instructionData which is a vector list of XmlInstructionBase instruction.
	 */
	public Vector<XmlInstructionBase> getInstructData() {
		// Returns the live vector, not a copy; callers in this class add to another node's
		// children through it, as updateInlineImage does with graphicData.
		return instructData;
	}

	/**
	 * @param instructData The instructData to set.
	 */
	public void setInstructionData(Vector<XmlInstructionBase> instructData) {
		// Stores the given vector itself, so later changes made through the caller's reference
		// show up here as well.
		this.instructData = instructData;
	}
	/**
	 * @return Returns the paneNumber which the instruction belongs to.
	 */
	public int getPaneNumber() {
		return paneNumber;
	}
	/**
	 * @param paneNumber The paneNumber to set.
	 */
	public void setPaneNumber(int paneNumber) {
		this.paneNumber = paneNumber;
	}
	
	/**
	 * @return Returns the instructTask
	 */
	public int getInstructionTask() {
		return instructTask;
	}
	
	/**
	 * @param instructTask The instructTask to set.
	 */
	public void setInstructionTask(int instructTask) {
		this.instructTask = instructTask;
	}

	
	/**
	 * The base version does nothing; the child node is ignored unless a subclass overrides this.
	 */
	public void updateData(ItemNode childItemNode)
		throws Exception
	{
	}

	/**
	 * 
	 * add the data into instruction data according to its type
	 * 
	 */
	public void addItemData(XmlInstructionBase itemBase) throws Exception {
		/* boxes of a pane with a pane sequence number are inserted in
		 * order of their in-pane sequence number.
		 */
		if (itemBase.getInstructModel() != null
				&& itemBase.getInstructModel() instanceof PaneModel
				&& itemBase instanceof XmlInstructionBoxBase
				&& ((PaneModel)itemBase.getInstructModel()).getPaneSequenceNumber() > 0 ) {
			
			// Ordered placement needs all four conditions: a model, a PaneModel, a box instance
			// and a pane sequence number above 0. A box whose PaneModel has 0 or less is appended
			// like any other item.
			insertInOrder(itemBase);
		}
		else {
			instructData.add(itemBase);	
		}
	}

	public void addItemData(XmlInstructionBase itemBase, int index) {
		// Bypasses the box ordering of addItemData; Vector.insertElementAt throws
		// ArrayIndexOutOfBoundsException unless index is between 0 and the current size.
		instructData.insertElementAt(itemBase, index);
	}

	private void insertInOrder(XmlInstructionBase itemBase) throws Exception {
		// skip non-box entries and boxes with a lower or equal in-pane sequence number
		int i=0;
		// Moves past non-box children and past boxes whose in-pane number is less than or equal to
		// the new box's, and stops at the first box with a larger number or at the new box itself.
		// Example: boxes numbered 1, 3 and 5 with a 3 inserted: it passes 1 and 3, stops at 5, and
		// lands at index 2, after the existing 3.
		for (i=0; (i<instructData.size()); i++ ) {
			if (!(instructData.get(i) instanceof XmlInstructionBoxBase)
				|| (((XmlInstructionBoxBase)itemBase).getInPaneSeqNumber()
					>= ((XmlInstructionBoxBase)instructData.get(i)).getInPaneSeqNumber()
					 && itemBase != instructData.get(i))) {
				continue;
			}
			break;
		}

		// When no box with a larger number exists, the loop runs to the end and the box is
		// appended.
		if (i >= instructData.size()) {
			instructData.add(itemBase);	
		}
		else {
			instructData.insertElementAt(itemBase, i);	
		}
	}

	/**
	 * 
	 * @param pItemNode
	 */
	protected int getNodeType(ItemNode pItemNode) {
		// Looks up the node's element or attribute name, so the result depends only on the name,
		// not on the node's content.
		return getNodeType(pItemNode.getNodeName());
	}


	/**
	 * Takes a node name and returns the constant representing the node
	 */
	public static int getNodeType(String nodeName) {
		// The name is lowercased because every DATATAGS key is lowercase; a null name fails here
		// with a NullPointerException.
		String key = nodeName.toLowerCase();
		Integer nodeType = DATATAGS.get(key);
		// Names missing from DATATAGS give -1, which no case label in this class matches, so such
		// nodes are passed over by the switches.
		return nodeType != null ? nodeType.intValue() : -1;
	}
	
	/**
	 * 
	 * @return XmlInstructionBase
	 */
	public XmlInstructionBase getParent() {
		return parentXmlInstruction;
	}
	
	public void setParent(XmlInstructionBase parent) {
		parentXmlInstruction = parent;
	}
	
	public ItemFont getItemFont() {
		// The request climbs until a node with no parent is reached, and that root answers with
		// the shared default; an override of this method in a subclass anywhere along the chain
		// answers instead, since the call dispatches on the parent's runtime class.
		if(getParent() != null) {
			return getParent().getItemFont();
		}
		return DEFAULT_ITEM_FONT;
	}
	
	public Color getBackColor() {
		if(getParent() != null) {
			return getParent().getBackColor();
		}
		// Root default when nothing up the chain supplies a color.
		return DEFAULT_BACK_COLOR;
	}
	
	public boolean isBackColorTransparent() {
		if(getParent() != null) {
			return getParent().isBackColorTransparent();
		}
		// At the root, backgrounds count as not transparent.
		return false;
	}
	
	public Color getForeColor() {
		if(getParent() != null) {
			return getParent().getForeColor();
		}
		return DEFAULT_FORE_COLOR;
	}
	
	public int getHorizontalAlignmentType() {
		if(getParent() != null) {
			return getParent().getHorizontalAlignmentType();
		}
		// 0 is the root answer when no ancestor supplies an alignment type.
		return 0;
	}
	
	public Color getBackColor(int paneNo) {
		if(getParent() != null) {
			return getParent().getBackColor(paneNo);
		}
		// Unlike the versions without a pane number, these per-pane lookups end in null at the
		// root, so callers must handle a null color or font.
		return null;
	}
	
	public Color getForeColor(int paneNo) {
		if(getParent() != null) {
			return getParent().getForeColor(paneNo);
		}
		return null;
	}
	
	public ItemFont getItemFont(int paneNo) {
		if(getParent() != null) {
			return getParent().getItemFont(paneNo);
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Builds a debug line with the short class name and hash of this node and its parent, the
		// pane number, the task name from lookupInstructTask and the child count; a null child
		// vector prints as 0.
		return "==>Class " + getSimpleClassName(this) + ": "
				+ "[Parent: " + getSimpleClassName(parentXmlInstruction)
				+ ",PaneNumber: " + paneNumber
				+ ",InstructionTask: " + lookupInstructTask(instructTask)
				+ ",ChildrenInstructSize: " + (instructData != null ? Integer.toString(instructData.size()) : "0")
				+ "]";
	}

	// return "ClassName(0xObjectId)"
	public String getSimpleClassName(XmlInstructionBase obj) {
		// A null object prints as "null", which toString relies on for a root node with no parent.
		if(obj == null) return "null";
		// Class.toString gives "class " plus the full name, for example "class
		// org.synorel.iset.isetbuilder.xmlbuilder.TextData"; the loop finds the last dot and steps
		// one past it.
		String str = obj.getClass().toString();
		int i = str.length() - 1;
		for (; i >= 0; i--) {
			if (str.charAt(i) == '.') {
				i++;
				break;
			}
		}
		String hid = Integer.toHexString(obj.hashCode());
		int len = str.length();
		// Result for that example is "TextData(0x1b6d3586)" when hashCode returns 0x1b6d3586,
		// which helps tell instances of one class apart in logs.
		str = (str.substring(i, len)) + "(0x" + hid + ")";
		return str;
	}

	// Display or print the string for instruction task
	public String lookupInstructTask(int instTask) {
		// Gives a readable name for the tasks listed here; any other code, such as 1004 or 1113,
		// prints as its decimal number.
		switch (instTask) {
		case 1001:
			return "LOAD_PANE";
		case 1002:
			return "LOAD_ITEMBASE";
		case 1003:
			return "PAINT_TASK";
		case 1005:
			return "PAINT_RESPAREA";
		case 1006:
			return "PAINT_STIMULUS";
		case 1007:
			return "PAINT_DIRECTION";
		case 1008:
			return "PAINT_TEXT";
		case 1009:
			return "PAINT_LINE";
		case 1010:
			return "PAINT_SENTENCE";
		case 1011:
			return "PAINT_PARAGRAPH";
		case 1012:
			return "PAINT_PASSAGE";
		case 1013:
			return "REFRESH_PANE";
		case 1014:
			return "PAINT_RESPONSE";
		case 1015:
			return "PAINT_MEDIA";
		case 1016:
			return "PLAY_MEDIA";
		case 1017:
			return "PAINT_CHOICE_LIST";
		case 1018:
			return "PAINT_CHOICE";
		case 1019:
			return "PAINT_SCENE";
		case 1020:
			return "MULTI_MEDIA_EVENT";
		case 1021:
			return "PAINT_VISUAL";
		case 1022:
			return "PAINT_STD_ALONE_IMG";
		case 1023:
			return "PAINT_PARAPHRASE";
		case 1024:
			return "PAINT_BLOCK_TEXT";
		case 1025:
			return "PAINT_INTERACTIVE_PARAGRAPH";
		case 1026:
			return "PAINT_INSERT_TEXT_TARGET";
		case 1027:
			return "PAINT_ZONE";
		case 1028:
			return "PAINT_ZONE_CHOICE";
		case 1029:
			return "PAINT_SOURCE_LIST";
		case 1030:
			return "PAINT_TARGET_LIST";
		case 1031:
			return "PAINT_SOURCE";
		case 1032:
			return "PAINT_TARGET";
		case 1033:
			return "PAINT_TARGET_AREA";
		case 1034:
			return "PAINT_LABEL";
		case 1035:
			return "PAINT_ESSAY";
		case 1036:
			return "PAINT_SOURCE_AREA";
		case 1096:
			return "PAINT_GRAPHIC";
		default:
			return Integer.toString(instTask);

		}
	}

	public boolean isMultiMedia() {
		return bMultiMedia;
	}

	public void setIsMultiMedia(boolean multiMedia) {
		this.bMultiMedia = multiMedia;
	}

	
	public void updateEmphasisType(ItemNode itemNode, ItemNode modelNode) throws Exception {
		// Same walk with nonBreakable false, which leaves text runs unchanged.
		updateEmphasisType(itemNode,modelNode,false);
	}

	public void updateEmphasisType(ItemNode itemNode, ItemNode modelNode,boolean nonBreakable) throws Exception {

		// Tag number of the emphasis element itself, read before the cursor moves; every child
		// below uses it as the key for getEmphasisModel, so all text inside one emphasis element
		// shares one emphasis model.
		int tagType = itemNode.getTagType();

		// The saved position is restored by popState at the end, so the caller's own loop
		// continues from this emphasis element afterwards.
		itemNode.pushState();
		boolean doContinue = itemNode.setToChild();
		while (doContinue) {
			switch (itemNode.getTagType()) {
			
			case 2704: // say_as
				// The emphasis model, when the manager has one for this tag, is given to the
				// say-as element's text; otherwise its text keeps whatever model it was built
				// with.
				SayAsElement sayAs =  new SayAsElement(1116, this, itemNode);
				if(getItemDataManager().getEmphasisModel(tagType)!= null){
					TextModel tm = new TextModel(getItemDataManager().getEmphasisModel(tagType).getModelNode());
					sayAs.getSayAsText().setInstructModel(tm);
				}
				addItemData(sayAs);
				break;
			
			case 2706: // voice_emphasis
				XmlVoiceInstructionBase voiceEmp = 
					new XmlVoiceInstructionBase(this,1117);
						
				// After the voice emphasis reads its children, only those with task 1008 get the
				// emphasis TextModel; other children keep their own models.
				voiceEmp.updateVoiceEmphasisData(itemNode);
				for (int i =0; i<voiceEmp.getInstructData().size(); i++){
					if((voiceEmp.getInstructData().get(i)).getInstructionTask() == 1008){
						if(getItemDataManager().getEmphasisModel(tagType)!= null){
							TextModel tm = new TextModel(getItemDataManager().getEmphasisModel(tagType).getModelNode());
							voiceEmp.getInstructData().elementAt(i).setInstructModel(tm);
						}
					}
				}
				
				addItemData(voiceEmp);
				break;
			case 2712: // voice_pause
				XmlVoiceInstructionBase voicePause = 
					new XmlVoiceInstructionBase(this,1118);
				
				voicePause.updateBreakTimeAttributes(itemNode);
				addItemData(voicePause);
				break;
			
			case 2689: // space
				// Must run before the placeholder is built, because the constructor below reads
				// nUnits, nspaceSize and brkspace from the fields this call fills.
				updateSpaceAttributes(itemNode);
				PlaceholderData placeholder =
					new PlaceholderData(this,1113,
							nUnits,nspaceSize,
							brkspace);
				
				// A space directly after underlined text repeats the underline of prevTextData
				// when its type is 13003, 13034 or 13002; any other type, or no earlier text,
				// leaves the space plain.
				if (this.prevTextData != null && this.prevTextData.getInstructModel() instanceof TextModel) {
					int type = ((TextModel)this.prevTextData.getInstructModel()).getUnderLineType();
					if (type == 13003
						|| type == 13034
						|| type == 13002) {
						placeholder.setUnderline(type);
					}
				}
				addItemData(placeholder);
				break;
			case 4003: // #text
				
				// Each text child gets a new TextModel built from the emphasis model node, so
				// changes made below to its font do not reach other runs.
				TextData tx = new TextData(this, itemNode, modelNode);
				
				//Set TextModel
				
				if(getItemDataManager().getEmphasisModel(tagType)!= null){
					TextModel tm = new TextModel(getItemDataManager().getEmphasisModel(tagType).getModelNode());
					ItemFont textFont = tx.getItemFont();
				
					// For each property the emphasis model marks as inherited, the value is taken
					// from the text's own font. A face name of null or a size of -1 means the text
					// has no value either, so the inherit flag is set again and the lookup happens
					// later. Style and weight are copied as they are.
					if(tm.getItemFont() != null){
						if(tm.getItemFont().isInheritFaceName()){
							if (textFont.getFontName() != null){
								tm.getItemFont().setFontName(textFont.getFontName());
							}else{
								tm.getItemFont().setInheritFaceName(true);
							}
						}
						if(tm.getItemFont().isInheritSize()){
							if (textFont.getSize() != -1){
								tm.getItemFont().setFontSize(textFont.getSize());
							}else{
								tm.getItemFont().setInheritSize(true);
							}
						}
						if(tm.getItemFont().isInheritStyle()){
							tm.getItemFont().setFontItalic(textFont.isItalic());
						}
						if(tm.getItemFont().isInheritWeight()){
							tm.getItemFont().setFontBold(textFont.isBold());
						}
					}
					
					tx.setInstructModel(tm);
				}else{
					//If tagType  is not present in the <emphasis> model as emphasis model, ignore the model node.
					tx.setInstructModel(null);
				}
					
				addItemData(tx);
				// Text inside a math_symbol (tag 4078) is not kept as prevTextData, so the run
				// before the symbol stays the reference for underline and bold.
				if (tagType != 4078) {
					prevTextData  = tx;
				}
				if(nonBreakable) {
					// Applied only on the time_abbreviation path, where updateMixedDataContent
					// passes true.
					tx.makeCharacterNonBreakable('.');
				}
				break;				

			case 4078: // math_symbol
				// A placeholder with units 17006, size 0 and the non-breaking flag set is put
				// before the symbol content.
				PlaceholderData phMathSymbol = new PlaceholderData(this, 1113,
	                    17006, 0, true);
				addItemData(phMathSymbol);
				// Child count before the recursion; comparing it afterwards shows whether the
				// symbol produced any new child.
				int nCount = this.getInstructData().size();
				// The cursor is on the math_symbol element, so this call walks its children with
				// 4078 as the emphasis tag; their text gets the model registered for 4078, if any.
				updateEmphasisType(itemNode, modelNode);
				XmlInstructionBase lastAdded = this.getInstructData().get(this.getInstructData().size()-1);
				// The carry-over below needs all five checks: an earlier text run with a
				// TextModel, a last child that is a TextData with a TextModel, and at least one
				// child added by the recursion; if the symbol added nothing, the last child is the
				// placeholder and nothing changes.
				if (this.prevTextData != null && 
						this.prevTextData.getInstructModel() instanceof TextModel &&
						lastAdded instanceof TextData &&
						lastAdded.getInstructModel() instanceof TextModel &&
						nCount < this.getInstructData().size()) {
					// The last child added is a text run, and both that run and prevTextData
					// carry a TextModel.
					int type = ((TextModel)this.prevTextData.getInstructModel()).getUnderLineType();
					// The symbol's text gets the same underline as the text before it when the
					// type is one of these three values.
					if (type == 13003
						|| type == 13034
						|| type == 13002) {
						((TextModel)((TextData)this.getInstructData().get(this.getInstructData().size()-1)).getInstructModel()).setUnderLineModel(new UnderLineModel(type));
					}
					
					ItemFont font = ((TextModel)(((TextData)this.getInstructData().get(this.getInstructData().size()-1)).getInstructModel())).getItemFont();
					ItemFont prevFont = ((TextModel)(this.prevTextData.getInstructModel())).getItemFont();
					// The symbol's text then takes the bold setting of the text before it, so a
					// bold sentence keeps a bold symbol.
					if (font != null) {
						font.setFontBold(prevFont.isBold());
					}
				}
				// The same placeholder object is added a second time, so one instance appears
				// before and after the symbol content in the child vector.
				addItemData(phMathSymbol);
				break;
			}
			// Children whose tag has no case here, including -1 for unknown names, are passed
			// over.
			doContinue = itemNode.setToNext();
		}
		itemNode.popState();
	}

	protected boolean addSoundScript(
			XmlInstructionBase base,
			ItemNode itemNode, ItemNode modelNode, boolean bProcessDomElement) throws Exception {
		// base is read only for its instruction task when a preparation timer is found; all
		// children are added to this instance.
		XmlInstructionBase b = base;
		AudioFile aFile;
		PauseData pData;
		boolean isUntimedSection = false;
		// Reset so isLeaderPrepTime reports only on the sound script read in this call.
		isLeaderPrepTime = false;
		
		itemNode.pushState();
		boolean doContinue = itemNode.setToChild();

		while (doContinue) {
			switch (itemNode.getTagType()) {
			
			case 2164: // audio_file
				aFile = new AudioFile(this, itemNode, modelNode);
				// An audio_file with no file name produces no child and does not change the
				// untimed flag.
				if(aFile.getAudioFileName() != null) {
					addItemData(aFile);
					// Each added audio file overwrites the flag, so the last named audio file in
					// the script decides the return value.
					isUntimedSection = aFile.shouldIssueUntimedSectionEvent();
					
					logger.info ("aFile.getAudioFileName()="+aFile.getAudioFileName()+", shouldIssueUntimedSectionEvent="+isUntimedSection);
				}
				break;

			case 2404: // pause
				pData = new PauseData(this, itemNode, modelNode);
				addItemData(pData);
				break;
				
			case 2727: // preparation_timer
				isLeaderPrepTime = true;
				
				itemNode.setItemAttrib();
				ItemAttribute iAttr = itemNode.getFirstAttribute();

				// Every time attribute overwrites nLeaderPrepTime; with none present, the value
				// from an earlier call stays.
				while (iAttr != null) {
					switch (iAttr.getTagType()) {
					case 2064: // time
						nLeaderPrepTime = iAttr.getIntValue();
						break;
					}
					iAttr = itemNode.getNextAttribute();
				}
				
				// The timer is allowed only when base has task 1019 (PAINT_SCENE in
				// lookupInstructTask); otherwise the exception stops the whole walk and the cursor
				// state pushed above is not popped.
				if(b.getInstructionTask() == 1019) {
					addItemData(new TimerAppletData(this, null, nLeaderPrepTime));
				}
				else {
					throw new Exception("Preparation Timer Applet allowed only in Scenes");						
				}
				break;
			default:
				break;
			}

			doContinue = itemNode.setToNext();
		}

		itemNode.popState();
		
		logger.info ("Returning shouldIssueUntimedSectionEvent="+isUntimedSection);
		
		// True when the last named audio file asked for an untimed section event.
		return isUntimedSection;
	}

	public void updateMixedDataContent(
			ItemNode itemNode,
			ItemNode modelNode)			
			throws Exception {
		
		// Handles the children of a mixed-content element in document order; each tag adds one or
		// more children to this instance, and unknown tags are passed over.
		itemNode.pushState();
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
			
			case 2196: // inline_image
				updateInlineImage(itemNode, modelNode);
				break;
			
			case 4019: // superscript
				 // Superscript and subscript text is given task 1037 or 1038 and usually attached
				 // to the text just before it.
				 updateScriptData(1037, itemNode, modelNode);
				 break;
			
			case 4020: // subscript
				 updateScriptData(1038, itemNode, modelNode);
				 break;
			
			case 2198: // inline_variable
				updateInlineVariable(itemNode, modelNode);
				break;
				
			case 4003: // #text
				TextData tx = new TextData(this, itemNode, modelNode);
				// Plain text here gets no emphasis model, unlike text inside emphasis elements.
				addItemData(tx);
				break;
				
			case 2199: // inline_code
				updateInlineCodeData(this, itemNode, modelNode);
				break;
			
			case 2689: // space
				updateSpaceAttributes(itemNode);
				PlaceholderData placeholder =
					new PlaceholderData(this,1113,
					nUnits,nspaceSize,
					brkspace);
				if(placeholder.getBackColor() != null) {
					placeholder.setBackColor((placeholder.getBackColor()));
				}
				addItemData(placeholder);
				break;
				
			case 2333: // referenced_term
				addItemData(new ReferencedTerm(this, itemNode, modelNode));
				break;

			// emphasis tags
			case 2276:
			case 2277:
			case 2278:
			case 2279:
			case 2280:
			case 2671:
				// The six emphasis tags (non-base_language, published_title, science_math_constant
				// and the three stressed_text tags, per DATATAGS) recurse with their own tag
				// number as the key for their emphasis model.
				updateEmphasisType(itemNode, modelNode);
				break;
			
			case 2698: // voice
				XmlVoiceInstructionBase voiceGender = 
					new XmlVoiceInstructionBase(this,1115);
				// This instance only reads the voice attributes and is not added; a marker with
				// task 1125, 1126 or 1127 is added for the testing, directions or answer-choice
				// voice, and any other gender adds nothing.
				voiceGender.updateVoiceAttributes(itemNode);								
				if(voiceGender.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.TestingVoice){
					addItemData(new XmlVoiceInstructionBase(this,1125));
				}
				else if(voiceGender.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice){
					addItemData(new XmlVoiceInstructionBase(this,1126));
				}
				else if(voiceGender.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice){
					addItemData(new XmlVoiceInstructionBase(this,1127));
				}
				break;

			case 2704: // say_as
				// Unlike the case in updateEmphasisType, no emphasis model is applied to the
				// say-as element here.
				addItemData(new SayAsElement(1116, this, itemNode));
				break;
				
			case 2706: // voice_emphasis
				XmlVoiceInstructionBase voiceEmp = 
					new XmlVoiceInstructionBase(this,1117);
				
				voiceEmp.updateVoiceEmphasisData(itemNode);
				
				addItemData(voiceEmp);
				break;
			case 2712: // voice_pause
				
				XmlVoiceInstructionBase voicePause = 
					new XmlVoiceInstructionBase(this,1118);
				
				voicePause.updateBreakTimeAttributes(itemNode);
				addItemData(voicePause);
				break;

			case 2806: // formatted_line_break
				// Line breaks are built without a model node.
				addItemData(new FormattedLineBreakData(this, itemNode, null));
				break;
				
			case 2745: // formatted_text
				addFormattedTextRun(itemNode, modelNode);
				break;

			case 4046: // time_abbreviation
				// Only a leading placeholder is added, and the text inside is made non-breakable
				// through the nonBreakable flag.
				addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
				updateEmphasisType(itemNode, modelNode, true);
				break;

			case 4078: // math_symbol
				PlaceholderData phMathSymbol = new PlaceholderData(this, 1113, 17006, 0, true);
				addItemData(phMathSymbol);
				updateEmphasisType(itemNode, modelNode);
				// The placeholder is added before and after the content, as in updateEmphasisType,
				// but no underline or bold is carried from earlier text on this path.
				addItemData(phMathSymbol);
				break;
		
			}
			doContinue = itemNode.setToNext();
		}
		itemNode.popState();
	}
	
	protected void updateInlineCode(
			XmlInstructionBase base,
			ItemNode itemNode,
			ItemNode modelNode,
			boolean bProcessDomElement
			)
			throws Exception {
		// Passes the same arguments to updateInlineCodeData; the bProcessDomElement flag is not
		// forwarded.
		updateInlineCodeData(base, itemNode, modelNode);
	}
	
	private void updateInlineCodeData(
			XmlInstructionBase base,
			ItemNode itemNode,
			ItemNode modelNode)
			throws Exception {
		
		// Both cursors are saved because the text case moves modelNode with setCurrentTag and the
		// loop moves itemNode.
		modelNode.pushState();
		itemNode.pushState();
		// Space separators are handled differently while inline code is read; the flag is set back
		// to true at the end whatever it was on entry.
		itemNode.ignoreSpaceSeperator(false);
		
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
			
			case 2196: // inline_image
				updateInlineImage(itemNode, modelNode);
				break;
		
			case 4003: // #text
				//Set TextModel for Instruction Data
				if(modelNode.setCurrentTag("inlinecodemodel")) {
					// setCurrentTag has placed modelNode on the inlinecodemodel element, and each
					// code text run gets a TextModel built from it; without that element the
					// method throws.
					TextModel tmInlineCode = new TextModel(modelNode);
					TextData inlineCodeText = new TextData(this, itemNode, modelNode);
					inlineCodeText.setInstructModel(tmInlineCode);
					addItemData(inlineCodeText);
				}
				else {
					throw new Exception(" Node Not Found inlinecodemodel");
				}
				break;				
			case 2745: // formatted_text
				// Formatted runs inside code are appended to this instance; they do not get the
				// inlinecodemodel font override that updateFormattedText applies when asked.
				addFormattedTextRun(itemNode, modelNode);
				break;
			}
			doContinue = itemNode.setToNext();
		}
		
		itemNode.ignoreSpaceSeperator(true);
		itemNode.popState();
		modelNode.popState();
	}
	
	public void updateInlineVariable(
				ItemNode itemNode,
				ItemNode modelNode)
				throws Exception {
			
		itemNode.pushState();
		modelNode.pushState();

		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
				
			case 4003: // #text
				// The text run is built before the model lookup; if inlinevariablemodel is missing
				// the exception is thrown and the run is not added.
				TextData inlineVariableText = new TextData(this, itemNode, modelNode);
				if(modelNode.setCurrentTag("inlinevariablemodel")) {
					inlineVariableText.setInstructModel(new TextModel(modelNode));
					addItemData(inlineVariableText);
				}
				else {
					throw new Exception(" Node Not Found inlinevariablemodel");
				}
				break;
				
			case 2704: // say_as
				addItemData(new SayAsElement(1116, this, itemNode));
				break;
				
			case 2706: // voice_emphasis
				XmlVoiceInstructionBase voiceEmp = 
					new XmlVoiceInstructionBase(this,1117);
				
				voiceEmp.updateVoiceEmphasisData(itemNode);
				
				// Voice emphasis inside a variable is added without any text model change.
				addItemData(voiceEmp);
				break;
			}
			doContinue = itemNode.setToNext();
		}
		
		itemNode.popState();
		modelNode.popState();
	}

	/**
	 * Same walk as the overload above, but text runs go to the given TextRowData; a null row only
	 * logs a warning and drops the run.
	 */
	public void updateInlineVariable(
			ItemNode itemNode,
			ItemNode modelNode, TextRowData tRowData)
			throws Exception {
		
		itemNode.pushState();
		modelNode.pushState();
 
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
				
			case 4003: // #text
				TextData inlineVariableText = new TextData(this, itemNode, modelNode);
				if(modelNode.setCurrentTag("inlinevariablemodel")) {
					inlineVariableText.setInstructModel(new TextModel(modelNode));
					if(tRowData != null) {
						tRowData.addData(inlineVariableText);
					}else {
						logger.warn(this.getClass().getName() + "\tTextRowData is not initialized");
					}
				}
				else {
					throw new Exception(" Node Not Found inlinevariablemodel");
				}
				break;
				
			case 2704: // say_as
				// Say-as and voice emphasis are not supported in a TextRowData, so they are logged
				// and skipped.
				logger.warn(this.getClass().getName() + "\tDont know how to handle for TextRowData ");
				break;
				
			case 2706: // voice_emphasis
				logger.warn(this.getClass().getName() + "\tDont know how to handle for TextRowData ");
				break;
			}
			doContinue = itemNode.setToNext();
		}
		
		itemNode.popState();
		modelNode.popState();
	}
	 
	public void updateInlineImage(
			ItemNode itemNode,
			ItemNode modelNode,
			TextRowData tRowData)
			throws Exception {
		// Defaults when the attributes are absent: baseline 0, zoom level 0 and no thumbnail.
		int baseLine = 0;
		int zoomLevel = 0;
		String thumbNailSize = null;
		boolean isThumbNail = false;
		
		
		itemNode.setItemAttrib();
		
		ItemAttribute iattr = itemNode.getFirstAttribute();
		while(iattr != null) {
			switch(iattr.getTagType()) {
			case 2879: // thumbnail_size
				thumbNailSize = iattr.getStringValue();
				break;
			case 2880: // max_zoom_level
				String zoom =  iattr.getStringValue();
				
				// A value ending in x keeps just its first character before parsing, so "3x" gives
				// 3; anything that still fails to parse gives 0.
				if(zoom.endsWith("x")) {
					zoom = zoom.substring(0, 1);
				}
				try {
					zoomLevel = Integer.parseInt(zoom);	
				} catch (NumberFormatException nfe) {
					zoomLevel = 0;
				}
				
				break;
			case 4012: // baseline
				baseLine = iattr.getIntValue();
				break;
			}
			iattr = itemNode.getNextAttribute();
		}
		
		//if it is not blank then set to thumbnail as true.
		if(thumbNailSize != null && !"".equalsIgnoreCase(thumbNailSize)) {
			// Any non-empty thumbnail_size, whatever its text, makes the graphic child a thumbnail
			// instead of a regular image.
			isThumbNail = true;
		}
		
		itemNode.pushState();
		
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {

			case 4003: // #text
				TextData imageText = new TextData(this, itemNode, modelNode);
				// This text goes into the row; tRowData is used without a null check.
				tRowData.addData(imageText);
				break;
				
			case 4018: // graphic
					//This is Thumb Nail
					if(isThumbNail) { 
						// The thumbnail gets the size text, zoom level and baseline read from the
						// attributes and is marked inline.
						this.thumbnailData = new ThumbnailData(this, itemNode, modelNode);
						this.thumbnailData.setThumbnailSize(thumbNailSize);
						this.thumbnailData.setZoomlevel(zoomLevel);
						this.thumbnailData.setIsInLine(true);
						this.thumbnailData.setBaseLine(baseLine);
						
						tRowData.addData(this.thumbnailData);
					} else { //Regular Image
						this.graphicData = new GraphicData(this, itemNode, modelNode);
						graphicData.setIsInLine(true);
						graphicData.setBaseLine(baseLine);
						
						tRowData.addData(graphicData);
						// Only a regular image marks the row as holding an image entry; a
						// thumbnail does not.
						tRowData.setImageEntry(true);
					}
				break;
			}
			doContinue = itemNode.setToNext();
		}
		// Blocks waiting in blockset become children of the graphic and blockset is emptied; this
		// overload adds nothing to blockset itself, so only blocks left from earlier calls are
		// moved.
		if(this.graphicData != null) {
			this.graphicData.getInstructData().addAll(this.blockset);
			this.blockset.removeAllElements();
		}
		itemNode.popState();
	}
	
	public void updateInlineImage(
			ItemNode itemNode,
			ItemNode modelNode)
			throws Exception {
		int baseLine = 0;
		int zoomLevel = 0;
		// Credit lines from an earlier call are discarded before this image is read.
		mandCreditLines.clear();
		String thumbNailSize = null;
		boolean isThumbNail = false;
		
		itemNode.setItemAttrib();
		ItemAttribute iattr = itemNode.getFirstAttribute();
		while(iattr != null) {
			switch(iattr.getTagType()) {
			case 2879: // thumbnail_size
				thumbNailSize = iattr.getStringValue();
				break;
			case 2880: // max_zoom_level
				String zoom =  iattr.getStringValue();
				
				if(zoom.endsWith("x")) {
					zoom = zoom.substring(0, 1);
				}
				try {
					zoomLevel = Integer.parseInt(zoom);	
				} catch (NumberFormatException nfe) {
					zoomLevel = 0;
				}
				
				break;
			case 4012: // baseline
				baseLine = iattr.getIntValue();
				break;
			}
			iattr=itemNode.getNextAttribute();
		}
		
		//if it is not blank then set to thumbnail as true.
		if(thumbNailSize != null && !"".equalsIgnoreCase(thumbNailSize)) {
			isThumbNail = true;
		}
		
		itemNode.pushState();
		
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
			
			case 4003: // #text
				// Text and graphic children are added to this instance, while block children are
				// held in blockset for the graphic.
				addItemData(new TextData(this, itemNode, modelNode));
				break;
				
			case 4018: // graphic
				this.graphicData = new GraphicData(this, itemNode, modelNode);
				graphicData.setIsInLine(true);
				graphicData.setBaseLine(baseLine);
				addItemData(graphicData);
				break;

			case 2238: // explanatory_text
			{
				// Explanatory text takes the explanatory text model from the item display model
				// and is constructed with the display model's font.
				ItemDisplayModel experimentalItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				ItemFont itemFont = getItemFont();		
				if (experimentalItemDisplayModel != null && experimentalItemDisplayModel.getExplanatoryTextModel() != null &&
						experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel() != null &&
						experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel().getItemFont() != null) {
						itemFont = experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel().getItemFont();
				}
				BlockData exp = new BlockData(this, itemNode, modelNode, experimentalItemDisplayModel.getItemFont());
				exp.setInstructModel(experimentalItemDisplayModel.getExplanatoryTextModel());
				OuterSpaceModel mdl = new OuterSpaceModel();
				mdl.setVerticalLineSpacing(true);
				// A fresh OuterSpaceModel with vertical line spacing and a top spacing of 1.0
				// replaces the outer spacing on the model's box model; that box model belongs to
				// the shared explanatory text model, so the change reaches every block using it.
				mdl.setTopSpacing(1.0f);
				((BlockModel)exp.getInstructModel()).getBoxModel().setOuterSpaceModel(mdl);
				blockset.add(exp);
				break;
			}
			case 2741: // mandatory_credit_block
			{
				// The cursor is saved again so the credit-line walk inside the block can return to
				// the block element for the outer setToNext.
				itemNode.pushState();
				boolean doContinueMCL = itemNode.setToChild();
				while(doContinueMCL) {
					switch(itemNode.getTagType()) {
					case 2223: // mandatory_credit_line
						BoxModel bm = getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getBoxModel();
						// The credit-line box model font wins when it has one; otherwise the font
						// inherited through the parent chain is used.
						ItemFont itemFont = getItemFont();		
						if (bm != null && bm.getItemFont() != null ) {
							itemFont = bm.getItemFont();
						}
						BlockData title = new BlockData(this, itemNode, modelNode, itemFont);
						title.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
						// Placement 8006 sets vertical alignment type 6005 and any other placement
						// sets 6006. bm is the box model of the shared credit-line model, so the
						// setting is written there for every line that uses it.
						if(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getPlacement() == 8006){
							bm.setVerticalAlignmentType(6005);
						}
						else{
							bm.setVerticalAlignmentType(6006);
						}
						mandCreditLines.add(title);
						break;
					}
					
					doContinueMCL = itemNode.setToNext();
				}
				// After the block's lines are read, the collected lines are queued for the
				// graphic.
				blockset.addAll(mandCreditLines);
				itemNode.popState();
				break;
			}
			case 2223: // mandatory_credit_line
			{
				ItemDisplayModel tempItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				ItemFont itemFont = getItemFont();		
				if (tempItemDisplayModel != null && tempItemDisplayModel.getMandatoryCreditLineModel() != null &&
						tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel() != null &&
						tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null) {
						itemFont = tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
				}
				
				BlockData creditLine = new BlockData(this, itemNode, modelNode, itemFont);
				creditLine.setInstructModel(tempItemDisplayModel.getMandatoryCreditLineModel());
				((BlockModel)creditLine.getInstructModel()).getBoxModel().setAlignmentModel(setDefaultAlignments());
				// A credit line outside a block gets a fresh default alignment model (horizontal
				// type 6001) written onto the shared credit-line box model.
				blockset.add(creditLine);
				break;
			}
			}
			doContinue = itemNode.setToNext();
		}
	
		// Queued blocks become children of the graphic; if no graphic has been built yet on this
		// instance they wait in blockset.
		if(this.graphicData != null) {
			this.graphicData.getInstructData().addAll(blockset);
			this.blockset.removeAllElements();
		}
		itemNode.popState();
	}
	
	public void updateInlineImage(
			ItemNode itemNode,
			ItemNode modelNode,int nColumnNameCodeUnderLineType)
			throws Exception {
		// This overload reads only the baseline; thumbnail and zoom attributes are not looked at,
		// so every graphic here is a regular image.
		int baseLine = 0;
		mandCreditLines.clear();
		
		itemNode.setItemAttrib();
		ItemAttribute iattr = itemNode.getFirstAttribute();
		while(iattr != null) {
			switch(iattr.getTagType()) {
			
			case 4012: // baseline
				baseLine = iattr.getIntValue();
				break;
			}
			iattr=itemNode.getNextAttribute();
		}
		
		itemNode.pushState();
		
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {

			case 2159: // standalone_image
				// Unlike the other overloads, a standalone_image child is accepted and added as
				// its own instruction.
				addItemData(new StandAloneImage(this, itemNode, modelNode));
				break;
			
			case 4003: // #text
				addItemData(new TextData(this, itemNode, modelNode));
				break;
				
			case 4018: // graphic
				this.graphicData = new GraphicData(this, itemNode, modelNode);
				graphicData.setIsInLine(true);
				graphicData.setBaseLine(baseLine);
				// The column underline code passed by the caller is stored on the graphic.
				graphicData.setNColumnNameCodeUnderLineType(nColumnNameCodeUnderLineType);
				addItemData(graphicData);
				break;

			case 2238: // explanatory_text
			{
				ItemDisplayModel experimentalItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				ItemFont itemFont = getItemFont();		
				if (experimentalItemDisplayModel != null && experimentalItemDisplayModel.getExplanatoryTextModel() != null &&
						experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel() != null &&
						experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel().getItemFont() != null) {
						itemFont = experimentalItemDisplayModel.getExplanatoryTextModel().getBoxModel().getItemFont();
				}
				BlockData exp = new BlockData(this, itemNode, modelNode, experimentalItemDisplayModel.getItemFont());
				exp.setInstructModel(experimentalItemDisplayModel.getExplanatoryTextModel());
				OuterSpaceModel mdl = new OuterSpaceModel();
				mdl.setVerticalLineSpacing(true);
				mdl.setTopSpacing(1.0f);
				((BlockModel)exp.getInstructModel()).getBoxModel().setOuterSpaceModel(mdl);
				blockset.add(exp);
				break;
			}
			case 2741: // mandatory_credit_block
			{
				itemNode.pushState();
				boolean doContinueMCL = itemNode.setToChild();
				while(doContinueMCL) {
					switch(itemNode.getTagType()) {
					case 2223: // mandatory_credit_line
						BoxModel bm = getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getBoxModel();
						ItemFont itemFont = getItemFont();		
						if (bm != null && bm.getItemFont() != null ) {
							itemFont = bm.getItemFont();
						}
						BlockData title = new BlockData(this, itemNode, modelNode, itemFont);
						title.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
						if(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getPlacement() == 8006){
							bm.setVerticalAlignmentType(6005);
						}
						else{
							bm.setVerticalAlignmentType(6006);
						}
						mandCreditLines.add(title);
						break;
					}
					
					doContinueMCL = itemNode.setToNext();
				}
				blockset.addAll(mandCreditLines);
				itemNode.popState();
				break;
			}
			case 2223: // mandatory_credit_line
			{
				ItemDisplayModel tempItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				ItemFont itemFont = getItemFont();		
				if (tempItemDisplayModel != null && tempItemDisplayModel.getMandatoryCreditLineModel() != null &&
						tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel() != null &&
						tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null) {
						itemFont = tempItemDisplayModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
				}
				
				BlockData creditLine = new BlockData(this, itemNode, modelNode, itemFont);
				creditLine.setInstructModel(tempItemDisplayModel.getMandatoryCreditLineModel());
				((BlockModel)creditLine.getInstructModel()).getBoxModel().setAlignmentModel(setDefaultAlignments());
				blockset.add(creditLine);
				break;
			}
			}
			doContinue = itemNode.setToNext();
		}
	
		if(this.graphicData != null) {
			this.graphicData.getInstructData().addAll(blockset);
			this.blockset.removeAllElements();
		}
		itemNode.popState();
	}

	public void updateInlineImage(
			XmlInstructionBase base,
			ItemNode itemNode,
			ItemNode modelNode)
			throws Exception {
		// Text and graphic children go to base rather than this instance, while blocks still
		// collect in this instance's blockset and attach to this instance's graphicData.
		int baseLine = 0;
		mandCreditLines.clear();
		
		itemNode.setItemAttrib();
		ItemAttribute iattr = itemNode.getFirstAttribute();
		while(iattr != null) {
			switch(iattr.getTagType()) {
			case 4012: // baseline
				baseLine = iattr.getIntValue();
				break;
			}
			iattr=itemNode.getNextAttribute();
		}
		
		itemNode.pushState();
		
		boolean doContinue = itemNode.setToChild();
		
		while(doContinue) {
			switch(itemNode.getTagType()) {
			
			case 2223: // mandatory_credit_line
			{
				ItemDisplayModel titleItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				// Credit lines here use the display model's own font, and no placement-based
				// vertical alignment is applied.
				BlockData creditLine = new BlockData(this, itemNode, modelNode, titleItemDisplayModel.getItemFont()); 				
				creditLine.setInstructModel(titleItemDisplayModel.getMandatoryCreditLineModel());
				((BlockModel)creditLine.getInstructModel()).getBoxModel().setAlignmentModel(setDefaultAlignments());
				blockset.add(creditLine);
				break;
			}
			
			case 4003: // #text
				base.addItemData(new TextData(this, itemNode, modelNode));
				break;
				
			case 4018: // graphic
				this.graphicData = new GraphicData(this, itemNode, modelNode);
				graphicData.setIsInLine(true);
				graphicData.setBaseLine(baseLine);
				base.addItemData(graphicData);
				break;

			case 2238: // explanatory_text
			{
				ItemDisplayModel expItemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
				BlockData exp = new BlockData(
							this,
							itemNode,
							modelNode,
							expItemDisplayModel.getItemFont());
				exp.setInstructModel(expItemDisplayModel.getExplanatoryTextModel());
				OuterSpaceModel mdls = new OuterSpaceModel();
				mdls.setVerticalLineSpacing(true);
				mdls.setTopSpacing(1.0f);
				BoxModel bms = ((BlockModel)exp.getInstructModel()).getBoxModel();
				bms.setOuterSpaceModel(mdls);
				// Explanatory text in this overload also gets the default left-type horizontal
				// alignment from setDefaultAlignments, which the other overloads do not set.
				bms.setAlignmentModel(this.setDefaultAlignments());
				blockset.add(exp);
				break;
			}

			case 2741: // mandatory_credit_block
			{
				itemNode.pushState();
				boolean doContinueMCL = itemNode.setToChild();
				while(doContinueMCL) {
					switch(itemNode.getTagType()) {
					case 2223: // mandatory_credit_line
						BoxModel bm = getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getBoxModel();
						ItemFont itemFont = getItemFont();		
						if (bm != null && bm.getItemFont() != null ) {
							itemFont = bm.getItemFont();
						}
						BlockData title = new BlockData(this, itemNode, modelNode, itemFont);
						title.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
						if(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getPlacement() == 8006){
							bm.setVerticalAlignmentType(6005);
						}
						else{
							bm.setVerticalAlignmentType(6006);
						}
						mandCreditLines.add(title);
						break;
					}
					
					doContinueMCL = itemNode.setToNext();
				}
				blockset.addAll(mandCreditLines);
				itemNode.popState();
				break;
			}
			}
			doContinue = itemNode.setToNext();
		}
		if(this.graphicData != null) {
			this.graphicData.getInstructData().addAll(this.blockset);
			this.blockset.removeAllElements();
		}
		itemNode.popState();
	}
	
	/**
	 * Superscript and subscript text is attached to the preceding text run (task 1008 or 1097)
	 * rather than added here. A trailing placeholder (1113) is skipped. If the preceding item is
	 * neither text nor a placeholder over text, or there are no children yet, it is added
	 * directly. Only the first child of the node is read.
	 */
	public void updateScriptData(int paintTask, ItemNode dataTextNode, ItemNode modelTextNode)
    throws Exception {
		
	    // Only the first child of the script element is read, and only when it is text; any other
	    // first child, or none, adds nothing.
	    TextData mtx;
	    Vector v;
	    dataTextNode.pushState();
	    if (dataTextNode.setToChild()) {
	      switch (dataTextNode.getTagType()) {
	        case 4003: // #text
	          mtx = new TextData(this, dataTextNode, modelTextNode);
	          mtx.setInstructionTask(paintTask);
	          // attach the script text to the preceding text, skipping a trailing placeholder
	          if (getInstructData().size() > 0) {
	        	  v= getInstructData();
	            XmlInstructionBase b =
	              ((XmlInstructionBase) v.get(v.size() - 1));
	            // Example: children [text 1008, placeholder 1113] make the script text a child of
	            // the text run at index size-2. With [placeholder] alone, or a placeholder after
	            // something other than task 1008 or 1097, the script text is added to this
	            // instance instead.
	            if (b.getInstructionTask() == 1113) {
	              if (v.size() > 1) {
	                b = ((XmlInstructionBase) v.get(v.size() - 2));
	                if (b.getInstructionTask() == 1008
	                  || b.getInstructionTask() == 1097) {
	                  b.addItemData(mtx);
	                  // Index size-2 is the same node as b, so the script text's parent is the
	                  // text run that now holds it.
	                  mtx.setParent(getInstructData().get(getInstructData().size() - 2));
	                }
	                else {
	                  addItemData(mtx);
	                }
	              }
	              else {
	                addItemData(mtx);
	              }
	            }
	            else if (b.getInstructionTask() == 1008
	              || b.getInstructionTask() == 1097) {
	              b.addItemData(mtx);
	              // The script text becomes a child of the preceding run and its parent is changed
	              // to that run, so inherited font and color lookups go through the run rather
	              // than this instance.
	              mtx.setParent(b);
	            }
	            else {
	              addItemData(mtx);
	            }
	          }
	          else {
	            addItemData(mtx);
	          }
	          break;
	      }
	    }

	    dataTextNode.popState();
	  }

	public AlignmentModel setDefaultAlignments(){
		// A new AlignmentModel is built on each call, so callers that store and later change it do
		// not affect one another.
		AlignmentModel amcl = new AlignmentModel();
		HorizontalAlignment ai = new HorizontalAlignment();
		ai.setAlignmentType(6001);
		amcl.setHorizontalAlignment(ai);
		return amcl;
	}

	
	public boolean hasSceneData() {
		return this.bHasSceneData;
	}

	public void setHasSceneData(boolean value) {
		this.bHasSceneData = value;
	}

	public ItemDataManager getItemDataManager() {
		// Climbs the parent chain to the first node constructed with a manager; null means no
		// ancestor has one, and many methods here call through the result without checking.
		if(idm != null) {
			return idm;
		}
		else if(getParent() != null){
			return getParent().getItemDataManager();
		}
		
		return null;
	}
	
	public ParagraphModel getDefaultParagraphModel() throws Exception {
		ParagraphModel para = null;
		// Each link is checked, so a missing manager, info model or display model gives null
		// rather than an exception.
		if(getItemDataManager() != null &&
				getItemDataManager().getInfoModel() != null 
				&& getItemDataManager().getInfoModel().getItemDisplayModel() != null) {
			para = getItemDataManager().getInfoModel().getItemDisplayModel().getDefaultParagraphModel();
		}
		
		return para;
	}

	/**
	 * Reads a space element's attributes into nspaceSize, nUnits and brkspace, each reset to its
	 * default first. brkspace is true only for value tag 4004 ("yes").
	 */
	public void updateSpaceAttributes(ItemNode itemNode){
		// Resetting first means a space element without size, units or nonbreakspace gets 0, 17001
		// and false rather than the values of the previous space.
		brkspace =false;
		nspaceSize = 0;
		nUnits = 17001;
	    itemNode.setItemAttrib();
	    ItemAttribute iattr = itemNode.getFirstAttribute();
	    
	    while(iattr!=null) {
	      switch(iattr.getTagType()){
	        case 2690: // size
	          nspaceSize = iattr.getIntValue();
	        break;
	        case 2691: // units
	          // Only a pixels value changes the units; any other value keeps 17001.
	          if(iattr.getValueTagType()== 2692){ // pixels
	            nUnits =17006;
	          }
	        break;
	        case 2694: // nonbreakspace
	          // Any value other than tag 4004 ("yes") leaves the space breakable.
	          brkspace = (iattr.getValueTagType()== 4004)?true:false;
	        break;
	        default:
	        break;
	      }
	      iattr = itemNode.getNextAttribute();
	    }
	  }

	public String getBookMarkString() {
		return bookMarkString;
	}

	public void setBookMarkString(String bookmarkString) {
		this.bookMarkString = bookmarkString;
	}

  public boolean isLeaderPrepTime() {
    return isLeaderPrepTime;
  }
  
  /**
   * Reads one formatted_text run into a TextData with its own TextModel and adds it to the given
   * row instead of this instance; when isInlineCode is true the inline code model's font name
   * replaces the family chosen by the attributes.
   */
  protected void updateFormattedText( 
          ItemNode formattedTextNode, 
          ItemNode textModelNode, boolean isInlineCode,TextRowData data)
          throws Exception {
    
      this.isFormattedTextUnderlined = false;
      this.isFormattedTextHighlighted = false;
      this.fontStyle = 0;
      this.faceName = null;
      
      // Unlike the inline image readers, setItemAttrib is not called here before the attributes
      // are read.
      ItemAttribute attr = formattedTextNode.getFirstAttribute();
  
      // fontStyle: 1 = bold, 2 = italic, 3 = bold italic
      while(attr != null) {
        switch(attr.getTagType()) {
          case 2746: // text_decoration
            // Only the exact value "underline", in any letter case, turns underlining on; other
            // decorations are ignored.
            if(!attr.getStringValue().equalsIgnoreCase("")
                && attr.getStringValue().equalsIgnoreCase("underline")) {
              this.isFormattedTextUnderlined = true;
            }
            break;
          case 2747: // font_style
            switch(attr.getValueTagType()) {
              case 3155: // italic
                // Example: font_style italic then font_weight bold gives 2 + 1 = 3 with both
                // inherit flags false, so the run is bold and italic. font_style normal alone
                // leaves fontStyle at 0, which sets bInheritStyle back to true at once, so it
                // behaves like no style attribute.
                fontStyle += 2;
                bInheritStyle = false;
                break;
              case 3444: // normal
                fontStyle += 0;
                bInheritStyle = false;
                break;
              default:
                break;
            }
            // This test looks at the running sum, so after a bold weight has already made
            // fontStyle 1, a normal style keeps bInheritStyle false.
            if(fontStyle == 0) {
            	bInheritStyle = true;
            }
            break;
          case 2748: // font_weight
            switch(attr.getValueTagType()) {
              case 3153: // bold
                fontStyle += 1;
                bInheritWeight = false;
                break;
              case 3444: // normal
                fontStyle += 0;
                bInheritWeight = false;
                break;
              default:
                break;
            }
            if(fontStyle == 0) {
            	bInheritWeight = true;
            }
            break;
          case 2810: // font_family
            switch(attr.getValueTagType()) {
              case 2812: // monospace
                // The three generic families map to fixed face names; any other family value
                // leaves faceName null and the face name taken from the text.
                this.faceName = "Courier";
                bInheritName = false;
                break;
              case 2813: // sans-serif
                this.faceName = "Arial";
                bInheritName = false;
                break;
              case 2814: // serif
            	this.faceName = "Times New Roman";
                bInheritName = false;
                break;
              default:
                break;
            }
            break;
          case 2811: // highlight
              // Only value 4004 ("yes") turns highlighting on.
              if(attr.getValueTagType() == 4004) 
                this.isFormattedTextHighlighted = true;
              break;
          default:
              break;
        }
        attr = formattedTextNode.getNextAttribute();
      }
      formattedTextNode.pushState();
      // The TextData below is built from the first child of the formatted_text element; the result
      // of setToChild is not checked.
      formattedTextNode.setToChild();
      TextData formattedData = new TextData(this, formattedTextNode, textModelNode);
      TextModel model = new TextModel(textModelNode);
      // Set the selected font
      ItemFont font = new ItemFont(formattedData.getItemFont().getFontName(), formattedData.getItemFont().getStyle(), formattedData.getItemFont().getSize());
      model.setItemFont(font);
     
      // If font name is inherit then set inheritfacename attribute to true
      if (model.getItemFont().getFontName() == null) {
        // When the text has no face name, the family attribute is not applied at all; the font
        // stays marked to inherit its face.
        model.getItemFont().setInheritFaceName(true);
      }
      
      // Else if face name is one of Courier, Times New Roman or Arial 
      else if (this.faceName != null) { 
        model.getItemFont().setFontName(faceName);
        model.getItemFont().setInheritFaceName(false);
      }
      
      if(model.getItemFont().getSize() == -1) {
    	  // A size of -1 means no size of its own, so the size is inherited.
    	  model.getItemFont().setInheritSize(true);
      }
      
      if(bInheritStyle) {
        // Inherited style copies the italic flag already in the copied font; otherwise italic is
        // only ever turned on, for fontStyle 2 or 3, and never turned off here.
        model.getItemFont().setFontItalic(font.isItalic());
      }
      else {
        if(fontStyle == 2 || fontStyle == 3) {
          model.getItemFont().setFontItalic(true);
        }
      }
      if(bInheritWeight) {
        // Weight works the same way: fontStyle 1 or 3 turns bold on, and a normal weight leaves
        // the copied value unchanged.
        model.getItemFont().setFontBold(font.isBold());
      }
      else {
        if(fontStyle == 1 || fontStyle == 3) {
          model.getItemFont().setFontBold(true);
        }
     }
      if(this.isFormattedTextUnderlined) {
        // Underlined runs get underline model 13002; highlighted runs get a light gray background.
        model.setUnderLineModel(new UnderLineModel(13002));
      }
      if(this.isFormattedTextHighlighted) {
        model.setBackColor(Color.LIGHT_GRAY); 
      }
      if(isInlineCode) {
    	  // The model node is moved to inlinecodemodel to read its font name; without that element
    	  // the method throws before the run is added.
    	  if(!textModelNode.setCurrentTag("inlinecodemodel")) {
    		  throw new Exception(" Node Not Found inlinecodemodel");
    	  }
          ItemFont codeFont = new TextModel(textModelNode).getItemFont();
          model.getItemFont().setFontName(codeFont.getFontName());
          model.getItemFont().setInheritFaceName(false);
      }
      formattedData.setInstructModel(model); 
      // A null row only logs a warning and the run is dropped.
      if(data != null) {
    	  data.addData(formattedData);
      }else {
    	  logger.warn(this.getClass().getName() + "\tTextRowData is not initialized");
      }
      formattedTextNode.popState();
  }

  /**
   * Same attribute handling as updateFormattedText, without the inline code option, but the
   * finished run is added to this instance through addItemData.
   */
  private void addFormattedTextRun(
      ItemNode formattedTextNode, 
      ItemNode textModelNode)
      throws Exception {
    
    this.isFormattedTextUnderlined = false;
    this.isFormattedTextHighlighted = false;
    this.fontStyle = 0;
    this.faceName = null;
    
    ItemAttribute attr = formattedTextNode.getFirstAttribute();

    // fontStyle: 1 = bold, 2 = italic, 3 = bold italic
    while(attr != null) {
      switch(attr.getTagType()) {
        case 2746: // text_decoration
          if(!attr.getStringValue().equalsIgnoreCase("")
              && attr.getStringValue().equalsIgnoreCase("underline")) {
            this.isFormattedTextUnderlined = true;
          }
          break;
        case 2747: // font_style
          switch(attr.getValueTagType()) {
            case 3155: // italic
              fontStyle += 2;
              bInheritStyle = false;
              break;
            case 3444: // normal
              fontStyle += 0;
              bInheritStyle = false;
              break;
            default:
              break;
          }
          if(fontStyle == 0) {
          	bInheritStyle = true;
          }
          break;
        case 2748: // font_weight
          switch(attr.getValueTagType()) {
            case 3153: // bold
              fontStyle += 1;
              bInheritWeight = false;
              break;
            case 3444: // normal
              fontStyle += 0;
              bInheritWeight = false;
              break;
            default:
              break;
          }
          if(fontStyle == 0) {
          	bInheritWeight = true;
          }
          break;
        case 2810: // font_family
          switch(attr.getValueTagType()) {
            case 2812: // monospace
              this.faceName = "Courier";
              bInheritName = false;
              break;
            case 2813: // sans-serif
              this.faceName = "Arial";
              bInheritName = false;
              break;
            case 2814: // serif
              this.faceName = "Times New Roman";
              bInheritName = false;
              break;
            default:
              break;
          }
          break; 
          
        case 2811: // highlight
            if(attr.getValueTagType() == 4004) 
              this.isFormattedTextHighlighted = true;
            break;
        default:
            break;
      }
      attr = formattedTextNode.getNextAttribute();
    }

    formattedTextNode.pushState();
    formattedTextNode.setToChild();
    TextData data = new TextData(this, formattedTextNode, textModelNode);
    TextModel model = new TextModel(textModelNode);
    // Set the selected font
    ItemFont font = new ItemFont(data.getItemFont().getFontName(), data.getItemFont().getStyle(), data.getItemFont().getSize());
    model.setItemFont(font);
    
     // If font name is inherit then set inheritfacename attribute to true
    if (model.getItemFont().getFontName() == null) {
      model.getItemFont().setInheritFaceName(true);
    }
    
    // Else if face name is one of Courier, Times New Roman or Arial 
    else if (this.faceName != null) { 
      model.getItemFont().setFontName(faceName);
      model.getItemFont().setInheritFaceName(false);
    }
    
    if(model.getItemFont().getSize() == -1) {
  	  model.getItemFont().setInheritSize(true);
    }
    
    if(bInheritStyle) {
      model.getItemFont().setFontItalic(font.isItalic());
    }
    else {
      if(fontStyle == 2 || fontStyle == 3) {
        model.getItemFont().setFontItalic(true);
      }
    }
    if(bInheritWeight) {
      model.getItemFont().setFontBold(font.isBold());
    }
    else {
      if(fontStyle == 1 || fontStyle == 3) {
        model.getItemFont().setFontBold(true);
      }
   }
    if(this.isFormattedTextUnderlined) {
      model.setUnderLineModel(new UnderLineModel(13002));  
    }
    if(this.isFormattedTextHighlighted) {
      model.setBackColor(Color.LIGHT_GRAY); 
    }
    
    data.setInstructModel(model); 
    addItemData(data);
    formattedTextNode.popState();
  }

/**
 * The base version reports 0 and its setter ignores the value.
 */
public int getDropdownID() {
	return 0;
}

public void setDropdowID(int drpdwnId) {
	
}

/**
 * These three getters report the values from the last updateSpaceAttributes call, or the field
 * defaults if none has run.
 */
public int getNspaceSize() {
	return nspaceSize;
}

public int getnUnits() {
	return nUnits;
}

public boolean isBrkspace() {
	return brkspace;
}

/**
 * Read and written only through this pair; nothing else in this class sets it.
 */
public boolean isUntimedMultimedia() {
	return untimedMultimedia;
}

public void setUntimedMultimedia(boolean untimedMultimedia) {
	this.untimedMultimedia = untimedMultimedia;
}

}
