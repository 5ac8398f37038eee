package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class ItemResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String asiTitle;
	private ExtensionItemResultType extensionItemResult;
	private String identRef;
	private OutcomesType outcomes;
	private String presented;

	public String getAsiTitle() {
		return asiTitle;
	}

	public void setAsiTitle(String asiTitle) {
		this.asiTitle = asiTitle;
	}

	public ExtensionItemResultType getExtensionItemResult() {
		return extensionItemResult;
	}

	public void setExtensionItemResult(ExtensionItemResultType extensionItemResult) {
		this.extensionItemResult = extensionItemResult;
	}

	public String getIdentRef() {
		return identRef;
	}

	public void setIdentRef(String identRef) {
		this.identRef = identRef;
	}

	public OutcomesType getOutcomes() {
		return outcomes;
	}

	public void setOutcomes(OutcomesType outcomes) {
		this.outcomes = outcomes;
	}

	public String getPresented() {
		return presented;
	}

	public void setPresented(String presented) {
		this.presented = presented;
	}
}
