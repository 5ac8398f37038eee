/*
 * Pairs a delivery template id with a selection weight.
 */
package org.synorel.mst.cache;

import java.io.Serializable;

/**
 * Weighted reference to a delivery template by its id.
 */
public class DeliveryTemplateWeighted implements WeightedIF, Serializable {
	private static final long serialVersionUID = -3799869123712728819L;
	private String delTempId;
	private double weight;
	
	/**
	 * Both constructors set the weight to 1, so a template keeps weight 1 until setWeight changes
	 * it.
	 */
	public DeliveryTemplateWeighted() {
		this.weight = 1;
	}
	
	public DeliveryTemplateWeighted(String delTempId) {
		this.weight = 1;
		this.delTempId = delTempId;
	}
	
	public String getDeliveryTemplateId() {
		return delTempId;
	}
	
	public void setDeliveryTemplateId(String delTempId) {
		this.delTempId = delTempId;
	}

	public double getWeight() {
		return weight;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	
}
