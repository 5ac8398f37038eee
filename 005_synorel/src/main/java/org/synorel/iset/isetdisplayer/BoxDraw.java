package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.border.Border;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.FocusData;
import org.synorel.iset.instructionset.FormattedLineBreakData;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.ThumbnailData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draw area for a box instruction. The contents of the box are laid out as a
 * sequence of lines, optionally surrounded by a border and filled with a
 * background color.
 */
public class BoxDraw extends ItemDraw implements DisplayConstants
{

   private static final Logger log = LoggerFactory.getLogger(BoxDraw.class);

   /**
    * This is shared by every box, so an open passage carries on across boxes until an end marker
    * clears it.
    */
   private static PassageSelectDraw interactivePassage = null;

   private boolean enableAlignment = true;

   private boolean evenLineSpacing = false;

   private int lineLeading = 0;

   protected int maxLeadingSpace = 0;

   private int[] leadingSpaces = null;

   private int lineNumberOffset = 0;

   private int firstLineIndent = 0;

   private int hangingIndent = 0;
   
   private int lineCount = 0;

   private boolean disableBorder = false;

   private LineDraw focusLine = null;

   private Border border = null;

   private LineDraw lastLine = null;

    /**
     * List to hold all the segregated line objects available in this box Object.
     */
    private ArrayList<LineDraw> lastLineObjects = null;

    private String compositePartId = null;

   /**
    * This is to set the previous verse exercise last line number.
    */
   private static int prevVerseLineNumber = 0;

   /**
    * default construtor to enable instantiation using Class.forName...
    */
   public BoxDraw()
   {
      super();
   }

   @Override
   public String getVoiceText()
   {
      return null;
   }

   /**
    * @param nAvailableWidth
    * @throws DisplayException
    */
   public BoxDraw(int nAvailableWidth) throws DisplayException
   {
      super(nAvailableWidth);
   }

   /**
    * @param firstLineIndent
    *           the firstLineIndent to set
    */
   public void setFirstLineIndent(int firstLineIndent)
   {
      this.firstLineIndent = firstLineIndent;
   }

   /**
    * @param evenLineSpacing
    *           the evenLineSpacing to set
    */
   public void setEvenLineSpacing(boolean evenLineSpacing)
   {
      this.evenLineSpacing = evenLineSpacing;
   }

   /**
    * Returns the border of this box, building it on first use.
    * 
    * @return the border
    */
   Border getBoxBorder()
   {
      if (border == null)
      {
         // The border is built once and cached. resetDrawArea does not clear it, so a later change
         // of unit width does not rebuild it.
         border = BorderFactory.buildBorder((InstructionBoxBase) getInstruction(), getUnitWidth());
      }
      return border;
   }

   /**
    * @return the lineNumberOffset
    */
   public int getLineNumberOffset()
   {
      return lineNumberOffset;
   }

   /**
    * @param lineNumberOffset
    *           the lineNumberOffset to set
    */
   public void setLineNumberOffset(int lineNumberOffset)
   {
      this.lineNumberOffset = lineNumberOffset;
   }

   /**
    * @param hangingIndent
    *           the hangingIndent to set
    */
   public void setHangingIndent(int hangingIndent)
   {
      this.hangingIndent = hangingIndent;
   }
   
   /**
    * @param bDisableBorder
    */
   public void setDisableBorder(boolean bDisableBorder)
   {
      this.disableBorder = bDisableBorder;
   }

   /**
    * @param lineLeading
    *           the lineLeading to set
    */
   public void setLineLeading(int lineLeading)
   {
      this.lineLeading = lineLeading;
   }


   public void setEnableAlignment(boolean enableAlignment)
   {
      this.enableAlignment = enableAlignment;
   }

   /**
    * @return the enableAlignment
    */
   public boolean isEnableAlignment()
   {
      return this.enableAlignment;
   }


   /**
    * @return the disableBorder
    */
   public boolean isDisableBorder()
   {
      return disableBorder;
   }

   @Override
   public void setDrawAreaWidth(int newWidth)
   {
      // need special handling because executeInstruction has to be re-invoked here...
      // and children refreshed etc.
      setnAvailableWidth(newWidth);
      // The box must be reset before it is rebuilt. Otherwise the lines from the old width would
      // remain next to the new ones.
      this.resetDrawArea();
      try
      {
         InstructionBase box = getInstruction();
         if (box != null)
         {
            executeInstruction(box);
         }
      }
      catch (DisplayException blox)
      {
         // layout errors are ignored here
      }

   }

