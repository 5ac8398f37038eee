/*
 * Draws a rating-scale item and turns mouse presses on it into responses. The scale can be a
 * horizontal or vertical line, a semicircle or a full circle. For a PAINT_SCALE_CHOICE_LIST
 * instruction, executeInstruction builds the base scale into scaleShape and shapes, then adds one
 * AxisScaleDraw per choice to choiceItems and one hit region to choiceAreas, in the same order.
 * draw shifts every shape by the draw origin, paints a marker or fill for each selected choice,
 * then paints the shapes on top. A press is moved back by the draw origin, matched against
 * choiceAreas, and the matching choice's id is reported. resetDrawArea empties all of these
 * collections.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ScaleChoice;
import org.synorel.iset.instructionset.ScaleChoiceList;

/** Draws an item based on a rating scale. */
class ScaleChoiceItemDraw extends ChoiceListDraw {
  /**
   * Base line or arc of the scale. The add*Choice methods read its geometry, so it must be built
   * before any choice is added.
   */
  private ShapeDrawBase scaleShape;

  /**
   * One drawable per choice with ids 1..n. The index matches choiceAreas, so choiceAreas[i] is the
   * hit region of choiceItems[i].
   */
  private Vector<AxisScaleDraw> choiceItems = new Vector<AxisScaleDraw>();
  /**
   * Every shape that is painted and measured: the scale, arrows or centre dot, and all choice
   * items. Its bounding box drives size and origin.
   */
  private Vector<GeneralShapeDraw> shapes = new Vector<GeneralShapeDraw>();
  /**
   * Hit regions in the scale's own unshifted coordinates (rectangles for lines, ring sectors for
   * circles).
   */
  private Vector<Shape> choiceAreas = new Vector<Shape>();
  /**
   * One cache shared by all four marker and pointer getters. The first getter called after a reset
   * decides the shape that all of them return until resetDrawArea clears it.
   */
  private ShapeDrawBase cachedShape;
  /**
   * A single instance, so the removeMouseListener in resetDrawArea removes exactly the listener
   * that executeInstruction added.
   */
  private ChoiceMouseListener mouseListener = new ChoiceMouseListener();
  // The response group this ScaleChoice is part of.
  private String responseGroup;

  /**
   * Constructs the ScaleChoiceItemDraw.
   * 
   * @param maxHeight
   *          Maximum Height
   * @param responseGroup
   *          Response Group
   * @throws DisplayException
   *           .
   */
  public ScaleChoiceItemDraw(int maxHeight, String responseGroup)
      throws DisplayException {
    super(maxHeight);
    this.responseGroup = responseGroup;
  }

  /** Populates Choices. */
  private void populateChoices() {
    ScaleChoiceList inst = (ScaleChoiceList) getInstruction();
    Iterator it = inst.getInstructionData().iterator();
    // The index is raised before use, so the first choice gets index 1, and that becomes its id.
    int index = 0;
    int type = inst.getScaleType();
    while (it.hasNext()) {
      ScaleChoice item = (ScaleChoice) it.next();
      index++;
      switch (type) {
      case HORIZONTAL_SCALE:
        addHorizontalChoice(item, index);
        break;
      case VERTICAL_SCALE:
        addVerticalChoice(item, index);
        break;
      case SEMI_CIRCLE_SCALE:
        addSemicircleChoice(item, index);
        break;
      case FULL_CIRCLE_SCALE:
        addCircleChoice(item, index);
        break;
      // Not reachable after buildScaleByType succeeds, because that method throws on an unknown
      // scale type.
      default:
        break;
      }
    }
  }

  @Override
  public void executeInstruction(InstructionBase instruction)
      throws DisplayException {
    int task;

    task = instruction.getInstructionTask();
    switch (task) {
    case PAINT_SCALE_CHOICE_LIST:
      // Must come first, because the build and populate steps both read the instruction through
      // getInstruction. The build must run before the populate step, since choices are placed from
      // scaleShape.
      setInstruction(instruction);
      getParentPane().addMouseListener(mouseListener);
      buildScaleByType();
      populateChoices();
      break;
    default:
      break;
    } // end CASE Task
    // Runs for every task, not only for painting, and registers under the response group when one
    // was given.
    if (responseGroup != null) {
      getRootDrawArea().getResponseHandler().addSetResponseListener(this,
          responseGroup);
    } else {
      getRootDrawArea().getResponseHandler().addSetResponseListener(this);
    }
  }

  /** * @return Choice Areas */
  public Vector getChoiceAreas() {
    // Returns the live vector, not a copy.
    return choiceAreas;
  }

  /** * @param point Point */
  ToggleState findToggleState(Point point) {
    int i, size, index;
    Shape shape;

    // Changes the caller's point in place, moving it from pane coordinates into the unshifted
    // coordinates the hit regions were built in.
    Point origin = getDrawOrigin();
    point.x -= origin.x;
    point.y -= origin.y;

    index = -1;
    size = choiceAreas.size();
    // Checks regions in choice order and returns the first one that contains the point. It returns
    // null when the press misses every choice.
    for (i = 0; i < size; i++) {
      shape = choiceAreas.elementAt(i);
      if (shape.contains(point.x, point.y)) {
        index = i;
        break;
      }
    }
    if (index != -1) {
      return (ToggleState) choiceItems.elementAt(index);
    } else {
      return null;
    }
  }

