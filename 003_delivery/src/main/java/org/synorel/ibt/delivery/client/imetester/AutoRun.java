/*
 * Runs an unattended IME check from the command line and reports the outcome through the process
 * exit status. It loads the native library first, then reads one language argument. Next it
 * confirms that an IME exists for each locale of that language. It then opens a fresh test frame
 * for each of the language's input methods and has it type and check text. The desktop is restored
 * before the program prints SUCCESSFUL or FAILED and exits with 0 or 1.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.util.Locale;

import org.synorel.ibt.delivery.client.wnative.NativeUtils;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.util.gui.GUIUtil;

/**
 * Class to support auto run of IME validation via the command line
 * 
 */
public class AutoRun {

	/**
	 * Autorun main method
	 * 
	 * @param args
	 *            the command line args (language i.e CHINESE or JAPANESE)
	 */
	public static void main(String[] args) {

		// as a first step, load native library
		try {
			// Loaded before the arguments are read, so a load failure exits with status 1 before
			// any usage message can appear.
			NativeUtils.loadLibrary();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		// printUsage ends the process, so args[0] below is only read when exactly one argument was
		// given.
		if (args.length != 1) {
			printUsage();
		}

		ImeTestFrame.LANG lang = ImeTestFrame.LANG.fromName(args[0]);

		boolean success = false;

		if (lang.equals(ImeTestFrame.LANG.CHINESE)) {
			success = validate(ImeTestFrame.LANG.CHINESE);
		}
		else if (lang.equals(ImeTestFrame.LANG.JAPANESE)) {
			success = validate(ImeTestFrame.LANG.JAPANESE);
		}
		else {
			// Any parsed language other than CHINESE or JAPANESE ends here with status 1, and the
			// desktop restore below is skipped.
			printUsage();
		}

		// Runs for both outcomes, before the result is printed and the process exits.
		NativeUtils.restoreDesktop(false);

		if (success) {
			System.out.println("\n\nSUCCESSFUL validation of IME for language " + lang + "\n\n");
			System.exit(0);
		}
		else {
			System.out.println("\n\nFAILED validation of IME for language " + lang + "\n\n");
			System.exit(1);
		}

	}

	private static void printUsage() {
		System.out.println("Invalid command line");
		System.out.println("Command Line Args:");
		System.out.println("\t1) Language (CHINESE or JAPANESE)");
		System.exit(1);
	}

	/**
	 * Checks run in order and stop at the first failure. Chinese needs both the simplified and the
	 * traditional locale, while Japanese needs one locale. Only after those pass does the text
	 * entry run. For any other language the locale checks are skipped and the result is false.
	 * Throwables from text entry are reported and turned into false, so callers only ever see a
	 * boolean.
	 */
	public static boolean validate(ImeTestFrame.LANG lang) {

		System.out.println("Validating IMEs installed language " + lang);

		// Check that IMEs installed
		if (lang.equals(ImeTestFrame.LANG.CHINESE)) {

			boolean validated = validateLocale(Locale.SIMPLIFIED_CHINESE, "Simplified Chinese");
			if (!validated)
				return false;

			validated = validateLocale(Locale.TRADITIONAL_CHINESE, "Traditional Chinese");
			if (!validated)
				return false;
		}
		else if (lang.equals(ImeTestFrame.LANG.JAPANESE)) {
			boolean validated = validateLocale(Locale.JAPANESE, "Japanese");
			if (!validated)
				return false;
		}

		try {
			boolean validated = false;

			if (lang.equals(ImeTestFrame.LANG.CHINESE)) {
				validated = validateTextEntry(ImeTestFrame.LANG.CHINESE);
			}
			else if (lang.equals(ImeTestFrame.LANG.JAPANESE)) {
				validated = validateTextEntry(ImeTestFrame.LANG.JAPANESE);
			}
			else {
				return false;
			}

			return validated;
		}
		catch (Throwable t) {
			t.printStackTrace();
			System.out.println("FAILED validation due to unexpected exception (see above stack trace) for language " + lang);
			return false;
		}
	}

	/**
	 * isIMESupported signals absence by throwing LocaleViewException, and its return value is
	 * ignored, so no exception counts as found.
	 */
	private static boolean validateLocale(Locale locale, String name) {
		try {
			ImeTestFrame.isIMESupported(locale);
		}
		catch (LocaleViewException lve) {
			System.out.println("FAILED to find IME for locale " + name + " (locale = " + locale.toString() + ")");
			return false;
		}

		System.out.println("Successfully found IME for locale " + name + " (locale = " + locale.toString() + ")");
		return true;
	}

	/**
	 * Input methods are tried in array order, and the first failure or throwable ends the loop
	 * with false. An empty array gives true. Each success is followed by a 500 ms pause before the
	 * next frame opens.
	 */
	private static boolean validateTextEntry(ImeTestFrame.LANG lang) {

		for (int i = 0; i < lang.getInputMethods().length; i++) {
			ImeTestFrame.INPUT_METHOD inputMethod = lang.getInputMethods()[i];
			try {
				boolean validated = validateInputMethod(lang, inputMethod);

				// validation result
				if (validated) {
					System.out.println("Successfully validated text entry for language " + lang + " and input method " + inputMethod);
				}
				else {
					System.out.println("FAILED validation of text entry for language " + lang + " and input method " + inputMethod);
					return validated;
				}

				// Pause before the next input method
				Thread.sleep(500);

			}
			catch (Throwable t) {
				t.printStackTrace();
				System.out.println("FAILED validation due to unexpected exception (see above stack trace) for language " + lang + " and input method " + inputMethod);
				return false;
			}
		}
		return true;
	}

	/**
	 * Polls frame visibility every 500 ms after showing it on the dispatch thread. The loop runs
	 * while progressTime is 0, 500, ... 60000, which is 121 sleeps. With the first sleep that
	 * comes to at most 61000 ms before the exception is thrown.
	 */
	private static ImeTestFrame openTestFrame(ImeTestFrame.LANG lang) throws Exception {
		final ImeTestFrame frame = new ImeTestFrame(false, false, lang, ImeTestFrame.DISPLAY_MODE.DEV);
		GUIUtil.runOnDispatchThread(new Runnable() {
			@Override
			public void run() {
				frame.setVisible(true);
			}
		});

		int timeout = 60000;
		int checkInterval = 500;

		long progressTime = 0;

		Thread.sleep(checkInterval);
		while (progressTime <= timeout && !frame.getFrame().isVisible()) {
			Thread.sleep(checkInterval);
			progressTime += checkInterval;
		}

		if (!frame.getFrame().isVisible()) {
			throw new Exception("Ime test frame never became visible");
		}

		return frame;
	}

	/**
	 * Each input method gets its own frame. The finally block cleans it up and hides it on
	 * success, on failure and on exception alike, but only if openTestFrame returned one.
	 */
	private static boolean validateInputMethod(ImeTestFrame.LANG lang, ImeTestFrame.INPUT_METHOD inputMethod) {
		System.out.println("Auto entering text and validating for language " + lang);
		ImeTestFrame frame = null;
		try {
			frame = openTestFrame(lang);

			// Must come before autoEnterTextAndValidate so that text is typed through the chosen
			// input method.
			frame.forceInputMethod(inputMethod);

			boolean validated = frame.autoEnterTextAndValidate(false);
			if (!validated) {
				System.out.println("FAILED Auto entry of text failed for language " + lang + " and input method " + inputMethod);
				return false;
			}

		}
		catch (Throwable t) {
			t.printStackTrace();
			System.out.println("FAILED auto entry of text for language " + lang + " and input method " + inputMethod + "  due to unexpected exception (see above stack trace)");
			return false;
		}
		finally {
			if (frame != null) {
				frame.cleanUpAndExit(false);
				frame.setVisible(false);
			}

		}

		return true;
	}

}