   @Override
   public void executeInstruction(InstructionBase instruction) throws DisplayException
   {

      setInstruction(instruction);
      Vector instructionData = instruction.getInstructionData();
      if (instructionData != null && instructionData.size() > 0)
      {
         Vector commpositeTexts = ItemDrawUtil.convertSimpleTextToCompositeText(instructionData);
         executeSubInstructions(commpositeTexts);
      }

      // Line spacing is computed only after all lines exist, because each gap depends on the lines
      // on both sides of it.
      computeLeadingSpaces();

   }

   /**
    * This method is called whenever the attributes of the drawing area has changed and it needs to be rebuilt.
    * 
    * @throws DisplayException
    */
   public void reLayout() throws DisplayException
   {
      resetDrawArea();
      executeInstruction(getInstruction());
      getParentPane().revalidate();
      getParentPane().repaint();
   }

   /**
    * @param instructions
    * @throws DisplayException
    */
   public void executeSubInstructions(Vector instructions) throws DisplayException
   {
      if (instructions == null)
      {
         return;
      }

      for (Iterator it = instructions.iterator(); it.hasNext();)
      {
         InstructionBase item = (InstructionBase) it.next();
         executeSubInstruction(item);
      }
   }

   public void executeSubInstruction(InstructionBase item) throws DisplayException
   {
      ItemDraw component = constructDrawObject(item, compositePartId);

      int instructionTask = item.getInstructionTask();
      switch (instructionTask)
      {
         case PAINT_TEXT:
         case PAINT_INSERT_TEXT_TARGET:
         case PAINT_COMPOSITE_TEXT:
         case PAINT_SAY_AS:
            // here we can pick up items from other drawareas
            addItemComponents(component);
            break;
         case PAINT_LINE: 
                {
                    // Clearing the current line makes the next appended component open a new line,
                    // so each nested box starts on its own line.
                    setLastLineObject(null);// added in order to fix the Space issue in new line.
                    int indent = (((InstructionBox) item).getLineIndent() * getUnitWidth());
                    appendComponent(new InlineComponentSpace(indent));
                    executeSubInstructions(item.getInstructionData());
                    // Alignment and the omitted flag go to whichever line is current after the
                    // nested content. If the content wrapped, that is the last line, not the
                    // first.
                    LineDraw baseDraw = getCurrentLine();
                    baseDraw.setLineAlignment(((InstructionBox) item).getHorizontalAlignmentType());
                    baseDraw.setOmittedLine(((InstructionBox) item).isOmittedLine());
                }
            break;
                case PAINT_FOCUS:
                    layoutFocusData(item);
                    break;
                case PAINT_INTERACTIVE_START:
                    appendComponent(component);
                    setInteractivePassage((PassageSelectDraw) component);
                    break;
                case PAINT_INTERACTIVE_END:
                    setInteractivePassage(null);
                    break;
            case PAINT_MATHML:
               break;
         case PAINT_GRAPHIC:
            // An inline graphic flows within the current line. A graphic that is not inline
            // becomes its own block-level draw object.
            if ((((GraphicData) item).isInline()))
            {
               appendComponent(component);
            }
            else
            {
               getDrawObjects().add(component);
            }
            break;
         case PAINT_NUMERIC_ENTRY:
            appendComponent(component);
            executeSubInstructions(item.getInstructionData());
            break;
         case PAINT_VOICE_EMPHASIS:
            appendComponent(component);
            break;
         case PAINT_FORMATTED_LINE_BREAK:
                {
                    FormattedLineBreakData instruction = (FormattedLineBreakData) item;
                    // A formatted line break starts a new line only when its delivery mode is
                    // valid. Otherwise it is ignored.
                    if (instruction.isValidDeliveryMode())
                    {
                        setLastLineObject(null);
                    }
                }
            break;
         case PAINT_RESPONSE_ENTRY:
            appendComponent(component);
            executeSubInstructions(item.getInstructionData());
            break;
         case PAINT_THUMBNAIL:
            if ((((ThumbnailData) item).isInline()))
            {
               appendComponent(component);
            }
            else
            {
               getDrawObjects().add(component);
            }
            break;
         default:
                if (component != null)
            appendComponent(component);
            break;
      }
   }

