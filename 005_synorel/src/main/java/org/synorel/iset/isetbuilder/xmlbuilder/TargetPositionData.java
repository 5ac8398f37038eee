/*
 * Represents one target cell in a grid of choices, built from item nodes and backed by an instruct
 * model. The node-reading constructors save the node's cursor state, build a CellModel from it and
 * restore the state. The group-node constructor then runs updateData, which walks the data
 * children and adds child target data and graphics as item data. Foreground and background colours
 * read from the box model are cached, so that restoreCellAttributes can reapply them after
 * updateCellAttributes changes the model. Most getters check whether a ClozeTargetAreaModel or a
 * CellModel is installed and read the value from it. They fall back to a fixed constant, the
 * parent or the superclass when the model or the needed part is missing.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.Vector;

public class TargetPositionData extends GridChoiceCell {

	/**
	 * Private and only read by getTimeDisplayType; nothing in this class assigns it after
	 * initialisation.
	 */
	private int timeDisplayType = 100; //default value
	/**
	 * Handed out as the same Vector by getTargetPoints, so callers share and can change this list.
	 */
	private Vector targetPoints = new Vector();
	private int sourceId;
	private boolean preselected;
	/**
	 * spaceValue, spaceType and spaceFlag are written only by updateSpaceAttributes.
	 */
	private int spaceValue;
	/**
	 * Starts at 17001; updateSpaceAttributes can only move it to 17006, and nothing here sets it
	 * back.
	 */
	private int spaceType = 17001;
	private boolean spaceFlag;
	private boolean allowFlagOne = true;
	private boolean allowFlagTwo = true;
	/**
	 * foreColor and backColor are the colours cached from the box model, which
	 * restoreCellAttributes reapplies.
	 */
	private Color foreColor;
	private Color backColor;

	/**
	 * Installs no model, so the getters return their defaults until updateCellAttributes creates
	 * an empty CellModel.
	 */
	public TargetPositionData(XmlInstructionBase parent, int pSelf){
		setInstructionTask(pSelf);
		setParent(parent);
	}

	/**
	 * Only the superclass copy runs, so the fields declared here keep their initial values, such
	 * as preselected false and null cached colours.
	 */
	public TargetPositionData(TargetPositionData copy) throws Exception {
		super(copy);
	}

	/**
	 * The push and pop around building the model return the node's cursor to where the caller left
	 * it before the cached colours are read.
	 */
	public TargetPositionData(XmlInstructionBase parent, ItemNode data,
			int pSelf) throws Exception {
		setInstructionTask(pSelf);
		setParent(parent);
		data.pushState();
		InstructModel iModel = new CellModel(data);
		setInstructModel(iModel);
		data.popState();
		if (((CellModel) getInstructModel()).getBoxModel() != null) {
			foreColor = ((CellModel) getInstructModel()).getBoxModel().getForeColor();
		}
		if (((CellModel) getInstructModel()).getBoxModel() != null) {
			backColor = ((CellModel) getInstructModel()).getBoxModel().getBackColor();
		}

	}
/**
 * Uses the fixed task 1155 and builds the model from grpData rather than data; updateData runs
 * while grpData's state is still pushed, so its position is restored afterwards.
 */
