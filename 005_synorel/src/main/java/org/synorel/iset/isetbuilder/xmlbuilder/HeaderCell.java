package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * HeaderCell is a table header cell that holds ParagraphData objects.
 */
public class HeaderCell extends ParagraphData {
   private HorizontalAlignment columnAlignment;             // character alignment header name cell
   private Vector<Integer> customHeaderWidths = new Vector<Integer>();             // Custom width set from Item file
                  
   /**
    * Copy constructor.
    * @param headerCell HeaderCell
    * @throws Exception
    */    
   public HeaderCell(HeaderCell headerCell) 
   throws Exception 
   {
		  super(headerCell);		 
	}
   
   /**
    * Constructor for an empty HeaderCell data object that uses the
    * instruct model of its parent.
    * @param parentXmlInstruction XmlInstructionBase
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction) 
   {
		  setParent(parentXmlInstruction);			  
		  setInstructModel(parentXmlInstruction.getInstructModel());
		  // Only this constructor uses task 1044; every other HeaderCell constructor uses 1041.
		  // HeaderRow adds a cell built this way ahead of its first column name cell.
		  setInstructionTask(1044);   
   }

   /**
    * Constructor used when text is to be inserted internally with the
    * default paragraph model as the format model
    * @param parentXmlInstruction
    * @param text
    * @throws Exception
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction, String text) 
   throws Exception
   {
	   setParent(parentXmlInstruction);			  
	   setInstructModel(parentXmlInstruction.getInstructModel());
	   setInstructionTask(1041);
	   // This replaces the parent model set two lines above, so the cell always formats with a
	   // copy of the default paragraph model.
	   setInstructModel(new ParagraphModel(getDefaultParagraphModel()));		  
	   addItemData(new TextData(this, text));
   }	   
   
   /**
    * Constructor used when text is to be inserted with the format model
    * taken from the item node
    * @param parentXmlInstruction
    * @param text
    * @param itemNode
    * @throws Exception
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction, String text, ItemNode itemNode) 
   throws Exception
   {
	   setInstructionTask(1041);
	   setParent(parentXmlInstruction);			  
	   // The state is saved so that the setCurrentTag probe can move the cursor; popState restores
	   // it before the text is added.
	   itemNode.pushState();		   	
	   if (itemNode.setCurrentTag("headercellmodel", itemNode.getCurrentNode()))
	   {	    					
		  // A headercellmodel found under the current node takes precedence over the tag-type
		  // check below.
		  setInstructModel(new CellModel(itemNode));		         								
	   } 
	   else if (itemNode.getTagType() == 3506)
	   {
		   setInstructModel(new CellModel(itemNode));		         								
	   }
	   else						
	   {
		  setInstructModel(new ParagraphModel(getDefaultParagraphModel()));
	   }		      
	   itemNode.popState();
	   addItemData(new TextData(this, text));
   }
   
   /**
    * Constructor used when underlined text is to be inserted internally with the
    * default paragraph model as the format model
    * @param parentXmlInstruction
    * @param text
    * @param underline
    * @throws Exception
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction, String text, int underline) 
   throws Exception
   {
	   setParent(parentXmlInstruction);			  
	   setInstructModel(parentXmlInstruction.getInstructModel());
	   setInstructionTask(1041);
	   setInstructModel(new ParagraphModel(getDefaultParagraphModel()));
	   TextData textData = new TextData(this, text);
	   textData.setUnderline(underline);
	   addItemData(textData);
   }
   
   /**
    * Constructor used to create the ParagraphData for the HeaderRow.   
    * @param parentXmlInstruction XmlInstuctionBase
    * @param rowNode ItemNode
    * @param itemNode ItemNode
    * @throws Exception
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction, ItemNode rowNode, ItemNode itemNode)
   throws Exception 
   {
	   setInstructionTask(1041);
	   setParent(parentXmlInstruction);	   
	   // The parent class fills the cell content from the row before the model is chosen, so the
	   // model branches below can only change formatting.
	   super.updateData(rowNode, itemNode);
	   itemNode.pushState();		   	
   	   if (itemNode.getTagType() == 3283)
   	   {			   
		  setInstructModel(new CellModel(itemNode));
		  
		  // Inside a header row (task 1040) a cell with no alignment model is centred both ways
		  // (6002/6002). In any other parent it gets 6001 horizontally and 6002 vertically.
		  if (getParent().getInstructionTask() == 1040)
		  {
		      if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
		      {             
		         ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
		         ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
		      }
		  }
 		  else if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
 		  {             
 		     ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		     ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
 		  }								
   	   }
   	   else if (itemNode.setCurrentTag("headercellmodel", itemNode.getCurrentNode()))
       {	    					
		  setInstructModel(new CellModel(itemNode));
		  
		  if (getParent().getInstructionTask() == 1040)
		  {
		      if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
		      {             
		         ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
		         ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
		      }
		  }
 		  else if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
 		  {             
 		     ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		     ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
 		  }								
       }     
   	   else if (itemNode.getTagType() == 3515)
	   {
   		   setInstructModel(new CellModel(itemNode));
	   }
	   else if (itemNode.getTagType() == 3521)
	   {
		   itemNode.pushState();
		   // The grid response model is read from its own tag; the state pushed above is popped
		   // once the model is built, so later attribute reading sees the original cursor.
		   itemNode.setCurrentTag("itemtablegridresponsemodel");	   					      
   		   TableGridModel gridModel = new TableGridModel(itemNode);
		   if (gridModel.getBoxModel() == null)
		   {
			   // A box model is created when missing, so the alignment setters below always have a
			   // target.
			   gridModel.setBoxModel(new BoxModel());
		   }
		   // Tag 3521 takes its alignments from getHeaderRowHorizontalAlignment() and getHeaderRowVerticalAlignment(), while tag 3520 below uses getHeaderColumnHorizontalAlignment() and
		   // getHeaderColumnVerticalAlignment(); the two branches differ only in that.
		   if (gridModel.getHeaderRowHorizontalAlignment() != null)
		   {
			   gridModel.getBoxModel().setHorizontalAlignmentType(gridModel.getHeaderRowHorizontalAlignment().getAlignmentType());			  
		   }
		   if (gridModel.getHeaderRowVerticalAlignment() != null)
		   {
			   gridModel.getBoxModel().setVerticalAlignmentType(gridModel.getHeaderRowVerticalAlignment().getAlignmentType());			  
		   }
		   setInstructModel(gridModel);
		   itemNode.popState();
	   }
       else if (itemNode.getTagType() == 3520)
	   {
           itemNode.pushState();
		   itemNode.setCurrentTag("itemtablegridresponsemodel");	   					      
   		   TableGridModel gridModel = new TableGridModel(itemNode);
		   if (gridModel.getBoxModel() == null)
		   {
			   gridModel.setBoxModel(new BoxModel());
		   }
		   if (gridModel.getHeaderColumnHorizontalAlignment() != null)
		   {
			   gridModel.getBoxModel().setHorizontalAlignmentType(gridModel.getHeaderColumnHorizontalAlignment().getAlignmentType());			  
		   }
		   if (gridModel.getHeaderColumnVerticalAlignment() != null)
		   {
			   gridModel.getBoxModel().setVerticalAlignmentType(gridModel.getHeaderColumnVerticalAlignment().getAlignmentType());			  
		   }
		   setInstructModel(gridModel);
		   itemNode.popState();
	   }
   	   else
	   {
	       ParagraphModel paragraphModel = new ParagraphModel(getDefaultParagraphModel());
	       
		   // In a header row the default paragraph gets its own box model, vertically aligned
		   // 6002. Elsewhere the shared default model is left unchanged.
		   if (getParent().getInstructionTask() == 1040)
		   {
		      paragraphModel.setBoxModel(new BoxModel());		      
		      paragraphModel.getBoxModel().setVerticalAlignmentType(6002);
		   }		

		   setInstructModel(paragraphModel);		    	  
	   }
											
	   // The cast to BoxInstructModel below relies on all three model types being BoxInstructModel, and the setter calls assume
	   // getBoxModel returns non-null for each of them.
	   if (getInstructModel() instanceof ParagraphModel || getInstructModel() instanceof TableGridModel
			   || getInstructModel() instanceof CellModel)
	   {
		   BoxInstructModel paragraphModel = (BoxInstructModel)getInstructModel();		   
		   
		   itemNode.setItemAttrib();
	   
		   // When an attribute repeats, the last value wins for alignment, but every 4001 width is
		   // added, so customHeaderWidths can hold several entries.
		   for (ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
		   {
			   switch (itemAttribute.getTagType())
			   {
				   case 2679: 				   
					   switch (itemAttribute.getValueTagType())
					   {		   			   
						   // Value 4009 maps to 6002, 4010 to 6001 and 4011 to 6003. Any other
						   // value leaves the alignment as the model set it.
						   case 4009: 
							   paragraphModel.getBoxModel().setHorizontalAlignmentType(6002);
								break;
						   case 4010: 
							   paragraphModel.getBoxModel().setHorizontalAlignmentType(6001);
								break;
						   case 4011: 
							   paragraphModel.getBoxModel().setHorizontalAlignmentType(6003);
								break;
					   }
					   break; 
	    		   
	    		   
                   case 4001: 
                       customHeaderWidths.add(itemAttribute.getIntValue());                                                      
                       break; 
			   }   		   
		   }
	   } 
	   // This pops the pushState taken before the model branches, so the caller's itemNode cursor
	   // is unchanged.
	   itemNode.popState();
   }
   
   /**
    * Constructor used to create the ItemCell for the HeaderRow.   
    * When no cell model is found and ignoreItemValue is set, the
    * model passed as headerRow is used.
    * @param parentXmlInstruction XmlInstuctionBase
    * @param rowNode ItemNode
    * @param itemNode ItemNode
    * @param ignoreItemValue Boolean
    * @param headerRow CellModel
    * @throws Exception
    */
   public HeaderCell(XmlInstructionBase parentXmlInstruction, ItemNode rowNode, ItemNode itemNode, boolean ignoreItemValue, CellModel headerRow)
   throws Exception 
   {
	   setInstructionTask(1041);
	   setParent(parentXmlInstruction);	   
	   // The rules match the three-argument constructor, except for the fallback branch and the
	   // attribute switch.
	   super.updateData(rowNode, itemNode);
	   itemNode.pushState();		   	
   	   if (itemNode.getTagType() == 3283)
   	   {			   
		  setInstructModel(new CellModel(itemNode));
		  if (getParent().getInstructionTask() == 1040)
		  {
		      if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
		      {             
		         ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
		         ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
		      }
		  }
 		  else if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
 		  {             
 		     ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		     ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
 		  }								
   	   }
   	   else if (itemNode.setCurrentTag("headercellmodel", itemNode.getCurrentNode()))
       {	    					
		  setInstructModel(new CellModel(itemNode)); 		  
		  if (getParent().getInstructionTask() == 1040)
		  {
		      if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
		      {             
		         ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
		         ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
		      }
		  }
 		  else if (((CellModel)getInstructModel()).getBoxModel().getAlignmentModel() == null)
 		  {             
 		     ((CellModel)getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		     ((CellModel)getInstructModel()).getBoxModel().setVerticalAlignmentType(6002);
 		  }								
       }     
       else if (itemNode.getTagType() == 3515)
   	   {
          setInstructModel(new CellModel(itemNode));
   	   }
       else if (itemNode.getTagType() == 3521)
	   {
           itemNode.pushState();
           itemNode.setCurrentTag("itemtablegridresponsemodel");
           TableGridModel gridModel = new TableGridModel(itemNode);
		   if (gridModel.getBoxModel() == null)
		   {
			   gridModel.setBoxModel(new BoxModel());
		   }
		   if (gridModel.getHeaderRowHorizontalAlignment() != null)
		   {
			   gridModel.getBoxModel().setHorizontalAlignmentType(gridModel.getHeaderRowHorizontalAlignment().getAlignmentType());
		   }
		   if (gridModel.getHeaderRowVerticalAlignment() != null)
		   {
			   gridModel.getBoxModel().setVerticalAlignmentType(gridModel.getHeaderRowVerticalAlignment().getAlignmentType());
		   }
		   setInstructModel(gridModel);
		   itemNode.popState();
	   }
       else if (itemNode.getTagType() == 3520)
	   {
           itemNode.pushState();
           itemNode.setCurrentTag("itemtablegridresponsemodel");
           TableGridModel gridModel = new TableGridModel(itemNode);
		   if (gridModel.getBoxModel() == null)
		   {
			   gridModel.setBoxModel(new BoxModel());
		   }
		   if (gridModel.getHeaderColumnHorizontalAlignment() != null)
		   {
			   gridModel.getBoxModel().setHorizontalAlignmentType(gridModel.getHeaderColumnHorizontalAlignment().getAlignmentType());
		   }
		   if (gridModel.getHeaderColumnVerticalAlignment() != null)
		   {
			   gridModel.getBoxModel().setVerticalAlignmentType(gridModel.getHeaderColumnVerticalAlignment().getAlignmentType());
		   }
		   setInstructModel(gridModel);
		   itemNode.popState();
	   }
	   else
	   {
		   if (ignoreItemValue)
		   {
			   // The supplied model is shared, not copied, so changes to this cell's model also
			   // show in headerRow.
			   setInstructModel(headerRow);
               for (int index = 0; index < getInstructData().size(); index++)
               {		   
		           // Only child instructions with task 1008 are treated as TextModel holders; they
		           // get the row's underline model only when one is set.
		           if (getInstructData().get(index).getInstructionTask() == 1008)
		           {	   
		              TextModel textModel = (TextModel)getInstructData().get(index).getInstructModel();
		              if (headerRow.getUnderLineModel() != null)
		              {
		                 textModel.setUnderLineModel(headerRow.getUnderLineModel());
		              }
		           }
               }
		   }
		   else
		   {		      
		      ParagraphModel paragraphModel = new ParagraphModel(getDefaultParagraphModel());
		      
			   if (getParent().getInstructionTask() == 1040)
			   {
		          paragraphModel.setBoxModel(new BoxModel());
		          paragraphModel.getBoxModel().setVerticalAlignmentType(6002);
		      }
		  
		      setInstructModel(paragraphModel);		      
		   }
	   }
											
	   if (getInstructModel() instanceof ParagraphModel || getInstructModel() instanceof TableGridModel
			   || getInstructModel() instanceof CellModel)
	   {
		   BoxInstructModel paragraphModel = (BoxInstructModel)getInstructModel();		   
		   
		   itemNode.setItemAttrib();
	   
		   for (ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
		   {
			   // Unlike the three-argument constructor, this switch checks every attribute's value
			   // type without looking at its tag. Any attribute whose value is 4009–4011 therefore
			   // sets the alignment, and widths are never recorded.
			   switch (itemAttribute.getValueTagType())
			   {		   			   
				   case 4009: 
					   paragraphModel.getBoxModel().setHorizontalAlignmentType(6002);
						break;
				   case 4010: 
					   paragraphModel.getBoxModel().setHorizontalAlignmentType(6001);
						break;
				   case 4011: 
					   paragraphModel.getBoxModel().setHorizontalAlignmentType(6003);
						break;
			   }   		   
		   }
	   } 
	   itemNode.popState();
   }

   /**
    * Marks this HeaderCell as the first in a header row.
    * No state is kept.
    * @param firstCell boolean
    */   
   public void setFirstCell(boolean firstCell)
   {
   }
   
   /**
    * Change this accessors definition so that it will always return
    * 0. Thus item header data is not indented.
    * @return int 
    */
   @Override
   public int getIndent()
   {
	   return 0;
   }
   
   /**
    * Method to get column horizontal alignment
    * @return HorizontalAlignment   
    */        
   public HorizontalAlignment getColumnHrzAlignment()
   {
	  return(columnAlignment);
   }
   
   /**
    * Method to set the columnHrzAlignment object
    * @param alignmentType int
    * @param alignChar Character
    */        
   public void setColumnAlignment(int alignmentType, Character alignChar)
   {
      columnAlignment = new HorizontalAlignment(alignmentType, alignChar);
   }
   
   /**
    * Method to set the columnHrzAlignment object
    * @param hrzAlignment HorizontalAlignment
    */        
   public void setColumnAlignment(HorizontalAlignment hrzAlignment)
   {
	  columnAlignment = hrzAlignment;
   }        
   
   /**
    * Return the custom header widths.
    * The Vector is empty if no value is assigned.
    * @return Vector
    */
   public Vector getCustomHeaderWidths()
   {
	   // The live Vector is returned, so caller changes affect this cell. HeaderRow reads only
	   // element 0.
	   return customHeaderWidths;
   }      
}