    private void layoutFocusData(InstructionBase item) throws DisplayException
    {
        // For an enabled FocusData whose focus state is 0, each element that does not fit
        // on the current line starts a new line.
        int minimumIndent = firstLineIndent;
        FocusData oFocusDetail = (FocusData) item;

        if (oFocusDetail.isEnabled() && oFocusDetail.getFocusState() == 0)
        {
            Vector items = oFocusDetail.getInstructionData();
            boolean firstItemOnLine = false;
            ItemDraw component = null;
            if (items != null && items.size() > 0)
            {
                for (int firstItem = 0; firstItem < items.size(); firstItem++)
                {
                    // create a component
                    component = constructDrawObject((InstructionBase) items.elementAt(firstItem));
                    // check to see if this component fits onto the current line
                    if (getCurrentLine() == null || getCurrentLine().getRemainingWidth() < component.getDrawAreaWidth())
                    {
                        LineDraw layoutDrawArea = new LineDraw(
                                getnAvailableWidth() - getLeftMargin() - getRightMargin());
                        layoutDrawArea.setParentPanel(getParentPane());
                        layoutDrawArea.setParentDrawArea(this);
                        getDrawObjects().add(layoutDrawArea);
                        lineCount++;
                        setLastLineObject(layoutDrawArea);
                        firstItemOnLine = true;

                    }
                    getCurrentLine().addInlineComponent(component);
                    if (BoxDraw.getInteractivePassage() != null)
                    {
                        BoxDraw.getInteractivePassage().addItem(component);
                    }
                }
            }
            // only add an indent if this item has generated a new line
            if (firstItemOnLine)
            {
                // The indent fills the gap between the first line indent and the width of the last
                // item. Example: an indent of 40 and a width of 15 give 25. A negative result is
                // clamped to 0.
                int indent = minimumIndent - component.getDrawAreaWidth();
                if (indent < 0)
                {
                    indent = 0;
                }
                if (indent > 0)
                {
                    // only add the indent if it is greater than 0
                    // only add the space if the box HAS NOT been indented already (eg by some box and focus data
                    // combination).
                    if (getDrawObjects().size() == 1)
                    {
                        // add an indent if the relevant spacing has not already been added
                        getCurrentLine().addInlineComponent(new InlineComponentSpace(indent));
                    }
                }
            }

            // Only the first scrollable focus is recorded. getFocusDataOffset measures from the
            // top down to this line.
            if (this.focusLine == null && oFocusDetail.isScrollable())
            {
               // Scrollable focus.
               if (getCurrentLine() == null)
                {
                    // If there is no current line yet, a fresh one is created so that focusLine is
                    // never left null for scrollable focus.
                    setLastLineObject(createLineDraw());
                }
                this.focusLine = getCurrentLine();
            }
        }
    }

   @Override
   public int getDescent()
   {
      return this.getDrawAreaHeight() - this.getAscent();
   }

   @Override
   public int getAscent()
   {
      int ascent = 0;
      // The ascent comes from the first child alone, plus the top spacing. An empty box therefore
      // reports only its spacing.
      if (this.getDrawObjects().size() > 0)
      {
         ItemDraw componentToMeasure = (ItemDraw) this.getDrawObjects().get(0);
         ascent = componentToMeasure.getAscent();
      }
      return ascent + getTopSpacing();
   }


   /**
    * @param draw
    * @throws DisplayException
    */
   protected void addItemComponents(ItemDraw draw) throws DisplayException
   {
      int componentCount = draw.getNoOfComponents();
      for (int index = 0; index < componentCount; index++)
      {
         InlineComponent component = draw.getInlineComponent(index);
         appendComponent(component);
      }
   }

   @Override
   public void resetDrawArea()
   {
      super.resetDrawArea();
      this.setLastLineObject(null);
      this.setLineCount(0);
      this.focusLine = null;
      setTransparent(false);
        this.leadingSpaces = null;
      // The verse line number is static, so resetting any box clears it for every box.
      prevVerseLineNumber = 0;
   }

   /**
    * @param box
    * @param g
    */
   public void drawBorder(InstructionBox box, Graphics g)
   {
      if (box == null)
      {
         return;
      }
      Rectangle bounds = getInnerBounds();

      Border next = getBoxBorder();
      if (next != null)
      {
         next.paintBorder(getParentPane(), g, bounds.x, bounds.y, bounds.width, bounds.height);
      }
   }

   /**
    * Fills the box with the background color
    * 
    * @param box
    * @param g
    */
   public void fillBox(InstructionBox box, Graphics g)
   {
      if (box == null)
      {
         return;
      }
      Rectangle bounds = getInnerBounds();

      if (getBackColor() != null)
      {
         g.setColor(getBackColor());
         ((Graphics2D) g).fill(bounds);
      }

   }

   public void drawBox(InstructionBox box, Graphics g)
   {
      fillBox(box, g);
      drawBorder(box, g);
   }

   @Override
   public void setTransparent(boolean val)
   {
      // The value is propagated only when it changes, and only to children that are ItemDrawArea
      // instances.
      if (isTransparent() != val)
      {
         super.setTransparent(val);
         for (int i = 0; i < getDrawObjects().size(); i++)
         {
            if (getDrawObjects().elementAt(i) instanceof ItemDrawArea)
            {
               ((ItemDraw) getDrawObjects().elementAt(i)).setTransparent(val);
            }
         }
      }
   }

