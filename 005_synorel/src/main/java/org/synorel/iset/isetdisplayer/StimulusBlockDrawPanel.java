/*
 * Lays out a stimulus block by turning each instruction in its data vector into a child renderer
 * (passage, paragraph, graphic, table wrapper or title) and appending it to the draw objects.
 * Numbered paragraphs share running state: a line-number offset handed from one paragraph to the
 * next, and a reference to the latest paragraph. executeEndOfInstructions uses that reference to
 * mark the final paragraph's last line to be skipped, and resetDrawArea clears both. Counters for
 * paragraph numbering and paragraph count are kept here for callers to advance.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.ParagraphData;

public class StimulusBlockDrawPanel extends ItemDrawPanel
{
    private LineNumberData lineNumberData;   	
    /**
     * Absolute line count reached by the last line-numbered paragraph; the next such paragraph
     * starts counting from it.
     */
    private int nCurLineNumberOffset;
    /**
     * Latest paragraph built, kept so executeEndOfInstructions can mark its last line to be
     * skipped.
     */
    private NumberedParagraphDraw lastParagraph;
    private boolean isLineNumbered;
    private boolean isParagraphNumbered;
    /**
     * Paragraph numbers start at 1 and the count at 0; resetDrawArea leaves both unchanged.
     */
    private int paragraphNumbering = 1;
    private int paragraphcount = 0;
    
    private int complexStimulusStyle;
    
    public StimulusBlockDrawPanel(int maxWidth, LineNumberData lineData, boolean isLineNumbered)
        throws DisplayException
    {
        super(maxWidth);	
        setStrSubPaneType("stimulusblock");
        this.lineNumberData = lineData;
        this.isLineNumbered = isLineNumbered;
    }
    
	public void executeInstruction(InstructionBase instruction) throws DisplayException {
		setInstructionBase(instruction);
		Vector v = instruction.getInstructionData();
		// Every entry in the data vector is handled in order, so the line-number offset and
		// lastParagraph follow document order.
		Iterator i = v.iterator();
		while (i.hasNext()) {
			InstructionBase item = (InstructionBase) i.next();
			executeSubInstruction(item);
		}
	}
	
    
    public void executeSubInstruction(InstructionBase instruction) throws DisplayException
    {
        int instructionTask = instruction.getInstructionTask();
        NumberedParagraphDraw nLastDrawPara = null;
        ParagraphData pData = null;

        switch(instructionTask)
        {
            case PAINT_PASSAGE:
                PassageDraw itemRenderer = new PassageDraw(getChildAvailableWidth(), lineNumberData, isLineNumbered);
                // Passages take the block's paragraph-numbering flag and its line-number data.
                itemRenderer.setParagraphNumbered(isParagraphNumbered);
                itemRenderer.setParentDrawArea(this);
                itemRenderer.setParentPanel(this);
                itemRenderer.executeInstruction(instruction);
                getDrawObjects().add(itemRenderer);
                break;

            case PAINT_PARAGRAPH:
                pData = (ParagraphData)instruction;
                // Paragraph renderers are only created in the switch; both paragraph tasks then
                // share the setup after it.
                nLastDrawPara = new NumberedParagraphDraw(getChildAvailableWidth());
                break;

            case PAINT_INTERACTIVE_PARAGRAPH:
                pData = (ParagraphData)instruction;
                nLastDrawPara = new NumberedParagraphDraw(getChildAvailableWidth());
                break;
                
            case PAINT_GRAPHIC:
                // Graphics get the available width less the margins, while passages, paragraphs
                // and tables use getChildAvailableWidth.
                ItemDraw childNode = new GraphicDraw(getnAvailableWidth()-getLeftMargin()-getRightMargin());
				childNode.setParentPanel(this);
				childNode.setParentDrawArea(this);
				childNode.executeInstruction(instruction);				
				getDrawObjects().add(childNode);
		    	break;
		    	
            case PAINT_TABLE_WRAPPER:
                childNode = new TableWrapperDraw(getChildAvailableWidth());
				childNode.setParentDrawArea(this);
				childNode.setParentPanel(this);
				childNode.executeInstruction(instruction);
				getDrawObjects().add(childNode);
		    	break;
		    	
            case PAINT_TITLE:

                // Titles are laid out in half the available width.
                childNode = new TitleDraw(getnAvailableWidth()/2);
				childNode.setParentDrawArea(this);
				childNode.setParentPanel(this);
				childNode.executeInstruction(instruction);
				getDrawObjects().add(childNode);
		    	break;	
		
            default:   
            	// Tasks not handled here fall back to the parent panel's handling.
            	super.executeSubInstruction(instruction);    
        }

        if (nLastDrawPara != null) {
            nLastDrawPara.setParentDrawArea(this);
            nLastDrawPara.setParentPanel(this);

            // The offset is applied before executeInstruction so the paragraph's numbering
            // continues from earlier paragraphs.
            if (pData.hasLineNumbers() == true) {
                nLastDrawPara.setLineNumberData(lineNumberData);
                nLastDrawPara.setLineNumberOffset(nCurLineNumberOffset);
                
            }
            
            nLastDrawPara.setParaNumbered(pData.isHasParaNumbers());
            nLastDrawPara.executeInstruction(instruction);

            if (pData.hasLineNumbers() == true) {
                nCurLineNumberOffset = nLastDrawPara.getAbsoluteLineCount();
            }

            lastParagraph = nLastDrawPara;

            getDrawObjects().add(nLastDrawPara);
        }
    }

    public void resetDrawArea()
    {
        super.resetDrawArea();

        // Clearing the offset and lastParagraph makes the next layout number lines from zero and
        // stops a stale paragraph from being marked.
        this.nCurLineNumberOffset = 0;
		lastParagraph = null;
    }

   
	public void executeEndOfInstructions()
	{
		if (lastParagraph != null)
			lastParagraph.setSkipLastLine(true);

		super.executeEndOfInstructions();
	}

	public boolean isParagraphNumbered() {
		return isParagraphNumbered;
	}

	public void setParagraphNumbered(boolean isParagraphNumbered) {
		this.isParagraphNumbered = isParagraphNumbered;
	}
	
	public Integer incrementParaNumbering() {
		// Post-increment returns the value before the step: the first call returns 1 and leaves 2
		// stored.
		return paragraphNumbering++;		
	}
	
	public Integer getParagraphNumbering() {
		return paragraphNumbering;		
	}
	
	public Integer countParagraphs() {
		// Returns the count before adding one: the first call returns 0.
		return paragraphcount++;
	}
	
	public Integer getParagraphcount() {
		return paragraphcount;
	}

	public void setComplexStimulusStyle(int complexStimulusStyle) {
		this.complexStimulusStyle = complexStimulusStyle;
	}

	public int getComplexStimulusStyle() {
		return complexStimulusStyle;
	}

}
