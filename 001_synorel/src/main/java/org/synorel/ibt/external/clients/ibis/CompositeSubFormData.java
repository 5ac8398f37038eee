package org.synorel.ibt.external.clients.ibis;

import java.io.Serializable;

/**
 * The composite admin data in the form the admin data service of the IBIS client takes (for reposting).
 */
public class CompositeSubFormData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String subFormCode;
	private CompositeWeightData[] compositeWeightData;

	public String getSubFormCode() {
		return subFormCode;
	}

	public void setSubFormCode(String subFormCode) {
		this.subFormCode = subFormCode;
	}

	public CompositeWeightData[] getCompositeWeightData() {
		return compositeWeightData;
	}

	public void setCompositeWeightData(CompositeWeightData[] compositeWeightData) {
		this.compositeWeightData = compositeWeightData;
	}
}
