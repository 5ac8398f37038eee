/*
 * Describes a passage box with a background graphic, a language type and optional simplified and
 * traditional variants, each itself a PassageData. The constructor fills every field at once, and
 * the getters return the fields as stored. equals covers the language, graphic and navigation flag
 * but not the two variants.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class PassageData extends InstructionBox{
    private GraphicData graphicData;
    private int nLanguageType;
    private PassageData simplifiedPassage;
    private PassageData traditionalPassage;
    private boolean isSetLeaderNavigationEnable;
    
    /**
     * Either variant passage may be null, and hasSimplifiedAndTraditonalPassages tests exactly
     * that null state.
     */
    public PassageData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,GraphicData graphicData,int nLanguageType, PassageData simplifiedPassage, PassageData traditionalPassage,String sName,boolean isSetLeaderNavigationEnable){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.graphicData = graphicData;
        this.nLanguageType = nLanguageType;
        this.simplifiedPassage = simplifiedPassage;
        this.traditionalPassage = traditionalPassage;
        this.isSetLeaderNavigationEnable = isSetLeaderNavigationEnable;

    }
    /**
     * Get Background Image
     * @return GraphicData
    **/
    public GraphicData getBackgroundImage(){
       return graphicData;
    }
    
    /**
     * Get Language Type
     * @return int
    **/    
    public int getLanguageType(){
        return nLanguageType;
    }
    
    public boolean isSetLeaderNavigationEnable(){
    	return isSetLeaderNavigationEnable;
    }
    
    public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PassageData)) return false;
      if(!super.equals(o)) return false;
	  
        PassageData po = (PassageData)o;
	
		if(nLanguageType != po.nLanguageType) return false;
		// A null graphic equals only another null graphic; otherwise GraphicData.equals decides.
		if(graphicData!=null?!graphicData.equals(po.graphicData):po.graphicData!=null) return false;
		if(this.isSetLeaderNavigationEnable != po.isSetLeaderNavigationEnable) return false;
        return true;
  }
  
  public PassageData getSimplifiedPassage(){
  	return this.simplifiedPassage; 
  }
  
  public PassageData getTraditionalPassage(){
  	return this.traditionalPassage;	
  }	
  
  /**
   * Returns true when at least one variant is set: a traditional passage alone gives true, and
   * both null gives false.
   */
  public boolean hasSimplifiedAndTraditonalPassages(){
  	return ((this.traditionalPassage != null)||(this.simplifiedPassage != null));
  }
  
  /**
   * Beyond the parent hash, this uses only the language type; passages that equals treats as equal
   * share both parts, so they hash alike.
   */
  public int hashCode(){ return 31 * super.hashCode() + nLanguageType; }
    
  }
