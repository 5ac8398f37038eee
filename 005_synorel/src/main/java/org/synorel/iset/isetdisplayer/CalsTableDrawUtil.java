package org.synorel.iset.isetdisplayer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.InputStream;
import java.util.Vector;

import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.LabeledParagraph;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.TextData;

public class CalsTableDrawUtil {

	private CalsTableDraw tableDraw;
	private boolean imageEntry;
	private java.awt.Font alignCharFont;
	
	public CalsTableDrawUtil(CalsTableDraw tableDraw)
	{
		this.tableDraw = tableDraw;
	}
	

	/**
	 * This function fetches the HTML for Text instruction Object
	 * @param	htmlString String representing the HTML data
	 * @param	obj Object containing the Text Data
	 * @param	cellData CalsCellData Object
	 * @return	returns the htmlstring modified with the Text Data
	 */
	public String getTextObjectHTML(String htmlString, Object obj, CalsCellData cellData) 
	{
		TextData textData=(TextData)obj;
		// The font tag is opened only for a text object with a font that is not a placeholder. The
		// closing tags below are appended in every case, and a text object without a font is
		// treated as not bold.
		if (textData.getFont()!=null && !cellData.isPlaceHolderObject(obj))
		{
		
		htmlString+="<font style=\"font-family:"+(textData.getFont()).getFontName();
		// A lone "." is always drawn at 13.0px plain, whatever its own font says, to match the
		// char-alignment rendering.
		htmlString+=";font-size:"+(textData.getString().equalsIgnoreCase(".")?13.0:cellData.getFontSize((textData.getFont()).getSize()))+"px";
		htmlString+=";font-style:"+(textData.getString().equalsIgnoreCase(".")?"plain":cellData.getFontStyleType((textData.getFont()).getStyle()))+"\">";
		}
		
		if(textData.getFont()!=null && (textData.getFont()).isBold())
		{
			if(textData.isUnderline())
			{
				htmlString+="<b><u>";
				htmlString+=(textData.getHtmlString());
				htmlString+="</u></b></font>";
				// Superscript and subscript parts are appended after the closing tags, so they do
				// not inherit this text's bold, underline or font.
				htmlString = getScriptData(htmlString, textData);
			}
			else
			{
				htmlString+="<b>";
				htmlString+=(textData.getHtmlString());
				htmlString+="</b></font>";
				htmlString = getScriptData(htmlString, textData);
			}
		}
		else
		{
			if(textData.isUnderline())
			{
				htmlString+="<u>";
				htmlString+=(textData.getHtmlString());
				htmlString+="</u></font>";
			}
			else
			{
				htmlString+=(textData.getHtmlString());
				htmlString+="</font>";
				htmlString = getScriptData(htmlString, textData);
			}
		}
		
		return htmlString;
	}
	
	/**
	 * This function Generates the HTML for the Paragraph Instruction Objects in a cell Entry Data
	 * @param	htmlString String representing the HTML data
	 * @param	cellData CalsCellData Object
	 * @param	obj Current Object in the cell Entry Data
	 * @return	modified HTML string with the respective read paragraph data inserted into it.
	 */
	public String getParaObjectHTML(String htmlString,CalsCellData cellData, Object obj)
	{
		ParagraphData paraData = (ParagraphData )obj;
		int text_align;
		text_align=paraData.getHorizontalAlignmentType();
		if(!paraData.isCodeLinePara())
		{
			htmlString+="<p align=\""+cellData.getHorzAlignType(text_align)+"\" style=\"text-indent: "+
			paraData.getIndent()+"px; margin-left: "+paraData.getLeftMarginPoints()+"; margin-right: "+
			paraData.getRightMarginPoints()+"; margin-top: "+paraData.getInnerTopSpacing()+"; "+
			"margin-bottom: "+paraData.getInnerBottomSpacing()+";\">";
		}
		else
		{
			htmlString+="<p align=\""+cellData.getHorzAlignType(text_align)+"\" style=\"text-indent: "+
			paraData.getIndent()+"px; margin-left: "+paraData.getLeftMarginPoints()+"; margin-right: "+
			paraData.getRightMarginPoints()+"; margin-top: "+paraData.getInnerTopSpacing()+"; "+
			"margin-bottom: "+paraData.getInnerBottomSpacing()+";\">";
		}

		htmlString = getParaContentHTML(htmlString,cellData,paraData);
		
		htmlString+="</p>";
		
		return htmlString;
	}
	
	/**
	 * This function fetches the HTML for Paragraph data within the Instruction Objects of the cell Entry data
	 * @param	htmlString String representing the HTML data
	 * @param	cellData CalsCellData Object
	 * @param	paraData Paragraph Data
	 */
	private String getParaContentHTML(String htmlString, CalsCellData cellData, ParagraphData paraData)
	{
		Vector instructionData = paraData.getInstructionData();
		InstructionBox iBox;
		
		// A code-line paragraph wraps its row boxes in a borderless table so each box becomes one
		// row.
		if(paraData.isCodeLinePara())
		{
			htmlString+="<table border=0 cellspacing=0 cellpadding=0>";
		}
		for (int j=0; j<instructionData.size(); j++)
		{
			if (cellData.isPlaceHolderObject(instructionData.get(j)))
			{
				htmlString=getSpaceHTML(htmlString,instructionData.get(j));	
			}
			else if (cellData.isTextObject(instructionData.get(j)))
			{
				htmlString=getTextObjectHTML(htmlString,instructionData.get(j),cellData);   
			}
			else if (cellData.isGraphicObject(instructionData.get(j)))
			{
				htmlString= getGraphicObjectHTML(htmlString,instructionData.get(j));
			}
			else
			{
					iBox = (InstructionBox)instructionData.get(j);
					// 1175 marks a row box
					if(iBox.getInstructionTask() == 1175)
					{
						htmlString=getRowHTML(htmlString,cellData,paraData,iBox,j);
					}
					
			}
		}
		if(paraData.isCodeLinePara())
		{
			htmlString+="</table>";
		}
		
		
		return htmlString;
	}
	
	/**
	 * This function fetches the HTML for the Rows within a cell Entry data
	 * @param	htmlData String representing the HTML data
	 * @param	cellData CalsCellData Object
	 * @param	paraData Paragraph Data 
	 * @param	instructionBox InstructionBox Object for Row
	 * @param	idx Index of current object
	 */
	private String getRowHTML(String htmlData, CalsCellData cellData, ParagraphData paraData, InstructionBox instructionBox, int idx)
	{
		int horizontalAlignmentType=instructionBox.getHorizontalAlignmentType();
		boolean bflag=false;
		Vector instructionData = null;
	
		int lineIndent;
		lineIndent = instructionBox.isIndentAfterLabel() ? 0 : instructionBox.getLineIndent();
		instructionData = instructionBox.getInstructionData();
		
		String tdTagStr=null;

			htmlData+="<tr>";
			for (int j=0; j<instructionData.size(); j++)
			{
				if(cellData.isLabel(instructionData.get(j)))
				{
					int labelAlignmentType = ((TextData)instructionData.get(j)).getLabelAlign();
					htmlData+="<td align="+cellData.getHorzAlignType(labelAlignmentType)+" valign=\"top\" NOWRAP>";
					bflag=true;
				}
				if (cellData.isPlaceHolderObject(instructionData.get(j)))
				{
					tdTagStr=getPlaceholderHTML(htmlData,instructionData.get(j), cellData);
				}
				else if(cellData.isTextObject(instructionData.get(j)))
				{
					if(cellData.isLabel(instructionData.get(j)))
					{
						htmlData = getTextObjectHTML(htmlData,instructionData.get(j),cellData);
					}
					else 
					{
						// When no label cell was opened earlier in this row, an empty cell keeps
						// the text in the second column.
						if (!bflag)
							{htmlData+="<td></td>";}
							htmlData+="<td> ";
							
						if(tdTagStr!=null)
						{
							htmlData += tdTagStr;
						}
						htmlData=getTextObjectHTML(htmlData,instructionData.get(j),cellData);
					}
				}
				else if (cellData.isFormattedLineBreak(instructionData.get(j)))
				{
					htmlData = getLineBreakHTML(htmlData,instructionData.get(j));
				}
				else if (cellData.isGraphicObject(instructionData.get(j)))
				{
					htmlData= getGraphicObjectHTML(htmlData,instructionData.get(j));
				}
				
				// Placeholders only record their HTML in tdTagStr for the next text cell; they do
				// not close a cell here.
				if (!cellData.isPlaceHolderObject(instructionData.get(j)))
					htmlData+="</td>";
			}
			htmlData+="</tr>";

	return htmlData;
		
	}
	
	/**
	 * This function fetches the HTML for the PlaceHolder Object from the Passed Instruction Object
	 * @param	htmlString String representing the HTML data
	 * @param	obj PlaceHolder Object
	 * @param	cellData CalsCellData Object
	 */
	 private String getPlaceholderHTML(String htmlString, Object obj, CalsCellData cellData)
	 {
		 String newString="";
		 
		 // A breaking placeholder becomes one space per width unit in its own font. Note that the
		 // result replaces the passed HTML; it is not appended to it.
		 int iData=((PlaceholderData)obj).getWidth();
		 PlaceholderData placeholderData=(PlaceholderData)obj;
		 if (!((PlaceholderData)obj).isNonBreakingSpace())
		 {
				String str=getNbspString(iData);
				newString="<font style=\"font-family:"+(placeholderData.getFont()).getFontName();
				newString+=";font-size:"+(cellData.getFontSize(placeholderData.getFont().getSize()))+"px";
				newString+=";font-style:plain\">";
				newString+=(str);
				newString+="</font>";
		 }
			else{
					newString+="&nbsp;";
			}
		 return newString;
		 
	 }


	 /**
		 * This function fetches a single non-breaking string equal to the specified no. of times
		 * @param	count number of spaces
		 * @return	returns the string word
		 */

