package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.util.Vector;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.FormattedLineBreakData;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.LabeledParagraph;
import org.synorel.iset.instructionset.ListData;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;

/**
 *  This class represents a data item comprising an text-entry in a CALS-table.
 *
 */

public class CalsCellData {
  /**
   * -1 means the entry has not yet been placed at a row or column.
   */
  private int cellRowNum = -1;
  private int cellColNum = -1;
  private String text, fontName, fontStyleType;
  private boolean bulletLowerCase;
  private Vector<String> multipleText;
  private int fontStyle, bulletType;
  private float fontSize;
  private boolean ordered;
  private boolean bulletFill;
  /**
   * Stays "left" until getHorzAlignType sees a recognised code, and unknown codes keep the
   * previous value.
   */
  private String horzAlignType = "left";
  private Vector<Object> entryData;
  private Vector<Object> paraEntryData;
  private Vector<String> space;
  /**
   * Fixed 20-slot arrays of lazily created vectors; an index outside 0..19 throws
   * ArrayIndexOutOfBoundsException, and an untouched slot stays null.
   */
  private Vector<Object> listEntryData[];
  private Vector<Object> labelData[];
  private Vector<Object> labelListEntryData[];
  private String hAlign;
  private String vAlign;
  private String alignCharacter;
  private String bulletTypeName;
  private String borderStyle;
  private String labelPunctuation;
  private Vector<String> entryColName;
  private Vector<String> entryColNamest;
  private Vector<String> entryColNamend;
  private float listLineSpacing;
  private float leftPts, rightPts, topPts, bottomPts;
  private int entryColSep, entryRowSep;
  private int origEntryColSep, origEntryRowSep;
  private int nmorerows;
  private String strEntryStyle;

  /**
   *  Constructor for the CalsCellData object
   */
  @SuppressWarnings("unchecked")
  public CalsCellData() {
    text = "";
    bulletType = -1;
    multipleText = new Vector<>();
    entryData = new Vector<>();
    listEntryData = new Vector[20];
    paraEntryData = new Vector<>();
    labelData = new Vector[20];
    space = new Vector<>();
    labelListEntryData = new Vector[20];
    entryColName = new Vector<>();
    entryColNamest = new Vector<>();
    entryColNamend = new Vector<>();
    nmorerows = 0;
    // Java already sets new array slots to null; the loop only makes the "absent until first add"
    // rule explicit.
    for (int i = 0; i < 20; i++) {
      labelData[i] = null;
      labelListEntryData[i] = null;
      listEntryData[i] = null;
    }
  }


  /**
   *  Adds an object to the EntryData attribute of the CalsCellData object
   *
   *@param  obj  The object to be added to the EntryData attribute
   */
  public void addEntryData(Object obj) {
    entryData.addElement(obj);
  }


  /**
   *  Adds an object to the LabelData attribute of the CalsCellData object
   *
   *@param  type  The index of the LabelData vector to add to
   *@param  obj   The object to be added to the LabelData attribute
   */
  public void addLabelData(int type, Object obj) {
    // A slot is created on its first add, so readers of getlabelData must null-check each slot.
    if (labelData[type] == null) {
      labelData[type] = new Vector<>();
    }
    labelData[type].addElement(obj);
  }


  /**
   *  Gets the labelData attribute of the CalsCellData object
   *
   *@return      The labelData value
   */
  public Vector<Object>[] getlabelData() {
    // The live array is returned, so writes by the caller change this object's state.
    return labelData;
  }


  /**
   *  Adds an object to the paraEntryData vector of the CalsCellData object
   *
   *@param  obj  The object to be added
   */
  public void addParaEntryData(Object obj) {
    paraEntryData.addElement(obj);
  }


  /**
   *  Gets the paraEntryData vector of the CalsCellData object
   *
   *@return    The paraEntryData vector
   */
  public Vector<Object> getParaEntryData() {
    return paraEntryData;
  }