  /** * @return Marker Shape A */
  ShapeDrawBase getMarkerShapeA() {
    // Builds a filled black needle whose tip lies one tick length inside the circle, at negative
    // x. Callers rotate it into place.
    if (cachedShape == null) {
      ScaleChoiceList inst = (ScaleChoiceList) getInstruction();
      int scaleLength = scaleLengthFor(inst.getScaleSize(), inst.getUnitType());
      int tickLength = inst.getMaxTicLength();
      int radius = (scaleLength / 2) - tickLength;
      int height = (getUnitWidth() * 3) / 2;
      if (height < 8)
        height = 8;

      // Example: scale length 200, max tick 20 and unit width 4 give radius 80, and height 6 is
      // raised to 8. That yields x {0,-72,-72,-80,-72,-72,0} and y {1,1,4,0,-4,-1,-1}, a 2-pixel
      // shaft with a pointed head ending at x -80.
      int xarray[] = {0, -(radius - height), -(radius - height), -radius,
          -(radius - height), -(radius - height), 0};
      int yarray[] = {height / 8, height / 8, height / 2, 0, -height / 2,
          -height / 8, -height / 8};
      cachedShape = new RandomShapeDraw(new Polygon(xarray, yarray,
          xarray.length));
      styleShape(cachedShape);
      cachedShape.setForeColor(Color.black);
      ((RandomShapeDraw) cachedShape).setIsFill(true);
    }
    return cachedShape;
  }

  /** * @return Marker Shape B */
  ShapeDrawBase getMarkerShapeB() {

    // Same geometry as getMarkerShapeA. Because the cache is shared, it returns whatever shape was
    // cached first.
    if (cachedShape == null) {
      ScaleChoiceList inst = (ScaleChoiceList) getInstruction();
      int scaleLength = scaleLengthFor(inst.getScaleSize(), inst.getUnitType());
      int tickLength = ((ScaleChoiceList) getInstruction()).getMaxTicLength();
      int radius = (scaleLength / 2) - tickLength;
      int height = (getUnitWidth() * 3) / 2;
      if (height < 8)
        height = 8;

      int xarray[] = {0, -(radius - height), -(radius - height), -radius,
          -(radius - height), -(radius - height), 0};
      int yarray[] = {height / 8, height / 8, height / 2, 0, -height / 2,
          -height / 8, -height / 8};
      cachedShape = new RandomShapeDraw(new Polygon(xarray, yarray,
          xarray.length));
      styleShape(cachedShape);
      cachedShape.setForeColor(Color.black);
      ((RandomShapeDraw) cachedShape).setIsFill(true);
    }
    return cachedShape;
  }

  /** * @return Top Pointer */
  ShapeDrawBase getTopPointer() {

    if (cachedShape == null) {
      // A gray arrow with its tip at (0,0) and its body rising to y -20, so it points down onto
      // whatever lies below the tip.
      int xarray[] = {0, -7, -3, -3, 3, 3, 7};
      int yarray[] = {0, -7, -7, -20, -20, -7, -7};
      cachedShape = new RandomShapeDraw(new Polygon(xarray, yarray,
          xarray.length));
      styleShape(cachedShape);
      cachedShape.setForeColor(Color.gray);
      ((RandomShapeDraw) cachedShape).setIsFill(true);
    }
    return cachedShape;
  }

  /** * @return Side Pointer */
  ShapeDrawBase getSidePointer() {
    if (cachedShape == null) {
      int xarray[] = {0, -7, -3, -3, 3, 3, 7};
      int yarray[] = {0, 7, 7, 20, 20, 7, 7};
      // The x and y arrays are passed swapped, which mirrors the top pointer into an arrow
      // pointing left, with its tip at (0,0) and its body reaching x 20.
      cachedShape = new RandomShapeDraw(new Polygon(yarray, xarray,
          yarray.length));
      styleShape(cachedShape);
      cachedShape.setForeColor(Color.gray);
      ((RandomShapeDraw) cachedShape).setIsFill(true);
    }
    return cachedShape;
  }

  @Override
  public void resetDrawArea() {
    super.resetDrawArea();
    // The base reset runs first. Then the listener, the per-choice drawables and all collections
    // are cleared, so the next paint instruction rebuilds from nothing.
    getParentPane().removeMouseListener(mouseListener);
    Iterator<AxisScaleDraw> it = choiceItems.iterator();
    while (it.hasNext()) {
      ItemDraw item = it.next();
      item.resetDrawArea();
    }
    choiceItems.removeAllElements();
    choiceAreas.removeAllElements();
    shapes.removeAllElements();
    cachedShape = null;
  }

  @Override
  public Vector getResponseObjects() {
    // The response handler works on these AxisScaleDraw items, and their ids match the values sent
    // by the mouse listener.
    return choiceItems;
  }

  /**
   * InterestedComponent method.
   * 
   * @param response
   *          Item Response
   */
  @Override
  public void responseChanged(ItemResponse response) {
    super.responseChanged(response);
    // Repaints so that drawChoiceMarks shows the new selection.
    getParentPane().repaint();
  }