	 private String getNbspString(int count)
	 {
	     StringBuilder returnString = new StringBuilder();
	     for(int i=0;i< count;i++)
	     {
	    	 returnString.append("&nbsp;");
	     }
	     return returnString.toString();
	 }	 
	 
	 
	/**
	 * This function returns the HTML for the Block text data
	 * @param	strHtml String representing the HTML data
	 * @param	cData CalsTables Object
	 * @param	bTop top or bottom text data
	 * @param	cellData CalsCellData Object
	 * @return	modified HTML string with the block text
	 */
	 public String getBlockObjectHTML(String strHtml,CalsTables cData, boolean bTop, CalsCellData cellData)
	 {
		Vector dataval;
		
		if(bTop)
			dataval=cData.getTopBlockTextData();
		else
			dataval=cData.getBottomBlockTextData();
		
		for (Object obj : dataval)
		{
			if(cData.isInstructionBoxObject(obj))
			{
				InstructionBox insBox=(InstructionBox)obj;
				Vector insData=insBox.getInstructionData();
				
				strHtml+= "<div align=\""+cellData.getHorzAlignType(insBox.getHorizontalAlignmentType())+"\">";
				for (int j=0; j<insData.size(); j++)
				{
					if(cData.isPlaceHolderObject(insData.get(j)))
					{
						strHtml=getSpaceHTML(strHtml,insData.get(j));	
					}
					else if (cData.isTextObject(insData.get(j)))
					{
					strHtml=getTextObjectHTML(strHtml,insData.get(j), cellData);
					}
				}
				
			}
			// The closing div is added for every block object, even one that is not an instruction
			// box and opened none.
			strHtml+= "</div>";
		}
		return strHtml;
	}
	
	
	 
	 
	 /** Appends the HTML for a placeholder, underlined or plain.
		 * 
		 * @param	newString String representing the HTML Data
		 * @param	obj Current PlaceHolder Object
		 * @return	newString Modified HTML String with the spacing
		 */
		 public String getSpaceHTML(String newString, Object obj)
		 {
			 int iData=((PlaceholderData)obj).getWidth();
			 // Placeholder widths 1 to 6 are raised to 7, and the font size is 1.5 times the
			 // width. For example, width 4 gives 10.5px and width 10 gives 15.0px. Width 0 still
			 // draws the spaces at 0px.
			 if (iData>0 && iData<7)
			 {
				 iData=7;
			 }
			 double increment=1.5;
			 if (!((PlaceholderData)obj).isNonBreakingSpace())
			 {
				 if (((PlaceholderData)obj).isUnderline())
				 {
					String fontString="<font style=\"font-family:Arial;font-size:"+(iData*increment)+"px;font-style:plain\">";
					fontString+="&nbsp;&nbsp;";
					newString+="<b><u>"+fontString+"</u></b>"+"</font>";
				 }
				 else
				 {
					 newString+="<font style=\"font-family:Arial;font-size:"+(iData*increment)+"px;font-style:plain\">";
					 newString+="&nbsp;&nbsp;";
					 newString=newString+="</font>";
				 }
			 }
			 else if (iData>0)
				 newString+="&nbsp;";
			 return newString;
		 }
		 
		 /**
		 * This function appends the superscript and subscript parts of a Text Object
		 * @param	htmlString String representing the HTML data
		 * @param	textData current Text Object
		 */
		 public String getScriptData(String htmlString,TextData textData)
		 {
			 InstructionBase iBase=null;
			 Vector instructionData = textData.getInstructionData();
			 for (int i=0;i<instructionData.size();i++)
			 {
				 iBase=((InstructionBase)instructionData.get(i));
				 // Only the instruction tasks 1037 and 1038 are rendered, as superscript and
				 // subscript; other child instructions are ignored.
				 switch(iBase.getInstructionTask())
				 {
				 	case DisplayConstants.PAINT_SUPERSCRIPT:
				 		htmlString+="<sup><font size=-1>"+((TextData)iBase).getString()+"</font></sup>";
						 break;	
				 		
				 	case DisplayConstants.PAINT_SUBSCRIPT:
				 		htmlString+="<sub><font size=-1>"+((TextData)iBase).getString()+"</font></sub>";
				 		break;
				 		
				 	}
			 	}
			 return htmlString;
		 }
	

		 /**
		  * This function is used to create the HTML for Title data.
		 * @param	newString String containing the HTML information
		 * @param	cData CalsTables Object
		 * @param	dataval Title lines
		 * @param	cellData CalsCellData Object
		 * @return	modified HTML String showing the Title Data
		 */
		 public String getTitleHTML(String newString,CalsTables cData,Vector<Object> dataval, CalsCellData cellData)
		 {
		 for (Object obj : dataval)
		 {
			 newString+="<div align=\"center\">";
			 Vector titleLine=(Vector)obj;
			 for (int i = 0;i<titleLine.size();i++)
			 {
					 if(cData.isPlaceHolderObject(titleLine.get(i)))
					{
						 newString=getSpaceHTML(newString,titleLine.get(i));	
					}
					else if (cData.isTextObject(titleLine.get(i)))
					{
						newString=getTextObjectHTML(newString,titleLine.get(i), cellData);
					}
					else if (cData.isGraphicObject(titleLine.get(i)))
					{
						newString=getGraphicObjectHTML(newString,titleLine.get(i));
					}
				}
			 newString+="</div>";
			 // A tiny spacer row separates consecutive title lines.
			 newString+="<div><font style=\"font-family:Arial;font-size:"+2+"px;font-style:plain\">&nbsp;</font></div>";
			}
		 return newString;
		 }

	/**
	 * This function draws the labeled paragraphs of a cell Entry
	 *	@param	paraData Vector holding the labeled Paragraph Object Data
	 *	@param	labelData Vector holding the Data of the Label Para
	 *	@param	htmlString String with the HTML Value filled for the table and its contents
	 */
	
	public String getLabeledObjectHTML(Vector<?> paraData, Vector<?> labelData, String htmlString,CalsCellData cellData)
	{
		int i;

		htmlString+="<table border=0 cellspacing=0 cellpadding=0>";		
				
		// Labels and paragraphs are paired by index. When the counts differ, the table is opened
		// but no rows are added or closed.
		if (paraData.size()==labelData.size())
		{
			
			for (int k=0; k<labelData.size(); k++)
			{
				htmlString+= "<tr><td valign=\"top\" NOWRAP>";
				if (labelData.get(k)!=null)
				{
					Vector instructionData = ((InstructionBox)(labelData.get(k))).getInstructionData();
					for(i=0;i<instructionData.size();i++)
					{
						if (cellData.isPlaceHolderObject(instructionData.get(i)))
						{
							htmlString=getSpaceHTML(htmlString,instructionData.get(i));
						}
						else if(cellData.isTextObject(instructionData.get(i)))
						{
							htmlString=getTextObjectHTML(htmlString,instructionData.get(i),cellData);
						}
					}
					htmlString+="<b>&nbsp;"+cellData.getLabelPunctuationType()+"</b>";
					htmlString+="</td>";
					htmlString += "<td valign=\"top\">";
					htmlString+=getLabeledParaHTML(paraData.get(k),cellData)+"<br>";
					htmlString+="</td></tr>";
				}
				else
				{
					htmlString+="</td><td>";
					htmlString+=getLabeledParaHTML(paraData.get(k),cellData)+"<br>";
					htmlString+="</td></tr>";
				}
			}
			htmlString += "</table>";
		}
		return htmlString;
	}
	
	/*
	 * Builds the HTML for the content of a labeled paragraph.
	 */
	private String getLabeledParaHTML(Object paraObj, CalsCellData cellData)
	{
    	String newString="";
    	
    	Vector instructionData = ((LabeledParagraph)paraObj).getInstructionData();
    	for (int j=0; j<instructionData.size(); j++)
    	{
    		if (cellData.isPlaceHolderObject(instructionData.get(j)))
    		{
    			newString=getSpaceHTML(newString,instructionData.get(j));	
    		}
    		else if (cellData.isTextObject(instructionData.get(j)))
    		{
    			newString=getTextObjectHTML(newString,instructionData.get(j),cellData);   
    		}
    		else if (cellData.isFormattedLineBreak(instructionData.get(j)))
    		{
    			newString=getLineBreakHTML(newString,instructionData.get(j));
    		}
    		else if (cellData.isGraphicObject(instructionData.get(j)))
    		{
    			newString= getGraphicObjectHTML(newString,instructionData.get(j));
    		}
		}		
    	return newString;
	}

	/**
	* This function fetches the HTML for the GraphicObject for Table objects  from the Passed Instruction Object
	* @param	htmlString String representing the HTML data
	* @param	obj current Object
	*/
	public String getGraphicObjectHTML(String htmlString, Object obj)
	{
		// Once any graphic has been rendered the flag stays set for the lifetime of this helper;
		// nothing resets it.
		imageEntry = true;
		GraphicData graphicData=(GraphicData)obj;
		
	    String tempAccNum = tableDraw.getAccNumStr();
	    String filename = graphicData.getImageName();
	    /* DataResolver - Start */
		HtmlJarManager hInstance = tableDraw.getHInstance(); 
		byte[] graphicImageData = null;
		graphicData.getBaseLine(); 
		graphicData.getBaselineOffset();
		InputStream inputStream = tableDraw.getParentDrawArea().getRootDrawArea().getDataResolver().getData(filename);
		String imageFileName = null;
		
		String tempType = filename.substring(filename.indexOf("."));
		// Graphic type 0 is written out as a GIF name and all other types as BMP. The new name
		// drops the dot and the first character after it. The name must contain a dot, otherwise
		// substring fails.
		if(graphicData.getGraphicType() == 0)
		{
			imageFileName = filename.substring(0, filename.indexOf("."))+ tempType.substring(2) + ".gif";
		}
		else
		{
			imageFileName = filename.substring(0, filename.indexOf("."))+ tempType.substring(2) + ".bmp";
		}
		/* DataResolver - end */
		htmlString+="<img"+" src=\""+hInstance.getImgSrcStr(tempAccNum, imageFileName)+"\">";				
		// Missing image data is reported through fatalError. The read below still runs with the
		// null stream.
		if(inputStream==null){
			tableDraw.getRootDrawArea().fatalError("DataResolver failed to retrieve Image -> " + filename, null);
		}
		
		try
		{
			graphicImageData = IsetUtil.readAllData(inputStream);
		    
		}catch(Exception ex){
			tableDraw.getRootDrawArea().fatalError("Unable to create Image" , ex);
		}
		
		// Only successfully read bytes are registered with the jar manager under the rewritten
		// file name, the same name the img tag uses.
		if(graphicImageData != null){
			hInstance.addImage(tempAccNum,  imageFileName, graphicImageData);
		}
		
		return htmlString;
	}
	

	/**
	 * This function fetches the HTML for the List Object
	 * @param	listData List holding the List Data
	 * @param	htmlString String representing the HTML data
	 * @param	cellData CalsCellData information
	 * @return	modified HTML string with the list
	 */
	