  /**
   *  Gets the entryData vector of the CalsCellData object
   *
   *@return    The entryData
   */
  public Vector<Object> getEntryData() {
    return entryData;
  }

                                                         
  /**
   *  Adds an object to the ListEntryData attribute of the CalsCellData object
   *
   *@param  i    The index of the ListEntryData vector to add to
   *@param  obj  The object to be added to the ListEntryData attribute
   */
  public void addListEntryData(int i, Object obj) {
    if (listEntryData[i] == null) {
      listEntryData[i] = new Vector<>();
    }

    listEntryData[i].addElement(obj);

  }


  /**
   *  Gets the listEntryData attribute of the CalsCellData object
   *
   *@return    The listEntryData value
   */
  public Vector<Object>[] getListEntryData() {
    return listEntryData;
  }


  /**
   *  Adds an object to the LabelListEntryData attribute of the CalsCellData
   *  object
   *
   *@param  i    The index of the LabelListEntryData vector to add to
   *@param  obj  The object to be added to the LabelListEntryData attribute
   */
  public void addLabelListEntryData(int i, Object obj) {
    if (labelListEntryData[i] == null) {
      labelListEntryData[i] = new Vector<>();
    }
    labelListEntryData[i].addElement(obj);
  }


  /**
   *  Gets the labelListEntryData attribute of the CalsCellData object
   *
   *@return    The labelListEntryData value
   */
  public Vector<Object>[] getLabelListEntryData() {
    return labelListEntryData;
  }


  /**
   *  Gets the bulletLowerCase attribute of the CalsCellData object
   *
   *@return    The bulletLowerCase value
   */
  public boolean isBulletLowerCase() {
    return bulletLowerCase;
  }


  /**
   *  Sets the bulletLowerCase attribute of the CalsCellData object
   *
   *@param  bulletLowerCase  The new bulletLowerCase value
   */
  public void setBulletLowerCase(boolean bulletLowerCase) {
    this.bulletLowerCase = bulletLowerCase;
  }


  /**
   *  Gets the bullet type name for the given bullet type
   *
   *@param  btype  The bullet type
   *@return        The bullet type name
   */
  public String getBulletType(int btype) {
  // Returns a CSS list-style name or an HTML entity string. An unknown code keeps the previous
  // result, which is null before the first recognised code.
  switch (btype) {
      case (DisplayConstants.DIAMOND):
        // For these two shapes the fill flag picks filled versus hollow, so setBulletFill must be
        // called before this getter.
        if (isBulletFill()) {
          bulletTypeName = "&#x2666;";
        } else {
          bulletTypeName = "&#9674;";
        }
        break;
      case (DisplayConstants.ARROW):
        bulletTypeName = "&#x2192;";
        break;
      case (DisplayConstants.CIRCLE):
        if (isBulletFill()) {
          bulletTypeName = "disc";
        } else {
          bulletTypeName = "circle";
        }
        break;
      case (DisplayConstants.EMPTY):
        bulletTypeName = "none";
        break;
      case (5):
        bulletTypeName = "decimal";
        break;
      case (DisplayConstants.ALPHABETIC):
        if (isBulletLowerCase()) {
          bulletTypeName = "lower-alpha";
        } else {
          bulletTypeName = "upper-alpha";
        }
        break;
      case (DisplayConstants.ROMAN):
        if (isBulletLowerCase()) {
          bulletTypeName = "lower-roman";
        } else {
          bulletTypeName = "upper-roman";
        }
        break;
      default:
        break;
    }

    return bulletTypeName;
  }


  /**
   *  Gets the bulletType attribute of the CalsCellData object
   *
   *@return    The bulletType
   */
  public int getBulletType() {
    return bulletType;
  }


  /**
   *  Sets the bulletType attribute of the CalsCellData object
   *
   *@param  type  The bulletType to set
   */
  public void setBulletType(int type) {
    bulletType = type;
  }


