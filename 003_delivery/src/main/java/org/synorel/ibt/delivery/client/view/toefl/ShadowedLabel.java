/*
 * Draws a label's text twice: a shadow copy at a hand-computed position, then the text-color copy
 * two pixels up and left of it, so the shadow shows below and to the right. The position comes
 * from the border insets, the alignment settings and font metrics taken once in the constructor.
 * The preferred size is padded to leave room for the offset.
 */
package org.synorel.ibt.delivery.client.view.toefl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JLabel;

import org.synorel.ibt.delivery.common.view.ToolbarButton;

/**
 * Label with shadow rendering ability. Elements passed to constructor should
 * never be null.
 * 
 */
public final class ShadowedLabel extends JLabel {

	private boolean drawShadow = true;

	private Color labelTextColor;

	private Color labelTextShadowColor;

	private FontMetrics fontMetrics;

	public ShadowedLabel( Font labelFont, Color labelTextColor, Color labelTextShadowColor ) {
		setFont( labelFont );
		setLabelTextColor(labelTextColor);
		setLabelTextShadowColor(labelTextShadowColor);
		// Measured from the font set in the first line; getTextLocation always measures with these
		// metrics, not with any font set later.
		fontMetrics = getFontMetrics( getFont() );
	}	
	
	public ShadowedLabel( Font labelFont, String labelText, Color labelTextColor, Color labelTextShadowColor ) {
		this( labelFont, labelTextColor, labelTextShadowColor );
		setText( labelText );
	}
	
	public ShadowedLabel( Font labelFont, ToolbarButton labelText, Color labelTextColor, Color labelTextShadowColor ) {
		this( labelFont, labelTextColor, labelTextShadowColor );
		// Only the component name is taken from the button; no text is set here.
		setName( labelText.toString() );
	}

	public void setDrawShadow( boolean drawShadow ) {
		this.drawShadow = drawShadow;
	}

	public void setLabelTextColor(Color labelTextColor) {
		this.labelTextColor = labelTextColor;
	}

	public void setLabelTextShadowColor(Color labelTextShadowColor) {
		this.labelTextShadowColor = labelTextShadowColor;
	}
	
	public Dimension getPreferredSize() {
		// Adds 2 pixels for the text offset plus 1 pixel, e.g. a 60x20 base size becomes 63x23.
		return new Dimension( 
			(int)super.getPreferredSize().getWidth() + 2 + 1,
			(int)super.getPreferredSize().getHeight() + 2 + 1 );
	}

	public void paint( Graphics graphics ) {
		super.paint( graphics );
	}	
	
	public void paintComponent( Graphics graphics ) {
		// Only the two strings are drawn; the JLabel UI delegate is not called, so no icon or
		// opaque background is painted here.
		graphics.setFont( getFont() );
		Point loc = getTextLocation();
		if ( drawShadow ) {
			graphics.setColor(labelTextShadowColor);
			graphics.drawString( getText(), loc.x, loc.y );
		}
		graphics.setColor(labelTextColor);
		graphics.drawString( getText(), loc.x - 2, loc.y - 2 );
	}

	private Point getTextLocation() {
		int x = 0;
		int y = 0;
		int left = 0;         
		int right = 0;         
		int top = 0;  
		int bottom = 0;  
		                                                                   
		if ( getBorder() != null ) {                                           
			Insets insets = getBorder().getBorderInsets( this );
			left = insets.left;                                           
			right = insets.right;                         
			top = insets.top;                        
			bottom = insets.bottom;                  
		}                           
		
		// Two extra pixels are counted for the shadow offset, e.g. text 40 pixels wide measures as
		// 42.
		int textWidth = fontMetrics.stringWidth( getText() ) + 2;

		// Horizontal text position (left, center or right)
		if ( getHorizontalAlignment() == LEFT ) {                                                 
			x += left + 2;             
		}                                                                                          
		else if ( getHorizontalAlignment() == CENTER ) {                         
			// Example: width 100, textWidth 42 and no insets give x = 50 - 21 = 29; unequal left
			// and right insets shift it by half their difference.
			x += (getWidth() / 2) - (textWidth / 2) + (left / 2) - (right / 2);                                          
		}                            
		else {                                                                
			// Reached for any alignment other than LEFT and CENTER, including JLabel's default
			// LEADING, and puts the text flush against the right inset.
			x += getWidth() - textWidth - right;          
		}                                                                                          

		int textHeight = fontMetrics.getMaxAscent() + 2;

		// Vertical text position (top, center or bottom)
		if ( getVerticalAlignment() == CENTER) {                           
			// y is the baseline for drawString: e.g. height 30, ascent 12, descent 4 and no insets
			// give 15 + 18/4 = 15 + 4 = 19 with integer division.
			y += (getHeight() / 2) + (top / 2) - (bottom / 2) +
				(fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + 2) / 4;
		}                                                                 
		else if ( getVerticalAlignment() == BOTTOM ) {                           
			y += (getHeight() / 2) - (textHeight / 2) - bottom;       
		}                                                                 
		else if ( getVerticalAlignment() == TOP ) {                                                          
			y += top + (textHeight / 2);           
		}                                                                 
		return new Point( x, y );
	}

}
