/*
 * Reads a review row's colours for three states (selectable, unselectable and highlighted) plus a
 * highlight border from the children of its format node. updateData walks the top-level children
 * and hands each group to a reader that walks that group's own children. Each level saves and
 * restores the node, so the outer loop continues where it was. The getters return java.awt
 * colours, or null when a colour was not given.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ReviewRowModel extends InstructModel
{

	 private  ColorModel selectableForeColor;
	 private  ColorModel selectableBackColor;
	 private  ColorModel unSelectableForeColor;
	 private  ColorModel unSelectableBackColor;
	 private  ColorModel highlightForeColor;
	 private  ColorModel highlightBackColor;
	 private  ItemBorder highlightBorder;
	public ReviewRowModel(ItemNode p_oFormatXMLNode) throws Exception
	 {
		 updateData(p_oFormatXMLNode);
	 }

	public void updateData(ItemNode p_oFrmtNd) throws Exception
	{

		p_oFrmtNd.pushState();

		// Other child tags are skipped; if a group appears twice, colours from the later one
		// overwrite earlier ones, and colours it lacks are kept.
		for( boolean bTmp= p_oFrmtNd.setToChild();
			  bTmp; bTmp = p_oFrmtNd.setToNext())
		{
		  switch(p_oFrmtNd.getTagType())
		  {
			case 3489:
			{
			 readSelectableColors(p_oFrmtNd);
			 break;
			}
			case 3490:
			{
			   readUnselectableColors(p_oFrmtNd);
			   break;
			}
			 case 3491:
			 {
			   readHighlightColors(p_oFrmtNd);
			   break;
			 }
		  }
		}
	p_oFrmtNd.popState();
	}

	void readSelectableColors(ItemNode p_oFrmtNd) throws Exception
	{
	  // All three readers use the same two colour tags, 3100 for the back colour and 3101 for the
	  // fore colour; only the highlight reader also accepts 3161 for a border.
	  p_oFrmtNd.pushState();
	  for( boolean bTmp= p_oFrmtNd.setToChild();
			 bTmp; bTmp = p_oFrmtNd.setToNext())
	  {
		 switch(p_oFrmtNd.getTagType())
		 {
			case 3100:
			{
			   selectableBackColor = new ColorModel( p_oFrmtNd);
			   break;
			}
			case 3101:
			{
			 selectableForeColor = new ColorModel(p_oFrmtNd);
			 break;
			}
		  }
		}
		p_oFrmtNd.popState();
	}

	 void readUnselectableColors(ItemNode p_oFrmtNd) throws Exception
	 {
	   p_oFrmtNd.pushState();
	   for( boolean bTmp= p_oFrmtNd.setToChild(); bTmp; bTmp = p_oFrmtNd.setToNext())
	   {
		 switch(p_oFrmtNd.getTagType())
		 {
			case 3100:
			{
			  unSelectableBackColor = new ColorModel(p_oFrmtNd);
			  break;
			}
			 case 3101:
			 {
			   unSelectableForeColor =  new ColorModel(p_oFrmtNd);
			   break;

			 }
		  }
		}
		 p_oFrmtNd.popState();
	}

	void readHighlightColors(ItemNode p_oStyleXMLNode) throws Exception
	{

	 p_oStyleXMLNode.pushState();
	 for( boolean bTemp= p_oStyleXMLNode.setToChild(); bTemp; bTemp = p_oStyleXMLNode.setToNext())
	 {
		switch(p_oStyleXMLNode.getTagType())
		{
		  case 3100:
		  {
			  highlightBackColor = new ColorModel(p_oStyleXMLNode);
			  break;
		  }
		  case 3101:
		  {
			highlightForeColor = new ColorModel(p_oStyleXMLNode);
			  break;
		  }
		  case 3161:
		  {
			 highlightBorder = new ItemBorder(p_oStyleXMLNode);
			  break;
		  }
	  }
   }
   p_oStyleXMLNode.popState();
 }


	public Color getSelecteableForeColor() throws Exception
	{
		// Null when the selectable group or its fore colour tag was absent.
		if(selectableForeColor != null)
			return selectableForeColor.getColor() ;
		else
		  return null;

	}

	public Color getSelectableBackColor()
	{
		if(selectableBackColor != null)
			return selectableBackColor.getColor() ;
		else
			return null;
	}

	public Color getUnSelectableForeColor() throws Exception
	{
	  if(unSelectableForeColor != null)
		 return unSelectableForeColor.getColor() ;
	   else
		 return null;
	}

	public Color getUnSelectableBackColor()
	{
	  if(unSelectableBackColor != null)
		 return unSelectableBackColor.getColor() ;
		else
		  return null;
	}

	public Color getHighlightForeColor() throws Exception
	{
	  if(highlightForeColor != null)
			return highlightForeColor.getColor() ;
	  else
		  return null;
	}

	public Color getHighlightBackColor()
	{
	 if(highlightBackColor != null)
			return highlightBackColor.getColor() ;
	 else
	   return null;

	}

	public ItemBorder getHighlightBorder()
	 {
	  // Null when no 3161 child was read in the highlight group.
	  if(highlightBorder != null)
			return highlightBorder;
	 else
	   return null;

	}
}
