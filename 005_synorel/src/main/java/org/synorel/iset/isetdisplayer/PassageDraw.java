package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.io.IOException;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PassageData;
import org.synorel.iset.instructionset.PoetryData;
import org.synorel.iset.instructionset.ProseData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PassageDraw displays an passage object.
 */
public class PassageDraw extends BoxDraw
{
	private int lineNumberOffset;
	private NumberedParagraphDraw lastParagraph;
	private LineNumberData lineNumberData;
	private boolean lineNumbered;
	private GraphicDraw backgroundImage;
	private String compositePartId;
	private String auxPartId;		

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PassageDraw.class);

	public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE" ;
	
	private boolean paragraphNumbered;	

	
/**
	* <p>
	* Constructor for PassageDraw.
	* </p>
	* 
	* @param nWidth  a int.
	* @param lineNumberData  a {@link LineNumberData}: line number data.
	* @param isLineNumbered  a boolean.
	* @throws DisplayException 
	*/
	public PassageDraw(int nWidth, LineNumberData lineNumberData,
			   boolean isLineNumbered) throws DisplayException {
		super(nWidth);

		this.lineNumberData = lineNumberData;
		lineNumbered = isLineNumbered;
	}	

	/**
	* <p>
	* Constructor for PassageDraw.
	* </p>
	* 
	* @param nWidth  a int.
	* @param lineNumberData  a {@link LineNumberData}: line number data.
	* @param isLineNumbered  a boolean.
	* @param compositeId a {@link java.lang.String}:composite part id
	* @param auxId a {@link java.lang.String}:aux id
	* @throws DisplayException 
	*/
	public PassageDraw(int nWidth, LineNumberData lineNumberData,
			   boolean isLineNumbered, String compositeId, String auxId) throws DisplayException {
		super(nWidth);

		this.lineNumberData = lineNumberData;
		lineNumbered = isLineNumbered;
		compositePartId = compositeId;
		auxPartId = auxId;
	}	
	
	/**
	 * Re-lays out the passage in the given language, but only when the instruction carries both
	 * simplified and traditional passages. On success it repaints and stores the choice in the
	 * application state, then returns true. A display failure is reported as fatal and returns
	 * false.
	 */
	public boolean switchLanguage(int language)
	{
		PassageData currPassage = (PassageData)getInstruction();
		if(currPassage.hasSimplifiedAndTraditonalPassages())
		{
			LOGGER.info("Switching language to " + language);
			try{
				// The old children and line-number offset must be cleared first, or the new
				// language's content would be appended below the old one.
				resetDrawArea();
				PassageData databeforeNormalize = selectPassage(language);
				layoutPassage(databeforeNormalize);
				getParentPane().repaint();
				// The language is saved only after layout has succeeded, so a failed switch leaves
				// the stored language unchanged.
				saveLanguage(language);
				
			}catch(DisplayException e)
			{
				getRootDrawArea().fatalError("Unable to execute instruction", e);
				return false;	
			}
			
			return true;
		}
		return false;
	}
	/**
	 * Returns the current instruction itself when it is already in the requested language.
	 * Otherwise it picks the matching variant for 190004 or 190003, and returns null for any other
	 * code.
	 */
	PassageData selectPassage(int language)
	{
		PassageData currPassage = (PassageData)getInstruction();
		if(currPassage.getLanguageType() == language)
			return currPassage;
	
		if(language == CHINESE_SIMPLIFIED)
		{
			return currPassage.getSimplifiedPassage();
		}
		else if(language == CHINESE_TRADITIONAL)
		{
			return currPassage.getTraditionalPassage();
		}
		return null;
		
	}
	/**
	* {@inheritDoc}
	*/
	@Override
	public void executeInstruction(InstructionBase instruction)
		throws DisplayException 
	{
		setInstruction(instruction);
		PassageData currPassage = (PassageData)getInstruction();
		if(currPassage.hasSimplifiedAndTraditonalPassages())
		{
			// The remembered language from the application state wins over the instruction's own
			// language, so a redisplay keeps the last choice.
			PassageData passage = selectPassage(getCurLanguage());
			layoutPassage(passage);
		}
		else
			layoutPassage(instruction);
	}
	/**
	 * Reads and deserializes the application state, replaces only the CURRENT_LANGUAGE entry and
	 * writes it back. Any other state entries are kept. With no stored state, a fresh
	 * ISETItemState is started.
	 */
	private void saveLanguage(int language)
	{
		byte[] AppState = getRootDrawArea().getTokenResolver().getApplicationState();
		try{
			ISETItemState object = null;
			if(AppState != null)
			{
				object = (ISETItemState)IsetUtil.unSerializeObject(AppState);
			}
			else
			{
				object =  new ISETItemState();
			}
			// Remove before set so an earlier language value never remains alongside the new one.
			object.removeState(CURRENT_LANGUAGE);
			object.setState(CURRENT_LANGUAGE,new Integer(language));
			AppState = IsetUtil.serializeObject(object);
			getRootDrawArea().getTokenResolver().setApplicationState(AppState);
		}catch(IOException e)
		{
			getRootDrawArea().fatalError("Error while saving language ", e);
		}catch(ClassNotFoundException e)
		{
			getRootDrawArea().fatalError("Error while saving language ", e);
			
		}
	}
	/**
	 * Falls back to the instruction's language type when there are no dual passages, no stored
	 * state, no stored language, or the state cannot be read. The read error is still reported as
	 * fatal before the fallback.
	 */
	public int getCurLanguage()
	{
		PassageData currPassage = (PassageData)getInstruction();
		if(currPassage.hasSimplifiedAndTraditonalPassages())
		{
			byte[] AppState = getRootDrawArea().getTokenResolver().getApplicationState();
			if(AppState != null)
			{
				try{
					ISETItemState currentState = (ISETItemState)IsetUtil.unSerializeObject(AppState);
					if(currentState.getState(CURRENT_LANGUAGE) != null )
					{
						return ((Integer)currentState.getState(CURRENT_LANGUAGE)).intValue();
					}
				}catch(IOException e)
				{
					getRootDrawArea().fatalError("Error while reading language ", e);
				}catch(ClassNotFoundException e)
				{
					getRootDrawArea().fatalError("Error while reading language ", e);
					
				}
			}
		}
		return currPassage.getLanguageType();
	}	
	
	/**
	* Lays out the passage. Executes sub instructions.
	*/
	private void layoutPassage(InstructionBase instruction)
		throws DisplayException {
		PassageData passageData = (PassageData) instruction;

		// The background image is built before any child, because getChildAvailableWidth and the
		// prose width depend on it being present.
		if (passageData.getBackgroundImage() != null) {
			backgroundImage = new GraphicDraw(getnAvailableWidth());
			backgroundImage.setParentDrawArea(this);
			backgroundImage.setParentPanel(getParentPane());
			backgroundImage.executeInstruction(passageData.getBackgroundImage());
		}

		Vector stimulusInstructions = instruction.getInstructionData();

		if ((stimulusInstructions != null) && (stimulusInstructions.size() > 0)) {
			executeSubInstructions(stimulusInstructions);
		}
	}

	/**
	* Executes the sub-instructions of the focus data. This method creates a
	* subclass of the draw object appropriate for the instruction and invokes
	* its executeInstruction method.
	*
	* @param instruction a {@link org.synorel.iset.instructionset.InstructionBase} object.
	*/
	@Override
	public void executeSubInstruction(InstructionBase instruction)
		throws DisplayException {
		ItemDraw subDraw = null;

		switch (instruction.getInstructionTask()) {
		case PAINT_PROSE: {
			ProseData prose = (ProseData) instruction;
			subDraw = null;

			// Prose uses the full width without a background image, and the narrower child width
			// inside one.
			if(backgroundImage == null)
				subDraw = new ProseDraw(getnAvailableWidth(),lineNumberData,lineNumbered,lineNumberOffset,compositePartId,auxPartId);
			else
			{
				subDraw = new ProseDraw(getChildAvailableWidth(),lineNumberData,lineNumbered,lineNumberOffset,compositePartId,auxPartId);
				((ProseDraw)subDraw).setBackGroundImage(backgroundImage);
			}
			((ProseDraw) subDraw).setParagraphNumbered(isParagraphNumbered());
			subDraw.setParentDrawArea(this);
			subDraw.setParentPane(getParentPane());
			subDraw.executeInstruction(instruction);
			// Carries the running line number on to the next prose or paragraph block, so
			// numbering continues across blocks instead of restarting.
			lineNumberOffset = ((ProseDraw) subDraw).getCurLineNumberOffset();
			getDrawObjects().add(subDraw);
			break;
		}

		case PAINT_POETRY: {
			PoetryData poetry = (PoetryData) instruction;
			subDraw = new PoetryDraw(getnAvailableWidth());
			((PoetryDraw)subDraw).setCompositePartID(compositePartId);
			((PoetryDraw) subDraw).setPrevVerseLineNumber(0);
			subDraw.setParentDrawArea(this);
			subDraw.setParentPane(getParentPane());
			subDraw.executeInstruction(instruction);

			getDrawObjects().add(subDraw);

			break;
		}

		case PAINT_PARAGRAPH:
		case PAINT_INTERACTIVE_PARAGRAPH: {
			ParagraphData paragraphData = (ParagraphData) instruction;

			NumberedParagraphDraw paragraph = new NumberedParagraphDraw(
					getChildAvailableWidth());
			// The new paragraph picks up lineNumberOffset and advances it, so the order of the
			// sub-instructions fixes the line numbers.
			addLineParagraph(paragraph, paragraphData, instruction);

			break;
		} 
		case PAINT_DRAMATIC_SCRIPT:
		{
			subDraw = new DramaticScriptDraw(getChildAvailableWidth());
			subDraw.setParentDrawArea(this);
			subDraw.setParentPane(getParentPane());
			((DramaticScriptDraw)subDraw).setCompositePartID(compositePartId);
			subDraw.executeInstruction(instruction);

			getDrawObjects().add(subDraw);

			break;			
		}
		case PAINT_TABLE_WRAPPER:
		{
			subDraw = new TableWrapperDraw(getChildAvailableWidth());
			
			subDraw.setParentDrawArea(this);
			subDraw.setParentPane(getParentPane());
			subDraw.executeInstruction(instruction);

			getDrawObjects().add(subDraw);

			break;			
		}
		case PAINT_COMMUNICATION_DATA:
		{
			subDraw = new CommunicationDraw(getChildAvailableWidth());
			subDraw.setParentDrawArea(this);
			subDraw.setParentPane(getParentPane());
			subDraw.executeInstruction(instruction);

			getDrawObjects().add(subDraw);

			break;				
		}
		default: {

			subDraw = ItemDrawFactory.createItemDraw(instruction,
					getChildAvailableWidth(), this, getParentPane());			
			// Only the default branch registers children with the interactive area; the
			// specialised branches above do not.
			if(isInterActiveOn())
				addToInteractiveArea(subDraw);
			getDrawObjects().add(subDraw);

			break;
		}
		}
	}

  /**
	* {@inheritDoc}
	*
	* Returns whether or not any child box of this passage has focus data.
	*/
  @Override
  public boolean hasFocusData()
  {
    for (int i=0; i<getDrawObjects().size(); i++)
    {
      ItemDraw sub = (ItemDraw) getDrawObjects().get(i);

      if (sub instanceof BoxDraw)
      {
        if (((BoxDraw) sub).hasFocusData())
        {
          return true;
        }
      }
    }

    return false;
  }  

	/**
	* {@inheritDoc}
	*
	* Returns the top vertical offset of the first item which has focus data.
	* The cumulative offset is returned.
	*/
	@Override
	public int getFocusDataOffset() {
		ItemDraw sub;
		// The offset starts below the top spacing and grows by the height of each earlier child.
		// For example, with spacing 5 and children of heights 20 and 30 before the focus child,
		// the result is 55 plus that child's own focus offset. With no focus child the result is
		// 0, not the accumulated sum.
		int offset = getTopSpacing();

		for (int i = 0; i < getDrawObjects().size(); i++) {
			sub = (ItemDraw) getDrawObjects().get(i);

			if (sub instanceof BoxDraw) {
				BoxDraw boxDraw = (BoxDraw) sub;

				if (boxDraw.hasFocusData()) {
					return offset + boxDraw.getFocusDataOffset();
				}
			}

			offset += sub.getDrawAreaHeight();
		}

		return 0;
	}

	/**
	* Adds a line-numbered paragraph to the passage display.
	*
	* @param paragraph a {@link NumberedParagraphDraw} object.
	* @param paragraphData a {@link org.synorel.iset.instructionset.ParagraphData} object.
	* @param base a {@link org.synorel.iset.instructionset.InstructionBase} object.
	*/
	public void addLineParagraph(NumberedParagraphDraw paragraph,ParagraphData paragraphData,InstructionBase base)
	    throws DisplayException 
	{
		// A null paragraph is silently ignored.
		if (paragraph != null) {
			paragraph.setParentDrawArea(this);
			paragraph.setParentPanel(getParentPane());
			
			// Line-number data and the starting offset are set before executeInstruction, because
			// the paragraph numbers its lines while it lays itself out.
			if(paragraphData.hasLineNumbers())
			{	
				paragraph.setLineNumberData(getLineNumberData());
				paragraph.setLineNumberOffset(lineNumberOffset);
			}
			paragraph.setParaNumbered(paragraphData.isHasParaNumbers());
			paragraph.executeInstruction(base);
			if(paragraphData.hasLineNumbers())
			{
				// After execution, the paragraph's absolute line count becomes the starting offset
				// for the next block.
				int offset = paragraph.getAbsoluteLineCount();
				lineNumberOffset = offset;
			}
			lastParagraph = paragraph;
			getDrawObjects().add(paragraph);
		}
	}

  /**
	* {@inheritDoc}
	*
	* Frees any resources related to drawing this widget. Should be invoked
	* prior to changing the display
	*/
	@Override
	public void resetDrawArea() {
		super.resetDrawArea();
		// Line numbering restarts from zero on the next layout.
		lineNumberOffset = 0;
		lastParagraph = null;
		if(backgroundImage != null)
		{
			backgroundImage.resetDrawArea();
			backgroundImage = null;
		}
	}

	/**
	* Returns the current line number offset.
	*
	* @return a int.
	*/
	public int getnCurLineNumberOffset() {
		return lineNumberOffset;
	}

	/**
	* Returns the last paragraph drawn.
	*
	* @return a {@link NumberedParagraphDraw} object.
	*/
	public NumberedParagraphDraw getLastParagraph() {
		return lastParagraph;
	}

	public int getChildAvailableWidth() {
		if(backgroundImage != null)
		{
			// Inside a background image, children get the image width minus one unit on each side.
			// For example, an image 400 wide with a unit width of 10 gives 380.
			return (backgroundImage.getDrawAreaWidth()) - (2 * getUnitWidth());
		}
		return (getnAvailableWidth() - getLeftMargin() - getRightMargin());
	}

	  /**
	  * {@inheritDoc}
	  *
	  * Returns the larger of this area's width and the background image's width.
	  */
	  @Override
	  public int getDrawAreaWidth() {
		int width = super.getDrawAreaWidth();
		if(backgroundImage != null)
		{
			width = Math.max(backgroundImage.getDrawAreaWidth(),width);
		}	    
		return width;
	  }
	  

	/**
	* Returns the lineNumberData.
	*
	* @return Returns the lineNumberData.
	*/
	public LineNumberData getLineNumberData() {
		return lineNumberData;
	}

	/**
	* Sets the lineNumberData.
	*
	* @param lineNumberData The lineNumberData to set.
	*/
	public void setLineNumberData(LineNumberData lineNumberData) {
		this.lineNumberData = lineNumberData;
	}

	/**
	* Returns the lineNumbered.
	*
	* @return Returns the lineNumbered.
	*/
	public boolean isLineNumbered() {
		return lineNumbered;
	}

	/**
	* Sets the lineNumbered.
	*
	* @param lineNumbered The lineNumbered to set.
	*/
	public void setLineNumbered(boolean lineNumbered) {
		this.lineNumbered = lineNumbered;
	}
	  /**
	  * {@inheritDoc}
	  *
	  * <p>Perform the drawing.</p>
	  */
	  @Override
	  public void draw(Graphics g) {

		if(backgroundImage != null)
		{
			// The box is made transparent so its own background does not paint over the image
			// drawn first.
			setTransparent(true);
			backgroundImage.setStartPoint(getStartPoint().x,getStartPoint().y);
			
			backgroundImage.draw(g);
		}

		// Verse numbers are reset before every redraw so repeated paints do not keep counting up
		// from the previous paint.
		for(int i = 0;i<getDrawObjects().size();i++)
		{
			ItemDraw sub = (ItemDraw) getDrawObjects().elementAt(i);
			if(sub instanceof PoetryDraw)
			{
				// Restart verse numbering on every redraw
				((PoetryDraw)sub).setPrevVerseLineNumber(0);
			}
		}
			  
		super.draw(g);
	  }
	  /**
	  * {@inheritDoc}
	  *
	  * <p>
	  * Returns the larger of this area's height and the background image's
	  * height.
	  * </p>
	  */
	@Override
	public int getDrawAreaHeight() {
		int drawHeight = super.getDrawAreaHeight();
		if(backgroundImage != null)
		{
			drawHeight = Math.max(drawHeight,backgroundImage.getDrawAreaHeight());
		}
		return drawHeight;
	}
	/**
	* <p>getParagraphCount.</p>
	*
	* @return a {@link java.lang.Integer} object.
	*/
	public Integer getParagraphCount() {
		if (getParentDrawArea() instanceof ItemStimulusDraw) {
			return ((ItemStimulusDraw) getParentDrawArea())
					.getParagraphcount();
		}
		else if(getParentDrawArea() instanceof  StimulusBlockDrawPanel)
		{
			return ((StimulusBlockDrawPanel)getParentDrawArea()).getParagraphcount();
		}
		// Returns 0 for other parents, while the methods below return null in that case; callers
		// must handle both.
		return 0;
	}
	
	/**
	* <p>countParagraph.</p>
	*
	* @return a {@link java.lang.Integer} object.
	*/
	public Integer countParagraph() {
		if (getParentDrawArea() instanceof ItemStimulusDraw) {
			return ((ItemStimulusDraw) getParentDrawArea())
					.countParagraphs();
		}
		else if(getParentDrawArea() instanceof  StimulusBlockDrawPanel)
		{
			return ((StimulusBlockDrawPanel)getParentDrawArea()).countParagraphs();
		}		
		return null;
	}
	
	/**
	* <p>getParagraphNumbering.</p>
	*
	* @return a {@link java.lang.Integer} object.
	*/
	public Integer getParagraphNumbering() {
		// Only an ItemStimulusDraw parent supplies paragraph numbering; any other parent gives
		// null.
		if (getParentDrawArea() instanceof ItemStimulusDraw) {
			return ((ItemStimulusDraw) getParentDrawArea())
					.getParagraphNumbering();
		}
		return null;
	}
	
	/**
	* <p>incrementParaNumber.</p>
	*
	* @return a {@link java.lang.Integer} object.
	*/
	public Integer incrementParaNumber() {
		if (getParentDrawArea() instanceof ItemStimulusDraw) {
			return ((ItemStimulusDraw) getParentDrawArea())
					.incrementParaNumbering();
		}
		else if(getParentDrawArea() instanceof StimulusBlockDrawPanel)
		{
			return ((StimulusBlockDrawPanel)getParentDrawArea()).incrementParaNumbering();
		}
		return null;
	}
	public boolean isParagraphNumbered() {
		return paragraphNumbered;
	}
	public void setParagraphNumbered(boolean paragraphNumbered) {
		this.paragraphNumbered = paragraphNumbered;
	}
}
