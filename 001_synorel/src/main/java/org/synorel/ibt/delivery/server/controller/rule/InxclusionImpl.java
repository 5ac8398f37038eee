/*
 * Keeps inclusion and exclusion rule tables for one package, filled from cached rules and queried
 * by section and attribute. addRule looks up the cached rules for an attribute and records each
 * rule name, uppercased, against either the given section or an across-section marker. isExcluded
 * and isIncluded match an attribute case-insensitively and accept an entry that is across-section
 * or names the same section. Null and reserved attributes are ignored by adds and queries, and the
 * array forms apply the single form to each element, doing nothing for a null array.
 */
package org.synorel.ibt.delivery.server.controller.rule;

import java.util.Hashtable;
import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

public class InxclusionImpl implements InxclusionIF {
	/**
	 * Stored in place of a section Id for rules that apply in every section.
	 */
	private static final String ACROSS_SECTION = "Across Section";
	private static final long serialVersionUID = -9119824730110070270L;

	private String pkgId;

	/**
	 * Maps uppercased rule name to the section it applies in, or ACROSS_SECTION; a later addRule
	 * for the same name replaces the earlier entry.
	 */
	private Hashtable<String, String> exclusionList;
	private Hashtable<String, String> inclusionList;
	private CandidateManagerProcessIF candidateManager;

	/**
	 * A null or empty pkgId is rejected because it keys the cached rule lookup in addRule.
	 */
	public InxclusionImpl(CandidateManagerProcessIF candidateManager, String pkgId) {
		if ((pkgId == null) || pkgId.equals("")) {
			throw new CandidateProcessException("The package ID may be null or blank");
		} else {
			this.candidateManager = candidateManager;
			this.pkgId = pkgId;
			this.exclusionList = new Hashtable<String, String>();
			this.inclusionList = new Hashtable<String, String>();
			return;
		}
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.rule.InxclusionIF#isExcluded(java.lang.String,
	 *      java.lang.String)
	 */
	public boolean isExcluded(String sectionId, String attribute) {
		if (this.isPredefinedAttribute(attribute)) {
			return false;
		} else {
			// Example: after a section-scoped rule "abc" is added for S1, isExcluded("S1", "Abc")
			// is true and isExcluded("S2", "abc") is false; section Ids compare exactly.
			String id = this.exclusionList.get(attribute.toUpperCase());
			return (id != null) && ((id.equals(ACROSS_SECTION)) || (id.equals(sectionId)));
		}
	}

	public boolean isExcluded(String sectionId, String[] attribute) {
		if (attribute == null) {
			return false;
		}
		// Stops at the first excluded element; an empty array gives false.
		for (String att : attribute) {
			if (this.isExcluded(sectionId, att)) {
				return true;
			}
		}
		return false;
	}

	public boolean isIncluded(String sectionId, String attribute) {
		if (isPredefinedAttribute(attribute)) {
			return false;
		} else {
			String id = this.inclusionList.get(attribute.toUpperCase());
			return (id != null) && ((id.equals(ACROSS_SECTION)) || (id.equals(sectionId)));
		}
	}

	public boolean isIncluded(String sectionId, String[] attribute) {
		if (attribute == null) {
			return false;
		}
		// Stops at the first included element; an empty array gives false.
		for (String att : attribute) {
			if (this.isIncluded(sectionId, att)) {
				return true;
			}
		}
		return false;
	}

	public void removeInclusion(String sectionId, String[] attribute) {
		if (attribute == null) {
			return;
		}
		for (String att : attribute) {
			// Only entries for this section or across-section are removed, so a rule scoped to
			// another section stays.
			if (this.isIncluded(sectionId, att))
				this.inclusionList.remove(att.toUpperCase());
		}
	}

	public void addRule(String sectionId, String attribute) {
		if (this.isPredefinedAttribute(attribute)) {
			return;
		}

		List<InxclusionCacheData> ruleList;

		ruleList = this.candidateManager.getCacheAccess().getInxclusionRule(this.pkgId, attribute);
		// No cached rules for the attribute leaves both tables unchanged.
		if (ruleList == null) {
			return;
		}

		for (InxclusionCacheData rule : ruleList) {
			if (rule.isExclusion()) {
				// Hashtable rejects null values, so a section-scoped rule needs a non-null
				// sectionId.
				if (rule.isAcrossSection()) {
					this.exclusionList.put(rule.getRule().toUpperCase(), ACROSS_SECTION);
				} else {
					this.exclusionList.put(rule.getRule().toUpperCase(), sectionId);
				}
			} else {
				if (rule.isAcrossSection()) {
					this.inclusionList.put(rule.getRule().toUpperCase(), ACROSS_SECTION);
				} else {
					this.inclusionList.put(rule.getRule().toUpperCase(), sectionId);
				}
			}
		}
	}

	public void addRule(String sectionId, String[] attribute) {
		if (attribute == null) {
			return;
		}
		for (String att : attribute) {
			this.addRule(sectionId, att);
		}
	}

	public boolean hasExclusionRule() {
		return this.exclusionList.size() > 0;
	}

	public boolean hasInclusionRule() {
		return this.inclusionList.size() > 0;
	}

	// attributes that never take part in exclusion/inclusion rules
	private boolean isPredefinedAttribute(String attribute) {
		// Null counts as reserved, so queries with it return false. The checks are
		// case-insensitive except the ADA test, a case-sensitive substring match that skips any
		// attribute containing uppercase ADA.
		return attribute == null || attribute.equalsIgnoreCase("RANDOM") || attribute.equalsIgnoreCase("ROUND ROBIN")
				|| attribute.equalsIgnoreCase("PRETEST") || attribute.equalsIgnoreCase("SAMPLE")
				|| attribute.equalsIgnoreCase("WARMUP") || attribute.equalsIgnoreCase("SR")
				|| attribute.equalsIgnoreCase("RP") || attribute.equalsIgnoreCase("ES")
				|| attribute.equalsIgnoreCase("IM") || attribute.equalsIgnoreCase("AI")
				|| attribute.equalsIgnoreCase("DI") || attribute.equalsIgnoreCase("AI2")
				|| attribute.equalsIgnoreCase("DI2") || attribute.equalsIgnoreCase("PRXUM")
				|| attribute.equalsIgnoreCase("PRXGM") || attribute.equalsIgnoreCase("PRXCA")
				|| attribute.equalsIgnoreCase("PRXAI") || attribute.equalsIgnoreCase("PRXDI")
				|| attribute.equalsIgnoreCase("MNCHOICE") || attribute.equalsIgnoreCase("ADAGIS")
				|| attribute.equalsIgnoreCase("ACCGIS") || attribute.contains("ADA")
				|| attribute.equalsIgnoreCase("PRXBIQ") || attribute.equalsIgnoreCase("RESPCODE")
				|| attribute.equalsIgnoreCase("MORERACE");
	}
}
