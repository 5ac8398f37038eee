package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * This is to draw a Line
 *
 */
public class LineShapeDraw extends ShapeDrawBase
{
	//TODO Move somewhere common
	public final static int SOLID = 0;
	public final static int DASH = 1;
	public final static int DOT = 2;
	
	/**
	 * Dash arrays in pixels: 6 on and 2 off for dashes, 2 on and 2 off for dots.
	 */
	private final static float []dashedStrokeStyle = new float[] {6, 2};
	private final static float []dottedStrokeStyle = new float[] {2, 2};
	/**
	 * Field startPoint
	 */
	private Point startPoint;

	/**
	 * Field endPoint
	 */
	private Point endPoint;
	
	/**
	 * Field lineStyle
	 */
	private int lineStyle = SOLID;
	
	/**
	 * Default Constructor
	 */
	public LineShapeDraw()
	{
	}
	
	/**
	 * This will set the start position of the line
	 * @param start
	 */
	public void setStartPoint(Point start)
	{
		this.startPoint = start;
	}
	
	/**
	 * This will set the end position of the line
	 * @param end
	 */
	public void setEndPoint(Point end)
	{
		this.endPoint = end;
	}
	
	/**
	 * This will return the start point of the line
	 * @return Point
	 */
	public Point getStartPoint()
	{
		return startPoint;
	}

	/**
	 * This will return the end point of the line
	 * @return Point
	 */
	public Point getEndPoint()
	{
		return endPoint;
	}

	/**
	 * This sets the line style of the line
	 * @param lStyle
	 */
	public void setLineStyle(int lStyle)
	{
		this.lineStyle = lStyle;
	}
	
	/**
	 * This will return the relative top left point
	 * @return Point
	 */
	public Point getRelativeTopLeft()
	{
		// The top-left corner is the smaller x and y of the two ends, since the line may run in
		// any direction. Both points must be set.
		Point point = new Point(0, 0);
		point.x = Math.min(startPoint.x, endPoint.x);
		point.y = Math.min(startPoint.y, endPoint.y);
		return point;
	}

	/**
	 * This will return the relative bottom right point
	 * @return Point
	 */
	public Point getRelativeBottomRight()
	{
		Point point = new Point(0, 0);
		point.x = Math.max(startPoint.x, endPoint.x);
		point.y = Math.max(startPoint.y, endPoint.y);
		return point;
	}

	/**
	 * Abstract method is implemented and draws the line shape
	 * @param graphics
	 */
	public void drawShape(Graphics graphics)
	{
		BasicStroke strokeProperty = null;
		
		switch (lineStyle)
		{
			case SOLID :
				// Unknown styles fall back to solid with round caps. Dashed and dotted lines use
				// butt caps so rounded ends do not fill the gaps.
				strokeProperty = new BasicStroke(getThickness(), 
								BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				break;
			case DASH :
				strokeProperty = new BasicStroke(getThickness(),
								BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
								10.0f, dashedStrokeStyle, 0.0f);
				break;
			case DOT :
				strokeProperty = new BasicStroke(getThickness(),
								BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
								10.0f, dottedStrokeStyle, 0.0f);
				break;
			default :
				strokeProperty = new BasicStroke(getThickness(), 
								BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				break;		
		}

		// using Graphics 2D brush
		Graphics2D graphics2d = (Graphics2D)graphics;
		// The earlier stroke is saved and restored afterwards so later shapes drawn on the same
		// Graphics keep their own stroke.
		Stroke prevStroke = graphics2d.getStroke();

		// sets the stroke property of the brush
		graphics2d.setStroke(strokeProperty);
		
		// sets the color using graphics
		graphics.setColor(this.getForeColor());
		
		// draws the line as per the start point and end point
		graphics.drawLine((startPoint.x + getOrigin().x), 
						(startPoint.y + getOrigin().y),
						(endPoint.x + getOrigin().x), 
						(endPoint.y + getOrigin().y));

		// resets the stroke property 
		graphics2d.setStroke(prevStroke);
	}	
}
