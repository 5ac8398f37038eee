/*
 * Typed constants for CPR categories, each a ConstantObject carrying a display name. The private
 * constructor limits instances to those declared here. CATEGORYCONSTANTS lists five of the
 * category names in a fixed order. getCategoryCodes builds a two-level map: category name to a map
 * of CPRTypeConstants names and their type codes. Both the array and the map read the constants
 * through getName, which ties them to the static fields above them.
 */
package org.synorel.ibt.delivery.admin.common.cpr;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.ui.CPRTypeConstants;
import org.synorel.util.classutil.ConstantObject;

/**
 *  Constants for the various category of CPRs
 * 
 */
public class
	CPRCategoryConstants
	extends
		ConstantObject
{
	/**
	 * Each constant's name is the key used in both CATEGORYCONSTANTS and getCategoryCodes, so
	 * renaming one changes those keys.
	 */
	public static final CPRCategoryConstants
		CANDIDATE_BEHAVIOR = new CPRCategoryConstants("Candidate Behaviour");
	
	
	
	
	public static final CPRCategoryConstants
		TECHNICAL_PROBLEMS = new CPRCategoryConstants("Technical Problems");
	


	
	public static final CPRCategoryConstants
		PROCESS_ISSUES_STEPS = new CPRCategoryConstants("Process Issues/Steps");
	
    public static final CPRCategoryConstants
        FACILITY_PROBLEMS = new CPRCategoryConstants("Facility Problems");
	
    public static final CPRCategoryConstants
        OTHER = new CPRCategoryConstants("Other");
    /**
     * Not listed in CATEGORYCONSTANTS and given no entry in getCategoryCodes, so it is reached
     * only through this field.
     */
    public static final CPRCategoryConstants
        DEMOGRAPHICS_CHANGED = new CPRCategoryConstants("Candidate Demographics Changed");
    /**
     * Static fields initialize in source order, so this array must stay below the constants it
     * reads. Moved above them, getName would run on null fields during class loading and fail. It
     * holds five names in declaration order, without DEMOGRAPHICS_CHANGED.
     */
    public static final String[] CATEGORYCONSTANTS ={
        CANDIDATE_BEHAVIOR.getName(), 
        TECHNICAL_PROBLEMS.getName(),
        PROCESS_ISSUES_STEPS.getName(),
        FACILITY_PROBLEMS.getName(),
        OTHER.getName() };
    /**
     * Builds new maps on every call, so a caller can change the result without affecting other
     * callers. The outer keys match the CATEGORYCONSTANTS names. Being HashMaps, neither level
     * keeps insertion order. If two type constants share a name, the later put replaces the
     * earlier entry within that category.
     */
    public static Map <String, Map< String,Integer>> getCategoryCodes(){
        Map<String,  Map<String,Integer>> categoryCodes = new HashMap<String, Map<String,Integer>>();
        // Reassigned to a fresh HashMap before each category is filled. Reusing one map would make
        // every category share, and keep adding to, the same entries.
        Map <String,Integer> codes = null;
        
        codes = new HashMap<String, Integer>();
        codes.put( CPRTypeConstants.EXAMINEE_MISCONDUCT.getName(),
                CPRTypeConstants.EXAMINEE_MISCONDUCT.getTypeCode());
        
        codes.put( CPRTypeConstants.COMPLAIN_ABOUT_TEST_QUESTION.getName(),
                CPRTypeConstants.COMPLAIN_ABOUT_TEST_QUESTION.getTypeCode());
        
        codes.put( CPRTypeConstants.LATE_FROM_BREAK.getName(),
                CPRTypeConstants.LATE_FROM_BREAK.getTypeCode());
        
        codes.put( CPRTypeConstants.EXAMINEE_LEAVES_BEFORE_FINISHING.getName(),
                CPRTypeConstants.EXAMINEE_LEAVES_BEFORE_FINISHING.getTypeCode());
        
        codes.put( CPRTypeConstants.EXAMINEE_ERROR.getName(),
                CPRTypeConstants.EXAMINEE_ERROR.getTypeCode());
        
        // LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION is also added under Process Issues/Steps
        // below. Looking up its category from its name alone therefore does not give a single
        // answer.
        codes.put( CPRTypeConstants.LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION.getName(),
                CPRTypeConstants.LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION.getTypeCode());
        
        codes.put( CPRTypeConstants.CANDIDATE_TEST_TERMINATED.getName(),
                CPRTypeConstants.CANDIDATE_TEST_TERMINATED.getTypeCode());
        
        // Candidate Behaviour gets seven type entries.
        categoryCodes.put(CANDIDATE_BEHAVIOR.getName(), codes);
        
        codes = new HashMap<String, Integer>();
        codes.put( CPRTypeConstants.EQUIPMENT_FAILURE.getName(),
                CPRTypeConstants.EQUIPMENT_FAILURE.getTypeCode());
        
        codes.put( CPRTypeConstants.SOFTWARE_PROBLEMS.getName(),
                CPRTypeConstants.SOFTWARE_PROBLEMS.getTypeCode());
        
        codes.put( CPRTypeConstants.IMAGE_CAPTURE_FAILURE.getName(),
                CPRTypeConstants.IMAGE_CAPTURE_FAILURE.getTypeCode());
        
        codes.put( CPRTypeConstants.VIDEO_AUDIO_OPERATIONS.getName(),
                CPRTypeConstants.VIDEO_AUDIO_OPERATIONS.getTypeCode());
        
        // Technical Problems gets four type entries.
        categoryCodes.put(TECHNICAL_PROBLEMS.getName(), codes);
        
        codes = new HashMap<String, Integer>();
        codes.put( CPRTypeConstants.UNACCEPTABLE_ID.getName(),
                CPRTypeConstants.UNACCEPTABLE_ID.getTypeCode());
        
        codes.put( CPRTypeConstants.EXPIRED_AUTHORIZATION_TO_TEST.getName(),
                CPRTypeConstants.EXPIRED_AUTHORIZATION_TO_TEST.getTypeCode());
        
        codes.put( CPRTypeConstants.NO_AUTHORIZATION_TO_TEST.getName(),
                CPRTypeConstants.NO_AUTHORIZATION_TO_TEST.getTypeCode());
        
        codes.put( CPRTypeConstants.ADMINISTRATIVE_ERROR.getName(),
                CPRTypeConstants.ADMINISTRATIVE_ERROR.getTypeCode());
        
        // Second placement of the late-arrival type, under Process Issues/Steps.
        codes.put( CPRTypeConstants.LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION.getName(),
                CPRTypeConstants.LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION.getTypeCode());
        
        codes.put( CPRTypeConstants.CANDIDATE_WITH_SPECIAL_NEEDS.getName(),
                CPRTypeConstants.CANDIDATE_WITH_SPECIAL_NEEDS.getTypeCode());
        
        codes.put( CPRTypeConstants.ADDRESS_CHANGE.getName(),
                CPRTypeConstants.ADDRESS_CHANGE.getTypeCode());
        
        codes.put( CPRTypeConstants.DEMO_TEST_DELIVERY.getName(),
                CPRTypeConstants.DEMO_TEST_DELIVERY.getTypeCode());
        
        codes.put( CPRTypeConstants.NAME_CHANGE.getName(),
                CPRTypeConstants.NAME_CHANGE.getTypeCode());
        
        codes.put( CPRTypeConstants.CANDIDATE_RESET.getName(),
                CPRTypeConstants.CANDIDATE_RESET.getTypeCode());
        
        codes.put( CPRTypeConstants.TIME_ADJUSTMENT.getName(),
                CPRTypeConstants.TIME_ADJUSTMENT.getTypeCode());
        
        codes.put( CPRTypeConstants.WORKSTATION_REASSIGNMENT.getName(),
                CPRTypeConstants.WORKSTATION_REASSIGNMENT.getTypeCode());
        
        codes.put( CPRTypeConstants.SCORE_REPORT_REPRINT.getName(),
                CPRTypeConstants.SCORE_REPORT_REPRINT.getTypeCode());
        
        codes.put( CPRTypeConstants.CANDIDATE_TEST_PAUSED.getName(),
                CPRTypeConstants.CANDIDATE_TEST_PAUSED.getTypeCode());
        
        // Process Issues/Steps gets fourteen type entries, the most of any category.
        categoryCodes.put(PROCESS_ISSUES_STEPS.getName(), codes);
        
        codes = new HashMap<String, Integer>();
        codes.put( CPRTypeConstants.THEFT_OR_VANDALISM.getName(),
                CPRTypeConstants.THEFT_OR_VANDALISM.getTypeCode());
        
        codes.put( CPRTypeConstants.POWER_OUTAGE.getName(),
                CPRTypeConstants.POWER_OUTAGE.getTypeCode());
        
        codes.put( CPRTypeConstants.ENVIRONMENTAL_PROBLEM.getName(),
                CPRTypeConstants.ENVIRONMENTAL_PROBLEM.getTypeCode());
        
        // Facility Problems gets three type entries.
        categoryCodes.put(FACILITY_PROBLEMS.getName(), codes);
        codes = new HashMap<String, Integer>();
        // CPRTypeConstants.OTHER is a separate constant from this class's OTHER, despite the same
        // field name.
        codes.put( CPRTypeConstants.OTHER.getName(),
                CPRTypeConstants.OTHER.getTypeCode());
        
        // The Other category holds that single type, so every key in CATEGORYCONSTANTS has an
        // entry in the result.
        categoryCodes.put(OTHER.getName(), codes);
        return   categoryCodes;
        
    }
	
	/**
	 * Private Constructor
	 * @param name
	 */
	private 
		CPRCategoryConstants(String name) 
	{
		// ConstantObject keeps the name that getName returns.
		super(name);
	}
	
	
	
}