   /**
    * Tracks passage start and end markers and adds other components to the current interactive passage.
    */
   private void routeToInteractiveArea(InlineComponent component)
   {
      if (component instanceof PassageSelectDraw)
      {
         PassageSelectDraw passageSelectDraw = (PassageSelectDraw) component;
         if (passageSelectDraw.isInteractiveStart())
         {
            BoxDraw.setInteractivePassage((PassageSelectDraw) component);
         }
         else
         {
            BoxDraw.setInteractivePassage(null);
         }
      }
      else if (component instanceof LineDraw)
      {
         LineDraw line = (LineDraw) component;
         for (int i = 0; i < line.getDrawObjects().size(); i++)
         {
            InlineComponent subObject = (InlineComponent) line.getDrawObjects().elementAt(i);
            if (subObject instanceof PassageSelectDraw)
            {
               PassageSelectDraw passageSelectDraw = (PassageSelectDraw) subObject;
               if (passageSelectDraw.isInteractiveStart())
               {
                  BoxDraw.setInteractivePassage((PassageSelectDraw) subObject);
               }
               else
               {
                  BoxDraw.setInteractivePassage(null);
               }
            }
            else
            {
               if (BoxDraw.getInteractivePassage() != null)
               {
                  BoxDraw.getInteractivePassage().addItem(subObject);
               }
            }
         }
      }
      else
      {
         if (BoxDraw.getInteractivePassage() != null)
         {
            BoxDraw.getInteractivePassage().addItem(component);
         }
      }
   }

   void appendComponent(InlineComponent component) throws DisplayException
   {

      // there's no current horizontal drawarea, or it is full..

      if (getCurrentLine() == null || getCurrentLine().getRemainingWidth() == 0)
      {
         setLastLineObject(createLineDraw());
         if (this.lastLineObjects == null)
         {
            this.lastLineObjects = new ArrayList<LineDraw>();
         }
         this.lastLineObjects.add(getCurrentLine());
      }
      // If the component does not fit on the current line, a new line is started and the component
      // is added there without checking the result again. A component wider than a whole line is
      // therefore placed regardless.
      if (getCurrentLine().addInlineComponent(component) == false)
      {
         setLastLineObject(createLineDraw());
         if (getCurrentLine() != null)
         {
            if (this.lastLineObjects == null)
            {
               this.lastLineObjects = new ArrayList<LineDraw>();
            }
            this.lastLineObjects.add(getCurrentLine());
         }
         getCurrentLine().addInlineComponent(component);
      }
      // Focus items take the absolute line count at the moment they are appended, so the line
      // offset has to be set before layout begins.
      assignLineCount(component);
      // This must run after the component is on a line. It can start or end the static interactive
      // passage, and every later component is then routed into that passage.
      routeToInteractiveArea(component);
   }

    private void assignLineCount(InlineComponent component)
    {
        if (component instanceof FocusItemDraw)
        {
            ((FocusItemDraw) component).setFocusIndex(getAbsoluteLineCount());
        }
      if (component instanceof LineDraw)
      {
         LineDraw line = (LineDraw) component;
         for (int i = 0; i < line.getDrawObjects().size(); i++)
         {
            InlineComponent subObject = (InlineComponent) line.getDrawObjects().elementAt(i);
            if (subObject instanceof FocusItemDraw)
            {
                ((FocusItemDraw) subObject).setFocusIndex(getAbsoluteLineCount());
            }
         }
      }
   }

   /**
    * @return whether interactive areas are being tracked
    */
   public static boolean isInterActiveOn()
   {
      return getInteractivePassage() != null;
   }

   public static void addToInteractiveArea(ItemDraw component)
   {
      if (getInteractivePassage() != null)
      {
         getInteractivePassage().addItem(component);
      }
   }

   /**
    * @return the rectangle representing occupied size
    */
   public Rectangle getSizeToContentBounds()
   {
      Rectangle r = this.getBounds();
      r.x += getLeftMargin();
      r.y += getTopSpacing();
      r.width -= getLeftMargin() + getRightMargin();
      r.height -= getTopSpacing() + getBottomSpacing();
      // The bounds are widened by the border spacing on every side. Example: a border spacing of 2
      // adds 4 to both width and height.
      r.x -= getBorderSpace();
      r.y -= getBorderSpace();
      r.width += 2 * getBorderSpace();
      r.height += 2 * getBorderSpace();
      return r;
   }

