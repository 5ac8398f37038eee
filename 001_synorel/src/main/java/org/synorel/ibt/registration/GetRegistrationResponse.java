package org.synorel.ibt.registration;

/**
 * The response to a request for a registration.
 */
public class GetRegistrationResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private RegData regData;
	private ExtraRegData extraRegData;

	public RegData getRegData() {
		return regData;
	}

	public void setRegData(RegData regData) {
		this.regData = regData;
	}

	public ExtraRegData getExtraRegData() {
		return extraRegData;
	}

	public void setExtraRegData(ExtraRegData extraRegData) {
		this.extraRegData = extraRegData;
	}
}
