package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * This data object is used to manage a header or footer row of a table
 * and holds its HeaderCell and FooterCell data objects.
 */
public class HeaderRow extends XmlInstructionBase 
{
   private int rowCount;                // Keep track of the number of cells added to this row.
   private int columnAlignmentType = -1;        // Alignment type of all column cells
   private int nameAlignmentType = -1;  // Alignment type of all column headers
   private Character alignCharacter;        // Character use for alignment   
   private HorizontalAlignment columnHrzAlignment;        // Character alignment header name cell
   private boolean useColumnNames;
   private ChoiceListModel columnNameModel;
   private Vector customHeaderCellWidths = new Vector();       // Custom column widths
   
   /**
    * Copy constructor.
    * @param headerRow HeaderRow
    * @throws Exception
    */    
   public HeaderRow(HeaderRow headerRow) 
   throws Exception 
   {
		  super(headerRow);
                  // Only the counters and alignment types are copied. The alignment character,
                  // column alignment object, column-name settings and widths start fresh.
                  this.rowCount       = headerRow.rowCount;
                  this.columnAlignmentType = headerRow.columnAlignmentType;
                  this.nameAlignmentType = headerRow.nameAlignmentType;
	}   
   
   /**
    * constructor for an empty HeaderRow data object that uses the
    * instruct model of its parent.
    * @param parentXmlInstruction XmlInstructionBase
    */
   public HeaderRow(XmlInstructionBase parentXmlInstruction) 
   {
	  setInstructionTask(1040);	  
      setParent(parentXmlInstruction);
	  setInstructModel(parentXmlInstruction.getInstructModel());	  
   }  
   
   /**
    * constructor for the HeaderRow data object. 
    * Create the HeaderCell instructions.
    * @param parentXmlInstruction XmlInstructionBase
    * @param rowNode ItemNode
    * @param itemNode ItemNode    
    * @throws Exception
    */
   public HeaderRow(XmlInstructionBase parentXmlInstruction, ItemNode rowNode, ItemNode itemNode) 
   throws Exception 
   {
	  // A row node named footer_row gets task 1151; any other name is treated as a header row
	  // (1040).
	  if (rowNode.getCurrentNode().getNodeName().equals("footer_row"))
	  {
	     setInstructionTask(1151); 	  	 
	  }
	  else
	  {	  	 
	     setInstructionTask(1040); 	  	 
	  }
	  setParent(parentXmlInstruction);      
	  setInstructModel(parentXmlInstruction.getInstructModel());	  
	  updateData(rowNode, itemNode);
   }
   
   /**
    * constructor for the HeaderRow data object. 
    * Create the HeaderCell instructions.
    * When ignoreItemValue is set the header cells take their model
    * from headerRow.
    * @param parentXmlInstruction XmlInstructionBase
    * @param rowNode ItemNode
    * @param itemNode ItemNode
    * @param ignoreItemValue boolean
    * @param headerRow ChoiceListModel
    * @throws Exception
    */
   public HeaderRow(XmlInstructionBase parentXmlInstruction, ItemNode rowNode, ItemNode itemNode, 
		   			boolean ignoreItemValue, ChoiceListModel headerRow)
   throws Exception 
   {
	  // When ignoreItemValue is set, a missing columnnamemodel tag is tolerated and column name
	  // cells take their model from headerRow.getCellModel().
	  this.useColumnNames = ignoreItemValue;
	  this.columnNameModel = headerRow;
	  setInstructionTask(1040);	  
      setParent(parentXmlInstruction);      
	  setInstructModel(parentXmlInstruction.getInstructModel());	  
	  updateData(rowNode, itemNode);
   }   
   
