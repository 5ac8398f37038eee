/*
 * Builds a task instruction by scanning a task node's children. Response, stem and post-response
 * nodes become child or parent data, and grpData is used to find the matching model node for each.
 * The long constructor also stores the mode, the alternate flag, the owning ItemBuilder and the
 * shared traditional stem and response data. updateData uses these to link traditional-language
 * parts and to remove them from the item's other tasks. addItemData records each distinct child
 * pane number, and the task takes its own pane number from its first child.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

	public class TaskData extends XmlInstructionBase {
	/**
	 * Distinct pane numbers of the children, in first-seen order.
	 */
	private Vector paneNumbers = new Vector();
	private ItemBuilder item;
	private int mode;
	private boolean alternate;
	private RespAreaData traditionalRespData;
	private StemData traditionalStemData;

	public TaskData(TaskData copy) throws Exception {
super((XmlInstructionBase) copy);
	}

	/**
	 * Leaves mode 0, alternate false and item null, so updateData never takes the 190004 branches
	 * that read item.
	 */
	public TaskData(XmlInstructionBase parent, ItemNode data, ItemNode grpData)
throws IOException, Exception {
		setParent(parent);
		setInstructionTask(1003);
		data.setCurrentTag("task");
		updateData(data, grpData);
		// The pane number comes from the first child; a task with no children keeps its default.
		if ((getInstructData().size() > 0)) {
setPaneNumber((getInstructData().
get(0)).getPaneNumber());
		}
	}

public TaskData(XmlInstructionBase parent, ItemNode data, ItemNode grpData, int mode, boolean alternate, ItemBuilder item,
	StemData traditionalStemData, RespAreaData traditionalRespData) throws IOException, Exception {
setParent(parent);
this.mode = mode;
this.alternate = alternate;
this.item = item;
this.traditionalStemData = traditionalStemData;
this.traditionalRespData = traditionalRespData;
setInstructionTask(1003);
data.setCurrentTag("task");
updateData(data, grpData);
if ((getInstructData().size() > 0)) {
setPaneNumber(getInstructData().get(0).getPaneNumber());
}
}
/**
 * Also true when any direct child reports multimedia, which each child may in turn decide from its
 * own children.
 */
