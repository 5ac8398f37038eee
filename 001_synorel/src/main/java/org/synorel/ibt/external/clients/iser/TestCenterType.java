package org.synorel.ibt.external.clients.iser;

/**
 * A test center as ISER describes it.
 */
public class TestCenterType {

	/** The postal address of a test center. */
	public static class AddressType {
		private String addressLine1;
		private String addressLine2;
		private String addressLine3;
		private String addressLine4;
		private String addressLine5;
		private String city;
		private String stateProvinceCode;
		private String countryCode;
		private String postalCode;

		public String getAddressLine1() {
			return addressLine1;
		}

		public void setAddressLine1(String addressLine1) {
			this.addressLine1 = addressLine1;
		}

		public String getAddressLine2() {
			return addressLine2;
		}

		public void setAddressLine2(String addressLine2) {
			this.addressLine2 = addressLine2;
		}

		public String getAddressLine3() {
			return addressLine3;
		}

		public void setAddressLine3(String addressLine3) {
			this.addressLine3 = addressLine3;
		}

		public String getAddressLine4() {
			return addressLine4;
		}

		public void setAddressLine4(String addressLine4) {
			this.addressLine4 = addressLine4;
		}

		public String getAddressLine5() {
			return addressLine5;
		}

		public void setAddressLine5(String addressLine5) {
			this.addressLine5 = addressLine5;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getStateProvinceCode() {
			return stateProvinceCode;
		}

		public void setStateProvinceCode(String stateProvinceCode) {
			this.stateProvinceCode = stateProvinceCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}
	}

	private String eTSTestCenterCode;
	private String prometricTestCenterCode;
	private String name;
	private AddressType address;
	private String timeZone;
	private boolean interruptedFlag;
	private boolean cacheProxyServer;

	public String getETSTestCenterCode() {
		return eTSTestCenterCode;
	}

	public void setETSTestCenterCode(String eTSTestCenterCode) {
		this.eTSTestCenterCode = eTSTestCenterCode;
	}

	public String getPrometricTestCenterCode() {
		return prometricTestCenterCode;
	}

	public void setPrometricTestCenterCode(String prometricTestCenterCode) {
		this.prometricTestCenterCode = prometricTestCenterCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AddressType getAddress() {
		return address;
	}

	public void setAddress(AddressType address) {
		this.address = address;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isInterruptedFlag() {
		return interruptedFlag;
	}

	public void setInterruptedFlag(boolean interruptedFlag) {
		this.interruptedFlag = interruptedFlag;
	}

	public boolean isCacheProxyServer() {
		return cacheProxyServer;
	}

	public void setCacheProxyServer(boolean cacheProxyServer) {
		this.cacheProxyServer = cacheProxyServer;
	}
}