   /**
    * updateData method creates the header and footer cells of this row
    * from the child nodes of rowNode.
    * @param rowNode
    * @param itemNode
    * @throws Exception 
    */
   public void updateData(ItemNode rowNode, ItemNode itemNode) 
   throws Exception 
   {
	  rowNode.pushState();
	  itemNode.pushState();
	  for (boolean foundNodes = rowNode.setToChild();
		       foundNodes == true;
		       foundNodes = rowNode.setToNext()) 
	  {
         switch(rowNode.getTagType())
         {            
            case 2397: 
            	HeaderCell headerCell = new HeaderCell(this, rowNode, itemNode);
               if (headerCell.getCustomHeaderWidths().size() > 0)
               {
            	   // Only the first custom width of each cell is kept, one entry per cell that
            	   // declared at least one width.
            	   customHeaderCellWidths.add(headerCell.getCustomHeaderWidths().get(0));
               }
               addItemData(headerCell);
               	break;            
            case 2675: 
                           
        	   // These are reset for each column name node, so an alignment character from an
        	   // earlier column does not carry over.
        	   alignCharacter = null;
        	   columnHrzAlignment = null;
               for (ItemAttribute itemAttribute = rowNode.getFirstAttribute(); itemAttribute != null; itemAttribute = rowNode.getNextAttribute())
               {
                     switch (itemAttribute.getTagType())
                     {
               			case 2676: 
               				// Only the first character of the attribute value is used; an empty
               				// value throws StringIndexOutOfBoundsException.
               				alignCharacter = itemAttribute.getStringValue().charAt(0);
                           	// The setter also overwrites columnAlignmentType and alignCharacter.
                           	// When 2676 comes before 2677, the type passed is the one left by the
                           	// previous column or -1.
                           	setColumnAlignment(columnAlignmentType, alignCharacter);                          	
               			    break;
               			case 2677: 
               				switch(itemAttribute.getValueTagType())
               				{
                               case 4009: 
                            	  columnAlignmentType = 6002;
                            	  break;
                            	  
                               case 4010:
                            	  columnAlignmentType = 6001;
                            	  break;
                            	      
                               case 4011: 
                            	  columnAlignmentType = 6003;
                            	  break;
                            	  
                               case 4076: 
                            	  columnAlignmentType = 8011;                            	      
               		          	break;		                                  
               				}
                           // An unmatched value keeps the previous columnAlignmentType and still
                           // rebuilds columnHrzAlignment.
                           setColumnAlignment(columnAlignmentType, alignCharacter);               				
               				break;
               			case 2678: 
            			   switch(itemAttribute.getValueTagType())
            			   {
                              case 4009: 
                           	      nameAlignmentType = 6002;
                           	      break;
                           	  
                              case 4010:
                           	  	  nameAlignmentType = 6001;
                           	  	  break;
                           	      
                              case 4011: 
                           	  	  nameAlignmentType = 6003;
                           	  	  break;   	                           	                              		          	
            			   }
            			break;	
               		}   		               	
                }                          
                                                              
                itemNode.pushState();
                
	            // This always holds inside case 2675; the check throws only when the tag is
	            // missing and column names are not taken from the supplied model.
	            if (rowNode.getTagType() == 2675)
                {
                   if (!itemNode.setCurrentTag("columnnamemodel") && !useColumnNames)
                   {
                      throw new Exception("COLUMN_NAME_MODEL not found");                      
                   }
                }	 
	            
	            HeaderCell headerCellData;
	            
	            if (useColumnNames)
	            {
	            	headerCellData = new HeaderCell(this, rowNode, itemNode, useColumnNames, columnNameModel.getCellModel()); 
	            }
	            else
	            {
	                headerCellData = new HeaderCell(this, rowNode, itemNode);
	            }
	            
	            // The cast assumes the cell model is an i. A default ParagraphModel or grid model
	            // fallback would throw ClassCastException here.
	            CellModel headerCellModel = (CellModel)headerCellData.getInstructModel();
	            itemNode.popState();
	                        		           		        
                if (headerCellModel.getBoxModel() == null)
		        {        			
			       headerCellModel.setBoxModel(new BoxModel());
		        }				           			
                   			   	       
                if (headerCellModel.getBoxModel().getAlignmentModel() == null)
		        {        			
			       headerCellModel.getBoxModel().setAlignmentModel(new AlignmentModel());		
		        }				           				     
		        
                // An explicit name alignment wins; otherwise the horizontal alignment of the
                // parent's model (cast to ChoiceListModel) is used, when that model is present.
                if (nameAlignmentType != -1)
                {
			       headerCellModel.getBoxModel().getAlignmentModel().setHorizontalAlignmentType(nameAlignmentType, alignCharacter);
                }
                else if (((ChoiceListModel)getParent().getInstructModel()) != null)
                {
                	headerCellModel.getBoxModel().getAlignmentModel().setHorizontalAlignment(((ChoiceListModel)getParent().getInstructModel()).getBoxModel().getHorizontalAlignment());
                }
                
				// Before the first column name cell, an empty leading cell (task 1044) is
				// inserted, so the row holds one more cell than rowCount.
				if (rowCount == 0)
				{
					addItemData(new HeaderCell(this));
				}
				if (columnHrzAlignment != null)
				{
				   headerCellData.setColumnAlignment(columnHrzAlignment);		                
				}
				addItemData(headerCellData);
				// rowCount counts only column name cells, not plain header cells or footer cells.
				rowCount += 1;
			    break; 	                
            case 2786: 
       		   addItemData(new FooterCell(this, rowNode, itemNode));
		    	break;
         }	        
	  }
	  rowNode.popState();	        
	  itemNode.popState();	        
   }
   
   // ************************ Property Methods ****************************
   
   /**
    * Get the RowCount value of this header row
    * @return int 
    */
   public int getRowCount()
   {	   
	   return (rowCount);
   }   
   
   /**
    * Method to get column horizontal alignment
    * @return HorizontalAlignment   
    */        
   public HorizontalAlignment getColumnHrzAlignment()
   {
	  return(columnHrzAlignment);
   }

   /**
    * Method to set the columnHrzAlignment object
    * @param alignmentType int
    * @param alignChar Character
    */        
   public void setColumnAlignment(int alignmentType, Character alignChar)
   {
	  // These three fields are always set together so that the getters stay consistent.
	  this.columnAlignmentType = alignmentType;      	
	  this.alignCharacter = alignChar;      	       
	  this.columnHrzAlignment = new HorizontalAlignment(alignmentType, alignChar);
   }
   
   /**
    * Method to get column hdlName alignment
    * @return columnNameAlignment int 
    */
   public int getNameAlignment()
   {	   
	   return(nameAlignmentType);
   }
   
   /** 
    * Method to set the column hdl name alignment
    * @param nameAlignment int
    */
   public void setNameAlignment(int nameAlignment)
   {	   
	   this.nameAlignmentType = nameAlignment;
   }   

   /**
    * Method to get the column alignment character
    * @return Character
    */
   public Character getAlignCharacterStr()
   {	   
	   return(alignCharacter);
   }  
      
   /**
    * Return the custom header cell widths.
    * The Vector is empty if no value is assigned.
    * @return Vector
    */
   public Vector getCustomHeaderCellWidths()
   {
	   return customHeaderCellWidths;
   }   
}
