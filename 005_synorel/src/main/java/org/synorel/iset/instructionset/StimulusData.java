/*
 * Describes a stimulus pane: a SubPane with line-numbering data, a leader flag, a complex-stimulus
 * flag, a language type and optional traditional and simplified variants that are themselves
 * StimulusData objects. Both constructors pass the pane values and the two variants up to SubPane
 * and also keep the variants and language type here, so they are reachable through either set of
 * getters; the longer constructor adds a vector of part info. Equality builds on SubPane's and
 * then compares this class's own state, recursing into the variants, and hashing mixes in the
 * language type. Paragraph numbering and style are set only through setters after construction.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class StimulusData extends SubPane 
{
    private LineNumberData lineNumberData;
    private boolean bHasLineNumbers;
    private boolean bSetLeader;
    private boolean isComplexStimulus;
    private int nlanguageType;
    private Vector vSIPPartInfo;
    /**
     * Variants of this stimulus; each may be null, and a variant can hold variants of its own,
     * which equals walks recursively.
     */
    private StimulusData simplifiedStimulus;
    private StimulusData traditionalStimulus;
    private boolean hasParagraphNumbering;
    private int complextStimulusStyle;
    

    /**
     * Leaves vSIPPartInfo null, so under equals such an object matches only objects whose
     * part-info vector is also null.
     */
    public StimulusData( int id, Vector items, Color backgroundColor, Color borderColor, 
                         ItemFont font, boolean bEnabled, int nTopSpacing, 
                         int nBottomSpacing, Color textColor, int nLeftPadding, 
                         int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
                         float fLeftIndent, float fRightIndent, boolean bBold, 
                         boolean bItalic, boolean bUnderline, boolean bCentered, 
                         float fMinHeight, float fMaxHeight, int nAlignment, 
                         int nBorderStyle, int nPaneNumber, int nEventOrder, 
                         boolean bMultiMedia, boolean bUntimedMultimedia, boolean bHasSceneData, 
                         int nSceneNumber, boolean bSizeToContent, boolean bResponse, 
                         boolean bHasLineNumbers, LineNumberData lineNumberData, 
                         boolean bSetLeader, int nPaneTemplate, String sName,
                         boolean isComplexStimulus, 
                         StimulusData traditionalStimulus, 
                         StimulusData simplifiedStimulus, int nlanguageType )
    {
        super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
               nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
               fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
               bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, nPaneNumber, 
               nEventOrder, bMultiMedia, bUntimedMultimedia, bHasSceneData, nSceneNumber, bSizeToContent, 
               bResponse, nPaneTemplate, sName,
               traditionalStimulus, simplifiedStimulus, nlanguageType );

        this.bHasLineNumbers = bHasLineNumbers;
        this.lineNumberData = lineNumberData;
        this.bSetLeader = bSetLeader;
        this.isComplexStimulus = isComplexStimulus;
        this.traditionalStimulus = traditionalStimulus;
        this.simplifiedStimulus = simplifiedStimulus; 
        this.nlanguageType = nlanguageType;
    }     
    
    /**
     * Same as the constructor above plus the part-info vector, which is stored as given, not
     * copied.
     */
    public StimulusData( int id, Vector items, Color backgroundColor, Color borderColor, 
            ItemFont font, boolean bEnabled, int nTopSpacing, 
            int nBottomSpacing, Color textColor, int nLeftPadding, 
            int nRightPadding, float fSpaceBefore, float fSpaceAfter, 
            float fLeftIndent, float fRightIndent, boolean bBold, 
            boolean bItalic, boolean bUnderline, boolean bCentered, 
            float fMinHeight, float fMaxHeight, int nAlignment, 
            int nBorderStyle, int nPaneNumber, int nEventOrder, 
            boolean bMultiMedia, boolean bUntimedMultimedia, boolean bHasSceneData, 
            int nSceneNumber, boolean bSizeToContent, boolean bResponse, 
            boolean bHasLineNumbers, LineNumberData lineNumberData, 
            boolean bSetLeader, int nPaneTemplate, String sName,
            boolean isComplexStimulus, 
            StimulusData traditionalStimulus, 
            StimulusData simplifiedStimulus, int nlanguageType, Vector vSIPPartInfo )
		{
					super( id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, 
						nBottomSpacing, textColor, nLeftPadding, nRightPadding, fSpaceBefore, 
							 fSpaceAfter, fLeftIndent, fRightIndent, bBold, bItalic, bUnderline, 
								 bCentered, fMinHeight, fMaxHeight, nAlignment, nBorderStyle, nPaneNumber, 
									nEventOrder, bMultiMedia, bUntimedMultimedia, bHasSceneData, nSceneNumber, bSizeToContent, 
									 bResponse, nPaneTemplate, sName,
									 traditionalStimulus, simplifiedStimulus, nlanguageType );
		
					this.bHasLineNumbers = bHasLineNumbers;
					this.lineNumberData = lineNumberData;
					this.bSetLeader = bSetLeader;
					this.isComplexStimulus = isComplexStimulus;
					this.traditionalStimulus = traditionalStimulus;
					this.simplifiedStimulus = simplifiedStimulus; 
					this.nlanguageType = nlanguageType;
          this.vSIPPartInfo = vSIPPartInfo;
    }

    public boolean isComplexStimulus()
    {
        return isComplexStimulus;
    }
    
    public boolean hasLineNumbers()
    {
        return bHasLineNumbers;
    }

    public LineNumberData getLineNumberData()
    {
        return lineNumberData;
    }

    public boolean isSetLeader()
    {
        return bSetLeader;
    }
    
    
   
    public StimulusData getSimplifiedStimulus()
    {
        return this.simplifiedStimulus;
    }

    public StimulusData getTraditionalStimulus()
    {
        return this.traditionalStimulus;
    }
    
    public int getLanguageType() {
        return this.nlanguageType;
    }
    
    /**
     * True when at least one variant is present, not only when both are; e.g. a traditional
     * variant with a null simplified one gives true.
     */
    public boolean hasSimplifiedAndTraditonalStimulus()
    {
        return traditionalStimulus != null || simplifiedStimulus != null;
    }
    
    public Vector getvSIPPartInfo() { return vSIPPartInfo;}

  /**
   * Checks in order: same reference, type, SubPane equality (which already compares pane numbers,
   * flags, language type and the variants as SubPane fields), then the line-number and leader
   * flags, the complex flag, line-number data, both variants, language type and the part-info
   * vector, each object compared null-safely. Paragraph numbering and complex style are not
   * compared.
   */
  public boolean equals(Object o){
    if(this == o){
      return true;
    }
    if(!(o instanceof StimulusData)){
      return false;
    }
    if(!super.equals(o)){
      return false;
    }
    
    StimulusData stimulusData = (StimulusData) o;
    
    if(this.bHasLineNumbers != stimulusData.bHasLineNumbers){
      return false;
    }
    
    if(this.bSetLeader != stimulusData.bSetLeader){
      return false;
    }
    
    if(this.isComplexStimulus != stimulusData.isComplexStimulus){
      return false;
    }
    
    if(lineNumberData != null ? !lineNumberData.equals(stimulusData.lineNumberData)
        : stimulusData.lineNumberData != null){
      return false;
    }
    
    if(traditionalStimulus != null ? !traditionalStimulus
        .equals(stimulusData.traditionalStimulus) : stimulusData.traditionalStimulus != null){
      return false;
    }
    
    if(simplifiedStimulus != null ? !simplifiedStimulus
        .equals(stimulusData.simplifiedStimulus) : stimulusData.simplifiedStimulus != null){
      return false;
    }
    if(this.nlanguageType != stimulusData.nlanguageType)
    {
      return false;
    }
    
    if(vSIPPartInfo != null ? !vSIPPartInfo.equals(stimulusData.vSIPPartInfo)
        : stimulusData.vSIPPartInfo != null)
    {
      return false;
    }
    return true;
    
  }
  
  /**
   * Hashes fields that equals compares, so equal objects share a hash.
   */
  public int hashCode(){
    // E.g. an inherited hash of 7 and language type 2 give 31*7+2 = 219; equal objects agree on
    // both terms, since equals requires SubPane equality and the same language type.
    return 31 * super.hashCode() + nlanguageType;
  }

public boolean isHasParagraphNumbering() {
	return hasParagraphNumbering;
}

/**
 * Like the complex style below, this flag is set only by its setter and is ignored by equals and
 * hashCode, so changing it does not move the object in hashed collections.
 */
public void setHasParagraphNumbering(boolean hasParagraphNumbering) {
	this.hasParagraphNumbering = hasParagraphNumbering;
}

public int getComplexStimulusStyle() {
	return complextStimulusStyle;
}

public void setcomplextStimulusStyle(int complextStimulusStyle) {
	this.complextStimulusStyle = complextStimulusStyle;
}

}
