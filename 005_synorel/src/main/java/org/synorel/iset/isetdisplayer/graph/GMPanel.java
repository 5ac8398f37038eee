/*
 * Swing panel that hosts a GMGraph drawing area, with a column of radio buttons (one per drawable
 * object, at most four), icon swatches and Undo and Start Over buttons beside it. Callers set
 * configuration through the setters and then call init, which checks the object count, builds the
 * per-object arrays, creates the graph, pushes axis settings into it once through configureGraph
 * and places every child at fixed pixel coordinates. Button clicks go through actionPerformed to
 * the graph. Mouse events on the graph can echo the current response into a label. responseChanged
 * compares each new response with a stored baseline and either forwards it to the parent's
 * response handler or clears the stored responses.
 */
package org.synorel.iset.isetdisplayer.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.CompositeCRRespHandler;
import org.synorel.iset.isetdisplayer.CompositeRespHandler;
import org.synorel.iset.isetdisplayer.GraphRespHandler;
import org.synorel.iset.isetdisplayer.ItemRespAreaDraw;
import org.synorel.iset.isetdisplayer.graph.button.icon.ShapeIcon;
import org.synorel.iset.isetdisplayer.graph.button.icon.ShapeIconFactory;
import org.synorel.isetviewer.tcs.InputArguments;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel listens both to its own buttons and to mouse presses on the embedded graph. With the
 * layout set to null in init, each child must be given an explicit location and size.
 */
public class GMPanel extends JPanel implements ActionListener, MouseListener {

	private static final long serialVersionUID = -5831388420683576464L;
	private static final Logger	logger	= LoggerFactory.getLogger(GMPanel.class);

	/**
	 * Upper bound of four, checked both here and in init. Sets the length of every per-object
	 * array that init allocates.
	 */
	private int maxNumObjects;
	
	public int getMaxNumObjects() {
		return maxNumObjects;
	}
	
	/**
	 * A value above 4 throws a plain Exception and keeps the previous value. Zero and negative
	 * values are accepted here and are rejected later by init.
	 */
	public void setMaxNumObjects(int maxNumObjects) throws Exception {
		if(maxNumObjects<=4){
			this.maxNumObjects = maxNumObjects;
		}else{
			throw new Exception("Number Of Objects Can not be greater than 4");
		}
	}

	/**
	 * Static, so it is shared by every GMPanel in the JVM. Once init widens it to 125 for a long
	 * label, panels built later start from 125 as well.
	 */
	private static int buttonWidth = 95;
	/**
	 * One index shared by getNextColor and getNextIcon. Its starting value of -1 means it must be
	 * advanced before either getter is used.
	 */
	private int currentColorIndex = -1;
	private String[] availableColors = {"Blue","Green","Red","Brown"};
	private String[] avaialbleIcons = {"Square","Circle","Triangle","Diamond"};
	
	
	/**
	 * Post-increment, so it returns the value from before the step: the first call returns -1 and
	 * leaves the index at 0.
	 */
	public int incrementCurrentColorIndex() {
		return currentColorIndex++;
	}
	
	
	/**
	 * Valid once the index has been advanced at least once. From index 4 upward it returns null.
	 */
	public String getNextColor(){
		if(currentColorIndex < availableColors.length){
			return availableColors[currentColorIndex];
		}else{
			return null;
		}
	}
	
	/**
	 * Uses the same index as getNextColor, so colour and icon pair by position: index 1 gives
	 * Green with Circle.
	 */
	public String getNextIcon(){
		if(currentColorIndex < avaialbleIcons.length){
			return avaialbleIcons[currentColorIndex];
		}else{
			return null;
		}
	}
	
	private String itemID	 	= "";
	private int	leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	/**
	 * Parallel arrays indexed by object number. Each must hold at least maxNumObjects entries when
	 * init runs, and the label entries must be non-null because init reads their length.
	 */
	private String[]	objLabel;
	private String[]	objType;
	private String[]	objColor;
	private String[]	objIcon;
	/**
	 * Boxed values that init unboxes for every object slot, so an entry below maxNumObjects must
	 * not be null. A true entry disables that object's radio button.
	 */
	private Boolean[]	objStaticStatus;
	private String[]	objButton; 
	private boolean[]	objReadonly;
	
	private boolean	 	graphReadonly;

	private boolean	 	hideButtons;
	/**
	 * On by default; init passes it to the graph unchanged.
	 */
	private boolean		snapToGrid = true;

	/**
	 * An x-axis count, space, font shape or font size of -1 is replaced by a default in
	 * configureGraph. The double settings use their own range checks instead.
	 */
	private int		xGridLinesCount;
	private int		xGridSpace;
	private String	xAxisTitle;
	private String	xAxisLabels;
	private double		xGridStep;
	private double		xGridMinimum;
	private int		xOriginOffset;
	private int		xAxisOffset;
	private boolean		xOriginCentered;
	private boolean		xAxisAutoNum;
	private boolean  xAxisTitleItalics;
	private String  xAxisFontName;
	private int 	xAxisFontShape;
	private int xAxisFontSize;
	private boolean	xAxisPositiveArrowhead;
	private boolean	xAxisNegativeArrowhead;
	private boolean	xTitleRightPosition;
	/**
	 * Defaults to true. Besides being passed to the graph, it moves the response label in init
	 * lower: six times the title font size instead of two.
	 */
	private boolean	xTitleLowerPosition = true;
	private double		xAxisStartLabel;

	private int 	yGridLinesCount;
	private int		yGridSpace;
	private String	yAxisTitle;
	private String	yAxisLabels;
	private double		yGridStep;
	private double		yGridMinimum;
	private int		yOriginOffset;
	private int		yAxisOffset;
	private boolean		yOriginCentered;
	private boolean		yAxisAutoNum;
	private boolean  yAxisTitleItalics;
	private String  yAxisFontName;
	private int 	yAxisFontShape;
	private int yAxisFontSize;
	private boolean	yAxisPositiveArrowhead;
	private boolean	yAxisNegativeArrowhead;
	private boolean	yTitleRightPosition;
	private boolean	yTitleLeftPosition;
	private double		yAxisStartLabel;



	private boolean	 	labelOnAxes;
	private boolean	 	rotateYAxisTitle;


	private boolean		readOnly;
	private String 	backgroundImage;
	
	/**
	 * When set, doStartOver reloads this response into the graph after wiping it.
	 */
	private String		szInitialResponse;
	
	/**
	 * Baseline for isAnswered: a response that matches it part by part counts as unanswered.
	 */
	private String initialResponseToCompareWithActualResponse;
	
	private String restoredResponse;
	
	/**
	 * init allocates one slot per object and sets each slot to null.
	 */
	private GMObject	gmObjs[];
	private ItemRespAreaDraw parent;

