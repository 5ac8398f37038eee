package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Header data holds the paragraph data of a header.
 */
public class HeaderData extends XmlInstructionBoxBase
{
  /**
   * Contructor for the HeaderDataObject
   * @param parentXmlInstruction XmlInstuctionBase
   * @param rowNode ItemNode
   * @param itemNode ItemNode
   * @throws Exception
   */
  public HeaderData(XmlInstructionBase parentXmlInstruction, ItemNode rowNode, ItemNode itemNode) 
  throws Exception
  {
	 setParent(parentXmlInstruction);		  
	 setInstructionTask(1063);
     setPaneNumber(parentXmlInstruction.getPaneNumber());	 
     // The model derives from the item node with the default paragraph model as the fallback. Pane
     // number is copied from the parent before any content is added.
     setInstructModel(new HeaderFooterModel(itemNode, getDefaultParagraphModel()));
     itemNode.pushState();
     // State is saved around the ParagraphData build so that its cursor moves do not leak to the
     // caller.
     addItemData(new ParagraphData(this, rowNode, itemNode));     	         
     itemNode.popState();
  }  
  
  /**
   * Return if values outside the XmlInstruct TablesModel has SpaceModel values
   * @return boolean
   */
  @Override
  public boolean isOuterLineSpacing()
  {
	  return true;
  }
  
  /**
   * Return the spacing below the header.
   * @return float
   */
  @Override
  public float getOuterBottomSpacing()
  {
	  // A fixed gap of 2.0 is left below every header, whatever the model holds.
	  return 2.0f;
  }    
}
