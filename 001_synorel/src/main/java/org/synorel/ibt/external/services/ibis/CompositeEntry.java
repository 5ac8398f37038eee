package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CompositeEntry.
 */
public class CompositeEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CompositeSubFormData> compositeSubFormData;
	private boolean deliveryPackageID;
	private String packageName;
	private String packageStatus;

	public List<CompositeSubFormData> getCompositeSubFormData() {
		if (compositeSubFormData == null) {
			compositeSubFormData = new ArrayList<>();
		}
		return compositeSubFormData;
	}

	public void setCompositeSubFormData(List<CompositeSubFormData> compositeSubFormData) {
		this.compositeSubFormData = compositeSubFormData;
	}

	public boolean getDeliveryPackageID() {
		return deliveryPackageID;
	}

	public void setDeliveryPackageID(boolean deliveryPackageID) {
		this.deliveryPackageID = deliveryPackageID;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}
}