	public  String getListObjectHTML(Vector<?> listData, String htmlString, CalsCellData cellData)
	{
		Vector instruction;

		// these two bullet types are drawn as a table instead of an HTML list
		if(cellData.getBulletType() == DisplayConstants.DIAMOND || cellData.getBulletType() == DisplayConstants.ARROW)
		{
			htmlString+="<table border=0 cellspacing=0 cellpadding=0>";
			
	
			for (Object target : listData)
			{
				TargetData data = (TargetData)target;
				instruction = data.getInstructionData();
				// The top margin of each item is the list line spacing times the unit line height,
				// in pixels.
				htmlString+="<tr><td valign=\"top\" align=\"right\" style=\"margin-top:"+(cellData.getListLineSpacing()*tableDraw.getUnitLineHeight())+"px;\" width=30 NOWRAP>"+"<font style=\"font-size:12pt;\"><b>"+cellData.getBulletType(cellData.getBulletType())+"&nbsp;&nbsp;</b></font>"+"</td>";
				htmlString+="<td valign=\"top\" style=\"margin-top:"+(cellData.getListLineSpacing()*tableDraw.getUnitLineHeight())+"px;\">";
				for (int j=0; j<instruction.size(); j++)
				{
					if(cellData.isPlaceHolderObject(instruction.get(j)))
					{
					
						htmlString=getSpaceHTML(htmlString,instruction.get(j));
					}
					else if(cellData.isTextObject(instruction.get(j)))
					{
						htmlString=getTextObjectHTML(htmlString,instruction.get(j), cellData);
						
					}
					else if (cellData.isFormattedLineBreak(instruction.get(j)))
					{
						htmlString = getLineBreakHTML(htmlString,instruction.get(j));
					}
					else if (cellData.isParagraphObject(instruction.get(j)))
					{
						htmlString = getParaObjectHTML(htmlString,cellData,instruction.get(j));
					}
					else if (cellData.isGraphicObject(instruction.get(j)))
					{
						htmlString= getGraphicObjectHTML(htmlString,instruction.get(j));
					}
				}
				
				htmlString+="</td></tr>";
			}
			htmlString += "</table>";
			return htmlString;
		}
		else
		{
			htmlString += cellData.isOrdered() ? "<ol " : "<ul ";
			htmlString += "style=\"list-style-type:"+cellData.getBulletType(cellData.getBulletType())+";\">";
            for (Object target : listData)
            {
                instruction = ((TargetData)target).getInstructionData();
                htmlString += "<li style=\"margin-top:"+(cellData.getListLineSpacing()*tableDraw.getUnitLineHeight())+"px;\">";
                
                for (int j=0; j<instruction.size(); j++)
                {
                    if(cellData.isPlaceHolderObject(instruction.get(j)))
                    {
                    
                        htmlString=getSpaceHTML(htmlString,instruction.get(j));
                    }
                    else if(cellData.isTextObject(instruction.get(j)))
                    {
                        htmlString=getTextObjectHTML(htmlString,instruction.get(j), cellData);
                        
                    }
                    else if (cellData.isParagraphObject(instruction.get(j)))
                    {
                    	htmlString = getParaObjectHTML(htmlString,cellData,instruction.get(j));
                    }
                    else if(cellData.isGraphicObject(instruction.get(j)))
                    {
                        htmlString = getGraphicObjectHTML(htmlString,instruction.get(j));
                    }
                }
                htmlString += "</li>";
            }
            htmlString += (cellData.isOrdered() ? "</ol>" : "</ul>");
		}
        return htmlString;
	}
	
	public Vector<?> getListObjectHTMLForIndex(int colNum, CalsCellData cellData)
	{
		return cellData.getListEntryData()[colNum];
	}
	
	public Vector<?> getLabeledParaObjectHTMLForIndex(int colNum, CalsCellData cellData)
	{
		return cellData.getLabelListEntryData()[colNum];
	}
	
	public Vector<?> getLabeledObjectHTMLForIndex(int colNum, CalsCellData cellData)
	{
		return cellData.getlabelData()[colNum];
	}
	
	/**
	 * This function fetches the colSpan attribute value for an entry tag in <tbody> </tbody>
	 * @param	namest start column names of the entry
	 * @param	namend end column names of the entry
	 * @param	colname column names of the table
	 * @return	colSpan int value
	 */
	public int getColSpanValue(Vector<?> namest,Vector<?> namend,Vector<?> colname)
	{
		int colSpan=0;
		String tempString=null;
		int namestValue=-1, nameendValue=-1;
		
		//Find the positions of namest and namend within the column names;
		//the span is the distance between them.
		for(int i = 0 ; i < colname.size() ; i++){
			tempString = (String)colname.get(i);
			if(tempString == null){
				break;
			}else{
				for(int j = 0 ; j < namest.size(); j++)
				{
					if(tempString.equalsIgnoreCase((String)namest.get(j)))
					{
						namestValue=i;
						break;
					}
				}
				
				for(int j = 0 ; j < namend.size() ; j++){
					if(tempString.equalsIgnoreCase((String)namend.get(j)))
					{
						nameendValue=i;
						break;
					}
				}	
			}
			
		}
		
		// The span is inclusive. For example, namest at index 1 and namend at index 3 gives 3. A
		// start with no end spans to the last column, and no start at all gives 0, meaning a
		// single cell.
		if(nameendValue != -1 && namestValue != -1)
		{
			colSpan=nameendValue-namestValue+1;
		}
		else if(namestValue != -1 && nameendValue == -1)
		{
			// With namest at index 2 of 5 columns and no namend, the span is 5-2 = 3.
			colSpan=colname.size()-namestValue;
		}
		else if(namestValue == -1 && nameendValue == -1)
		{
			colSpan=0;
		}
	
			return colSpan;
		}
	
	/**
	 * This function fetches the colspan string for an entry tag in <tbody> </tbody>
	 * @param	colSpanVal colspan int value
	 * @return	colSpanString string containing " colspan=1" or " colspan=n" 
	 */
	public String getColspanStr(int colSpanVal)
    {
        String colspanStr = "";
        // A span of 0 is written as colspan=1, so callers can pass getColSpanValue output
        // unchanged.
        if (colSpanVal == 0)
        {
            colspanStr = " colspan=1";
        }
        else
        {
            colspanStr = " colspan=" + colSpanVal;
        }
                
        return colspanStr;
    }

	/**
	 * This function fetches the rowspan attribute value for an entry tag
	 * @param	cellData object reference for cell 
	 * @return	rowSpan int value
	 */
	public int getRowSpan(CalsCellData cellData)
	{
		int rowSpan=0;
		if(cellData.getNmorerows() > 0)
	    {
	    	// nmorerows counts the extra rows, so the span includes the cell's own row. For
	    	// example, 2 gives rowspan 3, and 0 gives 0, which getRowSpanStr writes as 1.
	    	rowSpan= (cellData.getNmorerows()+1);
	    }
		return rowSpan;
	}
	
	/**
	 * This function fetches the rowspan string for an entry tag in <tbody> </tbody>
	 * @param	rowSpanVal rowspan int value
	 * @return	rowSpanString string containing " rowspan=1" or " rowspan=n" 
	 */
	public String getRowSpanStr(int rowSpanVal)
    {
        String rowSpanStr = "";
        
        if (rowSpanVal == 0)
        {
            rowSpanStr =  " rowspan=1";
        }
        else
        {
            rowSpanStr =  " rowspan=" + rowSpanVal;
        }
        
         return rowSpanStr;
    }

