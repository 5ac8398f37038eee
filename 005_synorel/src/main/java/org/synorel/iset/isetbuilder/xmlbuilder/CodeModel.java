package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the code model for inline and regular code.
 * 
 * 
 */
public class CodeModel extends PaneModel {

	/**
	 * True if group of line numbers 
	 */
	private boolean hasLineNumbering;
		
	/** Line numbering model */
	private LineNumberingModel lineNumberingModel;

	/** Code style */
	private int styleType = 1;
	private HashMap<String, Integer> styleMap;
	
	/** Lines in block horizontal alignment */
	private int hLineAlignment = -1;
		
	/** Code block horizontal alignment */
	private int hCodeAlignment = -1;
	
	/** Code label font */
	private ItemFont codeLabelFont;
	
	/** Horizontal alignment for label */
	private int hLabelAlignment = -1; 

	
	/**Java logging */
	private static final Logger LOGGER = LoggerFactory.getLogger(CodeModel.class);
	
	/**
	 * Default constructor 
	 */
	public CodeModel() {

	}

	/**
	 * Code model constructor Creates a CodeRegionModel given the current node
	 * in Source
	 * 
	 * @param srcTree
	 * @throws Exception
	 */
	public CodeModel(ItemNode srcTree) throws Exception {

		// The push and pop leave the caller's tree position unchanged after parsing.
		srcTree.pushState();

		updateData(srcTree);

		// Restore state
		srcTree.popState();

	}

	/**
	 * Updates the model data found in the source tree
	 * 
	 * @param srcTree
	 * @throws Exception
	 */
	@Override
	public void updateData(ItemNode srcTree) throws Exception {

		//Initialize values
		hasLineNumbering = false;
		
		if (getBoxModel() == null)
			setBoxModel(new BoxModel());

		// evaluate attributes for style
		srcTree.setItemAttrib(); // the current node in source tree
		ItemAttribute curAttr = srcTree.getFirstAttribute();
		
		while (curAttr != null) {
			switch (curAttr.getTagType()) {
			case 2249:
				styleType = parseStyle(curAttr);
				break;
		

			//If line numbering is found in the model (child node of code) we need to create the model
			case 4033:
			
				//If the line numbering value is true
				if( curAttr.getValueTagType() == 4004) {
					
					hasLineNumbering = true;
				}
				
	    		//Create the child node (linenumberingmodel) from the source tree to find the line numbering model
	    		srcTree.pushState();	    	

	    		//Get the lineNumberingModel
	    		if(!srcTree.setCurrentTag("linenumberingmodel")){
	    			throw new Exception("Tag not found: linenumberingmodel");

	    		}

	    		//Add the model and restore
	    		lineNumberingModel = new LineNumberingModel(srcTree);
	    		srcTree.popState();
				break;

			default:
				break;
			}

			curAttr = srcTree.getNextAttribute();
		}

		//Initialize horizontal alignment with a default
		getBoxModel().setAlignmentModel(new AlignmentModel());
		// 6002 is the block alignment used unless a 3128 child replaces it; if that child has no
		// valid alignment, it is replaced with -1.
		getBoxModel().setHorizontalAlignmentType(6002);
		
		// create BoxModel
		srcTree.pushState();

		boolean node = srcTree.setToChild();

		while (node) {
			
			switch (srcTree.getTagType()) {

			case 2297:
				getBoxModel().setMarginModel(new MarginModel(srcTree));			
				break;

			case 3128:
				
				//Handle the code alignment
				hCodeAlignment = parseHorizontalAlignmentType(srcTree);
				getBoxModel().setHorizontalAlignmentType(hCodeAlignment);		
				
				break;
				
			// Within the 3568 child, a 3022 child supplies the label font and alignment, and a
			// 3128 child supplies the per-line alignment.
			case 3568:

				//Process the label first
				srcTree.pushState();

				//Set the child tag to standalonecodemodel -> labelmodel
				boolean codeChild = srcTree.setToChild();

				
				while(codeChild){

					//Load the model for the standalonecodemodel -> labelmodel and determine
					//if any font alignment type (or other attributes) are assigned.
					switch(srcTree.getTagType()){
					case 3022:
						
						srcTree.pushState();
						LabelModel labelModel = new LabelModel(srcTree);
						
						//Set the font from the label 
						this.codeLabelFont = labelModel.getBoxModel().getItemFont();
					
						//Set the horizontal alignment if available
						try{
							if((labelModel.getBoxModel().getAlignmentModel() != null)
								&& (labelModel.getBoxModel().getAlignmentModel().getHorizontalAlignment() != null)){
								
								hLabelAlignment = labelModel.getBoxModel().getAlignmentModel().getHorizontalAlignment().getAlignmentType();
								
							}
						}catch(Exception e){
							//If not found, Log the information and set the default to left align
							LOGGER.info("LABEL ALIGNMENT is Defaulting to Left");
							// Any exception while reading the label alignment falls back to 6001
							// instead of failing the model.
							hLabelAlignment = 6001;
						}
						
						
						srcTree.popState();
						
						break;


					//Determine the per line alignment
					case 3128:
						hLineAlignment = parseHorizontalAlignmentType(srcTree);
						break;
						
					default:
						
						break;
					}
					
					codeChild = srcTree.setToNext();
				}
		
				
				srcTree.popState();

				break;

			default:
				break;
			}

			node = srcTree.setToNext();
		}

		// restore state
		srcTree.popState();

	}

