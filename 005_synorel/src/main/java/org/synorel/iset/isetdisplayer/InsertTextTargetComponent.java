package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.InsertTextTargetData;
import org.synorel.iset.instructionset.TextData;

/**
 * Inline toggle placed in text for insert text items; the TogglePane is a real Swing child of the
 * parent pane, positioned at draw time.
 */
public class InsertTextTargetComponent implements InlineComponent {

    /**
     * This is the TogglePane display.
     */
    private TogglePane togglePane;
    /**
     * The draw area associated with this.
     */
    private ItemDrawArea drawArea;
    /**
     * The starting point.
     */
    private Point startPoint = new Point();
    /**
     * This is the target data representing the entity to be
     * replaced.
     */
    private InsertTextTargetData targetData;

    /**
     * Constructor for a given item draw area and the target data.
     * @param drawArea : The ItemDrawArea Instance.
     * @param targetData : The InsertTextTargetData instance.
     */
    public InsertTextTargetComponent(final ItemDrawArea drawArea, final InsertTextTargetData targetData) {
        this.targetData = targetData;
        this.drawArea = drawArea;
        // The interactive ID must parse as an integer or construction throws
        // NumberFormatException.
        createToggle(Integer.parseInt(targetData
                .getInteractiveID()));
    }

    /**
     * Check if the draw component contains the point.
     * @param point : Point to be checked.
     * @return : true if this contains the point
     * false otherwise.
     */
    public boolean containsPointInsideData(final Point point) {
        return togglePane.getBounds().contains(point);
    }

    /**
     * Draw the component.
     * @param g : The graphics object.
     */
    public void draw(final Graphics g) {
        // Drawing only moves the Swing toggle; Swing paints it itself.
        togglePane.setBounds(startPoint.x, startPoint.y, togglePane.getWidth(), togglePane.getHeight());
    }

    /**
     * Does nothing.
     * @param g : graphics object.
     * @param x : x coordinate.
     * @param y : y coordinate.
     * @param width : width.
     * @param height : height.
     */
    public void drawBackground(final Graphics g, final int x, final int y, final int width, final int height) {

    }

    /**
     * Return the ascent value.
     * @return height of the toggle pane.
     */
    public int getAscent() {
        // The whole toggle sits above the baseline, so descent is zero.
        return togglePane.getHeight();
    }

    /**
     * Return the bounds of this component.
     * @return : Bounds of the component.
     */
    public Rectangle getBounds() {
        return new Rectangle(startPoint.x, startPoint.y, getWidth(),
                getAscent() + getDescent());
    }

    /**
     * Return the descent in the component.
     * @return int : descent
     */
    public int getDescent() {
        return 0;
    }

    /**
     * Returns the start point of the component.
     * @return Point : The start point
     */
    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * Return the width of this component.
     * @return int : The width
     */
    public int getWidth() {
        return togglePane.getWidth();
    }

    /**
     * Does nothing.
     * @param invert : boolean.
     */
    public void invertColor(final boolean invert) {

    }

    /**
     * reset the component Draw Area.
     */
    public void reset() {
        ((ItemDraw) drawArea).getParentPane().remove(togglePane);
    }

    /**
     * Voice text of the toggle target.
     * @return String : Voice text of this
     */
    public String getVoiceText() {
        return "insert text target ";
    }

    /**
     * Set the start point.
     * @param x : The x coordinate
     * @param y : The y coordinate
     */
    public void setStartPoint(final int x, final int y) {
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * Set the transparency.
     * @param trans : the transparency.
     */
    public void setTransparent(final boolean trans) {

    }

    /**
     * Invert color.
     * @param invert : boolean
     * @param c : Color
     */
    public void invertColor(final boolean invert, final Color c) {

    }

    /**
     * Create the toggle pane.
     * @param id : The numeric id
     * @return TogglePane.
     */
    private TogglePane createToggle(final int id) {
        // Uses the font of the first text entry; an empty list throws.
        Font font = ((TextData) targetData.getTextData().get(0)).getFont();
        int height = ((ItemDraw) drawArea).getParentPane().getFontMetrics(font).getAscent();
        togglePane = new TogglePane();
        togglePane.setId(id);
        togglePane.setSelectColor(Color.black);
        // Indicator and action codes are passed through to TogglePane as given.
        togglePane.setIndicatorType(DisplayConstants.SQUARE);
        togglePane.setIndicatorAction(DisplayConstants.FILL);
        togglePane.setUnSelectColor(Color.black);
        togglePane.setState(true);
        ((ItemDraw) drawArea).getParentPane().add(togglePane);
        // Square toggle sized to the font ascent, so it matches the text height.
        togglePane.setSize(height, height);
        return togglePane;
    }

}
