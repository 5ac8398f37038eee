package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class. Implements the ToggleState interface. Contains information relating to
 * a particular zone within a zone choice. Has methods to set zone
 * characteristics and to draw the zone.
 */
public class Zone implements ToggleState {
    /**
     * Replaced, not edited, when a zone with fewer than three points is built, so callers must
     * fetch it again through getPath or getShape rather than keep a reference.
     */
    private GeneralPath path;
    private JComponent parentPane;
    private Point labelPoint;
    private AxisLabelDraw label;
    private ZoneChoiceDraw zoneParent;
    private Point offset;
    /**
     * Shared with the caller, not copied: setOffset moves these Point objects in place, so the
     * caller's vector changes too.
     */
    private Vector points;
    private int id;
    private int actionType; // 5001 outline, 5002 fill, 5003 invert
    private Color savedColor; // stores the current data about the color information.
    private Color drawColor; // Color of Outline
    private Color fillColor; // Shading color
    private int outLineWidth;
    private int defOutLineWidth;
    private boolean defOutLine;
    private boolean selectable;
    private boolean state;
    private boolean preSelected;
    private Color defOutLineColor;

    /**
     * Constructor. Creates an instance of a Zone with the containers that
     * participate in drawing the zone.
     */
    public Zone() {
        // Instance of the various fields of the Zone
        outLineWidth = 1;
        defOutLineWidth = 1;
        offset = new Point(0, 0);
        labelPoint = new Point(0, 0);
        // Fill is the default action, so a selected zone with no action set is shaded with
        // fillColor.
        actionType = 5002;
        drawColor = Color.red;
        fillColor = Color.white;
        // Non-zero winding decides contains and fill for self-crossing outlines.
        path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        selectable = true;
    }

    /**
     * Constructor
     *
     * @param a_parent
     *            Parent Component hosting the zone.
     */
    public Zone(JComponent a_parent) {
        this();
        parentPane = a_parent;
    }

    /**
     * Sets the parent panel hosting the zone.
     *
     * @param a_parentPane
     *            Parent panel.
     */
    public void setParentPane(JPanel a_parentPane) {
        parentPane = a_parentPane;
    }

    /**
     * Sets the zone choice draw that owns the zone.
     *
     * @param a_zoneParent
     *            owning zone choice draw.
     */
    public void setZoneParent(ZoneChoiceDraw a_zoneParent) {
        zoneParent = a_zoneParent;
    }