  /**
   * Styles the passes shape.
   * 
   * @param shape
   *          Shape to be styled
   */
  private void styleShape(ShapeDrawBase shape) {
    // Attaches the shape to the pane and applies the instruction's line colour and thickness.
    // Callers that need another colour set it after this call, or it would be overwritten.
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    shape.setComponent(getParentPane());
    shape.setForeColor(instruction.getLineColor());
    shape.setThickness(instruction.getLineThickness());
  }

  /**
   * Adds circular choice.
   * 
   * @param choice
   *          ScaleChoice
   * @param curIndex
   *          Index
   */
  private void addCircleChoice(ScaleChoice choice, int curIndex) {
    int ticLength;
    float angle;
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int diameter = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    int radius = diameter / 2;
    // Choices are spread evenly round the whole circle. For example, 8 choices give 45-degree
    // steps.
    float angleUnit = 360.0F / instruction.getNumberOfChoices();
    ticLength = choice.getTicLength();
    // Truncated to whole degrees and measured clockwise from the top. The first choice gets 0,
    // which is turned into 360, so it is neither rotated below nor mistaken for an in-between
    // angle.
    angle = (int) ((angleUnit * (curIndex - 1)));
    if (angle == 0)
      angle = 360;

    Shape shape = ((RandomShapeDraw) scaleShape).getShape();
    // The top point of the circle: the centre x of the arc's frame and its minimum y. Every tick
    // is built there and then rotated.
    Point center = new Point((int) (((Arc2D) shape).getCenterX()),
        (int) ((Arc2D) shape).getMinY());
    Point startTicPoint, endTicPoint, labelTicPoint;
    int maxTicLength = choice.getMaxTicLength();

    startTicPoint = new Point(center);
    endTicPoint = new Point(center);
    labelTicPoint = new Point(center);
    startTicPoint.y -= ticLength / 2;
    endTicPoint.y += ticLength / 2;
    labelTicPoint.y -= (maxTicLength / 2) + 4;

    Arc2D outerRadius = new Arc2D.Float();
    // The start is 90 - (angle - unit/2) with a negative extent, giving a clockwise sector centred
    // on the choice. With 8 choices, index 3 gives angle 90, start 22.5 and extent -45, which
    // centres on three o'clock.
    outerRadius.setArcByCenter(0, 0, radius + maxTicLength / 2,
        90.0F - (angle - angleUnit / 2), -angleUnit, Arc2D.PIE);
    Arc2D innerRadius = new Arc2D.Float();
    innerRadius.setArcByCenter(0, 0, radius - maxTicLength / 2,
        90.0F - (angle - angleUnit / 2), -angleUnit, Arc2D.PIE);

    // A ring sector from radius - maxTic/2 to radius + maxTic/2, so presses on or near the tick
    // select the choice.
    Area toggleArea = new Area(outerRadius);
    toggleArea.subtract(new Area(innerRadius));

    choiceAreas.add(toggleArea);
    // Rotate points if rotation to exists
    if (angle > 0.0F && angle < 360F) {
      AffineTransform trans = AffineTransform.getRotateInstance(Math
          .toRadians(angle), 0.0, 0.0);
      Point st = new Point();
      trans.transform(startTicPoint, st);
      Point et = new Point();
      trans.transform(endTicPoint, et);
      Point lt = new Point();
      trans.transform(labelTicPoint, lt);
      startTicPoint = st;
      endTicPoint = et;
      labelTicPoint = lt;
    }
    AxisScaleDraw axisScale = new AxisScaleDraw();
    axisScale.setParentPanel(getParentPane());
    axisScale.setParentDrawArea(this);
    axisScale.applyScaleChoice(choice);
    axisScale.setScaleFactor(angle);
    axisScale.setTicPoints(startTicPoint, endTicPoint);
    axisScale.setLabelReference(new Point(startTicPoint));
    // The code passed to setLength depends on where the angle lies. It is one value on each
    // quarter axis (360, 90, 180, 270) and another between them. For example, 135 gives 4.
    if (angle == 0.0F || angle == 360.0F)
      axisScale.setLength(3);
    if (angle > 0.0F && angle < 90.0F)
      axisScale.setLength(6);
    if (angle == 90.0F)
      axisScale.setLength(0);
    if (angle > 90.0F && angle < 180.0F)
      axisScale.setLength(4);
    if (angle == 180.0F)
      axisScale.setLength(1);
    if (angle > 180.0F && angle < 270.0F)
      axisScale.setLength(5);
    if (angle == 270.0F)
      axisScale.setLength(2);
    if (angle > 270.0F && angle < 360.0F)
      axisScale.setLength(7);

    axisScale.updateLabel();
    shapes.add(axisScale);

    // The id is the 1-based choice index. The mouse listener reports it and the response handler
    // matches on it.
    axisScale.setId(curIndex);
    choiceItems.add(axisScale);
  }

