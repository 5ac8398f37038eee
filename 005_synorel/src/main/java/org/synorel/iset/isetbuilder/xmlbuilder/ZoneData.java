package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

/** Any data that enhances the zoning data for the table within a question */
public class ZoneData extends XmlInstructionBoxBase{
		private ZoneModel zoneModel;
		private boolean useModel;
		private ZoneLabelModel instructModel;
	/** Copy constructor */
	public ZoneData(ZoneData src)throws Exception{
		super(src);
		zoneModel =new ZoneModel(src.zoneModel);
	}
	/** Constructor */
	public ZoneData(XmlInstructionBase parent, ItemNode node, ItemNode nodeData, ItemNode attNode)throws IOException, Exception{
		// The task and parent are set before the model and children are read, since the child
		// choices take this object as parent.
		setInstructionTask(1027);
		setParent(parent);
		zoneModel = new ZoneModel(nodeData);
		updateData(node, nodeData, attNode);
		// A zone with its own model clears the inherited instruct model, so the box getters fall
		// back to their defaults or the parent.
		setInstructModel(null);
	}
	//set up the zonedata for a member
	public ZoneData(XmlInstructionBase parent, ItemNode node, ItemNode nodeData, ItemNode attNode, ZoneModel sourceModel, ZoneLabelModel instructModel, boolean useModel)throws IOException, Exception{
		setInstructionTask(1027);
		this.useModel = useModel;
		this.instructModel = instructModel;
		setParent(parent);
		if (useModel) {
			// The member's source model is shared rather than copied, and the instruct model is
			// kept.
			zoneModel = sourceModel;
			updateData(node, nodeData, attNode);
		}	
		else{
			zoneModel = new ZoneModel(nodeData);
			updateData(node, nodeData, attNode);
			setInstructModel(null);
		}	
	}	
	/** load the data for this zone */
	public void updateData(ItemNode node, ItemNode nodeData, ItemNode attNode)throws IOException, Exception{
		node.pushState();
		for (boolean curTag=node.setToChild();curTag;curTag=node.setToNext()){
			switch(node.getTagType()){
				case 2121:
				case 2159:
				case 2196:
					// Markup containers with no children are skipped.
					if (!node.getCurrentNode().hasChildNodes())
						break;
					node.pushState();
					for (boolean curMarkupData=node.setToChild();curMarkupData;curMarkupData=node.setToNext()){
						switch (node.getTagType()){
							case 4018: //markup data
								GraphicData markup = new GraphicData(this, node, nodeData);
								markup.setIsInLine(true);
								addItemData(markup);
								break;
						}
					}
					node.popState();
					break;
				case 2299: //zone choice
					if (useModel)
						addItemData(new ZoneChoice(this, node, nodeData, attNode, instructModel, true));
					else
						addItemData(new ZoneChoice(this, node, nodeData, attNode));
					break;	
				// Pre-selected choices are parsed like ordinary ones and then flagged.
				case 2316: //pre-selected choice
					ZoneChoice curZone = null;
					if (useModel)
						curZone = new ZoneChoice(this, node, nodeData, attNode, instructModel, true);
					else
						curZone = new ZoneChoice(this, node, nodeData, attNode);
					curZone.setPreSelectedChoice(true);
					addItemData(curZone);
					break;	
			}	
		}
		node.popState();
	}
	/** return the zone model */
	public ZoneModel getZoneModel(){
		return zoneModel;
	}
	/** return the thickness for line outlines */
	public int getOutLineWidth(){
		// These getters use the zone model without a null check, unlike the colour getters below.
		return zoneModel.getOutLineWidth();
	}
	/** return the zone action */
	public int getZoneAction(){
		return zoneModel.getZoneAction();
	}
	/** return the color for line outlines */
	public Color getOutLineColor(){
		return zoneModel.getOutLineColor();
	}
	/** return the color to use to shade the outline of a selectable area */
	public Color getShadeColor(){
		return zoneModel.getShadeColor();
	}
	/** Check if there is a default markup to use */
	public boolean isDefOutLine(){
		return zoneModel.isDefOutLine();
	}
	/** return the color for default line outlines */
	public Color getDefOutLineColor(){
		if ((zoneModel!=null)&&(zoneModel.getDefOutLineColor()!=null))
			return zoneModel.getDefOutLineColor();
		// Colours missing from the zone model fall back to the box's back colour.
		return super.getBackColor();
	}		
	/** Return the def markup line width */
	public int getDefOutLineWidth(){
		return zoneModel.getDefOutLineWidth();
	}
	/** Get the preselected markup line width */
	public int getPreSelectOutLineWidth(){
		return zoneModel.getPreSelectOutLineWidth();
	}
	/** get the pre selection action */
	public int getPreSelZoneAction(){
		return zoneModel.getPreSelZoneAction();
	}
	/** get the preselected color of the outline */
	public Color getPreSelOutLineColor(){
		if ((zoneModel!=null)&&(zoneModel.getPreSelOutLineColor()!=null))
			return zoneModel.getPreSelOutLineColor();
		return super.getBackColor();
	}	
	/** get the color that the marked up area should be shaded as for pre selected choices */
	public Color getPreSelShadeColor(){
		if ((zoneModel!=null)&&(zoneModel.getPreSelShadeColor()!=null))
			return zoneModel.getPreSelShadeColor();
		return super.getBackColor();
	}	
}
