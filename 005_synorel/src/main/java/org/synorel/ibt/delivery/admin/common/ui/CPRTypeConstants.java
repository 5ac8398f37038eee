/*
 * Defines a closed set of incident report types as static instances, each pairing a display
 * description with a numeric type code and a CPRCategoryConstants category. The constructor is
 * private, so the static fields below are the only instances that can exist, and callers compare
 * or pick among them directly. Declarations are grouped by category rather than ordered by code,
 * so the codes run out of sequence. getTypeCode and getCategory read the two extra values back,
 * and toString returns the superclass name so a constant displays as text.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import org.synorel.ibt.delivery.admin.common.cpr.CPRCategoryConstants;
import org.synorel.util.classutil.ConstantObject;

public class CPRTypeConstants extends ConstantObject
{
	/**
	 * Numeric code carried with each type. It is independent of declaration order: for example,
	 * THEFT_OR_VANDALISM is declared late but carries code 1.
	 */
	private int typeCode;
	/**
	 * Category this type falls under, fixed at construction and read through getCategory.
	 */
	private CPRCategoryConstants category;

	/**
	 * Candidate behaviour types. The blocks that follow hold technical problems, process issues,
	 * facility problems and the catch-all type, and each block passes its own category.
	 */
	public static final CPRTypeConstants EXAMINEE_MISCONDUCT = new CPRTypeConstants("Examinee Misconduct", 2, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants COMPLAIN_ABOUT_TEST_QUESTION = new CPRTypeConstants("Complaint About Test Question", 3, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants LATE_FROM_BREAK = new CPRTypeConstants("Late from Break", 13, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants EXAMINEE_LEAVES_BEFORE_FINISHING  = new CPRTypeConstants("Examinee Leaves Before Finishing", 14, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants EXAMINEE_ERROR = new CPRTypeConstants("Examinee Error", 15, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants LATE_ARRIVAL_AND_UNABLE_TO_TAKE_EXAMINATION = new CPRTypeConstants("Late Arrival And Unable to Take Examination", 17, CPRCategoryConstants.CANDIDATE_BEHAVIOR);
	public static final CPRTypeConstants CANDIDATE_TEST_TERMINATED = new CPRTypeConstants("Candidate Test Terminated", 29, CPRCategoryConstants.CANDIDATE_BEHAVIOR);

	/**
	 * Technical problem types, with codes 4, 5, 10 and 11.
	 */
	public static final CPRTypeConstants EQUIPMENT_FAILURE = new CPRTypeConstants("Equipment Failure", 4, CPRCategoryConstants.TECHNICAL_PROBLEMS);
	public static final CPRTypeConstants SOFTWARE_PROBLEMS = new CPRTypeConstants("Software Problems", 5, CPRCategoryConstants.TECHNICAL_PROBLEMS);
	public static final CPRTypeConstants IMAGE_CAPTURE_FAILURE = new CPRTypeConstants("Image Capture Failure", 10, CPRCategoryConstants.TECHNICAL_PROBLEMS);
	public static final CPRTypeConstants VIDEO_AUDIO_OPERATIONS = new CPRTypeConstants("Video/Audio Operations", 11, CPRCategoryConstants.TECHNICAL_PROBLEMS);

	/**
	 * Process issue types, spanning codes 7 to 9, 12, 17 and 20 to 28.
	 */
	public static final CPRTypeConstants UNACCEPTABLE_ID = new CPRTypeConstants("Unacceptable ID", 7, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants EXPIRED_AUTHORIZATION_TO_TEST = new CPRTypeConstants("Expired Authorization to Test", 8, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants NO_AUTHORIZATION_TO_TEST = new CPRTypeConstants("No Authorization to Test", 9, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants ADMINISTRATIVE_ERROR = new CPRTypeConstants("Administrative Error", 12, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants LATE_ARRIVAL = new CPRTypeConstants("Late Arrival and Unable to Take Examination", 17, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants CANDIDATE_WITH_SPECIAL_NEEDS = new CPRTypeConstants("Candidate with Special Needs", 20, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants ADDRESS_CHANGE = new CPRTypeConstants("Address Change", 21, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants DEMO_TEST_DELIVERY = new CPRTypeConstants("Demo Test Delivery", 22, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants NAME_CHANGE = new CPRTypeConstants("Name Change", 23, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants CANDIDATE_RESET = new CPRTypeConstants("Candidate Reset", 24, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants TIME_ADJUSTMENT = new CPRTypeConstants("Time Adjustment", 25, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants WORKSTATION_REASSIGNMENT = new CPRTypeConstants("Workstation Reassignment", 26, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants SCORE_REPORT_REPRINT = new CPRTypeConstants("Score Report Reprint", 27, CPRCategoryConstants.PROCESS_ISSUES_STEPS);
	public static final CPRTypeConstants CANDIDATE_TEST_PAUSED = new CPRTypeConstants("Candidate Test Paused", 28, CPRCategoryConstants.PROCESS_ISSUES_STEPS);

	/**
	 * Facility problem types, with codes 1, 6 and 18.
	 */
	public static final CPRTypeConstants THEFT_OR_VANDALISM = new CPRTypeConstants("Theft or Vandalism", 1, CPRCategoryConstants.FACILITY_PROBLEMS);
	public static final CPRTypeConstants POWER_OUTAGE = new CPRTypeConstants("Power Outage", 6, CPRCategoryConstants.FACILITY_PROBLEMS);
	public static final CPRTypeConstants ENVIRONMENTAL_PROBLEM = new CPRTypeConstants("Environmental Problem", 18, CPRCategoryConstants.FACILITY_PROBLEMS);

	/**
	 * Catch-all type with code 19, paired with the category of the same constant name.
	 */
	public static final CPRTypeConstants OTHER = new CPRTypeConstants("Other", 19, CPRCategoryConstants.OTHER);

// -------------------------------------------------------------------------
	private CPRTypeConstants(String cprTypeDesc, int typeCode, CPRCategoryConstants category)
	{
		// The description goes to the ConstantObject constructor, and toString later returns
		// getName from that superclass rather than building text here.
		super(cprTypeDesc);
		// Both extra fields are set once here and have no setters, so a constant's code and
		// category never change after class initialisation.
		this.typeCode = typeCode;
		this.category = category;
	}
// -------------------------------------------------------------------------
	public int getTypeCode() { return typeCode; }
// -------------------------------------------------------------------------
	public CPRCategoryConstants getCategory() { return category; }
// -------------------------------------------------------------------------
	public String toString() { return getName(); }
}
