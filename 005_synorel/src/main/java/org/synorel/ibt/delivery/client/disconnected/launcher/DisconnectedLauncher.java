/*
 * Top-level launcher window that switches between a roster view and a launch-parameters view using
 * a CardLayout. initializeGUI fetches the roster from the launch service and builds both cards, so
 * it must run before either display method; until then their fields are null. Closing the window
 * reports shutdown to the listener.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import org.synorel.ibt.delivery.client.disconnected.DisconnectedLauncherAbstract;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisconnectedLauncher extends DisconnectedLauncherAbstract {
	private static final Logger logger = LoggerFactory.getLogger(DisconnectedLauncher.class);

	private CardLayout cardLayout;
	private JPanel jPanelCardPanel;
	private RosterPanel jPanelRoster;
	private LaunchParamsPanel jPanelLaunchParams;

	public DisconnectedLauncher(DisconnectedLaunchService launchService, final DisconnectedLauncherListener listener) {
		super(launchService, listener);

		setTitle("IBT Disconnected Mode Launch - Site Code " + getSiteCode());
		setSize(new Dimension(780, 500));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 780x500 window; on a 1920x1080 screen this gives the position (570,
		// 290).
		setLocation((screenSize.width - 780) / 2, (screenSize.height - 500) / 2);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				listener.launcherShuttingDown();
			}
		});
	}

	void displayRosterPanel() {
		cardLayout.show(jPanelCardPanel, jPanelRoster.getName());
		validate();
	}

	void displayLaunchParamsPanel(DisconnectedLaunchCandData candidate) {
		// The data is loaded before the card is shown, so the panel never appears with the
		// previous candidate's values.
		jPanelLaunchParams.loadNewdata(candidate);
		cardLayout.show(jPanelCardPanel, jPanelLaunchParams.getName());
		validate();
	}

	/**
	 * The keep-alive timer is stopped before dispose, so no timeout or ping fires against a closed
	 * launcher. The listener is told last: its owner disposes the launcher too, from its own
	 * thread, and a dispose queued while this one runs would be dropped with the window's events.
	 */
	void launchCandidate() {
		getKeepAliveTimer().stop();
		dispose();
		getListener().launchCandidate();
	}

	@Override
	public void initializeGUI() throws Exception {
		jPanelCardPanel = new JPanel();
		cardLayout = new CardLayout();
		jPanelCardPanel.setLayout(cardLayout);

		// If the roster fetch throws, the exception leaves initializeGUI before any card has been
		// added.
		DisconnectedLaunchCandData[] roster = getLaunchService().getRoster();
		for (DisconnectedLaunchCandData candidate : roster) {
			logger.info("Roster entry: Appointment->{}, Package->{}, isPkgLoaded->{}", new Object[] { candidate.getCandId(), candidate.getPkgCode(), candidate.isPkgLoaded() });
		}
		jPanelRoster = new RosterPanel(this, roster);
		// The component name doubles as the CardLayout key, so it must be set before add and
		// reused by the display methods.
		jPanelRoster.setName("jPanelRoster");
		jPanelCardPanel.add(jPanelRoster, jPanelRoster.getName());

		jPanelLaunchParams = new LaunchParamsPanel(this);
		jPanelLaunchParams.setName("jPanelLaunchParams");
		jPanelCardPanel.add(jPanelLaunchParams, jPanelLaunchParams.getName());

		add(jPanelCardPanel);
		validate();
	}
}
