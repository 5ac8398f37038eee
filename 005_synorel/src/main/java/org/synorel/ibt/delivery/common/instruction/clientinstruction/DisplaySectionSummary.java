/*
 * Carries client instruction type 1074, which holds a dismiss button, a map of score strings keyed
 * by string and a list of per-section summaries. All three are plain properties set and read by
 * callers. myToString prints the button and the scores but not the section list or the Displayable
 * base fields.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.plugin.client.SectionSummary;

import java.util.ArrayList;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.util.str.StringHelper;

@SuppressWarnings("serial")
public class DisplaySectionSummary extends Displayable {

	private ButtonAttributes dismissButton;
	/**
	 * Starts as an empty map, so getScores is non-null until setScores is passed null.
	 */
	private Map<String, String> scores = new HashMap<String, String>();

	public DisplaySectionSummary() {}

	/**
	 * @return the dismissButton
	 */
	public ButtonAttributes getDismissButton() {
		return this.dismissButton;
	}

	/**
	 * @param dismissButton the dismissButton to set
	 */
	public void setDismissButton(ButtonAttributes dismissButton) {
		this.dismissButton = dismissButton;
	}

	/**
	 * @return the scores
	 */
	public Map<String, String> getScores() {
		return this.scores;
	}

	/**
	 * @param scores the scores to set
	 */
	public void setScores(Map<String, String> scores) {
		// Stores the caller's map reference; later changes the caller makes to that map are seen
		// here.
		this.scores = scores;
	}

	public int getType() {
		return 1074;
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("\t").append("dismissButton = " + (dismissButton == null ? "null" : dismissButton.toString().replaceAll("\n", "\n\t").trim())).append("\n");
		// The score map's text is produced by StringHelper.hashToString under the label "scores".
		xmlBuffer.append("\t").append(StringHelper.hashToString("scores", scores)).append("\n");
		return xmlBuffer.toString();
	}


	/** The summary of each section. */
	private ArrayList<SectionSummary> sectionSummaryList;

    /**
     * Returns null until setSectionSummaryList is called.
     */
    public ArrayList<SectionSummary> getSectionSummaryList() {
        return sectionSummaryList;
    }

    public void setSectionSummaryList(ArrayList<SectionSummary> sectionSummaryList) {
        this.sectionSummaryList = sectionSummaryList;
    }
}
