package org.synorel.ibt.delivery.common.view;

import java.awt.im.InputContext;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JTextPane;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.util.lang.LocaleSwitch;

/**
 * Use this class to set the locale language to en_US and the keyboard to US.
 */
public class LocaleVerify {

  /**
   * This method modifies the current locale language to en_US. It also checks the current 
   * keyboard setup and switches it to US if necessary.
   *
   * @param frame the frame whose locale is switched
   * @throws LocaleViewException is exception occurs
   */
  public static void setAndVerifyUSLocaleAndKeyboard(JFrame frame) throws LocaleViewException {

    // A UnsupportedOperationException from the locale switch falls back to setting the keyboard
    // through the native library.
    try {
      LocaleSwitch.switchDefaultLocaleToUS(frame);
    } catch (UnsupportedOperationException e) {
      try {
        org.synorel.ibt.delivery.client.wnative.Native.loadLibrary();
      } catch (RuntimeException re) {
        throw new LocaleViewException("kbres library was not loaded.");
      } catch (Exception e2) {
        throw new LocaleViewException("kbres library was not loaded.");
      }

      if (!Native.setUSKeyboard()) {
        throw new LocaleViewException("Unable to set input locale to English (United States). \n"
                + "Operating system must have English locale with US keyboard layout "
              + "available in the list of locales. ", e);
      }
    }

    // The check runs even after the fallback above, so the native keyboard state is always
    // verified before returning.
    if (!org.synorel.ibt.delivery.client.wnative.Native.isKeyboardAndLocaleUS()) {
      //if keyboard and locale are not US, load the library and set the US keyboard.
      try {
        org.synorel.ibt.delivery.client.wnative.Native.loadLibrary();
      } catch (RuntimeException re) {
        throw new LocaleViewException("kbres library was not loaded.");
      } catch (Exception e) {
        throw new LocaleViewException("kbres library was not loaded.");
      }

      if (!org.synorel.ibt.delivery.client.wnative.Native.setUSKeyboard()) {
        throw new LocaleViewException("Locale is set to English (United States), but keyboard "
            + "layout does support US.  \nPlease adjust operating system settings so that the "
            + "English locale using a US keyboard layout is available.");
      }
    }
  }

  /**
   * This method verifies the Japanese, Simplified, or Traditional Chinese IME is installed.
   * 
   * @param locale The target locale
   * @throws LocaleViewException if the locale is not supported or the IME is not installed.
   */
  public static final void isIMESupported(Locale locale) throws LocaleViewException {
    // The hidden frame and text pane exist only to obtain an InputContext with input methods
    // enabled. The frame is never shown.
    JFrame frame = new JFrame();
    JTextPane jtp = new JTextPane();
    frame.getContentPane().add(jtp);
    jtp.enableInputMethods(true);
    InputContext context = jtp.getInputContext();

    // The native library must be loaded before any of the Native IME checks below are called.
    try {
      org.synorel.ibt.delivery.client.wnative.Native.loadLibrary();
    } catch (RuntimeException re) {
      throw new LocaleViewException("kbres library was not loaded.");
    } catch (Exception e) {
      throw new LocaleViewException("kbres library was not loaded.");
    }

    // Each supported locale needs both the native IME check and Java input method selection to
    // succeed; either failure throws.
    if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
      if (!org.synorel.ibt.delivery.client.wnative.Native.isPinyinIMEInstalled()) {
        throw new LocaleViewException("Pinyin IME is not installed.");
      }
      if (!context.selectInputMethod(Locale.SIMPLIFIED_CHINESE)) {
        throw new LocaleViewException("Could not find input method editor for "
            + "Locale.SIMPLIFIED_CHINESE");
      }
    } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
      if (!org.synorel.ibt.delivery.client.wnative.Native.isNewPhoneticIMEInstalled()) {
        throw new LocaleViewException("New Phonetic IME is not installed.");
      }
      if (!context.selectInputMethod(Locale.TRADITIONAL_CHINESE)) {
        throw new LocaleViewException("Could not find input method editor for "
              + "Locale.TRADITIONAL_CHINESE");
      }
    } else if (locale.equals(Locale.JAPANESE)) {
      if (!org.synorel.ibt.delivery.client.wnative.Native.isJapaneseIMEInstalled()) {
        throw new LocaleViewException("Japanese IME is not installed.");
      }
      if (!context.selectInputMethod(Locale.JAPANESE)) {
        throw new LocaleViewException("Could not find input method editor for Locale.JAPANESE");
      }
    } else {
      throw new LocaleViewException("Supported Locales: Locale.TRADITIONAL_CHINESE, "
          + "Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE");
    }
  }
}
