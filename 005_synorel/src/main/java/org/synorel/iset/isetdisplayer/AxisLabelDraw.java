/*
 * Draws a text label at a reference point, anchored by one of nine alignments and optionally
 * rotated by a whole number of degrees around that point. setAlignment turns the alignment into an
 * offset from the reference point to the label's top-left corner. setRotation uses that offset,
 * the reference point and the laid-out size to cache the rotated bounding box. The relative-corner
 * getters report those bounds without the translation. drawShape adds the translation, rotates the
 * Graphics2D when needed and restores its transform after painting.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class AxisLabelDraw extends BoxDraw implements GeneralShapeDraw {
    public static final int ALIGN_LEFT_CENTER = 0;
    public static final int ALIGN_TOP_CENTER = 1;
    public static final int ALIGN_RIGHT_CENTER = 2;
    public static final int ALIGN_BOTTOM_CENTER = 3;
    public static final int ALIGN_LEFT_TOP = 4;
    public static final int ALIGN_RIGHT_TOP = 5;
    public static final int ALIGN_LEFT_BOTTOM = 6;
    public static final int ALIGN_RIGHT_BOTTOM = 7;
    public static final int ALIGN_CENTER_CENTER = 8;

    private int alignment = ALIGN_LEFT_TOP;
    private java.awt.Point alignOffset = new java.awt.Point();
    private int rotation;
    private AffineTransform rotateTransform;
    private Point rotatedTopLeft;
    private Point rotatedBottomRight;
    private Point translation = new Point();
    private Point referencePoint = new Point();

    /**
     * Gives the label the largest possible available width.
     */
    AxisLabelDraw() { setnAvailableWidth(java.lang.Integer.MAX_VALUE); }

    @Override
    public void executeSubInstruction(InstructionBase item_obj)
    throws DisplayException {
	// A PAINT_LINE instruction is unpacked: its children go to the superclass one by one instead
	// of as a single line object. The last line object is cleared first.
	switch(item_obj.getInstructionTask()) {
	case PAINT_LINE:
	    setLastLineObject(null);
	    Vector children = item_obj.getInstructionData();
	    Iterator iter = children.iterator();
	    
	    while(iter.hasNext())
		super.executeSubInstruction((InstructionBase)iter.next());
	    break;
	    
	default:
	    super.executeSubInstruction(item_obj);
	}
    }
    
    /**
     * The rotated bounds use the current align offset, reference point and draw-area size, so set
     * those and lay out the content first. A rotation of 0 skips the work because the getters then
     * compute the bounds directly.
     */
    void setRotation(int rotation) {
	this.rotation = rotation;
	if(this.rotation != 0) updateRotatedBounds();
    }

    /**
     * The offset is computed from the current draw-area size, so an alignment set before layout
     * keeps a stale offset until it is set again.
     */
    void setAlignment(int alignment) {
	this.alignment = alignment;
	updateAlignOffset();
    }

    // bounding box of the label's corners after rotation around the reference point
    private void updateRotatedBounds() {
	// Example: width 40, height 10, offset (0,0), reference (0,0), rotation 90. The corners
	// (0,0),(40,10),(40,0),(0,10) map by (x,y)->(-y,x) to (0,0),(-10,40),(0,40),(-10,0). The
	// result is a top-left of (-10,0) and a bottom-right of (0,40).
	int hei = getDrawAreaHeight();
	int wid = getDrawAreaWidth();

	Point topLeft = new Point(alignOffset.x +referencePoint.x,
				  alignOffset.y +referencePoint.y);
	Point bottomRight = new Point(alignOffset.x +referencePoint.x +wid,
				      alignOffset.y +referencePoint.y +hei);
	Point topRight = new Point(alignOffset.x +referencePoint.x +wid,
				   alignOffset.y +referencePoint.y);
	Point bottomLeft = new Point(alignOffset.x +referencePoint.x,
				     alignOffset.y +referencePoint.y +hei);

	AffineTransform transformer = AffineTransform.getRotateInstance(Math.toRadians(rotation),
									referencePoint.x,
									referencePoint.y);

	Point ptSrc[] = { topLeft, bottomRight, topRight, bottomLeft };
	Point ptDest[] = { new Point(), new Point(),
			   new Point(), new Point() };
	transformer.transform(ptSrc, 0, ptDest, 0, ptDest.length);

	// The min and max start at the opposite extremes, so the first transformed corner always
	// replaces them.
	rotatedTopLeft = new Point(java.lang.Integer.MAX_VALUE,
				   java.lang.Integer.MAX_VALUE);
	rotatedBottomRight = new Point(java.lang.Integer.MIN_VALUE,
				       java.lang.Integer.MIN_VALUE);
	for(int i=0; i<ptDest.length; i++) {
	    rotatedTopLeft.x = Math.min(ptDest[i].x, rotatedTopLeft.x);
	    rotatedTopLeft.y = Math.min(ptDest[i].y, rotatedTopLeft.y);

	    rotatedBottomRight.x = Math.max(ptDest[i].x, rotatedBottomRight.x);
	    rotatedBottomRight.y = Math.max(ptDest[i].y, rotatedBottomRight.y);
	}
    }

    private void updateAlignOffset() {
	int hei = getDrawAreaHeight();
	int wid = getDrawAreaWidth();

	// Each case is the shift from the reference point to the label's top-left. For example,
	// RIGHT_BOTTOM with width 40 and height 10 gives (-40,-10). Halves use integer division, so a
	// width of 41 centred gives -20. An unknown alignment leaves the previous offset in place.
	switch(alignment) {
	case ALIGN_LEFT_CENTER:
	    alignOffset.x = 0;
	    alignOffset.y = -hei / 2;
	    break;
	    
	case ALIGN_TOP_CENTER:
	    alignOffset.x = -wid / 2;
	    alignOffset.y = 0;
	    break;
	    
	case ALIGN_RIGHT_CENTER:
	    alignOffset.x = -wid;
	    alignOffset.y = -hei / 2;
	    break;
	    
	case ALIGN_BOTTOM_CENTER:
	    alignOffset.x = -wid / 2;
	    alignOffset.y = -hei;
	    break;
	    
	case ALIGN_LEFT_TOP:
	    alignOffset.x = 0;
	    alignOffset.y = 0;
	    break;
	    
	case ALIGN_RIGHT_TOP:
	    alignOffset.x = -wid;
	    alignOffset.y = 0;
	    break;
	    
	case ALIGN_LEFT_BOTTOM:
	    alignOffset.x = 0;
	    alignOffset.y = -hei;
	    break;
	    
	case ALIGN_RIGHT_BOTTOM:
	    alignOffset.x = -wid;
	    alignOffset.y = -hei;
	    break;

	case ALIGN_CENTER_CENTER:
	    alignOffset.x = -wid / 2;
	    alignOffset.y = -hei / 2;
	    break;
	}
    }

    java.awt.Point getAlignOffset() { return alignOffset; }

    //////////////////////////////////////////////////////// GeneralShapeDraw
    @Override
    public Point getRelativeTopLeft() {
	Point result = null;

	// Unrotated bounds are rebuilt on each call. Rotated bounds return the Point cached by
	// updateRotatedBounds itself, not a copy.
	if(rotation == 0) {
	    result = new Point(getAlignOffset());
	    result.x += referencePoint.x;
	    result.y += referencePoint.y;
	} else result = rotatedTopLeft;

	return result;
    }

    @Override
    public Point getRelativeBottomRight() {
	Point result = null;

	if(rotation == 0) {
	    result = new Point(getAlignOffset());
	    result.x += referencePoint.x;
	    result.y += referencePoint.y;

	    result.x += getDrawAreaWidth();
	    result.y += getDrawAreaHeight();
	} else result = rotatedBottomRight;

	return result;
    }

    @Override
    public void drawShape(Graphics g) {
	// The start point includes the translation, unlike the relative-corner getters.
	Point pt = new Point(getAlignOffset());
	pt.x += translation.x +referencePoint.x;
	pt.y += translation.y +referencePoint.y;
	setStartPoint(pt);
	
	AffineTransform oldTransform = null;
	if(rotation != 0) {
	    oldTransform = ((Graphics2D)g).getTransform();
	    // The rotation transform is built on the first rotated draw, pivoting on the translation
	    // and reference point at that moment, and is reused on later draws.
	    if(rotateTransform == null)
		rotateTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation),
								    translation.x +referencePoint.x,
								    translation.y +referencePoint.y);
	    ((Graphics2D)g).transform(rotateTransform);
	}
	super.draw(g);
	// Restoring the saved transform keeps later painting on the same Graphics unrotated.
	if(rotation != 0) ((Graphics2D)g).setTransform(oldTransform);
    }
    
    public void setReferencePoint(Point referencePoint) {
	// The caller's Point is kept, not copied.
	this.referencePoint = referencePoint;
    }

    @Override
    public void translate(Point translation) {
	this.translation = translation;
    }

    @Override
    public void translate(int x, int y) {
	// This mutates the current translation Point in place, which may be one passed earlier to
	// translate(Point).
	translation.x = x;
	translation.y = y;
    }
}
