/*
 * Lays out an associate question as a square area, placing each choice item at a point supplied by
 * AssociateDraw, and lets the user drag lines between items to form pairs. executeInstruction
 * unpacks sub-instructions into child draw objects and records in choicesByDraw which
 * AssociateChoice each child came from. draw positions the children, records their rectangles in
 * sensitiveAreas and rectsByDraw, and paints every line in lineShapes with arrow heads at both
 * ends. The mouse handlers run in order: processLine on press starts pendingLine,
 * processLineOnDrag moves its end, and processLineOnRelease keeps it as a pair or removes it.
 * updateSelelctedListFromResponse rebuilds lines from stored responses using the rectangles from
 * the last draw.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.border.LineBorder;

import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.AssociateChoice;
import org.synorel.iset.instructionset.Choice;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociateBoxDraw extends BoxDraw implements ResponseChangeListener {
	
	private static final Logger logger = LoggerFactory.getLogger(AssociateBoxDraw.class);

	/**
	 * Multiplied by the unit width in unlink; zero or a negative value falls back to a single
	 * unit.
	 */
	private int indentLevels;
	/**
	 * Computes item centre points for draw and canPlaceItems; only the three-argument constructor
	 * creates it.
	 */
	AssociateDraw associateDraw = null;

	AssociateRespHandler responseHandler;
	/**
	 * Maps each item's on-screen rectangle from the latest draw to its draw object, and mouse hit
	 * tests search its keys. Rectangle keys compare by value, so a redraw at the same place
	 * overwrites the entry, while a moved item adds a new key beside the old one.
	 */
	private HashMap<Rectangle,ItemDraw> sensitiveAreas = new HashMap<Rectangle,ItemDraw>();
	/**
	 * Maps a child draw object to the AssociateChoice whose sub-instructions produced it; filled
	 * only when the parent instruction is an AssociateChoice.
	 */
	private HashMap<ItemDraw,AssociateChoice> choicesByDraw = new HashMap<ItemDraw,AssociateChoice>();
	/**
	 * Line dragged between a press on an item and the release; it is also held in lineShapes, so
	 * draw paints it while it is being dragged.
	 */
	private Shape pendingLine = null;
	private AssociateChoice pendingChoice;
	/**
	 * Every line draw paints, whether pending, user-made or built from a response; each entry is a
	 * Line2D.Double.
	 */
	private HashSet<Shape> lineShapes = new HashSet<Shape>();	
	private final AffineTransform transform = new AffineTransform();
	/**
	 * Triangle drawn at line ends, built once in the constructor; drawArrowHead rotates it onto
	 * each line.
	 */
	private final Polygon arrowHead = new Polygon();
	private final int arrowSize = 6; 
	private boolean dragging = false;
	/**
	 * Associations made by the user or from stored responses; duplicate checks use List.contains
	 * and so rely on AssociatePair equality.
	 */
	private ArrayList<AssociatePair> pairs = new ArrayList<AssociatePair>();
	private boolean hasOtherInstructions;
	private LineBorder border2 = new LineBorder(Color.black, 1);
	/**
	 * When set, draw outlines this rectangle in red over the items.
	 */
	private Rectangle redArea;
	/**
	 * Item to rectangle as placed by the latest draw; used to anchor lines built from responses.
	 */
	private HashMap<ItemDraw, Rectangle> rectsByDraw = new HashMap<ItemDraw, Rectangle>();

	public AssociateBoxDraw() { 
		super();
	}
	
	/**
	 * Makes the given AssociateRespDraw both parent draw area and parent panel, and shares the
	 * response handler with AssociateDraw.
	 */
	public AssociateBoxDraw(AssociateRespDraw associateRespDraw, int level, AssociateRespHandler responseHandler) throws DisplayException {
		super(level);
		this.responseHandler = responseHandler;
		setParentDrawArea(associateRespDraw);
		setParentPanel(associateRespDraw);
		associateDraw = new AssociateDraw(this.responseHandler);
		// Tip at (0, 6) and base corners at (-6, -6) and (6, -6), so before rotation the tip
		// points along +y.
		arrowHead.addPoint( 0,arrowSize);
		arrowHead.addPoint( -arrowSize, -arrowSize);
		arrowHead.addPoint( arrowSize,-arrowSize);		
	}
	
	@Override
	public void resetDrawArea() {
		// Clearing after the base reset drops all pairs and lines, so a reset area starts with no
		// associations.
		super.resetDrawArea();
		clear();
	}


	@Override
	public void executeInstruction( InstructionBase instruction ) throws DisplayException {
		// Walks the instruction's data and acts only on entries with task code 1009, handing their
		// data to executeSubInstructions with the outer instruction as parent. Afterwards this box
		// registers as a set-response listener on the root handler, so the root draw area must be
		// reachable.
		int nCurrentX = getnAvailableWidth() - getLeftMargin() - getRightMargin();

        Vector instructiondData = (Vector)instruction.getInstructionData();
        int k = 0;


		for( int i = 0; i < instructiondData.size(); i++ ){
            InstructionBase instDraw =
                (InstructionBase)instructiondData.elementAt( i );

            switch( instDraw.getInstructionTask() ) {
                // The list of supported instructions.
                case 1009:
                    executeSubInstructions(
                        (Vector)instDraw.getInstructionData(),
                        instruction );

                    continue;
            }
            
        }
		getRootResponseHandler().addSetResponseListener(this);		
	}

	/**
	 * Returns half the largest side over all given items: items of 40x20 and 30x50 have largest
	 * side 50, giving 25. Callers subtract it from the half-size so item centres leave room for
	 * the biggest item.
	 */
	int applyLineLeading(Vector drawObjects) {
		int odk = 0;
		for (int i = 0; i < drawObjects.size(); i++) {
			ItemDraw idk =  (ItemDraw)drawObjects.elementAt(i);
			odk = Math.max( odk,Math.max(idk.getDrawAreaHeight(), idk.getDrawAreaWidth()));
		}
		return odk / 2;
	}

	@Override
	public void draw( Graphics screen ) {
		// Shifts the shared start point by the left margin and top spacing and restores it at the
		// end. Items are centred on points from associateDraw, offset by half the area height so
		// the layout sits around the middle of the square. Each call re-records item rectangles
		// for hit testing and line anchoring.
		if ( !canDraw() ) return;
		int nOriginalStartX, nOriginalStartY;

		if ( getInstruction() != null && !isTransparent())
			fillBox( (InstructionBox) getInstruction(), screen );


		nOriginalStartX = getPtStartPoint().x;
		nOriginalStartY = getPtStartPoint().y;

		getPtStartPoint().x += getLeftMargin();
		getPtStartPoint().y += getTopSpacing();

		int nCurrentWidth = getDrawAreaWidth() - getLeftMargin() - getRightMargin();

		int nCurrentHeight = getDrawAreaHeight();
		int odJ = applyLineLeading(getDrawObjects());
		// Radius passed to getPoints: half the height minus half the largest item, e.g. height 200
		// and largest side 50 give 100 - 25 = 75.
		int x = (nCurrentHeight/2) - odJ;

		// Element i of centerPoints is read for draw object i, so getPoints must return one point
		// per object in the same order.
		ArrayList<Point> centerPoints = associateDraw.getPoints(getDrawObjects(), x, true);
		screen.setColor(Color.gray); // default color
		for (int i = 0; i< getDrawObjects().size(); i++) {
			ItemDraw idK = (ItemDraw)getDrawObjects().elementAt(i);
			Point aPoint =  (Point)centerPoints.get(i);
			int itemHeight = idK.getDrawAreaHeight();
			int itemWidth = idK.getDrawAreaWidth();
			// Moves the centre point to the square's middle, then back by half the item size to
			// get the top-left corner: centre (0, -75), height 200 and a 40x20 item give (80, 15).
			int drawX =  (nCurrentHeight/2) + aPoint.x - (itemWidth/2);
			int drawY =  (nCurrentHeight/2) + aPoint.y - (itemHeight/2);
			idK.setStartPoint(drawX, drawY);
			sensitiveAreas.put(new Rectangle(drawX, drawY, itemWidth, itemHeight), idK);
			rectsByDraw.put(idK, new Rectangle(drawX, drawY, itemWidth, itemHeight));
			idK.draw(screen);
		}
		if (redArea!= null) {
			screen.setColor(Color.red);
			screen.drawRect(redArea.x, redArea.y, redArea.width, redArea.height);
		}
		Graphics2D g2d = ((Graphics2D)screen);
		g2d.setPaint(Color.BLACK);
		int dkCount = 0;
		// HashSet iteration order is not fixed, so crossing lines may paint in any order.
		for (Shape s  : lineShapes) {
			//central line of the arrow		
			g2d.setPaint(new Color(52, 52, 52));
			// The cast holds because every line added to lineShapes is a Line2D.Double.
			Line2D.Double l = (Line2D.Double)s;
			Line2D.Double lineE = new Line2D.Double();
			Point p1 = new Point((int)l.getX1(), (int)l.getY1());
			Point p2 = new Point( (int)l.getX2(), (int)l.getY2());
			Rectangle sensitiveRectFor = getSensitiveRectFor(p1);
			Rectangle sensitiveRectFor2 = getSensitiveRectFor(p2);
			if (sensitiveRectFor2 != null){
				
			} else {
				Rectangle r = new Rectangle(p2.x, p2.y, 1, 1);
			}
			g2d.draw(s);
			
			//the arrow heads
			drawArrowHead((Graphics2D) screen, l, true); //arrow at the end point
			drawArrowHead((Graphics2D) screen, l, false);//arrow at the start point
		}
		// Restoring here keeps the margin shift from piling up across repaints.
		getPtStartPoint().y = nOriginalStartY;
		getPtStartPoint().x = nOriginalStartX;		
	}
	
	Point[] getRectAnchorPoints(Rectangle r) {
		// Returns the midpoints of the four sides in the order left, right, top, bottom, or null
		// for a null rectangle.
		if (r == null) return null;
		Point p[] = new Point[4];
		double centerX = r.getCenterX();
		double centerY = r.getCenterY();
		p[0] = new Point((int)r.getMinX(), (int)centerY); //left-center
		p[1] = new Point((int)r.getMaxX(), (int)centerY); //right-center
		p[2] = new Point((int)centerX, (int)r.getMinY()); //top-center
		p[3] = new Point((int)centerX, (int)r.getMaxY());//bottom-center
		return p;		
	}
	
	Point[] getClosestPointPair(Point[] pp1, Point[] pp2) {
		// Compares every anchor of the first array with every anchor of the second and keeps the
		// pair with the smallest rounded distance. The first combination seeds both minDistance
		// and the default selection, and only a strictly smaller distance replaces it, so ties
		// keep the earlier pair.
		if (pp1 == null || pp2 == null) return null;
		Point[] selectedPoints = new Point[2];
		selectedPoints[0] = pp1[0];
		selectedPoints[1] = pp2[0];
		int minDistance = -1;
		for (int i = 0; i < pp1.length; i++) {
			for (int j = 0; j < pp2.length; j++) {
				int currentDistance = getDistance(pp1[i], pp2[j]);
				if (minDistance < 0){
					minDistance  = currentDistance;
				}
				if (currentDistance < minDistance) {
					selectedPoints[0] = pp1[i];
					selectedPoints[1] = pp2[j];
					minDistance = currentDistance;
				}
			}
		}
		return selectedPoints;
	}

	int getDistance(Point p1, Point p2) {
		// Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5; truncation can make
		// nearly equal distances tie.
		return (int)Math.sqrt(Math.pow(p1.x - p2.x,2) + Math.pow(p1.y - p2.y,2) );
	}

	
	boolean rectsOverlap(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
		// Check if there is an overlap
		if (x2 > x + width) return false;
	    if (x2 + width2 < x) return false; 
	    if (y2 > y + height) return false; 
	    if (y2 + height2 < y) return false;
	    return true;
	}

	boolean canPlaceItems(int odJ, Vector obj) {		
		// Lays the items out around half-size odJ as draw does and returns false at the first pair
		// of consecutive items, in list order, whose rectangles overlap. Fewer than two items
		// always fit.
		boolean success = true;
		if (obj.size() < 2) return success;
		int x = odJ - applyLineLeading(getDrawObjects());		
		ArrayList<Point> centerPoints = associateDraw.getPoints(obj, x, true);
		ItemDraw idK = (ItemDraw)obj.elementAt(0);
		Point aPoint =  (Point)centerPoints.get(0);
		int itemHeight = idK.getDrawAreaHeight();
		int itemWidth = idK.getDrawAreaWidth();
		int drawX =  (x) + aPoint.x - (itemWidth/2);
		int drawY =  (x) + aPoint.y - (itemHeight/2);
		Rectangle r1 = new Rectangle(drawX, drawY, itemWidth, itemHeight);
		for (int i = 1; i< obj.size(); i++) {
			idK = (ItemDraw)obj.elementAt(i);
			aPoint =  (Point)centerPoints.get(i);
			itemHeight = idK.getDrawAreaHeight();
			itemWidth = idK.getDrawAreaWidth();
			drawX =  (x) + aPoint.x - (itemWidth/2);
			drawY =  (x) + aPoint.y - (itemHeight/2);
			Rectangle r2 = new Rectangle(drawX, drawY, itemWidth, itemHeight);
			if (!rectsOverlap(r1.x, r1.y, r1.width, r1.height, r2.x, r2.y, r2.width, r2.height)){
				// The rectangle just checked becomes the reference for the next item.
				r1 = r2;
			} else {
				success = false;
				break;
			}
		}
		return success;
	}

    protected int unlink() {

        // Hanging indent for choice paragraphs: indentLevels unit widths, or one unit when
        // indentLevels is zero or less; 3 levels of width 12 give 36.
        int nFirst = ( indentLevels > 0 ? indentLevels * getUnitWidth() :
        getUnitWidth() );

        return nFirst;
    }
	
	private int getTotalItemSize() {
		// Sums each item's larger side: items of 40x20 and 30x50 give 40 + 50 = 90, and
		// getDrawAreaHeight starts its search at half of that.
		int total = 0;
		
		int tempMax=0;
		int tempMin=0;
		ItemDrawArea item = null;
		for (int i = 0; i < getDrawObjects().size(); i++) {
			item =(ItemDrawArea)getDrawObjects().get(i);
			total += Math.max(item.getDrawAreaHeight(), item.getDrawAreaWidth());	
		}
		return total;
	}
	
	@Override
	public int getDrawAreaHeight() {
		// Starts the half-size at half the total item size and grows it by 10 until canPlaceItems
		// finds no overlap, then returns twice it. If items never fit, the loop stops after 1002
		// steps, so the half-size reaches at most total/2 + 10020. The search reruns on every
		// height or width query.
		int x = getTotalItemSize() / 2;
		int maxTryCount = 0; //also we will limit the effort to one thousand
		while(!canPlaceItems(x, getDrawObjects())) {
			x += 10;
			if (maxTryCount++ > 1000) break;
		}
		
		return 2 * x;
	}
	
	@Override
	public int getDrawAreaWidth() {
		// Width equals height, so the area is always square.
		return getDrawAreaHeight();
	}
	
	public int getMaxAscent() {
		return 0;
	}
	
	public int getMaxDescent() {
		return 0;
	}

	public boolean isInSensitivePoint(Point aPoint) {
		// Linear search over the rectangles from the latest draw; true when any contains the
		// point.
		boolean sensitive = false;
		if (sensitiveAreas != null) {
			for (Iterator i = sensitiveAreas.keySet().iterator(); i.hasNext(); ) {
				Rectangle rK = (Rectangle)i.next();
				if (rK.contains(aPoint)) {
					sensitive = true;
					System.err.println("======in sensitive area \t");
					break;
				}
			}
		}
		return sensitive;
	}
	
	public Rectangle getSensitiveRectFor(Point currentPoint) {
		// Returns the first rectangle containing the point, or null; with overlapping rectangles
		// the winner depends on HashMap iteration order.
		Rectangle rect = null;
		if (sensitiveAreas != null) {
			for (Iterator i = sensitiveAreas.keySet().iterator(); i.hasNext(); ) {
				Rectangle rK = (Rectangle)i.next();
				if (rK.contains(currentPoint)) {
					rect = rK;
					break;
				}
			}
		}
		return rect;		
	}
	
	public void setRedArea(Rectangle area) {
		redArea = area;
	}
	
	public void processLine(MouseEvent e) {					
		// Press step: on a mapped item, remembers its choice as pendingChoice and starts a
		// zero-length line at the press point, added to lineShapes so it paints while dragged. A
		// press outside every item leaves pendingLine null, so drag ignores it and release has
		// nothing to keep.
		Rectangle wngK = getSensitiveRectFor(e.getPoint());
		if (wngK == null) return;
		ItemDraw activeItem = getActiveItemfor(wngK);
		if (activeItem != null) {
			pendingChoice = getChoiceFor(activeItem);				
			pendingLine = new Line2D.Double(e.getPoint(), e.getPoint());
			lineShapes.add(pendingLine);
		}
	}
	
	public void deselect(MouseEvent e) {
		// Removes every line with an end inside the pressed item, then the pairs involving that
		// item's choice; in single-selection mode all pairs are cleared instead.
		Rectangle wngK = getSensitiveRectFor(e.getPoint());
		Line2D.Double matchedLine = null;
		ArrayList<Line2D.Double> matchedLines = new ArrayList<Line2D.Double>();
		if (wngK == null) return;
		ItemDraw activeItem = getActiveItemfor(wngK);
		if (activeItem != null) {
			// Any line with an end inside the pressed item matches; when several match, every
			// one found is removed.
			for (Line2D.Double lineShape: (HashSet<Line2D.Double>) (HashSet) lineShapes) {
				if (wngK.contains(lineShape.getP1()) || wngK.contains(lineShape.getP2())) {
					matchedLine = (Line2D.Double)lineShape;
					matchedLines.add(matchedLine);
					System.err.println("Clearing ...............");
				}
			}
			// Pairs change only when at least one line matched the pressed item.
			if (matchedLine !=null) {
				lineShapes.removeAll(matchedLines);
				System.err.println("Clearing - Remoing from the shapes..............." + lineShapes.size());
				//update related data structure
				
				if (responseHandler.isSingleSelection()) {
					pairs.clear();
				} else {
					// The index steps back after a removal so the element that moves into the
					// removed slot is still checked.
					for (int i = 0 ; i < pairs.size(); i++) {
						AssociatePair apk = pairs.get(i);
						AssociateChoice choice1 = apk.getPoint1();
						AssociateChoice choice2 = apk.getPoint2();
						AssociateChoice removedChoice = getChoiceFor(activeItem);
						if (choice1.equals(removedChoice) || choice2.equals(removedChoice)) {
							pairs.remove(apk);
							i--;
						}
					}
				}				
			}
		} 
	}
	
	public ItemDraw getActiveItemfor(Rectangle r) {
		// Looks the draw object up by rectangle value; a miss prints a stack trace for diagnosis
		// and returns null.
		ItemDraw dK = sensitiveAreas.get(r);
		if (dK == null) {
			Exception ex=new Exception();
			ex.printStackTrace();
		}
		return dK;
	}

	
	public void updateSelelctedListFromResponse(AssociateChoice c1, AssociateChoice c2) {
		// Records a pair from a stored response unless both choices are equal, then draws its line
		// between the closest side midpoints of the two items. The line step runs whether or not
		// the pair was added, and it only adds a line when both rectangles exist from an earlier
		// draw; before any draw the pair is recorded with no line.
		AssociatePair pair = new AssociatePair(c1, c2);
		if (c1 != null && c1.equals(c2)) {
			System.err.println("ERROR -- Pairs cannot be the same ");
		} else {
			pairs.add(new AssociatePair(c1, c2));
		}
		Rectangle[] rects = findRectsFor(c1, c2);
		
		if (rects[0] == null || rects[1] == null) return;
		Point[] rap1 = getRectAnchorPoints(rects[0]);
		Point[] rap2 = getRectAnchorPoints(rects[1]);
		// For two items side by side, the right-centre of the left item and the left-centre of the
		// right item come out closest.
		Point[] pairPoints = getClosestPointPair(rap1, rap2);
		if (pairPoints == null || pairPoints[0] == null || pairPoints[1] == null) return;
		Line2D.Double l2d = new Line2D.Double(pairPoints[0], pairPoints[1]);
		lineShapes.add(l2d);
	}
	
	private Rectangle[] findRectsFor(AssociateChoice ac1, AssociateChoice ac2) {
		// Matches choices by numeric id rather than equals, scanning every mapped draw object;
		// slot 0 holds the first choice's rectangle and slot 1 the second's. A slot stays null
		// when no draw object matches or it has not been drawn; if several draw objects map to one
		// choice, the last iterated wins.
		Rectangle[] rects = new Rectangle[2];
		if (choicesByDraw == null && choicesByDraw.size() < 1) {
			return rects;
		}
		for (Iterator it = choicesByDraw.keySet().iterator(); it.hasNext();) {
			ItemDraw idk = (ItemDraw)it.next();
			AssociateChoice cdK = choicesByDraw.get(idk);
			if (ac1 != null && cdK != null && cdK.getNumericId() == ac1.getNumericId()) {
				rects[0] = rectsByDraw.get(idk);
			}
			if (ac2 != null && cdK != null && cdK.getNumericId() == ac2.getNumericId()) {
				rects[1] = rectsByDraw.get(idk);
			}
		}	
		return rects;
	}

	
	public AssociateChoice getChoiceFor(ItemDraw activeItem) {
		// Returns the choice mapped to the draw object, or null when it came from a non-choice
		// instruction.
		AssociateChoice c = null;
		if (choicesByDraw == null && choicesByDraw.size() < 1) {
			return c;
		}
		c = choicesByDraw.get(activeItem);
		return c;
	}
	
	private void drawArrowHead(Graphics2D g2d, Line2D.Double l2d,  boolean toEnd) {
		// Works on a copy of the Graphics so the transform change stays out of the caller's
		// context. The triangle tip points along +y, so rotating by the line angle minus 90
		// degrees points it along the line at the end, and plus 90 degrees points it backwards at
		// the start; a left-to-right horizontal line has angle 0, and -90 degrees turns the tip
		// from +y to +x.
		Graphics2D g_2d = (Graphics2D) g2d.create();
		AffineTransform at = g_2d.getTransform();
		double angle = Math.atan2(l2d.y2 - l2d.y1, l2d.x2 - l2d.x1);
		if (toEnd) {	
			at.translate(l2d.x2, l2d.y2);
			at.rotate(angle - Math.PI / 2d);
		} else {
			at.translate(l2d.x1, l2d.y1);
			at.rotate(angle + Math.PI / 2d);
		}
		g_2d.setTransform(at);
		g_2d.fill(arrowHead);
		g_2d.dispose();
	}
	

	/*on release may be valid*/
	public void processLineOnRelease(MouseEvent e) {
		// Release step: on an item with a pending line and choice, forms a pair from pendingChoice
		// to the released item's choice. In single-selection mode a new pair is accepted only
		// while none exists; otherwise the dragged line is removed. pendingLine is cleared at the
		// end so the next press starts fresh.
		dragging = false;
		Rectangle wnK = getSensitiveRectFor(e.getPoint());
		if (wnK != null && pendingLine != null && pendingChoice != null) {
			ItemDraw activeItem = getActiveItemfor(wnK);
			AssociateChoice c = getChoiceFor(activeItem);
			AssociatePair pair = new AssociatePair(pendingChoice, c);
			if (responseHandler.isSingleSelection()) {
				if (pairs == null || pairs.size() >= 1) {
					lineShapes.remove(pendingLine);
				} else {
					updateSelection(c, pair);
				}				
			} else {
				updateSelection(c, pair);
			}
			pendingChoice = null;
		} else {
			// A release outside every item, or without a line started on an item, drops the
			// line being dragged.
			lineShapes.remove(pendingLine);
			pendingChoice = null;
		}
		pendingLine = null;
	}
	
	private void updateSelection(AssociateChoice c, AssociatePair pair) {
		// Drops the line when it ends on its own start item or its pair is already recorded;
		// otherwise keeps the line and records the pair.
		if (pendingChoice != null && pendingChoice.equals(c)) {
			lineShapes.remove(pendingLine);
		} else {
			if (pairs.contains(pair)) lineShapes.remove(pendingLine);
			else pairs.add(pair);
		}
	}
	
	public void clear(){
		// Drops pairs, lines and any line in progress; rectangles and choice mappings are kept for
		// the next draw.
		pairs.clear();
		lineShapes.clear();
		lineShapes.clear();
		pendingChoice = null;
		pendingLine = null;
		pairs.clear();
	}
	
	public void processLineOnDrag(MouseEvent e) {	
		// Moves only the end of the pending line to the mouse, keeping the press point as its
		// start. pendingLine is the same object held in lineShapes, so the next draw paints the
		// updated line.
		dragging = true;
		if (pendingLine != null) {
			Line2D nLine = (Line2D)pendingLine;
			nLine.setLine(nLine.getP1(), e.getPoint());
		}
	}
	
	private BaseRespHandler getRootResponseHandler() {
		BaseRespHandler rh = getRootDrawArea().getResponseHandler();
		return rh;
	}

	@Override
	public void responseChanged(ItemResponse response) {	
	}
	
	public void setScoringResponse(AssociateChoice f, AssociateChoice t) {
		// Same path as a stored response: records the pair and draws its line.
		updateSelelctedListFromResponse(f,t);
	}
	

    //*************************************************************************
    // Sub-instruction handler
    //*************************************************************************
    public void executeSubInstructions(Vector instTaskList,
        InstructionBase parentInstruction) throws DisplayException
    {
        // Turns each sub-instruction into a child draw object. Text and special-text entries are
        // gathered into one shared TextDraw created on first need, while paragraph, graphic and
        // code entries each get their own child. Text, special-text, graphic and code children are
        // mapped to the parent when it is an AssociateChoice; other codes go to
        // executeSubInstruction and set hasOtherInstructions.
        if(instTaskList == null) {
        	return;
        }

        ItemDraw drawArea = null;

        TextData textData;
        TextDraw textDraw = null;
        CodeDraw codeDraw;
        GraphicDraw graphicDraw;
        BoxDraw innerBoxDraw = null;

        int nCurrentX = getnAvailableWidth() - getLeftMargin() - getRightMargin();
        
        for( Iterator i = instTaskList.iterator(); i.hasNext(); ) {
            InstructionBase instDraw =
                (InstructionBase)i.next();

            switch( instDraw.getInstructionTask() ) {
                // -----------------------------------------------------------------
                // Text data - use TextDraw.
                // -----------------------------------------------------------------
                case 1008:
                case 1026:
                case 1111:
                case 1116:
                	
                    textData = (TextData)instDraw;

                    // ---------------------------------------------------------------------
                    // Only process non-empty string.
                    // ---------------------------------------------------------------------
                    if( textData.getString() == null
                        || textData.getString().length() == 0 )
                    {
                        break;
                    }

                    // Each text piece becomes its own TextDraw nested in the shared textDraw, so
                    // all text from one call forms a single child of this box.
                    TextDraw aTemp = new TextDraw();
                    if (textDraw == null) {
                    	textDraw = new TextDraw();
                    	textDraw.setParentDrawArea(this);
                    	textDraw.setParentPanel(getParentPane());
                    	getDrawObjects().add(textDraw);
                    }
                    
                    aTemp.setInstruction(instDraw);
                    textDraw.addDrawObject(aTemp);
                    //map the draw to its choice
    				if(parentInstruction instanceof AssociateChoice) {
    					// Later text pieces map the same shared textDraw again, simply overwriting
    					// its entry.
    					choicesByDraw.put(textDraw, (AssociateChoice)parentInstruction);
    				}                
                    break;
                    
                    
                case 1037:
                case 1038:
					// Special text is executed on its own, then nested in the shared textDraw like
					// plain text.
					SpecialTextDraw specialTextDraw = new SpecialTextDraw();
                    specialTextDraw.setParentDrawArea(this);
                    specialTextDraw.setParentPanel(getParentPane());
                    specialTextDraw.executeInstruction(instDraw);
                    if (textDraw == null) {
                    	textDraw = new TextDraw();
                    	textDraw.setParentDrawArea(this);
                    	textDraw.setParentPanel(getParentPane());
                    	getDrawObjects().add(textDraw);
                    }
                    textDraw.addDrawObject(specialTextDraw);
                    //map the draw to its choice
    				if(parentInstruction instanceof AssociateChoice) {
    					choicesByDraw.put(textDraw, (AssociateChoice)parentInstruction);
    				}
                    // also handed to the generic sub-instruction handler
                	hasOtherInstructions = true;
                    executeSubInstruction( instDraw );
                    break;                    

                // -----------------------------------------------------------------
                // Paragraph data - use ParagraphDraw.
                // -----------------------------------------------------------------
                case 1011:
                    // Its height comes from this box's getDrawAreaHeight, which runs the placement
                    // search over the children added so far.
                    drawArea = new ParagraphDraw( nCurrentX );

                    ((ParagraphDraw)drawArea).setParaHeight(getDrawAreaHeight());
                    ((ParagraphDraw)drawArea).
                        setChoiceParaHangingIndent( unlink() );

                    ((ParagraphDraw)drawArea).
                        setParaBaseLine( ((Choice)parentInstruction).
                        getBaseLine() );

                    drawArea.setParentDrawArea( this );
                    drawArea.setParentPanel( getParentPane() );
                    drawArea.executeInstruction( instDraw );
                    // Wrapped in its own BoxDraw, which is what this box lays out; that wrapper is
                    // not in choicesByDraw, so a press on it leaves pendingChoice null and the
                    // release drops the line.
                    innerBoxDraw = new BoxDraw( nCurrentX );
                    innerBoxDraw.setParentDrawArea( this );
                    innerBoxDraw.setParentPanel( getParentPane() );
                    innerBoxDraw.getDrawObjects().add( drawArea );
                    getDrawObjects().add( innerBoxDraw );
                    break;

                // -----------------------------------------------------------------
                // Graphic data - use GraphicDraw.
                // -----------------------------------------------------------------
                case 1096:
                    graphicDraw = new GraphicDraw( getnAvailableWidth() - getLeftMargin() - getRightMargin() );
                    graphicDraw.setParentPanel( getParentPane() );
                    graphicDraw.setParentDrawArea( this );
                    graphicDraw.executeInstruction( instDraw );
                    getDrawObjects().add( graphicDraw );
    				if(parentInstruction instanceof AssociateChoice) {
    					choicesByDraw.put(graphicDraw, (AssociateChoice)parentInstruction);
    				}
                    break;

                // -----------------------------------------------------------------
                // Code data - use CodeDraw.
                // -----------------------------------------------------------------
                case 1161:
                    codeDraw = new CodeDraw( nCurrentX );

                    // Like the paragraph case, the code height comes from this box's own placement
                    // search.
                    codeDraw.setCodeHeight( getDrawAreaHeight());

                    // The baseline is read from the code instruction itself, while the paragraph
                    // case reads it from the parent.
                    codeDraw.setCodeBaseline( ((Choice)instDraw).
                        getBaseLine() );

                    codeDraw.setParentDrawArea( this );
                    codeDraw.setParentPane( getParentPane() );
                    codeDraw.executeInstruction( instDraw );

                    getDrawObjects().add( codeDraw );
    				if(parentInstruction instanceof AssociateChoice) {
    					choicesByDraw.put(codeDraw, (AssociateChoice)parentInstruction);
    				}
                    break;

                default:
                	hasOtherInstructions = true;
                    executeSubInstruction( instDraw );
            }
            
        }
        if (textDraw!=null){
        	// Runs after the loop so the shared TextDraw builds its components once every piece
        	// has been added.
        	textDraw.addDrawObjectComponents();
        }
    }	

}