public TargetPositionData(XmlInstructionBase parent, ItemNode data, ItemNode grpData)
throws Exception {
setParent(parent);
setInstructionTask(1155);
grpData.pushState();
InstructModel iModel = new CellModel(grpData);
setInstructModel(iModel);
updateData(data, grpData);
grpData.popState();
}
	/**
	 * Walks only the direct children of data, plus one level below 2121 nodes. Both nodes' states
	 * are pushed at the start and popped at the end, so the caller's cursors are unchanged on a
	 * normal return.
	 */
	public void updateData(ItemNode data, ItemNode grpData) throws Exception {
		grpData.pushState();
		data.pushState();
		XmlInstructionBase aInstructionData;
		boolean bOK = data.setToChild();
		while (bOK) {
			switch (data.getTagType()) {
			case 2826:
				// grpData is repositioned for each 2826 child; the move lasts until the final
				// popState, not just for this child.
				grpData.setCurrentTag("targetcellmodel");
				aInstructionData = new TargetPositionChildData(this, data,
						grpData);
				addItemData(aInstructionData);
				break;
			case 2121:
				// A 2121 node without children is skipped; this break leaves only the switch, so
				// the loop still advances to the next sibling.
				if (!data.getCurrentNode().hasChildNodes()) {
					break;
				}
				// The inner push and pop return data to the 2121 node after its children are
				// scanned, so setToNext continues among the outer siblings.
				data.pushState();
				bOK = data.setToChild();
				while (bOK) {
					switch (data.getTagType()) {
					case 4018:
						GraphicData aGraphicData = new GraphicData(this, data,
								grpData);
						// Graphics found under a 2121 node are marked as not in-line.
						aGraphicData.setIsInLine(false);
						addItemData(aGraphicData);
						break;
					default:
					}
					bOK = data.setToNext();
				}
				data.popState();
				break;
			default:
			}
			bOK = data.setToNext();
		}
		data.popState();
		grpData.popState();
		// Refreshes the cached colours, since updateData is public and may run again after
		// construction.
		if (getInstructModel() != null) {
			if (((CellModel) getInstructModel()).getBoxModel() != null) {
				foreColor = ((CellModel) getInstructModel()).getBoxModel().getForeColor();
			}
			if (((CellModel) getInstructModel()).getBoxModel() != null) {
				backColor = ((CellModel) getInstructModel()).getBoxModel().getBackColor();
			}
		}
	}

	public int getSourceID() {
		return sourceId;
	}

	// Returns whether the cell is preselected or not
	public boolean isPreselected() {
		return preselected;
	}

	public void setPreslected(boolean val) {
		preselected = val;
	}

	// Returns the color to be applied on cell while deselecting
	public Color getUnselectColor() {
		return null;
	}

	// Returns the color to be applied on cell while selecting
	public Color getSelectColor() {
		return null;
	}

	public int getIndicatorType() {
		return -1;
	}

	// Returns whether the cell is empty or not
	public boolean isEmpty() {
		if (getInstructModel() != null) {
			return true;
		}
		return false;
	}

	// Returns whether the shape of the cell is round or not
	public boolean isOval() {
		return false;
	}

	/**
	 * With no model, it installs an empty CellModel and clears the cached colours, so a later
	 * restoreCellAttributes passes nulls. The cast means an installed model of another type raises
	 * ClassCastException.
	 */
	public void updateCellAttributes(Color foreColor, Color backColor) {
		if (getInstructModel() == null) {
			setInstructModel(new CellModel());
			this.backColor = null;
			this.foreColor = null;
		}
		((CellModel) getInstructModel())
				.updateData(foreColor, backColor);
	}

	/**
	 * Reapplies the colours cached by the constructor or updateData, which are null after
	 * updateCellAttributes has run on a cell that had no model.
	 */
	public void restoreCellAttributes() {
		updateCellAttributes(foreColor, backColor);
	}

	public int getHorizontalAlignmentType() {
		// Falls back to 6001 when the model, the box model or its alignment is missing.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel()
						.getHorizontalAlignment() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getHorizontalAlignment().getAlignmentType();
		}
		return 6001;
	}

	public Character getAlignCharacter() {
		if ((getInstructModel() != null)
				&& (((CellModel) getInstructModel()).getBoxModel() != null)
				&& (((CellModel) getInstructModel()).getBoxModel()
						.getHorizontalAlignment() != null)) {
			return ((CellModel) getInstructModel()).getBoxModel()
					.getHorizontalAlignment().getAlignCharacter();
		}
		return null;
	}

	public int getIndent() {
		return 0;
	}

	public ItemFont getItemFont() {
		// Without a font in the box model it defers to the parent, so a parent must be set in that
		// case.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel().getItemFont() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getItemFont();
		}
		return getParent().getItemFont();
	}

	public int getBorderWidth() {
		// Falls back to width 1 when there is no model, box model or border.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel()
						.getBoxBorder() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getBoxBorder().getWidth();
		}
		return 1;
	}

	public int getBorderType() {
		// Falls back to border type 15001 under the same conditions as getBorderWidth.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel()
						.getBoxBorder() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getBoxBorder().getBorderType();
		}
		return 15001;
	}

	public Color getBorderColor() {
		// Returns the inherited DEFAULT_BACK_COLOR when there is no model, box model, border or
		// border colour.
		if (getInstructModel() != null) {
			BoxModel bm = ((BoxInstructModel) getInstructModel())
					.getBoxModel();
			if ((bm != null) && (bm.getBoxBorder() != null)
					&& (bm.getBoxBorder().getColor() != null)) {
				return bm.getBoxBorder()
						.getColor();
			}
		}
		return DEFAULT_BACK_COLOR;
	}
	/**
	 * Returns the response indicator type on target level
	 * if InstructModel is ClozeTargetAreaModel
	 * @return responseIndicatorType
	 */
	public int getResponseIndicatorType() {
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).getResponseIndicatorType();
			} else if(getInstructModel() instanceof CellModel) {
				// A plain CellModel always yields 13003; any other model type, or no model, yields
				// -1.
				return 13003;
			}
		}
		return -1;
	}
	/**
	 * Returns the minimum target cell width
	 * @return minimumTargetCellWidth
	 */
	public int getMinimumTargetCellWidth() {
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).getMinimumTargetCellWidth();
			} else if(getInstructModel() instanceof CellModel) {
				// A plain CellModel always yields 8.
				return 8;
			}
		}
		return -1;
	}

	public int getDeselectionClickType() {
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).getDeselectionClickType();
			} else if(getInstructModel() instanceof CellModel) {
				return ((CellModel)getInstructModel()).getDeselectionClickType();
			}
		}
		return -1;
	}

	public boolean istargetReplace() {
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).istargetReplace();
			} else if(getInstructModel() instanceof CellModel) {
				return ((CellModel)getInstructModel()).istargetReplace();
			}
		}
		return false;
	}

	@Override
	public Color getForeColor() {

		// A cloze model's colour is returned even if null, while a CellModel's colour is used only
		// when non-null; otherwise the superclass decides.
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).getForeColor();
			} else if((getInstructModel() instanceof CellModel) && (((CellModel)getInstructModel()).getBoxModel() != null)
					&& (((CellModel)getInstructModel()).getBoxModel().getForeColor() != null)) {
				return ((CellModel)getInstructModel()).getBoxModel().getForeColor();
			}
		}
		return super.getForeColor();
	}
	@Override
	public Color getBackColor() {

		// Same selection as getForeColor, applied to the background.
		if(getInstructModel() !=null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).getBackColor();
			} else if((getInstructModel() instanceof CellModel) && (((CellModel)getInstructModel()).getBoxModel() != null)
					&& (((CellModel)getInstructModel()).getBoxModel().getBackColor() != null)) {
				return ((CellModel)getInstructModel()).getBoxModel().getBackColor();
			}
		}
		return super.getBackColor();
	}

	public int getHangingIndent() {
		if ((getInstructModel() != null)
				&& (getInstructModel() instanceof CellModel)) {
			return ((CellModel)getInstructModel())
					.getHangingIndent();
		}
		return 0;
	}
	/**
	 * @return Returns the timeDisplayType.
	 */
	public int getTimeDisplayType() {
		return timeDisplayType;
	}

	public boolean isTargetDragAllowed() {
		if (getInstructModel() != null) {
			if(getInstructModel() instanceof ClozeTargetAreaModel) {
				return ((ClozeTargetAreaModel)getInstructModel()).isTargetDragAllowed();
			} else if(getInstructModel() instanceof CellModel) {
				return ((CellModel)getInstructModel()).isTargetDragAllowed();
			}
		}
		return true;
	}


	public int getTargetBorderWidth() {
		// CellModel is tested before ClozeTargetAreaModel; with no target border, or with a model
		// of neither type, the width defaults to 2.
		if (getInstructModel() != null) {

			if (getInstructModel() instanceof CellModel) {
				if(((CellModel)getInstructModel()).getTargetBorder() != null) {
					return ((CellModel)getInstructModel()).getTargetBorder().getWidth();
				}
			} else if (getInstructModel() instanceof ClozeTargetAreaModel) {
				if(((ClozeTargetAreaModel)getInstructModel()).getTargetBorder() != null) {
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getWidth();
				}
			}
		}
		return 2;
	}
	public int getTargetBorderType(){
		// Defaults to border type 15002 under the same conditions as getTargetBorderWidth.
		if (getInstructModel() != null) {

			if (getInstructModel() instanceof CellModel) {
				if(((CellModel)getInstructModel()).getTargetBorder() != null) {
					return ((CellModel)getInstructModel()).getTargetBorder().getBorderType();
				}
			} else if (getInstructModel() instanceof ClozeTargetAreaModel) {
				if(((ClozeTargetAreaModel)getInstructModel()).getTargetBorder() != null) {
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getBorderType();
				}
			}
		}
		return 15002;
	}

	public Color getTargetBorderColor() {
		// Defaults to Color.blue under the same conditions; a present border's colour is returned
		// even if null.
		if (getInstructModel() != null) {

			if (getInstructModel() instanceof CellModel) {
				if(((CellModel)getInstructModel()).getTargetBorder() != null) {
					return ((CellModel)getInstructModel()).getTargetBorder().getColor();
				}
			} else if (getInstructModel() instanceof ClozeTargetAreaModel) {
				if(((ClozeTargetAreaModel)getInstructModel()).getTargetBorder() != null) {
					return ((ClozeTargetAreaModel)getInstructModel()).getTargetBorder().getColor();
				}
			}
		}
		return Color.blue;
	}

	/**
	 * Each 2041 attribute starts a new start-focus state and adds it as a child. Each 2146
	 * attribute adds item refs to the latest one, so a 2041 must appear before any 2146, since aFS
	 * is null until then.
	 */
	public void updateFocusStart(ItemNode data, ItemNode grpData) throws Exception {
		ItemAttribute tAtt = null;
		data.setItemAttrib();
		tAtt = data.getFirstAttribute();
		FocusState aFS = null;
		while (tAtt != null) {
			switch (tAtt.getTagType()) {
			case 2041:
				aFS = new FocusState(true, tAtt.getStringValue());
				addItemData(aFS);
				break;
			case 2146:
				aFS.addItemRefs(tAtt.getStringValue());
				break;
			default:
			}
			tAtt = data.getNextAttribute();
		}
	}

	/**
	 * Each 2042 attribute adds its own end-focus state; the second node is not read.
	 */
	public void updateFocusEnd(ItemNode data, ItemNode grp) throws Exception {
		ItemAttribute tAtts = null;
		data.setItemAttrib();
		tAtts = data.getFirstAttribute();
		FocusState aFS = null;
		while (tAtts != null) {
			switch (tAtts.getTagType()) {
			case 2042:
				aFS = new FocusState(false, tAtts.getStringValue());
				addItemData(aFS);
				break;
			default:
			}
			tAtts = data.getNextAttribute();
		}
	}

	/**
	 * Exactly one FocusData is added per call, even when there are no attributes. The last 4041
	 * attribute decides the flag, and enable stays true when none is present.
	 */
	public void updateScrollControlMarker(ItemNode data, ItemNode grpData)
	throws Exception {
		FocusData aFocusData;
		ItemAttribute tAtts = null;
		data.setItemAttrib();
		tAtts = data.getFirstAttribute();
		boolean enable = true;
		while (tAtts != null) {
			switch (tAtts.getTagType()) {
			case 4041:
				if (tAtts.getValueTagType() == 4042) {
					enable = true;
				} else {
					enable = false;
				}
				break;
			default:
			}
			tAtts = data.getNextAttribute();
		}
		aFocusData = new FocusData(this, data, grpData, true, enable);
		addItemData(aFocusData);
	}

	/**
	 * spaceFlag is reset on every call, but spaceValue and spaceType keep their previous values
	 * when their attributes are absent. spaceType changes only when the 2691 value is 2692.
	 */
	public void updateSpaceAttributes(ItemNode data) {
		ItemAttribute tAtts = null;
		spaceFlag = false;
		data.setItemAttrib();
		tAtts = data.getFirstAttribute();
		while (tAtts != null) {
			switch (tAtts.getTagType()) {
			case 2690:
				spaceValue = tAtts.getIntValue();
				break;
			case 2691:
				if (tAtts.getValueTagType() == 2692) {
					spaceType = 17006;
				}
				break;
			case 2694:
				if (tAtts.getValueTagType() == 4004) {
					spaceFlag = true;
				} else {
					spaceFlag = false;
				}
				break;
			default:
			}
			tAtts = data.getNextAttribute();
		}
	}

	/**
	 * Attaches a footnote hyperlink near the latest text. For children [text task 1008, X task
	 * 1113], it goes to the text child. If the child before a trailing 1113 is not 1008, the
	 * hyperlink is not added anywhere. If the last child is TextData, it goes there; otherwise it
	 * goes to this cell.
	 */
	public void updateFootnote(ItemNode data, ItemNode grpData) throws Exception {
		HyperlinkData aHyperlinkData = new HyperlinkData(this, data,
				grpData, true);
		Vector childs = getInstructData();

		if ((childs.size() > 1)
				&& (((XmlInstructionBase)childs.get(childs.size() - 1)).getInstructionTask() ==
		 1113)) {
			XmlInstructionBase textChildInstruction = (XmlInstructionBase)childs.get(childs
					.size() - 2);
			if (textChildInstruction.getInstructionTask() == 1008) {
				textChildInstruction.addItemData(aHyperlinkData);
			}
		} else if ((childs.size() > 0)
				&& (childs.get(childs.size() - 1) instanceof TextData)) {
			((XmlInstructionBase)childs.get(childs.size() - 1)).addItemData(aHyperlinkData);
		} else {
			addItemData(aHyperlinkData);
		}
	}
	
	public Color getSourceShadeColor() {
		// Only a CellModel can supply a shade colour; every other case returns null.
		if (getInstructModel() != null && (getInstructModel() instanceof CellModel)) {
			if(((CellModel)getInstructModel()).getSourceShadeColor() != null) {
				return ((CellModel)getInstructModel()).getSourceShadeColor();
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * @return Returns the targetPoints.
	 */
	public Vector getTargetPoints() {
		return targetPoints;
	}

}
