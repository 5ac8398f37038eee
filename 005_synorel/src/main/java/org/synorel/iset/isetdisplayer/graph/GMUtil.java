/*
 * Static helpers for the graph display: they snap pixel coordinates to a grid, turn color and icon
 * names into AWT colors and icon codes, draw a small legend image of a line with a marker, and
 * translate between integer object types and type-name strings. createIconImage expects the icon
 * codes that mapIcon returns. The methods share no state beyond the constants. Unrecognised names
 * fall back to black, the circle icon, or -1 and "" instead of failing.
 */
package org.synorel.iset.isetdisplayer.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

/**
 * GMUtil is a utility class.
 * 
 * 
 */
public class GMUtil
{
	/**
	 * Width in pixels of the image built by createIconImage and of the line drawn across it.
	 */
	public static final int LINE_LENGTH  		= 20;

	/**
	 * Icon codes returned by mapIcon and drawn by createIconImage; any other code draws only the
	 * line.
	 */
	public static final int CIRCLE_ICON			= 1;
	public static final int SQUARE_ICON			= 2;
	public static final int DIAMOND_ICON		= 3;
	public static final int TRIANGLE_ICON		= 4;
	public static final int OPEN_CIRCLE_ICON	= 5;
	public static final int OPEN_SQUARE_ICON	= 6;
	public static final int OPEN_DIAMOND_ICON	= 7;
	public static final int OPEN_TRIANGLE_ICON	= 8;

	/**
	 * getTopLevelParent gets the top level Frame.
	 */
	public static Frame getTopLevelParent(Component o)
	{
        Component comp = o;
        Frame zamboni = null;
        while(comp.getParent() != null) comp = comp.getParent();
        // The loop stops at the root of the parent chain, so null is returned when that root is a
        // window that is not a Frame.
        if (comp instanceof Frame)
        {
            zamboni = (Frame)comp;
        }
        return zamboni;
	}

	/**
	 * snapX determines which X grid location is closest to the supplied x col.
	 */
	public static int snapX(int xcol, int xOrigin, int xscale)
	{
		// Integer division truncates, and the remainder then decides whether to round up; xscale
		// must be non-zero. Example with origin 5 and scale 10: xcol 42 gives 3 with remainder 7 >
		// 5, so it snaps to 45. xcol 40 has remainder 5, which is not > 5, so it snaps to 35.
		int xcolscale = (xcol - xOrigin) / xscale;

		if (((xcol - xOrigin) % xscale) > (xscale/2))
		{
			xcolscale++;
		}
		return (xscale * xcolscale) + xOrigin;
	}

	/**
	 * snapY determines which Y grid location is closest to the supplied y row.
	 */
	public static int snapY(int yrow, int yOrigin, int yscale)
	{
		// Same rounding as snapX, applied to rows.
		int yrowscale = (yrow - yOrigin) / yscale;

		if (((yrow - yOrigin) % yscale) > (yscale/2))
		{
			yrowscale++;
		}
		return (yscale * yrowscale) + yOrigin;
	}

	/**
	 * mapColor maps a simple color to a more advanced one.
	 */
	public static Color mapColor(String color)
	{
		// Matching ignores case.
		if (color.equalsIgnoreCase("Red"))
		{
			return Color.red;
		}
		else if (color.equalsIgnoreCase("Green"))
		{
			// Uses an explicit hex RGB value instead of a Color constant.
			return Color.decode("#006600");
		}
		else if (color.equalsIgnoreCase("Blue"))
		{
			return Color.blue;
		}
		else if (color.equalsIgnoreCase("Yellow"))
		{
			return Color.yellow;
		}
		else if (color.equalsIgnoreCase("Black"))
		{
			return Color.black;
		}
		else if (color.equalsIgnoreCase("Orange"))
		{
			return Color.orange;
		}
		else if (color.equalsIgnoreCase("Pink"))
		{
			return Color.pink;
		}
		else if (color.equalsIgnoreCase("Purple"))
		{
			return Color.decode("#8000ff");
		}
		else if (color.equalsIgnoreCase("Brown"))
		{
			return Color.decode("#804000");
		}
		// Any name not listed above gives black.
		return Color.black;
	}

