package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Used to indicate that the local CP has file(s) pending for upload
 * 
 */
public class UploadLogCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private static final long serialVersionUID = -8079648157855283637L;

	/********************************************
	 * Methods
	 ********************************************/
	/**
	 * Constructor
	 * 
	 */
	public UploadLogCommand() {
		// The command has no fields, so its type alone signals that uploads are pending.
		super();
	}

	/**
	 * Has no effect; the receiver handles the upload.
	 */
	@Override
	public void execute() {
		// Not used
	}
}
