package org.synorel.ibt.resultscollector.collector.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.synorel.ibt.resultscollector.collector.ResultCollectorServiceSingleton;
import org.synorel.ibt.resultscollector.common.ServiceStatus;

/**
 * Shows the state of the local results collector, refreshed every few seconds.
 */
public class ResultsCollectorStatusPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JLabel statusLabel = new JLabel("Results collector: not started");
	private ResultCollectorServiceSingleton resultsCollector;
	private final Timer timer = new Timer(3000, e -> refresh());

	public ResultsCollectorStatusPanel() {
		super(new BorderLayout());
		add(statusLabel, BorderLayout.CENTER);
	}

	public void setResultsCollector(ResultCollectorServiceSingleton resultsCollector) {
		this.resultsCollector = resultsCollector;
		refresh();
		timer.start();
	}

	private void refresh() {
		if (resultsCollector != null) {
			ServiceStatus status = resultsCollector.getStatus();
			statusLabel.setText("Results collector: " + status.getPendingCount() + " result(s) to upload"
					+ (status.isUploadAllowed() ? "" : " (upload not allowed)"));
		}
	}

	public void shutdown() {
		timer.stop();
	}
}
