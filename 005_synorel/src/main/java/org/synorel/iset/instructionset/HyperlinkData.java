/*
 * Holds the display settings for a pane that carries link content: a SubPane built with fixed
 * layout arguments, plus term text, paragraph data, a title bar string, title colours and font,
 * two indents and three flags. Every value is set once in the constructor and read back through
 * getters. The only later change of state is the title font, which the first getBoxTitleFont call
 * builds and then caches. equals adds every field here to SubPane's comparison, while hashCode
 * mixes only the first-line indent and the title into the parent hash, so equal objects still hash
 * alike.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public class HyperlinkData extends SubPane
{
	private String strFootNoteMarker;
	private String strBarTitle;

	private ParagraphData hyperlinkData;
	private TextData termTextData;

	private boolean bEnabled;
	private boolean bInteractive;
	private boolean bFootNote;

	private int nFirstLineIndent;
	private int nNextLineIndent;

	private Color titleBackground;
	private Color titleForeground;
	private ItemFont titleFont;
	/**
	 * Cache for getBoxTitleFont. It stays null until that method runs with a non-null titleFont,
	 * and equals compares it like any other field.
	 */
	private Font tFont;


	public HyperlinkData(int nInstructionTask, Vector vInstructionData,Color foreColor, Color backColor,ItemFont itemFont,
			boolean bTransparentBackColor, int nBorderType, int nBorderWidth, Color borderColor,String strFootNoteMarker,
			String strBarTitle, ParagraphData hyperlinkData, TextData termTextData, boolean bEnabled, boolean bInteractive,
			boolean bFootNote, int nFirstLineIndent, int nNextLineIndent, Color titleBackground, Color titleForeground,
			ItemFont titleFont, int nExtraInt, String strExtra)
	{

		// Every instance passes the same constants for all SubPane parameters after borderColor,
		// so between hyperlinks only the task, children, colours, font, border and the trailing
		// extra int and string vary.
		super(nInstructionTask, vInstructionData, foreColor, backColor,itemFont, bTransparentBackColor, nBorderType,nBorderWidth, 
				borderColor, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f, true, false, true, false, 0.0f, 0.0f, 0, 0, 0, 0, false, false, 0,false,false, nExtraInt, strExtra);


		this.strFootNoteMarker = strFootNoteMarker;
		this.strBarTitle = strBarTitle;

		this.hyperlinkData = hyperlinkData;
		this.termTextData = termTextData;

		this.bEnabled = bEnabled;
		this.bInteractive = bInteractive;
		this.bFootNote = bFootNote;

		this.nFirstLineIndent = nFirstLineIndent;
		this.nNextLineIndent = nNextLineIndent;

		this.titleBackground = titleBackground;
		this.titleForeground = titleForeground;
		this.titleFont = titleFont;
	}


	public int getFirstLineIndent()
	{
		return nFirstLineIndent;
	}

	public int getNextLineIndent()
	{
		return nNextLineIndent;
	}

	public TextData getTerm()
	{
		return termTextData;
	}

	/**
	 * @return Returns the title background color.
	 */
	public Color getTitleBackGround() 
	{
		return titleBackground;
	}

	/**
	 * @return Returns the title foreground color.
	 */
	public Color getTitleForeGround()
	{
		return titleForeground;
	}
	public String getBoxTitle() {
		return strBarTitle;
	}
	/**
	 * @return Returns the title font.
	 */
	public Font getBoxTitleFont() 
	{
		// Builds the AWT font once from the title item font's face and style, but always at size
		// 12, whatever size titleFont holds; for example, face F with bold style gives Font(F,
		// BOLD, 12). A null titleFont returns null and leaves the cache empty, so the check runs
		// again on the next call.
		if ( tFont == null && titleFont != null )
		{
			tFont = new Font( titleFont.getFaceName(), titleFont.getStyle(), 12 );
		}
		return tFont;
	}


	public ParagraphData getHyperlinkData()
	{
		return hyperlinkData;
	}

	public boolean isFootnote()
	{
		return bFootNote;
	}

	public boolean isEnabled()
	{
		return bEnabled;
	}

	public boolean isInteractive()
	{
		return bInteractive;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o )
	{
		if (this == o) return true;
		if (!(o instanceof HyperlinkData)) return false;
		if (!super.equals(o)) return false;

		final HyperlinkData hyperlinkData1 = (HyperlinkData) o;

		if (bEnabled != hyperlinkData1.bEnabled) return false;
		if (bFootNote != hyperlinkData1.bFootNote) return false;
		if (bInteractive != hyperlinkData1.bInteractive) return false;
		if (nFirstLineIndent != hyperlinkData1.nFirstLineIndent) return false;
		if (nNextLineIndent != hyperlinkData1.nNextLineIndent) return false;
		// Reference fields use the null-safe pattern: both null counts as a match, one null as a
		// mismatch, and otherwise the field's own equals decides.
		if (hyperlinkData != null ? !hyperlinkData.equals(hyperlinkData1.hyperlinkData) : hyperlinkData1.hyperlinkData != null) return false;
		if (strBarTitle != null ? !strBarTitle.equals(hyperlinkData1.strBarTitle) : hyperlinkData1.strBarTitle != null) return false;
		if (strFootNoteMarker != null ? !strFootNoteMarker.equals(hyperlinkData1.strFootNoteMarker) : hyperlinkData1.strFootNoteMarker != null) return false;
		if (tFont != null ? !tFont.equals(hyperlinkData1.tFont) : hyperlinkData1.tFont != null) return false;
		if (termTextData != null ? !termTextData.equals(hyperlinkData1.termTextData) : hyperlinkData1.termTextData != null) return false;
		if (titleBackground != null ? !titleBackground.equals(hyperlinkData1.titleBackground) : hyperlinkData1.titleBackground != null) return false;
		if (titleFont != null ? !titleFont.equals(hyperlinkData1.titleFont) : hyperlinkData1.titleFont != null) return false;
		if (titleForeground != null ? !titleForeground.equals(hyperlinkData1.titleForeground) : hyperlinkData1.titleForeground != null) return false;

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Uses only fields that equals also compares, so equal objects get equal hashes; for
		// example, parent hash 5, indent 10 and a null title give 31*5+10=165, then 31*165+0=5115.
		int h = 31 * super.hashCode() + nFirstLineIndent;
		return 31 * h + (strBarTitle != null ? strBarTitle.hashCode() : 0);
	}

}
