package org.synorel.iset.isetdisplayer.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The graph panel class for the Graph Maker 
 */
public class GMGraph extends JComponent implements MouseListener,
		MouseMotionListener {

	private static final long serialVersionUID = 3476322015680788453L;

	/* Placeholder point written into the restorable response for objects
	  that have no coordinates yet.
	*/
	private final String Dummy_Point = "(z,z)";

	private int maxDrawObjects;

	public int getMaxDrawObjects() {
		return maxDrawObjects;
	}

	public void setMaxDrawObjects(int maxDrawObjects) {
		this.maxDrawObjects = maxDrawObjects;
	}

	private static final Logger logger = LoggerFactory.getLogger(GMGraph.class);

	private StringBuilder szEprStr = new StringBuilder("");
	private StringBuilder szEprStrForRestoringResponse = new StringBuilder("");
	private GMObject[] gmObjs;
	private int iMoveOldX, iMoveOldY, iMoveOrigX, iMoveOrigY, iObjToEdit,
			iPointToEdit, iMoveStarted;
	private GMGraphicButton cbUndo, cbSOvr;
	private int curObjEdit = -1;
	private int curSelectedObj = -1;
	private Vector undoActions = new Vector();

	private Vector xLabelStrings = new Vector();
	private Vector yLabelStrings = new Vector();

	private String itemID = "";
	private int leftMargin, rightMargin, topMargin, bottomMargin;
	private int numXGridlines, numYGridlines;
	private int xGridSpace, yGridSpace;
	private String xAxisTitle, yAxisTitle;
	private String xAxisLabels, yAxisLabels;
	private double xGridStep, yGridStep;
	private double xGridMinimum, yGridMinimum;
	private int xOriginOffset, yOriginOffset;
	private double xAxisStartLabel, yAxisStartLabel;
	private boolean xOriginCentered, yOriginCentered, xAxisAutoNum,
			yAxisAutoNum, labelsOnAxes, graphReadonly, rotateYAxisTitle;
	private String backgroundImgURL;
	private boolean xAxisTitleItalics, yAxisTitleItalics;
	private boolean responseSet;
	private String xTitleFontName = "SansSerif", yTitleFontName = "SansSerif";
	private int xTitleFontShape = 4, yTitleFontShape = 4;
	public int getxTitleFontSize() {
		return xTitleFontSize;
	}

	public void setxTitleFontSize(int xTitleFontSize) {
		this.xTitleFontSize = xTitleFontSize;
	}

	private int xTitleFontSize = 12, yTitleFontSize = 12;
	private boolean xAxisPositiveArrow, yAxisPositiveArrow;
	private boolean xAxisNegativeArrow, yAxisNegativeArrow;
	private boolean yTitlePositionLeft = true, xTitlePositionRight = false,
			yTitlePositionTop = false, xTitlePositionLower = true;

	private GMPanel parentApplet;

	private int gridWidth, gridHeight, graphWidth, graphHeight;

	private boolean snapToGrid = true;
	private java.awt.Image backBuffer;
	private Graphics backGC;
	private java.awt.Image itemGridImage;
	private int heightOfPositiveYaxis;
	private int lengthOfPositiveXaxis;
	private int totalHeightofYaxis;

	public GMGraph(GMPanel parent) {
		super();

		parentApplet = parent;
		maxDrawObjects = parent.getMaxNumObjects();
		gmObjs = new GMObject[maxDrawObjects];

		for (int i = 0; i < maxDrawObjects; i++)
			gmObjs[i] = null;

		iObjToEdit = iPointToEdit = iMoveStarted = iMoveOldX = iMoveOldY = -1;

		this.setBackground(Color.WHITE);

		// bind this panel with mouse listeners
		addMouseListener(this);
		addMouseMotionListener(this);

	}

	/************** basic request methods ********************************/

	public int getGraphWidth() {
		return graphWidth;
	}

	public int getGraphHeight() {
		return graphHeight;
	}

	public void setBackgroundImage(String imageURL) {
		backgroundImgURL = imageURL;
	}

	public String getBackgroundImage() {
		return backgroundImgURL;
	}

	public boolean isSnapToGrid() {
		return snapToGrid;
	}

	public void setSnapToGrid(boolean flag) {
		snapToGrid = flag;
	}

	public void setItemID(String id) {
		itemID = id;
	}

	public void setMargins(int top, int bottom, int left, int right) {
		leftMargin = left;
		rightMargin = right;
		topMargin = top;
		bottomMargin = bottom;
	}

	public void setInfo(int numHorizGridlines, int horizGridSpace,
			String xTitle, String xLabels, double xGridStep, double xGridMin,
			int xOriginOffset, boolean xOriginCenter, boolean xAutoNum,
			boolean xTitleItalics, String xTitleFontName, int xTitleFontShape,
			int xTitleFontSize, boolean xPosArrow, boolean xNegArrow,
			boolean xTitleRight, boolean xTitleLower, double xAxisStartLabel,
			int numVertGridlines, int vertGridSpace, String yTitle,
			String yLabels, double yGridStep, double yGridMin,
			int yOriginOffset, boolean yOriginCenter, boolean yAutoNum,
			boolean yTitleItalics, String yTitleFontName, int yTitleFontShape,
			int yTitleFontSize, boolean yPosArrow, boolean yNegArrow,
			boolean yTitleTop, boolean yTitleLeft, boolean rotateYTitle,
			double yAxisStartLabel) throws GMException {

		this.numXGridlines = numHorizGridlines;
		this.xGridSpace = horizGridSpace;
		this.xAxisTitle = xTitle;
		this.xAxisLabels = xLabels;
		this.xGridStep = xGridStep;
		this.xOriginOffset = xOriginOffset;
		this.xOriginCentered = xOriginCenter;
		this.xAxisAutoNum = xAutoNum;
		this.xAxisTitleItalics = xTitleItalics;
		this.xTitleFontName = xTitleFontName;
		this.xTitleFontShape = xTitleFontShape;
		this.xTitleFontSize = xTitleFontSize > 0 ? xTitleFontSize
				: this.xTitleFontSize;
		this.xAxisPositiveArrow = xPosArrow;
		this.xAxisNegativeArrow = xNegArrow;
		this.xTitlePositionRight = xTitleRight;
		this.xTitlePositionLower = xTitleLower;
		this.xAxisStartLabel = xAxisStartLabel;

		this.numYGridlines = numVertGridlines;
		this.yGridSpace = vertGridSpace;

		this.yAxisTitle = yTitle;
		this.yAxisLabels = yLabels;
		this.yGridStep = yGridStep;
		this.yOriginOffset = yOriginOffset;
		this.yOriginCentered = yOriginCenter;
		this.yAxisAutoNum = yAutoNum;
		this.yAxisTitleItalics = yTitleItalics;

		this.yTitleFontName = yTitleFontName;
		this.yTitleFontShape = yTitleFontShape;
		this.yTitleFontSize = yTitleFontSize > 0 ? yTitleFontSize
				: this.yTitleFontSize;

		this.yAxisPositiveArrow = yPosArrow;
		this.yAxisNegativeArrow = yNegArrow;
		this.yTitlePositionTop = yTitleTop;
		this.yTitlePositionLeft = yTitleLeft;
		this.rotateYAxisTitle = rotateYTitle;
		this.yAxisStartLabel = yAxisStartLabel;

		// widen the left margin so that the y-axis title fits
		if (yTitleLeft && rotateYAxisTitle
				&& (yAxisTitle != null || !"".equalsIgnoreCase(yAxisTitle))) {
			this.leftMargin += (2 * this.yTitleFontSize);
		} else {
			// An unrotated title is laid out horizontally, so the margin grows by one font size
			// per character, doubled for a one-character title.
			if (yAxisTitle.length() > 1)
				leftMargin += (yAxisTitle.length() * this.yTitleFontSize);
			else
				leftMargin += (yAxisTitle.length() * this.yTitleFontSize * 2);
		}

		// The grid spans one space fewer than the number of gridlines, e.g. 11 lines 20 pixels
		// apart give 200 pixels.
		gridWidth = horizGridSpace * (numXGridlines - 1);

		// compute the graph width after considering
		// left margin, the grid width and the right margin
		graphWidth = leftMargin + gridWidth + rightMargin + this.yTitleFontSize;

		// Centering overrides any given offset: for 11 gridlines the origin is the 6th line (11 /
		// 2 + 1), counted from 1 at the left.
		if (xOriginCentered == true) {
			this.xOriginOffset = xOriginOffset = numXGridlines / 2 + 1;
		}

		// if there is imported min x-value, just use it; otherwise, assign
		// the default value
		xGridMinimum = xGridMin == Double.MAX_VALUE ? (0.0 - (xOriginOffset - 1))
				* xGridStep
				: xGridMin;

		// Auto numbering needs a step and some way to find the first value: a centered origin, an
		// offset, or a start label. -1 marks each as unset.
		if (xAxisAutoNum == true) {
			if (xGridStep == -1
					|| ((xOriginCentered != true) && (xOriginOffset == -1) && (this.xAxisStartLabel == -1))) {
				throw new GMException(GMException.getMessage(5));
			} else {
				double xVal;

				// Without a start label the leftmost label is the negated distance to the origin,
				// e.g. offset 6 and step 2 gives -10.
				if (this.xAxisStartLabel == -1)
					//because no other defined
					xVal = -((xOriginOffset - 1) * xGridStep);
				else
					xVal = this.xAxisStartLabel;

				// determine if xGridStep is integer or not
				boolean isIntStep = ((int) xGridStep) == xGridStep;

				for (int i = 0; i < numXGridlines; i++) {
					if (isIntStep)
						xLabelStrings.addElement(Integer.toString((int) xVal));
					else
						xLabelStrings.addElement(trimTrailingZeros(String
								.format("%.3f", new Double(xVal))));

					xVal += xGridStep;
				}
			}
		} else {
			// Labels are separated by '~'; the tilde itself is returned as a token so empty fields
			// can be detected. "a~~b" gives "a", "", "b"; a leading '~' gives an empty first
			// label.
			StringTokenizer st = new StringTokenizer(xAxisLabels, "~",
					true);

			boolean fNeedNull = true;

			int nLabels = st.countTokens();

			// fNeedNull is true after a tilde or at the start, so two tilde tokens in a row (or a
			// leading one) produce an empty label.
			for (int i = 0; i < nLabels && st.hasMoreTokens(); i++) {
				String cur = st.nextToken();

				// if we need null and are encountering
				// a tilde, then take no labels
				boolean found = (cur.charAt(0) == '~');

				if (fNeedNull && found) {
					xLabelStrings.addElement("");
				}

				// only if we're not on a tilde do we add a
				// label since we took care of tildes above
				if (!found) {
					xLabelStrings.addElement(cur);
				}

				fNeedNull = found;
			}

			// Fewer labels than gridlines is an error; extra labels are kept but never drawn.
			if (xLabelStrings.size() < numXGridlines) {
				throw new GMException(GMException.getMessage(7));
			}

		}
		// Same rule as the width: n gridlines give n - 1 spaces.
		gridHeight = vertGridSpace * (this.numYGridlines - 1);

		graphHeight = topMargin + gridHeight + bottomMargin + this.xTitleFontSize;

		// For vertical gridlines counted from the top, a centered origin on 11 lines is the 6th
		// from the top.
		if (yOriginCentered == true) {
			this.yOriginOffset = yOriginOffset = numYGridlines / 2 + 1;
		}

		// if there is imported min y-value, just use it; otherwise, assign
		// the default value
		yGridMinimum = (yGridMin == Double.MAX_VALUE ? (0.0 - (numYGridlines - yOriginOffset))
				* yGridStep
				: yGridMin);

		if (yAxisAutoNum == true) {
			if (yGridStep == -1
					|| ((yOriginCentered != true) && (yOriginOffset == -1) && (this.yAxisStartLabel == -1))) {
				throw new GMException(GMException.getMessage(5));
			} else {
				double yVal;

				// yLabelStrings starts with the bottom label, so the first value is the lowest
				// one, e.g. offset 6 of 11 and step 1 gives -5.
				if (this.yAxisStartLabel == -1)
					//because no other defined
					yVal = (yOriginOffset - numYGridlines) * yGridStep;
				else
					yVal = this.yAxisStartLabel;

				boolean isIntStep = ((int) yGridStep) == yGridStep;

				for (int i = 0; i < numYGridlines; i++) {

					if (isIntStep)
						yLabelStrings.addElement(Integer.toString((int) yVal));
					else
						yLabelStrings.addElement(trimTrailingZeros(String
								.format("%.3f", new Double(yVal))));

					yVal += yGridStep;
				}
			}
		} else {
			StringTokenizer st = new StringTokenizer(yAxisLabels, "~",
					true);
			boolean fNeedNull = true;
			int nLabels = st.countTokens();

			for (int i = 0; i < nLabels && st.hasMoreTokens(); i++) {
				String cur = st.nextToken();

				// if we need null and are encountering
				// a tilde, then take no labels
				boolean found = (cur.charAt(0) == '~');

				if (fNeedNull && found) {
					yLabelStrings.addElement("");
				}

				// Only if we're not on a tilde do we add a
				// label since we took care of tildes above
				if (!found) {
					yLabelStrings.addElement(cur);
				}

				fNeedNull = found;
			}

			if (yLabelStrings.size() < numYGridlines) {
				throw new GMException(GMException.getMessage(7));
			}
		}

	}

	/**
	 * Strips trailing zeros and a then-trailing point: "2.500" becomes "2.5", "3.000" becomes "3".
	 * Strings without a point and "0.0" are returned as they are.
	 */
	private String trimTrailingZeros(String inStr) {
		String result = inStr;
		//check if inStr = "0.0"
		if (inStr.equals("0.0") || inStr.indexOf(".") == -1)
			return inStr;

		int len = inStr.length();
		// inStr was already dereferenced above, so this test is always true here.
		if (inStr != null) {
			for (int i = len - 1; i > -1; i--) {
				Character a = inStr.charAt(i);

				if (a == '.') {
					return inStr.substring(0, i);
				} else if (a == '0') {
					result = inStr.substring(0, i);
				} else {
					return result;
				}
			}
		}
		return result;
	}

	public void setLabelsOnAxes(boolean yesNo) {
		this.labelsOnAxes = yesNo;
	}

	public void setRotateYAxisTitle(boolean yesNo) {
		this.rotateYAxisTitle = yesNo;
	}

	public void setGraphReadonly(boolean yesNo) {
		this.graphReadonly = yesNo;
	}

	/**
	 * Arrays are indexed by object slot and must have at least maxDrawObjects entries; a null type
	 * leaves that slot empty. Unknown type names throw GMException. Type codes: point 0, line 1,
	 * curve 2, polyline 3, point set 15.
	 */
	public void setGraphObjects(String[] label, String[] type, String[] color,
			String[] icon, boolean[] readOnlyObjs) throws GMException {

		for (int i = 0; i < maxDrawObjects; i++) {
			if (type[i] != null) {
				// coerce string objtype into int value
				int objType;
				if (type[i].equalsIgnoreCase("Line"))
					objType = 1;
				else if (type[i].equalsIgnoreCase("Curve"))
					objType = 2;
				else if (type[i].equalsIgnoreCase("PolyLine"))
					objType = 3;
				else if (type[i].equalsIgnoreCase("Point"))
					objType = 0;
				else if (type[i].equalsIgnoreCase("PointSet"))
					objType = 15;
				else {
					throw new GMException(GMException.getMessage(6));
				}

				// find enum-type icon representation from label String
				int iconVal = GMUtil.mapIcon(icon[i]);

				// find enum-type color representation from label String
				Color thisColor = GMUtil.mapColor(color[i]);

				// Only the text after the first '*' goes into the condensed label.
				int index = label[i].indexOf('*');

				if (index != -1) {
					// a label containing "*" gives the object an empty label;
					// only the part after "*" is used for the condensed label
					gmObjs[i] = new GMObject(objType, "", GMUtil
							.condenseLabel(label[i].substring(index + 1)),
							thisColor, iconVal);

				} else {
					// give the object the user-defined label, color and icon
					gmObjs[i] = new GMObject(objType, label[i],
							GMUtil.condenseLabel(label[i]), thisColor, iconVal);
				}
				// the whole graph or the single object may be read-only
				if (graphReadonly || readOnlyObjs[i]) {
					gmObjs[i].setRead0nly(true);
				} else {
					gmObjs[i].setRead0nly(false);
				}
			}
		}
	}

	/************** derived methods from MouseListener and MouseMotionListener
	 ********************************/
	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
	}

	/**
	 * Paints the grid and all graph objects.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		refreshItem(true, g);
	}

	/**
	 * Returns a graphics object that draws into an off-screen buffer. The
	 * first time, allocates a new Image which is the size of the graph. The
	 * buffer is repainted with the grid and all objects on every call.
	 * 
	 * @return The Graphics object, null is returned if the image could not be
	 *         created
	 */
	private Graphics getBackBufferGraphics() {
		if (backBuffer == null) {
			backBuffer = this.createImage(graphWidth, graphHeight);
		}

		if (backBuffer != null) {
			Graphics g = backBuffer.getGraphics();
			refreshItem(true, g);
			return g;
		}

		return (null);
	}

	/**
	 * Draws the back buffer into the control. This method must
	 * only be called after a getBackBufferGraphics()
	 * so that the back buffer has been allocated. 
	 */
	private void flushBackBuffer() {
		// Draws onto the component's graphics directly; backBuffer must be non-null here, which
		// getBackBufferGraphics ensures when the component is displayable.
		getGraphics().drawImage(backBuffer, 0, 0, null);
	}

	private void drawBackground(boolean emptyFill, Graphics defaultg) {
		if (emptyFill == true) {
			defaultg.setColor(Color.white);
			defaultg.fillRect(0, 0, graphWidth, graphHeight);
		}

		// The grid image is built once and reused; later changes to margins or labels are not
		// reflected until itemGridImage is reset.
		if (itemGridImage == null)
			buildGridImage();

		defaultg.drawImage(itemGridImage, 0, 0, null);

	}

	//Builds the empty grid image with axes, labels and titles
	private void buildGridImage() {

		itemGridImage = this.createImage(graphWidth, graphHeight);

		Graphics defaultg = itemGridImage.getGraphics();
		defaultg.setColor(Color.WHITE);
		defaultg.fillRect(0, 0, graphWidth, graphHeight);
		Graphics2D Graphics2DObj = (Graphics2D) defaultg;
		// draw the X- and Y-axes
		int xOrigX = 0;
		int yOrigY = 0;
		int labelWidth = 0;
		defaultg.setColor(Color.lightGray);

		// The tracker has no images registered, so waitForAll returns at once; no background image
		// is drawn.
		if (this.backgroundImgURL != null) {

			MediaTracker mt = new MediaTracker(parentApplet);
			Image bkGroundImg = null;
			try {
				mt.waitForAll();
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			}
		}

		int Y = topMargin;

		// draw the horizontal lines of the grid
		for (int y = 1; y <= numYGridlines; y++) {
			// Gridlines are counted from 1 at the top; the origin line is drawn black and the
			// others light gray. heightOfPositiveYaxis stores that line number for placing the
			// arrows and titles.
			if (y == yOriginOffset) {
				defaultg.setColor(Color.black);
				yOrigY = Y;
				heightOfPositiveYaxis = y;
			}

			defaultg.drawLine(leftMargin, Y, leftMargin + gridWidth, Y);
			if (y == yOriginOffset)
				defaultg.setColor(Color.lightGray);
			Y += yGridSpace;

		}
		//It is important to know the number of grid lines in total for y-axis not just the + region grid lines. 
		//TotalHeight of yAxis will be Y-topMargin-yGridSpace.

		totalHeightofYaxis = Y - topMargin - yGridSpace;

		int X = leftMargin;

		// draw the vertical lines of the grid
		for (int x = 1; x <= numXGridlines; x++) {
			// xOrigX and lengthOfPositiveXaxis stay at 0 when no vertical line matches
			// xOriginOffset, which places arrows and titles relative to a line left of the grid.
			if (x == xOriginOffset) {
				defaultg.setColor(Color.black);
				xOrigX = X;
				lengthOfPositiveXaxis = x;
			}

			defaultg.drawLine(X, topMargin, X, gridHeight + topMargin);

			if (x == xOriginOffset)
				defaultg.setColor(Color.lightGray);

			X += xGridSpace;
		}

		// draw the axes labels

		if (labelsOnAxes) {
			labelWidth = drawInsideAxisLabels(defaultg, xOrigX, yOrigY);
		} else {
			labelWidth = drawOutsideAxisLabels(defaultg);
		}

		//Draw the arrows showing the direction of the axes.
		//draw an axis arrow to show the positive end of the X measure scale
		if (xAxisPositiveArrow) {
			//draws a right arrow at the right end of x-axis at the height of the Y-Origin
			int arrowPlotX1 = gridWidth + leftMargin + 20;
			int arrowPlotX2 = gridWidth + leftMargin + 24;
			int arrowPlotY1 = (heightOfPositiveYaxis - 1) * yGridSpace
					+ topMargin - 4;
			int xAxisPositiveY = (heightOfPositiveYaxis - 1) * yGridSpace
					+ topMargin;

			defaultg
					.drawLine(arrowPlotX1, arrowPlotY1, arrowPlotX2,
							xAxisPositiveY);
			defaultg.drawLine(arrowPlotX1, xAxisPositiveY + 4, arrowPlotX2,
					xAxisPositiveY);
			defaultg.drawLine(gridWidth + leftMargin, xAxisPositiveY,
					arrowPlotX2, xAxisPositiveY);

		}

		//draw an axis arrow to show the positive end of the Y measure scale
		if (yAxisPositiveArrow) {
			//draws an up arrow at the top of the y-axis above the X-Origin
			int arrowPlotX1 = (lengthOfPositiveXaxis - 1) * xGridSpace
					+ leftMargin - 4;
			int yAxisPositiveX = (lengthOfPositiveXaxis - 1) * xGridSpace
					+ leftMargin;
			int arrowPlotY1 = topMargin - 20;
			int arrowPlotY2 = topMargin - 24;

			defaultg
					.drawLine(arrowPlotX1, arrowPlotY1, yAxisPositiveX,
							arrowPlotY2);
			defaultg.drawLine(yAxisPositiveX, arrowPlotY2,
					(lengthOfPositiveXaxis - 1) * xGridSpace + leftMargin + 4,
					arrowPlotY1);
			defaultg.drawLine(yAxisPositiveX, topMargin,
					(lengthOfPositiveXaxis - 1) * xGridSpace + leftMargin,
					arrowPlotY2);

		}

		//draw an axis arrow to show the negative end of the X measure scale
		if (xAxisNegativeArrow) {

			//draws a left arrow at the left end of x-axis at the height of the Y-Origin
			int xAxisNegativeStartX = leftMargin - 20;
			// Although named as a y value, this is the x of the left arrow tip, 24 pixels left of
			// the grid.
			int xAxisNegativeEndY = leftMargin - 24;
			int xAxisNegativeStartY = (heightOfPositiveYaxis - 1) * yGridSpace
					+ topMargin - 4;
			int xAxisNegativeY = (heightOfPositiveYaxis - 1) * yGridSpace
					+ topMargin;

			defaultg.drawLine(xAxisNegativeStartX, xAxisNegativeStartY,
					xAxisNegativeEndY, xAxisNegativeY);
			defaultg.drawLine(xAxisNegativeStartX, xAxisNegativeY + 4,
					xAxisNegativeEndY, xAxisNegativeY);
			defaultg.drawLine(leftMargin, xAxisNegativeY, xAxisNegativeEndY,
					xAxisNegativeY);

		}

		//draw an axis arrow to show the negative end of the Y measure scale
		if (yAxisNegativeArrow) {

			//draws a down arrow at the bottom of the y-axis below the X-Origin
			int yAxisNegativeStartX = (lengthOfPositiveXaxis - 1) * xGridSpace
					+ leftMargin - 4;
			int yAxisNegativeEndY = (lengthOfPositiveXaxis - 1) * xGridSpace
					+ leftMargin;
			int yAxisNegativeStartY = topMargin + gridHeight + 20;
			int yAxisNegativeY = topMargin + gridHeight + 24;

			defaultg.drawLine(yAxisNegativeStartX, yAxisNegativeStartY,
					yAxisNegativeEndY, yAxisNegativeY);
			defaultg
					.drawLine(yAxisNegativeEndY, yAxisNegativeY,
							(lengthOfPositiveXaxis - 1) * xGridSpace
									+ leftMargin + 4, yAxisNegativeStartY);
			defaultg.drawLine(yAxisNegativeEndY, topMargin + gridHeight,
					(lengthOfPositiveXaxis - 1) * xGridSpace + leftMargin,
					yAxisNegativeY);
		}

		// draw the xAxisTitle if it is available
		if (this.xTitlePositionRight) {
			Font xTitleFont = new Font(xTitleFontName, xTitleFontShape,
					xTitleFontSize);
			FontMetrics xTitleFontMetrics = defaultg.getFontMetrics(xTitleFont);
			defaultg.setFont(xTitleFont);
			defaultg.setColor(Color.black);
			//Position the x title at the right end of the x-axis 
			int xTitleX = gridWidth + leftMargin + 20
					- xTitleFontMetrics.stringWidth(xAxisTitle) / 2 + 2;
			int xTitleY = (heightOfPositiveYaxis - 1) * yGridSpace + topMargin
					+ xTitleFontSize + 3;

			Graphics2DObj
					.drawGlyphVector(xTitleFont.createGlyphVector(
							new FontRenderContext(Graphics2DObj.getTransform(), true, false), xAxisTitle),
							xTitleX, xTitleY);
		}

		// draw the yAxisTitle if it is available
		if (this.yTitlePositionTop) {
			Font yTitleFont = new Font(yTitleFontName, yTitleFontShape,
					yTitleFontSize);
			FontMetrics yTitleFontMetrics = defaultg.getFontMetrics(yTitleFont);

			defaultg.setFont(yTitleFont);
			defaultg.setColor(Color.black);

			int yTitleX;
			int yTitleY;
			//Position the y title at a point just above the top of the X-Origin 
			if (!xOriginCentered)
				//means its in first quadrant of a cartesian plot
				yTitleX = (lengthOfPositiveXaxis - 1) * xGridSpace + leftMargin
						+ 7;
			else
				//in this case top title has to be to the left of the positive top vertical axis above the X-Origin
				yTitleX = (lengthOfPositiveXaxis - 1) * xGridSpace + leftMargin
						- 5
						- yTitleFontMetrics.stringWidth(yAxisTitle);

			yTitleY = topMargin - 24 + (xTitleFontSize) / 2;

			Graphics2DObj
					.drawGlyphVector(yTitleFont.createGlyphVector(
							new FontRenderContext(Graphics2DObj.getTransform(), true, false), yAxisTitle),
							yTitleX, yTitleY);
		}

		// draw the xAxisTitle if it is available
		if (this.xTitlePositionLower) {
			Font xTitleFont = new Font(xTitleFontName, xTitleFontShape,
					xTitleFontSize);
			FontMetrics xTitleFontMetrics = defaultg.getFontMetrics(xTitleFont);
			defaultg.setFont(xTitleFont);
			defaultg.setColor(Color.black);
			//Position the x title centered below the grid 
			int xTitleX = leftMargin + gridWidth / 2
					- xTitleFontMetrics.stringWidth(xAxisTitle) / 2;
			int xTitleY = topMargin + gridHeight + xTitleFontSize * 3;

			// The title is drawn twice at the same spot, with drawString and with a glyph vector.
			defaultg.drawString(xAxisTitle, xTitleX, xTitleY);

			Graphics2DObj
					.drawGlyphVector(xTitleFont.createGlyphVector(
							new FontRenderContext(Graphics2DObj.getTransform(), true, false), xAxisTitle),
							xTitleX, xTitleY);
		}

		// draw the yAxisTitle if it is available
		if (this.yTitlePositionLeft) {
			int yTitleX;
			if (rotateYAxisTitle) {
				// A rotated title sits left of the widest label plus a 5-pixel gap; an unrotated
				// one starts at a fixed x of 25.
				yTitleX = leftMargin - labelWidth - 5 - yTitleFontSize;

			} else {
				yTitleX = 25;

			}
			Font yTitleFont = new Font(yTitleFontName, yTitleFontShape,
					yTitleFontSize);

			FontMetrics yTitleFontMetrics = defaultg.getFontMetrics(yTitleFont);

			defaultg.setFont(yTitleFont);
			defaultg.setColor(Color.black);
			// The baseline is pushed down by half the text width so the rotated text is centered
			// on the y-axis.
			int yTitleY = topMargin + totalHeightofYaxis / 2
					+ yTitleFontMetrics.stringWidth(yAxisTitle) / 2;

			//back up the current transform to origTransform
			AffineTransform origTransform = Graphics2DObj.getTransform();
			// The transform is reset to identity so translate and rotate start from device space;
			// restoring it afterwards keeps later drawing unrotated.
			Graphics2DObj.setTransform(new AffineTransform());

			//move to the title position; rotating by -PI/2 turns the text
			//counter clockwise so that it runs upwards along the y-axis
			Graphics2DObj.translate(yTitleX, yTitleY);

			if (rotateYAxisTitle)
				Graphics2DObj.rotate(-Math.PI / 2);

			Graphics2DObj.drawGlyphVector(yTitleFont.createGlyphVector(
					new FontRenderContext(Graphics2DObj.getTransform(), true, false), yAxisTitle), 0.0F, 0.0F);
			//reset transform to what it was before so that following will be written normally
			Graphics2DObj.setTransform(origTransform);
		}

		defaultg.dispose();
	}

	private String dbgStr = "";

	private int drawInsideAxisLabels(Graphics defaultg, int xOrigX, int yOrigY) {
		Graphics2D Graphics2DObj = (Graphics2D) defaultg;
		Font currentFont = new Font("SansSerif", Font.PLAIN, 10);
		int labelWidth = 0, curLabelWidth, labelHeight;
		FontMetrics curFontMetrics = defaultg.getFontMetrics(currentFont);
		labelHeight = curFontMetrics.getHeight();
		defaultg.setFont(currentFont);
		defaultg.setColor(Color.black);

		//    vertical axis numeric labels
		String verticalLabel = "";
		int X = leftMargin;
		int labelX, labelY;

		for (int x = 1; x <= this.numXGridlines; x++) {
			verticalLabel = (String) xLabelStrings.elementAt(x - 1);
			curLabelWidth = curFontMetrics.stringWidth(verticalLabel);
			labelX = X - curLabelWidth / 2;
			labelY = yOrigY + labelHeight - 3;

			// With auto numbering the "0" labels are skipped; a single "O" is drawn at the origin
			// instead when both axes are auto numbered.
			if (!((verticalLabel.equals("0")) && (xAxisAutoNum == true))) {
				Color oldColor = defaultg.getColor();
				defaultg.setColor(java.awt.Color.white);
				//temporarily fill so that white rectangular area is made
				defaultg.fillRect(labelX, labelY - labelHeight + 4,
						curLabelWidth, labelHeight - 1);
				// restore the text color
				defaultg.setColor(oldColor);

				Graphics2DObj
						.drawGlyphVector(currentFont.createGlyphVector(
								new FontRenderContext(Graphics2DObj.getTransform(), true, false),
								verticalLabel), labelX, labelY);

			}

			X += xGridSpace;
		}
		//    horizontal axis numeric labels
		String horizontalLabel = "";
		int Y = topMargin;

		// this is to count backwards, so that the label on the bottom is the first one
		// created in the ylabelStrings and similarly the top most label will the last 
		//one created of ylabelStrings       
		for (int y = this.numYGridlines; y > 0; y--) {

			horizontalLabel = (String) yLabelStrings.elementAt(y - 1);

			curLabelWidth = curFontMetrics.stringWidth(horizontalLabel);
			labelX = xOrigX - curLabelWidth - 1;
			labelY = Y + labelHeight / 2 - 1;

			if (!((horizontalLabel.equals("0")) && (yAxisAutoNum == true))) {

				Color oldColor = defaultg.getColor();
				defaultg.setColor(java.awt.Color.white);
				//temporarily fill so that white rectangular area is made

				defaultg.fillRect(labelX, labelY - labelHeight + 3,
						curLabelWidth, labelHeight - 1);

				defaultg.setColor(oldColor);


				Graphics2DObj
						.drawGlyphVector(currentFont.createGlyphVector(
								new FontRenderContext(Graphics2DObj.getTransform(), true, false),
								horizontalLabel), labelX, labelY);
			}

			Y += yGridSpace;

			if (labelWidth < curLabelWidth)
				labelWidth = curLabelWidth;
		}
		if (xAxisAutoNum == true && yAxisAutoNum == true) {
			//draw the Origin Label 	       	
			horizontalLabel = "O";
			curLabelWidth = curFontMetrics.stringWidth(horizontalLabel);
			labelX = xOrigX - curLabelWidth - 1;
			labelY = yOrigY + labelHeight - 3;

			Color oldColor = defaultg.getColor();
			defaultg.setColor(java.awt.Color.white);
			defaultg.fillRect(labelX, labelY - labelHeight + 4, curLabelWidth,
					labelHeight - 1);
			defaultg.setColor(oldColor);

			Graphics2DObj.drawGlyphVector(currentFont.createGlyphVector(
					new FontRenderContext(Graphics2DObj.getTransform(), true, false), horizontalLabel),
					labelX, labelY);

		}
		return labelWidth;
	}

	//drawOutsideAxisLabels is called if the labels are not drawn on the axes
	private int drawOutsideAxisLabels(Graphics defaultg) {
		Graphics2D Graphics2DObj = (Graphics2D) defaultg;
		Font currentFont = new Font("SansSerif", Font.PLAIN, 10);
		int labelWidth = 0, curLabelWidth, labelHeight;
		FontMetrics curFontMetrics = defaultg.getFontMetrics(currentFont);
		labelHeight = curFontMetrics.getHeight();
		defaultg.setFont(currentFont);
		defaultg.setColor(Color.black);

		String verticalLabel = "";
		int X = leftMargin;
		int labelX, labelY;
		for (int x = 1; x <= this.numXGridlines; x++) {
			verticalLabel = (String) xLabelStrings.elementAt(x - 1);
			curLabelWidth = curFontMetrics.stringWidth(verticalLabel);

			labelX = X - curLabelWidth / 2;
			labelY = gridHeight + labelHeight + topMargin;
			if (curLabelWidth > labelWidth) {
				labelWidth = curLabelWidth;
			}

			Color oldColor = defaultg.getColor();
			defaultg.setColor(java.awt.Color.white);
			defaultg.fillRect(labelX, labelY - labelHeight + 1, curLabelWidth,
					labelHeight - 1);
			defaultg.setColor(oldColor);
			Graphics2DObj.drawGlyphVector(currentFont.createGlyphVector(
					new FontRenderContext(Graphics2DObj.getTransform(), true, false), verticalLabel),
					labelX, labelY);
			X += xGridSpace;
		}
		//    horizontal axis numeric labels
		String horizontalLabel = "";
		int Y = topMargin;
		// this is to count backwards, so that the label on the bottom is the first one
		// created in the ylabelStrings and similarly the top most label will the last 
		//one created of ylabelStrings       
		for (int y = this.numYGridlines; y > 0; y--) {

			horizontalLabel = (String) yLabelStrings.elementAt(y - 1);

			curLabelWidth = curFontMetrics.stringWidth(horizontalLabel);

			labelX = leftMargin - curLabelWidth - 3;
			labelY = Y + labelHeight / 2 - 2;

			if (curLabelWidth > labelWidth) {
				labelWidth = curLabelWidth;
			}
			Color oldColor = defaultg.getColor();
			defaultg.setColor(java.awt.Color.white);
			defaultg.fillRect(labelX, labelY - labelHeight + 3, curLabelWidth,
					labelHeight - 1);
			defaultg.setColor(oldColor);
			Graphics2DObj.drawGlyphVector(currentFont.createGlyphVector(
					new FontRenderContext(Graphics2DObj.getTransform(), true, false), horizontalLabel),
					labelX, labelY);
			Y += yGridSpace;

		}
		return labelWidth;

	}

	/**
	 * Returns the index of the first point with this x, or -1.
	 */
	public int checkForSameX(int x, GMObject gmObj) {
		Coordinate point;
		int curX;

		int len = gmObj.getLen();

		//
		// Find the first point with the given x
		//
		for (int i = 0; i < len; i++) {
			point = gmObj.getAt(i);
			curX = point.getX();

			if (curX == x) {
				return (i);
			}
		}

		return (-1);
	}

	/**
	 * Returns the index of the first point at exactly this position, or -1; used to reject
	 * duplicate points.
	 */
	public int checkForSameXY(int x, int y, GMObject gmObj) {
		Coordinate point;
		int curX, curY;

		int len = gmObj.getLen();

		for (int i = 0; i < len; i++) {
			point = gmObj.getAt(i);
			curX = point.getX();
			curY = point.getY();

			if (curX == x && curY == y) {
				return (i);
			}
		}

		return (-1);
	}

	/**
	 * Draws one point (pointNum), all points (pointNum -1), or the given position when givenIndex
	 * and pointX are both set, in which case they are used as x and y.
	 */
	public boolean plotPointsX(int selectOp, int connectOp, GMObject drawObj,
			int pointNum, int givenIndex, int pointX, Graphics g) {
		int x;
		int y;

		if (givenIndex == -1 || pointX == -1) {
			if (pointNum != -1) {
				Coordinate point = drawObj.getAt(pointNum);
				x = point.getX();
				y = point.getY();

				plotAPoint(selectOp, connectOp, drawObj.getColor(), drawObj
						.getIcon(), x, y, g);
			} else {
				int i = 0;

				while (i < drawObj.getLen()) {
					Coordinate point = drawObj.getAt(i);
					x = point.getX();
					y = point.getY();

					plotAPoint(selectOp, connectOp, drawObj.getColor(), drawObj
							.getIcon(), x, y, g);

					i++;
				}
			}
		} else {
			plotAPoint(selectOp, connectOp, drawObj.getColor(), drawObj
					.getIcon(), givenIndex, pointX, g);
		}

		return (true);
	}

	/**
	 * selectOp 1 draws in the object's color with a black ring; any other value draws everything
	 * in white to erase. connectOp 1 adds the larger ring around the icon. Icon codes: 1/5 dot,
	 * 2/6 square, 4/8 triangle, 3/7 diamond, filled and open. Unknown codes draw nothing.
	 */
	public boolean plotAPoint(int selectOp, int connectOp, Color c,
			int pointIcon, int x, int y, Graphics g) {
		Color clr;
		Color uncolor = Color.white;

		if (selectOp == 1) {
			g.setColor(c);
			uncolor = clr = Color.black;
		} else {
			clr = Color.white;
			g.setColor(clr);
			uncolor = Color.white;
		}

		// depending on whether the item is selected, we draw it either
		// in its own color and icon or else in white
		if (pointIcon == 1) {
			// filled dot
			g.fillOval(x - 3, y - 3, 7, 7);

			if (connectOp == 1) {
				g.setColor(uncolor);
				g.drawOval(x - 5, y - 5, 10, 10);
			}
		} else {
			if (pointIcon == 5) {
				// open dot
				g.drawOval(x - 3, y - 3, 7, 7);

				if (connectOp == 1) {
					g.setColor(uncolor);
					g.drawOval(x - 5, y - 5, 10, 10);
				}
			} else {
				if (pointIcon == 2) {
					// filled square
					g.fillRect(x - 3, y - 3, 6, 6);

					if (connectOp == 1) {
						g.setColor(uncolor);
						g.drawRect(x - 5, y - 5, 10, 10);
					}
				} else {
					if (pointIcon == 6) {
						// open square
						g.drawRect(x - 3, y - 3, 6, 6);

						if (connectOp == 1) {
							g.setColor(uncolor);
							g.drawRect(x - 5, y - 5, 10, 10);
						}
					} else {
						if (pointIcon == 4) {
							// filled triangle
							g.fillPolygon(new int[] { x - 4, x + 4, x },
									new int[] { y + 4, y + 4, y - 4 }, 3);

							if (connectOp == 1) {
								g.setColor(uncolor);

								g.drawPolygon(
										new int[] { x - 7, x + 7, x },
										new int[] { y + 6, y + 6, y - 8 }, 3);
							}
						} else {
							if (pointIcon == 8) {
								// open triangle
								g.drawPolygon(new int[] { x - 4, x + 4, x },
										new int[] { y + 4, y + 4, y - 4 }, 3);

								if (connectOp == 1) {
									g.setColor(uncolor);

									g.drawPolygon(new int[] { x - 7, x + 7, x },
											new int[] { y + 6, y + 6, y - 8 },
											3);
								}
							} else {
								if (pointIcon == 3) {
									// filled diamond
									g.fillPolygon(new int[] { x - 4, x, x + 4,
											x }, new int[] { y, y + 4, y,
											y - 4 }, 4);

									if (connectOp == 1) {
										g.setColor(uncolor);

										g.drawPolygon(new int[] { x - 7, x,
												x + 7, x }, new int[] { y,
												y + 7, y, y - 7 }, 4);
									}
								} else {
									if (pointIcon == 7) {
										// open diamond
										g.drawPolygon(new int[] { x - 4, x,
												x + 4, x }, new int[] { y,
												y + 4, y, y - 4 }, 4);

										if (connectOp == 1) {
											g.setColor(uncolor);

											g.drawPolygon(new int[] { x - 7, x,
													x + 7, x }, new int[] { y,
													y + 7, y, y - 7 }, 4);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return (true);
	}

	/**
	 * Redraws the grid, then every object with points; the object being edited is first erased
	 * with white icons, then redrawn with rings, with its edited point drawn last so it stays on
	 * top.
	 */
	public boolean refreshItem(boolean clear, Graphics g) {
		drawBackground(clear, g);

		for (int i = 0; i < maxDrawObjects; i++) {
			GMObject curObj = gmObjs[i];

			if (curObj != null && curObj.getLen() > 0) {
				int curType = curObj.getObjType();

				plotPointsX(1, 2, curObj, -1, -1, -1, g);
				drawObject(curObj, g);
			}
		}

		if (iObjToEdit != -1) {
			GMObject curObj = gmObjs[iObjToEdit];
			plotPointsX(2, 2, curObj, -1, -1, -1, g);
			plotPointsX(1, 1, curObj, -1, -1, -1, g);
			drawObject(curObj, g);

			if (iPointToEdit != -1)

				plotPointsX(1, 1, curObj, iPointToEdit, -1, -1, g);

		}

		return (true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isConsumed()) { 
			return;
		}
		doMouseReleased(e.getX(), e.getY());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isConsumed()) { 
			return;
		}

		doMousePressed(e.getX(), e.getY());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (e.isConsumed()) { 
			return;
		}

		doMouseDragged(e.getX(), e.getY());
	}

	public boolean findObjectToEdit(int X, int Y) {
		int snapX, snapY;
		int i, j, numTouchingObjs;
		boolean found;
		Coordinate reference;
		Coordinate current;
		int[] isTouching;
		int[] pointOfObj;
		int[] touchPoints;

		// Arrays have 3 extra slots; only the first maxDrawObjects are used.
		isTouching = new int[maxDrawObjects + 3];
		pointOfObj = new int[maxDrawObjects + 3];
		touchPoints = new int[4];

		reference = new Coordinate(X, Y);

		// The snapped position of the press becomes the move origin kept for undo.
		snapX = GMUtil.snapX(X, leftMargin, xGridSpace);
		snapY = GMUtil.snapY(Y, topMargin, yGridSpace);

		// used for tracking when selected object changes
		int iOldObjToEdit = iObjToEdit;
		int iOldPointToEdit = iPointToEdit;

		numTouchingObjs = 0;
		found = false;

		// Read-only and empty slots are never touched. For each object only the last touching
		// point is kept, while the first touching object wins the selection.
		for (i = 0; i < maxDrawObjects; i++) {
			isTouching[i] = pointOfObj[i] = -1;

			if (gmObjs[i] == null)
				continue;

			if (gmObjs[i].isRead0nly() == true)
				continue;

			List coordinates = gmObjs[i].getCoordinates();
			int len = gmObjs[i].getLen();
			int objType = gmObjs[i].getObjType();

			j = 0;

			Iterator e = coordinates.iterator();

			while (e.hasNext()) {
				current = (Coordinate) e.next();

				//
				// If they're close on screen
				//

				if (areCoordsClose(reference, current)) {
					isTouching[i] = 1;
					pointOfObj[i] = j;

					//
					// Then set this as the object to edit.
					// Favor the first one that we find
					//
					if (found == false) {
						found = true;

						iObjToEdit = i;
						iPointToEdit = j;
					}

					numTouchingObjs++;
				}

				j++;
			}
		}

		// if no objects touching new point then reset values
		if (!found) {
			iObjToEdit = -1;
			iPointToEdit = -1;
		}
		logger.info(

		"iObjToEdit=" + iObjToEdit
				+ ", curSelectedObj=" + curSelectedObj);

		// several objects touched: stay with the currently selected one
		if (numTouchingObjs > 1) {
			iObjToEdit = curSelectedObj;
			if (curSelectedObj != -1)
				iPointToEdit = pointOfObj[curSelectedObj];
		}

		else if (iObjToEdit != -1 && curSelectedObj != iObjToEdit) {
			// the touched object is not the selected one:
			// show a msg and exit
			parentApplet.displayMsg(11);

			iObjToEdit = -1;
			iPointToEdit = -1;

			return (false);
		}

		logger.info(

		"iObjToEdit=" + iObjToEdit
				+ ", iOldObjToEdit=" + iOldObjToEdit 
				+ ", iPointToEdit=" + iPointToEdit + ", iOldPointToEdit="
				+ iOldPointToEdit);

		//if current selected object and point the same as last time?
		if (iObjToEdit == iOldObjToEdit && iPointToEdit == iOldPointToEdit) {
			boolean wrapAround = false;

			// Search from the current object to the end for
			// a touched object; without a current object start at zero
			if (iObjToEdit == -1) {
				iObjToEdit = 0;
				wrapAround = true;
			}

			for (i = iObjToEdit; i < maxDrawObjects; i++) {
				if (isTouching[i] == 1) {
					iObjToEdit = i;
					iPointToEdit = pointOfObj[i];
					wrapAround = false;
				}
			}

			// nothing found when starting from zero
			if (wrapAround) {
				iObjToEdit = -1;
			}
		}

		// assign "next" click x,y values to current x,y
		iMoveOrigX = snapX;
		iMoveOrigY = snapY;

		Graphics g = getBackBufferGraphics();

		refreshItem(true, g);
		checkpointResponse();
		flushBackBuffer();

		return found;
	}

	/**
	 * With snapping, coordinates are close when they snap to the same grid crossing; otherwise
	 * when both axes differ by at most 3 pixels.
	 */
	public boolean areCoordsClose(Coordinate one, Coordinate two) {
		int oneSnapX, oneSnapY, twoSnapX, twoSnapY;

		oneSnapX = GMUtil.snapX(one.getX(), leftMargin, xGridSpace);
		oneSnapY = GMUtil.snapY(one.getY(), topMargin, yGridSpace);

		twoSnapX = GMUtil.snapX(two.getX(), leftMargin, xGridSpace);
		twoSnapY = GMUtil.snapY(two.getY(), topMargin, yGridSpace);

		if (snapToGrid == true) {
			if (oneSnapX == twoSnapX && oneSnapY == twoSnapY) {
				return (true);
			}
		} else {
			if (Math.abs(one.getX() - two.getX()) <= 3
					&& Math.abs(one.getY() - two.getY()) <= 3) {
				return (true);
			}
		}

		return false;
	}

	/**
	 * Starts drawing object clickPause. Clicking the object being edited finishes it if complete;
	 * otherwise any current object is finished, an existing object is marked deleted with an undo
	 * entry, and clickPause becomes the edited object. pauseVal true leaves the current object
	 * unchanged.
	 */
	public void doObject(int clickPause, boolean pauseVal) {
		//
		// Get this now, since it's needed in all subcases
		//
		Graphics g = getBackBufferGraphics();

		if (g == null)
			return;

		// if the requested object is the one being edited
		if (clickPause == curObjEdit) {
			if (pauseVal == true)
				return;

			// If the edited object is complete enough, finish it
			if ((gmObjs[curObjEdit].getObjType() == 0 && gmObjs[curObjEdit]
					.getLen() == 1)
					|| (gmObjs[curObjEdit].getObjType() == 1 && gmObjs[curObjEdit]
							.getLen() == 2)
					|| (gmObjs[curObjEdit].getObjType() == 3 && gmObjs[curObjEdit]
							.getLen() > 0))
			{
				completeCurrentObj(g);

				curObjEdit = -1;
				flushBackBuffer();
				return;
			}
		}

		if (curObjEdit != -1) {
			completeCurrentObj(g);
		}

		// The object is only marked DELETED; its points are cleared on the next press, and the
		// clone lets undo restore it.
		if (gmObjs[clickPause].getLen() > 0) {
			//
			// Add the undo action and the delete issue here.
			//
			undoActions.addElement(GMAction.deleteObj(clickPause,
					(GMObject) gmObjs[clickPause].clone()));

			gmObjs[clickPause].setGmObjectStatus(GMObjectStatus.DELETED);
			refreshItem(true, g);
		}

		// set up this object so the user can start drawing on it.
		selectObjectToEdit(clickPause);

		flushBackBuffer();
	}

	public void doUndo() {
		if (undoActions.size() == 0)
			return;

		GMAction curAction = (GMAction) undoActions.lastElement();
		undoActions.removeElementAt(undoActions.size() - 1);

		// Action codes: 1 add point, 2 move point, 3 re-push a point, 4 restore deleted object, 5
		// restore cancelled object and reselect it.
		switch (curAction.getAction()) {
		case 2:
			// undo a point move
			gmObjs[curAction.getObjectNum()].setAt(curAction.getPointNum(),
					curAction.getOldX(), curAction.getOldY());

			iObjToEdit = -1;
			iPointToEdit = -1;
			break;

		case 4:
			// restore a deleted object
			gmObjs[curAction.getObjectNum()] = curAction.getOldObject();
			break;

		case 5:
			gmObjs[curAction.getObjectNum()] = curAction.getOldObject();
			setCurrentObj(curAction.getObjectNum());
			break;

		case 1:
			// undo an added point
			gmObjs[curAction.getObjectNum()].removeAt(curAction.getPointNum());

			// Removing the last point leaves nothing to continue, so no object stays in edit.
			if (gmObjs[curAction.getObjectNum()].getLen() == 0)
				curObjEdit = -1;
			else
				setCurrentObj(curAction.getObjectNum());
			break;

		case 3:
			gmObjs[curAction.getObjectNum()].push(curAction.getOldX(),
					curAction.getOldY());

			setCurrentObj(curAction.getObjectNum());
			break;

		default:
			break;
		}

		Graphics g = getBackBufferGraphics();
		refreshItem(true, g);
		checkpointResponse();
		flushBackBuffer();
	}

	/**
	 * Empties every object and drops the undo history, so a cleared graph cannot be undone.
	 */
	public void startOver() {
		for (int i = 0; i < maxDrawObjects; i++) {
			if (gmObjs[i] != null)
				gmObjs[i].clearAll();
		}

		undoActions.setSize(0);

		checkpointResponse();
	}

	public boolean checkpointResponse() {
		buildResponseString();
		return (true);
	}

	/**
	 * Builds two strings of the form "[(x,y)(x,y);...;]": szEprStr holds only editable objects,
	 * the restorable string holds all objects and placeholder points for empty ones. Both are
	 * passed to the parent on every call.
	 */
	private void buildResponseString() {
		int i, len, curObjType;
		double x1, y1, yStartValue, x1offset, y1offset;
		int xoffset, curX, curY, pointCount, pointCountForResponseRestoring;
		int yoffset;

		//yStartValue is the value corresponding to topMargin
		yStartValue = (float) (gridHeight / this.yGridSpace) * yGridStep
				+ yGridMinimum;
		szEprStr = new StringBuilder("[");
		szEprStrForRestoringResponse = new StringBuilder("[");
		Coordinate point;

		for (i = 0; i < gmObjs.length; i++) {
			if (gmObjs[i] == null)
				continue;

			//
			// Evaluate a single object in the set
			//
			List coordinates = gmObjs[i].getCoordinates();
			len = gmObjs[i].getLen();
			curObjType = gmObjs[i].getObjType();

			//
			// Could be the case that the object is deleted
			// or never created in the first place
			//
			pointCount = 0;
			pointCountForResponseRestoring = 0;
			// An empty editable object still adds a space and counts one point so that it gets its
			// ';' and object positions stay aligned in the response.
			if (coordinates == null || coordinates.isEmpty()) {
				// Read-only objects are not part of the response.
				if (!gmObjs[i].isRead0nly()) {

					if (gmObjs[i].getObjType() == 0
							|| gmObjs[i].getObjType() == 15) {
						szEprStr.append(" ");
					} else if (gmObjs[i].getObjType() == 1) {
						szEprStr.append(" ");
					} else if (gmObjs[i].getObjType() == 3) {
						szEprStr.append(" ");

					} else if (gmObjs[i].getObjType() == 2) {
						szEprStr.append(" ");

					}

					pointCount++;
				}

				// Fill objects without coordinates with placeholder points in the restorable response.
				if (gmObjs[i].getObjType() == 0
						|| gmObjs[i].getObjType() == 15) {
					szEprStrForRestoringResponse.append(Dummy_Point);
				} else if (gmObjs[i].getObjType() == 1) {
					szEprStrForRestoringResponse.append(Dummy_Point + ","
							+ Dummy_Point);
				} else if (gmObjs[i].getObjType() == 3) {
					szEprStrForRestoringResponse.append(Dummy_Point + ","
							+ Dummy_Point);

				} else if (gmObjs[i].getObjType() == 2) {
					szEprStrForRestoringResponse.append(Dummy_Point + ","
							+ Dummy_Point + "," + Dummy_Point);
				}
				pointCountForResponseRestoring++;
			} else {

				Iterator e = coordinates.iterator();

				while (e.hasNext()) {
					point = (Coordinate) e.next();

					if (snapToGrid == true) {
						//this is only at fixed grid space
						xoffset = (point.getX() - leftMargin) / xGridSpace;
						yoffset = (point.getY() - topMargin) / yGridSpace;

						x1offset = (float) xoffset * xGridStep - xOriginOffset
								* xGridStep + xGridMinimum;
						y1offset = yStartValue - (float) yoffset * yGridStep
								- (numYGridlines - (yOriginOffset - 1)) * yGridStep;

						// Grid value of the point, e.g. offset 5, step 1, minimum -5 gives 0.
						x1 = (float) xoffset * xGridStep + xGridMinimum;
						// Screen y grows downwards, so the value decreases from yStartValue by one
						// step per cell.
						y1 = yStartValue - ((float) yoffset * yGridStep);
					} else {
						curX = point.getX() - leftMargin;
						curY = point.getY() - topMargin;

						// Without snapping the fractional cell count is kept, e.g. 30 pixels at
						// space 20 and step 1 gives 1.5 plus the minimum.
						x1 = (double) curX / xGridSpace * xGridStep
								+ xGridMinimum;
						y1 = yStartValue - (((double) curY / yGridSpace) * yGridStep);
					}

					// Read-only objects only go into the restorable response.
					if (gmObjs[i].isRead0nly()) {
						szEprStrForRestoringResponse.append("("
								+ trimTrailingZeros(String.format("%.3f",
										new Double(x1))) + ","
								+ trimTrailingZeros(String.format("%.3f",
										new Double(y1))) + ")");
						pointCountForResponseRestoring++;
						continue;
					}

					szEprStr.append("("
							+ trimTrailingZeros(String.format("%.3f",
									new Double(x1))) + ","
							+ trimTrailingZeros(String.format("%.3f",
									new Double(y1))) + ")");
					szEprStrForRestoringResponse.append("("
							+ trimTrailingZeros(String.format("%.3f",
									new Double(x1))) + ","
							+ trimTrailingZeros(String.format("%.3f",
									new Double(y1))) + ")");

					pointCount++;
					pointCountForResponseRestoring++;
				}
			}
			//ENDWHILE for single object

			if (pointCount > 0)
				szEprStr.append(";");

			if (pointCountForResponseRestoring > 0)
				szEprStrForRestoringResponse.append(";");

		}
		//ENDFOR for number of objects

		szEprStr.append("]");

		// dbgStr is appended after the closing bracket and is empty unless set elsewhere in the
		// class.
		szEprStr.append(dbgStr);
		logger.info( "passing szEprStr=" + szEprStr);

		szEprStrForRestoringResponse.append("]");

		parentApplet.responseChanged((szEprStr.toString()), 
				(szEprStrForRestoringResponse.toString()));
	}

	public String getResponse() {
		buildResponseString();
		return szEprStr.toString();
	}

	public String getResponseForRestoring() {
		return szEprStrForRestoringResponse.toString();
	}

	/**
	 * Loads a response of the form "[id,_grid:=[xmin,xend,xstep,ymin,ystart,ystep]," followed by
	 * object entries and a final ']'. A null or empty string only clears the graph. Throws
	 * IllegalArgumentException when the format or grid values do not match.
	 */
	public void setResponse(String setResp) throws IllegalArgumentException {
		StringBuffer sb;
		String objStr;
		int iSpPos, setIx, setIclk, setIselt, x, y, xOffSet, yOffSet;
		float xVal, yVal;
		int setObj = 0;

		if (setResp == null || setResp.length() == 0) {
			startOver();
			return;
		}

		// values of the right and of the top end of the grid
		double xEndValue = (float) (gridWidth / this.xGridSpace) * xGridStep
				+ xGridMinimum;
		// Value at topMargin, the largest y on the grid; points are converted by counting down
		// from it.
		double yStartValue = (float) (gridHeight / this.yGridSpace) * yGridStep
				+ yGridMinimum;

		// Every object is cleared and the undo history dropped before points are loaded.
		startOver();

		sb = new StringBuffer(setResp.length());

		// Spaces are stripped first, so every later index assumes a response without blanks.
		for (int i = 0; i < setResp.length(); i++) {
			if (setResp.charAt(i) != ' ')
				sb.append(setResp.charAt(i));
		}

		setResp = sb.toString();

		// make sure that it starts with the min delimiter
		if (setResp.charAt(0) != '[')
			throw new IllegalArgumentException();

		//There is an id attached to the response before the grid description
		setIx = setResp.indexOf(',');

		if (setIx == -1)
			throw new IllegalArgumentException();
		objStr = setResp.substring(1, setIx);

		//set the current index at the position after , 
		setIx++;
		if (setResp.indexOf("_grid:=", setIx) == -1)
			throw new IllegalArgumentException();

		// Skips the 8 characters of "_grid:=[" (GraphDraw writes the grid values in brackets)
		// counted from the position after the comma; this assumes "_grid:=[" directly follows
		// the first comma.
		setIx += 8;
		//
		//check the first grid attribute, the x minimum
		//
		setIclk = setResp.indexOf(',', setIx);
		objStr = setResp.substring(setIx, setIclk);

		// Restoring is refused when the stored x minimum differs from this grid's, so a response
		// is only loaded into a grid with the same minimum and step.
		if (Math.abs(Float.parseFloat(objStr) - xGridMinimum) > 0.00001)
			throw new IllegalArgumentException();
		setIx = setIclk + 1;

		//
		//the second grid attribute, the x end value, is parsed but not checked
		//
		setIclk = setResp.indexOf(',', setIx);
		objStr = setResp.substring(setIx, setIclk);

		// The x end value is read to advance the index; a mismatch is ignored.
		if (Math.abs(Float.parseFloat(objStr) - xEndValue) > 0.00001) {
		}

		setIx = setIclk + 1;

		//
		//check the third grid attribute, the x step
		//
		setIclk = setResp.indexOf(',', setIx);
		objStr = setResp.substring(setIx, setIclk);

		if (Math.abs(Float.parseFloat(objStr) - xGridStep) > 0.00001)
			throw new IllegalArgumentException();

		setIx = setIclk + 1;
		//
		//check the 4th grid attribute, the y minimum
		//
		setIclk = setResp.indexOf(',', setIx);
		objStr = setResp.substring(setIx, setIclk);

		if (Math.abs(Float.parseFloat(objStr) - yGridMinimum) > 0.00001)
			throw new IllegalArgumentException();

		setIx = setIclk + 1;
		//
		//the 5th grid attribute, the y start value, is parsed but not checked
		//
		setIclk = setResp.indexOf(',', setIx);
		objStr = setResp.substring(setIx, setIclk);

		// The y start value is read to advance the index; a mismatch is ignored.
		if (Math.abs(Float.parseFloat(objStr) - yStartValue) > 0.00001) {
		}

		setIx = setIclk + 1;
		//
		//check the 6th grid attribute, the y step
		//
		setIclk = setResp.indexOf(']', setIx);
		objStr = setResp.substring(setIx, setIclk);

		if (Math.abs(Float.parseFloat(objStr) - yGridStep) > 0.00001)
			throw new IllegalArgumentException();

		setIx = setIclk + 1;

		// Object loop: each entry is "<id>:=" followed by a type and a bracketed point list; the
		// loop ends at the closing ']' of the whole response. The fixed skip of 14 after ":="
		// assumes a fixed-length prefix before the type field; changing the writer's format breaks
		// this offset.
		while (setResp.charAt(setIx) != ']') {
			setIclk = setResp.indexOf(":=", setIx);

			if (setIclk == -1)
				throw new IllegalArgumentException();

			objStr = setResp.substring(setIx, setIclk);
			// Jumps a fixed 14 characters past ":=", so the text between ":=" and the type must
			// always have exactly that length.
			setIx = setIclk + 14;

			// read the object type
			if (setResp.indexOf("-1,", setIx) == setIx) {
				setIselt = -1;
				setIx += 2;
			} else if (Character.isDigit(setResp.charAt(setIx))) {
				// A single digit is taken as the type; multi-digit numeric types would be split,
				// so only 0-9 are read this way.
				setIselt = setResp.charAt(setIx) - '0';
				setIx++;
			} else {
				setIclk = setResp.indexOf(',', setIx);
				iSpPos = setResp.indexOf(']', setIx);

				if (iSpPos == -1)
					setIclk = setIclk;
				else if (setIclk == -1)
					setIclk = iSpPos;
				else
					setIclk = Math.min(setIclk, iSpPos);

				if (setIclk == -1)
					throw new IllegalArgumentException();
				objStr = setResp.substring(setIx, setIclk);

				setIselt = GMUtil.mapGeTypeToObjectType(objStr);

				setIx = setIclk;
			}

			if (setResp.charAt(setIx) != ']'
					&& (setResp.charAt(setIx) != ',' || setResp
							.charAt(setIx + 1) != '[')) {
				throw new IllegalArgumentException();
			}

			if (setResp.charAt(setIx) == ',')
				setIx++;

			// Reads "(x,y)" pairs until the object's closing ']'. Each pair starts with a skipped
			// opening character, then x up to ',' and y up to ']'.
			while (setResp.charAt(setIx) != ']') {
				setIx++;
				setIclk = setResp.indexOf(',', setIx);

				try {
					xVal = Float.valueOf(setResp.substring(setIx, setIclk)).floatValue();
					setIx = setIclk + 1;

					setIclk = setResp.indexOf(']', setIx);
					yVal = Float.valueOf(setResp.substring(setIx, setIclk)).floatValue();
					setIx = setIclk + 1;

					// convert the values to panel coordinates
					if (snapToGrid) {
						// Snapped restore: rounds the value to the nearest grid step, e.g. xVal
						// 2.5, minimum -5, step 1 gives offset 8, so x = 8 * xGridSpace +
						// leftMargin.
						xOffSet = (int) Math.round((xVal - xGridMinimum) / xGridStep);
						// The y axis is inverted: offsets count down from yStartValue, the value
						// at topMargin.
						yOffSet = (int) Math.round((yStartValue - yVal) / yGridStep);
						x = xOffSet * xGridSpace + leftMargin;
						y = yOffSet * yGridSpace + topMargin;
					} else {
						x = (int) Math.round((xVal - xGridMinimum) / xGridStep
								* xGridSpace) + leftMargin;
						y = (int) Math.round((yStartValue - yVal) / yGridStep
								* yGridSpace) + topMargin;
					}

					// Points are pushed into objects in response order, so the n-th entry in the
					// response fills gmObjs[n]; setObj has no bound check against maxDrawObjects.
					gmObjs[setObj].push(x, y);
				} catch (Exception err) {
					logger.info(err.getMessage()+ " *********************\t");
					setIx++;
				}

				// Skip over the comma that delimits the points
				if (setResp.charAt(setIx) == ',')
					setIx++;
			}

			setObj++;
			// Skips the object's closing ']' and, if another object follows, the separating comma.
			if (setResp.charAt(++setIx) == ',')
				setIx++;
		}

		checkpointResponse();

		repaint();

		// Marks the graph as restored so the first click on an edited object replaces its loaded
		// points.
		responseSet = true;

	}

	public void setCurrentObj(int obj) {
		curObjEdit = obj;
		curSelectedObj = obj;
	}

	private void selectObjectToEdit(int objIx) {
		curObjEdit = objIx;
		curSelectedObj = objIx;
	}

	public boolean isObjCompleted(GMObject gmObj) {
		int objType, len;

		objType = gmObj.getObjType();

		len = gmObj.getLen();

		// a point with one point
		if (objType == 0 && len == 1) {
			return (true);
		}

		// a line with two points
		if (objType == 1 && len == 2) {
			return (true);
		}

		return (false);
	}

	/**
	 * Lines, curves and polylines need 2, 3 and 2 points; with none, the object is recorded as
	 * cancelled for undo. An incomplete object with some points stays as it is.
	 */
	public void completeCurrentObj(Graphics g) {
		switch (gmObjs[curObjEdit].getObjType()) {

		case 0:
			gmObjs[curObjEdit].setObjType(0);
			break;

		case 1:
			if (gmObjs[curObjEdit].getLen() == 2) {
				gmObjs[curObjEdit].setObjType(1);
				break;
			}

			if (gmObjs[curObjEdit].getLen() == 0) {
				undoActions.addElement(GMAction.cancelObj(curObjEdit,
						(GMObject) gmObjs[curObjEdit].clone()));

				while (gmObjs[curObjEdit].getLen() > 0)
					gmObjs[curObjEdit].pop();
			}
			break;

		case 2:
			if (gmObjs[curObjEdit].getLen() >= 3) {
				gmObjs[curObjEdit].setObjType(2);
				break;
			}

			if (gmObjs[curObjEdit].getLen() == 0) {
				undoActions.addElement(GMAction.cancelObj(curObjEdit,
						(GMObject) gmObjs[curObjEdit].clone()));

				while (gmObjs[curObjEdit].getLen() > 0)
					gmObjs[curObjEdit].pop();
			}
			break;

		case 3:
			if (gmObjs[curObjEdit].getLen() >= 2) {
				gmObjs[curObjEdit].setObjType(3);
				break;
			}

			if (gmObjs[curObjEdit].getLen() == 0) {
				undoActions.addElement(GMAction.cancelObj(curObjEdit,
						(GMObject) gmObjs[curObjEdit].clone()));

				while (gmObjs[curObjEdit].getLen() > 0)
					gmObjs[curObjEdit].pop();
			}
			break;
		case 15:
			gmObjs[curObjEdit].setObjType(15);
			break;

		default:
			break;
		}

		refreshItem(true, g);

	}

	/**
	 * After an added point, curves and polylines are redrawn in full, since the new point changes
	 * the whole shape; other types only draw over.
	 */
	public void doPartialObject(Graphics g) {
		boolean fullRefresh = false;

		switch (gmObjs[curObjEdit].getObjType()) {
		case 0:
			gmObjs[curObjEdit].setObjType(0);
			break;

		case 1:
			if (gmObjs[curObjEdit].getLen() == 2)
				gmObjs[curObjEdit].setObjType(1);
			break;

		case 2:
			if (gmObjs[curObjEdit].getLen() >= 3) {
				gmObjs[curObjEdit].setObjType(2);
				fullRefresh = true;
			}
			break;

		case 3:
			if (gmObjs[curObjEdit].getLen() >= 2) {
				gmObjs[curObjEdit].setObjType(3);
				fullRefresh = true;
			}
			break;

		default:
			break;
		}

		// If it was a polyline or curve then refresh the whole thing
		if (fullRefresh)
			refreshItem(true, g);
		else
			drawObject(gmObjs[curObjEdit], g);
	}

	public void doMousePressed(int X, int Y) {
		int snapX = 0;
		int snapY = 0;

		if (snapToGrid == true) {
			snapX = GMUtil.snapX(X, leftMargin, xGridSpace);
			snapY = GMUtil.snapY(Y, topMargin, yGridSpace);
		} else {
			snapX = X;
			snapY = Y;
		}

		// possibly snap to grid and if we're not in the graphing
		// area, exit now
		if (snapX < leftMargin || snapX > leftMargin + gridWidth
				|| snapY < topMargin || snapY > topMargin + gridHeight) {
			return;
		}

		GMObject curObj;

		if (curObjEdit != -1) {
			curObj = gmObjs[curObjEdit];

			// A deleted object's old points are dropped when drawing starts again.
			if (curObj.getGmObjectStatus() == GMObjectStatus.DELETED) {
				curObj.clearAll();
				curObj.setGmObjectStatus(GMObjectStatus.ACTIVE);
			}

			// An object is limited to 15 points; message 2 is shown for more.
			if (curObj.getLen() == 15) {
				parentApplet.displayMsg(2);

				return;
			}

			//
			// Don't allow duplicate points in a point set or polyline
			//
			if (curObj.getObjType() == 15
					&& checkForSameXY(snapX, snapY, curObj) != -1) {
				parentApplet.displayMsg(8);
				return;
			}
			if (curObj.getObjType() == 3
					&& checkForSameXY(snapX, snapY, curObj) != -1) {
				parentApplet.displayMsg(8);
				return;
			}
			// Clicking with a complete point or line in edit only ends editing and shows message
			// 10.
			if ((curObj.getObjType() == 0 && curObj.getLen() == 1)
					|| (curObj.getObjType() == 1 && curObj.getLen() == 2)) {
				curObjEdit = -1;
				parentApplet.displayMsg(10);
				return;
			}

			// The first click after a response was set replaces the
			// points of the edited object.
			if (responseSet) {
				responseSet = false;
				curObj.clearAll();
			}

			Graphics g = getBackBufferGraphics();

			curObj.push(snapX, snapY);
			int pt = curObj.getLen() - 1;

			// plot only the added point using the point interaction style
			plotPointsX(1, 2, curObj, pt, -1, -1, g);

			// The undo entry records the object and the index of the added point.
			undoActions.addElement(GMAction.addPoint(curObjEdit, pt));

			// If we've entered a full object, then complete it
			if (isObjCompleted(curObj)) {
				completeCurrentObj(g);

				// Then cleanup
				curObjEdit = -1;
			} else
				doPartialObject(g);

			checkpointResponse();

			flushBackBuffer();
			return;
		}

		// no object is being drawn: select a point to move
		iMoveStarted = -1;
		iMoveOldX = -1;
		iMoveOldY = -1;
		findObjectToEdit(X, Y);
	}

	public void doMouseReleased(int X, int Y) {
		GMObject curObj;
		// Only a drag that really moved a point adds a move undo entry, with the point's location
		// before the drag as the old location.
		if (iObjToEdit == -1 || iMoveStarted != 1)
			return;

		curObj = gmObjs[iObjToEdit];

		undoActions.addElement(GMAction.movePoint(iObjToEdit, iPointToEdit,
				iMoveOldX, iMoveOldY));

		// Moving the point finished, so set the sentinel value -1 for
		// "not dragging anything around"
		iMoveStarted = iObjToEdit = iMoveOldX = iMoveOldY = -1;

		checkpointResponse();
	}

	public void doMouseDragged(int X, int Y) {
		Coordinate curLoc;
		Coordinate curCoord;
		GMObject curObj;
		int checkVal;

		// If mouse is outside of graphing area, then don't respond to mouse
		if (X < leftMargin || X > leftMargin + gridWidth || Y < topMargin
				|| Y > topMargin + gridHeight) {
			return;
		}

		// if an object and point are not being edited, exit
		if (iObjToEdit == -1 || iPointToEdit == -1) {
			return;
		}

		curLoc = new Coordinate(X, Y);

		// are we dragging the object around?
		if (iMoveStarted == -1) {
			curCoord = gmObjs[iObjToEdit].getAt(iPointToEdit);

			iMoveOldX = curCoord.getX();
			iMoveOldY = curCoord.getY();

			if (areCoordsClose(curCoord, curLoc) == false)
				return;

			iMoveStarted = 1;
		}


		//
		// Snap the point we got to the grid
		//
		int snapX, snapY;

		if (snapToGrid == true) {
			snapX = GMUtil.snapX(X, leftMargin, xGridSpace);
			snapY = GMUtil.snapY(Y, topMargin, yGridSpace);
		} else {
			snapX = X;
			snapY = Y;
		}

		//
		//Don't check if we're at ourselves...
		//
		checkVal = checkForSameXY(snapX, snapY, gmObjs[iObjToEdit]);

		if (checkVal != -1) {
			if (checkVal != iPointToEdit) {
				parentApplet.displayMsg(8);
			}

			return;
		}

		curObj = gmObjs[iObjToEdit];

		curObj.setAt(iPointToEdit, snapX, snapY);

		// force a complete refresh to make sure the new point
		// shows up correctly on the screen
		Graphics g = getBackBufferGraphics();

		refreshItem(true, g);

		checkpointResponse();

		flushBackBuffer();
	}

	public void drawSegmentsX(int newXcoord, int newYcoord, int crvIx,
			int crvIy, Graphics g) {
		g.drawLine(newXcoord, newYcoord, crvIx, crvIy);

	}

	public void drawObject(GMObject curObj, Graphics g) {
		int objType = curObj.getObjType();
		computeSegmentsX(curObj, g);
	}

	public void computeSegmentsX(GMObject curObj, Graphics g) {
		int objType = curObj.getObjType();
		int pntNum = curObj.getLen();

		// A curve needs 3 points; CurvDraw yields segment end pairs until curvDrawGetPair returns
		// non-zero, and the label goes at the last end.
		if (objType == 2) {
			// curve
			if (pntNum < 3) {
				return;
			}

			int[] x, y;
			int[] coordPair;
			int prevX, prevY, curX, curY;

			x = new int[pntNum];
			y = new int[pntNum];
			coordPair = new int[2];

			Coordinate point;
			List coordinates = curObj.getCoordinates();
			Iterator e = coordinates.iterator();
			int i = 0;
			while (e.hasNext()) {
				point = (Coordinate) e.next();
				x[i] = point.getX();
				y[i] = point.getY();
				i++;
			}
			//Create a CurvDraw obj
			CurvDraw cd = new CurvDraw(pntNum, x, y);
			cd.curvDrawGetFirstPair(coordPair);
			prevX = coordPair[0];
			prevY = coordPair[1];

			while ((cd.curvDrawGetPair(coordPair)) == 0) {
				curX = coordPair[0];
				curY = coordPair[1];

				drawSegmentsX(prevX, prevY, curX, curY, g);
				prevX = curX;
				prevY = curY;
			}

			drawObjectLabel(curObj.getLabel(), prevX, prevY, g);

			return;
		} else if (objType == 1) {
			// line through two points, extended to the grid edges
			if (pntNum < 2) {
				return;
			}
			//Coordinates
			double lnX1, lnY1, lnX2, lnY2;

			double b; // line equation y value at x == 0
			double slope; // line slope
			// line coord points for segment
			int x0, y0, x1, y1;

			// coordinates of the label
			int x0Max, y0Max;

			int gridWidth2, gridHeight2;
			gridWidth2 = gridWidth;
			gridHeight2 = gridHeight;

			Coordinate point;

			point = curObj.getAt(0);
			
			// coordinates relative to the grid origin at the top left
			lnX1 = point.getX() - leftMargin;
			lnY1 = point.getY() - topMargin;
			
			point = curObj.getAt(1);
			lnX2 = point.getX()   - leftMargin;
			lnY2 = point.getY()   - topMargin;

			if (lnX2 != lnX1) {
				// slope can be 0 for a horizontal line, and then -b / slope and (gridHeight2 - b)
				// / slope divide by zero in floating point and are cast to int.
				slope = (lnY2 - lnY1) / (lnX2 - lnX1);

				// Y=mx+b
				b = lnY1 - (slope * lnX1);

				// start at the intersection with x == 0
				x0 = 0;
				y0 = (int) b;
				// The start falls back from the left edge to the top edge and then the right edge;
				// when the right-edge value is out of range too, nothing is drawn.
				if (y0 < 0 || y0 > gridHeight2) {
					// intersection with y == 0
					x0 = (int) (-b / slope);
					y0 = 0;
					if (x0 < 0 || x0 > gridWidth2) {
						// intersection with x == gridWidth
						x0 = gridWidth2;
						y0 = (int) (slope * gridWidth2 + b);
						if (isInPlotRange(y0, gridHeight2)) {
							return;
						}
					}
				}

				// end at the intersection with y == gridHeight
				x1 = (int) ((gridHeight2 - b) / slope);
				y1 = gridHeight2;
				// The end falls back from the bottom edge to the right edge and then the top edge;
				// a zero-length segment also moves on to the next edge.
				if (x1 < 0 || x1 > gridWidth2 || x0 == x1 && y0 == y1) {
					// intersection with x == gridWidth
					x1 = gridWidth2;
					y1 = (int) (slope * gridWidth2 + b);
					if (y1 < 0 || y1 > gridHeight2) {
						// intersection with y == 0
						x1 = (int) (-b / slope);
						y1 = 0;
						if (isInPlotRange(x1, gridWidth2)) {
							return;
						}
					}
				}
			} else {
				//if line is vertical then only extend line to y = 0, y=height
				x0 = (int) lnX1;
				y0 = 0;
				x1 = (int) lnX2;
				y1 = gridHeight2;
			}

			// the label goes to the right end of the segment
			if (x0 >= x1) {
				x0Max = x0;
				y0Max = y0;
			} else {
				x0Max = x1;
				y0Max = y1;
			}

			drawSegmentsX(x0 + leftMargin, y0 + topMargin, x1 + leftMargin, y1
					+ topMargin, g);

			drawObjectLabel(curObj.getLabel(), x0Max + leftMargin, y0Max
					+ topMargin, g);

			return;
		} else if (objType == 3) {
			// polyline
			if (pntNum < 2) {
				return;
			}

			// Current point coordinates and
			// previous point coordinates
			int prevX, prevY, curX, curY;

			Coordinate p;
			p = curObj.getAt(0);
			curX = p.getX();
			curY = p.getY();

			for (int i = 1; i < pntNum; i++) {
				p = curObj.getAt(i);

				prevX = curX;
				prevY = curY;

				curX = p.getX();
				curY = p.getY();

				drawSegmentsX(prevX, prevY, curX, curY, g);
			}

			// The polyline label goes at the last point.
			drawObjectLabel(curObj.getLabel(), curX, curY, g);

		}

		if (objType == 0) {
			// point
			if (curObj.getLen() > 0) {
				Coordinate point;
				int X;
				int Y;
				point = curObj.getAt(0);
				X = point.getX();
				Y = point.getY();

				drawObjectLabel(curObj.getLabel(), X, Y, g);
			}

		}
		
		if (objType == 15) {
			// point set
			if (curObj.getLen() > 0) {
				// A point set label is only drawn once it has two points.
				if (pntNum < 2) {
					return;
				}

				Coordinate point;
				int X;
				int Y;
				point = curObj.getAt(0);
				X = point.getX();
				Y = point.getY();

				drawObjectLabel(curObj.getLabel(), X, Y, g);
			}

		}
	}

	// returns true if the value lies outside 0..gridWidth
	private boolean isInPlotRange(int newXcoord, int gridWidth) {
		if (newXcoord < 0 || newXcoord > gridWidth) {
			logger.info("trying to plot point " + newXcoord + ". it is out of range(0,"
					+ gridWidth + ") for Current Graph");
			return true;
		}
		return false;
	}

	/**
	 * The label is drawn 5 pixels right and below the given point in the current font.
	 */
	private void drawObjectLabel(String label, int curX, int curY, Graphics g) {
		int X, Y;
		X = 5 + curX;
		Y = 5 + curY;
		Graphics2D Graphics2DObj = (Graphics2D) g;
		Graphics2DObj.drawGlyphVector(g.getFont().createGlyphVector(
				new FontRenderContext(Graphics2DObj.getTransform(), true, false), label), X, Y);

	}

	public int getGridWidth() {
		return gridWidth;
	}

	public void setGridWidth(int gridWidth) {
		this.gridWidth = gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public void setGridHeight(int gridHeight) {
		this.gridHeight = gridHeight;
	}

}
