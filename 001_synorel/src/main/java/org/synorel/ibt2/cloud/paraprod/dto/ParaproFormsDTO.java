package org.synorel.ibt2.cloud.paraprod.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ParaPro forms already delivered to a customer for a test code.
 */
public class ParaproFormsDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> deliveredForms;

	public List<String> getDeliveredForms() {
		if (deliveredForms == null) {
			deliveredForms = new ArrayList<>();
		}
		return deliveredForms;
	}

	public void setDeliveredForms(List<String> deliveredForms) {
		this.deliveredForms = deliveredForms;
	}
}
