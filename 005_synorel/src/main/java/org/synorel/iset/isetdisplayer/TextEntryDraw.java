package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ResponseEntryData;

/**
 * Each ResponseEntryData has a corresponding TextEntryDraw
 * responsible to draw and execute the text entry
 */
public class TextEntryDraw extends ItemDraw implements ResponseChangeListener, TextEntryArea.DataChangeListener
{

	/**
	 * The corresponding data , from which to get the data to be drawn
	 */
	private ResponseEntryData m_entryData;

	/**
	 * The ResponseEntryArea used for drawing
	 */
	private TextEntryArea m_entryArea;

	/** CompositePart ID */
	private String m_strCompositePartID;

	/**
	 * Draw Object for text entry data
	 */
	public TextEntryDraw()
	{
		super();
	}

	/**
	 * Adding text entry data into the draw Objects
	 * 
	 * @param a_nWidth
	 *            width of the text entry
	 * @throws DisplayException
	 */
	public TextEntryDraw(int a_nWidth) throws DisplayException
	{
		super(a_nWidth);

	}

	/**
	 * Removes the Entry data from the DrawArea
	 */
	@Override
	public void resetDrawArea()
	{

		m_entryArea.setEditable(true);
		// Expects executeInstruction to have run first; m_entryArea is null before that.
		getParentPane().remove(m_entryArea);

		// remove the ResponseChangeListener for the same
		getRootDrawArea().getResponseHandler().removeSetResponseListener(this,
				m_strCompositePartID);

		// remove the data-change listener from the field
		m_entryArea.setDataChangeListener(null);
	}

	/**
	 * Returns the width of the Entry Area
	 * 
	 * @return the width of the entry area
	 */
	@Override
	public int getDrawAreaWidth()
	{
		return m_entryArea.getPreferredSize().width;
	}

	/**
	 * Returns the Height of the Text Entry area
	 * 
	 * @return height of the text Entry area
	 */
	@Override
	public int getDrawAreaHeight()
	{

		return m_entryArea.getPreferredSize().height;
	}

	/**
	 * Executes all the instructions required for Text Entry Area
	 * 
	 * @param a_oInstructionBase
	 *            Instruction Data for text Entry Area
	 */
	@Override
	public void executeInstruction(InstructionBase a_oInstructionBase)
	{

		// set the instruction
		setInstruction(a_oInstructionBase);
		m_entryData = (ResponseEntryData) a_oInstructionBase;

		m_entryArea = new TextEntryArea(m_entryData.getNumberOfChars());
		m_entryArea.setFont((m_entryData).getFont());
		m_entryArea.setForeground(m_entryData.getForeColor());
		m_entryArea.setBackground(m_entryData.getBackColor());
		// set the caret position and add the area to parent pane
		m_entryArea.setCaretPosition(0);
		getParentPane().add(m_entryArea);

		// The composite part ID must be set before executeInstruction, or the field registers
		// without it.
		if (m_strCompositePartID != null)
		{
			getRootDrawArea().getResponseHandler()
					.addSetResponseListener(this, m_strCompositePartID);
		}
		else
		{
			getRootDrawArea().getResponseHandler().addSetResponseListener(this);
		}

		m_entryArea.setDataChangeListener(this);
		// The name is the key for the shared caret map, so numeric IDs must be unique among live
		// fields.
		m_entryArea.setName("ResponseEntry" + m_entryData.getNumericID());

	}
	
	/**
	 * 
	 * Returns the content that is to be spoken
	 *
	 */
	@Override
	public String getVoiceText(){
		return m_entryArea.getText();
	}

	/**
	 * Measures the amount a Draw Area shoudl go down before draw the Draw Area.
	 * 
	 * @return distance which should be gone down
	 */
	@Override
	public int getAscent()
	{
		int nAscent = 0;
		FontMetrics objFontMetrics = getParentPane().getFontMetrics(m_entryData.getFont());

		// Only the top inset counts; the earlier assignment is overwritten.
		nAscent = m_entryArea.getInsets().bottom;
		nAscent = m_entryArea.getInsets().top;
		nAscent = objFontMetrics.getAscent() + nAscent;
		return nAscent;
	}

	/**
	 * The total height of the draw area below the Baseline. This does not
	 * include the area that falls below the baseline and also belong to the next
	 * blank space.
	 * 
	 * @return distance below the baseline
	 */
	@Override
	public int getDescent()
	{
		return getDrawAreaHeight() - getAscent();
	}

	/**
	 * Draws the entry area
	 * 
	 * @param a_oGraphics
	 *            Graphics object used for drawing
	 */
	@Override
	public void draw(Graphics a_oGraphics)
	{

		m_entryArea.setBounds(getPtStartPoint().x, getPtStartPoint().y, getDrawAreaWidth(),
				getDrawAreaHeight());

		/*
		 * may need to be change if we want to swich the EditiableFlag
		 */
		if (getRootDrawArea().getResponseHandler().isResponseLocked())
		{
			m_entryArea.setEditable(false);
		}

	}
	
	/**
	 * Notifies the DrawArea about the change in the data of the input area.
	 * Returns a reference to the modified copy of the data
	 * 
	 * @param a_strInputEvent
	 *            the modified data of the input area
	 */
	@Override
	public void dataModified(String a_strInputEvent)
	{

    	if (m_strCompositePartID != null)
        {
            // Numeric IDs start at 1, while response indices start at 0.
            getRootDrawArea().getResponseHandler().userResponseChanged(
                    new Object[] { new Integer(m_entryData.getNumericID() - 1), a_strInputEvent },
                    m_strCompositePartID, 0);
        }
        else
        {
            getRootDrawArea().getResponseHandler().userResponseChanged(
                    new Object[] { new Integer(m_entryData.getNumericID() - 1), a_strInputEvent });
        }
	}

	/**
	 * Is called when there is a change in the response. Notifies the text entry
	 * field about the data change
	 * 
	 * @param a_oResponse
	 *            GeneralItemTesopnse which contains the responses entered by
	 *            the user
	 */
	@Override
	public void responseChanged(ItemResponse a_oResponse)
	{

		GenericItemResponse oGenItemResponse = (GenericItemResponse) a_oResponse;
		String curAnswer = null;

		// An out-of-range index or a null answer leaves the field unchanged.
		if (oGenItemResponse.isValidResponseIndex(m_entryData.getNumericID() - 1))
		{
			curAnswer = oGenItemResponse.getResponse(m_entryData.getNumericID() - 1);

			if (curAnswer != null)
			{
				try
				{
					m_entryArea.setResponse(curAnswer);
				}
				catch (DisplayException e)
				{
					// responseChanged declares no checked exception, so the failure is wrapped.
					throw new RuntimeException("Error while setting the response ",e);
				}
			}
		}

	}

	/**
	 * Sets the composite part ID for the current Text Entry Field
	 * 
	 * @param a_strCompositePartID
	 *            composite part id for the current Text Entry Field
	 */
	public void setCompositePartID(String a_strCompositePartID)
	{
		m_strCompositePartID = a_strCompositePartID;
	}

}
