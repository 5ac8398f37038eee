package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.BarAxisData;
import org.synorel.iset.instructionset.BarData;
import org.synorel.iset.instructionset.BarHistogramChartData;
import org.synorel.iset.instructionset.BarHistogramChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TicAxisData;
import org.synorel.iset.instructionset.TicData;

/**
 * Responsible for rendering a histogram choice list response area.
 */
public class HistogramChoiceListRespDraw extends ItemRespAreaDraw {

    /**
     * partID
     **/
    protected String partID;

    /**
     * Creates an instance HistogramChoiceListRespDraw with the parameter values.
     *
     * @param aHandler handler.
     */
    public HistogramChoiceListRespDraw(BaseRespHandler aHandler) {
        super(aHandler);
    }

    /**
     * Creates an instance HistogramChoiceListRespDraw with the parameter values.
     *
     * @param aHandler handler.
     * @param aPartID  partID
     */
    public HistogramChoiceListRespDraw(BaseRespHandler aHandler, String aPartID) {
        super(aHandler);
        partID = aPartID;
    }

    /**
     * Executes a specific instruction given for this sub draw type.
     * @param p_oInstr An object defining the instruction to be executed.
     * @throws org.synorel.iset.isetdisplayer.DisplayException
     */
    @Override
    public void executeSubInstruction(InstructionBase p_oInstr)
            throws org.synorel.iset.isetdisplayer.DisplayException {
        // this method needs to process the instructionset's response instructions
        int iTask = p_oInstr.getInstructionTask();
        switch (iTask) {
            case PAINT_BAR_HISTOGRAM_CHOICE_LIST: {
                // The table gets the area's inner width, after the side margins are removed.
                ChoiceTableDraw table = new ChoiceTableDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
                table.setParentDrawArea(this);
                table.setParentPanel(this);
                // The response handler must be a HistogramChoiceRespHandler; any other type throws
                // ClassCastException here.
                table.setHandler((HistogramChoiceRespHandler) this.getRespHandler());
                table.executeInstruction(p_oInstr);
                this.getDrawObjects().add(table);
                break;
            }
            default: {
                super.executeSubInstruction(p_oInstr);
                break;
            }
        }
    }

    /**
     * Table holding the histogram chart cell and its side cells.
     */
    class ChoiceTableDraw extends TableGrid {

        /**
         * Response handler
         */
        private HistogramChoiceRespHandler handler;
        /**
         * Histogram chart cell
         */
        private ItemDraw titleDraw;
        /**
         * leftCell
         */
        private BaseCell leftCell;
        /**
         * rightCell
         */
        private BaseCell rightCell;

        /**
         * Constructor.
         * @param iParentWidth parent width.
         * @throws DisplayException
         */
        public ChoiceTableDraw(int iParentWidth) throws DisplayException {
            super(iParentWidth);
        }

        /**
         * Specifies the handler that this object communicates with.
         * @param value handler.
         */
        public void setHandler(HistogramChoiceRespHandler value) {
            handler = value;
        }

        /**
         * Executes the instruction represented by this object.
         * @param p_oInstr An objects that represents the instruction to be executed by this object.
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            int iTask = p_oInstr.getInstructionTask();
            switch (iTask) {
                case PAINT_GRID_CHOICE_ROW: {
                    addCells(p_oInstr);
                    break;
                }
                case PAINT_BAR_HISTOGRAM_CHOICE_LIST: {
                    // overrides TableGrid
                    setInstruction(p_oInstr);
                    // The gap comes in grid units; it is scaled to pixels by the unit width.
                    setColumnSpacing(((BarHistogramChoiceList) getInstruction()).getHorizontalCellGap() * getUnitWidth());
                    // A zero gap, from a zero gap value or zero unit width, falls back to 2 px so
                    // neighbouring cells never touch.
                    if (getColumnSpacing() == 0) {
                        setColumnSpacing(2);
                    }
                    Vector instructions = p_oInstr.getInstructionData();
                    Iterator instructWalker = instructions.iterator();
                    while (instructWalker.hasNext()) {
                        executeInstruction((org.synorel.iset.instructionset.InstructionBase) instructWalker.next());
                    }
                    // The widths are computed after all child instructions have run, because
                    // titleDraw and the side cells exist only after addCells.
                    layoutCellWidths();
                    synchronizeCellDimensions();
                    break;
                }
                default: {
                    super.executeInstruction(p_oInstr);
                    break;
                }
            }
        }

        /**
         * Takes the overall table width, and calculate the width for each side cell. Factors space for the
         * chart cell, if present.
         *
         * @throws DisplayException
         */
        void layoutCellWidths() throws DisplayException {
            // recompute all the cell widths based on percentage settings
            int iWidth = this.getnAvailableWidth() - getLeftMargin() - getRightMargin();
            BarHistogramChoiceList data = (BarHistogramChoiceList) getInstruction();

            // reduce available width amount by the chart cell
            if (titleDraw != null) {
                iWidth -= titleDraw.getDrawAreaWidth();
            }
            int iColumns = this.getTotalColumns();
            // The column gaps are subtracted too. For example, 600 px available, a 200 px chart, 3
            // columns and 2 px spacing leave 600-200-4 = 396 for the side cells.
            iWidth -= getColumnSpacing() * (iColumns - 1);
            // reduce allowance to accommodate spacing between columns (so the math works)
            if (iWidth <= 0) {
                iWidth = getUnitWidth() * 4;  // small fudge for totally over-stuffed table
            }
            // notify each side cell of its allowed width
            if (leftCell != null) {
                // This is integer division, so the result rounds down. For example, 396 * 33 / 100
                // = 130.
                int iCell = (iWidth * data.getLeftCellWidthPercentage()) / 100;
                leftCell.setCellWidth(iCell);
            }
            if (rightCell != null) {
                int iCell = (iWidth * data.getRightCellWidthPercentage()) / 100;
                rightCell.setCellWidth(iCell);
            }
        }

        /**
         * Assembles the choice table row by walking through the given instruction's cell and chart instructions
         * and displaying each of them in a cell.
         *
         * @param p_oInstr An object defining the instruction to be executed.
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        public void addCells(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            // add the given instruction's cells, in order
            Vector vc = p_oInstr.getInstructionData();
            Iterator vcWalker = vc.iterator();
            ItemDraw oCell = null;
            createRow();
            // The first 1087 cell becomes leftCell and every later one overwrites rightCell, so
            // with three plain cells only the last counts as right.
            boolean bLeftCell = true;
            while (vcWalker.hasNext()) {
                InstructionBase oChoice = (InstructionBase) vcWalker.next();
                switch (oChoice.getInstructionTask()) {
                    case PAINT_CHART_DATA:
                        oCell = new BaseCell(getnAvailableWidth());
                        oCell.setParentDrawArea(this);
                        oCell.setParentPanel(this.getParentPane());
                        oCell.executeInstruction(oChoice);
                        addToLastRow((Cell) oCell);
                        if (bLeftCell) {
                            leftCell = (BaseCell) oCell;
                        } else {
                            rightCell = (BaseCell) oCell;
                        }
                        // only the first plain cell is the left one
                        bLeftCell = false;
                        break;
                    case PAINT_BAR_HISTOGRAM_CHART:
                        oCell = new HistogramCell(getnAvailableWidth());
                        ((HistogramCell) oCell).setHandler(handler);
                        oCell.setParentDrawArea(this);
                        oCell.setParentPanel(getParentPane());
                        oCell.executeInstruction(oChoice);
                        addToLastRow((Cell) oCell);
                        // The chart cell is kept so layoutCellWidths can subtract its actual drawn
                        // width.
                        titleDraw = oCell;
                        break;
                    default:
                        break;
                }   // end switch option task
            }
        }
    }

    class HistogramCell extends BaseCell {

        /**
         * Response handler
         */
        private HistogramChoiceRespHandler handler;
        private BarHistogramChartData chartInstruction;
        private TicAxisDraw ticAxisDraw;
        private BarAxisDraw barHistDraw;

