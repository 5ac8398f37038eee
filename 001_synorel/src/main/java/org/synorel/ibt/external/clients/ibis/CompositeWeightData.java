package org.synorel.ibt.external.clients.ibis;

import java.io.Serializable;

/**
 * The composite admin data in the form the admin data service of the IBIS client takes (for reposting).
 */
public class CompositeWeightData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String deliveryGroupName;
	private String deliveryGroupWeight;

	public String getDeliveryGroupName() {
		return deliveryGroupName;
	}

	public void setDeliveryGroupName(String deliveryGroupName) {
		this.deliveryGroupName = deliveryGroupName;
	}

	public String getDeliveryGroupWeight() {
		return deliveryGroupWeight;
	}

	public void setDeliveryGroupWeight(String deliveryGroupWeight) {
		this.deliveryGroupWeight = deliveryGroupWeight;
	}
}