	/**
	 * init sets these flags. bIsUndoT and bIsSOvrT decide whether the Undo and Start Over buttons
	 * are added to the panel.
	 */
	private boolean	bIsLineT;
	private boolean	bIsCurvT;
	private boolean	bIsConnT;
	private boolean	bIsUndoT;
	private boolean	bIsSOvrT;
	private boolean	bIsEditT;
	private boolean	bIsAddPt;
	private boolean	bIsDelPt;

	private JButton	cbUndo;
	private JButton	cbSOvr;
	
	/**
	 * Shows the raw response after mouse events when show-error mode is on. Start Over empties it.
	 */
	private JLabel cbLabel;
	
	
	private boolean debugMode;

	/**
	 * Indexed by object number. A slot stays null when its type is null, its button is hidden, or
	 * hideButtons is set, so selectButton must not be called for such a slot.
	 */
	private JRadioButton[] radioButtons;
	
	private GMGraph graphComponent;
	
	/**
	 * Copied from the graph after configureGraph has run.
	 */
	private int gridWidth;
	private int gridHeight;
	private int buttonPanelTop;
	private int buttonPanelLeft;
	
	/**
	 * Computed at the end of init; any value set beforehand is overwritten.
	 */
	private int compactWidth;
	private int compactHeight;
	
	private String backgroundImgURL;
	
	private ButtonGroup objectGroup;
	
	/**
	 * The object made active by the last radio-button click. doUndo re-selects it; it starts at 0.
	 */
	private int selectedObjectNumber;
	/**
	 * Null for a single-part item. A non-null id routes responses through a per-part handler.
	 */
	private String partID;
	
	public String getInitialResponseToCompareWithActualResponse() {
		return initialResponseToCompareWithActualResponse;
	}

	
	public void setInitialResponseToCompareWithActualResponse(
			String initialResponseToCompareWithActualResponse) {
		this.initialResponseToCompareWithActualResponse = initialResponseToCompareWithActualResponse;
	}
	
	/**
	 * Picks the space closest to the middle of the label, used to wrap long button text. Example:
	 * for "Velocity of the car" (length 19) the pivot is 9. The last space before it is at 8
	 * (distance 1) and the first space from it is at 11 (distance 2), so it returns 8. A null
	 * label, or one without spaces, gives -1.
	 */
	private int findBreakIndex(String label){
		if(label==null){
			return -1;
		}
		int stringLength = label.length();
		int pivot = stringLength/2;
		String beforePivot = label.substring(0, pivot);
		int lastIndexPriorPivot = beforePivot.lastIndexOf(' ');
		int firstIndexAfterPivot =label.indexOf(' ',pivot);
		
		// A distance is meaningless when its index is -1. The first two branches handle those
		// cases before any distance is compared.
		int leadPivotDistance = pivot-lastIndexPriorPivot;
		int trailPivotDistance = firstIndexAfterPivot - pivot;
		
		int indexToBreak = -1;
		
		// Only a space after the pivot exists, so that one is used.
		if(lastIndexPriorPivot == -1 && firstIndexAfterPivot>-1){
			indexToBreak = firstIndexAfterPivot;
		}else if(firstIndexAfterPivot == -1 && lastIndexPriorPivot > -1){
			indexToBreak = lastIndexPriorPivot;
		}else if(trailPivotDistance > leadPivotDistance){
			indexToBreak = lastIndexPriorPivot;
		}else{
			indexToBreak = firstIndexAfterPivot;
		}
		
		logger.info("Choosen Index for " + label + " is " + indexToBreak);
		
		return indexToBreak;
		
	}
	
	public String getSzInitialResponse() {
		return szInitialResponse;
	}

	/**
	 * The value is logged before it is stored.
	 */
	public void setSzInitialResponse(String szInitialResponse) {
		logger.info("Setting szInitialResponse = " + szInitialResponse);
		this.szInitialResponse = szInitialResponse;
	}
	
	/**
	 * @return the restoredResponse
	 */
	public String getRestoredResponse() {
		return restoredResponse;
	}


	/**
	 * @param restoredResponse the restoredResponse to set
	 */
	public void setRestoredResponse(String restoredResponse) {
		this.restoredResponse = restoredResponse;
	}


	// --------------------------------------------------------------------------
	public void dump(String msg) {
		logger.info(msg);
	}

	/**
	 * Stores only the parent and the part id. All other settings arrive through the setters, and
	 * the user interface is not built until init.
	 */
	public GMPanel(ItemRespAreaDraw parent, String partId) {
		this.parent = parent;
		this.partID = partId;
	}

	public void addNotify() {
		super.addNotify();
	}
	
