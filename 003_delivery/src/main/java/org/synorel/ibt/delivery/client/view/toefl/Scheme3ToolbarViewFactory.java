/*
 * Supplies the toolbar's colors and fonts for one color scheme by returning fixed static constants
 * from the hooks that AbstractToolbarViewFactory calls. Both gradient hooks return the same blue,
 * so the toolbar gradient is one flat color, and text is drawn white over a black shadow.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import org.synorel.ibt.delivery.common.font.FontLoader;

public class Scheme3ToolbarViewFactory extends AbstractToolbarViewFactory {
	
	final static Color PRIMARY_COLOR = new Color(71,154,210);
	/**
	 * Same object as PRIMARY_COLOR, so getLeftGradientColor and getRightGradientColor return equal
	 * colors; giving the toolbar a visible gradient means changing this value.
	 */
	final static Color ACCENT_COLOR = PRIMARY_COLOR;
	final static Color WHITE_COLOR = Color.WHITE;
	final static Color BLACK_COLOR = Color.BLACK;
	
	/**
	 * Loaded once at class initialization; every other font here is this bold face at another
	 * size, because deriveFont with a float changes only the point size: SMALL 15, NORMAL 16,
	 * MEDIUM 17, LARGE 19.
	 */
	final static Font BASE_FONT = FontLoader.getFont(FontLoader.ARIAL, Font.BOLD, 16);
	final static Font SMALL_FONT = BASE_FONT.deriveFont( 15f );
	final static Font MEDIUM_FONT = BASE_FONT.deriveFont( 17f );
	final static Font LARGE_FONT = BASE_FONT.deriveFont( 19f );
	final static Font NORMAL_FONT = BASE_FONT;
	final static Font BUTTON_FONT = MEDIUM_FONT;
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getLeftGradientColor()
	 */
	protected Color getLeftGradientColor() {
		return PRIMARY_COLOR;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getRightGradientColor()
	 */
	protected Color getRightGradientColor() {
		return ACCENT_COLOR;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getSmallFont()
	 */
	protected Font getSmallFont() {
		return SMALL_FONT;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getMediumFont()
	 */
	protected Font getMediumFont() {
		return MEDIUM_FONT;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getLargeFont()
	 */
	protected Font getLargeFont() {
		return LARGE_FONT;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getTimeFont()
	 */
	protected Font getTimeFont() {
		return NORMAL_FONT;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getNavigationMenuFont()
	 */
	protected Font getNavigationMenuFont() {
		// The navigation menu shares the 17-point MEDIUM_FONT through BUTTON_FONT, so resizing
		// MEDIUM_FONT resizes both.
		return BUTTON_FONT;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getTextColor()
	 */
	protected Color getTextColor() {
		return WHITE_COLOR;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.client.view.toefl.AbstractToolbarViewFactory#getTextShadowColor()
	 */
	protected Color getTextShadowColor() {
		return BLACK_COLOR;
	}	
	
}
