package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import org.synorel.ibt.delivery.common.font.FontLoader;

/**
 * Base for boxed instructions: foreground and background colours, an item font, transparency and
 * border settings.
 */
public class InstructionBoxBase extends InstructionBase
{
	private static final long serialVersionUID = -91456675025043771L;

	/**
	 * foreColor and backColor have setters, so unlike the other fields they can change after
	 * construction and alter equals.
	 */
	private boolean bTransparentBackColor;

	private int nBorderWidth;
	private Color borderColor;
	private int nBorderType;

	private Font font;
	private ItemFont itemFont;
	private Color foreColor;
	private Color backColor;

	public InstructionBoxBase()
	{
		
	}
	/**
	 * @param nInstructionTask
	 * @param vInstructionData
	 * @param foreColor
	 * @param backColor
	 * @param itemFont
	 * @param bTransparentBackColor
	 */
	public InstructionBoxBase(int nInstructionTask, Vector<InstructionBase> vInstructionData,Color foreColor,
			Color backColor, ItemFont itemFont, boolean bTransparentBackColor,int nBorderType, int nBorderWidth, Color borderColor, 
			 String strBookmark)
	{
		super(nInstructionTask, vInstructionData, strBookmark);

		this.foreColor = foreColor;
		this.backColor = backColor;
		this.itemFont = itemFont;
		this.bTransparentBackColor = bTransparentBackColor;
		
		this.nBorderType = nBorderType;
		this.nBorderWidth = nBorderWidth;
		this.borderColor = borderColor;
	}


	public Color getForeColor() {

		return foreColor;
	}


	public Color getBackColor() {

		return backColor;
	}


	/**
	 * @return Returns the transparent_back_color.
	 */
	public boolean isBackColorTransparent() {
		return bTransparentBackColor;
	}

	
	public int getBorderWidth() {
		return nBorderWidth;
	}
	
	

	public Color getBorderColor() {
		return borderColor;
	}


	
	
	public int getBorderType() {
		return nBorderType;
	}


	/**
	 * Returns the Font
	 * @return Font
	 */
	public Font getFont() 
	{
		// The Font is loaded lazily through FontLoader and cached; it stays null while itemFont is
		// null.
		if ( font == null && itemFont != null )
		{
			// The ItemFont size is truncated to int, so 11.5 becomes 11.
			font = FontLoader.getFont( itemFont.getFaceName(), itemFont.getStyle(), ( int ) itemFont.getSize() );
		}
		return font;
	}

	/**
	 * @return Returns the Font for the given item font, or null.
	 */
	public Font getJFont(ItemFont iFont)
	{
		// Not cached, unlike getFont; each call asks FontLoader again and returns null for a null
		// argument.
		Font iitemfont=null;
		if(iFont!=null)
		{
			iitemfont =  FontLoader.getFont( iFont.getFaceName(), iFont.getStyle(), ( int ) iFont.getSize() );
		}
		return iitemfont;
	}

	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
	}


	public void setBackColor(Color backColor)
	{
		this.backColor = backColor;
	}
	
	
	/**
	 * Returns true if this object has the same values as the specified object.
	 */
	public boolean equals(Object o)
	{
		if(this == o) return true;

		if (!(o instanceof InstructionBoxBase)) return false;
		if (!super.equals(o)) return false;

		final InstructionBoxBase instructionBoxBase = (InstructionBoxBase) o;

		if ( bTransparentBackColor != instructionBoxBase.bTransparentBackColor ) return false;

		if ( nBorderType != instructionBoxBase.nBorderType ) return false;

		if ( nBorderWidth != instructionBoxBase.nBorderWidth ) return false;

		if ( backColor != null )
		{
			if ( !backColor.equals( instructionBoxBase.backColor ) ) return false;
		}
		else
		{
			if ( instructionBoxBase.backColor != null ) return false;
		}

		if ( borderColor != null )
		{
			if ( !borderColor.equals( instructionBoxBase.borderColor ) ) return false;
		}
		else
		{
			if ( instructionBoxBase.borderColor != null ) return false;
		}

		// The cached font is compared, so equality can depend on whether getFont has already been
		// called on either object.
		if ( font != null )
		{
			if ( !font.equals( instructionBoxBase.font ) ) return false;
		}
		else
		{
			if ( instructionBoxBase.font != null ) return false;
		}

		if ( foreColor != null )
		{
			if ( !foreColor.equals( instructionBoxBase.foreColor ) ) return false;
		}
		else
		{
			if ( instructionBoxBase.foreColor != null ) return false;
		}

		if ( itemFont != null )
		{
			return itemFont.equals( instructionBoxBase.itemFont );
		}
		else
		{
			return instructionBoxBase.itemFont == null;
		}
	}


	public ItemFont getItemFont(){
		return itemFont;
	}

	/*
	 * Hash code derived from compared fields fixed at construction (not the cached font or the
	 * colours that have setters)
	 */
	public int hashCode()
	{
		return ( 31 * super.hashCode() + nBorderType ) * 31 + nBorderWidth;
	}
}
