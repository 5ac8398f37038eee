/*
 * Holds everything gathered for one table before it is rendered. Cells go to the header list or
 * the body list depending on the row-context flag, and title and block-text content is kept in its
 * own lists. Per-column defaults (widths, alignments, separators, names) are kept in order, and
 * font, color, border and margin settings are stored as plain values. getTableEntryWidth turns a
 * width string such as "2in", "3*" or "1in+6pt" into a " width=NNpt" attribute fragment.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ListData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;

public class CalsTables 
{
	/**
	 * Starts false, so every cell passed to addTableData goes to headerData until
	 * setRowContext(true) is called.
	 */
	private boolean rowContext = false;
	private Vector<CalsCellData> cellData = null;
	private Vector<CalsCellData> headerData = null;
	private Vector<Object> titleData = null;
	private Vector<Object> blockTextData = null;
	private int nColumns;
	private int nRows;
	private Color backColor;
	private Color foreColor;
	private boolean transparentBackColor;
	private Color borderColor;
	private int nBorderWidth;
	private int nBorderType;
	private int nUnderlineType;
	private String fontName;
	private int fontStyle;
	private float fontSize;
	private String fontStyleType;
	private Vector<String> entryWidth=new Vector<String>();
	private Vector<String> defaultHAlign=new Vector<String>();
	private Vector<String> defaultVAlign=new Vector<String>();
	private Vector<String> defaultACharacter = new Vector<String>();
	private float leftMargin;
	private float rightMargin;
	private float topMargin;
	private float bottomMargin;
	private Vector<String> columnName=new Vector<String>();
	private Vector<Integer> defaultColSep = null;
	private Vector<Integer> defaultTheadRowSep= null;
	private Vector<Integer> defaultTbodyRowSep= null;
	private Vector<Object> topBlockTextData = null;
	private Vector<Object> bottomBlockTextData = null;
	private Vector<String> defaultTheadVAlign = null;
	private Vector<String> defaultTbodyVAlign = null;
	
	/**
	 * Every Vector field is an empty vector at this point, either from its declaration or from
	 * this constructor, so the add and set methods never start on a null list.
	 */
	public CalsTables()
	{
		cellData = new Vector<CalsCellData>();
		headerData = new Vector<CalsCellData>();
		titleData = new Vector<Object>();
		blockTextData = new Vector<Object>();
		defaultACharacter = new Vector<String>();
		defaultColSep =new Vector<Integer>();
		defaultTheadRowSep =new Vector<Integer>();
		defaultTbodyRowSep =new Vector<Integer>();
		topBlockTextData = new Vector<Object>();
		bottomBlockTextData = new Vector<Object>();
		defaultTheadVAlign = new Vector<String>();
		defaultTbodyVAlign = new Vector<String>();
	}
	public void setRowContext(boolean bRowContext)
	{
		rowContext = bRowContext;
	}
	public boolean isRowContext()
	{
		return rowContext;
	}
	/**
	 * Routes by the current row context: true appends to the body cells and false appends to the
	 * header cells, so callers must switch the flag before adding body rows.
	 */
	public void addTableData(CalsCellData cellData)
	{
		if(isRowContext())
		{
			this.cellData.addElement(cellData);
		}
		else
		{
			headerData.addElement(cellData);
		}
	}
	public int getNColumns()
	{
		return nColumns;
	}
	public void setNColumns(int nColumns)
	{
		this.nColumns = nColumns;
	}
	public int getNRows() 
	{
		return nRows;
	}
	public void setNRows(int nRows) 
	{
		this.nRows = nRows;
	}
	/**
	 * Returns the live vector, not a copy, so changes made by the caller show up in this table;
	 * the other vector getters behave the same way.
	 */
	public Vector<CalsCellData> getCellData()
	{
		return this.cellData;
	}
	public void setCellData(Vector<CalsCellData> cellData)
	{
		this.cellData = cellData;
	}
	public Vector<CalsCellData> getHeaderData()
	{
		return this.headerData;
	}
	public void setHeaderData(Vector<CalsCellData> headerData)
	{
		this.headerData = headerData;
	}
	/**
	 * Replaces the whole title list with the given vector instead of appending to it.
	 */
	public void addTitleData(Vector<Object> titleData)
	{
		this.titleData = titleData;
	}
	public Vector<Object> getTitleData()
	{
		return this.titleData;
	}
	public void addBlockTextData(Object blockText)
	{
		blockTextData.addElement(blockText);
	}
	public Vector<Object> getBlockTextData()
	{
		return this.blockTextData; 
	}
	public String getFontName()
	{
		return fontName;
	}
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}
	/**
	 * Ignores the stored fontSize and converts the argument from 96-per-inch units to 72-per-inch
	 * points, i.e. multiplies by 0.75: 12 gives 9.0.
	 */
	public float getFontSize(int fontSize)
	{
		return ((float) fontSize/((float) 96/ (float) 72));
	}
	public void setFontSize(float fontSize)
	{
		this.fontSize = fontSize;
	}
	public int getFontStyle()
	{
		return fontStyle;
	}
	public void setFontStyle(int fontStyle)
	{
		this.fontStyle = fontStyle;
	}
	/**
	 * Maps Font.PLAIN (0), BOLD (1), ITALIC (2) and 3 (BOLD|ITALIC). Any other value leaves
	 * fontStyleType unchanged, so it returns the previous result, or null if no earlier call
	 * matched.
	 */
	public String getFontStyleType(int fontStyle)
	{
		if(fontStyle== Font.PLAIN)
			this.fontStyleType = "plain";
		else if(fontStyle == Font.BOLD)
			this.fontStyleType = "bold";
		else if(fontStyle == Font.ITALIC)
			this.fontStyleType = "italic";
		else if(fontStyle == 3)
			this.fontStyleType = "italic-bold";
		return fontStyleType;
	}
	public Color getBackColor() 
	{
		return backColor;
	}
	public void setBackColor(Color backColor) 
	{
		this.backColor = backColor;
	}
	public Color getBorderColor()
	{
		return this.borderColor;
	}
	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}
	public boolean isBTransparentBackColor()
	{
		return this.transparentBackColor;
	}
	public void setBTransparentBackColor(boolean transparentBackColor)
	{
		this.transparentBackColor = transparentBackColor;
	}
	public Color getForeColor() 
	{
		return foreColor;
	}
	public void setForeColor(Color foreColor) 
	{
		this.foreColor = foreColor;
	}
	public int getNBorderType() 
	{
		return nBorderType;
	}
	public void setNBorderType(int nBorderType)
	{
		this.nBorderType = nBorderType;
	}
	public int getNBorderWidth() 
	{
		return nBorderWidth;
	}
	public void setNBorderWidth(int nBorderWidth) 
	{
		this.nBorderWidth = nBorderWidth;
	}
	public int getNUnderlineType() 
	{
		return nUnderlineType;
	}
	public void setNUnderlineType(int nUnderlineType) 
	{
		this.nUnderlineType = nUnderlineType;
	}
	/**
	 * These five checks are plain instanceof tests, so a null argument yields false.
	 */
	public boolean isTextObject(Object object)
	{
		if (object instanceof TextData)
		{
			return true;
		}
		return false;
	}
	public boolean isGraphicObject(Object object)
	{
		if (object instanceof GraphicData)
		{
			return true;
		}
		return false;
	}
	public boolean isListObject(Object object)
	{
		if (object instanceof ListData)
		{
			return true;
		}
		return false;
	}
	public boolean isInstructionBoxObject(Object object)
	{
		if (object instanceof InstructionBox)
		{
			return true;
		}
		return false;
	}
	public boolean isPlaceHolderObject(Object object)
	{
		if (object instanceof PlaceholderData)
		{
			return true;
		}
		return false;
	}
	public void setEntryWidth(String entityWidth)
	{
		entryWidth.addElement(entityWidth);
	}
	/**
	 * A position at or past the end appends instead, so size 2 with position 5 stores the value at
	 * index 2. A position inside the list inserts there and shifts later entries up by one;
	 * nothing is overwritten.
	 */
	public void setEntryWidth(int ePosition , String entityWidth)
	{
		if(entryWidth.size() <= ePosition)
			setEntryWidth(entityWidth);
		else
			entryWidth.add(ePosition, entityWidth);
	}
	public Vector<String> getEntryWidth()
	{
		return entryWidth;
	}
	public void setDefaultHAlign(String defHAlign)
	{
		defaultHAlign.addElement(defHAlign);
	}
	/**
	 * Same rule as setEntryWidth(int, String): it appends when the position is at or beyond the
	 * size, otherwise it inserts and shifts.
	 */
	public void setDefaultHAlign(int dePosition,String defHAlign)
	{
		if(defaultHAlign.size() <= dePosition)
			setDefaultHAlign(defHAlign);
		else
			defaultHAlign.add(dePosition, defHAlign);
	}
	public Vector<String> getDefaultHAlign()
	{
		return defaultHAlign;
	}
	public void setDefaultACharacter(String dAligncharcter)
	{
		defaultACharacter.addElement(dAligncharcter);
	}
	public void setDefaultACharacter(int cPosition,String dAligncharcter)
	{
		if(defaultACharacter.size() <= cPosition)
			setDefaultACharacter(dAligncharcter);
		else
			defaultACharacter.add(cPosition, dAligncharcter);
	}
	public Vector<String> getDefaultACharacter()
	{
		return defaultACharacter;
	}
	
	/**
	 * Only appends; unlike the horizontal-alignment list, there is no positional variant.
	 */
	public void setDefaultVAlign(String defVAlign)
	{
		defaultVAlign.addElement(defVAlign);
	}
	public Vector<String> getDefaultVAlign()
	{
		return defaultVAlign;
	}
	
	public void setDefaultTheadVAlign(String defVAlign)
	{
		defaultTheadVAlign.addElement(defVAlign);
	}
	public Vector<String> getDefaultTheadVAlign()
	{
		return defaultTheadVAlign;
	}
	
	public void setDefaultTbodyVAlign(String defVAlign)
	{
		defaultTbodyVAlign.addElement(defVAlign);
	}
	public Vector<String> getDefaultTbodyVAlign()
	{
		return defaultTbodyVAlign;
	}
	public void setColumnName(String columnName)
	{
		this.columnName.addElement(columnName);
	}
	public void setColumnName(int cPostion , String columnName)
	{
		if(this.columnName.size() <= cPostion)
			setColumnName(columnName);
		else
			this.columnName.add(cPostion,columnName);
	}
	public  Vector<String> getColumnName()
	{
		return this.columnName;
	}
	public void setLeftMargins(float leftMarginPts)
	{
		this.leftMargin = leftMarginPts;
	}
	public void setRightMargins(float rightMarginPts)
	{
		this.rightMargin = rightMarginPts;
	}
	public void setTopMargins(float topMarginPts)
	{
		this.topMargin = topMarginPts;
	}
	public void setBottomMargins(float bottomMarginPts)
	{
		this.bottomMargin = bottomMarginPts;
	}
	public float getBottomPts()
	{
		return this.bottomMargin;
	}
	public float getLeftPts()
	{
		return this.leftMargin;
	}
	public float getRightPts()
	{
		return this.rightMargin;
	}
	public float getTopPts()
	{
		return this.topMargin;
	}
	
	public Vector<Integer> getDefaultColSep()
	{
		return this.defaultColSep;
	}
	/**
	 * The int is autoboxed into the Integer vector.
	 */
	public void setDefaultColsSep(int colSep)
	{
		defaultColSep.addElement(colSep);
	}
	
	/**
	 * It appends when the position is at or past the end, otherwise it inserts at that index and
	 * shifts later separators up.
	 */
	public void setDefaultColsSep(int colSepPosition ,int colSep)
	{
		if(defaultColSep.size()<=colSepPosition)
		{
			setDefaultColsSep(colSep);
		}
		else
		{
			defaultColSep.add(colSepPosition,colSep);
		}
	}
	public Vector<Integer> getDefaultTheadRowSep()
	{
		return this.defaultTheadRowSep;
	}
	public void setDefaultTheadRowSep(int rowSep)
	{
		defaultTheadRowSep.add(rowSep);
	}
	public Vector<Integer> getDefaultTbodyRowSep()
	{
		return this.defaultTbodyRowSep;
	}
	public void setDefaultTbodyRowSep(int rowSep)
	{
		defaultTbodyRowSep.add(rowSep);
	}
	public void addTopBlockTextData(Object blockText)
	{
		topBlockTextData.addElement(blockText);
	}
	public Vector<Object> getTopBlockTextData()
	{
		return this.topBlockTextData; 
	}
	public void addBottomBlockTextData(Object blockText)
	{
		bottomBlockTextData.addElement(blockText);
	}
	public Vector<Object> getBottomBlockTextData()
	{
		return this.bottomBlockTextData; 
	}
	/**
	 * Returns an empty string for null input or an unrecognised unit. A string with "+" is handled
	 * by sumEntryWidths. Anything else is scanned once, then converted to points and offset by
	 * addValue.
	 */
	public String getTableEntryWidth(String entWidth,int parentWidth,double sumOfStar,int addValue)
	{
		String entryWidth = "";
		String numStr = "";
		String unitStr = "";
		int unit=0;
		int noUnit =0;
		double entryWid=0;
		double num =0;
		// A null width yields "", so the caller gets no width attribute.
		if(entWidth!=null)
		{
			if(!entWidth.contains("+"))
			{
				// Digits and '.' build the number, while letters and '*' build the unit; other
				// characters such as spaces or '-' are dropped, so "-5pt" yields 5.0.
				for(int k=0;k<entWidth.length();k++)
				{
					if(Character.isDigit(entWidth.charAt(k))||entWidth.charAt(k)=='.')
					{
						numStr = numStr + entWidth.charAt(k);
					}
					else if(Character.isLetter(entWidth.charAt(k)))
					{
						unitStr = unitStr + entWidth.charAt(k);
					}
					else if(entWidth.charAt(k)== '*')
					{
						unitStr = unitStr + entWidth.charAt(k) ;
					}
					// A bare "*" has no digits, so "1" is supplied and "*" means one share.
					if((entWidth.charAt(k) == '*' )&& numStr.equalsIgnoreCase("") )
					{
						numStr = numStr + "1";
					}
				}
				// A value with no digits at all, such as "in", leaves numStr empty and
				// Double.parseDouble throws NumberFormatException.
				num = Double.parseDouble(numStr);
				if(unitStr.equalsIgnoreCase("in"))
				{
					// 72 points per inch: "2in" gives 144.0.
					entryWid = num * 72 ;
					unit=1;
				}
				else if(unitStr.equalsIgnoreCase("pt"))
				{
					entryWid = num;
					unit=1;
				}
				else if(unitStr.equalsIgnoreCase("pi"))
				{
					// 12 points per pica: "3pi" gives 36.0.
					entryWid = num * 12;
					unit=1;
				}
				else if(unitStr.equalsIgnoreCase("mm"))
				{
					// Uses 25.4 mm and 2.54 cm per inch, so 25.4mm gives 72.0 and 5.08cm gives 144.0.
					entryWid = (num*72)/25.4;
					unit=1;
				}
				else if(unitStr.equalsIgnoreCase("cm"))
				{
					entryWid = (num*72)/2.54;
					unit=1;
				}
				else if(unitStr.equalsIgnoreCase("*"))
				{
					// A star width is the part's share of parentWidth: "3*" with parentWidth 300
					// and sumOfStar 6 gives 150.0. If sumOfStar is 0, the bare share count is used
					// as points.
					unit =1;
					if(sumOfStar!=0)
					{
					entryWid = ((parentWidth * num)/sumOfStar );
					}
					else
					entryWid = num ;
				}
				else
				{
					// An unknown unit such as "px" keeps the number but sets neither flag, so no
					// attribute is produced below. An empty unit ("50") sets noUnit and is treated
					// as points.
					entryWid  = num;
					if(unitStr.equalsIgnoreCase(""))
					{
					  noUnit = 1;
					 }
				}
				// addValue is added after the conversion: "1in" with addValue 4 gives "
				// width=76.0pt".
				double wid=entryWid + addValue;
				if(unit==1 || noUnit==1)
					entryWidth = entryWidth+ " width="+ String.valueOf(wid) + "pt" ;
				else
					entryWidth = entryWidth +"";
			}
			else
			{
				entryWidth = sumEntryWidths(entWidth,parentWidth,sumOfStar,addValue);
			}
		}
		return entryWidth;
	}
	/**
	 * Converts each "+"-separated part the same way as getTableEntryWidth and sums the points,
	 * then adds addValue. For example, "1in+6pt" gives 72+6=78, which returns " width=78.0pt".
	 */
	private String sumEntryWidths(String entWid,int parentWidth,double sumOfStar, int addValue) 
	{
		String[] splitEntWid = null;
		String entryWidth = "";
		String numStr = "";
		String unitStr = "";
		double entryWid = 0;
		Object obj = null;
		double wid=0;
		int unit=0;
		int noUnit=0;
		// The only caller passes strings that contain "+", so split always runs here.
		if(entWid.contains("+"))
			splitEntWid=entWid.split("\\+");
		for(int k=0;k<splitEntWid.length;k++)
		{
			double num = 0;
			// numStr and unitStr are reset for each part, but unit and noUnit are not. Once any
			// part has a known unit or no unit, the total is emitted, even when another part such
			// as "3px" contributes only its bare number.
			String widthPart = splitEntWid[k].toString();
			numStr = "";
			unitStr = "";
			for(int i=0;i<widthPart.length();i++)
			{
				if(Character.isDigit(widthPart.charAt(i))||widthPart.charAt(i)=='.')
				{
					numStr = numStr + widthPart.charAt(i);
				}
				else if(Character.isLetter(widthPart.charAt(i)))
				{
					unitStr = unitStr + widthPart.charAt(i);
				}
				else if(widthPart.charAt(i)== '*')
				{
					unitStr = unitStr + widthPart.charAt(i);
				}
				if((widthPart.charAt(i) == '*' )&& numStr.equalsIgnoreCase(""))
				{
					numStr = numStr + "1";
				}
			}
			num = Double.parseDouble(numStr);
			if(unitStr.equalsIgnoreCase("in"))
			{
				entryWid = num * 72 ;
				unit=1;
			}
			else if(unitStr.equalsIgnoreCase("pt"))
			{
				entryWid = num;
				unit=1;
			}
			else if(unitStr.equalsIgnoreCase("pi"))
			{
				entryWid = num * 12;
				unit=1;
			}
			else if(unitStr.equalsIgnoreCase("mm"))
			{
				entryWid = (num*72)/25.4;
				unit=1;
			}
			else if(unitStr.equalsIgnoreCase("cm"))
			{
				entryWid = (num*72)/2.54;
				unit=1;
			}
			else if(unitStr.equalsIgnoreCase("*"))
			{
				unit =1;
				if(sumOfStar!=0)
				{
					entryWid = ((parentWidth * num)/sumOfStar );
				}
				else
					entryWid = num ;
			}
			else
			{
				entryWid  = num;
				if(unitStr.equalsIgnoreCase(""))
				{
					noUnit = 1;
				}
			}
			wid = wid + entryWid ;
		}
		wid=wid + addValue;
		// Unlike the single-value path, a total of 0 after adding addValue yields "" even when a
		// unit was recognised.
		if(wid!=0)
		{
		if(unit==1 || noUnit==1)
		entryWidth = entryWidth + " width="+ String.valueOf(wid) + "pt" ;
		else
			entryWidth = entryWidth +"";
		}
		return entryWidth;
	}	
}