  /**
   *  Gets the ordered attribute of the CalsCellData object
   *
   *@return    The ordered value
   */
  public boolean isOrdered() {
    return ordered;
  }


  /**
   *  Sets the ordered attribute of the CalsCellData object
   *
   *@param  i  The new ordered value
   */
  public void setOrdered(boolean i) {
    ordered = i;
  }


  /**
   *  Gets the bulleted attribute of the CalsCellData object
   *
   *@return    The bulleted value
   */
  public boolean isBulleted() {
    // Any value other than the -1 set by the constructor counts as bulleted, including 5 and
    // 13023.
    return bulletType != -1;
  }


  /**
   *  Sets the bulletFill attribute of the CalsCellData object
   *
   *@param  i  The new bulletFill value
   */
  public void setBulletFill(boolean i) {
    bulletFill = i;
  }


  /**
   *  Gets the bulletFill attribute of the CalsCellData object
   *
   *@return    The bulletFill value
   */
  public boolean isBulletFill() {
    return bulletFill;
  }


  /**
   *  Gets the text attribute of the CalsCellData object
   *
   *@return    The text value
   */
  public String getText() {
    return text;
  }


  /**
   *  Sets the text attribute of the CalsCellData object
   *
   *@param  text  The new text value
   */
  public void setText(String text) {
    this.text = text;
  }


  /**
   *  Gets the fontName attribute of the CalsCellData object
   *
   *@return    The fontName value
   */
  public String getFontName() {
    return fontName;
  }


  /**
   *  Sets the fontName attribute of the CalsCellData object
   *
   *@param  fontName  The new fontName value
   */
  public void setFontName(String fontName) {
    this.fontName = fontName;
  }


  /**
   *  Converts the given font size by the 96/72 ratio (rounded to one decimal)
   *
   *@param  fontSize  The font size to convert
   *@return    The converted font size
   */
  public float getFontSize(int fontSize) {
    // 96/72 is about 1.333, rounded to one decimal gives 1.3, so 13 becomes 10.0 and 12 becomes
    // about 9.23. The int parameter is converted; the stored fontSize field is not used.
    return (float)fontSize/(float)(Math.round(((float)96.0/(float)72.0)*10.0)/10.0);
  }


