/*
 * Holds data for an interactive element: a list of file models built from attributes, and a
 * parameter map built from child elements. addInteractiveParameters walks the current node's
 * children and calls updateDataInitialparameter on each; that call stores the text of name (4013)
 * and value (2424) elements in nameLocal and valueLocal. A pair goes into the map only once both
 * are set, after which both are cleared. Each call to addInteractiveParameters replaces the whole
 * map.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class InteractiveBaseData extends XmlInstructionBoxBase {
	private 	Vector<org.synorel.iset.instructionset.model.InteractiveFile> 			interactiveFiles;
	private		String								nameLocal;
	private		String								valueLocal;
	private		HashMap<String,String> 				interactiveParameters; 

		
	public HashMap<String, String> getInteractiveParameters() {
		return interactiveParameters;
	}


	public void setInteractiveParameters(HashMap<String, String> interactiveParameters) {
		this.interactiveParameters = interactiveParameters;
	}


	public InteractiveBaseData() {}
	
	public InteractiveBaseData(XmlInstructionBoxBase parent) {
		super(parent);
	}
	
	public InteractiveBaseData(ItemDataManager dataManager) {
		super(dataManager);
	}
		
	
	/**
	 * Each text child overwrites the stored name or value, so with several children the last one
	 * wins. The cursor is restored afterwards.
	 */
	public void updateDataInitialparameter(ItemNode itemnode, ItemNode modelnode) throws IOException,Exception{
		
		itemnode.setItemAttrib();
		itemnode.pushState();
		boolean success = itemnode.setToChild();
		while (success) {
			switch (itemnode.getTagType()) {
			
				case 4013:
					itemnode.pushState();
					boolean nameChildFound = itemnode.setToChild();
					while (nameChildFound) { 	
							this.setNameLocal(itemnode.getNodeValue()); 
						nameChildFound= itemnode.setToNext();
					}
					itemnode.popState();
					break;
					
				case 2424:
					itemnode.pushState();
					boolean valueChildFound = itemnode.setToChild();
					while (valueChildFound) {
						this.setValueLocal(itemnode.getNodeValue());			
						valueChildFound= itemnode.setToNext();
					}
					itemnode.popState();
					
	
					break;
			
			}
		success = itemnode.setToNext();
		}
		itemnode.popState();
	
	}

	
	
	/**
	 * Duplicate names keep the later value, because HashMap.put overwrites.
	 */
	protected void addInteractiveParameters(InteractivenodeData interactivenodedata, ItemNode currentNode, ItemNode modelNode) throws IOException, Exception {
		HashMap<String,String> interactivenodedata_local = new HashMap<String,String>();
		
		boolean initial_parameter =currentNode.setToChild();

		
		while (initial_parameter) {
			updateDataInitialparameter(currentNode,modelNode);
			// only add parameters that have both a name and a value
			if(	this.getNameLocal()!= null && this.getValueLocal()!= null ){
				interactivenodedata_local.put(this.getNameLocal(), this.getValueLocal());
				//clean parameter 
				this.setNameLocal(null);
				this.setValueLocal(null);	
			}
			
			
			initial_parameter= currentNode.setToNext();
		}
		this.setInteractiveParameters(interactivenodedata_local);
		
		interactivenodedata=null;
		
		
	}
	/**
	 * Unmatched attributes are ignored, and the file is appended even when no attribute matched.
	 */
	protected void addInteractiveFile(InteractivenodeData interactivenodedata, ItemNode itemNode, ItemNode modelNode) {
		org.synorel.iset.instructionset.model.InteractiveFile interactiveFile = new org.synorel.iset.instructionset.model.InteractiveFile();
		itemNode.setItemAttrib();
		ItemAttribute attribute = itemNode.getFirstAttribute();
		while (attribute != null) {
			switch (attribute.getTagType()) {
				case 2205: {
					interactiveFile.setDeliveryModeInfo(attribute.getStringValue());
					break;
				}		
				case 2405: {
					interactiveFile.setTimeDurationInfo(attribute.getIntValue());
					
					break;
				}	
				case 2799: {
					interactiveFile.setExternalFileName(attribute.getStringValue());
					
					break;
				}
				case 2800: {
					interactiveFile.setMimetype(attribute.getStringValue());
					
					break;
				}
				case 4001: {
					interactiveFile.setWidth(attribute.getIntValue());
					break;
				}	
				case 4002: {
					interactiveFile.setHeight(attribute.getIntValue());
					
					break;
				}	
				case 4013: {
					interactiveFile.setName(attribute.getFileName());
					break;
				}	
				
			}
			attribute = itemNode.getNextAttribute();
		}
		addFile(interactiveFile);
		
	}
	
	/**
	 * The list is created on first use, so getInteractiveFileList returns null until a file has
	 * been added.
	 */
	private void addFile(org.synorel.iset.instructionset.model.InteractiveFile interactiveFile) {
		if (interactiveFiles == null) {
			interactiveFiles = new Vector<org.synorel.iset.instructionset.model.InteractiveFile>();
		}
		interactiveFiles.add(interactiveFile);
	}


	public Vector<org.synorel.iset.instructionset.model.InteractiveFile> getInteractiveFileList() {
		return interactiveFiles;
	
	}
	public void setInteractiveFileList(Vector<org.synorel.iset.instructionset.model.InteractiveFile> ninteractiveFiles) {
		this.interactiveFiles = ninteractiveFiles;
	
	}


		
	public String getNameLocal() {
		return nameLocal;
	}


	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal;
	}


	public String getValueLocal() {
		return valueLocal;
	}


	public void setValueLocal(String valueLocal) {
		this.valueLocal = valueLocal;
	}
	
	
	
	

}
