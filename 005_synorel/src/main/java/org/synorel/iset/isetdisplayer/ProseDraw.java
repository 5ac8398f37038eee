/*
 * Lays out a prose container by turning each sub-instruction into a child draw: numbered
 * paragraphs, nested prose, poetry, dramatic scripts, tables, code, or whatever the item factory
 * produces. A line number offset is passed through the children in order, so paragraphs and nested
 * prose continue numbering where the previous child stopped. Paragraph numbers and counts come
 * from a PassageDraw parent when there is one. The paragraph border is painted apart from the box
 * border, inset by the line number column and paragraph margins. The height gains extra spacing
 * from the largest leading space any paragraph reported.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PoetryData;
import org.synorel.iset.instructionset.ProseData;

public class ProseDraw extends BoxDraw {

    /**
     * Running absolute line count. It is read back from each numbered paragraph or nested prose
     * after that child executes, and cleared by resetDrawArea.
     */
    private int lineNumberOffset;
    /**
     * The most recent paragraph, used here only to find the line number column width for the
     * border.
     */
    private NumberedParagraphDraw lastParagraph;
    private boolean showLineNumbers;
    private LineNumberData lineNumberData;
    /**
     * One entry per paragraph built here, holding its maxLeadingSpace; the largest entry drives
     * the extra height in getDrawAreaHeight.
     */
    private ArrayList<Integer> lineSpaces = new ArrayList<Integer>(); 
   
    /**
     * Margins in points of the most recent PAINT_PARAGRAPH; each later paragraph overwrites them,
     * and the border uses whichever came last.
     */
    private int leftMarginPoints;
    private int rightMarginPoints;
    
    private GraphicDraw backgroundImage;
    private String prefix;
	private String suffix;
	
	private boolean paragraphNumbered;

    /**
     * prefix and suffix go to each plain paragraph as part ID and part name, and are passed
     * unchanged to nested prose.
     */
    public ProseDraw(int nAvailableWidth, LineNumberData lnd, boolean showLineNumbers,
        int lineNumberOffset,String prefix,String suffix) throws DisplayException {
        super(nAvailableWidth);
        this.lineNumberData = lnd;
        this.showLineNumbers = showLineNumbers;
        this.lineNumberOffset = lineNumberOffset;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /* @see ItemDraw#executeInstruction(InstructionBase) */
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        setInstruction(instruction);

        Vector vctInstrData = instruction.getInstructionData();
        if(vctInstrData != null) {
            if(vctInstrData.size() > 0) {
                executeSubInstructions(vctInstrData);
            }
        }
    }

    /* @see ItemDraw#executeSubInstruction(InstructionBase) */
    public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
        NumberedParagraphDraw lineParDraw = null;
        ItemDraw inlineDraw = null;
        ParagraphData pdata = null;
        int nType = instruction.getInstructionTask();

        switch(nType) {
			// Interactive paragraphs get the plain child width and no prefix or suffix, while
			// plain paragraphs also lose the border space on both sides.
			case PAINT_INTERACTIVE_PARAGRAPH:
				pdata = (ParagraphData)instruction;
                lineParDraw = new NumberedParagraphDraw(getChildAvailableWidth());
				addLineParagraph(lineParDraw, pdata, instruction);
				break;
			case PAINT_PARAGRAPH:   
				pdata = (ParagraphData)instruction;
				leftMarginPoints = (int)pdata.getLeftMarginPoints();
				rightMarginPoints = (int)pdata.getRightMarginPoints(); 
	          
	            lineParDraw = new NumberedParagraphDraw((getChildAvailableWidth())-(getBorderSpace()*2));
	            lineParDraw.setPartID(prefix);
	            lineParDraw.setPartName(suffix);
	            addLineParagraph(lineParDraw, pdata, instruction);
              
                break;

            case PAINT_PROSE:
                // Nested prose inherits the current offset and numbering settings; its final
                // offset is copied back so the next child continues the count.
                ProseDraw qndraw = new ProseDraw(getnAvailableWidth(), lineNumberData,
                    showLineNumbers, lineNumberOffset,prefix,suffix);

                qndraw.setParentDrawArea(this);
                qndraw.setParentPane(getParentPane());
                qndraw.executeInstruction(instruction);
                lineNumberOffset = qndraw.getCurLineNumberOffset();
                getDrawObjects().add(qndraw);
                break;

            case PAINT_POETRY: {
                PoetryData ipd = (PoetryData)instruction;
                PoetryDraw ipd_draw = new PoetryDraw(getnAvailableWidth());
                // Poetry is given a previous verse line number of 0 and does not receive this
                // prose's line offset.
                ipd_draw.setPrevVerseLineNumber(0);
                ipd_draw.setParentDrawArea(this);
                ipd_draw.setParentPane(getParentPane());
                ipd_draw.executeInstruction(instruction);
                getDrawObjects().add(ipd_draw);
                break;
            }

            case PAINT_DRAMATIC_SCRIPT: {
                DramaticScriptDraw drDraw = new DramaticScriptDraw(getChildAvailableWidth());
                drDraw.setParentDrawArea(this);
                drDraw.setParentPane(getParentPane());
                drDraw.executeInstruction(instruction);
                getDrawObjects().add(drDraw);

                break;
            }

            case PAINT_TABLE_WRAPPER: {
                TableWrapperDraw tableDraw = new TableWrapperDraw(getChildAvailableWidth());
                tableDraw.setParentDrawArea(this);
                tableDraw.setParentPane(getParentPane());
                tableDraw.executeInstruction(instruction);
                getDrawObjects().add(tableDraw);

                break;
            }
            case PAINT_CODE: {
                CodeDraw codeText = new CodeDraw(getChildAvailableWidth());
    	        codeText.setParentDrawArea(this);
                codeText.setParentPane(getParentPane());
          	    codeText.executeInstruction(instruction);
          	    getDrawObjects().add(codeText);
          	    break;
            }
            case PAINT_TABLE_CODE: {
                CodeTableDraw codeTable = new CodeTableDraw(getChildAvailableWidth());
    	        codeTable.setParentDrawArea(this);
                codeTable.setParentPane(getParentPane());
          	    codeTable.executeInstruction(instruction);
          	    getDrawObjects().add(codeTable);
          	    break;
            }

            default: {
                ItemDraw defDraw = ItemDrawFactory.createItemDraw(instruction,
                    getChildAvailableWidth(), this, getParentPane());

                // In interactive mode, factory-built items are also registered in BoxDraw's
                // class-wide interactive area.
                if(isInterActiveOn()) {
                    BoxDraw.addToInteractiveArea(defDraw);
                }
                getDrawObjects().add(defDraw);
                break;
            }
        }

    }

    public int getChildAvailableWidth() {
        // because of left and right margin, which are noted in XML, the actual width
        // of a line is not the nAvailableWidth by itself. The actual width should be
        // the width subtracting the margins.
        return (getnAvailableWidth() - getLeftMargin() - getRightMargin());
    }

     public void draw(Graphics gc) {
        // Each redraw first resets every direct poetry child's previous verse line number to 0,
        // before the box draws its children.
        for(int i = 0; i < getDrawObjects().size(); i++) {
            ItemDraw idraw = (ItemDraw)getDrawObjects().elementAt(i);
            if(idraw instanceof PoetryDraw) {
                ((PoetryDraw)idraw).setPrevVerseLineNumber(0);
            }
        }

        super.draw(gc);
        
        // Only need to draw paragraph border if boolean is set
        if(hasProseBorder()){
            drawParaBorder((InstructionBox)getInstruction(), gc);
        }
    }
     
    /**
     * Returns true if the prose has paragraph border enabled
     */
    public boolean hasProseBorder() {
        ProseData ipd = (ProseData)getInstruction();
        return ipd.hasParagraphBorder();
    }

    /**
     * Overrides the box border with nothing; the only border painted here comes from
     * drawParaBorder.
     */
    public void drawBorder(InstructionBox iParent, Graphics gc) {
        // suppress border drawn around prose container
    }

    /**
     * Draw paragraph border for paragraphs
     * 
     * @param iParent
     * @param gc
     */
    public void drawParaBorder(InstructionBox iParent, Graphics gc) {
        if(iParent == null) return;
        // The rectangle moves right by the line number column and left margin, less the border
        // space, and widens by the border space on both sides. For example, inner x 0, width 500,
        // a column of 30, a left margin of 10 pixels, a right margin of 0 and border space 4 give
        // x 36 and width 468.
        Rectangle rect = getInnerBounds();
        Border paraBorder = getBoxBorder();
        int borderWidth = borderWidth();
        if(paraBorder != null) {
            paraBorder.paintBorder(getParentPane(), gc, rect.x
                +borderWidth+ leftMarginPixels()-getBorderSpace(), rect.y, rect.width - borderWidth
                - leftMarginPixels() - rightMarginPixels()+ (getBorderSpace()*2), rect.height);
        }
    }

    private int leftMarginPixels() { 
        // Converts margin points to pixels by multiplying by the unit width.
        return leftMarginPoints*getUnitWidth();
    }

    private int rightMarginPixels() {        
        return rightMarginPoints*getUnitWidth();
    }

    private int borderWidth() {
        int borderWidth = 0;
        // The width is zero unless there is line number data and a last paragraph that has a line
        // number draw.
        if(lineNumberData != null && lastParagraph != null) {
            if(lastParagraph.getLineNumberDraw() != null){
                borderWidth = lastParagraph.getLineNumberDraw().getTotalWidth();
            }
        }
        return borderWidth;
    }

    public void addLineParagraph(NumberedParagraphDraw paraDraw, ParagraphData pdata,
        InstructionBase inst) throws DisplayException {
        if(paraDraw != null) {
            paraDraw.setParentDrawArea(this);
            paraDraw.setParentPanel(getParentPane());

            // Paragraph numbers and registration come from a PassageDraw parent; with any other
            // parent the paragraph number is null.
            if(pdata.isHasParaNumbers()) {
                Integer p=nextParagraphNumber();
                paraDraw.setParaStartNumber(p);                           
            }
            Integer i = registerParagraph();
            if(pdata.hasLineNumbers()) {
                // Omitted-line paragraphs suppress their numbers and start one below the running
                // offset, so an offset of 10 gives 9.
                paraDraw.setSuppressNumbers(pdata.isOmittedLine());
                paraDraw.setLineNumberData(lineNumberData);
                if(pdata.isOmittedLine()) {
                    paraDraw.setLineNumberOffset(lineNumberOffset - 1);
                } else {
                    paraDraw.setLineNumberOffset(lineNumberOffset);
                }
            }
            paraDraw.setParaNumbered(pdata.isHasParaNumbers());

            paraDraw.executeInstruction(inst);
            lineSpaces.add(paraDraw.maxLeadingSpace);

            // The count is read back only after execution, and only for paragraphs with line
            // numbers, so unnumbered paragraphs leave the offset unchanged.
            if(pdata.hasLineNumbers()) {
                lineNumberOffset = paraDraw.getAbsoluteLineCount();
            }
            lastParagraph = paraDraw;
            getDrawObjects().add(paraDraw);
        }
    }

    private Integer nextParagraphNumber() {
        if(getParentDrawArea() instanceof PassageDraw) {
            PassageDraw pass = (PassageDraw)getParentDrawArea();
            return pass.incrementParaNumber();
        }
        return null;
    }

    public Integer getParacount() {
        if(getParentDrawArea() instanceof PassageDraw) {
            PassageDraw pass = (PassageDraw)getParentDrawArea();
            return pass.getParagraphCount();
        }
        // Returns 0, not null, when the parent is not a PassageDraw.
        return 0;
    }
    

    private Integer registerParagraph() {
        if(getParentDrawArea() instanceof PassageDraw) {
            PassageDraw pass = (PassageDraw)getParentDrawArea();
            return pass.countParagraph();
        }
        return null;
    }

    /**
     * return the left margin of this column
     * 
     * @return int
     */
    public int getLeftMargin() {
        int nMargin = 0;

        // Combines the inner margin with the outer spacing; getChildAvailableWidth subtracts both
        // sides.
        nMargin += getInnerLeftMargin() + getOuterLeftSpacing();
        return nMargin;
    }

    /**
     * return the right margin of this column
     * 
     * @return int
     */
    public int getRightMargin() {
        int nMargin = 0;

        nMargin += getInnerRightMargin() + getOuterRightSpacing();
        return nMargin;
    }

    public int getCurLineNumberOffset() {
        return lineNumberOffset;
    }

    public void setCurLineNumberOffsetNumber(int offset) {
        lineNumberOffset = offset;
    }

    /**
     * Return true if it has FocusData
     */
    public boolean hasFocusData() {
        // Only direct BoxDraw children are checked, not deeper descendants.
        for(int i = 0; i < getDrawObjects().size(); i++) {
            ItemDraw oItem = (ItemDraw)getDrawObjects().get(i);
            if(oItem instanceof BoxDraw) {
                BoxDraw oDraw = (BoxDraw)oItem;

                if(oDraw.hasFocusData()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compute the centering offset for the focus mark at the left.
     */
    public int getFocusDataOffset() {
        // Adds the top spacing and the heights of all children before the first one with focus
        // data, then that child's own offset. For example, spacing 5, heights 40 and 30, and a
        // child offset of 12 give 87. Returns 0 when no child has focus data.
        int offset = getTopSpacing();

        for(int i = 0; i < getDrawObjects().size(); i++) {
            ItemDraw oItem = (ItemDraw)getDrawObjects().get(i);
            if(oItem instanceof BoxDraw) {
                BoxDraw oDraw = (BoxDraw)oItem;

                if(oDraw.hasFocusData()) {
                    return offset + oDraw.getFocusDataOffset();
                }
            }
            offset += oItem.getDrawAreaHeight();
        }
        return 0;
    }

    /*
     * @see org.synorel.iset.isetdisplayer.BoxDraw#resetDrawArea()
     */
    public void resetDrawArea() {
        super.resetDrawArea();
        lineNumberOffset = 0;
        lastParagraph = null;
    }

    @Override
    public int getDrawAreaAlignment() {
        return (getParentDrawArea().getDrawAreaAlignment());
    }

    public int getDrawAreaWidth() {

        int drawAreaWidth = super.getDrawAreaWidth();
        if (backgroundImage != null) {
        // A background image can make the prose wider than its content.
        drawAreaWidth = Math.max(backgroundImage.getDrawAreaWidth(), drawAreaWidth); 
            }
        return drawAreaWidth;
   
    }
    
    public void setBackGroundImage(GraphicDraw backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean isParagraphNumbered() {
        return paragraphNumbered;
    }

    public void setParagraphNumbered(boolean paragraphNumbered) {
        this.paragraphNumbered = paragraphNumbered;
    }
      
    
    
   /**
    * Every ParagraphDraw child is given the largest recorded leading space before the base height
    * is taken. That maximum is then added once per child, so base 300, 4 children and a max of 6
    * give 324. The extra is skipped when the list is empty, the maximum is 0 or the base height is
    * 0.
    */
   public int getDrawAreaHeight() {
        
        for(int i=0; i < getDrawObjects().size(); i++) {
            ItemDraw idraw = (ItemDraw)getDrawObjects().elementAt(i);
            if(idraw instanceof ParagraphDraw && (lineSpaces!=null && lineSpaces.size()>0))
                idraw.setMaxLineSpace(Collections.max(lineSpaces));                
        }
        
        int height = super.getDrawAreaHeight();
        if(lineSpaces!=null && lineSpaces.size()>0){
            int max = Collections.max(lineSpaces);
            if(max>0){
                height = super.getDrawAreaHeight();
                if (height > 0)
                    height = height+(getDrawObjects().size()*max);
            }
        }
        return height;
    }
    
}
