/*
 * Defines one color scheme for the item view container: heading and body fonts, light, dark and
 * accent colors, and a SchemeInfo bundle of fonts, colors and a button border. Each value comes
 * from a static constant filled in at class initialization. The accent, title and both gradient
 * colors are the same blue, and the SchemeInfo background is white.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.synorel.calculator.SchemeInfo;
import org.synorel.ibt.delivery.common.font.FontLoader;

public class Scheme3ViewContainerFactory extends AbstractViewContainerFactory {

	static final Color PRIMARY_COLOR = new Color(71,154,210);

	/**
	 * Alias of PRIMARY_COLOR, so getTitleColor and getAccentColor return the same color.
	 */
	static final Color SECONDARY_COLOR = PRIMARY_COLOR;

	static final Font TITLE_FONT = FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 16);

	static final Font BODY_FONT = FontLoader.getFont(FontLoader.VERDANA, Font.PLAIN, 17);
	
	static final Color WHITE_COLOR = Color.WHITE;
	
	static final Color BLACK_COLOR = Color.BLACK;
		
	static final Color BACKGROUND_COLOR = Color.WHITE;
	
	/** The bold font used for various items */
	static final Font BOLD_FONT = FontLoader.getFont(FontLoader.VERDANA, Font.BOLD, 17);	

	/** Button font type */
	static final Font ALPHA_BUTTON_FONT = FontLoader.getFont(FontLoader.VERDANA, Font.BOLD, 14);
	
	/** Button font type for titlebar items */
	static final Font TITLE_BAR_FONT = FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 14);
	
	/** Button font type */
	static final Font PAREN_BUTTON_FONT = FontLoader.getFont(FontLoader.CENTURY_GOTHIC, Font.BOLD, 14);

	/** Plus and minus font. */
	static final Font PLUS_MINUS_FONT = FontLoader.getFont(FontLoader.CENTURY_GOTHIC, Font.BOLD, 20);
	

	/* 
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractViewContainerFactory#getHeadingFont()
	 */
	protected Font getHeadingFont() {
		return TITLE_FONT;
	}

	/* 
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractViewContainerFactory#getBodyFont()
	 */
	protected Font getBodyFont() {
		return BODY_FONT;
	}

	/*
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractViewContainerFactory#getLightColor()
	 */
	protected Color getLightColor() {
		return WHITE_COLOR;
	}

	/* 
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractViewContainerFactory#getDarkColor()
	 */
	protected Color getDarkColor() {
		return BLACK_COLOR;
	}
	
	protected Color getAccentColor() {
		return PRIMARY_COLOR;
	}
	
	protected Color getTitleColor() {
		return SECONDARY_COLOR;
	}
	
	/**
	 * Returns a new anonymous SchemeInfo on each call; its getters read the static constants of
	 * this class, so every instance reports the same values.
	 */
	protected SchemeInfo createSchemeInfo() {
		return new SchemeInfo() {
			public Color getBackground() {
				return BACKGROUND_COLOR;
			}
			public Font getFont() {
				return BOLD_FONT;
			}
			public Color getGradientLeft() {
				return PRIMARY_COLOR;
			}
			public Color getGradientRight() {
				return PRIMARY_COLOR;
			}
			public Color getTitleForeground() {
				return WHITE_COLOR;
			}
			public Font getTitleFont() {
				return TITLE_BAR_FONT;
			}
			// Delegates to getTitleFont, so the exit button uses the 14-point bold Arial title bar
			// font; overriding getTitleFont also changes it.
			public Font getExitButtonFont() {
				return getTitleFont();
			}
			// Delegates to getBackground, so the exit button is white like the rest of the scheme.
			public Color getExitButtonBackground() {
				return getBackground();
			}
			public Border getButtonBorder() {
				// Builds a new lowered bevel border on each call rather than sharing one; gray and
				// dark gray are the highlight colors and white is passed for both shadow colors.
				return BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.GRAY, Color.DARK_GRAY, Color.WHITE, Color.WHITE);
			}
			
			public Font getPlusMinusButtonFont() {
				return PLUS_MINUS_FONT;
			}
			public Font getAlphaButtonFont() {
				return ALPHA_BUTTON_FONT;
			}
			public Font getParenButtonFont() {
				return PAREN_BUTTON_FONT;
			}
		};
	}
}
