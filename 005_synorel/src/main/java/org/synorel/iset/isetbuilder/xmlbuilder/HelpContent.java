/*
 * Builds the help content of a help pane from an item node and a template tree. The constructor
 * requires a helpcontentmodel template, then walks the item's children and sends tool-help and
 * item-help sections to their own methods. Each tool-help section becomes a ListData held by this
 * object, with one row per choice node and extra paragraphs for further text in the same choice;
 * item help becomes example and instruction objects added to the parent rather than to this
 * object. The graphic and help-type fields carry state from one choice node to the next, and the
 * pane number picked up while building is copied to the parent at the end of construction.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * HelpContent object defines the HelpTable within the HelpBox.
 *
 */
public class HelpContent extends XmlInstructionBoxBase
{
   /**
    * Help type of the current tool-help choice: reset to -1 at the start of each 2066 node and set
    * from its attributes, so it stays -1 when no attribute value matches.
    */
   private int helpType = -1;                
   /**
    * Graphic from the most recent 2661 node. It is kept across choice nodes and across calls, so a
    * row built later reuses it until another 2661 node replaces it; it is null until the first one
    * is seen.
    */
   private GraphicData graphicData;        
   /**
    * Constructor for the HelpContent data object. 
	*/	        
	public HelpContent()
	{		     
	}   
		
    /**
     * Contructor for the HelpContent data object.     
     * @param parentXmlInstruction XmlInstuctionBase 
     * @param itemNode ItemNode
     * @param xmlTemplates ItemNode
     * @throws Exception
     */
    public HelpContent(XmlInstructionBase parentXmlInstruction, ItemNode itemNode, ItemNode xmlTemplates) 
    throws Exception
    {
       setParent(parentXmlInstruction);	
	   setInstructionTask(1076);
  	   // The template position is saved so the helpcontentmodel lookup can move it; updateData
  	   // runs while the templates still point at that model, so the later template lookups start
  	   // from there.
  	   xmlTemplates.pushState();
	   if (xmlTemplates.setCurrentTag("helpcontentmodel", xmlTemplates.getCurrentNode()))
	   {
   		  setInstructModel(new ContentModel(xmlTemplates, getItemDataManager()));
	   }  
	   else
	   {
		   // There is no fallback model: a missing helpcontentmodel stops construction.
		   throw new Exception("Tag not found: helpcontentmodel");
	   } 			
	   updateData(itemNode, xmlTemplates);
	   xmlTemplates.popState();	   
	   // The pane number set during updateData, from the list or from the example and instruction
	   // models, is handed to the parent; if none was set, this object's unchanged value is passed
	   // on.
	   parentXmlInstruction.setPaneNumber(getPaneNumber());
    } 
 
    /**
     * Process the tool help and item help sources.
     * @param itemNode ItemNode
     * @param xmlTemplates ItemNode
     * @throws Exception
     */
    public void updateData(ItemNode itemNode, ItemNode xmlTemplates) 
    throws Exception 
    {
  	   // Only direct children of itemNode are examined and tags other than 2044 and 2045 are
  	   // skipped; the saved state is restored afterwards so the caller's position in itemNode is
  	   // kept.
  	   itemNode.pushState();
       for (boolean foundNode = itemNode.setToChild();
			       foundNode == true;
			       foundNode = itemNode.setToNext()) 
       {
          switch (itemNode.getTagType())
          {
            case 2044: updateToolHelp(itemNode, xmlTemplates);
                           break; 
            case 2045: updateItemHelp(itemNode, xmlTemplates);
                           break; 
          }
       }
  	   itemNode.popState();		   
    }
    
