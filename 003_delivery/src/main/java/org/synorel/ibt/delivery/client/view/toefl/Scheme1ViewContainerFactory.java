/*
 * Supplies the heading and body fonts and the title, dark, accent and light colours that
 * AbstractViewContainerFactory asks for. It also builds the SchemeInfo with the background, fonts
 * and button styling used by the calculator package. Every value is a static constant shared by
 * all instances, except the button border, which is built anew on each call.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.common.font.FontLoader;

/**
 * Factory for the view container Color Scheme 1, described below.
 * 
 * Color Scheme 1 text colors:
 *  Dark: black<br>
 *  Title: white<br>
 *  Light: white<br>
 *  Accent: 0x3f, 0x4a, 0x8f<br>
 *  Fonts: verdana bold 16, verdana plain 17, verdana bold 17 
 *  Backgound: 0xeb,0xd6,0xcd
 */
public class Scheme1ViewContainerFactory extends AbstractViewContainerFactory {
    /**
     * Serves as the accent colour and as both gradient ends in the SchemeInfo, so its gradient has
     * a single colour.
     */
    final static Color accentColor = new Color(0x3f, 0x4a, 0x8f);
    final static Color lightColor = Color.white;
    final static Color titleColor = Color.white;
    final static Color darkColor = Color.black;
    final static Font headingFont = FontLoader.getFont(FontLoader.VERDANA, Font.BOLD, 16);
    final static Font bodyFont = FontLoader.getFont(FontLoader.VERDANA, Font.PLAIN, 17);
    final static Color backgroundColor = new Color(0xeb, 0xd6, 0xcd);
    /**
     * Verdana bold 17 is the font that the SchemeInfo's getFont returns.
     */
    final static Font boldFont = FontLoader.getFont(FontLoader.VERDANA, Font.BOLD, 17);

    // - button fonts
    final static Font alphaButtonFont = FontLoader.getFont(FontLoader.VERDANA, Font.BOLD, 14);
    /**
     * Arial bold 14 is used for the SchemeInfo title, and through getExitButtonFont for the exit
     * button too.
     */
    final static Font titleFont = FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 14);
    final static Font parenButtonFont = FontLoader.getFont(FontLoader.CENTURY_GOTHIC, Font.BOLD, 14);
    final static Font plusMinusButtonFont = FontLoader.getFont(FontLoader.CENTURY_GOTHIC, Font.BOLD, 20);

    @Override
    protected Font getHeadingFont() {
        return headingFont;
    }

    @Override
    protected Font getBodyFont() {
        return bodyFont;
    }

    @Override
    protected Color getTitleColor() {
        return titleColor;
    }

    @Override
    protected Color getDarkColor() {
        return darkColor;
    }

    @Override
    protected Color getAccentColor() {
        return accentColor;
    }

    @Override
    protected Color getLightColor() {
        return lightColor;
    }

    @Override
    protected SchemeInfo createSchemeInfo() {
        return new SchemeInfo() {

            public Color getBackground() {
                return backgroundColor;
            }

            public Font getFont() {
                return boldFont;
            }

            public Color getGradientLeft() {
                return accentColor;
            }

            public Color getGradientRight() {
                return accentColor;
            }

            public Color getTitleForeground() {
                return titleColor;
            }

            public Font getTitleFont() {
                return titleFont;
            }

            public Font getExitButtonFont() {
                // The exit button follows the title font and, below, the scheme background, by
                // calling this SchemeInfo's own getters.
                return getTitleFont();
            }

            public Color getExitButtonBackground() {
                return getBackground();
            }

            public Border getButtonBorder() {
                // A lowered bevel whose outer and inner highlights are gray and dark gray and
                // whose outer and inner shadows are both white. A new border is created on every
                // call.
                return BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.gray, Color.darkGray, Color.white, Color.white);
            }

            public Font getPlusMinusButtonFont() {
                return plusMinusButtonFont;
            }

            public Font getAlphaButtonFont() {
                return alphaButtonFont;
            }

            public Font getParenButtonFont() {
                return parenButtonFont;
            }
        };
    }
}
