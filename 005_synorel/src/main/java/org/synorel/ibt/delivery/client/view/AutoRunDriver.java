package org.synorel.ibt.delivery.client.view;

import java.awt.Frame;
import java.lang.reflect.Method;

import javax.swing.JFrame;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoRunDriver implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(AutoRunDriver.class);

	@Override
	public void run() {
		try {

			// The driver class is loaded by name so that it is only required when auto-run is in
			// use; any failure is caught below.
			Class<?> c = Class.forName("org.synorel.ibt.UTestClientTester");
			Object o = c.newInstance();
			Method m;
			// Dismiss the initial candidate confirmation screen
			m = c.getMethod("dismissCandidateConfirmation");
			// A null or false result stops the auto-run before the driver is started.
			Boolean b = (Boolean) m.invoke(o, (Object[]) null);
			if (!b.booleanValue()) {
				log.error("Autorun STOP:unable to dismiss Candidate Confirmation screen.");
				return;
			}

			m = c.getMethod("runDriver", new Class[] { javax.swing.JFrame.class,
					boolean.class });
			// Wait up to a minute for the item view and its display to be available
			long startTime = System.currentTimeMillis();
			boolean waitedForInit = false;
			long MAX_WAIT_TIME_IN_MILLISECONDS = 60000;
			// The loop polls once a second for up to 60000 ms until the item view and its display
			// exist; if they never appear, the driver is not started.
			while ((System.currentTimeMillis() - startTime) < MAX_WAIT_TIME_IN_MILLISECONDS) {
				Thread.sleep(1000);
				if ((AppCentral.getItemView() != null)
						&& (AppCentral.getItemView().getItemDisplay() != null)) {
					waitedForInit = true;
					break;
				}
			}

			// Find this window's JFrame
			JFrame parentWindow = null;
			Frame[] allFrames = JFrame.getFrames();
			// If several frames have this title, the last one wins; if none matches, null is
			// passed to the driver.
			for (int i = 0; i < allFrames.length; i++) {
				if (allFrames[i].getTitle().equals("IBT Client")) {
					parentWindow = (JFrame) allFrames[i];
				}
			}
			if (waitedForInit) {
				// verify that full auto mode is fast.  if so, call the method with Boolean.TRUE, 
				// otherwise call the method with Boolean.FALSE
				boolean useFast = "fast".equals(ClientProperties.getInstance().getFullAutoMode());
				Boolean useFastObj = (useFast ? Boolean.TRUE : Boolean.FALSE);
				if (useFast) {
					// Tell AudioUtil to use fast playback
					System.setProperty("org.synorel.iset.audio.AudioUtil.ForceFastPlayback", "true");
				}
				log.info("Starting auto test driver...");
	            m.invoke(o, new Object[] { parentWindow, useFastObj });
			} else {
				log.warn("Cannot start auto test driver.");
			}

		} catch (Throwable t) {
			log.error("Exception running auto test driver:", t);
		}
	}

}