   /**
    * @return the rectangle enclosed by any border but deflated by any inner space
    */
   public Rectangle getInnerBounds()
   {
      // inside border
      Rectangle r = getSizeToContentBounds();

      r.x -= getInnerLeftMargin();
      r.y -= getInnerTopSpacing();

      r.width += getInnerLeftMargin() + getInnerRightMargin();
      r.height += getInnerTopSpacing() + getInnerBottomSpacing();

      return r;
   }

   /**
    * Draw the box and any enclosed components.
    * 
    * @param g Graphics object on which to draw
    */
   @Override
   public void draw(Graphics g)
   {
      if (canDraw() == false)
         return;
      if (getInstruction() != null)
      {
         if (isTransparent() == false)
         {
            fillBox((InstructionBox) getInstruction(), g);
         }
         if (this.disableBorder == false)
         {
            drawBorder((InstructionBox) getInstruction(), g);
         }
      }

      int oldStartX = this.getPtStartPoint().x;
      int oldStartY = this.getPtStartPoint().y;
      // The start point is shifted into the content area while children are drawn, then restored
      // at the end, so that repeated draws do not drift.
      this.getPtStartPoint().x += getLeftMargin();
      this.getPtStartPoint().y += getTopSpacing();
      int maxWidth = this.getDrawAreaWidth() - getLeftMargin() - getRightMargin();
      ItemDraw oDraw = null;
      ArrayList<FocusItemDraw> focusItems = new ArrayList<>();
      for (int index = 0; index < getDrawObjects().size(); index++)
      {
         oDraw = (ItemDraw) getDrawObjects().elementAt(index);
            int x = this.getPtStartPoint().x;
            int itemWidth = oDraw.getDrawAreaWidth();
         int alignment = oDraw.getDrawAreaAlignment();

            if (this.enableAlignment)
            {
               // centered
               if (alignment == CENTER_ALIGN)
               {
                  // A centred item gets half of the spare content width. Example: a content width
                  // of 300 and an item width of 100 give an offset of 100.
                  x += (maxWidth - itemWidth) / 2;
               }

               // right aligned
               if (alignment == RIGHT_ALIGN)
                  {
                     x += maxWidth - itemWidth;
                  }
            }

            oDraw.setStartPoint(x, this.getPtStartPoint().y);
            // Items with isOrderMatchImage are placed at their source image points, which
            // overrides the alignment position computed just above.
            if (oDraw.isOrderMatchImage())
            {
                oDraw.setStartPoint(oDraw.getSourceImagePoints());
            }
            // hasFocusinsameLine returns the running list of focus items. A pair is complete when
            // the size is even, and the list is then cleared so the next pair starts fresh.
            focusItems = oDraw.hasFocusinsameLine(focusItems);
            // Focus items are collected in pairs; the list is reset once a pair is complete.
            if (focusItems != null && focusItems.size() > 0)
            {
                setFocusLeading(focusItems, oDraw, index);
                if ((focusItems.size() % 2) == 0)
                {
                    focusItems.clear();
                }
            }
      oDraw.draw(g);
         this.getPtStartPoint().y += oDraw.getDrawAreaHeight();
         // The spacing after each child is looked up by that child's index in the draw object
         // list.
         advanceByLeadingSpace(index);
      }
      this.getPtStartPoint().y = oldStartY;
        this.getPtStartPoint().x = oldStartX;
   }

   protected void advanceByLeadingSpace(int index)
   {
      if (this.leadingSpaces != null && index < this.leadingSpaces.length)
      {
            this.getPtStartPoint().y += this.leadingSpaces[index];
      }
   }

    private void setFocusLeading(ArrayList<FocusItemDraw> focusItems, ItemDraw oDraw, int index)
    {
        boolean found = firstFocusMatches(focusItems);
        oDraw.setFocusCustomBg(true);
      if (maxLeadingSpace > 0)
      {
         if (found == true)
         {
            // The leading for a matched start-to-end pair is 2 pixels shorter than the item
            // height.
            oDraw.setLeadingSpace(oDraw.getDrawAreaHeight() - 2);
         }
         else if (this.leadingSpaces != null && index < this.leadingSpaces.length)
         {

            oDraw.setLeadingSpace(oDraw.getDrawAreaHeight() + this.leadingSpaces[index]);
         }
      }
      else
      {
         if (found == true)
         {
            oDraw.setLeadingSpace(oDraw.getDrawAreaHeight() - 2);
         }
         else
         {
            oDraw.setLeadingSpace(oDraw.getDrawAreaHeight());
         }
      }

    }

    private boolean firstFocusMatches(ArrayList<FocusItemDraw> focusItems)
    {
        boolean found = false;
        // Only the first item of the list is tested as the start of a pair
        if (focusItems != null)
        {
            if (focusItems.size() > 0)
            {
                FocusItemDraw start = focusItems.get(0);

                return isPairedWith(focusItems, start);
            }

        }
        return found;
    }

