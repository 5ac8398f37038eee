/*
 * Lays out a dramatic-speech block as a vertical stack of paragraphs. Space and non-empty text
 * sub-instructions are drawn at once and queued. Each paragraph sub-instruction then builds a
 * NumberedParagraphDraw, moves the queued items into it, appends a leading space, runs the
 * instruction on it and adds it to this box's draw objects. With line numbering on, the
 * line-number offset carries from each paragraph to the next, so paragraphs must be executed in
 * reading order. Focus lookups walk the stacked children, adding up their heights.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LineNumberData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;

public class DramaticSpeechDraw
  extends BoxDraw{
  private int spaceUnits; // leading space, in unit widths, added to each paragraph
  private int hangingIndent; // hanging indent applied to each paragraph
  private int lineNumberOffset; // current line number offset
  private boolean lineNumbered; //default false, not numbered
  private LineNumberData lineNumberData;
  private int pendingIndex = -1;
  /**
   * Width of the line-number column, taken off each paragraph's width; it keeps its last value
   * between paragraphs.
   */
  private int usedWidth;
  private Vector inlineItems = new Vector(); // Pending inline items (text and placeholders) for the next paragraph
  private ItemDraw textDraw;
  private int partId;
  private NumberedParagraphDraw paragraph;
  private NumberedParagraphDraw lastParagraph;

  public DramaticSpeechDraw(int partId, int spaceUnits, int hangingIndent,
                            LineNumberData lineNumberData, boolean isLineNumbered, int lineNumberOffset) throws DisplayException {
    super(partId);
    this.spaceUnits = spaceUnits;
    this.hangingIndent = hangingIndent;
    this.lineNumbered = isLineNumbered;
    this.lineNumberData = lineNumberData;
    this.lineNumberOffset = lineNumberOffset;
    this.partId = partId;
  }

  //Construction for non-line-numbered item
  public DramaticSpeechDraw(int partId, int spaceUnits, int hangingIndent) throws DisplayException {
    super(partId);
    this.spaceUnits = spaceUnits;
    this.hangingIndent = hangingIndent;
  }

  public void executeInstruction(InstructionBase instruction) throws
      DisplayException {
    setInstruction(instruction);
    Vector subInstructions = instruction.getInstructionData();
    if (subInstructions != null && subInstructions.size() > 0){
      executeSubInstructions(subInstructions);
    }
  }

  public void executeSubInstruction(InstructionBase subInstruction) throws
      DisplayException {
    switch (subInstruction.getInstructionTask()) {
      case PAINT_SPACE: {
        PlaceholderData data = (PlaceholderData)subInstruction;
        ItemDraw item = new InlineComponentSpace(data.getWidth(),data.getType(), data);
        ( item).setParentDrawArea(this);
        ( item).setParentPanel(getParentPane());
        // The space item runs its own instruction before it is queued, so it is sized by the time
        // a paragraph takes it.
        item.executeInstruction(subInstruction);
        inlineItems.add(item);
        break;
      }
      case PAINT_TEXT: {//NOT blank text
        // Null or empty strings add nothing to the queue.
        if ( ((TextData)subInstruction).getString() != null && ((TextData)subInstruction).getString().length() != 0 ) {
          textDraw = new TextDraw();
          ( (TextDraw) textDraw).setParentDrawArea(this);
          ( (TextDraw) textDraw).setParentPanel(getParentPane());
          ( (TextDraw) textDraw).executeInstruction(subInstruction);
          inlineItems.add(textDraw);
        }
        break;
      }
      
      case PAINT_PARAGRAPH: {
       // When numbered, this first paragraph runs the instruction only to measure the line-number
       // column. It is replaced below and never added to the draw objects.
       paragraph = new NumberedParagraphDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
       if(lineNumbered){
        paragraph.setParentDrawArea(this);
        paragraph.setParentPanel(getParentPane());
        paragraph.setLineNumberData(lineNumberData);
        paragraph.setLineNumberOffset(lineNumberOffset);
        paragraph.setDramaticScriptHangingIndent(hangingIndent);
        paragraph.executeInstruction(subInstruction);
        if (paragraph.getLineNumberDraw() != null) {
          usedWidth = paragraph.getLineNumberDraw().getTotalWidth();
        }
       }
       // Real paragraph, narrowed by the measured column: available 600, margins 20 and 20, column
       // 40 gives 520.
       paragraph = new NumberedParagraphDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin()-usedWidth);
       paragraph.setCompositePartID(getCompositePartID());
       addLineParagraph(paragraph, subInstruction);
       break;
      }
    }
  }

  public void addLineParagraph(NumberedParagraphDraw paragraph, InstructionBase instruction) throws DisplayException {
    if (paragraph != null){
      paragraph.setParentDrawArea(this);
      paragraph.setParentPanel(getParentPane());
      if (lineNumbered){
        paragraph.setLineNumberData(lineNumberData);
        paragraph.setLineNumberOffset(lineNumberOffset);
      }
      //Append the pending inline items to the paragraph
      if(inlineItems.size()>0){
        // Items keep their queue order, so text and spaces appear in the order their
        // sub-instructions arrived.
        for(int i=0;i<inlineItems.size();i++){
          if(inlineItems.get(i) instanceof TextDraw){
            if(((TextDraw)inlineItems.get(i)) != null){
              paragraph.appendComponent((InlineComponent)(TextDraw)inlineItems.get(i));
            }
          } else {
            paragraph.appendComponent((InlineComponent)(ItemDraw)inlineItems.get(i));
          }
        }
      }
      // Clearing the queue stops these items from being appended again to the next paragraph.
      if(inlineItems.size()>0)inlineItems.clear();

      // Leading space is spaceUnits times the unit width; for example, 2 units of 8 give 16.
      paragraph.appendComponent( (InlineComponent) new InlineComponentSpace(spaceUnits*getUnitWidth()));
      paragraph.setDramaticScriptHangingIndent(hangingIndent);
      paragraph.executeInstruction(instruction);
      if (paragraph.getLineNumberDraw() != null){
        usedWidth = paragraph.getLineNumberDraw().getTotalWidth();
      }
      if (lineNumbered){
        // The next paragraph's numbering starts from this paragraph's absolute line count.
        lineNumberOffset = paragraph.getAbsoluteLineCount();
      }
      lastParagraph = paragraph;
      getDrawObjects().add(paragraph);
    }
  }
 
  public int getCurLineNumberOffset(){
    return lineNumberOffset;
  }

  /**
   * True as soon as any child box reports focus data; children that are not boxes are skipped.
   */
  public boolean hasFocusData() {
    for (int i = 0; i < getDrawObjects().size(); i++) {
      ItemDraw item = (ItemDraw) getDrawObjects().get(i);
      if (item instanceof BoxDraw) {
        boolean bHasFocusData = ( (BoxDraw) item).hasFocusData();
        if (bHasFocusData) {
          return true;
        }
      }
    }
    return false;
  }

  public int getFocusDataOffset() {
    // The offset is the top spacing plus the heights of all earlier children plus the focused
    // box's own offset. With top 10 and earlier heights 30 and 50, the third child gives 90 plus
    // its offset. The method returns 0 when no box has focus data.
    int top = getTopSpacing();
    for (int i = 0; i < getDrawObjects().size(); i++) {
      ItemDraw item = (ItemDraw) getDrawObjects().get(i);
      if (item instanceof BoxDraw) {
          BoxDraw box = (BoxDraw) item;
              if (box.hasFocusData()) {
              return top + box.getFocusDataOffset(); }
      }
      top += item.getDrawAreaHeight();
    }
    return 0;
  }
}
