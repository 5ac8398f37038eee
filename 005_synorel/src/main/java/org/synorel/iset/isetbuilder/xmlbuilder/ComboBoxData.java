package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

/**
 * Data for combo boxes (inline drop downs)
 * 
 */
public class ComboBoxData extends XmlInstructionBase{

	
	/** Stores all records for each drop down menu */
	private Vector<ComboBoxRow> dataList;
    
	/**Stores all style info for this  drop down menu */
	private ComboBoxModel model;
	

	//Indicates each combo box drop down with the minibrowser.
	private int comboId;


	//Contains all the combo box data for a passage or task.
	private Collection<ComboBoxData> allComboBoxData = new Vector<ComboBoxData>(); 
	

	/**
	 * Simple data model for combo boxes or inline drop downs
	 * 
	 * @param parent
	 * @param targetTree
	 * @param srcNode
	 * @throws IOException
	 * @throws Exception
	 */
	public ComboBoxData(XmlInstructionBase parent,  ItemNode targetTree,
			ItemNode srcNode, int comboId) throws IOException, Exception {
		
		//It will be basic a group of rows for a drop down menu
		dataList = new Vector<ComboBoxRow>();
		
		
		this.comboId = comboId;
		
		setInstructionTask(1174);
		setParent(parent);

		//Get those section rows
		addRows(parent, targetTree, srcNode);

	}

	/**
	 * Handles the way the taskData is processed for drop down menus
	 * 
	 * @param targetTree
	 * @param srcTree
	 * @throws Exception
	 */
	private void addRows(XmlInstructionBase parent, ItemNode targetTree,
			ItemNode srcTree) throws Exception {

		//this will store all of the sections 
		Vector<ComboBoxRow> comboBoxSections = new Vector<ComboBoxRow>();
		ComboBoxRow cRow;
		
		//Add the drop down rows.
		srcTree.pushState();
		boolean node = srcTree.setToChild();
		while (node) {

			// A new row is created for every child, so the null checks on cRow below never create
			// anything. Only 2174 children can fill a row.
			cRow = new ComboBoxRow();

			switch (srcTree.getTagType()) {
			case 2174:

				// For retrieving attributes.
				ItemAttribute curAttr = srcTree.getFirstAttribute();

				while (curAttr != null) {
					switch (curAttr.getTagType()) {
				   	case 2304:
				    		if(cRow == null){
				    			cRow = new ComboBoxRow();
				    		}
			    		cRow.setNumericID( curAttr.getIntValue());
			    		break;
			    	default:
			    		break;
					}

					curAttr = srcTree.getNextAttribute();
				}
				
			    //Add the inline node to the ItemInlineDropDownModel tagType (node)
			    targetTree.setCurrentTag("ItemInlineDropDownModel");

			    //Set the source tree to child.
			   srcTree.pushState();
			   boolean child = srcTree.setToChild();

			   
			    //Handles the child that contains the drop down choices
			    //, <dd>
			    while(child){
			    	
				    
				    //New TextRowData when the next node in the span is a ctext sibling
				    switch(srcTree.getTagType()){

				    case 2196:
				    	if(cRow == null){
				    		cRow = new ComboBoxRow();
				    	}
				    	
				    	updateInlineImage(srcTree, targetTree, cRow);
				    break;
				    
					case 2198:
				    	updateInlineVariable(srcTree, targetTree, cRow);
					break;
					
					case 2199:
						//Create new xml block data.
						addInlineCodeData(this, srcTree, targetTree, cRow);
					break;	

						//Add the formatted text. The source has to be the inlinecodeline
					case 2745:
						updateFormattedText(srcTree, targetTree, false, cRow);
					break;

					case 4003:
						
						try {
							TextData txt = new TextData(this, srcTree,
									targetTree);
							
							// assign text; set instruction model
							
							 if(cRow == null){
					    		cRow = new ComboBoxRow();
					    	}
							
							
							cRow.addData(txt);

						} catch (Exception e) {
							// A bad text node is printed and skipped, so the row is still built
							// without it.
							e.printStackTrace();
						}
						break;

					case 4019:
							   
						updateScriptData(
								1037, srcTree,
								targetTree, cRow);
						break;
						
					case 4020:
						updateScriptData(1038, 
								srcTree, targetTree, cRow);
						
						break;

					case 2689:
						
						//parse space attributes  (Function in Dmi Tool)
						updateSpaceAttributes(srcTree);
						
						//Create new Place holder for space
						PlaceholderData space = new PlaceholderData(this,
								1113,
								getnUnits(), 
								getNspaceSize(), 
								isBrkspace());

						if(cRow == null){
				    		cRow = new ComboBoxRow();
				    	}//Add the space information to the react data
						cRow.addData(space);
						
						break;

					case 2333:
						// No null guard is needed here, because cRow is always assigned at the top
						// of the loop.
						cRow.addData(new ReferencedTerm(this, srcTree, targetTree));
					break;
					case 2276:
					case 2277:
					case 2278:
		    		case 2279:
		    		case 2280:
		    		case 2671:
		    			updateEmphasisType(srcTree, targetTree, false, cRow);
		    			break;

					case 4046: {
						PlaceholderData unbreakSpace = new PlaceholderData(this, 1113, 17006, 0, true);
						if(cRow == null){
				    		cRow = new ComboBoxRow();
				    	}
						cRow.addData(unbreakSpace);
						updateEmphasisType(srcTree, targetTree, false, cRow);
						break;
					}

					case 4078: {
						// For 4078, the same placeholder instance is added before and after the
						// emphasised text, so the row holds it twice.
						PlaceholderData unbreakSpace = new PlaceholderData(this, 1113, 17006, 0, true);
						if(cRow == null){
				    		cRow = new ComboBoxRow();
				    	}
						cRow.addData(unbreakSpace);
						updateEmphasisType(srcTree, targetTree, false, cRow);
						cRow.addData(unbreakSpace);
						break;
					}
		    			
					default:
						break;
																		
						
					}
					
				    //Set the node to the next sibling and update.
			        child = srcTree.setToNext();
			        
			    }//End while 
				srcTree.popState();
						
				
				break;
			default:
				break;
			}

			//Go to next line
			node = srcTree.setToNext();
			
			// A row is kept only if it has at least one item; empty rows are dropped.
			if( cRow != null){
				//If either the textdata or other data has been added, add this
				
				if(cRow.getTextDatalist() != null && cRow.getTextDatalist().size() != 0){
					dataList.add(cRow);
				}
			}
		}

		srcTree.popState();
		
	
	}



