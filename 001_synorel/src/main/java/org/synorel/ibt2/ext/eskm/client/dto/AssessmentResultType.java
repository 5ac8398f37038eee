package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class AssessmentResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<SectionResultType> sectionResult;
	private String asiTitle;
	private String identRef;

	public List<SectionResultType> getSectionResult() {
		if (sectionResult == null) {
			sectionResult = new ArrayList<>();
		}
		return sectionResult;
	}

	public void setSectionResult(List<SectionResultType> sectionResult) {
		this.sectionResult = sectionResult;
	}

	public String getAsiTitle() {
		return asiTitle;
	}

	public void setAsiTitle(String asiTitle) {
		this.asiTitle = asiTitle;
	}

	public String getIdentRef() {
		return identRef;
	}

	public void setIdentRef(String identRef) {
		this.identRef = identRef;
	}
}
