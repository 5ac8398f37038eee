/*
 * Border model read from an element. The 4001 attribute sets the width, a 3102 child sets the
 * color, and a 3162 child's attributes set the line style (3163) and which sides get a line
 * (3499). Defaults are black, type 15001, width 1 and borderLines -1.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ItemBorder extends InstructModel {
	private ColorModel color = new ColorModel(Color.black);
	private int borderType = 15001;
	private int width = 1;
	private boolean allowRoundCorners;
	private int borderLines = -1;
	
	public ItemBorder() {
	}
	
	/**
	 * A null source leaves every default. Only type, width and color are taken; borderLines and
	 * allowRoundCorners keep their defaults.
	 */
	public ItemBorder(ItemBorder cpy) throws Exception{
		if(cpy != null){
			this.borderType = cpy.getBorderType();
			this.width = cpy.getWidth();
			
			if(cpy.getColor() != null){
				this.color = new ColorModel(cpy.getColor());
			}
		}
	}

	public ItemBorder(ItemNode itemNode) throws Exception {
		updateData(itemNode);
	}

	@Override
	public void updateData(ItemNode itemNode) throws Exception {
		itemNode.pushState();
		itemNode.setItemAttrib();
		for (ItemAttribute itemAttr = itemNode.getFirstAttribute(); itemAttr != null; itemAttr = itemNode.getNextAttribute()) {
			switch (itemAttr.getTagType()) {
			case 4001:
				setWidth(itemAttr.getIntValue());
				break;
			}
		}
		
		for (boolean b = itemNode.setToChild(); b; b = itemNode.setToNext()) {
			switch (itemNode.getTagType()) {
			case 3102:
				color = new ColorModel(itemNode);
				break;
			case 3162:
				itemNode.setItemAttrib();
				for (ItemAttribute itemAttr = itemNode.getFirstAttribute(); itemAttr != null; itemAttr = itemNode
						.getNextAttribute()) {
					switch (itemAttr.getTagType()) {
					case 3163:
						// line style to border type
						switch (getNodeType(itemAttr.getStringValue())) {
						case 3164:
							borderType = 15003;
							break;
						case 3165:
							borderType = 15004;
							break;
						case 3166:
							borderType = 15006;
							break;
						case 3169:
							borderType = 15002;
							break;
						case 3350:
							borderType = 15007;
							break;
						default:
							borderType = 15001;
						}
						break;

						case 3499:
							// which sides of the box get a line
							switch(itemAttr.getValueTagType()){
								case 3500: borderLines = -1; break;
								case 4006: borderLines = 8006; break;
								case 4007: borderLines = 8007; break;
							}
							break;
						}
					}
					break;						
			}
		}
		itemNode.popState();
		
		// Runs after the whole walk, so attribute order does not matter. A line border (15002,
		// from style 3169) with sides 4006 (8006) becomes 15008, and with sides 4007 (8007)
		// becomes 15009; all other combinations keep their type.
		if(borderLines == 8006 && borderType == 15002) borderType = 15008;
		if(borderLines == 8007 && borderType == 15002) borderType = 15009;
				

	}

	public int getBorderType() {
		return borderType;
	}

	public void setBorderType(int borderType) {
		this.borderType = borderType;
	}
	
	public void setColor(ColorModel color){
		this.color = color;
	}
	
	/**
	 * Falls back to DEFAULT_FORE_COLOR when setColor was given null.
	 */
	public Color getColor() {
		if(color != null)
			return color.getColor();
		return DEFAULT_FORE_COLOR;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	@Override
	public String toString() {
		String c = (color == null ? "null" : color.toString());
		String t = "Empty";
		
		switch(borderType){
			case 15003: t = "Bevel Lower"; break;
			case 15004: t = "Bevel Raise"; break;
			case 15006: t = "Compound"; break;
			case 15005: t = "Etched"; break;
			case 15002: t = "Line Border"; break;
			case 15001: t = "Empty"; break;
		}
		
		return "[borderColor: " + c + ", nBorderWidth: " + width + ", nBorderType: " + t + "]";
	}

	public void setAllowRoundCorners(boolean allowRoundCorners) {
		this.allowRoundCorners = allowRoundCorners;
	}

	public int getBorderLines() {
		return borderLines;
	}
}
