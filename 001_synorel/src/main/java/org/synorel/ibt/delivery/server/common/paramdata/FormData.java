package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * A form code and its order in the form mapping file.
 */
public class FormData implements Serializable {
	private static final long serialVersionUID = 532478534688256712L;

	private String form;
	private int order;

	public FormData(String form, int order) {
		this.form = form;
		this.order = order;
	}

	public String getForm() {
		return form;
	}

	public int getOrder() {
		return order;
	}
}