    /**
     * Test to see whether there is an end matching the specified start in the list
     * 
     * @param focusItems
     * 
     * @param start
     * @return true if there is an end in the list for the start passed in.
     */
    private boolean isPairedWith(ArrayList<FocusItemDraw> focusItems, FocusItemDraw start)
    {
        // Only an item flagged as both in focus and a start of focus can begin a pair. Any other
        // first item returns false right away.
        if (!start.isInFocus() || !start.isStartFocus())
            return false;
      // This is a start of a pair
      for (int i = 0; i < focusItems.size(); i++)
      {
         FocusItemDraw end = focusItems.get(i);
            if (end.isEndFocus() && (start.getFocusID().equals(end.getFocusID())))
         {
            // a match only counts when the number of items is even
            if (focusItems.size() % 2 != 0)
            {
               return false;
            }
            return true;
         }

      }
      return false;
   }

   @Override
   public int getDrawAreaAlignment()
   {
      // A box with no instruction takes its alignment from the parent draw area, which must then
      // be non-null.
      return (getInstruction() != null) ? ((InstructionBox) getInstruction()).getHorizontalAlignmentType()
            : getParentDrawArea().getDrawAreaAlignment();
   }

   protected int getVerticalAlignment()
   {
      return (getInstruction() != null) ? ((InstructionBox) getInstruction()).getVerticalAlignmentType()
            : TOP_ALIGN;
   }

   public int getInnerTopSpacing()
   {
      return ItemDrawUtil.getInnerTopSpacing((InstructionBox) getInstruction(), getUnitPointHeight(),
            getUnitLineHeight());
   }

   public int getInnerBottomSpacing()
   {
      return ItemDrawUtil.getInnerBottomSpacing((InstructionBox) getInstruction(), getUnitPointHeight(),
            getUnitLineHeight());
   }

   public int getInnerLeftMargin()
   {
      return ItemDrawUtil.getInnerLeftMargin((InstructionBox) getInstruction(), getUnitWidth());
   }

   public int getInnerRightMargin()
   {
      return ItemDrawUtil.getInnerRightMargin((InstructionBox) getInstruction(), getUnitWidth());
   }

   public int getOuterTopSpacing()
   {
      return ItemDrawUtil.getOuterTopSpacing((InstructionBox) getInstruction(), getUnitPointHeight(), getUnitLineHeight());
   }

   public int getOuterBottomSpacing()
   {
      return ItemDrawUtil.getOuterBottomSpacing((InstructionBox) getInstruction(), getUnitPointHeight(),
            getUnitLineHeight());
   }

   public int getOuterLeftSpacing()
   {
      return ItemDrawUtil.getOuterLeftMargin((InstructionBox) getInstruction(), getUnitWidth());
   }

   public int getOuterRightSpacing()
   {
      return ItemDrawUtil.getOuterRightMargin((InstructionBox) getInstruction(), getUnitWidth());
   }

   public int getBorderSpace()
   {
      return ItemDrawUtil.getBorderSpacing((InstructionBox) getInstruction());
   }

   @Override
   public int getLeftMargin()
   {
      int margin = 0;
      margin += getInnerLeftMargin();
      margin += getOuterLeftSpacing();
      margin += getBorderSpace();
      return margin;
   }

   @Override
   public int getRightMargin()
   {
      int margin = 0;
      margin += getInnerRightMargin();
      margin += getOuterRightSpacing();
      margin += getBorderSpace();
      return margin;
   }

   @Override
   public int getTopSpacing()
   {
      int spacing = 0;
      spacing += getInnerTopSpacing();
      spacing += getOuterTopSpacing();
      spacing += getBorderSpace();

      return spacing;
   }

   @Override
   public int getBottomSpacing()
   {
      int spacing = 0;
      spacing += getInnerBottomSpacing();
      spacing += getOuterBottomSpacing();
      spacing += getBorderSpace();
      return spacing;
   }

   @Override
   public int getEventOrderNo()
   {
      return 0;
   }

   boolean hasBorder()
   {
      return getBorderSpace() != 0;
   }

   @Override
   public boolean containsPointInsideData(Point p)
   {
      boolean contains = false;
      int count = this.getDrawObjects().size();
      ItemDraw item;
      for (int i = 0; i < count; i++)
      {
         item = (ItemDraw) this.getDrawObjects().get(i);
         if (item.containsPointInsideData(p))
         {
            contains = true;
            break;
         }
      }
      return contains;
   }

