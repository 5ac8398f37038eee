/*
 * Describes a pause step: a duration and a nullable flag for whether responses may be captured
 * during it, on top of the common box fields. The duration arrives as an int and is kept as a
 * float. equals and hashCode use the duration and the parent's state.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class PauseData extends InstructionBox{
    private float nTime;
    private Boolean bResponseCaptureAllowed;

    public PauseData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,int nDuration,String sName,Boolean bResponseCaptureAllowed){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment,sName);
        // The int duration widens to float here, so a duration of 5 is stored and returned as 5.0.
        nTime = nDuration;
        this.bResponseCaptureAllowed = bResponseCaptureAllowed;
    }

    /**
     * Get the Time Duration
     * @return float
    **/
    public float getTimeDuration(){
        return nTime;
    }

	/**
	 * Returns the Boolean object itself, which is null when the constructor received null, so
	 * callers that unbox it need a null check.
	 */
	public Boolean isResponseCaptureAllowed(){
		return bResponseCaptureAllowed;
	}
    
  public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PauseData)) return false;
      if(!super.equals(o)) return false;
        PauseData po = (PauseData)o;
        if(nTime != po.nTime) return false;
        if(bResponseCaptureAllowed==null) {
        	if(po.bResponseCaptureAllowed!=null) return false;
        } else if(!bResponseCaptureAllowed.equals(po.bResponseCaptureAllowed)) return false; 
        return true;
  }
  /**
   * The cast drops any fraction, so a time of 5.0 adds 5 to 31 times the parent hash.
   */
  public int hashCode(){ return 31 * super.hashCode() + (int) nTime; }
  }
