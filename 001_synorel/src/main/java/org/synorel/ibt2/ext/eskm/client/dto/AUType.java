package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class AUType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<AUType.AU> aU;

	public List<AUType.AU> getAU() {
		if (aU == null) {
			aU = new ArrayList<>();
		}
		return aU;
	}

	public void setAU(List<AUType.AU> aU) {
		this.aU = aU;
	}

	/** An assembler unit (AU) delivered in the section. */
	public static class AU implements Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String auGroupId;
		private String sectionNo;
		private String deliveryStepNo;
		private String auDeliverySequenceNo;
		private String auSelectionSequenceNo;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAuGroupId() {
			return auGroupId;
		}

		public void setAuGroupId(String auGroupId) {
			this.auGroupId = auGroupId;
		}

		public String getSectionNo() {
			return sectionNo;
		}

		public void setSectionNo(String sectionNo) {
			this.sectionNo = sectionNo;
		}

		public String getDeliveryStepNo() {
			return deliveryStepNo;
		}

		public void setDeliveryStepNo(String deliveryStepNo) {
			this.deliveryStepNo = deliveryStepNo;
		}

		public String getAuDeliverySequenceNo() {
			return auDeliverySequenceNo;
		}

		public void setAuDeliverySequenceNo(String auDeliverySequenceNo) {
			this.auDeliverySequenceNo = auDeliverySequenceNo;
		}

		public String getAuSelectionSequenceNo() {
			return auSelectionSequenceNo;
		}

		public void setAuSelectionSequenceNo(String auSelectionSequenceNo) {
			this.auSelectionSequenceNo = auSelectionSequenceNo;
		}
	}
}
