/*
 * Supplies AbstractToolbarViewFactory's colour and font hooks for the second scheme. It uses one
 * flat background colour, black text with no shadow colour, and Arial bold sizes derived from a
 * base of 16.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Font;

import org.synorel.ibt.delivery.common.font.FontLoader;

public class Scheme2ToolbarViewFactory extends AbstractToolbarViewFactory {
	/**
	 * The single int constructor packs the red, green and blue bytes, giving the same colour as
	 * the gradient colour in Scheme2ViewContainerFactory.
	 */
	static final Color leftGradientColor = new Color(0xD1E4EF);
	/**
	 * Both ends of the gradient share one colour, so the toolbar background is uniform.
	 */
	static final Color rightGradientColor = leftGradientColor;	
	static final Color textColor = Color.BLACK;
	/**
	 * This scheme supplies no shadow colour; getTextShadowColor returns null.
	 */
	static final Color textShadowColor = null;
	
	/**
	 * The base is already bold, so the 15, 17 and 19 point copies below are bold as well.
	 */
	static final Font baseFont = FontLoader.getFont(FontLoader.ARIAL,
			Font.BOLD, 16);
	static final Font smallFont = baseFont.deriveFont(15f);
	static final Font mediumFont = baseFont.deriveFont(17f);
	static final Font largeFont = baseFont.deriveFont(19f);
	/**
	 * The time font is the base itself, Arial bold 16, with no derived style.
	 */
	static final Font timeFont = baseFont;
	
	// navigation menu font
	static final Font navigationMenuFont = mediumFont;

	@Override
	protected Color getLeftGradientColor() {
		return leftGradientColor;
	}
	
	@Override
	protected Color getRightGradientColor() {
		return rightGradientColor;
	}
	
	@Override
	protected Font getSmallFont() {
		return smallFont;
	}
	
	@Override
	protected Font getMediumFont() {
		return mediumFont;
	}
	
	@Override
	protected Font getLargeFont() {
		return largeFont;
	}
	
	@Override
	protected Font getTimeFont() {
		return timeFont;
	}
	
	// Navigation menu font
	@Override
	protected Font getNavigationMenuFont() {
		return navigationMenuFont;
	}
	
	@Override
	protected Color getTextColor() {
		return textColor;
	}
	
	@Override
	protected Color getTextShadowColor() {
		return textShadowColor;
	}
}