	/**
	 * disabledColor sets the color to a disabled state.
	 */
	public static Color disabledColor(Color c)
	{
		// Hue is kept while saturation and brightness are scaled by 0.75, so a brightness of 1.0
		// becomes 0.75. The result is opaque whatever the input alpha.
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);

		hsb[1] *= 0.75;
		hsb[2] *= 0.75;

		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	/**
	 * mapIcon defines and maps the various icon shapes.
	 */
	public static int mapIcon(String icon)
	{
		if (icon.equalsIgnoreCase("Circle"))
		{
			return CIRCLE_ICON;
		}
		else if (icon.equalsIgnoreCase("Square"))
		{
			return SQUARE_ICON;
		}
		else if (icon.equalsIgnoreCase("Diamond"))
		{
			return DIAMOND_ICON;
		}
		else if (icon.equalsIgnoreCase("Triangle"))
		{
			return TRIANGLE_ICON;
		}
		else if (icon.equalsIgnoreCase("OpenCircle"))
		{
			return OPEN_CIRCLE_ICON;
		}
		else if (icon.equalsIgnoreCase("OpenSquare"))
		{
			return OPEN_SQUARE_ICON;
		}
		else if (icon.equalsIgnoreCase("OpenDiamond"))
		{
			return OPEN_DIAMOND_ICON;
		}
		else if (icon.equalsIgnoreCase("OpenTriangle"))
		{
			return OPEN_TRIANGLE_ICON;
		}

		// Unrecognised names draw as a filled circle.
		return CIRCLE_ICON;
	}

