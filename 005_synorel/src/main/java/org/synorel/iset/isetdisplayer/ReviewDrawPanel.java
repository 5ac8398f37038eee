/*
 * Item panel that shows a review section table, laid out with a BorderLayout so the table fills
 * the panel. A section table instruction builds the table draw object sized to the available width
 * less the margins and adds its component; every other instruction goes to the item panel. The
 * preferred height is capped at the height given to the constructor and the maximum size equals
 * the preferred size, so the panel never asks to grow beyond that height. Only the section table
 * is returned as a voice object and reset together with the panel.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JScrollPane;

import org.synorel.iset.instructionset.InstructionBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewDrawPanel extends ItemDrawPanel
{
	private ReviewSectionTableDraw sectionTableDraw;
	
	private LayoutManager layout;
	
	private JScrollPane scrollPane;
	
	private int availableHeight;
	
	private static final Logger logger = 
		LoggerFactory.getLogger(ReviewDrawPanel.class);
	
	public ReviewDrawPanel()
	{
		super();
	}

	public ReviewDrawPanel(int parentID, int availableHeight) throws DisplayException
	{
		super(parentID);
		logger.info("Available height = " + availableHeight);
		this.availableHeight = availableHeight;
			setName("reviewpanel");
		layout = new BorderLayout();
        setLayout(layout);
	}
	
	@Override
	public Dimension getMaximumSize()
	{
		Dimension size = getPreferredSize();
		logger.info("ReviewDrawPanel:getMaximumSize() = " + size);
		return size;
	}


	@Override
	public Dimension getMinimumSize()
	{
		Dimension	size = this.getLayout().minimumLayoutSize(this);
		logger.info("ReviewDrawPanel:getMinimumSize() = " + size);
		return size;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = getLayout().preferredLayoutSize(this);
		// Example: a layout wanting 900 pixels with 600 available gives a preferred height of 600;
		// the width stays as the layout asks.
		size.height = Math.min(availableHeight, size.height);
		logger.info("ReviewDrawPanel:getPreferredSize() = " + size);
		return size;
		
	}
	
	@Override
	public void executeSubInstruction(InstructionBase instruction) throws DisplayException
	{
		int subTask = instruction.getInstructionTask();

		
		Object parent = null;

		try	{
			switch (subTask)
			{
				case PAINT_REVIEW_SECTION_TABLE :
																setBoxDraw(null);
																// With an available width of 800 and margins of 20
																// on each side the table is built 760 wide.
																sectionTableDraw = new ReviewSectionTableDraw(getnAvailableWidth()-getLeftMargin() - getRightMargin());
																sectionTableDraw.setParentPanel(this);
																sectionTableDraw.setParentDrawArea(this);
																sectionTableDraw.executeInstruction(instruction);
																// Using borderLayout, just need to add the component to center
																// location to occupy the remaining space of the panel.
																
																add(sectionTableDraw.getTableComponent());
																break;
				default                         :	// Other instructions are handled by the item panel
																super.executeSubInstruction(instruction);
																break;
			}
		}
		catch (DisplayException de)
		{
			throw de;
		}
	}

	@Override
	public Vector getVoiceObjects()
	{
		// Only the section table is voiced
		Vector voiceObjects = new Vector();
		voiceObjects.add(sectionTableDraw);
		return voiceObjects;
  }
	@Override
	public void resetDrawArea()
	{
        super.resetDrawArea();       
        sectionTableDraw.resetDrawArea();
	}
	
	public ReviewSectionTableDraw getSectionTableDraw() {
		return sectionTableDraw;
	}
}
