package org.synorel.calculator;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * Colors, fonts and borders of the calculator window, so it matches the test's look.
 */
public interface SchemeInfo {

    Color getBackground();

    Font getFont();

    /** Left end of the title bar's gradient. */
    Color getGradientLeft();

    /** Right end of the title bar's gradient. */
    Color getGradientRight();

    Color getTitleForeground();

    Font getTitleFont();

    Font getExitButtonFont();

    Color getExitButtonBackground();

    Border getButtonBorder();

    Font getPlusMinusButtonFont();

    Font getAlphaButtonFont();

    Font getParenButtonFont();
}
