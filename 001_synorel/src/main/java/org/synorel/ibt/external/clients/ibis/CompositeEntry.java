package org.synorel.ibt.external.clients.ibis;

import java.io.Serializable;

/**
 * The composite admin data in the form the admin data service of the IBIS client takes (for reposting).
 */
public class CompositeEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private String packageName;
	private String deliveryPackageID;
	private String packageStatus;
	private CompositeSubFormData[] compositeSubFormData;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDeliveryPackageID() {
		return deliveryPackageID;
	}

	public void setDeliveryPackageID(String deliveryPackageID) {
		this.deliveryPackageID = deliveryPackageID;
	}

	public String getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}

	public CompositeSubFormData[] getCompositeSubFormData() {
		return compositeSubFormData;
	}

	public void setCompositeSubFormData(CompositeSubFormData[] compositeSubFormData) {
		this.compositeSubFormData = compositeSubFormData;
	}
}
