/*
 * An instruction describing one interactive file: its width and height, name, external file name,
 * mime type, duration and delivery mode, taken from item-node attributes by updateData. The
 * alignment and spacing queries read a GraphicModel instruction model when one is set. Without a
 * model, getHorizontalAlignmentType returns 6002 and both spacing queries return 0.
 * setDefaultAlignments always builds a new model with horizontal type 6001.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class InteractiveFile extends XmlInstructionBase {
	private int height;
	private int width;
	private String name;
	private	String 		alternateTextinfo;
	private String externalFileName;
	private String	mimetype;
	private int timeDurationinfo;
	private	String 		deliveryModeInfo;
	
	/**
	 * The copy constructor copies the base-class state and the height, width, name and the other
	 * fields here.
	 */
	public InteractiveFile(InteractiveFile interactiveFile) throws Exception {
		super(interactiveFile);
		this.height = interactiveFile.height;
		this.width = interactiveFile.width;
		this.name = interactiveFile.name;
		this.alternateTextinfo = interactiveFile.alternateTextinfo;
		this.externalFileName = interactiveFile.externalFileName;
		this.mimetype = interactiveFile.mimetype;
		this.timeDurationinfo = interactiveFile.timeDurationinfo;
		this.deliveryModeInfo = interactiveFile.deliveryModeInfo;
	}
	
	/**
	 * The parent is set before the attributes are read.
	 */
	public InteractiveFile(XmlInstructionBase parent, ItemNode itemNode, ItemNode modelNode) throws IOException, Exception {
		setParent(parent);
		updateData(itemNode, modelNode);
		
	}

	/**
	 * Only recognized tags change fields; others keep their values. alternateTextinfo is not set
	 * here.
	 */
	public void updateData(ItemNode itemNode, ItemNode modelNode) throws IOException, Exception {
		itemNode.setItemAttrib();
		ItemAttribute attribute = itemNode.getFirstAttribute();
		while (attribute != null) {
			switch (attribute.getTagType()) {
				case 2205: {
					this.setDeliverymodeinfo(attribute.getStringValue());
					break;
				}		
				case 2405: {
					this.setTimedurationinfo(attribute.getIntValue());
					
					break;
				}	
				case 2799: {
					this.setExternalFileName(attribute.getStringValue());
					
					break;
				}
				case 2800: {
					this.setMimetype(attribute.getStringValue());
					
					break;
				}
				case 4001: {
					this.setWidth(attribute.getIntValue());
					break;
				}
				case 4002: {
					this.setHeight(attribute.getIntValue());
					
					break;
				}	
				case 4013: {
					this.setName(attribute.getFileName());
					break;
				}	
			}
			attribute = itemNode.getNextAttribute();

		}
	}
	
	@Override
	public AlignmentModel setDefaultAlignments() {
	
		AlignmentModel alignments = new AlignmentModel();
		HorizontalAlignment alignment = new HorizontalAlignment();
		alignment.setAlignmentType(6001);
		alignments.setHorizontalAlignment(alignment);
		return alignments;

	}
	
	@Override
	public int getHorizontalAlignmentType() {
		if (getInstructModel() != null) {
			// Casts the instruction model to GraphicModel, so any other model type throws
			// ClassCastException.
			return ((GraphicModel)getInstructModel()).getHorizontalAlignment();
		}
		return 6002;
	}
	
	/**
	 * Returns 0 when there is no model or the model has no vertical alignment.
	 */
	public float getOuterTopSpacing() {
		if (getInstructModel() != null) {
			VerticalAlignment outer = ((GraphicModel)getInstructModel()).getVerticalAlignment();
			if (outer != null) {
				return outer.getTopSpacing();
			}
		}
		return 0.0f;
	}
	public float getOuterBottomSpacing() {
		if (getInstructModel() != null) {
			VerticalAlignment outer = ((GraphicModel)getInstructModel()).getVerticalAlignment();
			if (outer != null) {
				return outer.getBottomSpacing();
			}
		}
		return 0.0f;
	}
		
	

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getAlternateTextinfo() {
		return alternateTextinfo;
	}

	public void setAlternateTextinfo(String alternateTextinfo) {
		this.alternateTextinfo = alternateTextinfo;
	}
	
	public String getExternalFileName() {
		return externalFileName;
	}

	public void setExternalFileName(String externalFileName) {
		this.externalFileName = externalFileName;
	}
	
	public String getMimetype() {
		return mimetype;
	}
	
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	public int getTimedurationinfo() {
		return timeDurationinfo;
	}

	public void setTimedurationinfo(int timedurationinfo) {
		this.timeDurationinfo = timedurationinfo;
	}

	public String getDeliverymodeinfo() {
		return deliveryModeInfo;
	}

	public void setDeliverymodeinfo(String deliverymodeinfo) {
		this.deliveryModeInfo = deliverymodeinfo;
	}
	


}
