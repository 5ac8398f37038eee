package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Used to tell CacheProxy that the user has authorized to exit the current
 * administration
 * 
 */
public class UnlockAdminCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private String adminCode;
	private static final long serialVersionUID = -1070244737359512678L;

	/********************************************
	 * Methods
	 ********************************************/
	/**
	 * Constructor
	 * @param adminCode
	 *            - Administration code
	 */
	public UnlockAdminCommand(String adminCode) {
		super();
		this.adminCode = adminCode;
	}

	/**
	 * @return the adminCode
	 */
	public String getAdminCode() {
		return adminCode;
	}

	/**
	 * Has no effect. The receiver uses adminCode to decide which administration to unlock.
	 */
	@Override
	public void execute() {
		// Not used
	}
}
