package org.synorel.ibt2.cloud.paraprod.dto;

import java.util.ArrayList;
import java.util.List;
import java.io.Serializable;

/**
 * ParaproFormsDTO.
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
