/*
 * Carries the spacing of a standalone quote box: base styling goes to InstructionBoxBase with null
 * as its last argument, while the indent and the left and right margins are kept here and read
 * through getters, and the indent can also be changed afterwards.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class StandaloneQuoteData extends InstructionBoxBase
{
	private float nInnerTopSpacing;
	private float nInnerBottomSpacing;
	private int saqIndent;
	private float rightMargin;
	private float leftMargin;

	public StandaloneQuoteData( int id, Vector items, Color backgroundColor, Color borderColor, 
								ItemFont font, boolean bEnabled, int nTopSpacing, 
								int nBottomSpacing, Color textColor, int nRightPadding, int saqIndent, 
								float rightMargin, float leftMargin )
	{
		super(id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
	 		  nBottomSpacing, textColor, null );

		this.nInnerTopSpacing = nInnerTopSpacing;
		this.nInnerBottomSpacing = nInnerBottomSpacing;
		this.setSaqIndent(saqIndent);
		this.rightMargin = rightMargin;
		this.leftMargin = leftMargin;
	}
	
	public float getInnerTopSpacing()  
	{
		return nInnerTopSpacing;
	}

	/**
	 * Returns the indent given to the constructor or to the latest setSaqIndent call.
	 */
	public int getSaqIndent()
	{
		return saqIndent;
	}

	public void setSaqIndent(int saqIndent)
	{
		this.saqIndent = saqIndent;
	}
	
	public float getRightMargin() {
		return rightMargin;
	}

	public float getLeftMargin() {
		return leftMargin;
	}


}
