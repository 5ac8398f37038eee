package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The score configuration of one admin as eSKM publishes it: what it is for, its delivery type
 * (linear or MST), the keys of the items and, for MST, the routing score values of each
 * delivery step.
 */
public class ScoreConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DELIVERY_TYPE_LINEAR = "LINEAR";
	public static final String DELIVERY_TYPE_MST = "MST";

	private FieldScoringTestInfo testInfo;
	private String deliveryType = DELIVERY_TYPE_LINEAR;
	private Map<String, List<String>> itemKeys = new HashMap<String, List<String>>();
	private Map<Integer, List<String>> routingScoreValues = new HashMap<Integer, List<String>>();

	public FieldScoringTestInfo getTestInfo() {
		return testInfo;
	}

	public void setTestInfo(FieldScoringTestInfo testInfo) {
		this.testInfo = testInfo;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public boolean isMST() {
		return DELIVERY_TYPE_MST.equalsIgnoreCase(deliveryType);
	}

	/** Item id to the responses that score the item correct. */
	public Map<String, List<String>> getItemKeys() {
		return itemKeys;
	}

	/** MST step number to the routing score values that step can give. */
	public Map<Integer, List<String>> getRoutingScoreValues() {
		return routingScoreValues;
	}
}