  /**
   * Adds semicircular choice.
   * 
   * @param choice
   *          schoic
   * @param curIndex
   *          Index
   */
  private void addSemicircleChoice(ScaleChoice choice, int curIndex) {
    int ticLength;
    float angle;

    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int diameter = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    int radius = diameter / 2;
    // The first and last choices sit at the two ends of the half circle, so at least two choices
    // are needed. For example, 5 choices give steps at 0, 45, 90, 135 and 180 degrees.
    float angleUnit = 180.0F / (instruction.getNumberOfChoices() - 1);
    ticLength = choice.getTicLength();
    // Truncated to whole degrees, measured clockwise from the left end of the arc.
    angle = (int) (angleUnit * (curIndex - 1));
    Shape shape = ((RandomShapeDraw) scaleShape).getShape();
    // The left end of the arc at nine o'clock: the minimum x of the frame and its centre y. Ticks
    // are horizontal there before rotation.
    Point center = new Point((int) ((Arc2D) shape).getMinX(),
        (int) ((Arc2D) shape).getCenterY());
    Point startTicPoint, endTicPoint, labelTicPoint;

    int maxTicLength = choice.getMaxTicLength();

    startTicPoint = new Point(center);
    endTicPoint = new Point(center);
    labelTicPoint = new Point(center);
    startTicPoint.x -= ticLength / 2;
    endTicPoint.x += ticLength / 2;
    labelTicPoint.x -= (maxTicLength / 2) + 4;

    Arc2D outerRadius = new Arc2D.Float();
    // The sector starts at 180 - (angle - unit/2) and sweeps clockwise over one step. At angle 90
    // with a 45-degree step, it covers 112.5 to 67.5, centred on the top.
    outerRadius.setArcByCenter(0, 0, radius + maxTicLength / 2,
        180.0F - (angle - angleUnit / 2), -angleUnit, Arc2D.PIE);

    Arc2D innerRadius = new Arc2D.Float();
    innerRadius.setArcByCenter(0, 0, radius - maxTicLength / 2,
        180.0F - (angle - angleUnit / 2), -angleUnit, Arc2D.PIE);

    Area toggleArea = new Area(outerRadius);
    toggleArea.subtract(new Area(innerRadius));

    choiceAreas.add(toggleArea);

    // Rotate points if rotation to exists
    if (angle > 0.0F) {
      AffineTransform trans = AffineTransform.getRotateInstance(Math
          .toRadians(angle), 0.0, 0.0);
      Point st = new Point();
      trans.transform(startTicPoint, st);
      Point et = new Point();
      trans.transform(endTicPoint, et);
      Point lt = new Point();
      trans.transform(labelTicPoint, lt);
      startTicPoint = st;
      endTicPoint = et;
      labelTicPoint = lt;
    }

    AxisScaleDraw axisScale = new AxisScaleDraw();
    axisScale.setParentPanel(getParentPane());
    axisScale.setParentDrawArea(this);
    axisScale.applyScaleChoice(choice);
    axisScale.setScaleFactor(angle);
    axisScale.setTicPoints(startTicPoint, endTicPoint);
    axisScale.setLabelReference(new Point(startTicPoint));
    // As with the full circle, the setLength code follows the angle. The ends (0, 180) and the top
    // (90) each get their own value, and the angles between them get others.
    if (angle == 0.0F)
      axisScale.setLength(2);
    if (angle > 0.0F && angle < 90.0F)
      axisScale.setLength(7);
    if (angle == 90.0F)
      axisScale.setLength(3);
    if (angle > 90.0F && angle < 180.0F)
      axisScale.setLength(6);
    if (angle == 180.0F)
      axisScale.setLength(0);

    axisScale.updateLabel();
    axisScale.setId(curIndex);
    shapes.add(axisScale);

    choiceItems.add(axisScale);
  }

  /**
   * Adds Vertical Choice.
   * 
   * @param choice
   *          scle choic
   * @param curIndex
   *          index
   */
  private void addVerticalChoice(ScaleChoice choice, int curIndex) {
    int ticLength;
    Rectangle toggleArea = new Rectangle();
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int margin = 32;
    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    int scaleMargins = 2 * margin;
    int availableLength = scaleLength - scaleMargins;
    float levelHeight = 0.0F;
    int maxChoices = instruction.getNumberOfChoices();
    // The line carries the available length plus 34 pixels. The choices share the available length
    // in n-1 gaps. For example, scale length 264 with 5 choices gives (264-64)/4 = 50.
    levelHeight = (float) availableLength / (maxChoices - 1);
    ticLength = choice.getTicLength();

    Point endPoint = ((LineShapeDraw) scaleShape).getEndPoint();
    Point currentLeft = new Point();
    currentLeft.x = endPoint.x;
    // Choices climb from the bottom end upward. With no start arrow the end point y is 234, so
    // choice 1 lands at (int)(234 - 17.07) = 216 and choice 5 at (int)(34 - 17.07) = 16. Both lie
    // about 17 pixels inside the line ends.
    currentLeft.y = (int) (endPoint.y - (curIndex - 1) * levelHeight
        - 17.066668F);
    Point startTicPoint = new Point(currentLeft);
    Point endTicPoint = new Point(currentLeft);

    AxisScaleDraw axisScale = new AxisScaleDraw();
    axisScale.setParentPanel(getParentPane());
    axisScale.setParentDrawArea(this);
    axisScale.applyScaleChoice(choice);

    // A zero tick length leaves both tick points on the line itself.
    if (choice.getTicLength() > 0) {
      startTicPoint.x = currentLeft.x - ticLength / 2;
      startTicPoint.y = currentLeft.y;
      endTicPoint.x = currentLeft.x + ticLength / 2;
      endTicPoint.y = currentLeft.y;
    }

    int maxTicLength = choice.getMaxTicLength();
    // A band one step tall and one max tick wide, centred on the choice, so neighbouring bands
    // meet halfway between choices.
    toggleArea.setRect(currentLeft.x - maxTicLength / 2, currentLeft.y
        - levelHeight / 2f, maxTicLength, levelHeight);

    choiceAreas.add(toggleArea);

    axisScale.setTicPoints(startTicPoint, endTicPoint);
    axisScale.setScaleFactor(levelHeight * curIndex);
    // The label reference sits 4 pixels left of the widest tick, on the choice's row.
    axisScale.setLabelReference(new Point(currentLeft.x - maxTicLength / 2 - 4,
        startTicPoint.y));
    // Vertical labels get a -90 offset and a different setLength code from horizontal ones.
    if (instruction.isLabelOrientationVertical()) {
      axisScale.setLength(3);
      axisScale.setOffset(-90);
    } else {
      axisScale.setLength(2);
      axisScale.setOffset(0);
    }
    axisScale.updateLabel();
    axisScale.setId(curIndex);
    shapes.add(axisScale);
    choiceItems.add(axisScale);
  }

