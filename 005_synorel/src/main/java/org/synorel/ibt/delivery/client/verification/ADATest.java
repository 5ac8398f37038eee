package org.synorel.ibt.delivery.client.verification;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.util.gui.GUIUtil;
import org.synorel.wnative.zoomtext.ZoomTextWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A test for Special Accommodations software
 */
@SuppressWarnings({ "serial" })
final class ADATest extends BaseTest {
	private static final Logger logger = LoggerFactory.getLogger(ADATest.class);

	static final String ENABLE_SCREEN_MAG_TITLE = "Enable Screen Magnification";
	static final String SCREEN_MAG_ENABLED_TITLE = "Screen Magnification Enabled";

	public ADATest(Progress progress, VerificationTool.OpMode mode, CandidateKey key) {
		super(" Verify Special Accommodations Software ",
			"Testing accommodations, such as screen magnification, require installation of the "
				+ "Java Access Bridge and the Ai Squared ZoomText product.\n\nClick on \"Run Test\" to "
				+ "check the installation of these components.\n\n",
			progress, false, mode, key);
	}

	@Override
	protected Result[] getDefaultFailedResults() {
		// The check ids and their order must match what runTest returns for the same mode, so a
		// test that never ran reports the same slots as one that did.
		if (VerificationTool.OpMode.AUTO.equals(getMode())) {
			return new Result[] { Result.notRunResult("accessbridge"),
					Result.notRunResult("magnifyinstalled") };
		} else {
			return new Result[] { Result.notRunResult("accessbridge"),
					Result.notRunResult("magnifyinstalled"),
					Result.notRunResult("magnifyfunctional") };
		}
	}

	@Override
	public Result[] runTest() {
		// check if Java Access Bridge is installed
		final boolean accessBridgeInstalled = isAccessBridgeInstalled();

		// construct result object
		final Result accessBridgeResult = new Result("accessbridge",
				accessBridgeInstalled,
				accessBridgeInstalled ? "passed" : "Access Bridge not installed");

		// check ZoomText installation
		final boolean zoomTextInstalled = isZoomTextInstalled();

		// construct result object
		final Result zoomTextInstalledResult = new Result("magnifyinstalled",
				zoomTextInstalled, zoomTextInstalled ? "ZoomText installed"
						: "ZoomText not installed");

		// check ZoomText functionality
		Result zoomTextFunctionalResult = null;

		// The functional check pops modal dialogs and waits for a click, so it is skipped in AUTO
		// mode, where nobody may be there to answer.
		if (!VerificationTool.OpMode.AUTO.equals(getMode())) {
			final boolean zoomTextFunctional = isZoomTextFunctional();

			// construct result object
			zoomTextFunctionalResult = new Result("magnifyfunctional",
					zoomTextFunctional, zoomTextFunctional ? "ZoomText functioning"
							: "ZoomText not functioning");
		}

		// build results
		Result[] results;
		// In AUTO mode the functional result is still null, so it must stay out of the array;
		// isAllResultsPassed would throw on a null element.
		if (VerificationTool.OpMode.AUTO.equals(getMode()))
			results = new Result[] { accessBridgeResult, zoomTextInstalledResult };
		else
			results = new Result[] { accessBridgeResult, zoomTextInstalledResult,
					zoomTextFunctionalResult };

		// mark the test as passed or failed
		if (Result.isAllResultsPassed(results))
			pass();
		else
			fail();

		return results;
	}

	/**
	 * Returns true only if we successfully detect all required file components for
	 * Java Access Bridge
	 * 
	 */
	boolean isAccessBridgeInstalled() {
		// Starts true and is only cleared, so every file is still checked and reported, not just
		// the first missing one.
		boolean allFound = true;

		// No check whether Access Bridge corresponds to the proper architecture (32 or 64)
		final File javaHome = new File(System.getProperty("java.home"));

		// List of files we are required to check
		final File[] files = {
				new File(javaHome, "/lib/accessibility.properties"),
				new File(javaHome, "/lib/ext/jaccess.jar"),
				new File(javaHome, "/lib/ext/access-bridge.jar"),
				new File(javaHome, "/bin/JavaAccessBridge.DLL"),
				new File(javaHome, "/bin/JAWTAccessBridge.DLL"),
				new File(javaHome, "/bin/WindowsAccessBridge.DLL") };

		// Start checking
		appendStatus("\nPerforming check for Java Access Bridge ...");
		appendStatus("Your Java installation directory is "
				+ javaHome.getAbsolutePath());

		// Only existence is tested, not readability, size or the 32/64-bit match of the DLLs.
		for (File file : files) {
			if (file.exists()) {
				// Found it!
				appendStatus("Found required file: " + file.getAbsolutePath());
			} else {
				// Didn't find it
				appendStatus("ERROR: Missing required file: "
						+ file.getAbsolutePath());
				allFound = false;
			}
		}

		return allFound;
	}

	/**
	 * Returns true if ZoomText is installed properly. This is done by checking
	 * whether we are able to successfully start ZoomText via its API.
	 * <p>
	 * This does not verify whether ZoomText can perform its magnification
	 * capability.
	 * 
	 * @return True if we are able to successfully start ZoomText. Otherwise false.
	 */
	boolean isZoomTextInstalled() {
		appendStatus("\nPerforming check for ZoomText installation ...");

		// ZoomText will always require loading of DLL files
		if (!loadZoomText()) {
			return false;
		}

		// Successfully loads DLL files!
		// Can now proceed with using its API

		appendStatus("Attempting to start ZoomText via API");

		// ZoomText is started only to prove the API answers, and the finally stops it again
		// whatever happens to the status output.
		if (ZoomTextWrapper.startZoomText()) {
			try {
				// Wow... ZoomText is installed
				appendStatus("Successfully started ZoomText via API");
			} finally {
				appendStatus("Stopping ZoomText");
				ZoomTextWrapper.stopZoomText();
			}

			return true;
		} else {
			// Oh oh...
			appendStatus("ERROR: failed to start ZoomText via the API");
			appendStatus("Troubleshooting checklist:");
			appendStatus("(1) Verify that a supported version of ZoomText is installed");
			return false;
		}
	}