	/**
	 * Given a tag in the tree that has a text alignment attribute, parse the attribute and correctly 
	 * returns the horizontal alignment type constant that matches the type.
	 * @param curNode
	 */
	public int parseHorizontalAlignmentType(ItemNode curNode) {

		// Only the first 3129 attribute whose value maps to 4009, 4010 or 4011 counts, giving
		// 6002, 6001 or 6003. If none matches, the result is -1, meaning unset.
		String align; 
		
		// evaluate attributes for alignment/orientation
		curNode.setItemAttrib(); // the current node
		ItemAttribute curAttr = curNode.getFirstAttribute();


		while (curAttr != null) {
			switch (curAttr.getTagType()) {

			case 3129:

				align = curAttr.getStringValue();

				switch (getNodeType(align)) {

				case 4009:
					return 6002;

				case 4010:
					return 6001;

				case 4011:
					return 6003;
				default:
					break;
				}
				break;

			default:
				break;
			}

			curAttr = curNode.getNextAttribute();
		}

		return -1;
	}

	private void initStyleMap() {
		styleMap = new HashMap<String, Integer>(8);

		styleMap.put("1", 1);
		styleMap.put("2", 2);
		styleMap.put("3", 3);
		styleMap.put("4", 4);
		styleMap.put("1b", 5);
		styleMap.put("2b", 6);
		styleMap.put("3b", 7);
		styleMap.put("4b", 8);

	}

	private int parseStyle(ItemAttribute curAttr) throws Exception {
		if (styleMap == null) {
			initStyleMap();
		}

		String value = curAttr.getStringValue();

		return (styleMap.get(value) == null ? curAttr.getIntValue() : styleMap
				.get(value).intValue());
	}

	
	//-----------------------------------------------------------------------------------------------
	/**
	 * @return the nFMTStyleType
	 */
	public int getnFMTStyleType() {
		return styleType;
	}


	/**
	 * Mostly a getter method but sets the alignment if the cell level alignment is not yet defined
	 * @return the hCodeAlignment
	 */
	public int getHCodeAlignment() {

		//Get the horizontal alignment if one is set. 
		//If not, then just get the default.
		//If one is found, it is at the entire instruction level
		if(getBoxModel().getHorizontalAlignment() != null){
			
			// An alignment on the box model takes precedence over hCodeAlignment. The second null
			// check can never fail.
			HorizontalAlignment align; 
			align = getBoxModel().getHorizontalAlignment(); 
			
			if( align != null)
				return align.getAlignmentType();
		}

		return hCodeAlignment;
	}


	/**
	 * @param hCodeAlignment the hCodeAlignment to set
	 */
	public void setHCodeAlignment(int hCodeAlignment) {
		this.hCodeAlignment = hCodeAlignment;
	}

	/**
	 * @return the hLineAlignment
	 */
	public int getHLineAlignment() {
		return hLineAlignment;
	}


	/**
	 * @param lineAlignment the hLineAlignment to set
	 */
	public void setHLineAlignment(int lineAlignment) {
		hLineAlignment = lineAlignment;
	}


	/**
	 * @return the codeLabelFont
	 */
	public ItemFont getCodeLabelFont() {
		return codeLabelFont;
	}


	/**
	 * @param codeLabelFont the codeLabelFont to set
	 */
	public void setCodeLabelFont(ItemFont codeLabelFont) {
		this.codeLabelFont = codeLabelFont;
	}
	
	/** Gets the horizontal alignment of the label */
	public int gethLabelAlignment() {
		return hLabelAlignment;
	}
	

}
