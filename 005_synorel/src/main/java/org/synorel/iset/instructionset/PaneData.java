/*
 * Holds a pane's layout settings on top of the common box fields that go to InstructionBox:
 * spacing between components, three status flags and three Vectors of phrase data. The longer
 * constructor sets every field; the shorter sets only the spacing and the status bar flag. The
 * getters return the stored values as they are. equals compares the parent's state and then each
 * field of this class, and hashCode mixes the parent hash with two of the flags.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class PaneData extends InstructionBox {
    private float nInterComponentSpacing;
    private boolean hasStatusBar; 
    private boolean hasStatusMessage; 
    private boolean hasScrollStatus;
    private Vector singlePhraseData;
    private Vector doublePhraseData;
    private Vector rangePhraseData;
    
    /**
     * Every field is set here, and the three Vectors are stored as given, so a null argument stays
     * null and is handled by the null checks in equals.
     */
    public PaneData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,float nInterComponentSpacing, boolean hasStatusBar,boolean hasStatusMessage,boolean hasScrollStatus,Vector singlePhraseData,Vector doublePhraseData,Vector rangePhraseData,String sName){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        this.nInterComponentSpacing = nInterComponentSpacing;
        this.hasStatusBar = hasStatusBar;
		this.hasStatusMessage = hasStatusMessage;
        this.hasScrollStatus = hasScrollStatus;
        this.singlePhraseData = singlePhraseData;
        this.doublePhraseData = doublePhraseData;
        this.rangePhraseData = rangePhraseData;
    }

    /**
     * Leaves hasStatusMessage and hasScrollStatus false and all three phrase Vectors null, so
     * getSinglePhraseText and its two siblings return null for panes built this way.
     */
    public PaneData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,float nInterComponentSpacing, boolean hasStatusBar,String sName){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
      this.nInterComponentSpacing = nInterComponentSpacing;
      this.hasStatusBar = hasStatusBar;
      }

    /**
     * Get Inter Component Spacing
     * @return float
    **/
    public float getInterComponentSpacing(){
        return nInterComponentSpacing;
    }
    public boolean hasStatusBar(){
        return hasStatusBar;
    }
	public boolean hasStatusMessage(){
        return hasStatusMessage;
    }
    public boolean hasScrollStatus(){
        return hasScrollStatus;
    }    
    /**
     * Returns false at the first difference it finds, and compares the parent's fields before any
     * field of this class.
     */
    public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PaneData)) return false;
      if(!super.equals(o)) return false;
	  PaneData pd = (PaneData)o; 
      if(hasStatusBar!=pd.hasStatusBar) return false;

	 if(hasStatusMessage!=pd.hasStatusMessage) return false;
     if(hasScrollStatus!=pd.hasScrollStatus) return false;
    
      if(nInterComponentSpacing != pd.nInterComponentSpacing) return false;
	  
		// A null Vector equals only another null; two non-null Vectors match when they hold equal
		// elements in the same order, as Vector.equals compares them. The next two checks follow
		// the same rule.
		if(singlePhraseData!=null?!singlePhraseData.equals(pd.singlePhraseData):pd.singlePhraseData!=null) return false;
	   
		if(doublePhraseData!=null?!doublePhraseData.equals(pd.doublePhraseData):pd.doublePhraseData!=null) return false;
	 
		if(rangePhraseData!=null?!rangePhraseData.equals(pd.rangePhraseData):pd.rangePhraseData!=null) return false;
	
	
		return true;
  }
  /**
   * Hash comes from fields that equals compares.
   */
  public int hashCode(){ return 31 * (31 * super.hashCode() + (hasStatusBar ? 1 : 0)) + (hasStatusMessage ? 1 : 0); }
    
	/**
	 * Returns the same Vector the longer constructor received, not a copy, so changes made through
	 * it are seen by this object; it is null when the shorter constructor was used.
	 */
	public Vector getSinglePhraseText(){
		return singlePhraseData;
	}
	
	public Vector getDoublePhraseText(){
		return doublePhraseData;
	}
	
	public Vector getRangePhraseText(){
		return rangePhraseData;
	}
	
    
  }