    /**
     * updateToolHelp method fills the HelpTable contained in this pane
     * with rows built from the tool help choices.
     * @param itemNode ItemNode
     * @param xmlTemplates ItemNode
     * @throws Exception
     */
    public void updateToolHelp(ItemNode itemNode, ItemNode xmlTemplates) 
    throws Exception 
    {		   
  	   // The list is local to this call, so each tool-help section builds its own ListData; within
  	   // one call the first 2291 node creates it and later ones only add rows or paragraphs.
  	   ListData helpTool = null;
  	   itemNode.pushState(); 
  	   xmlTemplates.pushState();
	   // The empty branch matters only for its side effect: a successful lookup leaves the
	   // templates at helptablemodel for the ListData and rows built below, while a missing tag
	   // throws.
	   if (xmlTemplates.setCurrentTag("helptablemodel", xmlTemplates.getCurrentNode()))
	   {					      
	   }
	   else
	   {
		   throw new Exception("Tag not found: helptablemodel");
	   }				
       for (boolean foundNode = itemNode.setToChild();
			       foundNode == true;
			       foundNode = itemNode.setToNext()) 
       {			      
          switch (itemNode.getTagType())
          {            
            case 2066: 
            	                   // Reset per choice node so a node without a recognised
            	                   // attribute gets -1 instead of the previous node's type.
            	                   helpType = -1;
	                               itemNode.setItemAttrib();
	                               for (ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
	                               {
	                                  // Each attribute value is mapped to a help-type code and,
	                                  // when several match, the last one wins. For example value
	                                  // 2047 gives 14020 and value 4031 gives 14014.
	                                  switch (itemAttribute.getValueTagType())
	                                  {		                                  	      		   
	                                  	  case 2046: helpType = 14021; 
	                                  	                 break; 
	                                  	  case 2047: helpType = 14020; 
	                                  	                 break; 
                                          case 2048: helpType = 14019; 
                                          	                 break; 
                                          case 2049: helpType = 14018; 
                                          	                 break; 
                                          case 2050: helpType = 14017; 
  	                                                         break; 
                                          case 2051: helpType = 14016; 
  	                                                         break; 
  	                                      case 2052: helpType = 14015; 
  	                                                         break; 
                                          case 2054: helpType = 14013; 
	                                                         break; 
                                          case 2055: helpType = 14012; 
	                                                         break; 
  	                                      case 2056: helpType = 14011; 
  	                                                         break; 
  	                                      case 2057: helpType = 14010; 
  	                                                         break; 
 	                                	  case 2058: helpType = 14009; 
	                                                         break; 
  	                                      case 2059: helpType = 14008; 
	                                                         break; 
 	                                	  case 2060: helpType = 14006; 
                                                             break; 
 	                                	  case 2061: helpType = 14005; 
                                                             break; 
 	                                	  case 2062: helpType = 14004; 
                                                             break; 
 	                                	  case 2063: helpType = 14003; 
                                                             break; 
 	                                	  case 2064: helpType = 14002; 
                                                             break; 
 	                                	  case 2065: helpType = 14001; 
                                                             break; 
 	                                	  case 2067: helpType = 14007; 
                                                             break; 
 	                                	  case 2666: helpType = 14022; 
                                                             break; 
 	                                	  case 4031: helpType = 14014; 
                                                             break; 
	                                  }
                                   }
		                           // The choice node's position is saved before its children are
		                           // walked, so the outer setToNext continues from the 2066 node
		                           // itself.
		                           itemNode.pushState(); 		                           
		                           // Reset per choice node: the first 2291 child of the node
		                           // creates the row and its cell is stored here, and every
		                           // further 2291 child of the same node becomes a paragraph
		                           // inside that cell.
		                           CellData helpToolChoice = null;		                           
								   for (boolean toolChars = itemNode.setToChild();
								            toolChars == true;
								            toolChars = itemNode.setToNext()) 
								   {
									   switch (itemNode.getTagType())
									   {
									      // Child order matters because graphicData is read when
									      // the list or row is built: a 2661 child must come
									      // before the 2291 child it belongs to, otherwise the
									      // previous graphic, or null, is used.
									      case 2291: if (helpTool == null)
									                                       {	
									                                  	      // The list is built with getHelpType and its first
									                                  	      // row with helpType; both read the same field.
									                                  	      helpTool = new ListData(this, graphicData, itemNode, xmlTemplates, getHelpType());
									                                  	      addItemData(helpTool);
									                                  	      helpToolChoice = helpTool.addRow(graphicData, itemNode, xmlTemplates, helpType);
									                                  	      this.setPaneNumber(helpTool.getPaneNumber());
									                                  	      // The vertical alignment becomes type 6002 only when
									                                  	      // the list model, its box model and an existing
									                                  	      // vertical alignment are all present; otherwise the
									                                  	      // model is left as built.
									                                  	      if (helpTool.getInstructModel() != null && ((ListModel)helpTool.getInstructModel()).getBoxModel() != null && ((ListModel)helpTool.getInstructModel()).getBoxModel().getVerticalAlignment() != null)
									                                  	      {
									                                  	         ((ListModel)helpTool.getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
									                                  	      } 
									                                       }
									                                  	   else
									                                  	   {
									                                  		  // For a second choice node, helpTool already exists
									                                  		  // and helpToolChoice was reset to null, so the
									                                  		  // node's first 2291 child adds a new row.
									                                  		  if (helpToolChoice == null)
																		      {
																		         helpToolChoice = helpTool.addRow(graphicData, itemNode, xmlTemplates, getHelpType());
																		      }
																		      else
																		      {	 
															                     // The templates are saved because the lookups below
															                     // move them away from helptablemodel, which rows
															                     // built later still need.
															                     xmlTemplates.pushState(); 
															                  	 if (xmlTemplates.setCurrentTag("descriptioncellmodel", xmlTemplates.getCurrentNode()))
															                  	 {		
															                  		            
															                  	 }  
															                  	 else
  												              		             {
  												              	                    throw new Exception("Tag not found: descriptioncellmodel");
  												              		             }	
															      	             // When no itemparagraphmodel is found,
															      	             // itemdefaultparagraphmodel is used instead; the
															      	             // result of that second lookup is not checked.
															      	             if (xmlTemplates.setCurrentTag("itemparagraphmodel", xmlTemplates.getCurrentNode()) == false)
															                     {
  																	                 xmlTemplates.setCurrentTag("itemdefaultparagraphmodel");	         								  
															                     }	 	
															      	             helpToolChoice.addItemData(new ParagraphData(helpToolChoice, itemNode, xmlTemplates));
															      	             xmlTemplates.popState(); 
																		      }
									                                  	   }				                                   
									                                  break;										                                  
									      
								          // Replaces the shared graphic for this and later rows;
								          // the graphic itself is not added to this object as item
								          // data here.
								          case 2661: graphicData = new GraphicData(this, itemNode, null);									                                  
								                                  break;
									   }   
								   }
								   itemNode.popState();
                                                  break;
          }
       }
       // Both trees are restored in the reverse order of saving.
       xmlTemplates.popState();
       itemNode.popState();
    }  
    
    /**
     * updateItemHelp method adds the help example and help instruction
     * data objects to the parent.
     * @param itemNode ItemNode
     * @param xmlTemplates ItemNode
     * @throws Exception
     */
    public void updateItemHelp(ItemNode itemNode, ItemNode xmlTemplates) 
    throws Exception 
    {		    
  	   // Example and instruction objects are attached to the parent, so they sit beside this
  	   // object rather than inside it; each also updates this object's pane number, so the last
  	   // handled child decides the number the constructor passes to the parent.
  	   itemNode.pushState();   	   
       for (boolean foundNode = itemNode.setToChild();
			       foundNode == true;
			       foundNode = itemNode.setToNext()) 
       {		
          switch (itemNode.getTagType())
          {            
                   case 2159: xmlTemplates.pushState();		                        		          		          
		                                                     if (xmlTemplates.setCurrentTag("helpexamplemodel", xmlTemplates.getCurrentNode()))
														     {		
		                                                        HelpExampleData helpChoice = new HelpExampleData(this, itemNode, xmlTemplates);
		                                                        getParent().addItemData(helpChoice);
		                                                        // When called from the constructor the content model
		                                                        // is already set, so the pane number is taken from
		                                                        // the example's model, cast to HelpExampleModel; the
		                                                        // instruction branch below casts to ContentModel
		                                                        // instead.
		                                                        if (getInstructModel() != null)
		                                                        {
		                                                            this.setPaneNumber(((HelpExampleModel)helpChoice.getInstructModel()).getPaneNumber());
		                                                        }
														     }  
														     else
														     {
															     throw new Exception("Tag not found: helpexamplemodel");
														     }
		                                                     xmlTemplates.popState();	
                                                             break;   
                   case 2443: 
			               
			                                                 xmlTemplates.pushState();		                        		          		          
			                                                 if (xmlTemplates.setCurrentTag("helpinstructionmodel", xmlTemplates.getCurrentNode()))
														     {		
	                            								HelpXmlInstructionData helpChoice = new HelpXmlInstructionData(this, itemNode, xmlTemplates);
	                            								getParent().addItemData(helpChoice);
	                            								this.setPaneNumber(((ContentModel)helpChoice.getInstructModel()).getPaneNumber());
			                                                 }  
														     else
														     {
															     throw new Exception("Tag not found: helpinstructionmodel");
														     }
	                	                                     xmlTemplates.popState();	
                	                                         break;   
                
		  }
       }
       itemNode.popState();
    }                
    
    /**
     * Sets the name; the value is not used.
     * @param name String 
     * @throws Exception
     */         
    public void setName(String name) 
    throws Exception
    {         
    }
      
    /**
     * Sets the BaseLine level; the value is not used.
     * @param baseLine int
     */
    public void setBaseLine(int baseLine)
    {	   
    }
    
    /**
     * Return the HelpTable type.
     * @return int
     */
    public int getHelpType()
    {
    	// Holds the type from the most recently processed choice node, or -1 before any choice
    	// node or when none of its attributes matched.
    	return helpType;
    }
}
