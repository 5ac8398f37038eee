package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each "TextPaneBoxDraw" class is added to the multiplechoices to make the 
 * multiplechoices accept the ChoiceMouseListener. And also to make the ItemStimulus
 * to detect the mouse events if the Stimulus is passed as a HTML.
 */
public class TextPaneBoxDraw extends BoxDraw
{
	/**
	 * JTextPane for the choices
	 */
	private JTextPane m_oTextPane = new JTextPane();

	/**
	 * MouseListener on the choice
	 */
	private ToggleChoiceDraw.ChoiceMouseListener m_cml;

	/** mouseListener added to the pane */
	private boolean m_blnMouseListenerAdded;

	/**
	 * Index of the Choice
	 */
	private int m_nChoiceIndex;
	
	/** flag - when true the pane is added to the container while drawing */
	private boolean m_addToPane;
	
	  /** Logging for this class */
	private static final Logger LOG = LoggerFactory.getLogger(TextPaneBoxDraw.class);
	 
	/**
	 * TextPaneBoxDraw constructor
	 * 
	 * @param a_AvailableWidth
	 *            width of the TextPaneBox
	 * @param a_addToPane
	 *            true/false to add the textpane to the pane     
	 * @throws DisplayException        
	 */
	public TextPaneBoxDraw(int a_AvailableWidth, boolean a_addToPane) throws DisplayException
	{
		super(a_AvailableWidth);		
		m_blnMouseListenerAdded = false;
		m_addToPane = a_addToPane;
		// initialize the choice index to 0
		m_nChoiceIndex = 0;
	}

	/**
	 * @param a_AvailableWidth
	 * @param a_cml
	 * @param a_nIndex
     * @throws DisplayException 
	 */
	public TextPaneBoxDraw(int a_AvailableWidth, ToggleChoiceDraw.ChoiceMouseListener a_cml, int a_nIndex) throws DisplayException
	{
		super(a_AvailableWidth);
		m_cml = a_cml;
		m_nChoiceIndex = a_nIndex;

	}

	/**
	 * Sets the content type of the JTextPane
	 */

	public void setContentType(String a_asContentType)
	{
		m_oTextPane.setContentType(a_asContentType);
	}

	/**
	 * Sets the text for the JTextPane
	 */

	public void setText(String a_asText)
	{
		// A width is needed before setText so the pane can compute its preferred height from
		// wrapping; 100 is only a starting height.
		m_oTextPane.setSize(getnAvailableWidth(), 100);
		m_oTextPane.setText(a_asText);
		m_oTextPane.setEditable(false);
        m_oTextPane.setFocusable(false);
		
	}

	/**
	 * Sets the URL to the Pane
	 */

	public void setUrlHtml(String a_asHtmlPath)
	{
		m_oTextPane.setSize(getnAvailableWidth(), 100);
		try
		{
			m_oTextPane.setPage(HtmlJarManager.getInstance().getMemoryUrl(a_asHtmlPath));
		}
		catch (IOException a_ioException)
		{
			a_ioException.printStackTrace();
		}
		m_oTextPane.setEditable(false);
		// keep the caret focus away from the pane
        m_oTextPane.setFocusable(false);
		
		
		
	}

	/**
	 * Execute the instruction set
	 * 
	 * @param a_oInstructionBase
	 *            Instruction to be set for the choice
	 */
	@Override
	public void executeInstruction(InstructionBase a_oInstructionBase) throws DisplayException
	{
		m_oTextPane.setForeground(((InstructionBoxBase) a_oInstructionBase).getForeColor());
		m_oTextPane.setBackground(((InstructionBoxBase) a_oInstructionBase).getBackColor());
		m_oTextPane.setFont(((InstructionBoxBase) a_oInstructionBase).getFont());
		m_oTextPane.setSize(getDrawAreaWidth(), getDrawAreaHeight());
		
		
		// && binds tighter than ||, so a MultipleChoiceRespDraw parent adds the listener even when
		// m_cml is null.
		if (this.getParentPane() instanceof MultipleChoiceRespDraw
				|| this.getParentPane() instanceof ItemStimulusDraw && m_cml != null)
		{
			// adding the mouselistener for the pane.
			m_oTextPane.addMouseListener(m_cml);
			m_blnMouseListenerAdded = true;

		}
		//add to the container now, unless it is added while drawing
		if(!m_addToPane)			
			getParentPane().add(m_oTextPane);

	}

	/**
	 * Removes the ChoiceMouseListener from the JTextPane and also removes the
	 * pane from the DrawArea
	 */
	@Override
	public void resetDrawArea()
	{
		if (m_blnMouseListenerAdded)
		{
			m_oTextPane.removeMouseListener(m_cml);
		}
		getParentPane().remove(m_oTextPane);
		

	}

	/**
	 * returns the AreaAscent
	 * 
	 * @return the Area ascent
	 */
	@Override
	public int getAscent()
	{
		// A fixed ascent of 2, whatever the font.
		return 2;
	}

	/**
	 * Sets the document for the JTextPane
	 * 
	 * @param a_oStyledDocument
	 *            Document to be set as the document for pane
	 */
	public void setDocument(StyledDocument a_oStyledDocument)
	{
		m_oTextPane.setDocument(a_oStyledDocument);
	}

	/**
	 * Returns the width of the drawarea
	 * 
	 * @return the width of the area
	 */
	@Override
	public int getDrawAreaWidth()
	{
		// Size follows the pane's preferred size, so text or a page must be set before layout.
		return (int)m_oTextPane.getPreferredSize().getWidth();
	}

	/**
	 * Returns the height of the drawArea
	 * 
	 * @return the height of the area
	 */
	@Override
	public int getDrawAreaHeight()
	{
		return (int)m_oTextPane.getPreferredSize().getHeight();
	}

	/**
	 * Draw method to draw the areas of the text pane.
	 */
	@Override
	public void draw(Graphics a_oGraphics)
	{
		m_oTextPane.setLocation(getPtStartPoint());
		m_oTextPane.setSize(getDrawAreaWidth(), getDrawAreaHeight());
		//add the textpane to the container 
		if(m_addToPane){										
			// Removes this object's own JTextPane from the parent before adding it again, so repeated
			// draws don't stack copies.
			for(int i = 0; i < getParentPane().getComponentCount(); i++){
				if(getParentPane().getComponent(i) == m_oTextPane){
					getParentPane().remove(getParentPane().getComponent(i));
					break;
				}
			}
			getParentPane().add(m_oTextPane);
		}	
	}

	/**
	 * Returns the Border Space of the pane
	 */
	@Override
	public int getBorderSpace()
	{
		return 0;
	}

	public JTextPane getTextPane()
	{
		return m_oTextPane;
	}
}