	/* GETTERS AND SETTERS	
	 * ***********************************************************************************/
	/**
	 * @return the dataList
	 */
	public Vector<ComboBoxRow> getDataList() {
		return dataList;
	}


	/**
	 * @param dataList the dataList to set
	 */
	public void setDataList(Vector<ComboBoxRow> dataList) {
		this.dataList = dataList;
	}


	/**
	 * @return the model
	 */
	public ComboBoxModel getModel() {
		return model;
	}


	/**
	 * @param model the model to set
	 */
	public void setModel(ComboBoxModel model) {
		this.model = model;
	}
	
	

	/**
	 * @return the comboId
	 */
	public int getComboId() {
		return comboId;
	}
	
	/**
	 * Updates all text child nodes for tags emphasis, strong, bold. italic, boldanditalic 
	 * in combo box menu
	 * 
	 * @param srcTree
	 * @param targetTree
	 * @throws Exception
	 */
	public void updateEmphasisType(ItemNode srcTree, ItemNode targetTree, boolean isCheckTree, ComboBoxRow cRow) throws Exception {
		
		// The tag of the enclosing emphasis node is read before moving to its children, and it
		// picks the emphasis model.
		int attribType = srcTree.getTagType();
		
		srcTree.pushState();
		boolean node = srcTree.setToChild();
		while (node) {

			switch (srcTree.getTagType()) {
			case 4003:

				// assign text; set instruction model
				TextData text = new TextData(this, srcTree, targetTree);

				if (getItemDataManager().getEmphasisModel(attribType) != null) {

					TextModel it = new TextModel(getItemDataManager()
							.getEmphasisModel(attribType).getTextModel());

					/**The textDataModel may not be instantiated so need to check for null exception**/

				    ItemFont itemFont = text.getItemFont();
				    
				    if(it.getItemFont() != null) {
					    
				        // Each inherit flag copies the matching property from the text's own font.
				        // When no face name or size is available (-1), the value stays marked as
				        // inherited.
				        if (it.getItemFont().isInheritFaceName()) {
					        	
					        	if(itemFont.getFontName() != null){
					        		it.getItemFont().setFontName(itemFont.getFontName());
					        	}else{
					        		it.getItemFont().setInheritFaceName(true);
					        	}					        	
				        }
					    

					    if (it.getItemFont().isInheritSize()) {
					    	//Do one for inherit size and one for regular size
						       if(itemFont.getSize() != -1){
						    	   it.getItemFont().setFontSize(itemFont.getSize());
						       }else{
						    	   it.getItemFont().setInheritSize(true);
						       }
				        }
					   
					    if (it.getItemFont().isInheritStyle()) {			           
					        //Do one for style and one for font.
					        it.getItemFont().setFontItalic(itemFont.isItalic());
				        }
					    if (it.getItemFont().isInheritWeight()) {
					        //Do one for style and one for font.
					        it.getItemFont().setFontBold(itemFont.isBold());
				        }
				    }else{
				    	//Do not override the font
				    }

					text.setInstructModel(it);
					
					if(it.getItemFont() != null){
						// Every styled text with a font writes its bold flag and string to
						// standard error.
						System.err.println(it.getItemFont().isBold() + " \tItemfont\t" + text.getString());
					}
				} 
				else {
					// Set the model to null if not found
					text.setInstructModel(null);
				}
				
				if(cRow == null){
		    		cRow = new ComboBoxRow();
		    	}			
				cRow.addData(text);
				
				break;
				
			default:
				break;				
			}

			// Move to the next node at this level
			node = srcTree.setToNext();
		}
		
		
		//Return to the original node
		srcTree.popState();
	}