	/**
	 * <pre>
	 * 1)Validates the Interaction configuration entities viz. 
	 *   maxNumObjects,no of objects, labels for each object, type, color, icon
	 * 2)Create individual push button panel for each mapped interaction entities.
	 * 3)Creates the graph panel 
	 * 4) configure buttons and graph.</pre>
	 */
	public void init() throws GMException{	
		try
		{
			// Rejects a count below 1 with a fixed message and a count above 4 with message code
			// 9. Either error reaches the catch at the end, which shows a dialog and rethrows.
			if(this.getMaxNumObjects()<1){
				throw new GMException("set Number of objects to draw");
			}else if(this.getMaxNumObjects()>4){
				throw new GMException(GMException.getMessage(9));
			}
				// Keeps the caller's button settings, then reallocates the array to exactly
				// maxNumObjects entries. Missing trailing entries become null, which means the
				// button is shown.
				String[] givenButtons = objButton;
				objButton = new String[this.getMaxNumObjects()];
				objReadonly=new boolean[this.getMaxNumObjects()];
				gmObjs = new GMObject[this.getMaxNumObjects()];
				this.radioButtons = new JRadioButton[getMaxNumObjects()];
				
				
				for(int nObj = 0; nObj < this.getMaxNumObjects(); nObj++) {
					gmObjs[nObj] 	 = null;
					// Replaces any objReadonly array given through the setter with values unboxed
					// from objStaticStatus.
					objReadonly[nObj] = objStaticStatus[nObj];
					objButton[nObj]	 = (givenButtons != null && nObj < givenButtons.length) ? givenButtons[nObj] : null;
				}
				
				// The graph must exist and be listened to before configureGraph pushes settings
				// into it. The grid size is read only afterwards, because it depends on those
				// settings.
				this.graphComponent = new GMGraph(this);
				this.graphComponent.addMouseListener( this );
				configureGraph(); 

				gridWidth=graphComponent.getGridWidth();
				gridHeight=graphComponent.getGridHeight();
				
				
				
				
				// create buttons
				buttonPanelTop=this.topMargin+0; 
				// The button column starts where the graph's drawn width ends.
				buttonPanelLeft = graphComponent.getGraphWidth()+0;
				
				
				bIsUndoT = true;
				bIsSOvrT = true;
				bIsEditT = false;
				bIsAddPt = true;
				bIsDelPt = true;

				setBackground(Color.white);
				// With no layout manager, every component below is positioned by hand.
				setLayout(null);

				int btnTop = buttonPanelTop;
				
				objectGroup = new ButtonGroup();
				// Any label longer than 10 characters widens every button to 125 pixels, because
				// the field is shared by all rows.
				for (int i = 0;i< getMaxNumObjects();i++)
				{
					if(objLabel[i].length() > 10){
						buttonWidth = 125;
						break;
					}
				}
			
				for (int i = 0;i< getMaxNumObjects();i++)
				{
					// An object with a null type gets no button or icon row, and btnTop does not
					// advance for it.
					if(objType[i]==null){
						continue;
					}
					// type codes: Point 0, Line 1, Curve 2, PolyLine 3, PointSet 15
					int typeCode = -1; 
					if (objType[i].equalsIgnoreCase("Line")) {
						typeCode = 1;
					}else if(objType[i].equalsIgnoreCase("Curve")){
						typeCode = 2;
					} else if (objType[i].equalsIgnoreCase("PolyLine")) {
						typeCode = 3;
					} else if (objType[i].equalsIgnoreCase("Point")) {
						typeCode = 0;
					} else if (objType[i].equalsIgnoreCase("PointSet")) {
						typeCode = 15;
					} else {
						displayMsg(6);					
						return;
					}
					
					Color objColor = GMUtil.mapColor( this.objColor[i] );
				
				// The button is shown unless this object's setting is "Hide" (any case) or all
				// buttons are hidden.
				if(( objButton[i]==null || !objButton[i].equalsIgnoreCase( "Hide" ) ) && !hideButtons ){
					JRadioButton jrb=null;
					// long labels are split across two lines
					String labelForBtn=null;
					// Labels over 15 characters become two-line HTML. The space at the break index
					// begins the second line, so "Velocity of the car" splits into "Velocity" and
					// " of the car".
					if(objLabel[i].length()>15){
						String label = objLabel[i];
						// handle longer labels
						int breakIndex = findBreakIndex(label);
						if(breakIndex < 0){
							labelForBtn = label;
						}else{
							labelForBtn = "<html>" +label.substring(0, breakIndex)+"<br>"+
									label.substring(breakIndex, label.length())+"</html>";
						}
						
						logger.debug("html Label is "+label);
					}else{
						labelForBtn = objLabel[i];
					}
					jrb = new JRadioButton(labelForBtn);
					// Keeps the default font family and style but fixes the size at 11.
					jrb.setFont(new Font(jrb.getFont().getName(), jrb.getFont().getStyle(), 11));
					
					jrb.setBackground(Color.WHITE);
					// The first object starts selected; the ButtonGroup keeps at most one button
					// selected.
					if (i==0){
						jrb.setSelected(true);
					}
					jrb.setLocation(buttonPanelLeft, btnTop);
					jrb.setSize(buttonWidth, 35);
					// The command "Obj_" followed by the index, for example "Obj_2", is parsed
					// back into the index in actionPerformed.
					jrb.setActionCommand("Obj_"+Integer.toString(i));
					// Objects marked static cannot be chosen, although their row is still drawn.
					jrb.setEnabled(!objStaticStatus[i]);
					objectGroup.add(jrb);
					jrb.addActionListener(this);
					this.add(jrb);
					radioButtons[i] = jrb;
					
					
					// The swatch sits to the right of the button in the object's colour. Points
					// are drawn without a line through the shape.
					ShapeIcon icon = ShapeIconFactory.getIcon(objIcon[i]);
					icon.setColor(objColor);
					if(typeCode == 0){
						icon.setDrawLineThrough(false);
					}
					JLabel pointerLabel = new JLabel(icon);
					pointerLabel.setLocation(buttonPanelLeft+buttonWidth, btnTop);
					pointerLabel.setSize(icon.getIconWidth()+60, 35);
					this.add(pointerLabel);
					// Each visible row takes 45 pixels: a 35-pixel control plus a 10-pixel gap.
					btnTop += 45;
					
				}
				}

				// Errors from the graph are shown to the user but not rethrown, so init carries on
				// building the panel.
				try {
					graphComponent.setGraphObjects(objLabel,objType,objColor,objIcon,objReadonly);
				} catch (GMException ge) {
					displayMsg(ge.getMessage());
				}

				if(!hideButtons){
					// Undo button 
					btnTop += 10; // move down a bit - we have now finished the object list	
					cbUndo = new JButton("Undo");
					cbUndo.setLocation(buttonPanelLeft,btnTop);
					cbUndo.setSize(buttonWidth, 35);
					// Both command buttons are disabled when the whole graph is read-only.
					cbUndo.setEnabled(!graphReadonly);
					cbUndo.setActionCommand("cbUndo");
					cbUndo.addActionListener(this);
					if(bIsUndoT)
						this.add(cbUndo);
					cbUndo.validate();
					btnTop += 45; // move down a bit	
	
					// start over button
					cbSOvr = new JButton("Start Over");
					cbSOvr.setLocation(buttonPanelLeft,btnTop);
					cbSOvr.setSize(buttonWidth, 35);
					cbSOvr.setEnabled(!graphReadonly);
					cbSOvr.setActionCommand("cbSOvr");
					cbSOvr.addActionListener(this);
					if(bIsSOvrT)
						this.add(cbSOvr);
				}
				int cbTop = 0;
				// Example: with topMargin 10, gridHeight 400 and a 12-point title, the label top
				// is 10+400+72 = 482 with the title below the grid, or 10+400+24 = 434 otherwise.
				if(xTitleLowerPosition  ){
					cbTop = topMargin + gridHeight + (graphComponent.getxTitleFontSize() * 6);
				}else{
					cbTop = topMargin + gridHeight + (graphComponent.getxTitleFontSize() * 2);
				}
				
				cbLabel = new JLabel();
				cbLabel.setLocation(leftMargin,cbTop);
				// Uses the panel's width at this moment. getWidth returns 0 before the panel has
				// been sized.
				cbLabel.setSize((getWidth()-(leftMargin)), 35);
				this.add(cbLabel);
								
				// The graph gets the full panel height and the width minus one button column. When
				// buttons are hidden it gets the full width.
				int diffWidth = hideButtons ? 0 :buttonWidth;
				graphComponent.setSize(getSize().width - diffWidth, getSize().height );
				this.add(graphComponent);

				// The compact width covers the graph plus two button widths. Example: graph width
				// 420 and button width 95 give 610. The height adds two title-font heights and 35
				// pixels to the margin and grid height.
				compactWidth = buttonPanelLeft + buttonWidth + buttonWidth;
				compactHeight = topMargin + ((graphComponent.getxTitleFontSize()) * 2)+ gridHeight + 35;
				
				// Makes object 0 active, matching the preselected first radio button.
				doObject(0, false); //init to first object
				graphComponent.setCurrentObj(0);
		}
		catch(GMException gme)
		{
			// Only GMException is caught. It is shown in a dialog and then rethrown to the caller.
			JOptionPane.showMessageDialog(this,gme.getMessage(),"Error Message",JOptionPane.ERROR_MESSAGE);
			throw gme;
		}
	}
	

	
	/**
	 * Returns a new array of {name, type, description} rows on each call. The rows are text only;
	 * nothing in this class reads them.
	 */
	public String[][] getParameterInfo() {
		String[][] info = 
		{
		{"XAxisTitleItalics",	"Boolean",	"true changes the X Title font to italics. The default is false and is regular font"},
		{"YAxisTitleItalics",	"Boolean",	"true changes the Y Title font to italics. The default is false and is regular font"},
		{"XAxisFontName",	"String",	"Sets the name of X title fonts"},
		{"YAxisFontName",	"String",	"Sets the name of the Y title fonts"},
		{"XAxisFontShape",	"Integer",	"Sets the shape of the X title fonts"},
		{"YAxisFontShape",	"Integer",	"Sets the shape of the Y title fonts"},
		{"XAxisFontSize",	"Integer",	"Sets the size of the X title fonts"},
		{"YAxisFontSize",	"Integer",	"Sets the size of the Y title fonts"},
		{"XAxispositiveArrowhead",	"Boolean",	"Draws the arrowhead for the positive x-axis"},
		{"YAxispositiveArrowhead",	"Boolean",	"Draws the arrowhead for the positive y-axis"},
		{"XAxisNegativeArrowhead",	"Boolean",	"Draws the arrowhead for the negative x-axis"},
		{"YAxisNegativeArrowhead",	"Boolean",	"Draws the arrowhead for the negative y-axis"},
		{"XTitleRightPosition",	"Boolean",	"Draws the x title on the right hand side of the graph"},
		{"XTitleLowerPosition",	"Boolean",	"Draws the x title on the lower part of the graph"},
		{"YTitleTopPosition",	"Boolean",	"Draws the y title on the upper part of the graph"},
		{"YTitleLeftPosition",	"Boolean",	"Draws the y title on the left hand side of the graph rotated -90 degrees"},
		{"ItemID",			"String",	"Accession number of this item"},
		{"LeftMargin",		"Integer",	"Number of pixels to use for padding on left side of graph" },
		{"RightMargin",		"Integer",	"Number of pixels to use for padding on right side of graph" },
		{"TopMargin",		"Integer",	"Number of pixels to use for padding on top side of graph" },
		{"NumXGridlines",	"Integer",	"Number of (vertical) grid lines to render along the X axis" },
		{"NumYGridlines",	"Integer",	"Number of (horizontal) grid lines to render along the Y axis" },
		{"XGridSpace",		"Integer",	"Number of pixels between X grid lines" },
		{"YGridSpace",		"Integer",	"Number of pixels between Y grid lines" },
		{"XAxisTitle",		"String",	"Title to be drawn under the X Axis" },
		{"YAxisTitle",		"String",	"Title to be drawn under the Y Axis" },
		{"XAxisLabels",		"String",	"A \"~\" separated list of labels, one for each of the grid lines on the X axis" },
		{"YAxisLabels",		"String",	"A \"~\" separated list of labels, one for each of the grid lines on the Y axis" },
		
		{"XGridStep",		"Number",	"The increment along the X axis represented by each grid line. " },
		{"YGridStep",		"Number",	"The increment along the Y axis represented by each grid line. " },
		{"XGridMinimum",		"Number",	"The minimum value on the X axis used to interpret response. Only needed if zero is not included on the X axis." },
		{"YGridMinimum",		"Number",	"The minimum value on the Y axis used to interpret response. Only needed if zero is not included on the Y axis." },
		{"XOriginOffset",		"Integer",	"The grid line number, offset from the left, to darken to represent the X Axis" },
		{"YOriginOffset",		"Integer",	"The grid line number, offset from the left, to darken to represent the Y Axis" },
		{"XOriginCentered",		"Boolean",	"Indicates if the middle grid line should be darkened to represent the X Axis" },
		{"YOriginCentered",		"Boolean",	"Indicates if the middle grid line should be darkened to represent the Y Axis" },
		{"XAxisOffset",		"Integer",	"Synonym for XOriginOffset" },
		{"YAxisOffset",		"Integer",	"Synonym for YOriginOffset" },
		{"XAxisStartLabel",		"Double",	"Value to use for the leftmost label on the X axis" },
		{"YAxisStartLabel",		"Double",	"Value to use for the bottom label on the Y axis" },
		{"XAxisCentered",	"Boolean",	"Synonym for XOriginCentered" },
		{"YAxisCentered",	"Boolean",	"Synonym for YOriginCentered" },
		{"XAxisAutoNum",	"Boolean",	"Indicates that labels should be automatically generated for the X axis. Requires XGridStep and either XOriginOffset or XOriginCentered" },
		{"YAxisAutoNum",	"Boolean",	"Indicates that labels should be automatically generated for the Y axis. Requires YGridStep and either YOriginOffset or YOriginCentered" },
		{"LabelsOnAxes",		"Boolean",	"Indicates whether labels should be next to the darkened axis lines or on the edges of the graph" },
		{"RotateYAxisTitle",	"Boolean",	"Indicates whether the title of the Y axis should be rendered vertically" },
		{"Readonly",			"Boolean",	"Indicates whether the graph should be readonly." },
		{"InitialResponse",		"String",	"An initial response value to load into the graph." },
		{"BackgroundImage",		"String",	"The URL for a image to place behind the grid." },
		{"SnapToGrid",			"Boolean",	"Indicates whether points should snap to grid coordinates." },
		{"HideButtons",			"Boolean",	"Indicates whether all buttons should be hidden in the editor." },
		
		{"Obj1Label",		"String",	""},
		{"Obj1Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj1Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj1Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj1Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj1Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},	
		{"Obj2Label",		"String",	""},
		{"Obj2Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj2Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj2Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj2Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj2Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj3Label",		"String",	""},
		{"Obj3Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj3Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj3Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj3Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj3Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj4Label",		"String",	""},
		{"Obj4Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj4Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj4Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj4Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj4Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj5Label",		"String",	""},
		{"Obj5Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj5Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj5Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj5Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj5Readonly", 	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj6Label",		"String",	""},
		{"Obj6Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj6Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj6Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj6Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj6Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj7Label",		"String",	""},
		{"Obj7Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj7Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj7Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj7Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj7Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj8Label",		"String",	""},
		{"Obj8Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj8Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj8Icon",		"String",	"One of Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj8Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj8Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		{"Obj9Label",		"String",	""},
		{"Obj9Type",		"String",	"One of Line, Curve, PolyLine or Point"},
		{"Obj9Color",		"String",	"One of Red, Green, Blue, Yellow, Black, Orange, Pink, Purple, Brown"},
		{"Obj9Icon",		"String",	"One of field Circle, Circle, Square, Diamond, Triangle, OpenCircle, OpenSquare, OpenDiamond, OpenTriangle"},
		{"Obj9Button",		"String",	"One of Show,Hide. Default is Show."},
		{"Obj9Readonly",	"Boolean",	"Whether the object is readonly. Default is false."},
		 };
		return info;
	}

	/**
	 * <pre>
	 * configure the Graph properties such as drawing and decoration properties
	 * </pre>
	 */
	private void configureGraph()
	{
		try
		{
			graphComponent.setItemID(itemID);
			graphComponent.setMargins(topMargin,bottomMargin,leftMargin,rightMargin);			
			// Defaults apply only to sentinel values. A count, space or font setting of -1 becomes
			// 21, 20, 4 or 12; a step of 0 or less becomes 1.0; a negative minimum becomes
			// Double.MAX_VALUE; a negative origin offset falls back to the axis offset, then to
			// -1. A field never set stays 0 and is passed through as 0.
			graphComponent.setInfo(
					xGridLinesCount!=-1 ? xGridLinesCount : 21,
					xGridSpace!=-1 ? xGridSpace : 20, 
					xAxisTitle!=null  ? xAxisTitle: "", 
					xAxisLabels!=null ? xAxisLabels : "",  
					xGridStep>0.0d ? xGridStep : 1.0, 
					xGridMinimum>= 0.0d ? xGridMinimum : Double.MAX_VALUE, 
					xOriginOffset>=0 ? xOriginOffset : (xAxisOffset>=0 ? xAxisOffset : -1), 
					xOriginCentered, 
					xAxisAutoNum,
					xAxisTitleItalics,
					xAxisFontName !=null && !"".equalsIgnoreCase(xAxisFontName)?xAxisFontName:"SansSerif",
					xAxisFontShape!=-1?xAxisFontShape:4,
						xAxisFontSize!=-1?xAxisFontSize:12,
					xAxisPositiveArrowhead,
					xAxisNegativeArrowhead,
					xTitleRightPosition,
					xTitleLowerPosition,
					xAxisStartLabel,
					yGridLinesCount!=-1 ? yGridLinesCount : 21,
					yGridSpace!=-1 ? yGridSpace : 20, 
					yAxisTitle!=null  ? yAxisTitle: "", 
					yAxisLabels!=null ? yAxisLabels : "",  
					yGridStep>0.0d ? yGridStep : 1.0, 
					yGridMinimum>= 0.0d ? yGridMinimum : Double.MAX_VALUE, 
					yOriginOffset>=0 ? yOriginOffset : (yAxisOffset>=0 ? yAxisOffset : -1), 
					yOriginCentered, 
					yAxisAutoNum,
					yAxisTitleItalics,
					yAxisFontName !=null && !"".equalsIgnoreCase(yAxisFontName)?yAxisFontName:"SansSerif",
					yAxisFontShape!=-1?yAxisFontShape:4,
						yAxisFontSize!=-1?yAxisFontSize:12,
					yAxisPositiveArrowhead,
					yAxisNegativeArrowhead,
					yTitleRightPosition,
					yTitleLeftPosition,
					rotateYAxisTitle,
					yAxisStartLabel
			);
			
			graphComponent.setLabelsOnAxes(labelOnAxes);
			graphComponent.setRotateYAxisTitle(rotateYAxisTitle);
			graphComponent.setGraphReadonly(graphReadonly);
			// The graph's background comes from backgroundImgURL.
			graphComponent.setBackgroundImage(backgroundImgURL);
			graphComponent.setSnapToGrid(snapToGrid);

		}
		catch (GMException gme)
		{
			// Configuration errors are shown but swallowed, so init continues with whatever
			// settings the graph accepted.
			displayMsg(gme.getMessage());
		}
	}

	// ----------------------------------------------------------------------------------------------
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseClicked(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	/**
	 * A modal dialog parented to the nearest top-level frame, so it blocks until the user closes
	 * it.
	 */
	private void showMessage(String inMessage) {
		Frame parentFrame = GMUtil.getTopLevelParent(this);
		javax.swing.JOptionPane.showMessageDialog(parentFrame, inMessage);

	}

	/**
	 * Offers Yes and No with No as the default. Only the first option, Yes, returns true; closing
	 * the dialog gives -1 and so false.
	 */
	private boolean confirm(String inMessage) {
		Frame parentFrame = GMUtil.getTopLevelParent(this);
		Object options[] = { "Yes","No" };
		int answer = javax.swing.JOptionPane.showOptionDialog(parentFrame,
				inMessage,
				"Confirmation",
				javax.swing.JOptionPane.YES_NO_CANCEL_OPTION,
				javax.swing.JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		return answer==0;
	}

	// --------------------------------------------------------------------------
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * 
	 * <pre>
	 * Event listener for the Button objects.For different scenarios it set and unset the button.
	 * Undo : undo the objects, start over e.t.c.</pre>
	 * @param evt object of the type ActionEvent.
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		// An "Obj_" command selects and activates that object. It does not return, but it cannot
		// match the later comparisons. "cbGRes" prints the graph response to standard output.
		String cmd = evt.getActionCommand();
		if (cmd.indexOf("Obj_")==0){
			int n=Integer.parseInt(cmd.substring(4));
			selectButton(n);
			doObject(n,false);
		}

		if ("cbUndo".equals(cmd))
		{
			doUndo();
			return;
		} else if ("cbSOvr".equals(cmd)) {
			doStartOver();
			return;
		} else if ("cbGRes".equals(cmd))
		{
			System.out.println(graphComponent.getResponse());
			return;			
		} 
	}

	// ----------------------------------------------------------------------------------------------
	public boolean displayMsg(int n)
	{
		String msg = "";
		if (n==0)
		{
			return false;
		}

		showMessage(GMException.getMessage(n));


		return true;
	}

	// ----------------------------------------------------------------------------------------------
	public boolean displayMsg(String s)
	{
		showMessage(s);
		return true;
	}

	/**
	 * Records the choice for doUndo before selecting the button. n must index a slot that actually
	 * holds a button.
	 */
	protected void selectButton(int n){
		this.selectedObjectNumber = n;
		radioButtons[n].setSelected(true);
	}
	
	protected void unselectButton(int n){
		radioButtons[n].setSelected(false);
	}


	// ----------------------------------------------------------------------------------------------
	public void doObject ( int n, boolean bSo)
	{
		graphComponent.doObject( n, bSo );
	}

	// ----------------------------------------------------------------------------------------------
	public void doUndo()
	{
		graphComponent.doUndo();
		selectButton(selectedObjectNumber);
		doObject(selectedObjectNumber,true);
	}

	// ----------------------------------------------------------------------------------------------
	public void doStartOver()
	{
		if( confirm( "Are you sure you want to start over? This cannot be undone." ) ) {
			cbLabel.setText("");
			graphComponent.startOver();
			if(szInitialResponse!=null){
				setResponse(szInitialResponse);
			}
			
			this.clearReponse();
			selectButton(0);//switch to the initial object
			doObject(0, false); //init to first object
			graphComponent.setCurrentObj(0);
			// Forces a new layout and a redraw after the graph's contents have been replaced.
			invalidate();
			validate();
			repaint();
		}
	}

	// ----------------------------------------------------------------------------------------------
	public String getResponse()
	{
		return graphComponent.getResponse();
	}
	

	// ----------------------------------------------------------------------------------------------
	public void setResponse(String sResponse) throws IllegalArgumentException
	{
		logger.info(" *****~~~~~~*****  Setting response back to graphcomponent\t"+sResponse);
			graphComponent.setResponse(sResponse);
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public String[] getObjLabel() {
		return objLabel;
	}

	public void setObjLabel(String[] objLabel) {
		this.objLabel = objLabel;
	}

	public String[] getObjType() {
		return objType;
	}

	public void setObjType(String[] objType) {
		this.objType = objType;
	}

	public String[] getObjColor() {
		return objColor;
	}

	public void setObjColor(String[] objColor) {
		this.objColor = objColor;
	}

	public String[] getObjIcon() {
		return objIcon;
	}

	public void setObjIcon(String[] objIcon) {
		this.objIcon = objIcon;
	}

	public Boolean[] getObjStaticStatus() {
		return objStaticStatus;
	}

	public void setObjStaticStatus(Boolean[] objStaticStatus) {
		this.objStaticStatus = objStaticStatus;
	}

	public String[] getObjButton() {
		return objButton;
	}

	public void setObjButton(String[] objButton) {
		this.objButton = objButton;
	}

	public boolean[] getObjReadonly() {
		return objReadonly;
	}

	/**
	 * Any array set here is replaced inside init by values copied from objStaticStatus.
	 */
	public void setObjReadonly(boolean[] objReadonly) {
		this.objReadonly = objReadonly;
	}

	public boolean isGraphReadonly() {
		return graphReadonly;
	}

	public void setGraphReadonly(boolean graphReadonly) {
		this.graphReadonly = graphReadonly;
	}

	public boolean isHideButtons() {
		return hideButtons;
	}

	public void setHideButtons(boolean hideButtons) {
		this.hideButtons = hideButtons;
	}

	public boolean isSnapToGrid() {
		return snapToGrid;
	}

	public void setSnapToGrid(boolean snapToGrid) {
		this.snapToGrid = snapToGrid;
	}

	public int getxGridLinesCount() {
		return xGridLinesCount;
	}

	/**
	 * Like the other axis setters, this only takes effect if called before init, which copies all
	 * values into the graph once through configureGraph.
	 */
	public void setxGridLinesCount(int xGridLinesCount) {
		this.xGridLinesCount = xGridLinesCount;
	}

	public int getxGridSpace() {
		return xGridSpace;
	}

	public void setxGridSpace(int xGridSpace) {
		this.xGridSpace = xGridSpace;
	}

	public String getxAxisTitle() {
		return xAxisTitle;
	}

	public void setxAxisTitle(String xAxisTitle) {
		this.xAxisTitle = xAxisTitle;
	}

	public String getxAxisLabels() {
		return xAxisLabels;
	}

	public void setxAxisLabels(String xAxisLabels) {
		this.xAxisLabels = xAxisLabels;
	}

	public double getxGridStep() {
		return xGridStep;
	}

	public void setxGridStep(double xGridStep) {
		this.xGridStep = xGridStep;
	}

	public double getxGridMinimum() {
		return xGridMinimum;
	}

	public void setxGridMinimum(double xGridMinimum) {
		this.xGridMinimum = xGridMinimum;
	}

	public int getxOriginOffset() {
		return xOriginOffset;
	}

	/**
	 * A negative value makes configureGraph use the x axis offset instead.
	 */
	public void setxOriginOffset(int xOriginOffset) {
		this.xOriginOffset = xOriginOffset;
	}

	public boolean isxOriginCentered() {
		return xOriginCentered;
	}

	public void setxOriginCentered(boolean xOriginCentered) {
		this.xOriginCentered = xOriginCentered;
	}

	public boolean isxAxisAutoNum() {
		return xAxisAutoNum;
	}

	public void setxAxisAutoNum(boolean xAxisAutoNum) {
		this.xAxisAutoNum = xAxisAutoNum;
	}

	public boolean isxAxisTitleItalics() {
		return xAxisTitleItalics;
	}

	public void setxAxisTitleItalics(boolean xAxisTitleItalics) {
		this.xAxisTitleItalics = xAxisTitleItalics;
	}

	public String getxAxisFontName() {
		return xAxisFontName;
	}

	public void setxAxisFontName(String xAxisFontName) {
		this.xAxisFontName = xAxisFontName;
	}

	public int getxAxisFontShape() {
		return xAxisFontShape;
	}

	public void setxAxisFontShape(int xAxisFontShape) {
		this.xAxisFontShape = xAxisFontShape;
	}

	public int getxAxisFontSize() {
		return xAxisFontSize;
	}

	public void setxAxisFontSize(int xAxisFontSize) {
		this.xAxisFontSize = xAxisFontSize;
	}

	public boolean isxAxisPositiveArrowhead() {
		return xAxisPositiveArrowhead;
	}

	public void setxAxisPositiveArrowhead(boolean xAxisPositiveArrowhead) {
		this.xAxisPositiveArrowhead = xAxisPositiveArrowhead;
	}

	public boolean isxAxisNegativeArrowhead() {
		return xAxisNegativeArrowhead;
	}

	public void setxAxisNegativeArrowhead(boolean xAxisNegativeArrowhead) {
		this.xAxisNegativeArrowhead = xAxisNegativeArrowhead;
	}

	public boolean isxTitleRightPosition() {
		return xTitleRightPosition;
	}

	public void setxTitleRightPosition(boolean xTitleRightPosition) {
		this.xTitleRightPosition = xTitleRightPosition;
	}

	public boolean isxTitleLowerPosition() {
		return xTitleLowerPosition;
	}

	public void setxTitleLowerPosition(boolean xTitleLowerPosition) {
		this.xTitleLowerPosition = xTitleLowerPosition;
	}

	public double getxAxisStartLabel() {
		return xAxisStartLabel;
	}

	public void setxAxisStartLabel(double xAxisStartLabel) {
		this.xAxisStartLabel = xAxisStartLabel;
	}

	public int getyGridLinesCount() {
		return yGridLinesCount;
	}

	public void setyGridLinesCount(int yGridLinesCount) {
		this.yGridLinesCount = yGridLinesCount;
	}

	public int getyGridSpace() {
		return yGridSpace;
	}

	public void setyGridSpace(int yGridSpace) {
		this.yGridSpace = yGridSpace;
	}

	public String getyAxisTitle() {
		return yAxisTitle;
	}

	public void setyAxisTitle(String yAxisTitle) {
		this.yAxisTitle = yAxisTitle;
	}

	public String getyAxisLabels() {
		return yAxisLabels;
	}

	public void setyAxisLabels(String yAxisLabels) {
		this.yAxisLabels = yAxisLabels;
	}

	public double getyGridStep() {
		return yGridStep;
	}

	public void setyGridStep(double yGridStep) {
		this.yGridStep = yGridStep;
	}

	public double getyGridMinimum() {
		return yGridMinimum;
	}

	public void setyGridMinimum(double yGridMinimum) {
		this.yGridMinimum = yGridMinimum;
	}

	public int getyOriginOffset() {
		return yOriginOffset;
	}

	public void setyOriginOffset(int yOriginOffset) {
		this.yOriginOffset = yOriginOffset;
	}

	public boolean isyOriginCentered() {
		return yOriginCentered;
	}

	public void setyOriginCentered(boolean yOriginCentered) {
		this.yOriginCentered = yOriginCentered;
	}

	public boolean isyAxisAutoNum() {
		return yAxisAutoNum;
	}

	public void setyAxisAutoNum(boolean yAxisAutoNum) {
		this.yAxisAutoNum = yAxisAutoNum;
	}

	public boolean isyAxisTitleItalics() {
		return yAxisTitleItalics;
	}

	public void setyAxisTitleItalics(boolean yAxisTitleItalics) {
		this.yAxisTitleItalics = yAxisTitleItalics;
	}

	public String getyAxisFontName() {
		return yAxisFontName;
	}

	public void setyAxisFontName(String yAxisFontName) {
		this.yAxisFontName = yAxisFontName;
	}

	public int getyAxisFontShape() {
		return yAxisFontShape;
	}

	public void setyAxisFontShape(int yAxisFontShape) {
		this.yAxisFontShape = yAxisFontShape;
	}

	public int getyAxisFontSize() {
		return yAxisFontSize;
	}

	public void setyAxisFontSize(int yAxisFontSize) {
		this.yAxisFontSize = yAxisFontSize;
	}

	public boolean isyAxisPositiveArrowhead() {
		return yAxisPositiveArrowhead;
	}

	public void setyAxisPositiveArrowhead(boolean yAxisPositiveArrowhead) {
		this.yAxisPositiveArrowhead = yAxisPositiveArrowhead;
	}

	public boolean isyAxisNegativeArrowhead() {
		return yAxisNegativeArrowhead;
	}

	public void setyAxisNegativeArrowhead(boolean yAxisNegativeArrowhead) {
		this.yAxisNegativeArrowhead = yAxisNegativeArrowhead;
	}

	public boolean isyTitleRightPosition() {
		return yTitleRightPosition;
	}

	public void setyTitleRightPosition(boolean yTitleRightPosition) {
		this.yTitleRightPosition = yTitleRightPosition;
	}

	public boolean isyTitleLeftPosition() {
		return yTitleLeftPosition;
	}

	public void setyTitleLeftPosition(boolean yTitleLeftPosition) {
		this.yTitleLeftPosition = yTitleLeftPosition;
	}

	public double getyAxisStartLabel() {
		return yAxisStartLabel;
	}

	public void setyAxisStartLabel(double yAxisStartLabel) {
		this.yAxisStartLabel = yAxisStartLabel;
	}

	public boolean isLabelOnAxes() {
		return labelOnAxes;
	}

	public void setLabelOnAxes(boolean labelOnAxes) {
		this.labelOnAxes = labelOnAxes;
	}

	public boolean isRotateYAxisTitle() {
		return rotateYAxisTitle;
	}

	public void setRotateYAxisTitle(boolean rotateYAxisTitle) {
		this.rotateYAxisTitle = rotateYAxisTitle;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Separate from graphReadonly. Only graphReadonly is passed to the graph and controls the
	 * command buttons.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Stored only; the graph's background is taken from backgroundImgURL.
	 */
	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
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

	public String getBackgroundImgURL() {
		return backgroundImgURL;
	}

	public void setBackgroundImgURL(String backgroundImgURL) {
		this.backgroundImgURL = backgroundImgURL;
	}

	public int getxAxisOffset() {
		return xAxisOffset;
	}

	public void setxAxisOffset(int xAxisOffset) {
		this.xAxisOffset = xAxisOffset;
	}

	public int getyAxisOffset() {
		return yAxisOffset;
	}

	public void setyAxisOffset(int yAxisOffset) {
		this.yAxisOffset = yAxisOffset;
	}

	public int getCompactWidth() {
		return compactWidth;
	}

	/**
	 * Overwritten at the end of init.
	 */
	public void setCompactWidth(int compactWidth) {
		this.compactWidth = compactWidth;
	}

	public int getCompactHeight() {
		return compactHeight;
	}

	public void setCompactHeight(int compactHeight) {
		this.compactHeight = compactHeight;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}


	/**
	 * The response is read on every press. It is shown only when the InputArguments singleton
	 * enables show-error mode and the text is longer than 3 characters; otherwise the label is
	 * left blank.
	 */
	public void mousePressed(MouseEvent e) {
		String szResponse =  this.graphComponent.getResponse();
		if(InputArguments.getInstance().isShowError()){
			cbLabel.setText("");
			if(szResponse.length()>3){
				cbLabel.setText(szResponse);
				cbLabel.setToolTipText(szResponse);
				logger.info(szResponse);
			}
		}
	}

	/**
	 * @param actualResponse the graph response to be sent to the response handler
	 * @param sPartResponse the part response to be restored later
	 */
	public void responseChanged(String actualResponse, String sPartResponse) {
		logger.info(" *****~~~~~~*****  in GMPAENL.responseChanged \t");
		if(parent!=null){
			if(isAnswered(actualResponse)){
				logger.info("Answered.");
				logger.info(" *****~~~~~~*****  in GMPAENL.responseChanged \t"+actualResponse+"::"+sPartResponse);
				
				if(partID==null){
					parent.getRootDrawArea().getResponseHandler().userResponseChanged(actualResponse);
					
				}else{
					parent.getRootDrawArea().getResponseHandler().userResponseChanged(actualResponse,partID,0);
				}	
			
				BaseRespHandler handler = getResponseHandler(); 
				logger.info(" GMPANEL---------------->responseChanged"+"\t"+handler.getClass().getName());
				if(handler instanceof GraphRespHandler){
					((GraphRespHandler)handler).setResponseToBeRestored(sPartResponse);
				}
	
			}else{
				this.clearReponse();
				logger.info("not Answered. Cleared the Response.");
			}
		}
	}
	
	/**
	 * Counts as answered when there is no baseline and the response has parts, when the part
	 * counts differ, or when any part differs ignoring case. A null actual response gives false. A
	 * second pass can then override the result per object. Example: with types Point and Line,
	 * "(1,2);(5,6)" against the baseline "(1,2);(3,4)" differs, but the Line part holds one point,
	 * so the result is false.
	 */
	private boolean isAnswered(String actualResponse){
		
		boolean answered = false;
		String[] initialResponseArray = splitResponse(this.initialResponseToCompareWithActualResponse,';');
		String[] actualResponseArray = splitResponse(actualResponse,';');
		if(initialResponseArray == null && (actualResponseArray !=null && actualResponseArray.length > 0)){
			logger.info( "GMPanel: intialResponseArray == null && actualResponseArray !=null && actualResponseArray.length>0");
			answered = true;
		}else if(initialResponseArray != null && actualResponseArray != null && initialResponseArray.length != actualResponseArray.length ){
			logger.info( "GMPanel: intialResponseArray.length != actualResponseArray.length");
			answered = true;
		}else if(initialResponseArray != null && actualResponseArray != null && initialResponseArray.length == actualResponseArray.length ){
			logger.info( "GMPanel: intialResponseArray.length == actualResponseArray.length" );
			for(int i = 0 ; i < initialResponseArray.length ; i++){
				if(!initialResponseArray[i].equalsIgnoreCase(actualResponseArray[i])){
					logger.info("GMPanel: "+initialResponseArray[i] + " != "+actualResponseArray[i]);
					answered = true;
					break;
				}
			}
		}else{
			return false;
		}
		if(answered){
			logger.info(" Sending all the Graph *****~~~~~~***** responses");
			// check each object's point count against its type
			for(int i = 0 ; i < actualResponseArray.length ; i++){
				int openBracketCount = this.countChar(actualResponseArray[i],'(');
				int closeBracketCount = this.countChar(actualResponseArray[i],')');
				
				if(openBracketCount == closeBracketCount) {
					// A non-empty Point part without exactly one bracket pair ends the check early
					// as answered.
					if (objType[i].equalsIgnoreCase("Point")) {
						if (!actualResponseArray[i].trim().isEmpty()
								&& openBracketCount != 1) {
							return answered;
						}
					} else if (objType[i].equalsIgnoreCase("Line")) {
						// Effectively a non-empty part with exactly one bracket pair, which means
						// a Line with only one point, so the result is false.
						if (openBracketCount != 2
								&& !actualResponseArray[i].trim().isEmpty()
								&& openBracketCount == 1) {
							return false;
						}
					} else if (objType[i].equalsIgnoreCase("PolyLine")) {
						// A PolyLine part with no bracket pairs ends the check early as answered.
						if (openBracketCount <= 0) {
							return answered;
						}
					} else if (!objType[i].equalsIgnoreCase("Curve") && !objType[i].equalsIgnoreCase("PointSet")) {
						return false;
					}
				}
			}
			return answered;
		}
		return false;
	}
	
	/**
	 * Searches again from the position after each hit, so "(1,2)(3,4)" counts 2 open brackets. str
	 * must not be null.
	 */
	private int countChar(String str, char charToFind) {
		int count = 0;
		int Idx = 0;
		while( ( Idx = str.indexOf( charToFind, Idx  ) ) != -1) {
			Idx++;
		    count++;
		}
		return count;
	}


	/**
	 * Strips one surrounding pair of square brackets, then splits on semicolons, so
	 * "[(1,2);(3,4)]" gives two parts. The brackets are stripped only when the first ']' is the
	 * last character. A null input, or one made only of semicolons, gives null.
	 */
	private String[] splitResponse(String response, char delimiter){
		
		if(response!= null){
			StringBuilder sb = new StringBuilder(response);
			if(sb.indexOf("[")==0 && sb.indexOf("]")==sb.length()-1){
				sb =new StringBuilder( sb.substring(1, sb.length()-1 ));
			}
			String[] parts = sb.toString().split(";");
			if(parts!=null && parts.length>0){
				return parts;
			}
		}
		
		return null;
	}
	
	/**
	 * Clears every response held by the root handler, not only this part's. Without a parent it
	 * does nothing.
	 */
	public void clearReponse() {
		if(parent!=null){
			logger.info("Clearing response...");
			parent.getRootDrawArea().getResponseHandler().clearResponses();
		}
	}

	/**
	 * Same display logic as mousePressed.
	 */
	public void mouseDragged(MouseEvent arg0) {
		String szResponse =  this.graphComponent.getResponse();
		if(InputArguments.getInstance().isShowError()){
			cbLabel.setText("");
			if(szResponse.length()>3){
				cbLabel.setText(szResponse);
				cbLabel.setToolTipText(szResponse);
				logger.info(szResponse);
			}
		}
		
	}

	public void mouseReleased(MouseEvent ev) {
		String szResponse =  this.graphComponent.getResponse();
		if(InputArguments.getInstance().isShowError()){
			cbLabel.setText("");
			if(szResponse.length()>3){
				cbLabel.setText(szResponse);
				cbLabel.setToolTipText(szResponse);
				logger.info(szResponse);
			}
		}
		
	}

	/**
	 * For a part inside a composite handler it returns that part's own handler. Otherwise it
	 * returns the root handler. parent must not be null.
	 */
	private BaseRespHandler getResponseHandler() {
		
	
		if(partID!=null){
			if(parent.getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler){
				return ((CompositeRespHandler)parent.getRootDrawArea().getResponseHandler()).getPartRespHandler(partID);
			}else if(parent.getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler){
				return ((CompositeCRRespHandler)parent.getRootDrawArea().getResponseHandler()).getPartRespHandler(partID);
			}else{
				return parent.getRootDrawArea().getResponseHandler();
			}
		}else{
			return parent.getRootDrawArea().getResponseHandler();
		}
	}
	
	
}