   /**
    * @param lastLine the lastLine to set
    */
   public void setLastLineObject(LineDraw lastLine)
   {
      this.lastLine = lastLine;
   }

   /**
    * @return the Line
    */
   LineDraw getCurrentLine()
   {
      return lastLine;
   }

   /**
    * @return the interactivePassage
    */
   static PassageSelectDraw getInteractivePassage()
   {
      return interactivePassage;
   }

   /**
    * @param interactivePassage the interactivePassage to set
    */
   static void setInteractivePassage(PassageSelectDraw interactivePassage)
   {
      BoxDraw.interactivePassage = interactivePassage;
   }

   /**
    * Computes the leading spaces between lines, either evenly spaced or from the line leading.
    */
   private void computeLeadingSpaces()
   {
      Vector components = getDrawObjects();
      if (this.evenLineSpacing)
      {
         applyEvenLineSpacing(components);
      }
      else if (this.lineLeading > 0)
      {
         applyLineLeading(components);
      }
   }

   private void applyLineLeading(Vector components)
   {
      if (components.size() > 1)
      {
         // Upwards 1 .. because we we are using line drawareas as units we will have lines in any case
         // side by side lines may have empty linedrawareas in their children but that will still count as
         // a line OK..?
         leadingSpaces = new int[components.size() - 1]; // The leading spaces for all lines but the
                                                         // first.
         for (int i = 1; i < components.size(); i++)
         {
            ItemDraw component = (ItemDraw) components.elementAt(i);
            ItemDraw prev = (ItemDraw) components.elementAt(i - 1);
            // This is the natural distance between lines: the ascent of this line plus the descent
            // of the previous one. Padding is added only when the requested leading is larger.
            // Example: leading 20, ascent 12, descent 4 gives a padding of 4.
            int typicalLine = component.getAscent() + prev.getDescent();
            if (this.lineLeading - typicalLine > 0)
            {
               leadingSpaces[i - 1] = this.lineLeading - typicalLine;
               // maxLeadingSpace is never reset in resetDrawArea, so it keeps the largest value
               // seen across every layout of this box.
               maxLeadingSpace = Math.max(this.lineLeading - typicalLine, maxLeadingSpace);

            }
         }
      }
   }

   private void applyEvenLineSpacing(Vector components)
   {
      int maxSpace = 0;

      if (components.size() > 1)
      {
         // Lines whose only child is a FocusItemDraw are dropped here. This means leadingSpaces
         // can be shorter than the draw object list, and draw() pads by the index into this
         // shorter array.
         Vector filteredComponents = filterLineObjects(components);
         // works out the max line gaps
         leadingSpaces = new int[Math.max(filteredComponents.size() - 1, 0)]; // The leading spaces for all lines but the
                                                                 // first.
         ItemDraw dComponent;
         ItemDraw dPrev;
         int typicalLine = 0;
         for (int i = 1; i < filteredComponents.size(); i++)
         {
            dComponent = (ItemDraw) filteredComponents.elementAt(i);
            dPrev = (ItemDraw) filteredComponents.elementAt(i - 1);
            typicalLine = dComponent.getAscent() + dPrev.getDescent();
            maxSpace = Math.max(maxSpace, typicalLine);

         }

         // set the smaller gaps to be the max gap

         for (int i = 1; i < filteredComponents.size(); i++)
         {
            dComponent = (ItemDraw) filteredComponents.elementAt(i);
            dPrev = (ItemDraw) filteredComponents.elementAt(i - 1);
            typicalLine = dComponent.getAscent() + dPrev.getDescent();
            // Each gap is padded up to the largest ascent-plus-descent pair, so all lines sit the
            // same distance apart. Example: pairs of 14, 18 and 16 give padding of 4, 0 and 2.
            maxLeadingSpace = Math.max(maxSpace - typicalLine, maxLeadingSpace);
            leadingSpaces[i - 1] = maxSpace - typicalLine;

         }
      }
   }

    private Vector<ItemDraw> filterLineObjects(Vector components)
   {
      Vector<ItemDraw> unfocusComponents = new Vector<ItemDraw>();
      ItemDraw dComponent;
      Vector collection;
      for (int i = 0; i < components.size(); i++)
      {
         dComponent = (ItemDraw) components.get(i);
         boolean flag = false;
         if ((dComponent instanceof LineDraw) && dComponent.getDrawObjects() != null
               && dComponent.getDrawObjects().size() == 1)
         {
            collection = dComponent.getDrawObjects();
            for (int j = 0; j < collection.size(); j++)
            {
               if (collection.get(j) instanceof FocusItemDraw)
               {
                  flag = true;
               }
            }
         }
         if (!flag)
         {
            unfocusComponents.add(dComponent);
         }       
      }            
      return unfocusComponents;
   }

