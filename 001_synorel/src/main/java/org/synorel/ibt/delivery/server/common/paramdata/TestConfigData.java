package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The test configuration of one admin (or form blocking admin): its delivery weights and, for form blocking, the period it applies to.
 */
public class TestConfigData implements Serializable {
	private static final long serialVersionUID = 526281921163961641L;

	private String adminCode;
	private List<DeliveryWeight> deliveryWeights = new ArrayList<DeliveryWeight>();
	private long formBlockStartDate;
	private long formBlockEndDate;

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public List<DeliveryWeight> getDeliveryWeights() {
		return deliveryWeights;
	}

	public void setDeliveryWeights(List<DeliveryWeight> deliveryWeights) {
		this.deliveryWeights = deliveryWeights;
	}

	public long getFormBlockStartDate() {
		return formBlockStartDate;
	}

	public void setFormBlockStartDate(long formBlockStartDate) {
		this.formBlockStartDate = formBlockStartDate;
	}

	public long getFormBlockEndDate() {
		return formBlockEndDate;
	}

	public void setFormBlockEndDate(long formBlockEndDate) {
		this.formBlockEndDate = formBlockEndDate;
	}

	/**
	 * @return the time of the newest delivery weight row, 0 without rows
	 */
	public long getUpdateTime() {
		long time = 0;
		for (DeliveryWeight data : deliveryWeights) {
			if (data.getCreateTimestamp() != null && data.getCreateTimestamp().getTime() > time) {
				time = data.getCreateTimestamp().getTime();
			}
		}
		return time;
	}

	/**
	 * @return true if a delivery weight is given for the default constraint "000"
	 */
	public boolean isDefaultConstraint() {
		for (DeliveryWeight data : deliveryWeights) {
			if ("000".equals(data.getConstraint())) {
				return true;
			}
		}
		return false;
	}
}
