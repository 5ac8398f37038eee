/*
 * Describes a paragraph box: indents, line-number and leading settings, and a reference to the
 * SubPane that contains it, on top of the common box fields sent to InstructionBox. Three
 * constructors set shrinking subsets of the fields and leave the rest at Java defaults. The
 * code-line and paragraph-number flags are set only through their setters after construction.
 * equals compares the indents, leading and line flags after the parent's check, and hashCode mixes
 * the parent hash with the two indents.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class ParagraphData extends InstructionBox{
    private int nIndent;
    private int nHangingIndent;
    private boolean bHasLineNumbers; 
    private boolean hasParaNumbers; 
    private SubPane container;
    private float nLineLeadingSpacing;
    private boolean bAutoLineLeading;
    private boolean bEvenSpaceLineLeading;
	private boolean isOmittedLine;
	private boolean codeLinePara;
	private int saqIndent;	
    
    /**
     * Sets every constructor field; codeLinePara, hasParaNumbers and saqIndent still start at
     * false, false and 0.
     */
    public ParagraphData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,int nIndent,boolean bHasLineNumbers,SubPane container,int nHangingIndent,float nLineLeadingSpacing, boolean bAutoLineLeading, boolean bEvenSpaceLineLeading,String sName, boolean isOmittedLine){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.nIndent = nIndent;
        this.bHasLineNumbers = bHasLineNumbers;
        this.container = container;
        this.nHangingIndent = nHangingIndent;
        this.nLineLeadingSpacing = nLineLeadingSpacing;
        this.bAutoLineLeading = bAutoLineLeading;
        this.bEvenSpaceLineLeading = bEvenSpaceLineLeading;
		this.isOmittedLine = isOmittedLine;
    }

    /**
     * Leaves nLineLeadingSpacing at 0.0, and both line-leading flags and isOmittedLine false.
     */
    public ParagraphData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,int nIndent,boolean bHasLineNumbers,SubPane container,int nHangingIndent,String sName){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.nIndent = nIndent;
        this.bHasLineNumbers = bHasLineNumbers;
        this.container = container;
        this.nHangingIndent = nHangingIndent;
    }

    /**
     * Besides the defaults of the previous constructor, this also leaves nHangingIndent at 0.
     */
    public ParagraphData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,int nIndent,boolean bHasLineNumbers,SubPane container,String sName){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.nIndent = nIndent;
        this.bHasLineNumbers = bHasLineNumbers;
        this.container = container;
        }

    /**
     * Get Indent 
     * @return int
    **/
    public int getIndent(){
        return nIndent;
    }

    /**
     *  Has Line Numbers 
     * @return boolean
    **/
    public boolean hasLineNumbers(){
        return bHasLineNumbers;
    }

    /**
     *     get Parent Container 
     * @return SubPane
    **/
    public SubPane getParentContainer(){
        return container;
    }

    /**
     * Get Hanging Indent
     * @return int
    **/
    public int getHangingIndent(){
        return nHangingIndent;
    }
    
    /**
     * Get LineLeading Spacing
     * @return float
    **/
    public float getLineLeadingSpacing(){
        return nLineLeadingSpacing;
    }
    
    /**
     * is Auto LineLeading
     * @return boolean
    **/
    public boolean isAutoLineLeading(){
        return bAutoLineLeading;
    }
    public boolean isEvenSpaceLineLeading(){
        return bEvenSpaceLineLeading;
    }
	public boolean isOmittedLine(){
        return isOmittedLine;
    }

    /**
     * The container, codeLinePara and hasParaNumbers are not compared, so two paragraphs in
     * different SubPanes with matching settings are equal.
     */
    public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof ParagraphData)) return false;
      if(!super.equals(o)) return false;
        ParagraphData po = (ParagraphData)o;
        if(bHasLineNumbers != po.bHasLineNumbers) return false;
		if(nHangingIndent != po.nHangingIndent) return false;
        if(nIndent != po.nIndent) return false;
		if(nLineLeadingSpacing != po.nLineLeadingSpacing) return false;
        if(bEvenSpaceLineLeading != po.bEvenSpaceLineLeading) return false;
		if(bAutoLineLeading != po.bAutoLineLeading) return false;
		if(isOmittedLine != po.isOmittedLine) return false;
        return true;
  }
  
  /**
   * With a parent hash of 10, indent 2 and hanging indent 3, this gives (310 + 2) * 31 + 3 = 9675.
   * It uses only fields that equals also compares, so equal paragraphs hash alike.
   */
  public int hashCode(){ return (31 * super.hashCode() + nIndent) * 31 + nHangingIndent; }
  
  /**
   * No constructor sets this flag, so it stays false until this method is called.
   */
  public void setIsCodeLinePara(boolean codeLinePara){
	  this.codeLinePara = codeLinePara;
  }
  
  public boolean isCodeLinePara(){
	  return codeLinePara;
  }

	public boolean isHasParaNumbers() {
		return hasParaNumbers;
	}

	/**
	 * Like codeLinePara, this flag is set only here and is ignored by both equals and hashCode.
	 */
	public void setHasParaNumbers(boolean hasParaNumbers) {
		this.hasParaNumbers = hasParaNumbers;
	}
  
  
}