    /**
     * Marks the zone as pre-selected. A pre-selected zone is shown as
     * selected.
     *
     * @param a_preSelected
     *            true if the zone is pre-selected.
     */
    public void setPreSelectZone(boolean a_preSelected) {
        // Clearing pre-selection keeps state at true; only setState or toggleState can clear it
        // afterwards.
        preSelected = a_preSelected;
        if (preSelected) {
            state = true;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.synorel.iset.isetdisplayer.ToggleState#getId()
     */

    /***************************************************************************
     * Description: Getter method to get the current Zone Id Input tags: None
     * Output tags: Zone Id
     **************************************************************************/
    @Override
    public int getId() {
        return id;
    }

    /***************************************************************************
     * Description: Setter method to set Zone Id
     *
     * Para: Zone Id to be set Output tags: None.
     **************************************************************************/
    @Override
    public void setId(int zoneId) {
        id = zoneId;
    }

    /**
     * Sets the point for the Zone Label.
     *
     * @param a_point
     *            Point for zone label
     */
    public void setLabelPoint(Point a_point) {
        labelPoint = a_point;
    }

    /**
     * Sets the Zone Label.
     *
     * @param a_label
     *            Zone Label.
     */
    public void setLabel(AxisLabelDraw a_label) {
        label = a_label;
    }

    /**
     * Function. Sets the out line width of the Zone.
     *
     * @param a_width
     *            of the outline.
     */
    public void setOutLineWidth(int a_width) {
        outLineWidth = a_width;
    }

    /**
     * Sets the value for defOutLine which defines if there will be default
     * outline for the zone
     *
     * @param a_defOutLine
     *            is set to true if there is default outline
     */
    public void setDefOutLine(boolean a_defOutLine) {
        defOutLine = a_defOutLine;
    }

    /**
     * Sets the color of the default outline.
     *
     * @param a_defOutLineColor
     *            Color of the default out line
     */
    public void setDefOutLineColor(Color a_defOutLineColor) {
        defOutLineColor = a_defOutLineColor;
    }

    /**
     * Sets the width of the default out line
     *
     * @param a_defOutLineWidth
     *            defaultOutLineWidth
     */
    public void setDefOutLineWidth(int a_defOutLineWidth) {
        defOutLineWidth = a_defOutLineWidth;
    }

    /**
     * This function translates the points by the specified offsets
     *
     * @param a_xOffset
     *            offset in the x direction.
     * @param a_yOffset
     *            offset in the y direction.
     */
    public void setOffset(int a_xOffset, int a_yOffset) {
        // Only a delta is applied: the zone moves by the offsets each call, and offset keeps only
        // the last delta, which draw adds to the label point and invert image position.
        int index;
        Point point;

        /*
         * Translate the points.
         */
        for (index = 0; index < points.size(); index++) {
            point = (Point) points.get(index);
            point.x += a_xOffset;
            point.y += a_yOffset;
            // Set inside the loop, so with an empty point list offset keeps its old value while
            // the path is still rebuilt.
            offset.x = a_xOffset;
            offset.y = a_yOffset;
        }
        /*
         * Reset the points.
         */
        setPoints(points);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.synorel.iset.isetdisplayer.ToggleState#setState(boolean)
     */
    @Override
    public void setState(boolean a_state) {
        /*
         * If it is a pre-selected zone then we cannot allow the state to be
         * changed.
         */
        if (preSelected) {
            return;
        }
        /*
         * If it is not a selectable zone, do not perform any action.
         */
        if (!selectable) {
            return;
        }

        state = a_state;
        // parentPane is only set by the constructor or setParentPane, so it must be set before the
        // state changes.
        parentPane.repaint();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.synorel.iset.isetdisplayer.ToggleState#getState()
     */
    @Override
    public boolean getState() {
        return state;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.synorel.iset.isetdisplayer.ToggleState#toggleState()
     */
    @Override
    public void toggleState() {
        /*
         * If it is a pre-selected zone then we cannot allow the state to be
         * toggled.
         */
        if (preSelected) {
            return;
        }
        /*
         * If it is not a selectable zone, do not perform any action.
         */
        if (!selectable) {
            return;
        }
        state = !state;
        // Repaints only the zone's bounds; label or invert effects outside those bounds are not
        // refreshed here.
        parentPane.repaint(getShape().getBounds());
    }

    /**
     * Sets the Action type to be performed on zones. (Outline/Fill/Invert).
     *
     * @param a_actionType
     *            Integer representing the type of the action.
     */
    public void setActionType(int a_actionType) {
        actionType = a_actionType;
    }

    /**
     * Returns the type of the action to be performed.
     *
     * @return action type.
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Sets the outline color.
     *
     * @param a_color
     *            Color.
     */
    public void setDrawColor(Color a_color) {
        drawColor = a_color;
    }

    /**
     * Returns the outline color.
     *
     * @return the color of the outline.
     */
    public Color getDrawColor() {
        return drawColor;
    }

    /**
     * Sets the fill color.
     *
     * @param a_color
     *            Color.
     */
    public void setFillColor(Color a_color) {
        fillColor = a_color;
    }

    /**
     * Returns the fill color.
     *
     * @return the fill color.
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * Sets the value for the selectable variable which signifies whether the
     * zone is selectable or not
     *
     * @param a_selectable
     *            flag signifies the selectable state off the zone.
     */
    public void setSelectable(boolean a_selectable) {
        selectable = a_selectable;
    }

    /**
     * Method to ascertain if the Zone is a pre-selected zone.
     *
     * @return true if the zone is a pre selected zone. false, otherwise.
     */
    public boolean isPreSelected() {
        return preSelected;
    }

    /**
     * This method ascertains if the state of the zone can be changed.
     *
     * @return true if the state can be changed. false otherwise
     */
    public boolean canChangeState() {
        // Matches the guards in setState and toggleState, so the press listener only reports zones
        // that will actually react.
        return (!preSelected && selectable);
    }

    /**
     * Checks if the zone can be selected.
     *
     * @return true if the zone can be selected. false otherwise.
     */
    public boolean isSelectable() {
        return selectable;
    }

    /*
     * Returns the set of points associated with the Zone.
     *
     * @return Zone points.
     */
    public Vector getPoints() {
        return points;
    }

    /**************************************************************************
     * Function: SetPoints. Description: Sets the set of points associated with
     * the zone. input tags: The set of points associated with the Zone output
     * tags: None
     *************************************************************************/
    public void setPoints(Vector a_points) {
        int index;
        Point point;
        Point primitivePoint;

        // Set the zone points.
        points = a_points;

        // A null list clears the path, so contains returns false and nothing is drawn; an empty
        // non-null list throws on get(0).
        if (a_points == null) {
            path.reset();
            return;
        } else {
            primitivePoint = (Point) a_points.get(0);
            if (primitivePoint == null) {
                // A null first point leaves the previous path unchanged.
                return;
            }
        }
        /*
         * Fewer than three points describe a circle.
         */
        if (a_points.size() < 3) {

            Ellipse2D circle;
            float outRadius;

            for (int i = 0; i < a_points.size(); i++) {
                point = (Point) a_points.get(i);
            }

            /*
             * There are two points available One point for the center. The
             * other point for the radius. Build a circle around the primitive
             * point.
             */

            // Add the first primitive point.
            path.reset();
            path.moveTo((float) primitivePoint.getX(), (float) primitivePoint.getY());

            // Get the radius of the circle.
            outRadius = (float) ((Point) a_points.get(1)).getY();
            // Generate Specified Ellipse2D primitive.
            circle = new Ellipse2D.Float(
                    (float) primitivePoint.getX() - outRadius/* x */,
                    (float) primitivePoint.getY() - outRadius/* y */,
                    (2 * outRadius)/* width */,
                    (2 * outRadius)/* height */);

            // Create the circle path.
            path = new GeneralPath(circle);
        } else {
            // Set the path.
            path.reset();
            path.moveTo(primitivePoint.getX(), primitivePoint.getY());

            // Runs one step past the end so the last segment returns to the first point, closing
            // the polygon; for example three points give three lineTo calls plus one back to the
            // start.
            for (index = 0; index <= a_points.size(); index++) {

                /*
                 * Retrieve the point. For the last point draw a line from the
                 * last point to the initial point to complete the polygon
                 */
                if (index == a_points.size()) {
                    point = (Point) a_points.get(0);
                } else {
                    point = (Point) a_points.get(index);
                }
                // Null points are skipped, so the outline joins the points on either side of them.
                if (point != null) {
                    path.lineTo(point.getX(), point.getY());
                }
            }

        }
    }

    /**************************************************************************
     * Function: getPath. Description: A simple getter to return the iterator to
     * the path object for the zone. Input tags: none Output tags: Returns path
     * iterator for the zone Path.
     *************************************************************************/
    public PathIterator getPath() {
        // An identity transform returns the path as it is stored, with offsets already applied.
        return path.getPathIterator(new AffineTransform());
    }

    /**
     * Returns the path iterator
     *
     * @param a_transform
     *            AffineTrnsform object.
     * @return path iterator
     */
    public PathIterator getPath(AffineTransform a_transform) {
        return path.getPathIterator(a_transform);
    }

    /**************************************************************************
     * Function: getShape Description: Function to return the shape of the path
     * Input tags: |None output tags: GeneralPath
     *************************************************************************/
    public Shape getShape() {

        return path.createTransformedShape(new AffineTransform());
    }

    /**
     * This method returns the shape transformed under the affine transform
     *
     * @param a_transform
     *            AffineTransform.
     * @return shape of the zone, transformed under the current transformation.
     */
    public Shape getShape(AffineTransform a_transform) {
        return path.createTransformedShape(a_transform);
    }

    /**
     * Function. Ascertains if the zone is a valid zone.
     *
     * @return true if it is a valid zone. false otherwise.
     */
    public boolean isValidZone() {

        Shape pathShape = path.createTransformedShape(new AffineTransform());

        // Create a valid area
        Area validArea = new Area(pathShape);

        // A zone is valid only if its enclosed area is a single closed region; a path enclosing no
        // area, or two separate pieces, is not valid.
        if (validArea.isSingular()) {
            return true;
        } else {
            return false;
        }
    }

    /**************************************************************************
     * Function: contains Description:Function to check if the zone contains a
     * certain point Input tags: Point to be checked Output tags: True - if the
     * Zone contains the Point, false - otherwise
     *************************************************************************/
    public boolean contains(Point a_point) {
        // Uses untransformed coordinates, so the mouse point must be in the same space as the
        // offset-adjusted points.
        return (path.contains(a_point));
    }

    /**
     * Description: This function should draw a filled or outlined polygon depending on
     * the state of the zone. Actual translation of the X and Y points must be
     * done by the current Graphics context, assumes that this has already been
     * handled Input tags: Attributes of the polygon (both colors, thickness and
     * is it selected or not?) Output tags: None
     *
     * @param a_gContext
     *            Graphics context for drawing
     */
    public void draw(Graphics a_gContext) {
        Graphics2D aG2D;
        Image bufferedImg;
        Stroke savedStroke = null;
        int zonelblX, zonelblY;

        // An unselected zone draws only the default outline, and only when defOutLine is set; the
        // label is drawn in both cases.
        if (state) {
            aG2D = (Graphics2D) a_gContext;
            switch (actionType) {
            /*
             * Draw the outline.
             */
            case 5001:
                // The caller's stroke is restored after the outline so later drawing keeps its own
                // width.
                savedStroke = aG2D.getStroke();
                // Set the stroke for the polygon outline
                Stroke hiliteStroke = new BasicStroke(outLineWidth);
                aG2D.setStroke(hiliteStroke);
                // Set the color
                aG2D.setColor(drawColor);
                // Draw the outline of the polygon
                aG2D.draw(getShape());
                // Restore the stroke
                aG2D.setStroke(savedStroke);
                break;

            /*
             * Draw Fill.
             */
            case 5002:
                // Set the color to fill color
                aG2D.setColor(fillColor);
                // Fill the polygon
                aG2D.fill(getShape());
                break;

            /*
             * Draw Invert
             */
            case 5003:
                // Set the clip that is equal to the polygon bounds
                aG2D.setClip(getShape());
                bufferedImg = zoneParent.getBufferedImage();
                aG2D.drawImage(bufferedImg, offset.x, offset.y, parentPane);
                // Save the current color.
                savedColor = bufferedImg.getGraphics().getColor();
                if (label != null) {
                    for (int index = 0; index < label.getDrawObjects().size(); index++) {
                        /*
                         * Invert the color if it is a line item.
                         */
                        if (label.getDrawObjects().elementAt(index) instanceof LineDraw) {
                            ((ItemDraw) label.getDrawObjects().elementAt(index)).invertColor(state, savedColor);
                        }
                    }
                }

                // Clears the whole clip, not only the zone clip, so any clip the caller had set is
                // lost.
                aG2D.setClip(null);
                break;
            default:
                break;
            }
        } else if (defOutLine) {
            // defOutLineColor is set only when the instruction enables the default outline;
            // otherwise a null color would be passed here.
            aG2D = (Graphics2D) a_gContext;

            // Save the current stroke
            savedStroke = aG2D.getStroke();

            // Set the stroke to the outline pen.
            Stroke outLineStroke = new BasicStroke(defOutLineWidth);
            aG2D.setStroke(outLineStroke);

            aG2D.setColor(defOutLineColor);
            aG2D.draw(getShape());
            aG2D.setStroke(savedStroke);
        }

        /*
         * Determine the label offsets
         */
        zonelblX = labelPoint.x + offset.x;
        // The label is drawn at labelPoint shifted by the last offset delta only.
        zonelblY = labelPoint.y + offset.y;
        if (label != null) {
            // If it is inverted; the item color must also be changed.

            /*
             * Invert the color of the line item if the state is invert and item
             * color is to be drawn
             */
            for (int index = 0; index < label.getDrawObjects().size(); index++) {

                if (label.getDrawObjects().elementAt(index) instanceof LineDraw) {
                    // Runs each time the zone is drawn, even when unselected, so line items follow
                    // the current state on every paint.
                    if (actionType == 5003) {
                        // Invert the itemcolor.
                        ((ItemDraw) label.getDrawObjects().elementAt(index)).invertColor(state);
                    }

                }
            }
            // Set the pad offsets
            label.translate(zonelblX, zonelblY);
            // Draw the label.
            label.drawShape(a_gContext);

        }

    }

}