	/**
	 * createIconImage creates an image to be placed on an icon.
	 */
	public static Image createIconImage(int iconType, Color c, Component parent)
	{
		int size = 10;
		int linelen = LINE_LENGTH;

		// The image is LINE_LENGTH by 10 pixels. Component.createImage returns null while parent
		// is not displayable, so parent must already be shown.
		Image im = parent.createImage(linelen,size);
		Graphics g = im.getGraphics();

		int mid = size/2;
		// The marker is centred at (10, 5), the middle of the 20 by 10 image.
		int cxcor = 10;

		int cycor = mid;

		// fill the background
		g.setColor(Color.white);
		g.fillRect(0,0,linelen,size);

		g.setColor(c);
		// The line runs from x 2 to 18 through the vertical middle, and the marker is drawn over
		// it.
		g.drawLine(2,mid,linelen-2,mid);

		if (iconType == CIRCLE_ICON)
		{
			// Bounding box at (7, 2), 7 by 7 pixels.
			g.fillOval(cxcor - 3,cycor - 3,(size/2) + 2,(size/2) + 2);
		}
		else if (iconType == OPEN_CIRCLE_ICON)
		{
			// The open shapes are first filled white to hide the line under the marker, then
			// outlined in c.
			g.setColor(Color.white);
			g.fillOval(cxcor - 3,cycor - 3,(size/2) + 2,(size/2) + 2);
			g.setColor(c);
			g.drawOval(cxcor - 3,cycor - 3,(size/2) + 2,(size/2) + 2);
		}
		else if (iconType == SQUARE_ICON)
		{
			g.fillRect(cxcor - 3,cycor - 3,size/2 + 1,size/2 + 1);
		}
		else if (iconType == OPEN_SQUARE_ICON)
		{
			g.setColor(Color.white);
			g.fillRect(cxcor - 3,cycor - 3,size/2 + 1,size/2 + 1);
			g.setColor(c);
			g.drawRect(cxcor - 3,cycor - 3,size/2 + 1,size/2 + 1);
		}
		else if (iconType == TRIANGLE_ICON)
		{
			int [] x = new int [3];
			int [] y = new int [3];

			// Vertices (6,9), (14,9) and (10,1) give a triangle with its apex up.
			x[0] = cxcor - 4;
			x[1] = cxcor + 4;
			x[2] = cxcor;

			y[0] = cycor + 4;
			y[1] = cycor + 4;
			y[2] = cycor - 4;

			g.fillPolygon(x,y,3);

		}
		else if (iconType == OPEN_TRIANGLE_ICON)
		{
			int [] x = new int [3];
			int [] y = new int [3];

			x[0] = cxcor - 4;
			x[1] = cxcor + 4;
			x[2] = cxcor;

			y[0] = cycor + 4;
			y[1] = cycor + 4;
			y[2] = cycor - 4;

			g.setColor(Color.white);
			g.fillPolygon(x,y,3);
			g.setColor(c);
			g.drawPolygon(x,y,3);
		}
		else if (iconType == DIAMOND_ICON)
		{
			int [] x = new int [4];
			int [] y = new int [4];
			// Vertices (6,5), (10,9), (14,5) and (10,1).
			x[0] = cxcor - 4;
			x[1] = cxcor;
			x[2] = cxcor + 4;
			x[3] = cxcor;

			y[0] = cycor;
			y[1] = cycor + 4;
			y[2] = cycor;
			y[3] = cycor - 4;

			g.fillPolygon(x,y,4);
		}
		else if (iconType == OPEN_DIAMOND_ICON)
		{
			int [] x = new int [4];
			int [] y = new int [4];
			x[0] = cxcor - 4;
			x[1] = cxcor;
			x[2] = cxcor + 4;
			x[3] = cxcor;

			y[0] = cycor;
			y[1] = cycor + 4;
			y[2] = cycor;
			y[3] = cycor - 4;

			g.setColor(Color.white);
			g.fillPolygon(x,y,4);
			g.setColor(c);
			g.drawPolygon(x,y,4);
		}

		// The Graphics is released here; the image keeps what was drawn.
		g.dispose();

		return im;
	}

	/**
	 * typeToGE translates the internal type to a GE type name.
	 */
	public static String typeToGE(int geType)
	{
		// Both 0 and 15 map to "point", while -1 and any unlisted value give "".
		switch (geType)
		{
			case -1:
				return "";
			case 0:
			case 15:
				return "point";
			case 1:
				return "line";
			case 2:
				return "parabola";
			case 3:
				return "broken";
		}
		return "";
	}

	/**
	 * mapGeTypeToObjectType translates a GE type name to an internal
	 * type.
	 */
	public static int mapGeTypeToObjectType(String geType)
	{
		// "point" maps back to 0, never to 15. Unknown names give -1.
		if (geType.equalsIgnoreCase("line"))
		{
			return 1;
		}

		if (geType.equalsIgnoreCase("point"))
		{
			return 0;
		}

		if (geType.equalsIgnoreCase("broken"))
		{
			return 3;
		}

		if (geType.equalsIgnoreCase("parabola"))
		{
			return 2;
		}

		return -1;

	}

	/**
	 * condenseLabel replaces every character of the label that is not a
	 * letter or digit with an underscore; a null or empty label gives "A".
	 */
	public static String condenseLabel(String label)
	{
		if (null == label || label.length() == 0)
		{
			return "A";
		}
		else
		{
			int count = 0;
			
			StringBuffer out = new StringBuffer(label.length());
			// Character.isLetterOrDigit also accepts non-ASCII letters, so "a b-é" becomes
			// "a_b_é".
			for (int i = 0; i < label.length(); i++)
			{
				if (Character.isLetterOrDigit(label.charAt(i)))
				{
					out.append(label.charAt(i));
				}
				else
				{
					out.append('_');
				}
			}
			
			return out.toString();
		}
	}
}
