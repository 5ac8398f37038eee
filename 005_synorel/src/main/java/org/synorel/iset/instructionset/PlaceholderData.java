/*
 * Describes a placeholder inside text: a type, a width, a token id and a time display type. The
 * longer constructor also takes a non-breaking-space flag and a date format and separator. It
 * builds on TextData, passing the label, text and box fields up. equals adds these fields to the
 * parent's check, and hashCode mixes the type and token into the parent hash.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class PlaceholderData extends TextData{
    
	/**
	 * added for serialization versioning
	 */
	private static final long serialVersionUID = 1207054202275427383L;
	
	private int nType;
    private int nWidth;
    private String token;
    private int nTimeDisplayType = -1;
	private boolean isNonBreakingSpace;
	private String sDateFormat;
	private String sDateSeparator;
    
    public PlaceholderData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,String sLabel,int nPaddingLeft,int nPaddingTop,boolean bEnabled,int nWidth,int nType,String token, int nTimeDisplayType,boolean isNonBreakingSpace,String sText, String sDateFormat,String sDateSeparator){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,sLabel,nPaddingLeft,nPaddingTop,bEnabled,sText);
        this.nWidth = nWidth;
        this.nType = nType;
        this.token = token;
        this.nTimeDisplayType = nTimeDisplayType;
		this.isNonBreakingSpace = isNonBreakingSpace;
		this.sDateFormat = sDateFormat;
		this.sDateSeparator = sDateSeparator;
    }

    /**
     * Leaves isNonBreakingSpace false and both date strings null.
     */
    public PlaceholderData(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,String sLabel,int nPaddingLeft,int nPaddingTop,boolean bEnabled,int nWidth,int nType,String token, int nTimeDisplayType,String sText){
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,sLabel,nPaddingLeft,nPaddingTop,bEnabled,sText);
        this.nWidth = nWidth;
        this.nType = nType;
        this.token = token;
        this.nTimeDisplayType = nTimeDisplayType;
    }

    /**
     * Get the Width
     * @return int
    **/
    public int getWidth(){
        return nWidth;
    }

    /**
     * Get Type
     * @return int
    **/
    public int getType(){
        return nType;
    }

    /**
     * Get the Token ID
     * @return String
    **/
    public String getTokenID(){
        return token;
    }
    /**
     * Get the time display Type 
     * @return int
    **/
    public int getTimeDisplayType(){
        return nTimeDisplayType;
    }
    
	public boolean isNonBreakingSpace(){
	   return isNonBreakingSpace;
	}
	
	public String getDateFormat() {
		return sDateFormat;
	}

	public String getDateSeparator() {
		return sDateSeparator;
	}

	
  public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PlaceholderData)) return false;
      if(!super.equals(o)) return false;
        
      PlaceholderData po = (PlaceholderData)o;
		// Null-safe token check: two null tokens match, one null and one non-null token do not,
		// and otherwise String.equals decides.
		if(po.token==null){
			if(token!=null) return false;
		} else if(!po.token.equals(token)){
				return false;
		}
		if(nType != po.nType) return false;
		if(nWidth != po.nWidth) return false;
		if(nTimeDisplayType != po.nTimeDisplayType) return false;
		if(isNonBreakingSpace != po.isNonBreakingSpace) return false;
	    // Each of these two checks runs only when this object's string is non-null; when it is
	    // null, that field is not compared.
	    if(sDateFormat != null && !sDateFormat.equals(po.sDateFormat)) return false;
	    if(sDateSeparator != null && !sDateSeparator.equals(po.sDateSeparator)) return false;
	    
        return true;
  }  
    
  /**
   * For example, parent hash 1, type 2 and a null token give 31 * (31 + 2) + 0 = 1023; a null
   * token adds 0 instead of calling hashCode on null.
   */
  public int hashCode(){ return 31 * (31 * super.hashCode() + nType) + (token != null ? token.hashCode() : 0); }
    
  }
