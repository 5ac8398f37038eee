/*
 * Reads a review column's cell width and order from the format node's attributes, and an optional
 * data-cell border from nested model tags.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ReviewColumnModel extends InstructModel
{
 private int columnOrder;
 private int cellWidth;
 private ItemBorder itemBorder;
 public ReviewColumnModel(ItemNode p_oFormatXMLNode) throws Exception
 {
  updateData(p_oFormatXMLNode);
 }

 public void updateData(ItemNode p_oFrmtNd) throws Exception
 {
  // Attributes are read at the node's current position with no saved state; width and order stay 0
  // when absent.
  p_oFrmtNd.setItemAttrib();
  ItemAttribute oItemAttr = p_oFrmtNd.getFirstAttribute();

  while(oItemAttr != null)
  {

   switch(oItemAttr.getTagType())
   {
    case 4044:
    {
     cellWidth = oItemAttr.getIntValue();
     break;
    }
    case 3488:
    {
     columnOrder = oItemAttr.getIntValue();
     break;
    }
   }
   oItemAttr = p_oFrmtNd.getNextAttribute();
  }
  p_oFrmtNd.pushState();
  // The border is built only when both nested tags are found; otherwise getItemBorder returns
  // null.
  if(p_oFrmtNd.setCurrentTag("DataCellBorderModel",
   p_oFrmtNd.getCurrentNode()))
  {
   if(p_oFrmtNd.setCurrentTag("bordermodel",
    p_oFrmtNd.getCurrentNode()))
   itemBorder = new ItemBorder(p_oFrmtNd);
  }
  p_oFrmtNd.popState();
 }

 public int getColumnOrder()
 {
  return columnOrder;
 }

 public int getCellWidth()
 {
  return cellWidth;
 }

 public ItemBorder getItemBorder()
 {
  return itemBorder;
 }
}