	/*Added to handle the inlinecodelines*/
	   private void addInlineCodeData(XmlInstructionBase parent, ItemNode srcTree,
			   ItemNode targetTree, ComboBoxRow cRow) throws Exception {
	   
	   targetTree.pushState();
	   srcTree.pushState();

       //Preset the space seperator to false so that word spaces will not be ignored.
       srcTree.ignoreSpaceSeperator(false);
       
   	 //New TextRowData when the next node in the span is a ctext sibling
		boolean node = srcTree.setToChild();
   	 
   	while(node){
    	switch (srcTree.getTagType()) {
	    	
    	//When text is formatted text, update formatted text in the model
    	case 2745:
    		if(cRow == null){
	    		cRow = new ComboBoxRow();
	    	}
    		updateFormattedText(srcTree, targetTree, true, cRow);
    	    break;
    		
	    	case 4003:
	    		//The inline code model is required for the text
	    		if(!targetTree.setCurrentTag("inlinecodemodel")){
	    			throw new Exception(" Node Not Found inlinecodemodel");
	    		}
		    	TextModel model = new TextModel(targetTree);
		    	TextData inlineCodeText = new TextData(this, srcTree, targetTree);
		    	inlineCodeText.setInstructModel(model);
		    	
		    	if(cRow == null){
		    		cRow = new ComboBoxRow();
		    	}
		    	cRow.addData(inlineCodeText);
    			
	    	break;
		    }
   	
    	//Move to the next sibling
    	node = srcTree.setToNext();
    }//End inline while

	    //Preset the space seperator to true for regular word spaces.
	    srcTree.ignoreSpaceSeperator(true);
	    
		srcTree.popState();
		targetTree.popState();

	   }

	

	public void updateScriptData(int parentType, ItemNode srcTree, ItemNode targetTree, TextRowData txtRowData) throws Exception{
	
		boolean node;
		TextData txt;
		
		//Save the current state of the tree
		srcTree.pushState();
		
		//Only the first child is handled
        node = srcTree.setToChild();
		
		if(node){
			
			switch(srcTree.getTagType()){
			
			case 4003:
				//We only support text at this point
				txt = new TextData(this, srcTree, targetTree);
				
				
				// Only the first child of a script node is read, and only when it is text. It is
				// tagged with the given task, 1037 or 1038, as passed in by the callers.
				txt.setInstructionTask(parentType);
				
				/// Is there other data before this script?
				if (txtRowData.getTextDatalist().size() > 0) {
					
					// Determine if the previous data is a placeholder.
					Vector dataMap = txtRowData.getTextDatalist();
				
					XmlInstructionBase previous = (XmlInstructionBase) dataMap
							.get(dataMap.size() - 1);
							

					// A script after a placeholder is attached to the text or item before it (task
					// 1008 or 1097). A script after any other kind of item is added to the row.
					if (previous.getInstructionTask() == 1113) {
						if (dataMap.size() > 1) {
							

							// get the data before the placeholder
							previous = (XmlInstructionBase) dataMap
									.get(dataMap.size() - 2);
							

							// If the previous data is text data, merge with that data.
							if (previous.getInstructionTask() == 1008
									|| previous.getInstructionTask() == 1097) {

								// if valid, update this with last added code
								previous.addItemData(txt);
								// In the placeholder case the script becomes a child of that
								// earlier item, not a separate entry in the row.
								txt.setParent((XmlInstructionBase) dataMap
										.get(dataMap.size() - 2));
							} else {
								txtRowData.addData(txt);
							}

						} else {
							txtRowData.addData(txt);
						}

					}
					else if (previous.getInstructionTask() == 1008 
							|| previous.getInstructionTask() == 1097) {

						
						// set the parent information and add to the row
						txt.setParent(previous);
						txtRowData.addData(txt);

					} else {
						txtRowData.addData(txt);
					}
				} else {
					if(txtRowData != null){
						txtRowData.addData(txt);
					}
				}
				break;
				
			default:
				break;
			}
		}
		
		
		//Restore the tree to original state
		srcTree.popState();
	}
	

	public void setAllComboBoxData(Collection<ComboBoxData> allComboBoxData) {
		this.allComboBoxData = allComboBoxData;
	}

	public Collection<ComboBoxData> getAllComboBoxData() {
		return allComboBoxData;
	}

	

}
