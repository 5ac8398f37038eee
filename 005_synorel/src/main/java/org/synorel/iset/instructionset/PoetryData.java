/*
 * Describes a poem box with optional line-numbering data and a shared-choice flag, on top of the
 * common box fields. All fields are set in one constructor and read back through getters. equals
 * compares the line-number flag and the LineNumberData after the parent's check, and hashCode uses
 * the flag.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class PoetryData extends InstructionBox{
    private LineNumberData lineNumberData;
    private boolean bHasLineNumbers;
    private boolean isSharedChoice;
    
    public PoetryData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,String sName,LineNumberData lineNumberData,boolean bHasLineNumbers,boolean isSharedChoice){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.lineNumberData = lineNumberData;
        this.bHasLineNumbers = bHasLineNumbers;
        this.isSharedChoice = isSharedChoice;
    }

    /**
     * has Line Numbers
     * @return boolean
    **/
    public boolean hasLineNumbers(){
        return bHasLineNumbers;
    }

    /**
     * Get the LineNumber Data
     * @return LineNumberData
    **/
    public LineNumberData getLineNumberData(){
        return lineNumberData;
    }
    
    /**
     * This flag is neither compared in equals nor used in hashCode, so two poems that differ only
     * here are equal.
     */
    public boolean isSharedChoice(){
    	return isSharedChoice;
    }
    
   public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PoetryData)) return false;
      if(!super.equals(o)) return false;
        PoetryData po = (PoetryData)o;
        if(bHasLineNumbers != po.bHasLineNumbers) return false;
        // A null LineNumberData equals only another null; otherwise LineNumberData.equals decides.
        if(lineNumberData!=null?!lineNumberData.equals(po.lineNumberData):po.lineNumberData!=null) return false;
        return true;
  }
  /**
   * The hash is built from fields compared in equals.
   */
  public int hashCode(){ return 31 * super.hashCode() + (bHasLineNumbers ? 1 : 0); }
  
  }