        HistogramCell(int iAvailableWidth)
                throws DisplayException {
            super(iAvailableWidth);
            // The width is stored both at construction and on every setCellWidth, so alignment in
            // draw uses the latest cell width.
            this.storeWidth(iAvailableWidth);
        }

        public void setHandler(HistogramChoiceRespHandler value) {
            handler = value;
        }

        /**
         * Sets the cell width.
         * @param iCellWidth
         */
        @Override
        public void setCellWidth(int iCellWidth) {
            setnAvailableWidth(iCellWidth);
            storeWidth(iCellWidth);
        }

        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            int iTask = p_oInstr.getInstructionTask();
            switch (iTask) {
                case PAINT_BAR_HISTOGRAM_CHART: {
                    chartInstruction = (BarHistogramChartData) p_oInstr;
                    // walk through histogram components, executing them as appropriate
                    Vector cellData = p_oInstr.getInstructionData();
                    Iterator cellWalker = cellData.iterator();
                    while (cellWalker.hasNext()) {
                        InstructionBase nextInstruct = (InstructionBase) cellWalker.next();
                        executeInstruction(nextInstruct);
                    }
                    layoutAxes();
                    break;
                }
                case PAINT_TIC_AXIS: {
                    ticAxisDraw = new TicAxisDraw();
                    ticAxisDraw.setParentDrawArea(this);
                    ticAxisDraw.setParentPanel(this.getParentPane());
                    ticAxisDraw.executeInstruction(p_oInstr);
                    getDrawObjects().add(ticAxisDraw);
                    break;
                }
                case PAINT_BAR_AXIS: {
                    barHistDraw = new BarAxisDraw();
                    barHistDraw.setHandler(handler);
                    barHistDraw.setParentDrawArea(this);
                    barHistDraw.setParentPanel(this.getParentPane());
                    barHistDraw.executeInstruction(p_oInstr);
                    getDrawObjects().add(barHistDraw);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        private void layoutAxes() throws DisplayException {
            // Both values are read before graphic adjustments. The bar width is compared against
            // the graphic size, but the original value is not reread afterwards.
            int iTicAxisUnitSpacing = ticAxisDraw.getTicSpacing();
            int iBarWidth = barHistDraw.getBarWidth();


            ticAxisDraw.setAxisStyle(chartInstruction.getAxisLineThickness(), chartInstruction.getForeColor());
            barHistDraw.setAxisStyle(chartInstruction.getAxisLineThickness(), chartInstruction.getForeColor());

            if (chartInstruction.isHorizontalBarOrientation()) {
                // bars go left to right, tic axis is vertical
                ticAxisDraw.setOrientation(0);
                barHistDraw.setOrientation(1);
                if (chartInstruction.hasGraphicIndicator()) {
                    // set up the graphic for each bar; tic spacing set to greater of graphic dimension or safe value
                    GraphicDraw graphicDraw = new GraphicDraw();
                    graphicDraw.setParentDrawArea(this);
                    graphicDraw.setParentPanel(getParentPane());
                    graphicDraw.executeInstruction(chartInstruction.getGraphicData());
                    int iGraphicWidth = graphicDraw.getDrawAreaWidth();
                    int iGraphicHeight = graphicDraw.getDrawAreaHeight();
                    // The tic spacing is raised to at least the graphic width so that one graphic
                    // fits in each step along the bar.
                    if (iTicAxisUnitSpacing < iGraphicWidth) {
                        iTicAxisUnitSpacing = iGraphicWidth;
                        ticAxisDraw.setTicSpacing(iTicAxisUnitSpacing);
                    }
                    // The bar's cross-axis width is raised to at least the graphic height; the
                    // override replaces the instruction's bar width.
                    if (iBarWidth < iGraphicHeight) {
                        barHistDraw.setBarWidthOverride(iGraphicHeight);
                    }
                    // hand off to the Bar axis
                    barHistDraw.setGraphic(graphicDraw);
                }
                // One bar step is made as long as one tic interval, so bar values line up with tic
                // marks.
                barHistDraw.setBarThickness(iTicAxisUnitSpacing);
            } else {
                // Bars go from bottom to top, tic axis ist horizontal
                ticAxisDraw.setOrientation(1);
                barHistDraw.setOrientation(0);
                if (chartInstruction.hasGraphicIndicator()) {
                    // set up the graphic for each bar; tic spacing set to greater of graphic dimension or safe value
                    GraphicDraw graphicDraw = new GraphicDraw();
                    graphicDraw.setParentDrawArea(this);
                    graphicDraw.setParentPanel(getParentPane());
                    graphicDraw.executeInstruction(chartInstruction.getGraphicData());
                    int iGraphicWidth = graphicDraw.getDrawAreaWidth();
                    int iGraphicHeight = graphicDraw.getDrawAreaHeight();
                    // In vertical charts the graphic height, not its width, limits the tic
                    // spacing.
                    if (iTicAxisUnitSpacing < iGraphicHeight) {
                        iTicAxisUnitSpacing = iGraphicHeight;
                        ticAxisDraw.setTicSpacing(iTicAxisUnitSpacing);
                    }
                    // In vertical charts the graphic width sets the minimum bar width.
                    if (iBarWidth < iGraphicWidth) {
                        barHistDraw.setBarWidthOverride(iGraphicWidth);
                    }
                    // hand off to the Bar axis
                    barHistDraw.setGraphic(graphicDraw);
                }
                barHistDraw.setBarThickness(iTicAxisUnitSpacing);
            }
            // sync each "axis" with tic count; bar axis must be laid out first, so tic length is established
            barHistDraw.setTicCount(ticAxisDraw.getTicCount());
            // The bars are laid out before the tics. setAxisOffset needs the bar axis length,
            // which exists only after layoutBars has set the axis line.
            barHistDraw.layoutBars();
            ticAxisDraw.layoutTics();
            // compute offset of ticksAxis-->
            ticAxisDraw.setAxisOffset(barHistDraw.getAxisLength());
        }

        @Override
        public int getDrawAreaWidth() {
            // The width and height come from the bounding box of the child shapes, not from the
            // cell allowance; layoutCellWidths subtracts this value, so the axes must be laid out
            // first.
            Point ptStart = ShapeGroupUtil.getGroupTopLeft(getDrawObjects());
            Point ptEnd = ShapeGroupUtil.getGroupBottomRight(getDrawObjects());
            return ptEnd.x - ptStart.x;
        }

        @Override
        public int getDrawAreaHeight() {
            Point ptStart = ShapeGroupUtil.getGroupTopLeft(getDrawObjects());
            Point ptEnd = ShapeGroupUtil.getGroupBottomRight(getDrawObjects());
            return ptEnd.y - ptStart.y;
        }

        @Override
        public void draw(Graphics p_Graphics) {
            // the shapes for this draw (e.g., TicAxisDraw, BarAxisDraw) are in terms of a 0,0 origin
            // need to take alignment settings for this chart and relocate as appropriate
            int iHorizontalAlignment = chartInstruction.getHorizontalAlignmentType();
            int iVerticalAlignment = chartInstruction.getVerticalAlignmentType();
            int iDrawAreaWidth = getDrawAreaWidth();
            int iDrawAreaHeight = getDrawAreaHeight();
            // derive the new starting point for this draw area based on alignment parms and desired top
            int iStartXVal = getPtStartPoint().x;
            int iStartYVal = getPtStartPoint().y;
            // modify starting point based on horizontal justification
            if (iHorizontalAlignment == CENTER_ALIGN) {
                // The centred (6002) and trailing (6003) horizontal alignments shift the start
                // point by the free cell space; any other value leaves the chart at the leading
                // edge.
                getPtStartPoint().x += (getCellWidth() - iDrawAreaWidth) / 2;
            }
            if (iHorizontalAlignment == RIGHT_ALIGN) {
                getPtStartPoint().x += getCellWidth() - iDrawAreaWidth;
            }
            // modify starting point based on vertical justification
            if (iVerticalAlignment == CENTER_ALIGN) {
                getPtStartPoint().y += (getCellHeight() - iDrawAreaHeight) / 2;
            }
            // 6006 aligns the chart to the bottom of the cell; 6002 centres it vertically; any
            // other value keeps it at the top.
            if (iVerticalAlignment == BOTTOM_ALIGN) {
                getPtStartPoint().y += getCellHeight() - iDrawAreaHeight;
            }
            // before anything is drawn here, "top" must be accounted for if not equal to zero
            Point ptTopLeft = ShapeGroupUtil.getGroupTopLeft(getDrawObjects());
            // Child shapes can extend into negative coordinates, for example labels left of or
            // above the axes, so the group's top-left is subtracted to make the visible top-left
            // land on the computed start point.
            getPtStartPoint().x = getPtStartPoint().x - ptTopLeft.x;
            getPtStartPoint().y = getPtStartPoint().y - ptTopLeft.y;
            // translate all draw objects in preparation for a paint call
            ShapeGroupUtil.translateAll(getDrawObjects(), getPtStartPoint().x, getPtStartPoint().y);
            // draw any reference lines of the tic axis
            ticAxisDraw.drawReferenceLines(p_Graphics);
            // draw the chart indicators, be they graphics or otherwise
            ShapeGroupUtil.drawAll(getDrawObjects(), p_Graphics);
            // restore the original start point to original row/cell location
            getPtStartPoint().x = iStartXVal;
            getPtStartPoint().y = iStartYVal;
        }
    }

    abstract class AxisDraw extends ItemDraw implements GeneralShapeDraw {

        private LineShapeDraw axisLine;
        private int orientation;
        private AxisLabelDraw axisLabel;
        private InstructionBase axisInstruction;

        /**
         * Creates an instance AxisDraw.
         */
        AxisDraw() {
            super();
            axisLine = new LineShapeDraw();
            orientation = 0;
        }

        /**
         * Executes the instruction specifies by instructionbase
         *
         * @param p_oInstr A object representing the instruction to be executed by this object.
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            // implement the instruction encoded by the InstructionSet data
            int iTask = p_oInstr.getInstructionTask();
            switch (iTask) {
                case PAINT_LABEL: {
                    // Repeated 1034 instructions reuse a single label draw, so it is added to the
                    // draw objects only once.
                    if (getAxisLabel() == null) {
                        setAxisLabel(new AxisLabelDraw());
                        getAxisLabel().setParentDrawArea(this);
                        getAxisLabel().setParentPanel(getParentPane());
                        getDrawObjects().add(getAxisLabel());  // work with outer shell
                    }
                    getAxisLabel().executeInstruction(p_oInstr);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Used by dependent class(es) to lay out other components; not a measure of the full draw area.
         *
         * @return the length of the axis line
         */
        int getAxisLength() {
            // The distance is truncated to int. It is meaningful only after layoutBars or
            // layoutTics has set the line endpoints.
            return (int) getAxisLine().getStartPoint().distance(getAxisLine().getEndPoint());
        }

        /**
         * Removes shape draw objects associated with this draw area.
         */
        @Override
        public void resetDrawArea() {
            // Children are reset before the list is cleared, so nested ItemDraws release their own
            // state and listeners first.
            for (GeneralShapeDraw aObject : (Vector<GeneralShapeDraw>) getDrawObjects()) {
                if (aObject instanceof ItemDraw) {
                    ((ItemDraw) aObject).resetDrawArea();
                }
            }
            this.getDrawObjects().removeAllElements();
            super.resetDrawArea();
        }

        /**
         * Sets the axis appearance properties in daughter classes
         *
         * @param iThickness
         * @param foreColor
         */
        public void setAxisStyle(int iThickness, Color foreColor) {
            getAxisLine().setForeColor(foreColor);
            getAxisLine().setThickness(iThickness);
            // axes must have the applet set (stroke line uses) so
            getAxisLine().setComponent(getParentPane());
        }


        /**
         * Computes the top left point of the object as painted in its origin.
         *
         * @return A point indicating the top left corner of the object.
         */
        @Override
        public Point getRelativeTopLeft() {
            return ShapeGroupUtil.getGroupTopLeft(getDrawObjects());
        }

        /**
         * Computes the bottom right point of the object as painted in its origin.
         *
         * @return A point indicating the bottom right corner of the object.
         */
        @Override
        public Point getRelativeBottomRight() {
            return ShapeGroupUtil.getGroupBottomRight(getDrawObjects());
        }

        /**
         * Draws the items in this response area draw at the top level.
         * @param p_Graphics Graphics context for the rendering.
         */
        @Override
        public void drawShape(Graphics p_Graphics) {
            ShapeGroupUtil.drawAll(getDrawObjects(), p_Graphics);
        }

        @Override
        public void draw(Graphics p_Graphics) {
            ShapeGroupUtil.drawAll(getDrawObjects(), p_Graphics);
        }

        /**
         * Offsets the all the draw objects from the current positions.
         *
         * @param ptTranslationOffset Point to offset the objects from their current position.
         */
        @Override
        public void translate(Point ptTranslationOffset) {
            ShapeGroupUtil.translateAll(getDrawObjects(), ptTranslationOffset);
        }

        @Override
        public void translate(int transX, int transY) {
            ShapeGroupUtil.translateAll(getDrawObjects(), transX, transY);
        }

        /**
         * Specifies the orientation of the axis.
         *
         * @param aValue
         */
        public void setOrientation(int aValue) {
            storeOrientation(aValue);
        }

        // this represents the central line onto which tics and/or bars are painted

        /**
         * Returns the associated axisline.
         * @return axisline
         */
        LineShapeDraw getAxisLine() {
            return axisLine;
        }

        int getOrientation() {
            return orientation;
        }

        void storeOrientation(int aValue) {
            this.orientation = aValue;
        }

        AxisLabelDraw getAxisLabel() {
            return axisLabel;
        }

        void setAxisLabel(AxisLabelDraw aLabel) {
            this.axisLabel = aLabel;
        }

        InstructionBase getAxisInstruction() {
            return axisInstruction;
        }

        void setAxisInstruction(InstructionBase aAxisInstruction) {
            this.axisInstruction = aAxisInstruction;
        }
    }

    class BarAxisDraw extends AxisDraw {

        /**
         * Relations
         */
        private Vector<BarDraw> bars;
        private int barWidthOverride;
        private int barThickness;
        private GraphicDraw graphic;
        private int ticCount;
        private HistogramChoiceRespHandler handler;
        private int barCounter;

        /**
         * Creates an instance BarAxisDraw.
         */
        BarAxisDraw() {
            super();
            bars = new Vector<BarDraw>();
            // -1 means no override, and the instruction's bar width is used.
            barWidthOverride = -1;
        }

        /**
         * Adds a bar.
         * @param aBar bar.
         */
        private void addBar(BarDraw aBar) {
            bars.add(aBar);
        }

        /**
         * Returns the voicetext of the Barcollection.
         *
         * @return voice text
         */
        @Override
        public String getVoiceText() {
            return null;
        }

        /**
         * Sets the handler for the class.
         *
         * @param value the respective handler;
         */
        public void setHandler(HistogramChoiceRespHandler value) {
            handler = value;
        }

        /**
         * Executes the instruction specified by InstrcutionBase
         *
         * @param p_oInstr A object represent the instruction to be executed by this object.
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            // implement the instruction encoded by the InstructionSet data
            int iTask = p_oInstr.getInstructionTask();
            BarDraw barDraw = null;
            switch (iTask) {
                case PAINT_BAR:

                    barDraw = new BarDraw(handler);
                    barDraw.setParentDrawArea(this);
                    barDraw.setParentPanel(this.getParentPane());
                    barDraw.executeInstruction(p_oInstr);
                    if (barDraw.isSelectable()) {
                        // Only selectable bars get consecutive indices starting at 0;
                        // non-selectable bars keep index -1 and are not counted as responses.
                        barDraw.setIndex(barCounter);
                        barCounter++;
                    }
                    this.getDrawObjects().add(barDraw);
                    addBar(barDraw);
                    break;

                case PAINT_BAR_AXIS:
                    // ticCount is reset here but is set for real later by setTicCount from the tic
                    // axis.
                    ticCount = 0;
                    // capture the instruction set reference for later instructions
                    setAxisInstruction(p_oInstr);
                    // execute the bar instructions, then report the selectable bars to the handler
                    Vector oInstLoop = p_oInstr.getInstructionData();
                    Iterator loopWalker = oInstLoop.iterator();
                    while (loopWalker.hasNext()) {
                        executeInstruction((org.synorel.iset.instructionset.InstructionBase) loopWalker.next());
                    }

                    // barCounter keeps growing across repeated 1089 instructions on the same
                    // object, so the response count assumes one execution.
                    handler.setNoOfResponses(barCounter);
                    for (BarDraw aBarDraw : bars) {
                        if (aBarDraw.isSelectable()) {
                            // The handler is seeded with each selectable bar's starting value,
                            // keyed by its response index.
                            handler.setInitialBarValue(aBarDraw.getIndex(), aBarDraw.getValue());
                        }
                    }
                    break;
                default:
                    super.executeInstruction(p_oInstr);  // let AxisDraw handle it
                    break;
            }
        }

        /**
         * Sets the thickness of each bar step.
         *
         * @param value a thickness.
         */
        public void setBarThickness(int value) {
            this.barThickness = value;
        }

        /**
         * Returns the bar width.
         *
         * @return bar width
         */
        public int getBarWidth() {
            BarAxisData data = ((BarAxisData) getAxisInstruction());
            if (barWidthOverride == -1) {
                return data.getBarWidth();
            } else {
                return barWidthOverride;
            }
        }

        /**
         * Sets the this.barWidthOverride
         *
         * @param value a new width for the bars.
         */
        public void setBarWidthOverride(int value) {
            this.barWidthOverride = value;
        }

        /**
         * Sets the graphic draw for the bars in bar collection draw.
         *
         * @param value BarDraw.
         */
        public void setGraphic(GraphicDraw value) {
            graphic = value;
        }

        /**
         * Sets the current ticcount to value.
         *
         * @param value the tic count
         */
        public void setTicCount(int value) {
            ticCount = value;
        }

        /**
         * Lays out the bars along the baseline.
         */
        public void layoutBars() {
            // for each bar, set up a Bar draw for the vocabulary and laying out the bar
            int unitSpacing = 0;
            int iTabVal = 0;
            int iWidth = 0;
            BarAxisData data = ((BarAxisData) getAxisInstruction());
            int spacing = data.getUnitSpacing();
            int labelOrientation = data.getLabelOrientation();
            int labelIndent = 0;
            int axisWidth = 0;
            int axisHeight = 0;

            int maxLabelWidth = 0;
            int maxLabelHeight = 0;

            int barWidth = getBarWidth();
            int labelPadding = getUnitLineHeight();

            if (getOrientation() == 1) {
                // Label alignment 2 is the default here; the 8004 label orientation switches it to
                // 0 and indents by the widest label.
                int labelAlign = 2;   //  AxisLabelDraw implies left/right alignment
                int labelRightEdge = -10;
                // find the length of the longest vocabulary element
                for (BarDraw aBar : bars) {
                    maxLabelWidth = Math.max(maxLabelWidth, aBar.getLabelWidth());
                }
                if (labelOrientation == 8004) {
                    labelIndent = maxLabelWidth;
                    labelAlign = 0;
                }
                // The label anchor sits 10 px left of the axis and is shifted further left by the
                // indent. For example, an indent of 40 puts it at x = -50.
                int labelLeftAdjust = labelRightEdge - labelIndent;

                // The y axis grows downward, so negative steps stack bars upward. The first bar
                // starts one spacing above the origin.
                iTabVal -= spacing;
                for (BarDraw aBar : bars) {
                    aBar.setHorizontal(true);
                    aBar.setOrigin(new Point(unitSpacing, iTabVal));  // location of baseline start for current bar
                    aBar.setBarThickness(barThickness);
                    aBar.setBarLength(barWidth);
                    aBar.setGraphic(graphic);
                    aBar.setBarStep(ticCount);  // for drawing outline

                    // Each label is vertically centred on its bar. For example, with barWidth 20
                    // at iTabVal -10, the label sits at y = -20.
                    int tabForText = iTabVal - (barWidth / 2);       // the text lines fall at center of bar
                    aBar.setLabelReferencePoint(new Point(labelLeftAdjust, tabForText));
                    aBar.setLabelAlignment(labelAlign);

                    // Each bar advances by its width plus the gap. For example, with spacing 10
                    // and width 20, the bars start at -10, -40, -70.
                    iTabVal = iTabVal - (spacing + barWidth);
                }

                // The axis title sits past the widest label, the 10 px gap and one line-height of
                // padding.
                int labelLeft = -(maxLabelWidth + 10 + labelPadding);
                // After the loop, iTabVal is the far end of the axis, so halving it centres the
                // title along the axis.
                int labelCenter = iTabVal / 2;

                if (getAxisLabel() != null) {
                    getAxisLabel().setReferencePoint(new Point(labelLeft, labelCenter));
                    getAxisLabel().setAlignment(2);
                }
            } else {  // horizontal
                // vertical text, just drop vocab below axis, just needs y location and alignment; no vertical offset
                for (BarDraw aBar : bars) {
                    maxLabelHeight = Math.max(maxLabelHeight, aBar.getLabelHeight());
                }
                // The first bar begins one spacing to the right of the axis start.
                unitSpacing += spacing;
                int labelCenter = 10;
                for (Iterator barWalker = bars.iterator(); barWalker.hasNext();) {
                    BarDraw bar = (BarDraw) barWalker.next();
                    bar.setHorizontal(false);
                    bar.setOrigin(new Point(unitSpacing, iTabVal));  // location of baseline start for current bar
                    bar.setBarThickness(barThickness);
                    bar.setBarLength(barWidth);
                    bar.setGraphic(graphic);
                    bar.setBarStep(ticCount);  // for drawing outline
                    int tabForText = unitSpacing + (barWidth / 2);           // the text lines fall at center of bar
                    bar.setLabelAlignment(1);
                    bar.setLabelReferencePoint(new Point(tabForText, labelCenter));
                    // For example, with spacing 10 and width 20, the bars start at x = 10, 40, 70,
                    // and the axis then ends at 100.
                    unitSpacing = unitSpacing + barWidth + spacing;
                }

                // text goes just below baseline, plus any estimated label size, horizontal center
                int labelHCenter = unitSpacing / 2;
                // The title goes below the bar labels: 10 px, plus the tallest label, plus one
                // line of padding.
                labelCenter += maxLabelHeight + labelPadding;  // labels go just under the vocab

                if (getAxisLabel() != null) {
                    getAxisLabel().setReferencePoint(new Point(labelHCenter, labelCenter));
                    getAxisLabel().setAlignment(1);
                }
            }
            getAxisLine().setStartPoint(new Point(axisWidth, axisHeight));
            // Only one coordinate of the end point changes per orientation, so the axis line runs
            // straight from 0,0 to the last step.
            getAxisLine().setEndPoint(new Point(unitSpacing, iTabVal));
            this.getDrawObjects().add(getAxisLine());
        }
    }

    class TicAxisDraw extends AxisDraw {

        /**
         * Relations
         */
        private Vector<TicDraw> tics;
        private int ticSpacingOverride;
        private LineShapeDraw refLine;
        private int axisOffset;

        /**
         * Creates an instance TicAxisDraw
         */
        TicAxisDraw() {
            super();
            tics = new Vector<TicDraw>();
            // -1 means no override, and the spacing is derived from the instruction.
            ticSpacingOverride = -1;
        }

        /**
         * Execute the instruction specified by InstructionBase
         * @param p_oInstr a object that repsents the instruction.
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            int iTask = p_oInstr.getInstructionTask();
            TicDraw oTic = null;
            switch (iTask) {
                case PAINT_TIC_DATA:

                    oTic = new TicDraw();
                    oTic.setParentDrawArea(this);
                    oTic.setParentPanel(getParentPane());
                    oTic.executeInstruction(p_oInstr);
                    getDrawObjects().add(oTic);
                    addTic(oTic);
                    break;
                case PAINT_TIC_AXIS:
                    // capture the instruction set reference for later instructions
                    setAxisInstruction(p_oInstr);
                    // Reference lines are created only when requested. Any exception while styling
                    // them drops the lines instead of failing the whole axis.
                    if (((TicAxisData) getAxisInstruction()).getShowReferenceLines()) {
                        refLine = new LineShapeDraw();
                        int iThickness = 0;
                        try {
                            refLine.setForeColor(((TicAxisData) getAxisInstruction()).getRefLineColor());
                            refLine.setThickness(((TicAxisData) getAxisInstruction()).getRefLineThickness());
                            switch (((TicAxisData) getAxisInstruction()).getRefLineType()) {
                                // 13008, 13009 and 13022 map to line styles 0, 1 and 2; any other
                                // value gets style 0.
                                case SOLID:
                                    refLine.setLineStyle(0);
                                    break;
                                case DASH:
                                    refLine.setLineStyle(1);
                                    break;
                                case DOT:
                                    refLine.setLineStyle(2);
                                    break;
                                default:
                                    refLine.setLineStyle(0);
                                    break;
                            }
                            // axes must have the applet set (stroke line uses) so
                            refLine.setComponent(getParentPane());
                        } catch (Exception eErr) {
                            refLine = null;
                        }
                    }
                    // drive the draw objects
                    Vector oInstrSet = p_oInstr.getInstructionData();
                    Iterator subInstrWalker = oInstrSet.iterator();
                    while (subInstrWalker.hasNext()) {
                        executeInstruction((org.synorel.iset.instructionset.InstructionBase) subInstrWalker.next());
                    }
                    break;
                default:
                    super.executeInstruction(p_oInstr);  // let AxisDraw handle it
                    break;
            }
        }

        /**
         * Returns the voicetext
         * @return voice text
         */
        @Override
        public String getVoiceText() {
            return null;
        }

        /**
         * Adds a tic.
         * @param p_oTic a td.
         */
        private void addTic(TicDraw p_oTic) {
            tics.add(p_oTic);
        }

        /**
         * Sets the value for ticSpacingOverride
         * @param value value
         */
        public void setTicSpacing(int value) {
            this.ticSpacingOverride = value;
        }

        /**
         * Returns the tic count
         * @return tic count.
         */
        public int getTicCount() {
            return tics.size();
        }

        /**
         * Returns the length to the next tic along the baseline.
         * @return ticSpacingOverride
         */
        public int getTicSpacing() {
            if (ticSpacingOverride == -1) {
                TicAxisData data = ((TicAxisData) getAxisInstruction());
                int iStep = data.getUnitSpacing();
                // The step includes the tic thickness. For example, a unit spacing of 20 with a 2
                // px tic gives 22 px.
                iStep += data.getTicThickness();
                return iStep;
            }
            return ticSpacingOverride;  // this value can be replaced by, e.g., a graphic being long
        }

        /**
         * Sets the offset used for the length of the reference lines.
         *
         * @param p_nOffset the offset.
         */
        public void setAxisOffset(int p_nOffset) {
            this.axisOffset = p_nOffset;
        }

        /**
         * Translates the tick by ptTranslationOffset.
         * @param ptTranslationOffset new point
         */
        @Override
        public void translate(Point ptTranslationOffset) {
            super.translate(ptTranslationOffset);
            // The reference line is not in the draw objects, so it must be translated separately
            // to stay aligned with the tics.
            if (refLine != null) {
                refLine.translate(ptTranslationOffset);
            }
        }

        /**
         * Translates the tick by x and y
         * @param x new x
         * @param y new y
         */
        @Override
        public void translate(int x, int y) {
            super.translate(x, y);
            if (refLine != null) {
                refLine.translate(x, y);
            }
        }

        /**
         * Lays out the tics along the axis.
         */
        public void layoutTics() {
            TicAxisData data = ((TicAxisData) getAxisInstruction());
            int vertStartVal = 0;
            int horizontalStartVal = 0;
            int labelRightEdge = -10;
            int labelMargin = 0;
            int tabWidth = getTicSpacing();
            int labelOrientation = data.getLabelOrientation();
            int maxLabelWidth = 0;
            int maxLabelHeight = 0;
            int tickSize = data.getTicLength();
            int axisWidth = 0;
            int axisHeight = 0;
            int unitLineHeight = getUnitLineHeight();
            if (getOrientation() == 1) {
                int labelAlign = 2;  // AxisLabelDraw implies left/right alignment
                // vertical orientation ==> labels left of axis, vertStartVal is vertical step (negative is up)

                // find the vocab of the longest vocabulary element
                for (TicDraw aTic : tics) {
                    maxLabelWidth = Math.max(maxLabelWidth, aTic.getLabelWidth());
                }

                if (labelOrientation == 8004) {
                    labelMargin = maxLabelWidth;
                    labelAlign = 0;
                }

                // Tic labels also clear half the tic length. For example, a tic length of 8 with
                // no indent puts the label at x = -14.
                int labelLeftAdjust = labelRightEdge - labelMargin - (tickSize / 2);
                // The first tic is placed one spacing from the origin, never on the origin itself.
                vertStartVal -= tabWidth;
                for (TicDraw aTic : tics) {
                    aTic.setTickStyle(data.getTicLineColor(), data.getTicThickness());
                    // The tic is centred across the axis line, extending half its length to each
                    // side.
                    aTic.setTickEndpoints(new Point(horizontalStartVal - (tickSize / 2), vertStartVal), new Point(horizontalStartVal + (tickSize / 2), vertStartVal));
                    aTic.setLabelReferencePoint(new Point(labelLeftAdjust, vertStartVal));
                    aTic.setLabelAlignment(labelAlign);
                    vertStartVal -= tabWidth;
                }
                // The axis title sits left of the widest label, the 10 px gap, half a tic and one
                // text line.
                int labelLeft = -(maxLabelWidth + 10 + (tickSize / 2) + unitLineHeight);
                int labelCenter = vertStartVal / 2;
                if (getAxisLabel() != null) {
                    getAxisLabel().setReferencePoint(new Point(labelLeft, labelCenter));
                    getAxisLabel().setAlignment(2);
                }
            } else {  // horizontal
                // vertical text, just drop vocab below axis, just needs y location and alignment; no vertical offset
                for (TicDraw aTic : tics) {
                    maxLabelHeight = Math.max(maxLabelHeight, aTic.getLabelHeight());
                }

                horizontalStartVal += tabWidth;    // do first step, which is tab stop val
                // labels must be dropped beyond the tic, as it is centered in the tab location
                int labelDrop = 10 + (tickSize / 2);
                for (TicDraw aTic : tics) {
                    aTic.setTickStyle(data.getTicLineColor(), data.getTicThickness());
                    aTic.setTickEndpoints(new Point(horizontalStartVal, (vertStartVal - (tickSize / 2))), new Point(horizontalStartVal, vertStartVal + (tickSize / 2)));
                    aTic.setLabelReferencePoint(new Point(horizontalStartVal, labelDrop));
                    aTic.setLabelAlignment(1);
                    horizontalStartVal += tabWidth;
                }
                // text goes just below baseline, plus any estimated label size, horizontal center
                int labelHCenter = horizontalStartVal / 2;
                int labelCenter = labelDrop + maxLabelHeight + unitLineHeight;  // labels go just under the vocab
                if (getAxisLabel() != null) {
                    getAxisLabel().setReferencePoint(new Point(labelHCenter, labelCenter));
                    getAxisLabel().setAlignment(1);
                }
            }
            // draw the axis line
            getAxisLine().setStartPoint(new Point(axisWidth, axisHeight));
            // The axis ends one spacing past the last tic. With no tics it still spans one
            // spacing.
            getAxisLine().setEndPoint(new Point(horizontalStartVal, vertStartVal));
            this.getDrawObjects().add(getAxisLine());
        }

        /**
         * Draws all the tick's reference lines.
         * @param p_Graphics HAS to be applets graphics
         */
        void drawReferenceLines(Graphics p_Graphics) {
            int iTicLength = ((TicAxisData) getAxisInstruction()).getTicLength();
            if (refLine != null) {
                // intermediate points to re-use for drawing
                Point refStart = new Point();
                Point refEnd = new Point();
                for (TicDraw aTic : tics) {
                    if (getOrientation() == 1) {
                        // reference lines run left to right...
                        Point ptNext = aTic.getTickEnd();
                        refStart.x = ptNext.x;
                        refStart.y = ptNext.y;
                        // The line starts at the tic's right end and spans the bar axis length
                        // minus half a tic, measured from there.
                        refEnd.x = ptNext.x + axisOffset - (iTicLength / 2);
                        refEnd.y = ptNext.y;
                    } else {
                        // reference lines run bottom to top
                        Point ptNext = aTic.getTickStart();
                        refStart.x = ptNext.x;
                        refStart.y = ptNext.y;
                        refEnd.x = ptNext.x;
                        // In horizontal layout the line rises from the tic's upper end by the bar
                        // axis length minus half a tic.
                        refEnd.y = ptNext.y - (axisOffset - (iTicLength / 2));
                    }
                    // The same two Points are reused for every tic, so setStartPoint must not keep
                    // the reference for later use.
                    refLine.setStartPoint(refStart);
                    refLine.setEndPoint(refEnd);
                    refLine.drawShape(p_Graphics);
                }
            }
        }
    }

    class BarDraw
            extends ItemDraw
            implements MouseListener, GeneralShapeDraw, ResponseChangeListener {

        /**
         * Relations
         */
        private GraphicDraw graphicDraw;
        private int barThickness;    // depending on long/short axis orientation, this may be smaller tic of height/width
        private AxisLabelDraw labelDraw;
        private boolean horizontal;
        private BarData barData;
        private Point origin = null;
        private Point offset = new Point();
        private int barLength;
        private int value;            // current number of bar steps
        private int barStep;
        private int index = -1;
        private LineShapeDraw outline = new LineShapeDraw();
        private HistogramChoiceRespHandler handler;

        /**
         * Creates an instance BarDraw.
         * @param aHandler handler
         */
        public BarDraw(HistogramChoiceRespHandler aHandler) {
            super();
            this.setHandler(aHandler);
        }

        /**
         * Returns the voice text
         * @return voice text
         */
        @Override
        public String getVoiceText() {
            return null;
        }

        /**
         * Sets the index for this.
         * @param value index
         */
        public void setIndex(int value) {
            this.index = value;
        }

        /**
         * Handles mouseClickedEvent.
         * @param e Mouse
         **/
        @Override
        public void mouseClicked(MouseEvent e) {
        }  // no longer used

        /**
         * Handles the mousePressedEvent.
         * @param p_evt event
         */
        @Override
        public void mousePressed(MouseEvent p_evt) {
            // if it lies within the bar's bounds, change the response value
            int iResponse = indexAt(p_evt.getPoint());
            // Every selectable bar listens on the shared parent pane, so each bar receives every
            // press; only the bar whose hit box contains the point returns a value other than -1.
            if (iResponse != -1) {
                // With no partID the bar's own handler gets the change; otherwise the root area's
                // handler gets it along with partID. The payload is always {bar index, new step
                // count}.
                if (HistogramChoiceListRespDraw.this.partID == null) {
                    getHandler().userResponseChanged(new int[]{index, iResponse});
                } else {
                    getRootDrawArea().getResponseHandler().userResponseChanged(new int[]{index, iResponse}, HistogramChoiceListRespDraw.this.partID, 0);
                }
            }
        }

        /**
         *  Handles the mouseReleasedEvent.
         *
         * @param p_evt the event.
         */
        @Override
        public void mouseReleased(MouseEvent p_evt) {
        }  // no longer used

        /**
         *  Handles the mouseEnteredEvent.
         *
         * @param p_evt event
         */
        @Override
        public void mouseEntered(MouseEvent p_evt) {
        }

        /**
         * Handles the mousExitedEvent.
         * @param p_evt event
         */
        @Override
        public void mouseExited(MouseEvent p_evt) {
        }  // no longer used

        /**
         * Acts on a response by comparing current value with new value. If it differs, it executes a repaint request.
         * @param item g
         */
        @Override
        public void responseChanged(ItemResponse item) {
            String sValue = ((GenericItemResponse) item).getResponse(index);
            // An empty response string is read as zero; any other non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            if (sValue.equals("")) {      // a blank response counts as zero
                sValue = "0";
            }
            int aValue = Integer.parseInt(sValue);
            // The pane is repainted only when the value really changes, so repeated identical
            // notifications cost nothing.
            if (value != aValue) {
                value = aValue;
                getParentPane().repaint();  // ask for all to be painted
            }
        }

        /**
         * Executes the instruction specified by InstructionBase
         * @param p_oInstr a object that represents the instruction
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            // implement the instruction encoded by the InstructionSet data
            int iTask = p_oInstr.getInstructionTask();
            switch (iTask) {
                case PAINT_BAR:
                    barData = (BarData) p_oInstr;
                    Vector vBarContents = p_oInstr.getInstructionData();
                    Iterator barContentWalker = vBarContents.iterator();
                    // The start value comes from the instruction's bar size before any
                    // sub-instructions run; later it is replaced only through responseChanged.
                    value = barData.getBarSize();
                    while (barContentWalker.hasNext()) {
                        InstructionBase instr = (InstructionBase) barContentWalker.next();
                        executeInstruction(instr);
                    }
                    // only selectable bars react to the user and to response changes
                    if (isSelectable()) {
                        this.getParentPane().addMouseListener(this);  // mouse response
                        getHandler().addSetResponseListener(this);  // asynchronous response
                    }
                    break;
                case PAINT_LABEL:
                    labelDraw = new AxisLabelDraw();
                    labelDraw.setParentDrawArea(this);
                    labelDraw.setParentPanel(getParentPane());
                    labelDraw.executeInstruction(p_oInstr);
                    getDrawObjects().add(labelDraw);
                    break;
                default:
                    break;
            }
        }

        /**
         * Draws the bar.
         * @param aGraphic Graphics
         */
        @Override
        public void draw(Graphics aGraphic) {
        }

        /**
         * Returns the index of the bar.
         *
         * @return index pos
         */
        public int getIndex() {
            return index;
        }

        /**
         * Returns the position (index) of y (x for horizontal barorientation).
         *
         * @param pt the Y value.
         * @return pos
         */
        public int indexAt(Point pt) {
            // determine the bounds of this candidate based on start position, length and orientation
            int bar = -1;
            float y = 0;

            // The origin is set during layout in 0,0-based chart space; adding the draw-time
            // offset puts it into panel coordinates so it matches the mouse point.
            Point start = new Point(origin.x + offset.x, origin.y + offset.y);
            if (horizontal) {
                // For horizontal bars the hit box is barLength tall above the origin and
                // barThickness * barStep long to the right. barStep is the tic count, so the full
                // scale stays clickable even when the current value is smaller.
                if (pt.y < start.y &&
                        pt.y > (start.y - barLength) &&
                        pt.x > start.x &&
                        pt.x < (start.x + (barThickness * barStep))) {
                    y = pt.x - (float) start.x;
                    y /= barThickness;
                }
            } else {
                // For vertical bars the hit box spans barLength across and barThickness * barStep
                // upward from the shifted origin. The bounds are strict, so a press exactly on the
                // baseline or an edge never counts.
                if (pt.x > start.x && pt.x < (start.x + barLength) && pt.y < start.y && pt.y > (start.y - (barThickness * barStep))) {
                    y = start.y - pt.y;
                    y /= barThickness;
                }
            }
            if (y > 0) {
                // A tap below half a step selects zero; otherwise the step count is truncated and
                // then incremented. For example, with barThickness 20 a press 30 px along gives y
                // = 1.5, so the result is 2, and a press 50 px along gives y = 2.5, so the result
                // is 3. A press outside the bar's span leaves y at 0 and returns -1.
                bar = y < 0.5 ? 0 : (int) (y + 1);
            }
            return bar;
        }

        /**
         * Returns if the bar can be selected.
         * @return isselectable
         */
        boolean isSelectable() {
            return (barData.isSelectable());
        }

        /**
         * Frees the bar.
         */
        @Override
        public void resetDrawArea() {
            super.resetDrawArea();
            if (graphicDraw != null) {
                graphicDraw.resetDrawArea();
            }
            if (labelDraw != null) {
                labelDraw.resetDrawArea();
            }
            if (isSelectable()) {
                this.getParentPane().removeMouseListener(this);  // mouse response
                getHandler().removeSetResponseListener(this);  // synchronous response
            }
        }

        /**
         * Sets the specified barlength.
         * @param value length
         */
        void setBarLength(int value) {
            this.barLength = value;
        }

        /**
         * Returns the value.
         * @return value
         */
        int getValue() {
            return value;
        }

        /**
         * Sets the value for barstep.
         * @param value barstep
         */
        void setBarStep(int value) {
            this.barStep = value;
        }

        /**
         * Sets the specified barthickness
         * @param value thickness
         */
        void setBarThickness(int value) {
            this.barThickness = value;
        }

        /**
         * Sets the specified bar-graphic-draw
         * @param value graphic
         */
        public void setGraphic(GraphicDraw value) {
            this.graphicDraw = value;
        }

        /**
         * Sets the orientation of the gadget: if true then horizontal.
         * @param newOrientation new state
         */
        public void setHorizontal(boolean newOrientation) {
            this.horizontal = newOrientation;
        }

        /**
         * Sets the origin for this
         * @param newOrigin point
         */
        public void setOrigin(Point newOrigin) {
            origin = newOrigin;
        }

        /**
         * Returns start of the bar as a point.
         *
         * @return start
         */
        public Point getBarTopLeft() {
            Point ptStart = new Point();
            if (horizontal) {
                ptStart.x = this.origin.x;
                ptStart.y = this.origin.y - barLength;
            } else {
                ptStart.x = this.origin.x;
                // These bounds use the instruction's initial bar size, not the current value, so
                // the layout extent stays fixed while the user changes the bar.
                ptStart.y = this.origin.y - (barThickness * barData.getBarSize());
            }
            return ptStart;
        }

        /**
         * Returns the origin of the bottomright
         * @return origin
         */
        public Point getBarBottomRight() {
            Point ptEnd = new Point();
            if (horizontal) {
                // The horizontal extent likewise uses the instruction's bar size, not the current
                // value.
                ptEnd.x = this.origin.x + (barThickness * barData.getBarSize());
                ptEnd.y = this.origin.y;
            } else {
                ptEnd.x = this.origin.x + barLength;
                ptEnd.y = this.origin.y;
            }
            return ptEnd;
        }

        /**
         * Returns the local top left of the bar.
         *
         * @return top left
         */
        @Override
        public Point getRelativeTopLeft() {
            Point ptBarTopLeft = getBarTopLeft();
            if (labelDraw != null) {
                Point ptLabelTopLeft = labelDraw.getRelativeTopLeft();
                ptBarTopLeft.x = Math.min(ptBarTopLeft.x, ptLabelTopLeft.x);
                ptBarTopLeft.y = Math.min(ptBarTopLeft.y, ptLabelTopLeft.y);
            }
            return ptBarTopLeft;
        }

        /**
         * Returns the local bottom right of the bar.
         *
         * @return bottom right
         */
        @Override
        public Point getRelativeBottomRight() {
            Point ptEnd = getBarBottomRight();
            if (labelDraw != null) {
                Point ptLabelBottomRight = labelDraw.getRelativeBottomRight();
                ptEnd.x = Math.max(ptEnd.x, ptLabelBottomRight.x);
                ptEnd.y = Math.max(ptEnd.y, ptLabelBottomRight.y);
            }
            return ptEnd;
        }

        /**
         * Draw a line
         * @param start start
         * @param end end
         * @param aGc Grahics
         */
        public void drawLine(Point start, Point end, Graphics aGc) {
            outline.setStartPoint(start);
            outline.setEndPoint(end);
            outline.drawShape(aGc);
        }

        /**
         * Draw a shape
         * @param p_Graphics g
         */
        @Override
        public void drawShape(Graphics p_Graphics) {
            if (labelDraw != null) {
                labelDraw.drawShape(p_Graphics);
            }
            int barCount = getValue();
            Point ptStart = new Point(origin.x + offset.x, origin.y + offset.y);
            Point ptBar = new Point();
            // A zero or negative value draws only the label, with no bar or outline.
            if (barCount > 0) {
                if (graphicDraw != null) {
                    // draw the graphic once for each bar step
                    int iGraphicWidth = graphicDraw.getDrawAreaWidth();
                    int iGraphicHeight = graphicDraw.getDrawAreaHeight();

                    if (horizontal) {
                        // print from left to right
                        for (int nBar = 0; nBar < barCount; nBar++) {
                            // Each graphic is centred inside its step. For example, with
                            // barThickness 20 and a graphic 12 wide, step 2 starts at x + 40 + 4.
                            ptBar.x = ptStart.x + (nBar * barThickness) + ((barThickness - iGraphicWidth) / 2);
                            ptBar.y = ptStart.y - barLength;
                            graphicDraw.setStartPoint(ptBar.x, ptBar.y);
                            graphicDraw.draw(p_Graphics);
                        }
                    } else {
                        // baseline starts at the bottom - add the graphic of the right height above
                        for (int nBar = 0; nBar < barCount; nBar++) {
                            ptBar.x = ptStart.x;
                            // Step n occupies the band between n*thickness and (n+1)*thickness
                            // above the baseline, and the graphic is centred in that band
                            // vertically.
                            ptBar.y = ptStart.y - ((nBar + 1) * barThickness) + ((barThickness - iGraphicHeight) / 2);
                            graphicDraw.setStartPoint(ptBar.x, ptBar.y);
                            graphicDraw.draw(p_Graphics);
                        }
                    }
                } else {
                    Color oFill = barData.getOutlineColor();

                    int iThickness = barData.getBarLineThickness();
                    Point ptStartDraw = new Point();
                    Point ptEndDraw = new Point();
                    outline.setThickness(iThickness);
                    outline.setForeColor(oFill);
                    outline.setComponent(this.getParentPane());
                    if (horizontal) {
                        // draw the bar
                        p_Graphics.setColor(barData.getFillColor());
                        // The outline below draws only three sides; the baseline side is left open
                        // and the axis line covers it.
                        p_Graphics.fillRect(ptStart.x, ptStart.y - barLength, barCount * barThickness, barLength);
                        ptStartDraw = ptStart;
                        ptEndDraw = new Point(ptStart.x + (barCount * barThickness), ptStart.y);
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                        // end of the bar
                        ptStartDraw = ptEndDraw;
                        ptEndDraw = new Point(ptStart.x + (barCount * barThickness), ptStart.y - barLength);
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                        // closing side
                        ptStartDraw = ptEndDraw;
                        ptEndDraw = new Point(ptStart.x, ptStart.y - barLength);
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                    } else {
                        // draw the bar
                        p_Graphics.setColor(barData.getFillColor());
                        // The filled rectangle grows upward from the baseline by barCount steps,
                        // so y is the origin minus that height.
                        p_Graphics.fillRect(ptStart.x, ptStart.y - (barThickness * barCount), barLength, barThickness * barCount);
                        // SW corner up to NW end
                        ptStartDraw = ptStart;
                        ptEndDraw = new Point(ptStart.x, ptStart.y - (barCount * barThickness));
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                        // NW end to NE end -> wall of bar, to the right
                        ptStartDraw = ptEndDraw;
                        ptEndDraw = new Point(ptStart.x + barLength, ptStart.y - (barCount * barThickness));
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                        // closing wall down to the baseline
                        ptStartDraw = ptEndDraw;
                        ptEndDraw = new Point(ptStart.x + barLength, ptStart.y);
                        drawLine(ptStartDraw, ptEndDraw, p_Graphics);
                    }
                }
            }
        }

        @Override
        public void translate(Point ptTranslationOffset) {
            // The offset is replaced, not accumulated: the bar keeps its origin untouched and adds
            // the latest translation when drawing and hit-testing. Translating twice does not add
            // up.
            offset = ptTranslationOffset;
            if (labelDraw != null) {
                labelDraw.translate(ptTranslationOffset);
            }
        }

        @Override
        public void translate(int transX, int transY) {
            // As with the Point overload, the latest translation replaces the previous one rather
            // than adding to it.
            offset.x = transX;
            offset.y = transY;
            if (labelDraw != null) {
                labelDraw.translate(transX, transY);
            }
        }

        /**
         * Returns the width of the bar's label.
         *
         * @return the label width, 0 if there is no label.
         */
        public int getLabelWidth() {
            int nWidth = 0;
            if (labelDraw != null) {
                nWidth = labelDraw.getDrawAreaWidth();
            }
            return nWidth;
        }

        /**
         * Returns the height of the bar's label.
         *
         * @return the label height, 0 if there is no label.
         */
        public int getLabelHeight() {
            int iHeight = 0;
            if (labelDraw != null) {
                iHeight = labelDraw.getDrawAreaHeight();
            }
            return iHeight;
        }

        /**
         * Sets the labelalignment.
         * @param value align
         */
        void setLabelAlignment(int value) {
            if (labelDraw != null) {
                labelDraw.setAlignment(value);
            }
        }

        /**
         * Sets the referencepoint for the label.
         * @param value ref
         */
        void setLabelReferencePoint(Point value) {
            if (labelDraw != null) {
                labelDraw.setReferencePoint(value);
            }
        }

        /**
         * Returns the handler.
         * @return handler
         */
        HistogramChoiceRespHandler getHandler() {
            return handler;
        }

        /**
         * Sets the handler.
         * @param newHandler handler
         */
        void setHandler(HistogramChoiceRespHandler newHandler) {
            this.handler = newHandler;
        }
    }

