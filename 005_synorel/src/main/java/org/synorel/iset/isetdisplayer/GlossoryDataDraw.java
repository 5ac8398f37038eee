/*
 * Renders hyperlink glossary content inside one lazily created box placed within the panel
 * margins. setHyperLinkData must run before any size query or paint, because those use the box
 * without a null check. Each call resets the box, resizes it to the available width minus margins,
 * and applies the indents. It then runs the link's sub-instructions as composite text.
 * paintComponent draws a white background with a black top line and then the box.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import org.synorel.iset.instructionset.HyperlinkData;

class GlossoryDataDraw extends ItemDrawPanel {
	/**
	 * This class keeps its own available width, which setAvailableWidth changes without relaying
	 * out the box.
	 */
	private int nAvailableWidth;
	private BoxDraw dataBox;

	GlossoryDataDraw(int nAvailableWidth) {
		this.nAvailableWidth = nAvailableWidth;
		
	}

	public void setHyperLinkData(HyperlinkData hDraw) {
		int nUnitWidth = this.getUnitWidth();
		
		this.setInstructionBase(hDraw);
		
		Vector subInstructionData = hDraw.getHyperlinkData()
				.getInstructionData();

		if(dataBox == null) {
			try {
				// The box width excludes the left and right margins, matching the offset used when
				// painting.
				dataBox = new BoxDrawEx(nAvailableWidth - getLeftMargin() - getRightMargin());
			} catch (DisplayException e) {
				// Construction and execution failures become unchecked because this method
				// declares no exceptions.
				throw new RuntimeException("Fatal error in glossory ", e);
			}
			dataBox.setParentDrawArea(this);
			dataBox.setParentPanel(this);
		}
			// Resetting before each run replaces old content instead of appending to it.
			dataBox.resetDrawArea();
			dataBox.setDrawAreaWidth(nAvailableWidth - getLeftMargin() - getRightMargin());
			
			// Indents are given in units: an indent of 2 with a unit width of 8 becomes 16 pixels.
			dataBox.setFirstLineIndent(hDraw.getFirstLineIndent()*nUnitWidth);
			dataBox.setHangingIndent(hDraw.getNextLineIndent()*nUnitWidth);
			
			
			try {
				if(subInstructionData != null)
					dataBox.executeSubInstructions(ItemDrawUtil.convertSimpleTextToCompositeText(subInstructionData));
			} catch (DisplayException e) {
				throw new RuntimeException("Fatal error in glossory ", e);
			}
	}
	
	public void setAvailableWidth(int nAvailableWidth) {
		this.nAvailableWidth = nAvailableWidth;
		
	}
	public int getDrawAreaWidth() {
		int nWidth = 0;
		nWidth = dataBox.getDrawAreaWidth();
		nWidth += getLeftMargin()+getRightMargin();
		// The panel is never narrower than its available width, even for short content.
		return Math.max(nAvailableWidth, nWidth);
	}

	public int getDrawAreaHeight() {
		int nHeight = 0;
		nHeight = dataBox.getDrawAreaHeight();
		nHeight += getTopSpacing() + getBottomSpacing();
		return nHeight;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(getDrawAreaWidth(), getDrawAreaHeight());
	}

	public void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0,0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawLine(0,0, getWidth(), 0);
		dataBox.setStartPoint(getLeftMargin(),getTopSpacing());
		dataBox.draw(g);
	}

}
