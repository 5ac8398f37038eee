package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class SectionResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Object> sectionResultOrItemResult;
	private String asiTitle;
	private ExtensionSectionResultType extensionSectionResult;
	private String identRef;
	private String presented;

	public List<Object> getSectionResultOrItemResult() {
		if (sectionResultOrItemResult == null) {
			sectionResultOrItemResult = new ArrayList<>();
		}
		return sectionResultOrItemResult;
	}

	public void setSectionResultOrItemResult(List<Object> sectionResultOrItemResult) {
		this.sectionResultOrItemResult = sectionResultOrItemResult;
	}

	public String getAsiTitle() {
		return asiTitle;
	}

	public void setAsiTitle(String asiTitle) {
		this.asiTitle = asiTitle;
	}

	public ExtensionSectionResultType getExtensionSectionResult() {
		return extensionSectionResult;
	}

	public void setExtensionSectionResult(ExtensionSectionResultType extensionSectionResult) {
		this.extensionSectionResult = extensionSectionResult;
	}

	public String getIdentRef() {
		return identRef;
	}

	public void setIdentRef(String identRef) {
		this.identRef = identRef;
	}

	public String getPresented() {
		return presented;
	}

	public void setPresented(String presented) {
		this.presented = presented;
	}
}
