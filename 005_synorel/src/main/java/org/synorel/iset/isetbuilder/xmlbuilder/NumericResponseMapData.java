/*
 * Builds the instruction data for a numeric response map from an item node and its model node.
 * Each constructor first reads the calculator-transfer flag from the numeric_response attributes
 * and builds a NumericEntryModel from the model node. It then calls updateData, which walks the
 * children of the map tag, turning graphics into GraphicData and entry positions into
 * NumericEntryPositionData. The flag has to be read before updateData because each position copies
 * it when it is created.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Point;
import java.util.Vector;

public class NumericResponseMapData extends XmlInstructionBase{


	private Vector<Point> numericEntryPoints = new Vector <Point>();
	private boolean calcTransfetAllowed;
	/**
	 * Stays false with the three-argument constructor; updateData uses it to choose between the
	 * multiple_numeric_response_map and numeric_response_map tags, so it must be set before that
	 * call.
	 */
	private boolean multiple;//whether or not it's mulitple response
	

	/**
	 * Constructor
	 * @param parent
	 * @param node
	 * @param modelNode
	 * @throws Exception
	 */
	public NumericResponseMapData(XmlInstructionBase parent, ItemNode node, ItemNode modelNode) throws Exception {
		readAttributes(node);
		setParent(parent);
		this.setInstructionTask(1176);
		// The model node position is saved and restored around the model construction, so
		// updateData starts from the position the caller passed in.
		modelNode.pushState();
		setInstructModel(new NumericEntryModel(modelNode));
		modelNode.popState();
		updateData(node, modelNode);

	}
	
	/**
	 * Constructor
	 * @param parent
	 * @param node
	 * @param modelNode
	 * @param multiple
	 * @throws Exception
	 */
	public NumericResponseMapData(XmlInstructionBase parent, ItemNode node, ItemNode modelNode, boolean multiple) throws Exception {
		readAttributes(node);
		setParent(parent);
		this.setInstructionTask(1176);
		modelNode.pushState();
		setInstructModel(new NumericEntryModel(modelNode));
		modelNode.popState();
		// Assigned before updateData so that the right map tag is selected.
		this.multiple = multiple;
		updateData(node, modelNode);

	}
	
	public void updateData(ItemNode iNode, ItemNode iModelNode) throws Exception {
		iNode.pushState();

		iModelNode.pushState();

		iNode.setItemAttrib();
		if(multiple){
			iNode.setCurrentTag("multiple_numeric_response_map");
		}else{
			iNode.setCurrentTag("numeric_response_map");
		}

		// Children are visited in document order, and tags other than the cases below are skipped.
		boolean more = iNode.setToChild();

		while (more) {
						
			switch (iNode.getTagType()) {
			
				case 2121:{
					// A graphic container with no children adds nothing; otherwise each 4018 child
					// becomes a graphic that is not inline.
					if (iNode.getCurrentNode().hasChildNodes()){
						iNode.pushState();
						boolean graphiclogicMore = iNode.setToChild();
						while (graphiclogicMore) {
							switch (iNode.getTagType()) {
								case 4018:{
									GraphicData graphics = new GraphicData(this, iNode,iModelNode);
									graphics.setIsInLine(false);
									addItemData(graphics);
								}
							}
							graphiclogicMore = iNode.setToNext();
						}
						iNode.popState();
					}
				}break;	
			
				case 2863: 
				case 2864:{
					NumericEntryPositionData coord = new NumericEntryPositionData(this, iNode, iModelNode);
					// Passes on the flag that readAttributes set before this walk began.
					coord.setCalcTransfetAllowed(this.calcTransfetAllowed);
					addItemData(coord);
				}break;
			}//end of switch()
		
			more = iNode.setToNext();
		}
	
		iNode.popState();
		iModelNode.popState();
	}


	/**
	 * Reads the attributes of the numeric_response tag.
	 * @param iNode
	 */
	private void readAttributes(ItemNode iNode) {
		iNode.setCurrentTag("numeric_response");
		iNode.setItemAttrib();
		ItemAttribute iAttribute = iNode.getFirstAttribute();
		while (iAttribute != null) {
			switch (iAttribute.getTagType()) {
				case 2274:{
					// Any value other than "yes", ignoring case, sets the flag to false, and if
					// the attribute repeats the last one wins.
					this.calcTransfetAllowed = iAttribute.getStringValue().equalsIgnoreCase("yes");
				}break;
			}
			iAttribute = iNode.getNextAttribute();
		}
	}

	public Vector<Point> getNumericEntryPoints(){
		
		// Returns the field itself, so callers share the same vector rather than a copy.
		return this.numericEntryPoints;
	}
}
