/*
 * Form parameter names and checkType codes that the client and the servlet both use. All values
 * travel as string request parameters.
 */
package org.synorel.ibt.delivery.server.speedcheck;

public interface SpeedCheckConstants {
	public static final String PARAM_CHECK_TYPE = "checkType";

	public static final String CHECK_TYPE_CALIBRATION = "1";

	public static final String CHECK_TYPE_UPLOAD = "2";

	public static final String CHECK_TYPE_DOWNLOAD = "3";

	public static final String PARAM_CALIBRATION_TYPE = "calirbationType";

	public static final String PARAM_TIMEOUTINSEC = "timeoutInSec";

	public static final String PARAM_PAYLOAD_SIZE = "payloadSize";
}