  /**
   *  Sets the fontSize attribute of the CalsCellData object
   *
   *@param  fontSize  The new fontSize value
   */
  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }


  /**
   *  Gets the fontStyle attribute of the CalsCellData object
   *
   *@return    The fontStyle value
   */
  public int getFontStyle() {
    return fontStyle;
  }


  /**
   *  Gets the font style name for the given font style
   *
   *@param  fontStyle  The font style
   *@return            The font style name
   */
  public String getFontStyleType(int fontStyle) {
    // Values 0 to 3 match the java.awt.Font PLAIN, BOLD, ITALIC and BOLD|ITALIC flags. Any other
    // value returns the last name set, or null if none was set yet.
    if (fontStyle == 0) {
      fontStyleType = "plain";
    } else if (fontStyle == 1) {
      fontStyleType = "bold";
    } else if (fontStyle == 2) {
      fontStyleType = "italic";
    } else if (fontStyle == 3) {
      fontStyleType = "italic-bold";
    }
    return fontStyleType;
  }


  /**
   *  Sets the fontStyle attribute of the CalsCellData object
   *
   *@param  fontStyle  The new fontStyle value
   */
  public void setFontStyle(int fontStyle) {
    this.fontStyle = fontStyle;
  }


  /**
   *  Sets the HAlign attribute of the CalsCellData object
   *
   *@param  inhAlign  The new hAlign value
   */
  public void setHAlign(String inhAlign) {
    hAlign = inhAlign;
  }


  /**
   *  Gets the HAlign attribute of the CalsCellData object
   *
   *@return    The hAlign value
   */
  public String getHAlign() {
    return hAlign;
  }


  /**
   *  Sets the vAlign attribute of the CalsCellData object
   *
   *@param  invAlign  The new vAlign value
   */
  public void setVAlign(String invAlign) {
    vAlign = invAlign;
  }


  /**
   *  Gets the vAlign attribute of the CalsCellData object
   *
   *@return    The vAlign value
   */
  public String getVAlign() {
    return vAlign;
  }


  public boolean isTextObject(Object i) {
    return (i instanceof TextData);
  }


  public boolean isFormattedLineBreak(Object i) {
    return (i instanceof FormattedLineBreakData);
  }


  public boolean isGraphicObject(Object i) {
    return (i instanceof GraphicData);
  }


  public boolean isListObject(Object i) {
    return (i instanceof ListData);
  }


  public boolean isParagraphObject(Object i) {
    return ((i instanceof ParagraphData));
  }

  public boolean isLabeledParagraphObject(Object i) {
    return ((i instanceof LabeledParagraph));
  }

  

  public boolean isPlaceHolderObject(Object i) {
    return (i instanceof PlaceholderData);
  }


  /**
   * The cast throws ClassCastException for anything that is not an InstructionBase, and the call
   * throws NullPointerException for null.
   */
  public boolean isTitleObject(Object i) {
    if(((InstructionBase)i).getInstructionTask() == DisplayConstants.PAINT_TITLE)
      return true;
    else
      return false;
  }

  public boolean isLabel (Object obj) {
        // Only TextData can be a label; null and every other type give false.
        if (obj instanceof TextData) {
            return (((TextData) obj).isLabel());
        }
        return false;
    }

  public void getUnderlineType(int i) {
  }


  /**
   *  Gets the cellColNum attribute of the CalsCellData object
   *
   *@return    The cellColNum value
   */
  public int getCellColNum() {
    return cellColNum;
  }


  /**
   *  Sets the cellColNum attribute of the CalsCellData object
   *
   *@param  cellColNum  The new cellColNum value
   */
  public void setCellColNum(int cellColNum) {
    this.cellColNum = cellColNum;
  }


  /**
   *  Gets the cellRowNum attribute of the CalsCellData object
   *
   *@return    The cellRowNum value
   */
  public int getCellRowNum() {
    return cellRowNum;
  }


  /**
   *  Sets the cellRowNum attribute of the CalsCellData object
   *
   *@param  cellRowNum  The new cellRowNum value
   */
  public void setCellRowNum(int cellRowNum) {
    this.cellRowNum = cellRowNum;
  }


  /**
   *  Gets the horzAlignType attribute of the CalsCellData object
   *
   *@param  inthorzAlignType  The horzAlignType
   *@return                   The horzAlignType value
   */
  public String getHorzAlignType(int inthorzAlignType) {
    // Only 6001 to 6003 change the stored value; any other code returns the previously stored
    // alignment.
    switch (inthorzAlignType) {
      case (DisplayConstants.LEFT_ALIGN):
        horzAlignType = "left";
        break;
      case (DisplayConstants.CENTER_ALIGN):
        horzAlignType = "center";
        break;
      case (DisplayConstants.RIGHT_ALIGN):
        horzAlignType = "right";
        break;
      default:
        break;
    }

    return horzAlignType;
  }


  /**
   *  Sets the labelPunctuation attribute of the CalsCellData object
   *
   *@param  s  The new labelPunctuation value
   */
  public void setLabelPunctuation(String s) {
    labelPunctuation = s;
  }


  /**
   *  Gets the labelPunctuationType attribute of the CalsCellData object
   *
   *@return    The labelPunctuationType value
   */
  public String getLabelPunctuationType() {

    return labelPunctuation;
  }


  /**
   *  Adds a value to the EntryColName attribute of the CalsCellData object
   *
   *@param  s  The new EntryColName value
   */
  public void setEntryColName(String s) {
    // Despite the setter name, this appends; repeated calls build a list and keep duplicates. The
    // same holds for the namest and namend setters.
    entryColName.addElement(s);
  }


  /**
   *  Gets the entryColName attribute of the CalsCellData object
   *
   *@return    The entryColName value
   */
  public Vector<String> getEntryColName() {

    return entryColName;
  }


  /**
   *  Adds a value to the EntryColNamest attribute of the CalsCellData object
   *
   *@param  s  The new EntryColNamest value
   */
  public void setEntryColNamest(String s) {
    entryColNamest.addElement(s);
  }


  /**
   *  Gets the EntryColNamest attribute of the CalsCellData object
   *
   *@return    The EntryColNamest value
   */
  public Vector<String> getEntryColNamest() {
    return entryColNamest;
  }


  /**
   *  Adds a value to the EntryColNamend attribute of the CalsCellData object
   *
   *@param  s  The new EntryColNamend value
   */
  public void setEntryColNameend(String s) {
    entryColNamend.addElement(s);
  }


  /**
   *  Gets the EntryColNamend attribute of the CalsCellData object
   *
   *@return    The EntryColNamend value
   */
  public Vector<String> getEntryColNamend() {
    return entryColNamend;
  }


  /**
   *  Sets the EntryColSep attribute of the CalsCellData object
   *
   *@param  i  The new EntryColSep value
   */
  public void setEntryColSep(int i) {
    entryColSep = i;
  }


  /**
   *  Sets the OrigEntryColSep attribute of the CalsCellData object
   *
   *@param  i  The new OrigEntryColSep value
   */
  public void setOrigEntryColSep(int i) {
    origEntryColSep = i;
  }


  /**
   *  Gets the EntryColSep attribute of the CalsCellData object
   *
   *@return    The EntryColSep value
   */
  public int getEntryColSep() {
    return entryColSep;
  }


  /**
   *  Gets the OrigEntryColSep attribute of the CalsCellData object
   *
   *@return    The OrigEntryColSep value
   */
  public int getOrigEntryColSep() {
    return origEntryColSep;
  }


  /**
   *  Sets the OrigEntryRowSep attribute of the CalsCellData object
   *
   *@param  i  The new OrigEntryRowSep value
   */
  public void setOrigEntryRowSep(int i) {
    origEntryRowSep = i;
  }


  /**
   *  Gets the OrigEntryRowSep attribute of the CalsCellData object
   *
   *@return    The OrigEntryRowSep value
   */
  public int getOrigEntryRowSep() {
    return origEntryRowSep;
  }


  /**
   *  Sets the EntryRowSep attribute of the CalsCellData object
   *
   *@param  i  The new EntryRowSep value
   */
  public void setEntryRowSep(int i) {
    entryRowSep = i;
  }


  /**
   *  Gets the EntryRowSep attribute of the CalsCellData object
   *
   *@return    The EntryRowSep value
   */
  public int getEntryRowSep() {
    return entryRowSep;
  }


  /**
   *  Sets the AlignCharacter attribute of the CalsCellData object
   *
   *@param  s  The new AlignCharacter value
   */
  public void setAlignCharacter(String s) {
    alignCharacter = s;
  }


  /**
   *  Gets the AlignCharacter attribute of the CalsCellData object
   *
   *@return    The AlignCharacter value
   */
  public String getAlignCharacter() {
    return alignCharacter;
  }


  /**
   *  Sets the LeftMargins attribute of the CalsCellData object
   *
   *@param  m  The new LeftMargins value
   */
  public void setLeftMargins(float m) {
    leftPts = m;
  }


  /**
   *  Sets the RightMargins attribute of the CalsCellData object
   *
   *@param  m  The new RightMargins value
   */
  public void setRightMargins(float m) {
    rightPts = m;
  }


  /**
   *  Sets the TopMargins attribute of the CalsCellData object
   *
   *@param  m  The new TopMargins value
   */
  public void setTopMargins(float m) {
    topPts = m;
  }


  /**
   *  Sets the BottomMargins attribute of the CalsCellData object
   *
   *@param  m  The new BottomMargins value
   */
  public void setBottomMargins(float m) {
    bottomPts = m;
  }


  /**
   *  Gets the BottomPts attribute of the CalsCellData object
   *
   *@return    The BottomPts value
   */
  public float getBottomPts() {
    return bottomPts;
  }


  /**
   *  Gets the LeftPts attribute of the CalsCellData object
   *
   *@return    The LeftPts value
   */
  public float getLeftPts() {
    return leftPts;
  }


  /**
   *  Gets the RightPts attribute of the CalsCellData object
   *
   *@return    The RightPts value
   */
  public float getRightPts() {
    return rightPts;
  }


  /**
   *  Gets the TopPts attribute of the CalsCellData object
   *
   *@return    The TopPts value
   */
  public float getTopPts() {
    return topPts;
  }


  /**
   *  Sets the BorderStyle attribute of the CalsCellData object
   *
   *@param  s  The new BorderStyle value
   */
  public void setBorderStyle(String s) {
    borderStyle = s;
  }


  /**
   *  Gets the BorderStyle attribute of the CalsCellData object
   *
   *@return    The BorderStyle value
   */
  public String getBorderStyle() {
    return borderStyle;
  }


  /**
   *  Sets the ListLineSpacing attribute of the CalsCellData object
   *
   *@param  m  The new ListLineSpacing value
   */
  public void setListLineSpacing(float m) {
    listLineSpacing = m;
  }


  /**
   *  Gets the ListLineSpacing attribute of the CalsCellData object
   *
   *@return    The ListLineSpacing value
   */
  public float getListLineSpacing() {
    return listLineSpacing;
  }


  public String getBorderType(int type) {

    return null;
  }


  public String getBorderColor(Color type) {
    return null;
  }


  public String getBackColor(Color s) {
    return null;
  }


  public String getForeColor(Color type) {
    return null;
  }


  /**
   *  Returns a fixed solid black 1px border style
   *
   *@return    The border style string
   */
  public String getBorderType(int type, int s, Color strokecolor) {
    // The arguments are ignored; every call returns the same solid 1px black border.
    return "border-style:solid;border-color:#000000;border-width:1px";
  }


  /**
   *  Adds a value to the Space attribute of the CalsCellData object
   *
   *@param  s  The value to be added to the Space attribute
   */
  public void addSpace(String s) {
    space.addElement(s);
  }


  /**
   *  Gets the space attribute of the CalsCellData object
   *
   *@return    The space value
   */
  public Vector<String> getSpace() {

    return space;
  }


  /**
   *  Adds a text to the MultipleText attribute of the CalsCellData object
   *
   *@param  multipleText  The text to add
   */
  public void setMultipleText(String multipleText) {
    // Appends rather than replaces, and is kept apart from the single text field.
    this.multipleText.addElement(multipleText);
  }


  /**
   *  Gets the MultipleText attribute of the CalsCellData object
   *
   *@return    The MultipleText value
   */
  public Vector<String> getMultipleText() {
    return multipleText;
  }


  /**
   *  Gets the nmorerows attribute of the CalsCellData object
   *
   *@return    The nmorerows value
   */
  public int getNmorerows() {
    return nmorerows;
  }


  /**
   *  Sets the nmorerows attribute of the CalsCellData object
   *
   *@param  s  The new nmorerows value
   */
  public void setNmorerows(int s) {
    nmorerows = s;
  }


  /**
   *  Gets the strEntryStyle attribute of the CalsCellData object
   *
   *@return    The strEntryStyle value
   */
  public String getStrEntryStyle() {
    return strEntryStyle;
  }


  /**
   *  Sets the strEntryStyle attribute of the CalsCellData object
   *
   *@param  s  The new strEntryStyle value
   */
  public void setStrEntryStyle(String s) {
    strEntryStyle = s;
  }


}
