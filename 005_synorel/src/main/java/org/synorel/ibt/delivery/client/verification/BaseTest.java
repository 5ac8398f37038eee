/*
 * Provides an abstract Swing panel for one verification test: a description pane and a status pane
 * share one column, and a bottom row puts a Run Test button between two panels that subclasses can
 * fill. Pressing the button shows the frame's glass pane and starts a background thread. That
 * thread calls runTestTemplate, which runs the subclass's runTest and then stores its results and
 * a finished flag. Subclasses report through setStatus and appendStatus and end with pass or fail,
 * which add the verdict, recolor the text and may upload logs. Until a run stores results,
 * getResults returns the subclass's default failed results.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public abstract class BaseTest extends JPanel implements ActionListener {
	// @formatter:off
	private static final Logger LOG = LoggerFactory.getLogger(BaseTest.class);
	/**
	 * Each status line is logged with this prefix, so a test's status lines can be picked out of
	 * the log.
	 */
	private static final String LOG_PREFIX_TEST_STATUS = "VToolCheckStatus: ";

	/**
	 * Holds the whole status text built up so far; each update replaces the pane's text with it.
	 * It is written on the test thread and read on the dispatch thread.
	 */
	private String testStatus = "";
	private JTextPane statusArea;
	private JTextPane descArea = new JTextPane();
	/**
	 * Atomic because runTestTemplate sets it on the test thread while other threads can read it
	 * through isFinished.
	 */
	private final AtomicBoolean _isFinished = new AtomicBoolean(false);
	private final Progress _dumpProgress;
	private final boolean _isDumpOnSucces;
	private final VerificationTool.OpMode _opMode;
	private final CandidateKey _candidateKey;
	/**
	 * These are the left and right cells of the bottom row, returned by getPanelLeft and getPanel
	 * so subclasses can put controls beside the run button.
	 */
	private final JPanel pnlRuntimeControlsLeft;
	private final JPanel pnlRuntimeControls;
	final CandidateKey getCandidateKey() {
		return _candidateKey;
	}

	JPanel getPanelLeft() {
		return pnlRuntimeControlsLeft;
	}

	JPanel getPanel() {
		return pnlRuntimeControls;
	}

	private Color passColor = Color.green;

	public Color getPassColor() {
		return passColor;
	}

	public void setPassColor(final Color passColor) {
		this.passColor = passColor;
	}

	private Color failColor = Color.red;

	/**
	 * Stays null until a run stores results; getResults covers that case with the default failed
	 * results.
	 */
	private Result[] mostRecentResults;

	public Color getFailColor() {
		return failColor;
	}

	public void setFailColor(final Color failColor) {
		this.failColor = failColor;
	}

	public static final class Result {
		private final String checkId;
		private final boolean passed;
		private final String message;

		public Result(final String checkId, final boolean passed,
			final String message) {
			super();
			this.checkId = checkId;
			this.passed = passed;
			this.message = message;
		}

		public String getCheckID() {
			return checkId;
		}

		public boolean isPassed() {
			return passed;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return "checkid=" + checkId + ";passed=" + passed + ";msg="
				+ message;
		}

		/**
		 * Returns true for an empty array; a null element would throw NullPointerException.
		 */
		public static boolean isAllResultsPassed(final Result[] rslts) {
			for (final Result rslt : rslts) {
				if (!rslt.isPassed()) {
					return false;
				}
			}

			return true;
		}

		/**
		 * A placeholder result for a check that never ran; it counts as failed.
		 */
		static Result notRunResult(final String checkId) {
			return new Result(checkId, false, "Did not run");
		}
	}
	// @formatter:on

	public BaseTest() throws Exception {
		// Always throws, so every test must be built with the full constructor.
		throw new Exception(
			"Invalid construction of Test for Verification Tool");
	}

	public BaseTest(final String title, final String description,
		final Progress dumpProgress, final boolean dumpOnSucces,
		final VerificationTool.OpMode opMode, final CandidateKey candidateKey) {
		super(new BorderLayout());
		this._dumpProgress = dumpProgress;
		this._isDumpOnSucces = dumpOnSucces;
		this._opMode = opMode;
		this._candidateKey = candidateKey;

		final String defStatusText = "This test has not been run.";
		final String buttonText = "Run Test";
		JScrollPane descPane;
		final JScrollPane statusPane;
		final JButton runButton;
		JPanel buttonPanel;
		JPanel customPanel;

		// GridLayout(0, 1) stacks the description and status sections in one column with equal
		// heights.
		final JPanel panel = new JPanel(new GridLayout(0, 1));

		// Description area
		descArea.setText(description);
		descArea.setEditable(false);
		// Moves the caret to the start so the description opens scrolled to the top.
		descArea.setCaretPosition(0);
		descPane = new JScrollPane(descArea);

		// Status update area
		statusArea = new JTextPane();
		statusArea.setText(defStatusText);
		statusArea.setEditable(false);
		statusPane = new JScrollPane(statusArea);

		// Add Test Description area to Panel
		customPanel = new JPanel(new BorderLayout());
		customPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), title,
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION, new Font(getFont().getName(),
				Font.BOLD, 12), Color.black));
		customPanel.add(descPane);
		panel.add(customPanel);

		// add Status pane to panel
		customPanel = new JPanel(new BorderLayout());
		customPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "Test Results",
			TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION, new Font(getFont().getName(),
				Font.BOLD, 12), Color.black));
		customPanel.add(statusPane);
		panel.add(customPanel);

		add(panel, BorderLayout.CENTER);

		// Create a button and add listener
		runButton = new JButton(buttonText);
		runButton.addActionListener(this);

		// Add Run button
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(runButton);
		pnlRuntimeControlsLeft = new JPanel();
		pnlRuntimeControls = new JPanel();
		// Add a panel for orientation
		final JPanel controlsPanel = new JPanel(new GridLayout(0, 3));
		controlsPanel.add(pnlRuntimeControlsLeft);
		controlsPanel.add(buttonPanel);
		controlsPanel.add(pnlRuntimeControls);

		add(controlsPanel, BorderLayout.SOUTH);

		// Set colors
		descArea.setBackground(controlsPanel.getBackground());
		// The status text starts in the fail color on black; the run thread switches it to the
		// pass color when a test starts.
		statusArea.setBackground(Color.black);
		statusArea.setForeground(getFailColor());
	}

	protected abstract Result[] getDefaultFailedResults();

	private void setResults(final Result[] inMostRecentResults) {
		this.mostRecentResults = inMostRecentResults;
	}

	Result[] getResults() {
		// A test that has never finished a run reports its default failed results, so it counts as
		// failed.
		return mostRecentResults != null ? mostRecentResults
			: getDefaultFailedResults();
	}

	private void setFinished(final boolean inIsFinished) {
		this._isFinished.set(inIsFinished);
	}

	boolean isFinished() {
		return _isFinished.get();
	}

	protected VerificationTool.OpMode getMode() {
		return _opMode;
	}

	private boolean isDumpOnSucces() {
		return _isDumpOnSucces;
	}

	final Progress getDumpProgress() {
		return _dumpProgress;
	}

	final void setStatus(final String stat) {
		// Replaces the text built up so far; for example, the "Running test" message clears the
		// previous run's log. The trailing newline makes the next appendStatus start on a new
		// line.
		this.testStatus = stat + "\n";
		LOG.info(LOG_PREFIX_TEST_STATUS + stat);

		updateStatusText();
		return;
	}

	private void updateStatusText() {
		GUIUtil.runOnDispatchThread(new Runnable() {
			@Override
			public void run() {
				statusArea.setText(testStatus);
				// Puts the caret at the end so the scroll pane follows the newest line.
				statusArea.setCaretPosition(statusArea.getText().length());
			}
		});
	}

	final String getStatusAreaText() {
		return statusArea.getText();
	}

	final void appendStatus(final String text) {
		// Example: with "A\n" stored, appending "B" gives "A\nB\n", and the whole string is sent
		// to the pane again.
		testStatus += text + "\n";
		LOG.info(LOG_PREFIX_TEST_STATUS + text);

		updateStatusText();
	}

	protected void updateDescText(final String text) {
		descArea.setText(text);
	}

	final void pass() {
		appendStatus("\n\nTest PASSED");
		setStatusAreaForegroundColor(getPassColor());

		// A passing test is uploaded only when the constructor was given dumpOnSucces as true.
		if (isDumpOnSucces()) {
			doDump(false);
		}
	}

	final void fail() {
		appendStatus("\n\nTest FAILED");
		setStatusAreaForegroundColor(getFailColor());

		// Failures are dumped regardless of the dump-on-success setting.
		doDump(true);
	}

	final void setStatusAreaForegroundColor(final Color inColor) {
		GUIUtil.runOnDispatchThread(new Runnable() {

			@Override
			public void run() {
				statusArea.setForeground(inColor);
			}
		});
	}

	void doDump(final boolean inIsFailed) {
		// Nothing is uploaded, pass or fail, unless the application properties turn on upload on
		// verification.
		if (AppCentral.getProperties().uploadOnVerification()) {
			final Progress progress = getDumpProgress();

			if (progress != null) {
				progress.setMessage("Uploading debug information.");
			}

			try {
				final File[] logFiles;
				final Payload.Type payloadType;

				if (inIsFailed) {
					// A failed test's payload also carries a screen capture, while a passing test
					// sends only the log files.
					logFiles = Dumper.getLogFilesAndScreenCap(null);
					payloadType = Payload.Type.FAILED_VERIFICATION;
				} else {
					logFiles = Dumper.getLogFiles();
					payloadType = Payload.Type.INFO_VERIFICATION;
				}

				Dumper.flush(Payload.create(payloadType, logFiles,
					getCandidateKey()), progress);
			} catch (CollectorException ex) {
				LOG.warn("Problem during dump.", ex);
			}
		}
	}

	void doShowPre(final int i) {
		try {
			// The Thread object is never started; it serves only as a Runnable that runs on the
			// dispatch thread while the caller waits. Checked exceptions are rethrown as
			// RuntimeException.
			GUIUtil.runOnDispatchThreadAndWait(new Thread(
				"doShowPre()-test: " + i) {
				@Override
				public void run() {
					showPreImpl();
				}
			});
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * A hook for subclasses to show things before the test; by default it does nothing.
	 */
	void showPreImpl() {
		return;
	}

	void doShowPost(final int i) {
		try {
			GUIUtil.runOnDispatchThreadAndWait(new Thread(
				"doShowPost()-test: " + i) {
				@Override
				public void run() {
					showPostImpl();
				}
			});
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	void showPostImpl() {
		return;
	}

	public abstract Result[] runTest();

	/**
	 * Runs the test and records its results; called when the "Run Test" button
	 * is pressed.
	 */
	public final void runTestTemplate() {
		// The flag is cleared before runTest and set only after the results are stored. If runTest
		// throws, the old results stay and the flag remains false.
		setFinished(false);

		final Result[] rslts = runTest();

		setResults(rslts);
		setFinished(true);
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final BaseTest svf = this;
		final JButton btn = (JButton) event.getSource();
		// The panel must sit in a JFrame, because that frame's glass pane is used as the busy
		// indicator.
		final JFrame parFrame = (JFrame) SwingUtilities.windowForComponent(btn);
		final Component spinComp = parFrame.getGlassPane();

		spinComp.setVisible(true);
		setStatus("Running " + "test, please wait ..." + " \n");
		LOG.info("Active test is {}", svf.getClass().getSimpleName());

		// The test runs on its own thread, so the dispatch thread stays free to paint and to show
		// dialogs the test waits on.
		final Thread actionThread = new Thread("RunTestActionThread") {
			@Override
			public void run() {
				setStatusAreaForegroundColor(getPassColor());

				try {
					runTestTemplate();
				} finally {
					// Hides the glass pane even when the test throws, so the window does not stay
					// blocked.
					spinComp.setVisible(false);
				}

				return;
			}
		};

		try {
			// start returns at once, so actionPerformed does not wait for the test to finish.
			actionThread.start();
		} catch (Throwable t) {
			LOG.warn("Exception Ignored while running test", t);
		}

		return;
	}
}