   @Override
   public int getDrawAreaHeight()
   {
      // The padding stored in leadingSpaces is added to the height, so callers see the same height
      // that draw() steps through.
      int height = super.getDrawAreaHeight();
      if (leadingSpaces != null)
         for (int c : this.leadingSpaces)
            height += c;
      return height;
   }

   /**
    * Creates a new line, indented by the first line or hanging indent, and adds it to the draw objects.
    * 
    * @return the new line
    * @throws DisplayException
    */
   protected LineDraw createLineDraw() throws DisplayException
   {
      LineDraw oLayoutDrawArea = new LineDraw(
            getnAvailableWidth() - getLeftMargin() - getRightMargin());
      oLayoutDrawArea.setParentPanel(getParentPane());
      oLayoutDrawArea.setParentDrawArea(this);
      // The first line gets firstLineIndent and every later line gets hangingIndent. Each call
      // adds a line and increments lineCount.
      if (getDrawObjects().size() > 0)
      {
        if (hangingIndent > 0)
        {
            oLayoutDrawArea.addInlineComponent(new InlineComponentSpace(hangingIndent));
        }
      }
      else if (firstLineIndent > 0)
      {
            oLayoutDrawArea.addInlineComponent(new InlineComponentSpace(firstLineIndent));
      }
      getDrawObjects().add(oLayoutDrawArea);
        this.lineCount++;
        return oLayoutDrawArea;
   }

   public int getFocusDataOffset()
   {
      if (this.focusLine == null)
         return 0;
      // iterate through to find the focus data
      int offset = this.getTopSpacing();
      ItemDrawArea layoutDrawArea;
      for (Iterator iterator = this.getDrawObjects().iterator(); iterator.hasNext();)
      {
         layoutDrawArea = (ItemDrawArea) iterator.next();
         if (layoutDrawArea == this.focusLine)
            break;
         offset += layoutDrawArea.getDrawAreaHeight();
      }
      return offset;
   }

   public int getRelativeLineCount()
   {
      return getLineCount();
   }

   public boolean hasFocusData()
   {
      return (this.focusLine != null);
   }

    int getLineCount()
   {
        return this.lineCount;
   }

    void setLineCount(int lineCount)
   {
        this.lineCount = lineCount;
   }

   public int getAbsoluteLineCount()
   {     
        return getLineCount() + getLineNumberOffset();
   }

   /**
    * This method returns the previous verse exercise last line number.
    */
   public int getPrevVerseLineNumber()
   {
      return prevVerseLineNumber;
   }

   /**
    * This method sets the previous line number for next verse exercise.
    */
   public void setPrevVerseLineNumber(int prevVerseLineNumber)
   {
      BoxDraw.prevVerseLineNumber = prevVerseLineNumber;
   }

   /**
    * This method sets the part ID to boxes of that part.
    * @param partID
    */
   public void setCompositePartID(String partID)
   {
      this.compositePartId = partID;
   }
	
	public String getCompositePartID() {
		return this.compositePartId;
	}
	
	public int[] getLeadingSpaces() {
		return leadingSpaces;
	}

	public void setLeadingSpaces(int[] leadingSpaces) {
		this.leadingSpaces = leadingSpaces;
	}

    /**
     * Returns true since alignment is by default enabled to all the draw areas.
     *
     */
    public boolean isCellAlignmentEnabled()
    {
        return true;
    }

    @Override
    public boolean containsLeadCharacters(boolean hasBullets)
    {
        Collection components = this.getDrawObjects();
        Object dComponent;
        for (Iterator i = components.iterator(); i.hasNext();)
        {
            dComponent = i.next();
            if ((dComponent instanceof FocusItemDraw) || (dComponent instanceof SpecialTextDraw))
            {
                if (dComponent instanceof FocusItemDraw)
                {
                    FocusItemDraw focusItem = (FocusItemDraw) dComponent;
                }
                hasBullets = true;
                break;
            }
            else
            {
               if ((dComponent instanceof LineDraw))
                {
                    // Nested lines are searched recursively. The first FocusItemDraw or
                    // SpecialTextDraw found makes the result true.
                    hasBullets = ((ItemDraw) dComponent).containsLeadCharacters(hasBullets);
                }
            }
        }
        return hasBullets;
    }

    /**
     * @return the lines created by this box, or null if none were created
     */
    public ArrayList<LineDraw> getLastLineObjectArray()
    {
        return this.lastLineObjects;
    }

    /**
     * This method is used to get the Part ID
     */
    public String getPartID()
    {
        return this.compositePartId;
    }

    public boolean isEvenLineSpacing()
    {
        return evenLineSpacing;
    }

}
