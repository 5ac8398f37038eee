/*
 * Error type that every DisconnectedLaunchService method declares beside IOException, built from a
 * message and an optional cause.
 */
package org.synorel.ibt.delivery.common.disconnected;

import org.synorel.ibt.cf.common.CFAppException;

public class DisconnectedLaunchException extends CFAppException {

		public DisconnectedLaunchException(String message, Throwable cause) {
			super(message, cause);
			
		}
		
		public DisconnectedLaunchException(String message) {
			super(message);
		}
}
