/*
 * Draws an arbitrary java.awt.Shape, either filled or outlined, in the foreground colour with a
 * round-capped, round-joined stroke whose width comes from the inherited thickness. The reported
 * corners come from the shape's own integer bounds, so they are relative to the origin, and
 * drawShape shifts the shape by that origin only while painting. Each draw saves the Graphics2D
 * transform, stroke and rendering hints first and restores them afterwards, so the caller's
 * graphics context is left as it was.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

public class RandomShapeDraw extends ShapeDrawBase
{
	private Shape shape;
	private BasicStroke stroke;
	private boolean fill;
	
    public RandomShapeDraw(Shape      shape) {
		super();
		this.shape = shape;
	}
    
    public void setShape(Shape shape) {
    	this.shape = shape;
    }
    
    public void setIsFill(boolean isFill) {
    	this.fill = isFill;
    }
    
    public Shape getShape() {
    	return this.shape;
    }
    
	@Override
	public Point getRelativeTopLeft()
	{
	    Rectangle bounds = shape.getBounds();
	    
		return new Point((int)bounds.getMinX(),(int)bounds.getMinY());
	}

	@Override
	public Point getRelativeBottomRight()
	{
	    Rectangle bounds = shape.getBounds();

		return new Point((int)bounds.getMaxX(),(int)bounds.getMaxY());
	}

	@Override
	public void drawShape(Graphics g)
	{
		// The stroke is built on the first draw and then kept, so a thickness changed after that
		// first draw is not picked up.
		if(stroke == null)
			stroke = new BasicStroke((float)getThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		Graphics2D g2  = (Graphics2D)g;
		AffineTransform transformOld = g2.getTransform();
		Stroke oldStroke = g2.getStroke();
		RenderingHints oldHints = g2.getRenderingHints();
		
        AffineTransform transformForShape = AffineTransform.getTranslateInstance(getOrigin().x, getOrigin().y);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		
		g2.setStroke(stroke);
		
		g.setColor(getForeColor());
		g2.transform(transformForShape);
		if(fill)
			g2.fill(shape);
		else
			g2.draw(shape);
		
		g2.setTransform(transformOld);
		g2.setStroke(oldStroke);
		g2.setRenderingHints(oldHints);

	}

}
