/*
 * Callbacks for the launcher's two exits: candidate launch and window closing.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

public interface DisconnectedLauncherListener {
	void launchCandidate();
	void launcherShuttingDown();
}