  /**
   * Adds horizontal Choice.
   * 
   * @param choice
   *          scl choice
   * @param curIndex
   *          index
   */
  private void addHorizontalChoice(ScaleChoice choice, int curIndex) {
    int ticLength;
    Rectangle toggleArea = new Rectangle();
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int margin = 32;
    int maxChoices = instruction.getNumberOfChoices();
    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    int scaleMargins = 2 * margin;
    int availableLength = scaleLength - scaleMargins;
    // This is the same spacing rule as the vertical scale. For example, scale length 264 with 5
    // choices gives a 50-pixel step.
    float levelWidth = (float) availableLength / (maxChoices - 1);
    ticLength = choice.getTicLength();

    Point startPoint = ((LineShapeDraw) scaleShape).getStartPoint();
    Point currentLeft = new Point();
    // Choices run left to right from the line start, about 17 pixels inside it. With no start
    // arrow, choice 3 lands at x (int)(100 + 17.07) = 117.
    currentLeft.x = (int) (startPoint.x + ((curIndex - 1) * levelWidth)
        + 17.066668F);
    currentLeft.y = startPoint.y;
    Point startTicPoint = new Point(currentLeft);
    Point endTicPoint = new Point(currentLeft);

    AxisScaleDraw axisScale = new AxisScaleDraw();
    axisScale.setParentPanel(getParentPane());
    axisScale.setParentDrawArea(this);
    axisScale.applyScaleChoice(choice);

    int maxTicLength = choice.getMaxTicLength();

    if (choice.getTicLength() > 0) {
      startTicPoint.x = currentLeft.x;
      startTicPoint.y = currentLeft.y - ticLength / 2;
      endTicPoint.x = currentLeft.x;
      endTicPoint.y = currentLeft.y + ticLength / 2;
    }
    axisScale.setTicPoints(startTicPoint, endTicPoint);
    axisScale.setScaleFactor(levelWidth * (curIndex - 1));

    // A band one step wide and one max tick tall, centred on the choice.
    toggleArea.setRect(currentLeft.x - levelWidth / 2, currentLeft.y
        - maxTicLength / 2, levelWidth, maxTicLength);
    choiceAreas.add(toggleArea);

    // The label reference sits 4 pixels below the widest tick, under the tick's x.
    axisScale.setLabelReference(new Point(endTicPoint.x, currentLeft.y
        + maxTicLength / 2 + 4));
    if (instruction.isLabelOrientationVertical()) {
      axisScale.setLength(2);
      axisScale.setOffset(-90);
    } else {
      axisScale.setLength(1);
      axisScale.setOffset(0);
    }
    axisScale.updateLabel();
    axisScale.setId(curIndex);
    shapes.add(axisScale);
    choiceItems.add(axisScale);
  }

  /** Builds Vertical Scale. */
  private void buildVerticalScale() {
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int width = 16;
    int margin = (32);
    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    // The 64 pixels of margin are removed here. The line then adds back width * 2 + 2 = 34, so it
    // is 30 pixels shorter than the scale length.
    int availableLength = scaleLength - (margin * 2);

    int yOffset = 0;
    scaleShape = new LineShapeDraw();
    RandomShapeDraw arrow;

    if (instruction.hasStartArrow()) {
      {
        int height = 14;
        int xarray[] = {0, -width / 2, width / 2};
        int yarray[] = {0, height, height};
        arrow = new RandomShapeDraw(new Polygon(xarray, yarray, xarray.length));
        arrow.setIsFill(true);
        styleShape(arrow);
        // The optional start arrow points up with its tip at y 0. It pushes the line down by
        // (int)(16 * 0.9333) = 14, so the line starts at the arrow's base.
        yOffset += (int) (width * 0.9333f);
        shapes.add(arrow);
      }
    }
    ((LineShapeDraw) scaleShape).setStartPoint(new Point(0, 0 + yOffset));
    ((LineShapeDraw) scaleShape).setEndPoint(new Point(0, availableLength
        + yOffset + width * 2 + 2));
    styleShape(scaleShape);
    shapes.add(scaleShape);
    // Moves yOffset to the line's end, so the end arrow hangs from it, pointing down.
    yOffset += availableLength + width * 2 + 2;

    if (instruction.hasEndArrow()) {
      {
        int height = 14;

        // The end arrow's base sits on the line end and its tip is 14 pixels lower.
        int xarray[] = {-width / 2, 0, width / 2};
        int yarray[] = {yOffset, yOffset + height, yOffset};
        arrow = new RandomShapeDraw(new Polygon(xarray, yarray, xarray.length));
        arrow.setIsFill(true);
        styleShape(arrow);
        shapes.add(arrow);
      }
    }
  }

