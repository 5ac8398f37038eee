package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** CodeData holds code that can be inline/block. The code is further separated into code line node.
 * 
 */
public class CodeData extends XmlInstructionBoxBase implements
		LeftAlignTitle {

	/** Indicates whether we have a standalone (cross-stem) code line or not */
	private boolean standalone;
	
	/** Code line indent level */
	private int lineIndent;
	
	/** Optional label text */
	private String labelText;
	
	/** IF valid, this is the line numbering data */
	private LineNumberData lineNumberData;
	  
	/** TRUE when this code block has line numbers */
	private boolean hasLineNumber;
	
	
	/**
	 * ItemDataManager constructor
	 * 
	 * @param codeItemData
	 */
	public CodeData(CodeData codeItemData) {
		super(codeItemData);
	
	}

	/**
	 * DMI Code Constructor
	 * 
	 * @param parent
	 * @param targetTree
	 * @param srcTree
	 * @throws Exception
	 */
	public CodeData(XmlInstructionBase parent, ItemNode targetTree,
			ItemNode srcTree) throws Exception {
	
		// Reads the "standalonecodemodel" style before building the CodeModel, and restores the
		// source position afterwards so the caller's traversal is unchanged.
		setInstructionTask(1161);
		setParent(parent);
		setPaneNumber(parent.getPaneNumber());

		srcTree.pushState();

		// A missing "standalonecodemodel" tag aborts construction instead of using a default
		// model.
		if (!srcTree.setCurrentTag("standalonecodemodel", srcTree
				.getCurrentNode()))
			throw new Exception("Tag not found: standalonecodemodel");
		
		// Set pertinent attributes from CodeRegionModel
		checkCodeStyles(targetTree, srcTree); // may have different styles

		this.setInstructModel(new CodeModel(srcTree));
		
		//Add all the child nodes (lines) at this point
		this.addLineChildren(targetTree, srcTree);

		srcTree.popState();

	}


	/**
	 * CodeData constructor for code with a new CodeRegionModel
	 * 
	 * @param parent
	 * @param targetTree
	 * @param srcTree
	 * @throws Exception
	 */
	public CodeData(XmlInstructionBase parent, ItemNode targetTree,
			ItemNode srcTree, boolean burst) throws Exception {

		// When burst is true, the lines skip the "codelinemodel" lookup in addLineChildren.
		standalone = burst;
		
		setInstructionTask(1161);
		setParent(parent);

		srcTree.pushState();

		//Get the current pane number and set to the code
		setPaneNumber(parent.getPaneNumber());

		
		//Get/set the code model
		this.setInstructModel(new CodeModel(srcTree));
		
		//Add all the child nodes (lines) at this point
		this.addLineChildren(targetTree, srcTree);

		srcTree.popState();

	}

	
	/**
	 * Handles all the child or sibling line numbers 
	 * 
	 * @param srcTree
	 * @param targetTree
	 * @throws Exception
	 */
	private void addLineChildren(ItemNode srcTree, ItemNode targetTree) throws Exception {

		boolean node;
		ItemAttribute subAttrib;
		

		// Walks the child nodes and restores the tree position at the end, so the caller stays on
		// the code node. The parameter names are swapped relative to the call sites: the first
		// argument is the caller's targetTree.
		srcTree.pushState();
		node = srcTree.setToChild();

		while (node) {

			switch (srcTree.getTagType()) {
		
				case 2740:

					//Clear out the labelText from any previous loops
					labelText = null;

					//Add the line model and data
					subAttrib = srcTree.getFirstAttribute();
					
					while (subAttrib != null) {
						switch (subAttrib.getTagType()) {
						case 2133:
							labelText = subAttrib.getStringValue();
							break;

						case 3066:
							// lineIndent is not reset for each line, so a line without the indent
							// attribute keeps the indent of the previous line.
							lineIndent = subAttrib.getIntValue();
							break;
							
						default:
							break;
						}
						
						subAttrib = srcTree.getNextAttribute();
						
					}

					//Create the new line in the standard line cell (LineData)
					targetTree.pushState();

					// check if standalone line and code model is not already
					// set
					if (!standalone) {

						// For non-standalone code every line needs a "codelinemodel" tag, or the
						// whole block fails.
						if (!targetTree.setCurrentTag(
								"codelinemodel", targetTree
										.getCurrentNode()))
							throw new Exception("Tag not found: codelinemodel");
					}
									
					LineData line = new LineData(this, srcTree, targetTree);
					line.setInstructionTask(1175);
					line.setLineHorizontalAlignmentType(((CodeModel)this.getInstructModel()).getHLineAlignment(), true);
					line.setLineIndent(lineIndent);
					line.setOmittedLine(false);

					//Handle the label if found
					if(labelText != null ){
						line.setIndentAfterLabel(true);
						this.addLabelText(targetTree, line);

						//Add a space between the label and the first data item. 
						if((line.getInstructData() != null) && line.getInstructData().size() > 1){						 
							 PlaceholderData space = new PlaceholderData(this, 1113,
										17006, 0, true);
							 space.setInstructModel(new TextModel(targetTree));
							 line.addItemData( space , 1);
						}
					}
					//Add the item
					addItemData(line);
					targetTree.popState();

					break;

				
				case 4021: // title line
					TitleData title = new TitleData(this, srcTree, targetTree);
					// A title without its own model gets the display title model, with vertical
					// line spacing and a bottom spacing of 1.0.
					if (title.getInstructModel() == null) {

						ItemDisplayModel itemModel = getItemDataManager().getInfoModel()
								.getItemDisplayModel();

						// Get Title Model
						title.setInstructModel(itemModel.getTitleModel());

						// Signal for Sibling/vertical spacing
						((BlockModel) title.getInstructModel())
								.setIsVerticalLineSpcing(true);
						// set bottom spacing
						((BlockModel) title.getInstructModel())
								.setBottomSpacing(1.0f);

					}
					addItemData(title);
					break;

				default:
					break;

			}
			
			//Go to next line
			node = srcTree.setToNext();
		}

	
		srcTree.popState();
		
		
	}
	

	/**
	 * Handles the label
	 * 
	 * @param targetTree
	 * @param line
	 * @throws Exception
	 */
	private void addLabelText(ItemNode targetTree, LineData line) throws Exception {

		//Add a text data and set the text
		TextData lblText = new TextData(this, labelText, targetTree);
		
		//Set the format for the label is is defined in the model
		if(((CodeModel)this.getInstructModel()).getCodeLabelFont() != null){
			((TextModel)lblText.getInstructModel()).setItemFont( ((CodeModel)this.getInstructModel()).getCodeLabelFont() );
		}
		


		 Vector instData = line.getInstructData();
		 int instDataSize = instData.size();
		 
		 
		 // The label is inserted only when the first item is TextData, and at most once, since
		 // only i == 0 can match. Lines whose first item is something else get no label.
		 for(int i=0; i < instDataSize; i++){
		    	//Add the label.
			 	if((instData.get(i) instanceof TextData) && i==0){
			 		line.addItemData(lblText, 0);
			 	}
		    }
	}

	/**
	 * Determines the style requested by the instruction and correct code model
	 * if necessary;
	 * 
	 * @param srcTree
	 * @param targetTree
	 * @throws Exception
	 */
	public void checkCodeStyles(ItemNode srcTree, ItemNode targetTree)
			throws Exception {
		String styleName;

		// evaluate attributes for style
		srcTree.setItemAttrib();
		ItemAttribute curAttr = srcTree.getFirstAttribute();
		while (curAttr != null) {
			switch (curAttr.getTagType()) {
			case 2249:
				styleType = parseStyle(curAttr);
				break;

			default:
				break;
			}

			curAttr = srcTree.getNextAttribute();
		}

		// styleType starts at 1, so this check runs even when no style attribute is present. An
		// unmatched style on a 3567 node throws.
		if (styleType != 0) {
			styleName = styleName(styleType);
			if (styleName.length() > 0) {
				if (targetTree.getTagType() == 3567) {
					if (!targetTree.setCurrentTag(
							"standalonecodemodel",
							targetTree.getParentNode().getCurrentNode(),
							styleName))
						throw new Exception(
								"Standalone Code styles do not match");
				}
				
			} else {
				throw new Exception("Style attribute is missing");
			}

		}

	}

	private HashMap<String, Integer> styleMap;
	private int styleType = 1;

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

	/**
	 * Known names map to 1 to 8, for example "2b" gives 6. Any other value is read as an int
	 * through getIntValue.
	 */
	private int parseStyle(ItemAttribute curAttr) throws Exception {
		if (styleMap == null) {
			initStyleMap();
		}

		String value = curAttr.getStringValue();

		return (styleMap.get(value) == null ? curAttr.getIntValue() : styleMap
				.get(value).intValue());
	}

	/**
	 * This is the reverse of the style map, for example 7 gives "3b". Values not in the map come
	 * back as their decimal string, so the result is never empty.
	 */
	private String styleName(int value) {
		if (styleMap == null) {
			initStyleMap();
		}

		String key = null;

		boolean keyFound = false;

		Iterator<String> itr = styleMap.keySet().iterator();

		while (itr.hasNext()) {
			key = itr.next().toString();

			// The Integer from the map is auto-unboxed and compared with the int as a number, not
			// by reference.
			if (styleMap.get(key) == value) {
				keyFound = true;
				break;
			}
		}

		if (!keyFound) {
			key = Integer.toString(value);
		}

		return key;
	}


	/**
	 * @return the lineNumberData
	 */
	public LineNumberData getLineNumberData() {
		return lineNumberData;
	}

	/**
	 * Allows the client to check if the code block has a line number
	 * 
	 * @return the hasLineNumber
	 */
	public boolean hasCodeLineNumber() {
		return hasLineNumber;
	}

	/**
	 * @param hasLineNumber
	 *            the hasLineNumber to set
	 */
	public void setHasCodeLineNumber(boolean hasLineNumber) {
		this.hasLineNumber = hasLineNumber;
	}


	/**
	 * getter method for nCTLstyleType
	 * @return nCTLstyleType 
	 */
	
	public int getnCTLstyleType() {
		return styleType;
	}

	

}