public boolean isMultiMedia(){
if(super.isMultiMedia()){
	return true;
}else{
	for(XmlInstructionBase instruction : getInstructData()){
		if(instruction.isMultiMedia()){
			return true;
		}
	}
}
	return false;
}
	/**
	 * Every branch pushes grpData before moving it to a model tag, so each child starts from the
	 * caller's grpData position.
	 */
	public void updateData(ItemNode data, ItemNode grpData) throws IOException,
			Exception {
		data.pushState();
		boolean bOk = data.setToChild();
		while (bOk) {
			switch (data.getTagType()) {
			case 2173:
				grpData.pushState();
				if (!grpData.setCurrentTag("itemresponsemodel")) {
					throw new Exception(" Node Not Found itemresponsemodel");
				}
				// the response area is built from the parent node
				data.pushState();
				// The inner push and pop return data to the 2173 child so that setToNext continues
				// among its siblings.
				data.setCurrentNode(data.getCurrentNode().getParentNode());
				addItemData(new RespAreaData(this, data, grpData));
				data.popState();
				grpData.popState();
				break;
			case 2213:
				grpData.pushState();
				// The alternate flag selects which of the two model tags must exist; a missing tag
				// throws.
				if (alternate && !grpData.setCurrentTag("alternateitemresponsemodel")) {
					throw new Exception(
							" Node Not Found alternateitemresponsemodel");
				}
				if ((!alternate) && (!grpData.setCurrentTag("itemresponsemodel"))) {
					throw new Exception(" Node Not Found itemresponsemodel");
				}
				addItemData(new RespAreaData(this, data, grpData));
				grpData.popState();
				break;
			case 2284:
				grpData.pushState();
				if (alternate && !grpData.setCurrentTag("alternateitemresponsemodel")) {
					throw new Exception(
							" Node Not Found alternateitemresponsemodel");
				}
				if ((!alternate) && (!grpData.setCurrentTag("itemresponsemodel"))) {
					throw new Exception(" Node Not Found itemresponsemodel");
				}
				RespAreaData aRespAreaData = new RespAreaData(this, data,
						grpData, mode, alternate);
				// In mode 190004 the shared traditional response is attached, and 190003 response
				// areas are removed from every task of the item. Removing an entry by index shifts
				// the next entry into that slot, so the index is stepped back to look at it.
				if (mode == 190004) {
					// The cleanup scan runs only when the new area has no traditional link. It
					// needs item, which only the long constructor sets.
					if (aRespAreaData.getTraditionalRespData() == null) {
						aRespAreaData.setTraditionalRespData(traditionalRespData);
						for (int i = 0; i < item.getInstructions().size(); i++) {
							if (item.getInstructions().get(i) instanceof TaskData) {
								TaskData taskdata = (TaskData)item.getInstructions().get(i);
								for (int j = 0; j < taskdata.getInstructData().size(); j++) {
								if (taskdata.getInstructData().get(j) instanceof RespAreaData) {
								if (((RespAreaData)taskdata.getInstructData().get(j)).
								getLanguageType() == 190003) {
								taskdata.getInstructData().remove(j);
								j--;
								}
								}
								}
							}
						}
					}

					addItemData(aRespAreaData);
					grpData.popState();
				} else if (aRespAreaData.getLanguageType() == 190003) {
					traditionalRespData = aRespAreaData;
				} else {
					if (aRespAreaData.getInstructData().size() > 0) {
						addItemData(aRespAreaData);
					}
					grpData.popState();
				}

				// A 190003 area with no traditional link is still added. For example, with mode 0
				// it is both stored as traditionalRespData and added as a child.
				if((aRespAreaData.getTraditionalRespData() == null) && (aRespAreaData.getLanguageType() == 190003)){
					addItemData(aRespAreaData);
				}
				break;
			case 2243:
				grpData.pushState();
				if (alternate && !grpData.setCurrentTag("alternateitemstemmodel")) {
					throw new Exception(" Node Not Found alternateitemstemmodel");
				}
				if ((!alternate) && !grpData.setCurrentTag("itemstemmodel")) {
					throw new Exception(" Node Not Found itemstemmodel");
				}
				// Follows the response pattern, but the middle branch tests mode 190003 instead of
				// the stem's language type.
				StemData aStemData = new StemData(this, data, grpData, mode, alternate);
				if(mode == 190004){
					if(aStemData.getTraditionalStemData() == null){
						aStemData.setTraditionalStemData(traditionalStemData);
						for (int i = 0; i < item.getInstructions().size(); i++) {
							if (item.getInstructions().get(i) instanceof TaskData) {
								TaskData taskdata = (TaskData)item.getInstructions().get(i);
								for (int j = 0; j < taskdata.getInstructData().
								size(); j++) {
								if (taskdata.getInstructData().get(j) instanceof StemData) {
								if (((StemData)taskdata.getInstructData().get(j)).
								getLanguageType() == 190003) {
								taskdata.getInstructData().remove(j);
								j--;
								}
								}
								}
							}
						}
					}

					grpData.popState();
					// The task's multimedia flag follows the latest stem added, overwriting any
					// earlier value.
					this.setIsMultiMedia(aStemData.isMultiMedia());
					addItemData(aStemData);
				}else if (mode == 190003) {
					traditionalStemData = aStemData;
				} else {
					grpData.popState();
					this.setIsMultiMedia(aStemData.isMultiMedia());
					addItemData(aStemData);
				}

				if (aStemData.getTraditionalStemData() == null && aStemData.getLanguageType() == 190003) {
					addItemData(aStemData);
				}

				break;
			case 2342: {
				// The post-response belongs to the parent item info, not to this task; any other
				// parent type makes parsing fail.
				if (getParent() instanceof ItemInfoData) {
					((ItemInfoData)getParent())
							.setPostResponse(new PostResponse(this, data,
									grpData));
				} else {
					throw new Exception(
							"Invalid parent instruction: expected ItemInfoData");
				}
				break;
			}
			default:
			}
			bOk = data.setToNext();
		}
		data.popState();
	}

	/**
	 * The task never uses its own model for the font.
	 */
	public ItemFont getItemFont() {
		return getParent().getItemFont();
	}

	public Color getBackColor() {
		// Returns the box model's colour even if null, and falls back to the parent only when
		// there is no model or box model.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getBackColor();
		}
		return getParent().getBackColor();
	}

	public Color getForeColor() {
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getForeColor();
		}
		return getParent().getForeColor();
	}

	public int getHorizontalAlignmentType() {
		// Defaults to 6001 when there is no model or alignment.
		if ((getInstructModel() != null)
				&& (((BoxInstructModel)getInstructModel()).getBoxModel()
						.getHorizontalAlignment() != null)) {
			return ((BoxInstructModel)getInstructModel()).getBoxModel()
					.getHorizontalAlignment().getAlignmentType();
		}
		return 6001;
	}

	public int getBottomSpacing() {
		// Top and bottom spacing default to 0 when there is no model, box model or vertical
		// alignment.
		if (getInstructModel() != null) {
			BoxModel bm = ((BoxInstructModel)getInstructModel())
					.getBoxModel();
			if ((bm != null) && (bm.getVerticalAlignment() != null)) {
				return bm.getVerticalAlignment().getBottomSpacing();
			}
		}
		return 0;
	}

	public int getTopSpacing() {
		if (getInstructModel() != null) {
			BoxModel bm = ((BoxInstructModel)getInstructModel())
					.getBoxModel();
			if ((bm != null) && (bm.getVerticalAlignment() != null)) {
				return bm.getVerticalAlignment().getTopSpacing();
			}
		}
		return 0;
	}

	/**
	 * The child is always added; its pane number is recorded only if not already present. For
	 * example, children with panes 2, 1, 2 leave the list [2, 1].
	 */
	public void addItemData(XmlInstructionBase data) throws Exception {
		super.addItemData(data);
		for (int i = 0; i < paneNumbers.size(); i++) {
			if (((Integer)(paneNumbers.get(i))).intValue() == data
					.getPaneNumber()) {
				return;
			}
		}
		paneNumbers.add(Integer.valueOf(data.getPaneNumber()));
	}

	public Vector getChildPaneNumbers() {
		// Returns the live Vector, so callers see later additions.
		return paneNumbers;
	}

	/**
	 * @return Returns the traditionalRespData.
	 */
	public RespAreaData getTraditionalRespData() {
		return traditionalRespData;
	}

	/**
	 * @param traditionalRespData The traditionalRespData to set.
	 */
	public void setTraditionalRespData(RespAreaData traditionalRespData) {
		this.traditionalRespData = traditionalRespData;
	}

	/**
	 * @return Returns the traditionalStemData.
	 */
	public StemData getTraditionalStemData() {
		return traditionalStemData;
	}

	/**
	 * @param traditionalStemData The traditionalStemData to set.
	 */
	public void setTraditionalStemData(StemData traditionalStemData) {
		this.traditionalStemData = traditionalStemData;
	}
}