	/**
	 * Visually checks the magnifier. It does this by magnifying the screen to 2x
	 * and then asking the user to confirm that the display is magnified. Returns
	 * true only if the user confirms the magnification.
	 */
	boolean isZoomTextFunctional() {
		appendStatus("\nPerforming manual check of ZoomText functionality ...");

		// ZoomText will always require loading of DLL files
		if (!loadZoomText()) {
			return false;
		}

		// Successfully loads DLL files!
		// Can now proceed with using its API

		appendStatus("Attempting to start ZoomText via API");

		if (ZoomTextWrapper.startZoomText()) {
			// wow... ZoomText is installed

			try {
				appendStatus("Successfully started ZoomText via API");

				// Null when this panel is not in a window; the dialogs then use a default frame as
				// owner.
				final Window window = SwingUtilities.windowForComponent(this);

				// simple class to get the result back for popup confirmation
				class SelectedOptionWrapper {
					private int selectedOption;

					int getValue() {
						return selectedOption;
					}

					void setValue(int selectedOption) {
						this.selectedOption = selectedOption;
					}
				}

				final SelectedOptionWrapper selectedOption = new SelectedOptionWrapper();

				// confirm turning mag on
				GUIUtil.runOnDispatchThreadAndWait(new Runnable() {

					@Override
					public void run() {
						int option = JOptionPane
								.showConfirmDialog(
										window,
										"Click 'Ok' to enable screen magnification or 'Cancel' to abort the test",
										ENABLE_SCREEN_MAG_TITLE,
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.PLAIN_MESSAGE);

						selectedOption.setValue(option);
					}
				});

				// Closing the dialog gives CLOSED_OPTION, so it counts as a cancel just like
				// 'Cancel'.
				if (selectedOption.getValue() == JOptionPane.OK_OPTION) {
					// Go ahead and set zoom power

					appendStatus("Setting magnification to 2x");

					// 200 stands for 2x; the finally below sets 100, which is 1x.
					ZoomTextWrapper.setZoomPower(200);

					// This finally puts magnification back to 1x on every path once it was raised,
					// including an exception thrown by the second dialog.
					try {
						// confirm if display is magnified
						GUIUtil.runOnDispatchThreadAndWait(new Runnable() {

							@Override
							public void run() {
								int option = JOptionPane.showConfirmDialog(window,
										"Is the display magnified?",
										SCREEN_MAG_ENABLED_TITLE,
										JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE);

								selectedOption.setValue(option);
							}
						});

						// Any answer but 'Yes', including closing the dialog, counts as not
						// functional.
						if (selectedOption.getValue() == JOptionPane.YES_OPTION) {
							appendStatus("ZoomText is functional");
							return true;
						} else {
							appendStatus("ERROR: ZoomText is not functioning correctly: ");
							appendStatus("Troubleshooting checklist:");
							appendStatus("(1) Verify that a supported version of ZoomText is installed");
							appendStatus("(2) Verify Java Access Bridge is installed");
							return false;
						}
					} finally {
						appendStatus("Restoring magnification to 1x");

						ZoomTextWrapper.setZoomPower(100);
					}
				} else {
					appendStatus("Manual ZoomText functionality test was cancelled!");
					return false;
				}
			} catch (Exception ex) {
				appendStatus("Error: " + ex.getMessage() + "\n"
						+ Arrays.toString(ex.getStackTrace()));
				return false;
			} finally {
				// Runs after the inner finally, so zoom is put back to 1x before ZoomText stops.
				appendStatus("Stopping ZoomText");
				ZoomTextWrapper.stopZoomText();
			}
		} else {
			// Oh oh...
			appendStatus("ERROR: failed to start ZoomText via the API");
			appendStatus("Troubleshooting checklist:");
			appendStatus("(1) Verify that a supported version of ZoomText is installed");
			return false;
		}
	}

	/**
	 * Returns false for any non recoverable error we encounter when loading DLL files
	 */
	private boolean loadZoomText() {
		appendStatus("Attempting to load ZoomText DLL(s)");

		// Start checking

		Throwable loadException = null;

		// A Throwable from getLoadException itself, such as a link error while the wrapper class
		// loads, is treated the same as a reported load failure.
		try {
			loadException = ZoomTextWrapper.getLoadException();
		} catch (Throwable ex) {
			loadException = ex;
		}

		if (loadException != null) {
			// Oh bummer...
			// We are unable to load one of the DLL files
			logger.error("Severe error.", loadException);

			appendStatus("ERROR: failed to load ZoomText DLL(s), Error message: "
					+ loadException.getMessage());

			appendStatus("Troubleshooting checklist:");
			appendStatus("(1) Re-install ZoomText ");

			return false;
		} else {
			appendStatus("Successfully loaded ZoomText DLL(s)");
			return true;
		}
	}

	// Runs the panel alone with null progress, mode and key; with a null mode, getMode() is not
	// AUTO, so the manual check runs.
	public static void main(final String[] args) {
		// Built on the event thread: the status pane's styled document posts its updates there,
		// and showing the frame from main while they run deadlocks on the AWT tree lock.
		SwingUtilities.invokeLater(() -> {
			final JFrame frame = new JFrame("ADATest");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(640, 480);
			frame.add(new ADATest(null, null, null));
			frame.setVisible(true);
		});
	}
}