    class TicDraw
            // a tic must draw itself as it is drawn along a line (see setTickEndpoints)
            extends ItemDraw
            implements GeneralShapeDraw {

        private AxisLabelDraw labelDraw;  // aka vocab
        private LineShapeDraw tickLine;
        private TicData ticData;

        /**
         * @param p_oInstr instructionbase
         * @throws org.synorel.iset.isetdisplayer.DisplayException
         */
        @Override
        public void executeInstruction(InstructionBase p_oInstr)
                throws org.synorel.iset.isetdisplayer.DisplayException {
            int iTask = p_oInstr.getInstructionTask();
            switch (iTask) {
                case PAINT_LABEL:
                    labelDraw = new AxisLabelDraw();
                    labelDraw.setParentDrawArea(this);
                    labelDraw.setParentPanel(getParentPane());
                    labelDraw.executeInstruction(p_oInstr);
                    getDrawObjects().add(labelDraw);
                    break;
                case PAINT_TIC_DATA:
                    ticData = (TicData) p_oInstr;
                    tickLine = new LineShapeDraw();
                    tickLine.setComponent(this.getParentPane());
                    // An invisible tic still gets a line so it can be positioned and serve as an
                    // anchor for reference lines, but it is never drawn.
                    if (ticData.isVisible()) {
                        getDrawObjects().add(tickLine);
                    }
                    Vector vContents = p_oInstr.getInstructionData();
                    Iterator vcWalkerLine = vContents.iterator();
                    while (vcWalkerLine.hasNext()) {
                        InstructionBase subInstr = (InstructionBase) vcWalkerLine.next();
                        executeInstruction(subInstr);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * @return voice text.
         */
        @Override
        public String getVoiceText() {
            return null;
        }

        /**
         * Draw a tic
         * @param p_Graphics g
         */
        @Override
        public void draw(Graphics p_Graphics) {
            // no need for explicit draw; top object will call drawShape()
        }

        /**
         * Resets the drawarea.
         */
        @Override
        public void resetDrawArea() {
            getDrawObjects().removeAllElements();
            if (labelDraw != null) {
                labelDraw.resetDrawArea();
            }
            // After a reset the tick line is null, so setTickStyle and setTickEndpoints will throw
            // until 1086 runs again.
            tickLine = null;
        }

        /**
         * Sets the color and thickness of the tick line
         *
         * @param styler color
         * @param weight thickness
         */
        public void setTickStyle(Color styler, int weight) {
            tickLine.setForeColor(styler);
            tickLine.setThickness(weight);
        }

        /**
         * Sets the startpoint and endpoint of the ticLine
         *
         * @param p_Start start pt
         * @param p_End   end pt
         */
        public void setTickEndpoints(Point p_Start, Point p_End) {
            tickLine.setStartPoint(p_Start);
            tickLine.setEndPoint(p_End);
        }

        /**
         * Returns the tick start.
         * @return start point
         */
        public Point getTickStart() {
            return tickLine.getStartPoint();
        }

        /**
         * Returns the tick end
         * @return endpoint
         */
        public Point getTickEnd() {
            return tickLine.getEndPoint();
        }

        /**
         * Sets the reference point of the label.
         *
         * @param p_setRef the referencept
         */
        public void setLabelReferencePoint(Point p_setRef) {
            if (labelDraw != null) {
                labelDraw.setReferencePoint(p_setRef);
            }
        }

        /**
         * Sets the labelalignment.
         * @param p_nAlign align
         */
        public void setLabelAlignment(int p_nAlign) {
            if (labelDraw != null) {
                labelDraw.setAlignment(p_nAlign);
            }
        }

        /**
         * Gets the width of the label.
         *
         * @return label width
         */
        public int getLabelWidth() {
            int nWidth = 0;
            if (labelDraw != null) {
                nWidth = labelDraw.getDrawAreaWidth();
            }
            return nWidth;
        }

        /**
         * Gets the height of the label.
         *
         * @return label height
         */
        public int getLabelHeight() {
            int iHeight = 0;
            if (labelDraw != null) {
                iHeight = labelDraw.getDrawAreaHeight();
            }
            return iHeight;
        }

        @Override
        public Point getRelativeTopLeft() {
            return ShapeGroupUtil.getGroupTopLeft(getDrawObjects());
        }

        @Override
        public Point getRelativeBottomRight() {
            return ShapeGroupUtil.getGroupBottomRight(getDrawObjects());
        }

        @Override
        public void drawShape(Graphics p_Graphics) {
            ShapeGroupUtil.drawAll(getDrawObjects(), p_Graphics);
        }

        @Override
        public void translate(Point ptTranslationOffset) {
            ShapeGroupUtil.translateAll(getDrawObjects(), ptTranslationOffset);
        }

        @Override
        public void translate(int iTransX, int iTransY) {
            ShapeGroupUtil.translateAll(getDrawObjects(), iTransX, iTransY);
        }
    }
}
