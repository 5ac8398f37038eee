package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 *
 * @see GridChoiceData
 * @see GridChoiceCellData
 */
public class TargetPositionData extends GridChoiceCell {
	
	/**
	 * Identifier of the source this cell is paired with; it is compared in equals, so two cells
	 * that differ only in source are not equal.
	 */
	private int nSourceID;
	private Color origForeColor;
        private Color origBackColor;   		
        private Color foreColor;
        private Color backColor;        
        private int nHangingIndent = 0;
	private Vector targetPoints;
	
	/** 
	 * Constructor of TargetPositionData to initialize GridChoiceCell constructor and its attributes
	 * @see GridChoiceCell 
	 */
	public TargetPositionData (int nTask, Vector vData, Color foreColor, Color backColor,
		      		ItemFont itemFont, boolean bBackColorTransparent, int nBorderType,
				int nBorderWidth, Color borderColor, int nVerticalAlignment, int nHorizontalAlignment,
                                float topSpacingPoints , float bottomSpacingPoints , float rightSpacingPoints , float leftSpacingPoints ,
                                boolean innerLineSpacing, boolean innerPointSpacing, boolean outerLineSpacing, boolean outerPointSpacing, 
                              float  innerTopLineSpacing, float innerBottomLineSpacing,  int outerHrzRightPointSpacing , int  outerHrzLeftPointSpacing ,
                                int leftSelectedColumn, int rightSelectedColumn, int recommendedWidth, int topSelectedRow,    int bottomSelectedRow,
                                boolean singleSelectType, boolean rendersAsVerticalList , boolean customMenuCellHeight ,boolean fitContent, 
                                Color highlightForeColor, Color  highlightBackColor,   int sourceRefID, int hangingIndent, 
                                String bookmark, Vector targetPts ) {
		
		super( nTask, vData, foreColor, backColor, itemFont, bBackColorTransparent, nBorderType,
				nBorderWidth, borderColor, nVerticalAlignment, nHorizontalAlignment,
                                topSpacingPoints , bottomSpacingPoints, rightSpacingPoints ,leftSpacingPoints ,
                                innerLineSpacing, innerPointSpacing, outerLineSpacing, outerPointSpacing, 
                                innerTopLineSpacing, innerBottomLineSpacing, outerHrzRightPointSpacing, outerHrzLeftPointSpacing,
                                leftSelectedColumn, rightSelectedColumn, recommendedWidth, topSelectedRow , bottomSelectedRow,
                                singleSelectType, rendersAsVerticalList , customMenuCellHeight , fitContent,
                                highlightForeColor, highlightBackColor , bookmark );

		this.nSourceID = sourceRefID;
		// The constructor colors are kept apart from the current colors so restoreCellAttributes
		// can return to them; foreColor and backColor stay null until updateCellAttributes or
		// restoreCellAttributes is called.
		this.origForeColor = foreColor;
		this.origBackColor = backColor;           
		this.nHangingIndent = hangingIndent;        
                // The caller's Vector is stored as given, so later changes the caller makes to it
                // show through getTargetPoints.
                this.targetPoints = targetPts;

	}//end of constructor()
	
	/**
	 * Gets the source reference ID for the associated <CODE>GridChoiceCellData</CODE> object
	 * 	@return An integer value representing the source reference ID
	 * @see GridChoiceCellData
	 */
	public int getSourceID() {
		return nSourceID;
	}

	/**
	 * Sets a cell's rendered attributes as changed in the preview pane
	 */
	public void updateCellAttributes (Color foreColor, Color backColor) {
		// Only this class's own foreColor and backColor change; the colors passed to the
		// superclass at construction are left as they were.
		this.foreColor = foreColor;
		this.backColor = backColor;
	}//end of updateCellAttributes()

	/**
	 * Restores a cell's rendered attributes to their original state before a response was processed
	 */
	public void restoreCellAttributes () {
		// Restoring takes the references captured at construction, so after this call the current
		// and original colors compare equal in equals.
		this.foreColor = this.origForeColor;
		this.backColor = this.origBackColor;
	}//end of restoreCellAttributes()

	/**
	 * Gets the vector of <CODE>Point</CODE> objects representing the target location for this
	 *  target position cell's associated source
	 *	@return The vector of <CODE>Point</CODE> objects representing the target location for the 
	 *          target position
	 */
	public Vector getTargetPoints () {
		// Returns the stored Vector itself, so callers that change it change this cell's target
		// points.
		return targetPoints;
	}
	
	/**
	*  Evaluates if this object equals another by recursively evaluating super class membership
	* and attribute values
	*/
	public boolean equals(Object obj) {

		if (this == obj) { return true; }

		if (!(obj instanceof TargetPositionData)) { return false; }
		// The superclass check runs first, so grid cell attributes must match before the source ID
		// and colors are compared.
		if (!super.equals(obj)) { return false; }

		TargetPositionData targetData = (TargetPositionData)obj;
		if (this.nSourceID != targetData.nSourceID) { return false; }
		// Current and original colors are compared null-safely, so two cells match only when both
		// have the same color or both have null.
		if (this.backColor != null ? !this.backColor.equals(targetData.backColor) : targetData.backColor != null) { return false; }
		if (this.foreColor != null ? !this.foreColor.equals(targetData.foreColor) : targetData.foreColor != null) { return false; }
		if (this.origBackColor != null ?
                         !this.origBackColor.equals(targetData.origBackColor) : targetData.origBackColor != null) { return false; }
		if (this.origForeColor != null ?
                        !this.origForeColor.equals(targetData.origForeColor) : targetData.origForeColor != null ) { return false; }

		// The target points and the hanging indent are not compared, so cells that differ only in
		// those still count as equal.
		return true;
	}	
	
	/**
	* Hashes the attributes of this object for insertion
	*/
	public int hashCode() {
		// The hash rests on toString, so equal objects hash alike only if toString reflects no
		// field that equals ignores.
		return toString().hashCode();
	}
       
	/**
	 * Gets the hanging indent value for the two target positions preview
	 *	@return Number of hanging indent to be used for rendering the target position on the main preview pane
	 */
	public int getHangingIndent() {
		return nHangingIndent;
	}
}//end of class TargetPositionData
