/*
 * Lays out a poem as a box of child draws built from its sub-instructions: paragraphs, graphics,
 * verses, attributions, titles and blocks. When the poem carries line number data, a running line
 * count is passed through the verses in order, each one starting where the previous ended. The
 * final total goes to a VerseDraw kept as a counter for the whole poem. Ascent and width are
 * adjusted from values set by the container, and alignment is taken from the parent draw area.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.PoetryData;

public class PoetryDraw extends BoxDraw {

    /*
     * A cumulative absolute line number count for this container, carried
     * over from one verse to the next.
     */
    private int lineNumberCount;

    /**
     * Set only when the instruction reports line numbers and also supplies non-null line number
     * data; it gates both the offsets passed to verses and the final VerseDraw counter.
     */
    private boolean hasLineNumbers;

    private LineNumberData lineNumberData;

    private int availableWidth;
    private VerseDraw verseDraw;

    // The total verse lines of this PoetryDraw, including all verse divs.
    private int verseLineCount;

    /**
     * Both this and poemHeight are subtracted in getAscent and stay 0 until a caller sets them.
     */
    private int poetryBaseline;

    private int poemHeight;

    private int verseBottom;
    

    private ToggleChoiceDraw toggleChoice;
       
    /**constructor
     * @param nAvailableWidth
     * @throws DisplayException
     */
    public PoetryDraw(int nAvailableWidth) throws DisplayException {
        super(nAvailableWidth);
        this.availableWidth = nAvailableWidth;
    }

    public PoetryDraw(int nAvailableWidth, ToggleChoiceDraw toggleChoice) throws DisplayException {
        super(nAvailableWidth);
        this.availableWidth = nAvailableWidth;
        this.toggleChoice = toggleChoice;
        
    }
    
    /* @see org.synorel.iset.isetdisplayer.BoxDraw#resetDrawArea() */
    public void resetDrawArea() {
        super.resetDrawArea();
        // resetVerse is called on the VerseDraw class rather than on a child, so it resets
        // class-wide state, not only this poem's verses.
        VerseDraw.resetVerse();
    }

    /* @see ItemDraw#executeInstruction(InstructionBase) */
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        setInstruction(instruction);
        // Reset before the sub-instructions run, because each verse updates them.
        verseLineCount = 0;
        lineNumberCount = 0;

        PoetryData ipd = (PoetryData)instruction;
        // Get the linenumber data if they have one.
        if(ipd.hasLineNumbers()) {
            LineNumberData lnd = ipd.getLineNumberData();
            if(lnd != null) {
                lineNumberData = lnd;
                hasLineNumbers = ipd.hasLineNumbers();
            }
        }

        Vector vctInstrData = instruction.getInstructionData();
        if(vctInstrData != null) {
            if(vctInstrData.size() > 0) {
                executeSubInstructions(vctInstrData);
            }
        }
        // A VerseDraw is used as a line counter for the whole poem
        if(hasLineNumbers) {
            verseDraw = new VerseDraw();
            verseDraw.setTotalVerseLines(verseLineCount);
        }

    }

    /* @see ItemDraw#executeSubInstruction(InstructionBase) */
    public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
        int nType = instruction.getInstructionTask();

        switch(nType) {
            case PAINT_PARAGRAPH:
                // Paragraphs and graphics get the available width less this box's margins, while
                // verses get the full available width.
                ParagraphDraw paraDraw =
                    new ParagraphDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
                paraDraw.setParentDrawArea(this);
                paraDraw.setParentPanel(getParentPane());
                paraDraw.executeInstruction(instruction);
                getDrawObjects().add(paraDraw);
                break;

            case PAINT_GRAPHIC: {
                GraphicDraw builtinImg =
                    new GraphicDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
                builtinImg.setParentPanel(getParentPane());
                builtinImg.setParentDrawArea(this);
                builtinImg.executeInstruction(instruction);
                getDrawObjects().add(builtinImg);
                break;

            }
            case PAINT_VERSE: {
                VerseDraw ivd = new VerseDraw(getnAvailableWidth());
                ivd.setCompositePartID(getCompositePartID());
                ivd.setParentDrawArea(this);
                ivd.setParentPanel(getParentPane());
                // Only consider enabling line number for this verse when this poetry container has
                // line number settings. Noted that line number offset settings can exist without
                // line number data.
                if(hasLineNumbers) {
                    if(lineNumberData != null) ivd.setLineNumberData(lineNumberData);
                    // Each verse starts at the count so far. If the first verse leaves the
                    // absolute count at 5, the second starts at offset 5 and, after adding 7
                    // lines, leaves the count at 12.
                    ivd.setLineNumberOffset(lineNumberCount);
                }
                ivd.setEnableAlignment(true);
                ivd.executeInstruction(instruction);
                // Collect the absolute line number count that this verse has used so
                // that the count can be accumulated.
                if(hasLineNumbers) {
                    lineNumberCount = ivd.getAbsoluteLineCount();
                    // verseLineCount mirrors the running count, so after the last verse it holds
                    // the total handed to the VerseDraw counter.
                    verseLineCount = lineNumberCount;
                }
                // Alignment is applied after the verse has executed, taken from the verse
                // instruction's own horizontal alignment type.
                ivd.setPoemVerseAlignment(((InstructionBox)instruction).getHorizontalAlignmentType());
                verseBottom=ivd.getSampleNumberWidth();
                getDrawObjects().add(ivd);
                break;
            }
            case PAINT_ATTRIBUTION: {
                // Attribution gets a right-aligned box half as wide as the widest child built so
                // far, so a widest child of 400 gives 200. When nothing has width yet, it gets
                // half the available width. Its width therefore depends on the children that come
                // before it.
                int maxWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
                BoxDraw bx;
                if(maxWidth > 0) {
                    bx = new BoxDrawEx(maxWidth / 2);
                } else {
                    bx = new BoxDrawEx(getnAvailableWidth() / 2);
                }
                ((BoxDrawEx)bx).setEnableAlignment(false);
                ((BoxDrawEx)bx).setHorzAlignment(RIGHT_ALIGN);
                if(bx != null) {
                    bx.setParentDrawArea(this);
                    bx.setParentPanel(getParentPane());
                    bx.executeInstruction(instruction);
                    getDrawObjects().add(bx);
                }
                break;
            }

            case PAINT_TITLE: {

                // Titles are limited to half the available width.
                TitleDraw titleDraw = new TitleDraw(getnAvailableWidth() / 2);
                titleDraw.setParentDrawArea(this);
                titleDraw.setParentPanel(getParentPane());
                titleDraw.executeInstruction(instruction);
                getDrawObjects().add(titleDraw);
                break;
            }

            case PAINT_BLOCK: {
                // A block takes exactly the width of the widest child built before it, which is 0
                // when it comes first.
                int maxWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
                BoxDraw boxDraw = new BoxDraw(maxWidth);
                boxDraw.setParentDrawArea(this);
                boxDraw.setParentPanel(getParentPane());
                boxDraw.executeInstruction(instruction);
                getDrawObjects().add(boxDraw);
                break;
            }
        }
    }

    public int getDrawAreaWidth() {
        
        int maxWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
            
        // With a toggle choice attached, the width is the widest child rather than the BoxDraw
        // measure.
        if(toggleChoice!=null){
            return maxWidth;
        }
        
        else
            return super.getDrawAreaWidth();

    }

    @Override
    public int getDrawAreaAlignment() {
        return (getParentDrawArea().getDrawAreaAlignment());
    }
    
    public void setPoemHeight(int height){
        poemHeight= height;
    }
    

    /**
     * Takes the box ascent less the container-set poem height and baseline, plus 2; for example,
     * 30 - 10 + 2 - 4 = 18.
     */
    public int getAscent() {
        return super.getAscent()-poemHeight+2-poetryBaseline;
    }
    
    public void setPoetryBaseline(int baseline){
        poetryBaseline = baseline;        
    }

    
}
