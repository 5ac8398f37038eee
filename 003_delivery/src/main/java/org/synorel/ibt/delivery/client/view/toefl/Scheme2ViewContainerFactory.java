/*
 * Supplies AbstractViewContainerFactory's fonts and colours for the second scheme, and builds its
 * SchemeInfo for the calculator package. One light colour serves as the accent, the light colour
 * and both gradient ends, with black titles on a white background. The dark colour hook returns
 * null.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.common.font.FontLoader;

/**
 * Factory for the view container Color Scheme 2, described below.
 * 
 * Color Scheme 2 text colors:
 * 	Dark: none
 * 	Title: black
 * 	Light: 0xD1,0xE4,0xEF
 * 	Accent: 0xD1,0xE4,0xEF
 *  Fonts: arial bold 16, verdana plain 17, verdana bold 17 
 *  Backgound: white
 */
public class Scheme2ViewContainerFactory extends AbstractViewContainerFactory {
	/**
	 * The 0xD1, 0xE4, 0xEF components match the packed toolbar colour in
	 * Scheme2ToolbarViewFactory.
	 */
	final static Color gradientColor = new Color(0xD1, 0xE4, 0xEF);
	final static Color lightColor = gradientColor;
	final static Color titleColor = Color.black;
	/**
	 * getDarkColor returns this null.
	 */
	final static Color shadowColor = null;
	final static Font headingFont = FontLoader.getFont(FontLoader.ARIAL,
			Font.BOLD, 16);
	final static Font bodyFont = FontLoader.getFont(FontLoader.VERDANA,
			Font.PLAIN, 17);
	final static Color backgroundColor = Color.white;
	final static Font boldFont = FontLoader.getFont(FontLoader.VERDANA,
			Font.BOLD, 17);

	// - button fonts
	final static Font alphaButtonFont = FontLoader.getFont(FontLoader.VERDANA,
			Font.BOLD, 14);
	final static Font titleFont = FontLoader.getFont(FontLoader.ARIAL,
			Font.BOLD, 14);
	final static Font parenButtonFont = FontLoader.getFont(FontLoader.CENTURY_GOTHIC,
			Font.BOLD, 14);
	final static Font plusMinusButtonFont = FontLoader.getFont(FontLoader.CENTURY_GOTHIC,
			Font.BOLD, 20);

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
		return shadowColor;
	}
	
	@Override
	protected Color getAccentColor() {
		return gradientColor;
	}
	
	@Override
	protected Color getLightColor() {
		return lightColor;
	}

    @Override
    protected SchemeInfo createSchemeInfo() {
        return new SchemeInfo() {
            public Color getBackground() { return backgroundColor; }
            public Font getFont() { return boldFont; }
            public Color getGradientLeft() { return gradientColor; }
            public Color getGradientRight() { return gradientColor; }
            public Color getTitleForeground() { return titleColor; }
            public Font getTitleFont() { return titleFont; }
            public Font getExitButtonFont() { return getTitleFont(); }
            public Color getExitButtonBackground() { return backgroundColor; }
            public Border getButtonBorder() { return BorderFactory.createLineBorder(Color.black); }
            public Font getPlusMinusButtonFont() { return plusMinusButtonFont; }
            public Font getAlphaButtonFont() { return alphaButtonFont; }
            public Font getParenButtonFont() { return parenButtonFont; }
        };
    }
}
