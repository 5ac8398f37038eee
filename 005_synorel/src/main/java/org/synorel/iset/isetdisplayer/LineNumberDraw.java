package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.LineNumberData;

/**
 * This class is to draw a line number
 *
 */
public class LineNumberDraw extends ItemDraw
{
	/**
	 *
	 * This class is to identify the start point and the text to display
	 * for a line number
	 */
	class LineLabel
	{
		private String text;
		private Point position;

		/**
		 * Constructor
		 * @param text
		 * @param position
		 */
		LineLabel(String text, Point position)
		{
			this.text = text;
			this.position = position;
		}

		/**
		 * This will return the position
		 * @return Point
		 */
		Point getPosition()
		{
			return position;
		}
		
		/**
		 * This will return the text
		 * @return String
		 */
		String getText()
		{
			return text;
		}
	}
	
	/**
	 * Field lineNumberData
	 */
	private LineNumberData lineNumberData;

	/**
	 * Field labels
	 */
	// list of LineLabel
	private Vector<LineLabel> labels = new Vector<LineNumberDraw.LineLabel>();

	public String getVoiceText()
	{
		return null;
	}
	
	/**
	 * This will check whether anything is available or not
	 * @return
	 */
	boolean isEmpty()
	{
		return labels.isEmpty();
	}

	/**
	 * This will clear all the labels
	 */	
	void clearLabels()
	{
		labels.removeAllElements();
	}
	
	/**
	 * Add line number 
	 */
	void addLineNumber(int value, Point start)
	{
		String text = formatLineNumber(value);
		int startValue = lineNumberData.getLineStartNumber();
		String heading = lineNumberData.getLineNumberHeading();
		
		String actualText = text;
		// The heading appears only with the start number. At start 1 it is prefixed to the number;
		// otherwise it becomes a separate label one font height above.
		if (value == startValue && heading != null) // the heading goes with the start number
		{
			if (startValue == 1)			
				actualText = heading + actualText;
			else 
			{
				FontMetrics metrics = getParentPane().getFontMetrics(lineNumberData.getFont());
				Point pStart = new Point(start.x, start.y  - metrics.getHeight());
				labels.add(new LineLabel(heading, pStart));
			}
		}

		labels.add(new LineLabel(actualText, start));
	}

	
	
	/**
	 * This will set the data to draw
	 * @param data
	 */
	void setLineNumberData(LineNumberData data)
	{
		lineNumberData = data;
	}
	
	/**
	 * This formats teh line number and returns
	 * @param n
	 * @return String
	 */
	String formatLineNumber(int n)
	{
		return applyBracketType(String.valueOf(n));
	}
	/**
	 * OVerridden method to draw the line numbers
	 * @param graphics
	 */
	public void draw(Graphics graphics)
	{
		Iterator itr;
	
		graphics.setColor(lineNumberData.getForeColor());
		graphics.setFont(lineNumberData.getFont());
		
		itr = labels.iterator();
		LineLabel label = null;
		FontMetrics fm = getParentPane().getFontMetrics(lineNumberData.getFont());
		//Width of the cell 
		int cellWid = getTotalWidth() - getGapWidth();
		while(itr.hasNext())
		{
			label = (LineLabel) itr.next();
			Point p = label.getPosition();
			int x = p.x;
			int y = p.y + fm.getAscent();
			String text = label.getText();
			int strWid = fm.stringWidth(text);
			
			// looks at the horizontal alignment to align the line number accordingly
			switch(lineNumberData.getHorizontalAlignmentType())
			{
				case CENTER_ALIGN :
					x += (cellWid - strWid)/2;
					break;
				case RIGHT_ALIGN :	
					x += (cellWid - strWid);
					break;
			}
			graphics.drawString(text, x, y);
		}
	}
	
	/**
	 * This provides the width of the heading
	 * @return heading width
	 */
	int getHeadingWidth()
	{
		String heading = lineNumberData.getLineNumberHeading();
		int headingWidth = 0;
		
		if (heading != null)
		{
			FontMetrics fm = getParentPane().getFontMetrics(lineNumberData.getFont());
			headingWidth = fm.stringWidth(heading) ; 
		}
		
		return headingWidth;		
	}

	/**
	 * This applies the bracket style according to the preference
	 * @param str
	 * @return
	 */
	String applyBracketType(String str)
	{
		switch(lineNumberData.getLineNumberBracketType())
		{
			case SQUARE :
				str = "[" + str + "]";
				break;
			case CURLY :
				str = "{" + str + "}";
				break;
			case ARC :
				str = "(" + str + ")";
				break;
		}
		return str;
	}
	
	/**
	 * Provides the maximum number width
	 * @return
	 */
	int getNumberWidth()
	{
		FontMetrics fm = getParentPane().getFontMetrics(lineNumberData.getFont());
		
		// width of a three digit number
		return fm.stringWidth(applyBracketType("000"));
	}
	
	/**
	 * This will return the gap width between the numbers
	 * @return gap width
	 */
	int getGapWidth()
	{
		// The point gap is scaled by the unit width and never goes below 2.
		int gapWidth = lineNumberData.getLineNumberPointGap()*getUnitWidth();
		
		if (gapWidth < 2) // cannot be less than 2 point
			gapWidth = 2;
		
		return gapWidth;
	}
	
	/**
	 * This will provide the total width including 
	 * heading, number and gap width
	 * @return total width
	 */
	int getTotalWidth()
	{
		int total = 0;
		int startNo = lineNumberData.getLineStartNumber();
		
		// if the start value is 1 then display the number and the heading together
		if (startNo == 1)
			total += getNumberWidth() + getHeadingWidth();
			
		// otherwise display the number and the heading as two separate entities
		else
			total += Math.max(getNumberWidth(), getHeadingWidth());

		total += getGapWidth();
		
		return total;		
	}
}
