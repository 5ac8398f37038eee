package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Point;
import java.io.IOException;
import java.util.Vector;

/** Interactive selection area to associate with a choice */
public class ZoneChoice extends Choice{
	private int key; //the choice is a key
	private boolean selectable = true;
	private int zoneId;
	private int zoneIndex;
	private int extra;
	private LabelData label;
	private Vector<Point> zonePoints = new Vector<>();
	private Point labelPoint = new Point(0,0);
	private boolean preSelected;
	private ZoneModel zoneModel;
	private ZoneLabelModel instructModel;
	private boolean inMember;
	/** Copy constructor */
	public ZoneChoice(ZoneChoice src)throws Exception{
		// The copy keeps the label and label point by reference, so the copy and the source share
		// them, along with the instruct model; zone points are copied into a new list.
		super(src);
		key = src.key;
		selectable = src.selectable;
		zoneId = src.zoneId;
		zoneIndex = src.zoneIndex;
		extra = src.extra;
		label = src.label;
		preSelected = src.preSelected;
		labelPoint = src.labelPoint;
		zonePoints = new Vector<>(src.zonePoints);
		instructModel = src.instructModel;
		inMember = src.inMember;
		zoneModel =new ZoneModel(src.zoneModel);
	}
	/** Constructor */
	public ZoneChoice(XmlInstructionBase parent, ItemNode node, ItemNode nodeData, ItemNode attNode)throws IOException, Exception{
		// The parent is set before parsing because text and label data built during parsing are
		// given this choice as their owner.
		setParent(parent);
		updateData(node, nodeData, attNode);
		setInstructionTask(1028);
	}	
	/** Constructor for a member choice */
	public ZoneChoice(XmlInstructionBase parent, ItemNode node, ItemNode nodeData, ItemNode attNode, ZoneLabelModel instructModel, boolean inMember)throws IOException, Exception{
		setParent(parent);
		// Member fields must be set before updateData, which reads them when building the label.
		this.instructModel = instructModel;
		this.inMember = inMember;
		updateData(node, nodeData, attNode);
		setInstructionTask(1028);
	}	
	/** Update the information for this */
	public void updateData(ItemNode node, ItemNode nodeData, ItemNode attNode)throws IOException, Exception{
		ItemAttribute curItem;
		node.setItemAttrib();
	   for (curItem = node.getFirstAttribute(); curItem != null; curItem = node.getNextAttribute()){
 			switch (curItem.getTagType()){
 			  	// Key is only ever set to 1; a false or other value leaves the current key
 			  	// unchanged.
 			  	case 2145 : //key
					switch (curItem.getValueTagType()){
						case 4004: //true
							key=1;
							break;
					}
					break;	
			  	case 4022 : //selectable
					switch (curItem.getValueTagType()){
						case 4004: //true
							selectable=true;
							break;
						default:
							// Any value other than true turns selection off, although a choice
							// with no selectable attribute stays selectable.
							selectable=false;
					}
					break;	
			  	case 2304 : //zone identifier
					zoneId=curItem.getIntValue();
					break;	
 			}
		}
		// Each child walk saves and restores the node position so the caller's cursor is unchanged
		// afterwards.
		node.pushState();
		for (boolean curTag=node.setToChild();curTag;curTag=node.setToNext()){
			switch(node.getTagType()){
				case 2302: //text data for the zone
					node.pushState();
					for (boolean curText=node.setToChild();curText;curText=node.setToNext()){
						switch(node.getTagType()){
							case 4003:
								addItemData(new TextData(this, node, nodeData));
								break;
						}
					}
					node.popState();
					break;
				case 2303: //single coordinate
					Point pc = new Point();
					for (curItem = node.getFirstAttribute(); curItem != null; curItem = node.getNextAttribute()){
						switch(curItem.getTagType()){
							case 2300: //x
								pc.x=curItem.getIntValue();
								break;
							case 2301: //y
								pc.y=curItem.getIntValue();
								break;
						}
					}							
					zonePoints.add(pc);
					break;
				// Rectangle coordinates carry a single value stored as y, with x fixed at 0.
				case 2795: //rectangle coordinate
					Point p = new Point();
					for (curItem = node.getFirstAttribute(); curItem != null; curItem = node.getNextAttribute()){
						switch(curItem.getTagType()){
   							case 2424 :
								p.y=curItem.getIntValue();
								p.x=0;
   								break;		
						}
					}
					zonePoints.add(p);
					break;
				case 4009: //zone coordinate
					Point pz = new Point();
					for (curItem = node.getFirstAttribute(); curItem != null; curItem = node.getNextAttribute()){
						switch(curItem.getTagType()){
							case 2300: //x
								pz.x=curItem.getIntValue();
								break;
							case 2301: //y
								pz.y=curItem.getIntValue();
								break;
						}
					}							
					zonePoints.add(pz);
					break;					
				case 2317: //zone label property
					node.pushState();
					for (boolean curZoneLabel=node.setToChild();curZoneLabel;curZoneLabel=node.setToNext()){
						switch(node.getTagType()){
							case 2133: //box model
								node.pushState();
								nodeData.pushState();
								// For non-members a missing zonelabelmodel tag is tolerated and
								// the label is still built from nodeData wherever it stands.
								if (!inMember){
									if (!nodeData.setCurrentTag("zonelabelmodel")){
										if (inMember){
											throw new Exception("Missing required tag: zonelabelmodel");
										}
									}
								}
								else if (instructModel==null) //must have a Member label
									throw new Exception("Missing required tag in the Member: zonelabelmodel");
									
								label = new LabelData(this, node, nodeData);
								// A member's label takes the supplied instruct model in place of
								// the one read from the data.
								if (instructModel!=null)
									label.setInstructModel(instructModel);
								nodeData.popState();
								node.popState();
								break;
							case 2303: //label coordinate
								for (curItem = node.getFirstAttribute(); curItem != null; curItem = node.getNextAttribute()){
									switch(curItem.getTagType()){
										case 2300: //x
											labelPoint.x=curItem.getIntValue();
											break;
										case 2301: //y
											labelPoint.y=curItem.getIntValue();
											break;
									}
								}	
								break;
						}						
					}
					node.popState();
					break;					
			}
		}
		node.popState();
	}
	/** is this a pre-selected choice or not */
		public boolean isPreSelectedChoice(){
			return preSelected;
		}
		/** set if this is pre-selected or not */
		public void setPreSelectedChoice(boolean preSelected){
			this.preSelected = preSelected;
		}
	/** Has the answer file specified that this is the key or not */
	public int isKey(){
		return key;
	}
	/** Return if this zone can be selected */
	public boolean isSelectable(){
		return selectable;
	}
	/** Return the zone identifier */
	public int getZoneId(){
		return zoneId;
	}
	/** Returns the coordinates of the zone */
	public Vector getZonePoints(){
		return zonePoints;
	}
	/** Returns the label data for this zone */
	public LabelData getLabel (){
		return label;
	}
	/** Returns the point for any label for this zone */
	public Point getLabelPoint(){
		return labelPoint;
	}
}
