package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A package of a composite admin data submission: its name, its delivery package, its status and the
 * weights of its sub forms.
 */
public class CompositeEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private String packageName;
	private String deliveryPackageID;
	private String packageStatus;
	private List<CompositeSubFormData> compositeSubFormData;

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

	public List<CompositeSubFormData> getCompositeSubFormData() {
		if (compositeSubFormData == null) {
			compositeSubFormData = new ArrayList<>();
		}
		return compositeSubFormData;
	}

	public void setCompositeSubFormData(List<CompositeSubFormData> compositeSubFormData) {
		this.compositeSubFormData = compositeSubFormData;
	}

	public org.synorel.ibt.external.clients.ibis.CompositeEntry convertIBISFormat() {
		org.synorel.ibt.external.clients.ibis.CompositeEntry ibisData = new org.synorel.ibt.external.clients.ibis.CompositeEntry();
		ibisData.setPackageName(packageName);
		ibisData.setDeliveryPackageID(deliveryPackageID);
		ibisData.setPackageStatus(packageStatus);
		org.synorel.ibt.external.clients.ibis.CompositeSubFormData[] subForms = new org.synorel.ibt.external.clients.ibis.CompositeSubFormData[getCompositeSubFormData().size()];
		for (int i = 0; i < subForms.length; i++) {
			subForms[i] = compositeSubFormData.get(i).convertIBISFormat();
		}
		ibisData.setCompositeSubFormData(subForms);
		return ibisData;
	}

}