	/**
	 * This function will set the appropriate border style for each entry by overriding the border styles
	 * caused because of a rule/border on a row or column level 
	 *@param cellData the cell.
	 *@param tableStyle5 This is the CalsTables object
	 *@param bTheadFlag Passed whether T-head or T-body 
	*/
	public void setOverrideBorderStyle(CalsCellData cellData,CalsTables tableStyle5, boolean bTheadFlag)
	{
		int rowNum = cellData.getCellRowNum();
		int colNum = cellData.getCellColNum();
		int targetColNum = -1;
		int targetRowNum = -1;

		//Row separator determined by the entry above.
		if(rowNum != 1)
		{
			targetRowNum = rowNum-1;
			int rowSep = getOrigRowSep(targetRowNum,colNum,tableStyle5, bTheadFlag);
			// -1 from the lookup means no neighbour at that position, and the cell keeps its own
			// separator.
			if(rowSep != -1)
			{
				cellData.setEntryRowSep(rowSep);
			}	  			
		}
		
		//Col separator determined by the entry to the left.
		if(colNum != 1)
		{
			targetColNum = colNum-1;
			int colSep = getOrigColSep(rowNum, targetColNum,tableStyle5, bTheadFlag);
			if(colSep != -1)
			{
				cellData.setEntryColSep(colSep);
			}	  			
		}
		
	}
	
	
	/**
	 * This function will get the row separator for a given row and column number
	 *@param rowNum row number of the cell.
	 *@param colNum column number of the cell.
	 *@param cTables This is the CalsTables object
	*/
	public int getRowSep(int rowNum, int colNum,CalsTables cTables)
	{
		int returnValue=-1;
		Vector<CalsCellData> entries = cTables.getCellData();
		
		for(CalsCellData  cellData : entries){
			if(rowNum == cellData.getCellRowNum())
			{
				if(colNum == cellData.getCellColNum())
				{
					returnValue = cellData.getEntryRowSep();
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * This function will get the column separator for a given row and column number
	 *@param rowNum row number of the cell.
	 *@param colNum column number of the cell.
	 *@param cTables This is the CalsTables object
	*/
	public int getColSep(int rowNum, int colNum,CalsTables cTables)
	{
		int returnValue=-1;
        Vector<CalsCellData> entries = cTables.getCellData();
		
		for(CalsCellData  cellData : entries){
			if(rowNum == cellData.getCellRowNum())
			{
				if(colNum == cellData.getCellColNum())
				{
					returnValue = cellData.getEntryColSep();
				}
			}
		}
		
		return returnValue;
	}
	

	/**
	 * This function will get the original row separator for a given row and column number
	 *@param rowNum row number of the cell.
	 *@param colNum column number of the cell.
	 *@param cTables This is the CalsTables object
	 *@param bTheadFlag Passed whether T-head or T-body 
	*/
	public int getOrigRowSep(int rowNum, int colNum,CalsTables cTables,boolean bTheadFlag)
	{
		int returnValue=-1;
		Vector<CalsCellData> entries;
		if(bTheadFlag)
			entries=cTables.getHeaderData();
		else
			entries=cTables.getCellData();
	
		// The last matching entry wins if more than one cell carries the same row and column.
		for(CalsCellData  cellData : entries){
			if(rowNum == cellData.getCellRowNum())
			{
				if(colNum == cellData.getCellColNum())
				{
					returnValue = cellData.getOrigEntryRowSep();
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * This function will get the original column separator for a given row and column number
	 *@param rowNum row number of the cell.
	 *@param colNum column number of the cell.
	 *@param cTables This is the CalsTables object
	 *@param bTheadFlag Passed whether T-head or T-body 
	*/
	public int getOrigColSep(int rowNum, int colNum,CalsTables cTables, boolean bTheadFlag)
	{
		int returnValue=-1;
		Vector<CalsCellData> entries;
		if(bTheadFlag)
			entries=cTables.getHeaderData();
		else
			entries=cTables.getCellData();
		
		for(CalsCellData  cellData : entries){
			if(rowNum == cellData.getCellRowNum())
			{
				if(colNum == cellData.getCellColNum())
				{
					returnValue = cellData.getOrigEntryColSep();
				}
			}
		}
		return returnValue;
	}
	
		
	/**
	 * This function will replace the "Bookmarks" with the char aligned data. The bookmarks
	 * are placeholders for the segments of the column values split at the align character.
	 *@param table This is the String data in which the bookmarks are to be replaced 
	 *@param entries This is the vector of CalsCharAlignCellData with which the width is to be calculated
	 *@param bMarker This is the dummy bookmark used when an entry has no bookmark of its own 
	 *@param cWidth This is width of the desired character in the column
	 *@param colSize Maximum number of segments in the column
	 *@param cellData CalsCellData data object
	*/
	
	public String populateBookmarks(String table, Vector<?> entries,String bMarker, 
			int cWidth, int colSize, CalsCellData cellData)
	{
	    // The shared comma width starts at -1, meaning no qualifying comma-tail value has been
	    // measured yet.
	    int commaWidth = -1;
		for(int i = 0 ; i < entries.size() ; i ++){
			CalsCharAlignCellData cdata = (CalsCharAlignCellData)entries.get(i);
			Vector data = cdata.getData();
			if(data.isEmpty())
				continue;
			Vector cellFont = cdata.getCellFonts();
			Vector bookMark = cdata.getBookMarks();
			String aligner = cdata.getAlignChar();
			boolean bspace = false;
			int tdWidth = 1;
			int dataSize = data.size();
			java.awt.Font pFont = null;
			if(colSize > dataSize){
				dataSize = colSize;
			}
			String colAlignStartTag="<table border=0 cellspacing=0 cellpadding=0><tr>";
			String colAlignEndTag="</tr></table>";
			// Each entry is padded to colSize segments. Missing segments render as a single space,
			// so all entries in the column share the same cell layout.
			for(int j = 0 ; j < dataSize; j++){
					FontMetrics fontMetrics	= null;			
					if(j < cellFont.size())
					{
						pFont = (java.awt.Font)cellFont.get(j);
						if(pFont != null){
							fontMetrics	= tableDraw.getParentPane().getFontMetrics(pFont);				
						}				
					}
					// When an entry has fewer bookmarks than segments, the last bookmark seen, or
					// the passed-in bMarker, is reused for the padded segments.
					if (j < bookMark.size())
					{bMarker = bookMark.get(j).toString();}
					String s;
					if(j < data.size())
					{
						s = data.get(j).toString();
						if(s.equalsIgnoreCase(" "))
						{
							bspace = true;
						}
					}
					else {
						s = " ";
					}
					// The aligner cell is exactly as wide as the aligner glyph, so the characters
					// line up vertically across rows.
					if(s.equalsIgnoreCase(aligner)){
						tdWidth = fontMetrics.stringWidth(s);
					}
					else if(aligner.equalsIgnoreCase(",") && s.equals(" ") && j==1){
						tdWidth = fontMetrics.stringWidth(aligner);
						tdWidth++;
					}
					else if(aligner.equalsIgnoreCase(".") && s.equals(" ") && j==1){
						tdWidth = fontMetrics.stringWidth(aligner);
						tdWidth = tdWidth + 2;
					}
					else if(aligner.equalsIgnoreCase(",") && s.length() <= 3 && j==2){
						//Since Comma - integer part - each value should have constant padding
						int firstColValWidth = fontMetrics.stringWidth(s);

						if(firstColValWidth > commaWidth)
						{
							commaWidth = firstColValWidth;
						}
					}
					else {
						tdWidth = cWidth;
					}
					
					String sData;
					if(j == 0){
						sData = colAlignStartTag + "<td style=\"border-style:none;\" NOWRAP align=\"right\" width="+tdWidth + ">";
						sData = sData + "<font style=\"font-family:" + pFont.getFontName() + ";font-size:" + cellData.getFontSize(pFont.getSize()) + "px";
						sData = sData + ";font-style:" + cellData.getFontStyleType(pFont.getStyle()) + "\">";
					}
					else if(j==2)
					{
						String col2;
						// bspace is set once any segment of this entry was a single space. For a
						// comma aligner it switches the tail cell to right alignment.
						if(aligner.equalsIgnoreCase(",") && bspace)
						{
							col2 = "<td style=\"border-style:none;\" NOWRAP align=\"right\" width=";
						}
						else
						{
							col2 = "<td style=\"border-style:none;\" NOWRAP align=\"left\" width=";
						}

						// the comma width is known only after all entries are scanned
						sData = colAlignStartTag + col2 + ((aligner.equalsIgnoreCase(",")) ? "COMMA_ALIGN_BOOKMARK" : (Integer.toString(tdWidth)))+ ">";
						sData += "<font style=\"font-family:" + pFont.getFontName() + ";font-size:" + cellData.getFontSize(pFont.getSize()) + "px";
						sData += ";font-style:" + cellData.getFontStyleType(pFont.getStyle()) + "\">";
					}
					else
					{
						sData = colAlignStartTag + "<td style=\"border-style:none;\" NOWRAP width="+ tdWidth + ">";
						// A segment containing a point is drawn at a fixed 13.0px plain size,
						// matching the dot rendering in getTextObjectHTML and getDecimalSplitHTML.
						sData = sData + "<font style=\"font-family:" + pFont.getFontName() + ";font-size:" + (s.contains(".")?13.0:cellData.getFontSize(pFont.getSize())) + "px";
						sData = sData + ";font-style:" + (s.contains(".")?"plain":cellData.getFontStyleType(pFont.getStyle())) + "\">";
					}
					
					// The segment text goes through getDecimalSplitHTML, which can close the
					// current font tag and open new ones. The closing font tag appended next then
					// matches the last one it opened.
					String val = (pFont.isBold() ? "<b>"+getDecimalSplitHTML(s,pFont.getFontName(), pFont.getSize(), cellData.getFontStyleType(pFont.getStyle()),cellData)+"</b>" : getDecimalSplitHTML(s,pFont.getFontName(), pFont.getSize(), cellData.getFontStyleType(pFont.getStyle()),cellData));					
				
					if(j==2)
					{
						val = val + "</font></td>"+colAlignEndTag;
					}
					else
					{
						val = val + "</font></td>";
					}
					
					// Every occurrence of the bookmark is replaced with the rendered segment. A
					// bookmark that is not unique in the table would receive the same segment more
					// than once.
					table = table.replace(bMarker,sData + val);
					//only the first segment opens the inner table
					colAlignStartTag = "";
				}
		}
		
		// commaWidth stays -1 when no comma tail qualified. In that case any COMMA_ALIGN_BOOKMARK
		// left in the table is not replaced.
		if(commaWidth != -1)
		{
			table = table.replace("COMMA_ALIGN_BOOKMARK", Integer.toString(commaWidth));
		}
		
		return table;

	}
	
	/**
	 * Splits a value at the decimal point so that the point is drawn with its own font.
	 */
	private String getDecimalSplitHTML(String str, String fontName, int size, String fontType,CalsCellData cellData)
	{
		String newStr=null;
		java.awt.Font aFont=null;
		aFont=getAlignCharFont();
		newStr=str;
		// Values of one character are returned unchanged, so a lone "." is left to the caller's
		// styling.
		if(str.length()>1)
		if (str.contains("."))
		{
			// split drops trailing empty strings. "12.5" gives two parts, while "12." or "12.5.1"
			// give a different length and go to the else branch, which splits at the last point.
			String[] sarr=str.split("\\.");
			if (sarr.length==2)
			{
				if(aFont!=null)
				{
				// The leading part's font is closed, the point is drawn alone in the align-char
				// font at 13.0px, and a font in the cell's own style is reopened for the fraction.
				// The caller closes that last tag.
				newStr=sarr[0]+"</font><font style=\"font-family:"+aFont.getFontName()+";font-size:"+"13.0px;font-style:plain\">.</font><font style=\"font-family:"+(fontName+";font-size:"+cellData.getFontSize(size))+"px";
				newStr+=";font-style:"+(fontType+"\">")+sarr[1];
				}
				else
				{
					newStr=sarr[0]+"</font><font style=\"font-family:"+fontName+";font-size:"+"13.0px;font-style:plain\">.</font>";
					newStr+="<font style=\"font-family:"+(fontName+";font-size:"+cellData.getFontSize(size))+"px";
					newStr+=";font-style:"+(fontType+"\">")+sarr[1];
				}
			}
			else
			{
				if(aFont!=null)
				{
					// The part before the last point is followed by a closing font tag. This relies
					// on the caller having already opened a font tag before the value.
					newStr=str.substring(0, str.lastIndexOf("."))+
					"</font><font style=\"font-family:"+aFont.getFontName()+";font-size:"+"13.0px;font-style:plain\">.</font><font style=\"font-family:"+(fontName+";font-size:"+cellData.getFontSize(size))+"px";
					newStr+=";font-style:"+(fontType+"\">")+str.substring(str.lastIndexOf(".")+1);
				}
				else
				{
					newStr=str.substring(0, str.lastIndexOf("."))+
					"</font><font style=\"font-family:"+fontName+";font-size:"+"13.0px;font-style:plain\">.</font><font style=\"font-family:"+(fontName+";font-size:"+cellData.getFontSize(size))+"px";
				newStr+=";font-style:"+(fontType+"\">")+str.substring(str.lastIndexOf(".")+1);
				}
				
			}
		}
		return newStr;
	}	
	
	
	/**
	 * This function will go through each data for a particular column and parse the 
	 * Strings according to the position of the aligner character and will replace the
	 * Bookmarks.
	 *@param table This is the String data to which the bookmarks are to be drawn
	 *@param entries This is the vector of CalsCharAlignCellData within which the updating is to be done.
	 *@param cellData CalsCellData data object
	*/
	
	public String updateBookmarks(String table,Vector<?> entries,CalsCellData cellData){
		Vector data= null;
		Vector cellFont = null; 
		
		int charWidth = 1,  maxwidth = 1;
		String aligner = "";
		int maxCol = 1;
		String bMarker = "";
		
		String s1 = "";
		String s2 = "";
		String s3 = "";
		String s6;
		FontMetrics fontMetrics = null; 
		java.awt.Font f = null;
		java.awt.Font lattFont = null;
		CalsCharAlignCellData cdata = null;
		 // First pass, per entry. It normalises the three segments so the aligner character always
		 // sits in segment 1. For example, "12." with aligner "." becomes "12", ".", " ", and ".5"
		 // becomes ".", "5", " ". This must run before the width pass, because widths are measured
		 // on the rewritten data.
		 for(int i = 0 ; i < entries.size() ; i ++){
			cdata = (CalsCharAlignCellData)entries.get(i);
			data = cdata.getData();
			cellFont = cdata.getCellFonts();
			// The decimal-point font is recomputed for every entry. getDecimalSplitHTML later
			// reads whatever this leaves set, which is the font of the last entry scanned.
			setAlignCharFont(cellFont,data);
			if(data.isEmpty())
				continue;
			aligner = cdata.getAlignChar(); 
			f = null;
			s6="";
			for(int j = 0 ; j < data.size() ; j++){
				
				if(j < cellFont.size()){
					f = (java.awt.Font)cellFont.get(j);
				}
				fontMetrics	= null;			
				if(f != null){
					fontMetrics	= tableDraw.getParentPane().getFontMetrics(f);				
				}
				
				if(j < data.size())
				{
					s6=((String)data.get(j)).toString();
				}
				else s6=" ";
				// Segment 0 and segment 1 are kept apart. Every later segment overwrites s3, so
				// after the loop s3 and lattFont hold the last segment and its font.
				switch(j)
				{
				case 0: 
					s1 =s6;
					break;
				case 1: 
					s2= s6;
					break;
				default: 
					s3 =s6;
					lattFont = f;
					break;
				}
			
			}
			
			
			// s6 still holds the last segment here. If it ends with the aligner, everything before
			// that final aligner is folded into segment 0 and the aligner moves to segment 1.
			if (s6.length()>1)
			{
				if (s6.contains(aligner) && s6.endsWith(aligner))
				{
					if (s2.contains("."))
					{	
						// When the moved text contains a point, segment 1 takes the last segment's
						// font so the point keeps the style it was read with.
						cellFont.setElementAt(lattFont,1);
					}
					s1+=s2+s6.substring(0, s6.indexOf(aligner));
					s2=aligner;
					s3=" ";
					data.setElementAt(s1,0);
					data.setElementAt(s2,1);
					data.setElementAt(s3,2);
				}
				
			}
			// This is the mirror case. A leading aligner stays alone in segment 0, and the rest of
			// the text is joined into segment 1.
			if (s1.length()>1)
			{
				if (s1.startsWith(aligner))
				{
					s2 = (s1.substring(s1.indexOf(aligner)+1)+s2+s3);
					s3=" ";
					s1=aligner;
					data.setElementAt(s1,0);
					data.setElementAt(s2,1);
					data.setElementAt(s3,2);
					if (s2.contains("."))
					{	
						cellFont.setElementAt(lattFont,1);
					}
				}
				
			}
		 }

		 // Second pass. It finds the largest segment count (maxCol) and the widest rendered
		 // segment (maxwidth) across all entries of the column. Both start at 1, so an empty
		 // column still yields width 1 and one segment.
		 for(int i = 0 ; i < entries.size() ; i ++){
			 cdata = (CalsCharAlignCellData)entries.get(i);
			 data = cdata.getData();
			 cellFont = cdata.getCellFonts();
			 aligner = cdata.getAlignChar(); 
			 f = null;
			 s6 = "";
			 fontMetrics = null;
			
			 int t = data.size();
			
			 if(t > maxCol) 
			 {
				 maxCol=t;
			 }
		
			 // A font carries over from the previous segment when cellFont is shorter than data,
			 // so trailing segments are measured in the last known font.
			 for(int j = 0 ; j < data.size() ; j++){
				 if(j < cellFont.size()){
					 f = (java.awt.Font)cellFont.get(j);
				 }
				 fontMetrics	= null;			
				 if(f != null){
					 fontMetrics	= tableDraw.getParentPane().getFontMetrics(f);			
				 }
				 if(j <data.size())
				 {
					s6 = data.get(j).toString();
				 }
				 else s6=" ";											
				 if(s6 == aligner)
					charWidth = 1;
				 else
					 charWidth = fontMetrics.stringWidth(s6);
				if(charWidth > maxwidth){
					maxwidth = charWidth;
				}
			}
		}		
		// The widest segment found in the second pass becomes the cell width for every non-aligner
		// segment, and maxCol makes each entry emit the same number of segments. So entries with
		// fewer parts still fill their unused bookmarks with a blank segment.
		return populateBookmarks(table,entries, bMarker, maxwidth, maxCol,cellData);
	}
	
	
	/**
	 * Remembers the font of the last segment that is exactly "."; it is null when no segment is.
	 * cFont must be at least as long as cont wherever a "." occurs.
	 */
	private void setAlignCharFont(Vector<Font> cFont,Vector<String> cont)
	{
		
		alignCharFont=null;
		String tstr="";
		for(int i=0;i<cont.size();i++)
		{
			if(i<cont.size())
			tstr=cont.get(i).toString();
			if (tstr.equalsIgnoreCase("."))
			{
				alignCharFont=cFont.get(i);
			}
		}
	}

	private java.awt.Font getAlignCharFont()
	{
		return alignCharFont;
	}
	/**Returns whether a graphic object has been drawn
	*/
	public boolean isImageEntry()
	{
		return this.imageEntry;
	}
	
	
	/**
	 * Function returns the total of the proportional widths mentioned in the entries
	 * 
	 *@param values the width values
	 */
	public double getTotalEntryWidths(Vector<?> values)
	{
	 double totalTableWidth = 0.0;
	 double entryWidth=0.0;
	 String entryWidthStr="";
	 Object entryWidthObj = null;
	   for (int i = 0; i < values.size(); i++)
	   {
		   
		   	 // A null entry clears entryWidthStr, so it adds nothing to the total.
		   	 if ((values.get(i)==null))
		   	 {
		   		 entryWidth=0.0;
		   		 entryWidthStr="";
		   	 }
		   	 else
		   		 {
		   		 entryWidth = 0;
		   		entryWidthObj = values.get(i);
		   		entryWidthStr = entryWidthObj.toString();
		   		 }
		   	 // For a mixed width such as "2*+10", only the proportional part ("2*") is kept. The
		   	 // fixed part does not count toward the total.
		   	 if(entryWidthStr.contains("+"))
		   	 {
		   		String[] sarr=entryWidthStr.split("\\+");
		   		for(int j=0;j<sarr.length;j++)
		   		 {
		   			if (sarr[j].contains("*"))
		   			 entryWidthStr =sarr[j].toString();
		   		 }
		   	 }
		   	 	String entryCount = "";
		   	 	if (entryWidthStr.contains("*"))
		   	 	{
			   	// Digits and points are collected from the value, so "2.5*" contributes 2.5. A
			   	// bare "*" counts as 1, and values without "*" add nothing.
			   	for (int j=0;j<entryWidthStr.length();j++) 
			   	{
			   		   if (Character.isDigit(entryWidthStr.charAt(j)) || entryWidthStr.charAt(j)=='.') 
			   		   { entryCount+=entryWidthStr.charAt(j);
			   		   } 
			   		   else if (entryWidthStr.length()==1 && entryWidthStr.charAt(j)=='*') 
			   		   { entryCount+="1";
			   		   }
			   	} 
		   	 	}
			   	if (!entryCount.equalsIgnoreCase(""))
			   		{
				   	
				   	entryWidth=Double.parseDouble(entryCount);
				
				   	totalTableWidth += entryWidth; 
			   		}
	   }
	   return totalTableWidth;
	}
	
	/**
	 * This function returns the border style matching the frame type 
	 * @param bType the border style string.
	 * @param bflag keeps the style for the cellspacing frame type when set
	 * @return returns the border style
	 */
	public  String getFrameBasedBorderStyle(String bType,boolean bflag)
	{
		
		String bStatus=bType;
		// Known frame styles map to the style used for the inner cells. Any unrecognised string
		// falls back to a white solid 1px border.
		if(bType.equalsIgnoreCase(" style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;"))
		{
			bStatus=bType;
		}
		else if(bType.equalsIgnoreCase(" style=\"border-color:#A0A0A0; border-style:solid; border-width: 1px;background-color: #A0A0A0; cellspacing='0'"))
		{
			bStatus=" style=\"border-style:solid;border: 1px; background-color: white;border-color: white;";
		}
		else if(bType.equalsIgnoreCase(" style=\"border-color:#A0A0A0; border-style:solid; border: 1px;background-color: #A0A0A0; cellspacing='2'"))
		{
			// For the cellspacing frame, bflag keeps the frame's own style and unset replaces it
			// with a white background.
			if(!bflag)
			{
				bStatus=" style=\"border-style:solid;border: 1px; background-color: white;";
			}
			else
			{
				bStatus=bType;
			}
		}
		else if(bType.equalsIgnoreCase(" style=\"border-style:solid;border-color:#ffffff; border-width:1px;"))
		{
			bStatus=bType;
		}
		else
		{
			bStatus=" style=\"border-style:solid;border-color:#ffffff; border-width:1px;";
		}
		return bStatus;
	}

	/**
	* This function is used to process colName and RowName separators for T-head
	* @param cTables table object
	* @param cols number of columns
	* @param matchString style string, already set ones or default
	* @param tObject the header entries
	* @param colNameSep the column name sep vector.
	* @param rowNameSep row name sep vector
	* @param currDefineColNameIndex col name index
	* @param currentColIndex col index 
	* @param currentDefinedRowNameIndex row name index
	* @param currentRowIndex row index
	* @param referenceIndex column number of the current cell
	* @param type will specify the frame type
	*/
	public void processTheadColRowSep(CalsTables cTables, int cols, String matchString,
																						Vector<CalsCellData> tObject,
																						Vector<?> colNameSep,
																						Vector<?> rowNameSep,
																						int currDefineColNameIndex,
																						int currentColIndex,
																						int currentDefinedRowNameIndex,
																						int currentRowIndex,
																						int referenceIndex,
																						int type)
	{
		// The column index, row index and reference column are locals. Their advances affect only
		// this walk and are not returned to the caller.
		for(CalsCellData cellData: tObject)
		{
					 
			{
				// When the defined-column counter reaches the column count, a new header row
				// begins. The separator indices restart, and the next row's rowsep default is
				// used.
				if (currDefineColNameIndex==cols)
				{ 
					currDefineColNameIndex=0;
					currentColIndex=0;
					currentDefinedRowNameIndex++;}
				// Every cell gets its 1-based row and column position before the separator lookup.
				// setOverrideBorderStyle finds neighbours by these numbers.
				int colSpanVal = getColSpanValue(cellData.getEntryColNamest(),cellData.getEntryColNamend(),cTables.getColumnName());
				cellData.setCellColNum(referenceIndex);
				cellData.setCellRowNum(currentRowIndex);
	  			
				// When the row fills or one cell spans every column, the next cell starts at
				// column 1 of the next row. Otherwise it moves right by its span, or by 1 when
				// there is no span.
				if(referenceIndex == cols || colSpanVal ==cols)
				{
		  			referenceIndex=1;
		  			currentRowIndex++;
	  			}
	  			else
	  			{
	  				if(colSpanVal == 0)
    	  			{
	  					referenceIndex++;
    	  			}
    	  			else
    	  			{
    	  				referenceIndex+=colSpanVal;
    	  			}
	  			}
    	  		
	  			if(colSpanVal == 0)
    	  		{
    	  			currDefineColNameIndex++;
    	  		}
    	  		else
    	  		{
    	  			currDefineColNameIndex+=colSpanVal;
    	  		}
	  			 
				// -1 means the entry set no separator of its own. The column default is then
				// copied into both the current and the original value, so later neighbour
				// overrides can still see the value as read.
				if(cellData.getEntryColSep()==-1)
				{
					int defaultColSep = (Integer)colNameSep.get(currentColIndex);
					cellData.setEntryColSep(defaultColSep);
					cellData.setOrigEntryColSep(defaultColSep);
				}
				
				if(cellData.getEntryRowSep()==-1)
				{ 
					int defaultRowSep = (Integer)rowNameSep.get(currentDefinedRowNameIndex);
					cellData.setEntryRowSep(defaultRowSep);
					cellData.setOrigEntryRowSep(defaultRowSep);
				}
				
				// Under frame type 504 header separators are not overridden from neighbours.
				// Border style there depends only on whether both separators are 0.
				if (type!=504)
				{ setOverrideBorderStyle(cellData,cTables,true);}
				 
				if (type==504)
					if(cellData.getEntryColSep() == 0 && cellData.getEntryRowSep() == 0)
					{
						if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
								"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
								(tableDraw.getFrameType()))
						{
							cellData.setBorderStyle(" style=\"border-style:solid;border: 1px; background-color: white;border-color: white;");
						}
						else
						{
							cellData.setBorderStyle(" style=\"border-style:solid;border-color:#ffffff; border-width:1px;");
						}
						
					}
					else
						cellData.setBorderStyle(matchString);
					else//For rowsep and colsep of 1
	  		 			if(cellData.getEntryColSep() != 0 && cellData.getEntryRowSep() != 0)
	  		 			{
	  		 				if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
	  								"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
	  								(tableDraw.getFrameType()))
	  		 				{
	  		 					cellData.setBorderStyle(" style=\"border-style:solid;border-width: 1px; background-color: white;border-color: #A0A0A0;");
	  		 				}	
	  		 				else
	  		 				{
	  		 					cellData.setBorderStyle(matchString);
	  		 				}
	  		 			}
	  		 			else
	  		 			{
	  		 				if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
									"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
									(tableDraw.getFrameType()))
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border: 1px; background-color: white;border-color: white;");
									}
									else if((" style=\"border-color:#A0A0A0; border-style:solid;" +
											" border: 1px;background-color: #A0A0A0; cellspacing='2'").equals(
												tableDraw.getFrameType()))
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border: 1px; background-color: white;");
									}
									else
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border-color:#ffffff; border-width:1px;");
									}
	  		 			}
				currentColIndex++;
			}
		}
	}

	/**
	* This function is used to process colName and RowName separators for T-body
	* @param cTables table object
	* @param cols number of columns
	* @param matchString style string, already set ones or default
	* @param tObject the body entries
	* @param colNameSep the column name sep vector.
	* @param rowNameSep row name sep vector
	* @param currDefineColNameIndex col name index
	* @param currentColIndex col index 
	* @param currentDefinedRowNameIndex row name index
	* @param currentRowIndex row index
	* @param referenceIndex column number of the current cell
	* @param type will specify the frame type
	*/
	public void processTbodyColRowSep(CalsTables cTables, int cols, String matchString,
																						Vector<CalsCellData> tObject,
																						Vector<?> colNameSep,
																						Vector<?> rowNameSep,
																						int currDefineColNameIndex,
																						int currentColIndex,
																						int currentDefinedRowNameIndex,
																						int currentRowIndex,
																						int referenceIndex,
																						int type)
	{
		for(CalsCellData cellData: tObject)
		{
			// At the first cell the row-name index is kept as passed when it is 0, and advanced
			// when it is not.
			if (currDefineColNameIndex==0)
			{
				if(currentDefinedRowNameIndex!=0){currentDefinedRowNameIndex++;}
			} 
			else
			if (currDefineColNameIndex==cols)
			{ 
				currDefineColNameIndex=0;
				currentColIndex=0;
				currentDefinedRowNameIndex++;
			}
			int colSpanValue = getColSpanValue(cellData.getEntryColNamest(),cellData.getEntryColNamend(),
					cTables.getColumnName());
			cellData.setCellColNum(referenceIndex);
			cellData.setCellRowNum(currentRowIndex);

			if(referenceIndex == cols || colSpanValue==cols)
			{
				referenceIndex=1;
				currentRowIndex++;
			}
			else
			{
				if(colSpanValue == 0)
				{
					referenceIndex++;
				}
				else
				{
					referenceIndex+=colSpanValue;
				}	
			}		
			if(colSpanValue == 0)
			{
				currDefineColNameIndex++;
			}
			else
			{
				currDefineColNameIndex+=colSpanValue;   				 			
			}
		
			if(cellData.getEntryColSep()==-1)
			{
				int defaultColSep = (Integer)colNameSep.get(currentColIndex);
				cellData.setEntryColSep(defaultColSep);
				cellData.setOrigEntryColSep(defaultColSep);
			}
			if(cellData.getEntryRowSep()==-1)
			{ 
				int defaultRowSep = (Integer)rowNameSep.get(currentDefinedRowNameIndex);
				cellData.setEntryRowSep(defaultRowSep);
				cellData.setOrigEntryRowSep(defaultRowSep);
			}
			// Body cells always take their neighbours' original separators. This runs after the
			// defaults above, so defaults never mask a neighbour's value.
			setOverrideBorderStyle(cellData,cTables,false);
		
			if (type==504)
				if(cellData.getEntryColSep() == 0 && cellData.getEntryRowSep() == 0)
				{
						cellData.setBorderStyle(" style=\"border-style:solid;border-color:#ffffff; border-width:1px;");
				}
				else
						cellData.setBorderStyle(matchString);
			else//For rowsep and colsep of 1
	  		 			if(cellData.getEntryColSep() != 0 && cellData.getEntryRowSep() != 0)
	  		 			{
	  		 				if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
	  								"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
	  								(tableDraw.getFrameType()))
	  		 				{
	  		 					cellData.setBorderStyle(" style=\"border-style:solid;border-width: 1px; background-color: white;border-color: #A0A0A0;");
	  		 				}
	  		 				
	  		 				else
	  		 				{
	  		 					cellData.setBorderStyle(matchString);
	  		 				}
	  		 			}
	  		 			else
	  		 			{
	  		 				if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
									"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
									(tableDraw.getFrameType()))
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border: 1px; background-color: white;border-color: white;");
									}
									else if((" style=\"border-color:#A0A0A0; border-style:solid;" +
											" border: 1px;background-color: #A0A0A0; cellspacing='2'").equals(
												tableDraw.getFrameType()))
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border: 1px; background-color: white;");
									}
									else
									{
										cellData.setBorderStyle(" style=\"border-style:solid;border-color:#ffffff; border-width:1px;");
									}
	  		 			}
			currentColIndex++;
		}
	}
	
    public int getMaxColSpanValue(Vector<CalsCellData> entries, CalsTables cTables)
    {
        int maxColSpanValue = 0;
        int colspanValue = 0;
        for(CalsCellData cellData : entries)
        {
        	colspanValue = getColSpanValue(cellData.getEntryColNamest(),cellData.getEntryColNamend(),
        			cTables.getColumnName());
            // A spanning cell's count is raised by one before comparison. A cell without a span
            // counts as 0.
            if(colspanValue > 0)
            {
            	colspanValue = colspanValue+ 1;
            }
            if(colspanValue > maxColSpanValue )
            {
            	maxColSpanValue = colspanValue;
            }
        }        
        return maxColSpanValue;
    }
	public String getCharAlignBookMark(int i, int j)
    {
        Integer i1 = new Integer(i);
        Integer j1 = new Integer(j);
        return "CHAR_ALIGN_BOOKMARK" + i1.toString() + "-" +j1.toString();
    }
	
	public String drawListObject(String htmlString, int paraListCount, int listCount, CalsCellData cellData,
			boolean isLabeledData )
	{
		if(!isLabeledData)
		{
			htmlString = getListObjectHTML(getListObjectHTMLForIndex(listCount,cellData),htmlString,cellData) ;
		}
		else
		{
    		htmlString = getLabeledObjectHTML(getLabeledParaObjectHTMLForIndex(paraListCount,cellData),
					getLabeledObjectHTMLForIndex(paraListCount,cellData),htmlString,cellData);
		}
		
		return htmlString;
	}
	

	public String processTableBodyDataForStyle5(	String htmlString,
													CalsTables 				tableStyle5, 
													int 					entryRowSep,
													Vector<CalsCellData> 			entries, 
													Vector<?> 					fontInfo, 
													double 					fontHeight, 
													int 					charRefID, 
													Vector<?> 				entryVal, 
													Vector<?> 				entryValI, 
													Vector<?>				rowSepFlag, 
													int 					currColNameIndex, 
													int 					currRowNameIndex, 
													int 					currColIndex, 
													boolean 				bTfoot, 
													boolean 				bHyphenateFlag, 
													int 					cellNo, 
													Vector<CalsCharAlignCellData> 	charVector,
													int						currDefinedRowNameIndex,
													String 					conUnsymb, 
													boolean 				isListData,
													boolean 				hasParaLabeledData,
													int						hiddenCols
												)
	{
		int iRows = 0;
		// hiddenCols is subtracted from the row count, so each drawn column holds that many fewer
		// rows than getNRows reports.
		int entryRowCount = tableStyle5.getNRows()-hiddenCols; //Total no. of rows within the TableData
		int bredRow = 0;
		
		CalsCharAlignCellData charData = null;
		// The entries are reordered column by column before drawing. iRows then counts the rows
		// drawn in the current column, and a new outer cell starts once it reaches entryRowCount.
		Vector<CalsCellData> tempEntry = this.getEntriesForRows(entryRowSep,entries,entryRowCount,bredRow);
		for (Object ent: tempEntry)
		{
			CalsCellData entryData = (CalsCellData)ent;
			String vStr = this.setFinalEntryValign(entryValI,currColIndex,entryData);
			String hStr = this.setFinalEntryHalign(entryVal,currRowNameIndex,entryData);
			int colSpanVal = this.getColSpanValue(entryData.getEntryColNamest(),entryData.getEntryColNamend(),tableStyle5.getColumnName());

			int alignCharIndex = 0;
			int listCount = 0;
			int paraListCount = 0;
			
				// The first entry opens the outer row, the first outer cell and its inner table.
				// Later columns are opened in the branch below when the row count is reached.
				if(iRows==0)
				{
					htmlString += "<tr>" + "<td "+hStr+vStr;
					String tempColName = tableDraw.setNewColumnWidth(tableStyle5, fontInfo, fontHeight,charRefID);
					htmlString+=tempColName;
					htmlString += this.getColspanStr(colSpanVal) + entryData.getBorderStyle()+ "\">";							 	                   
                    htmlString += "<table border=0 "+tempColName+">";
				}
				else if(iRows>=entryRowCount)
				{
					//start the next column of the table
					currRowNameIndex = 0;
					currColIndex++;
					charRefID++;
					iRows = 0;
					
					String tempColName = tableDraw.setNewColumnWidth(tableStyle5, fontInfo, fontHeight,charRefID);
					htmlString+="</table>";
					htmlString +="</td>"+"<td "+hStr+tempColName+this.getColspanStr(colSpanVal)+vStr;
					htmlString +=(entryData.getBorderStyle()+ "\">");
					htmlString += "<table border=0 "+tempColName+">";
				}
	          	// A spanning entry advances the row count by its whole span. For example,
	          	// nmorerows 2 moves iRows from 0 to 3.
	          	iRows = getNumberofRowsDrawn(iRows,entryData.getNmorerows());
	          		
				String bgStr=""; 
				if(entryData.getStrEntryStyle().equalsIgnoreCase(""))
				{
					bgStr="";
				}
				else
				{
					bgStr=" style= "+this.getTDBackColor(entryData.getStrEntryStyle(),false);
				}

                
                htmlString += "<tr>" + "<td "+hStr+vStr+bgStr+"\">";
                Vector entryValue=entryData.getEntryData();
                charData = new CalsCharAlignCellData();
    	   		// Entries are compared by reference against the literal. This matches only when
    	   		// hStr is the same interned constant that the lookup vectors hold.
    	   		if(hStr == " align=\"char\"")
    	   		{
    	   			charVector.addElement(charData);
    	   		}
    	   		
                for(Object tempInsObj : entryValue) {
            		if(hStr == " align=\"justify\"" ) {
        	     		htmlString+="<p align=\"justify\">";
                	}else if(entryData.isFormattedLineBreak(tempInsObj)) {
						htmlString+="<br>";
                	}else if(entryData.isTextObject(tempInsObj)) {
                        if(hStr == " align=\"char\"") {
                            String[] strCont = new String[3];
                            String charSymbol = this.setFinalAlignChar(rowSepFlag,currRowNameIndex,entryData);
    	   					charData.setAlignChar(charSymbol);
        	   				TextData orgObj = (TextData)tempInsObj;
            	   			String colName = orgObj.getString();
                	   		 // Only an entry holding a single text object is split at the align
                	   		 // character, into exactly three bookmarked segments. For example,
                	   		 // with "." the value "3.14" becomes "3", ".", "14", and "7" becomes
                	   		 // "7", " ", " ".
                	   		 if(colName.length() >= 1 && entryValue.size() == 1)
                             {
                                 //split the value into the parts before, at and after the align character
                                 if(colName.startsWith(charSymbol))
                                 {
                                     strCont[0] = charSymbol;
                                     // indexOf finds the first occurrence, so for a leading
                                     // aligner everything after it goes into segment 1.
                                     strCont[1] = colName.substring(colName.indexOf(charSymbol) + 1);
                                     strCont[2] = " ";
                                 }
                                 else if(colName.endsWith(charSymbol))
                                 {
                                     strCont[0] = colName.substring(0, colName.indexOf(charSymbol));
                                     strCont[1] = charSymbol;
                                     strCont[2] = " ";
                                 }
                                 else if(colName.contains(charSymbol))
                                 {
                                     strCont[0] = colName.substring(0, colName.indexOf(charSymbol));
                                     strCont[1] = charSymbol;
                                     strCont[2] = colName.substring(colName.indexOf(charSymbol) + 1);
                                 }
                                 else
                                 {
                                     strCont[0] = colName;
                                     strCont[1] = " ";
                                     strCont[2] = " ";
                                 }
                                 for(int i1 = 0; i1 < strCont.length; i1++)
                                 {
                                     // Bookmark names combine the cell number, the entry's place
                                     // in charVector and a running segment index. They must be
                                     // unique across the whole table because populateBookmarks
                                     // replaces them globally.
                                     String tempBookMark = this.getCharAlignBookMark(cellNo,charVector.size()) + "-" + alignCharIndex;
                                     htmlString += tempBookMark;
                                     charData.addData(strCont[i1],orgObj.getFont(),tempBookMark);
                                     alignCharIndex++;
                                 }
                             }
                             else
                             {
                                 String tempBookMark = this.getCharAlignBookMark(cellNo,charVector.size()) + "-" + alignCharIndex;
                                 htmlString += tempBookMark;
                                 charData.addData(colName,orgObj.getFont(),tempBookMark);
                                 // When an entry has two or three text objects, an extra blank
                                 // segment is inserted after the second one. This keeps the part
                                 // count in step with the three-way split used elsewhere.
                                 if(entryValue.size() == 2 && alignCharIndex == 1 || entryValue.size() == 3 && alignCharIndex == 1)
                                 {
                                     String nextBookMark = this.getCharAlignBookMark(cellNo,charVector.size()) + "-" + (alignCharIndex + 1);
                                     htmlString += nextBookMark;
                                     charData.addData(" ",orgObj.getFont(),nextBookMark);
                                 }
                                 alignCharIndex++;
                             }
        	   			} else if(!entryData.isPlaceHolderObject(tempInsObj))
        	   			{
							htmlString = this.getTextObjectHTML(htmlString,tempInsObj,entryData);
						}
        	   		}
        	   		else if (entryData.isListObject(tempInsObj))
        	   		{
	                	// listCount and paraListCount index the cell's list and labelled-list
	                	// arrays in step. Each list object found uses the next slot of both.
	                	htmlString=this.drawListObject(htmlString,paraListCount,listCount,entryData,hasParaLabeledData);
	                	listCount++;
	                	paraListCount++;
        	   		}
    	   			else if (entryData.isParagraphObject(tempInsObj))
    	   			{
                        htmlString = this.getParaObjectHTML(htmlString,entryData,tempInsObj);
                        
                    }
                    else if (entryData.isGraphicObject(tempInsObj))
                    {
	                	htmlString= this.getGraphicObjectHTML(htmlString,tempInsObj); 		                 	
	                }
            		if(hStr == " align=\"justify\"")
            		{
                  		htmlString+="</p>";
        	     	}
				}
				htmlString+="</td>";	
				htmlString+="</tr>";
		}
		
		htmlString += "</table>"+"</td>"+"</tr>";
		currRowNameIndex++;
		
		return htmlString;
	}
	
	/**
	 * Builds a column-major order. For each start offset 0..stride-1 it takes entries start,
	 * start+stride, start+2*stride and so on, skipping indices past the end. For example, with
	 * stride=2, 3 rows and 6 entries the order is 0,2,4,1,3,5.
	 */
	private  Vector<CalsCellData> getEntriesForRows(int stride, Vector<CalsCellData> entries, int entryRowCount, int bredRow) {
		int startIndex=bredRow;
		Vector<CalsCellData> vect= new Vector<CalsCellData>();
		for (int i = 0; i< stride ;i++)
		{
			for (int j = 0; j < entryRowCount; j++)
			{
				if(entries.size()>( (stride * j) + startIndex)){
					vect.add(entries.get((stride * j) + startIndex)); 
				}
			}
			startIndex= startIndex+1;
		}
		
		return vect;
	}

	public int getNumberofRowsDrawn(int iRows, int nmorerows)
	{
		if (nmorerows==0)
		{
			iRows++;
		}
		else
		{
			iRows = iRows + (nmorerows+1);
		}
		return iRows;
	}
	
	public String getdefBorderStyle()
	{
		if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
				"border: 1px;background-color: #A0A0A0; cellspacing='2'").equals
				(tableDraw.getFrameType()))
		{
			return "style=\"border-style:solid;border:1px; background-color: white;\"";
		}
		if((" style=\"border-color:#A0A0A0; border-style:solid; " + 
				"border-width: 1px;background-color: #A0A0A0; cellspacing='0'").equals
				(tableDraw.getFrameType()))
		{
			return "style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;background-color:white\"";
		}
		else
		{
			return "style=\"border-style:solid;border-width:1px;border-color:#A0A0A0;\"";
		}
	}
	
	public String getNBSPFont()
	{
		// A tiny non-breaking space keeps an empty rule row from collapsing without adding visible
		// height.
		return	"<font style=\"font-size:0.25px;font-style:plain\">&nbsp;</font>" ;
	}
	
	public void setStyle5Border(String matchString, Vector<CalsCellData> entries)
	{
		for(CalsCellData cellData: entries)
		{
			cellData.setBorderStyle(matchString);
			
		}
	}

	public String getTDBackColor(String bgColor, boolean bIndent)
	{
		String bStatus="";
		if(bgColor.equalsIgnoreCase("gray"))
		{bStatus+="background-color:#808080;";}
		else
		if(bgColor.equalsIgnoreCase("black"))
		{bStatus+= "background-color:#000000;";}
		else
		if(bgColor.equalsIgnoreCase("lightgray"))
		{bStatus+= "background-color:#E0E0E0;";}
		else if(!bIndent)
		{bStatus+="background-color: white;";}
		
		return bStatus;
	}
	
		
	public String setVertFirstColDBorders(String newString, CalsTables cData)
	{
		// The spacer cell spans all table rows so one cell draws the vertical double border.
		newString+="<td align=\"center\" rowspan="+cData.getNRows()+" width=1 ";
		newString+="style=\"border-style:solid;background-color:#ffffff;border-color:#A0A0A0;";
		newString+="border-width:1px;\">"+"</td>";
		return newString;
	}
	
	public String setVertThirdColDBorders(String newString, CalsTables cData)
	{
		newString+="<td align=\"center\" rowspan="+cData.getNRows()+" width=4 ";
		newString+="style=\"border-style:solid;background-color:#ffffff;";
		newString+="border-color:#A0A0A0;border-width:1px;\">"+"</td>";
		return newString;

	}
	
	public String setFrameTopBorder(String newString, String valignStr)
	{
		if(valignStr.equalsIgnoreCase(" border-style:top;") || valignStr.equalsIgnoreCase(" border-style:top-bot"))
		{
			newString+="<hr>";
		}
		return newString;
	}
	
		public String drawEmptyHeaderCells(String newString, String hAlign)
		{
			newString+="<td align=\"center\""+hAlign;
			newString+=" height=5";
			newString+=" style=\"border-style:solid;background-color:#ffffff;";
			newString+="border-color:#ffffff;border-width:1px;\"> ";
			newString+="</td>";
			return newString;
		}
		
		public String drawHorzDoubleBorders(String newString, int cols, int cBound, int rBound, int type)
		{
				// Type 506 draws the horizontal double rule only before the last row, spanning two
				// extra columns. Type 501 draws it after every row, across cols columns.
				if(cBound == rBound - 1 && type == 506  )
				{
					newString+="</tr><tr><td ";
					newString+=this.getdefBorderStyle();
					newString+="colspan= "+(cols+2)+">"+this.getNBSPFont()+"</td></tr>";
				}
				else if( type == 501)
				{
					newString+="</tr><tr><td ";
					newString+=this.getdefBorderStyle();
					newString+="colspan="+cols+">"+this.getNBSPFont()+"</td></tr>";
				}
				
			return newString;
		}
		
		public String setdbFinalEntryValign(Vector<CalsCellData> entries, int colspan, Vector<?> value, int rowNo, CalsCellData cData)
		{
			String matchStr; 
			if(cData.getVAlign()==null)
			{
				// When there are fewer entries than the span and more than one alignment, the
				// value for the next row is taken instead. value must then hold at least rowNo+2
				// items.
				if(entries.size()<colspan && value.size()>1)
				matchStr= value.get(rowNo+1).toString();
				else
				matchStr= value.get(rowNo).toString();
			}
			else
			{
				matchStr=cData.getVAlign();
			}
			return matchStr;
		}
		public String setdbFinalEntryHalign(Vector<CalsCellData> entries, int colspan, Vector<?> value, int rowNo, CalsCellData cData)
		{
			String matchStr; 
			if(cData.getHAlign()==null)
			{
				if(entries.size()<colspan && value.size()>1)
				matchStr= value.get(rowNo+1).toString();
				else
				matchStr= value.get(rowNo).toString();
			}
			else
			{
				matchStr=cData.getHAlign();
			}
			return matchStr;
		}
	
	/**
	 * Unlike getNumberofRowsDrawn, a span adds nmorecols and not nmorecols+1.
	 */
	public int getNumberofColsDrawn(int i,int nmorecols)
	{
		if (nmorecols==0)
			i++;
		else
			i=i+nmorecols;
		return i;
	}
	
	public String setTopBotBorders(String newString, String valignStr)
	{
		if(valignStr.equalsIgnoreCase(" border-style:bottom") || valignStr.equalsIgnoreCase(" border-style:top-bot"))
		{
			newString+="<hr></td>"; 
		}
		else
		{
			newString+="</td>"; 
		}
		return newString;
	}
	public String setFinalEntryHalign(Vector<?> hAligns, int index, CalsCellData cData)
	{
		String matchStr = null; 
		
		// An entry's own alignment always wins. The positional default is used only when the list
		// is long enough, and otherwise the result is null.
		if(cData.getHAlign()==null)
		{
			if(hAligns!=null && hAligns.size()>index )
				matchStr= hAligns.get(index).toString();
		}
		else
		{
			matchStr=cData.getHAlign();
		}
		return matchStr;
	}	
	
	public String setFinalEntryValign(Vector<?> vAligns, int index, CalsCellData cData)
	{
		String matchStr = null; 
		if(cData.getVAlign()==null)
		{
			if(vAligns!=null && vAligns.size()>index )
			matchStr= vAligns.get(index).toString();
		}
		else
		{
			matchStr=cData.getVAlign();
		}
		return matchStr;
	}
	public String setFinalAlignChar(Vector<?> cAligns, int index, CalsCellData cData)
	{
		String matchStr = null; 
		if(cData.getAlignCharacter()==null)
		{
			if(cAligns!=null && cAligns.size()>index )
			matchStr= cAligns.get(index).toString();
		}
		else
		{
			matchStr=cData.getAlignCharacter();
		}
		return matchStr;
	}

	
	/**
	 * This function marks the cells covered by a row span in the provided array.
	 * @param rowSpan Number of rows spanned
	 * @param rowIndex Current Row Index
	 * @param colIndex Column number (1-based) of the spanning cell
	 * @param rowSpanCell array of flags for the table cells
	 */	


	public void setRowSpanCells(int rowSpan, int rowIndex, int colIndex,boolean[][] rowSpanCell)
	{
		// Marks the rowSpan rows below rowIndex in the given column. rowSpanCell needs at least
		// rowIndex+rowSpan+1 rows, and colIndex is 1-based.
		int rowSize=rowIndex+1;
		for (int index=0;index<rowSpan;index++)
		{
		rowSpanCell[rowSize][colIndex-1]=true;
		rowSize++;
		}
	}

	public void populateTbodyRowSpanVector(int cols, int rows,boolean[][] rowSpanCell)
	{
		for (int rowIndex=0;rowIndex<rows;rowIndex++)
			{
			for (int colIndex=0;colIndex<cols;colIndex++)
			rowSpanCell[rowIndex][colIndex]=false;
			}
	}
	
	public void populateTheadRowSpanVector(CalsCellAttributes cAttribute, boolean[][] rowSpanCell,int noOfRows)
	{
		for (int rowIndex=0;rowIndex<noOfRows;rowIndex++)
			{
			for (int colIndex=0;colIndex<cAttribute.getCols();colIndex++)
			rowSpanCell[rowIndex][colIndex]=false;
			}
	}

	public boolean isRowSpan(Vector<CalsCellData> entries) 
	{
		boolean flag=false;
		for(CalsCellData iterator: entries)
	    {
			if(iterator.getNmorerows()>0)
			{
				flag= true;
			}
	    }
		return flag;
	}

	public String setJustifyHAlign(String htmlData,String hAlignStr)
	{
		
		if (hAlignStr==" align=\"justify\"")
		{
			htmlData+="<p align=\"justify\">";
		}
		return htmlData;
	}

	/** 
	* This function returns the HTML for the Title Data of a Title Data Object
	* @param	newString Specifies the string to display
	* @param	cellData CalsCellData Object
	* @param	obj Object containing the instructions.
	* @return returns the newString object containing the modified HTML data.
	*/

	public String getTitleObjectHTML(String newString, CalsCellData cellData, Object obj)
	{
		int horizontalAlignmentType;
		InstructionBox instructionBox = null;
		Vector instrData = null;
		
		Vector tempData = new Vector();
		
		instructionBox = (InstructionBox)obj;
		instrData = instructionBox.getInstructionData();
		// Only boxes with task 1009 contribute. Within them, only task 1008, 1096 and 1113
		// children are kept, in document order. Every element of instrData must be an
		// InstructionBox.
		for(InstructionBox instData : (Vector<InstructionBox>)instrData)
		{
			switch(instData.getInstructionTask()){
				case DisplayConstants.PAINT_LINE:
					Vector inData = instData.getInstructionData();
					for(InstructionBase insBase : (Vector<InstructionBase>)inData)
					{	
						switch(insBase.getInstructionTask())
						{
							case DisplayConstants.PAINT_TEXT:
								tempData.addElement((TextData)insBase);
								break;
							case DisplayConstants.PAINT_GRAPHIC:
								tempData.addElement((GraphicData)insBase);
								break;
							case DisplayConstants.PAINT_SPACE:
								tempData.addElement((PlaceholderData)insBase);
								break;
						}
					}
					break;
			}
		}
	
		horizontalAlignmentType = instructionBox.getHorizontalAlignmentType();
		
		for(Object tempDataObj : tempData)
		{
			// A div is opened for every collected item but closed only once at the end.
			newString+= "<div align=\""+cellData.getHorzAlignType(horizontalAlignmentType)+"\">";					
			if(cellData.isPlaceHolderObject(tempDataObj)){
				newString=getSpaceHTML(newString,tempDataObj);
			}else if(cellData.isTextObject(tempDataObj)){
	   			newString=getTextObjectHTML(newString,tempDataObj,cellData);
	   		}else if(cellData.isGraphicObject(tempDataObj)){
				newString=getGraphicObjectHTML(newString,tempDataObj);
	   		}
		}
				
		return newString + "</div>";
	}
	
	/** Appends a line break
	 * 
	 * @param	newString Specifies the string to display
	 * @param	object the line break object
	 * @return	returns the newString object containing the modified HTML data.
	 */

	 public String getLineBreakHTML(String newString, Object object)
	     {  
		newString+="<br>";
	     	return newString;
	     }
			
}
