/*
 * Supplies the colours and fonts that AbstractToolbarViewFactory asks for through its protected
 * hooks. Each hook returns one of the public constants declared here. The fonts derive from one
 * Verdana plain 16 base: sizes 15, 17 and 19, and a bold copy for the time display.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import org.synorel.ibt.delivery.common.font.FontLoader;

public class Scheme1ToolbarViewFactory extends AbstractToolbarViewFactory {
    public static final Color LEFT_GRADIENT_COLOR = new Color(0x32, 0x56, 0x8a);
    public static final Color RIGHT_GRADIENT_COLOR = new Color(0x83, 0x30, 0x3a);
    public static final Color TEXT_COLOR = Color.WHITE;
    public static final Color TEXT_SHADOW_COLOR = Color.BLACK;
    /**
     * deriveFont with a float argument changes only the size and keeps the plain style. For
     * example, 16 becomes 17 for MEDIUM_FONT.
     */
    public static final Font BASE_FONT = FontLoader.getFont(FontLoader.VERDANA, Font.PLAIN, 16);
    public static final Font SMALL_FONT = BASE_FONT.deriveFont(15f);
    public static final Font MEDIUM_FONT = BASE_FONT.deriveFont(17f);
    public static final Font LARGE_FONT = BASE_FONT.deriveFont(19f);
    /**
     * deriveFont with an int argument changes only the style, so TIME_FONT is Verdana bold at the
     * base size of 16.
     */
    public static final Font TIME_FONT = BASE_FONT.deriveFont(Font.BOLD);

    // Navigation menu font
    public static final Font NAVIGATION_MENU_FONT = MEDIUM_FONT;

    @Override
    protected Color getLeftGradientColor() {
        return LEFT_GRADIENT_COLOR;
    }

    @Override
    protected Color getRightGradientColor() {
        return RIGHT_GRADIENT_COLOR;
    }

    @Override
    protected Font getSmallFont() {
        return SMALL_FONT;
    }

    @Override
    protected Font getMediumFont() {
        return MEDIUM_FONT;
    }

    @Override
    protected Font getLargeFont() {
        return LARGE_FONT;
    }

    @Override
    protected Font getTimeFont() {
        return TIME_FONT;
    }

    // Navigation menu font
    @Override
    protected Font getNavigationMenuFont() {
        return NAVIGATION_MENU_FONT;
    }

    @Override
    protected Color getTextColor() {
        return TEXT_COLOR;
    }

    @Override
    protected Color getTextShadowColor() {
        return TEXT_SHADOW_COLOR;
    }
}