  /**
   * Converts a scale size in the given unit type to pixels.
   * 
   * @param size
   *          Scale size
   * @param unitType
   *          Unit type
   * @return Scale length
   */
  int scaleLengthFor(float size, int unitType) {
    // Points are multiplied by the unit width, for example 10 * 12 = 120. Twips are divided by 15
    // and truncated, for example 200 becomes 13. Any other unit passes through as pixels, and the
    // result is always truncated to an int.
    switch (unitType) {
    case POINTS:
      size *= (float) getUnitWidth();
      break;
    case TWIPS:
      size = (int) (size / 15.0F);
      break;
    default:
      break;
    }
    return (int) size;
  }

  /** Builds Horizontal Scale. */
  private void buildHorizontalScale() {
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int width = 16;
    int margin = (32);
    int unitWidth = getUnitWidth();
    if (unitWidth < 10)
      unitWidth = 10;
    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    int availableLength = scaleLength - (margin * 2);

    int xOffset = 0;

    scaleShape = new LineShapeDraw();
    RandomShapeDraw arrow;

    if (instruction.hasStartArrow()) {
      {
        {
          int height = 14;
          // The start arrow points left with its tip at x 0. The line then begins 14 pixels to the
          // right, at its base.
          int xarray[] = {0, height, height};
          int yarray[] = {0, -width / 2, width / 2};
          arrow = new RandomShapeDraw(new Polygon(xarray, yarray, xarray.length));
          arrow.setIsFill(true);
          styleShape(arrow);
          xOffset += (int) (width * 0.9333f);
          shapes.add(arrow);
        }
      }
    }

    ((LineShapeDraw) scaleShape).setStartPoint(new Point(0 + xOffset, 0));
    ((LineShapeDraw) scaleShape).setEndPoint(new Point(availableLength
        + xOffset + width * 2 + 2, 0));
    styleShape(scaleShape);
    shapes.add(scaleShape);

    // Moves xOffset to the line's end, where the right-pointing end arrow is placed.
    xOffset += availableLength + width * 2 + 2;

    if (instruction.hasEndArrow()) {
      {
        {
          int height = 14;
          int xarray[] = {xOffset, xOffset + height, xOffset};
          int yarray[] = {-width / 2, 0, width / 2};
          arrow = new RandomShapeDraw(new Polygon(xarray, yarray, xarray.length));
          arrow.setIsFill(true);
          styleShape(arrow);
          shapes.add(arrow);
        }
      }
    }
  }

  /** Builds Semicircle Scale. */
  private void buildSemicircleScale() {
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int width = 3;

    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());

    Arc2D outerRadius = new Arc2D.Float();
    // An open upper half circle centred on (0,0), running from three o'clock through the top to
    // nine o'clock.
    outerRadius.setArcByCenter(0, 0, scaleLength / 2, 0.0, 180.0, Arc2D.OPEN);
    scaleShape = new RandomShapeDraw(outerRadius);
    styleShape(scaleShape);
    shapes.add(scaleShape);

    Arc2D ellipse = new Arc2D.Float();
    // A filled dot of radius 3 marks the centre that choices and markers rotate around.
    ellipse.setArcByCenter(0, 0, width, 0.0, 360.0, Arc2D.OPEN);

