package org.synorel.util.lang;

import java.awt.Component;
import java.awt.im.InputContext;
import java.util.Locale;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches the program to US English: the default locale and the keyboard input of a window.
 */
public final class LocaleSwitch {

    private static final Logger LOG = LoggerFactory.getLogger(LocaleSwitch.class);

    private LocaleSwitch() {
    }

    /**
     * Makes en_US the default locale, the locale of the component and of new Swing components, and
     * selects US input for the component's input context.
     *
     * @throws UnsupportedOperationException if the input cannot be switched to US
     */
    public static void switchDefaultLocaleToUS(Component component) {
        Locale.setDefault(Locale.US);
        JComponent.setDefaultLocale(Locale.US);
        component.setLocale(Locale.US);
        InputContext inputContext = component.getInputContext();
        // Plain English input with no country (as X11 reports it) already types US English.
        if (inputContext != null && !Locale.US.equals(inputContext.getLocale())
                && !(Locale.ENGLISH.equals(inputContext.getLocale()))
                && !inputContext.selectInputMethod(Locale.US)) {
            throw new UnsupportedOperationException("Input locale cannot be switched to "
                    + Locale.US + " from " + inputContext.getLocale());
        }
        LOG.info("Default locale switched to {}", Locale.getDefault());
    }
}