    RandomShapeDraw arrow = new RandomShapeDraw(ellipse);
    arrow.setIsFill(true);
    styleShape(arrow);
    shapes.add(arrow);
  }

  /** Builds Circle Scale. */
  private void buildCircleScale() {
    ScaleChoiceList instruction = (ScaleChoiceList) getInstruction();
    int width = 3;

    int scaleLength = scaleLengthFor(instruction.getScaleSize(),
        instruction.getUnitType());
    Arc2D outerRadius = new Arc2D.Float();
    // A full open circle centred on (0,0). Choices are placed on it clockwise from the top.
    outerRadius.setArcByCenter(0, 0, scaleLength / 2, 0.0, 360.0, Arc2D.OPEN);

    scaleShape = new RandomShapeDraw(outerRadius);
    styleShape(scaleShape);
    shapes.add(scaleShape);

    Arc2D ellipse = new Arc2D.Float();
    ellipse.setArcByCenter(0, 0, width, 0.0, 360.0, Arc2D.OPEN);
    RandomShapeDraw arrow = new RandomShapeDraw(ellipse);
    arrow.setIsFill(true);
    styleShape(arrow);
    shapes.add(arrow);
  }

  /** Builds the scale for the instruction's scale type. */
  private void buildScaleByType() {
    ScaleChoiceList si = (ScaleChoiceList) getInstruction();
    // Only the four known types build a scale. Any other type fails here, before any choice is
    // added.
    switch (si.getScaleType()) {
    case HORIZONTAL_SCALE:
      buildHorizontalScale();
      break;
    case VERTICAL_SCALE:
      buildVerticalScale();
      break;
    case SEMI_CIRCLE_SCALE:
      buildSemicircleScale();
      break;
    case FULL_CIRCLE_SCALE:
      buildCircleScale();
      break;
    default:
      throw new RuntimeException("Unknown Scale type");
    }
  }

  /**
   * Scale Type.
   * 
   * @return scale Type
   */
  int getScaleType() {
    return ((ScaleChoiceList) getInstruction()).getScaleType();
  }

  @Override
  public int getInnerTopSpacing() {
    int spacing = super.getInnerTopSpacing();
    // Reserves room above a horizontal scale for the down-pointing selection arrow: its height
    // plus 2. As a side effect, this fills the shared marker cache with the top pointer.
    if (getScaleType() == HORIZONTAL_SCALE) {
      ShapeDrawBase pointer;
      pointer = getTopPointer();
      spacing += (pointer.getRelativeBottomRight().y - pointer
          .getRelativeTopLeft().y);
      spacing += 2;
    }
    return spacing;
  }

  @Override
  public int getInnerRightMargin() {
    int spacing = super.getInnerRightMargin();
    // Reserves room to the right of a vertical scale for the side arrow: its width plus 2. This
    // also fills the shared marker cache.
    if (getScaleType() == VERTICAL_SCALE) {
      ShapeDrawBase pointer;
      pointer = getSidePointer();
      spacing += (pointer.getRelativeBottomRight().x - pointer
          .getRelativeTopLeft().x);
      spacing += 2;
    }
    return spacing;
  }

  @Override
  public int getDrawAreaWidth() {
    // Width is the margins plus the bounding-box width of all shapes plus 2. The group is measured
    // as a whole, wherever it currently sits.
    int width = getLeftMargin() + getRightMargin();
    Point topLeft, bottomRight;
    topLeft = ShapeGroupUtil.getGroupTopLeft(shapes);
    bottomRight = ShapeGroupUtil.getGroupBottomRight(shapes);
    width += (bottomRight.x - topLeft.x);
    width += 2;
    return width;
  }

  @Override
  public int getDrawAreaHeight() {
    // Height is the spacings plus the bounding-box height of all shapes plus 2.
    int height = getTopSpacing() + getBottomSpacing();
    Point topLeft, bottomRight;
    topLeft = ShapeGroupUtil.getGroupTopLeft(shapes);
    bottomRight = ShapeGroupUtil.getGroupBottomRight(shapes);
    height += (bottomRight.y - topLeft.y);
    height += 2;
    return height;
  }

  /** * @return Draw Origin */
  Point getDrawOrigin() {
    Point topLeft = ShapeGroupUtil.getGroupTopLeft(shapes);
    int x, y;
    // The offset that moves the group's top-left to the start point plus the margins. For example,
    // start (10,20), left margin 5, top spacing 8 and group top-left (-100,-100) give (115,128).
    // For circles centred on (0,0), that is where the centre lands.
    x = getPtStartPoint().x + getLeftMargin() - topLeft.x;
    y = getPtStartPoint().y + getTopSpacing() - topLeft.y;
    return new Point(x, y);
  }

  /** Translate Shapes. */
  void translateShapes() {
    Iterator<GeneralShapeDraw> it = shapes.iterator();
    GeneralShapeDraw shape;
    Point topLeft = ShapeGroupUtil.getGroupTopLeft(shapes);
    int dx, dy;
    // Applies the same offset formula as getDrawOrigin to every shape, moving the group's top-left
    // to the start point plus the margins.
    dx = (getPtStartPoint().x + getLeftMargin() - topLeft.x);
    dy = (getPtStartPoint().y + getTopSpacing() - topLeft.y);
    while (it.hasNext()) {
      shape = it.next();
      shape.translate(dx, dy);
    }
  }

  /**
   * * @param graphics Graphics
   */
  private void drawChoiceMarks(Graphics graphics) {
    Point origin;
    AxisScaleDraw item;

    // Draw the items marks
    int size;
    size = choiceItems.size();
    for (int i = 0; i < size; i++) {
      item = choiceItems.elementAt(i);

      // Only selected choices get a marker or fill.
      if (item.getState()) {
        Point ptStart, ptEnd, ptRef;
        origin = getDrawOrigin();
        int scaleType = getScaleType();
        ShapeDrawBase sp;
        float angle;

        ScaleChoiceList inst = (ScaleChoiceList) getInstruction();
        // Keeps a marker 2 pixels clear of the widest tick.
        int spacing = inst.getMaxTicLength() / 2 + 2;
        // The cast to MultiChoiceRespHandler is reached only when the indicator is FILL_TYPE,
        // because && short-circuits. Fill mode also needs single selection.
        boolean useIndicator = inst.getChoiceIndicator() == FILL_TYPE
            && ((MultiChoiceRespHandler) getRootDrawArea()
                .getResponseHandler()).isSingleSelection();

        switch (scaleType) {
        case HORIZONTAL_SCALE:
          sp = getTopPointer();
          ptStart = item.getTicStart();
          ptEnd = item.getTicEnd();
          // The top pointer's tip sits at the tick's x, spacing pixels above the tick's midpoint.
          sp.translate(ptStart.x + origin.x, ptStart.y + origin.y
              + (ptEnd.y - ptStart.y) / 2 - spacing);
          sp.drawShape(graphics);
          break;
        case VERTICAL_SCALE:
          sp = getSidePointer();
          ptStart = item.getTicEnd();
          ptEnd = item.getTicStart();
          ptRef = item.getTicEnd();
          // The side pointer's tip sits spacing pixels right of the tick's midpoint, on the tick's
          // row.
          sp.translate(ptEnd.x + (ptRef.x - ptEnd.x) / 2 + spacing + origin.x,
              ptStart.y + origin.y);
          sp.drawShape(graphics);
          break;
        case SEMI_CIRCLE_SCALE:
          if (!useIndicator) {
            sp = getMarkerShapeB();
            angle = item.getAngle();
            // Marker B points to the left end by default, so it needs no rotation at angle 0.
            // Otherwise it turns clockwise about the origin by the choice angle.
            if (angle != 0.0F) {
              AffineTransform trans = AffineTransform.getRotateInstance(Math
                  .toRadians(angle), origin.x, origin.y);
              // Saves the transform and restores it after drawing, so the rotation does not reach
              // later painting.
              AffineTransform origTrans = ((Graphics2D) graphics).getTransform();
              sp.translate(origin.x, origin.y);
              ((Graphics2D) graphics).transform(trans);
              sp.drawShape(graphics);
              ((Graphics2D) graphics).setTransform(origTrans);
            } else {
              sp.translate(origin.x, origin.y);
              sp.drawShape(graphics);
            }
          } else {
            angle = item.getAngle();
            int scaleLength = scaleLengthFor(inst.getScaleSize(),
                inst.getUnitType());
            Color fillColor = inst.getScaleFillColor();
            int radius = scaleLength / 2;
            Arc2D outerRadius = new Arc2D.Float();
            // Fill mode paints a pie from the left end, sweeping clockwise by the choice angle.
            // Angle 90 fills the left quarter up to the top.
            outerRadius.setArcByCenter(origin.x, origin.y, radius, 180.0,
                -angle, Arc2D.PIE);
            graphics.setColor(fillColor);
            ((Graphics2D) graphics).fill(outerRadius);
          }
          break;
        case FULL_CIRCLE_SCALE:
          if (!useIndicator) {
            sp = getMarkerShapeA();
            // Marker A points left, so 90 is added to turn it to the top before applying the
            // clockwise choice angle. Angle 90 gives a 180-degree turn, pointing at three o'clock.
            AffineTransform trans = AffineTransform.getRotateInstance(Math
                .toRadians(item.getAngle() + 90),
                origin.x, origin.y);
            AffineTransform origTrans = ((Graphics2D) graphics).getTransform();
            sp.translate(origin.x, origin.y);
            ((Graphics2D) graphics).transform(trans);
            sp.drawShape(graphics);
            ((Graphics2D) graphics).setTransform(origTrans);
          } else {
            angle = item.getAngle();
            int scaleLength = scaleLengthFor(inst.getScaleSize(),
                inst.getUnitType());
            Color fillColor = inst.getScaleFillColor();
            int radius = scaleLength / 2;
            Arc2D outerRadius = new Arc2D.Float();
            // The pie starts at the top and sweeps clockwise. The first choice has angle 360, so
            // selecting it fills the whole disk.
            outerRadius.setArcByCenter(origin.x, origin.y, radius, 90.0, -angle,
                Arc2D.PIE);
            graphics.setColor(fillColor);
            ((Graphics2D) graphics).fill(outerRadius);
          }
          break;
        default:
          break;
        }
      }
    }
  }

  @Override
  public void draw(Graphics graphics) {
    GeneralShapeDraw shape;

    // The box is drawn first, then the shapes are moved into place before any mark is positioned
    // from the draw origin.
    super.drawBox((InstructionBox) getInstruction(), graphics);
    translateShapes();
    Iterator<GeneralShapeDraw> shapeIt = shapes.iterator();

    // Marks and fills are painted before the scale shapes, so the line, ticks and labels appear on
    // top of them.
    drawChoiceMarks(graphics);

    while (shapeIt.hasNext()) {
      shape = shapeIt.next();
      shape.drawShape(graphics);
    }
  }

  /** * Mouse Listener. */
  class ChoiceMouseListener extends MouseAdapter {
    /** * Selects the choice under the pressed point. */
    @Override
    public void mousePressed(MouseEvent mouseEvent) {
      Point point;
      point = mouseEvent.getPoint();
      ToggleState state;
      // getPoint gives the listener its own point, so findToggleState's in-place shift touches
      // nothing else.
      state = findToggleState(point);
      if ((state != null)) {
        // Composite handlers also receive the response group and a 0 argument. Other handlers get
        // only the 1-based choice id.
        if ((getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler)
            || (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler)) {
          getRootDrawArea().getResponseHandler().userResponseChanged(
              new Integer(state.getId()), responseGroup, 0);
        } else {
          getRootDrawArea().getResponseHandler().userResponseChanged(
              new Integer(state.getId()));
        }
      }
    }
  } // End Mouse Listener
} // end Class
