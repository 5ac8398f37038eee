/*
 * Stores the numbers that describe a pane template: a height with its unit type, a template type,
 * and the left and top pane percentages. The values are fixed at construction and read through
 * getters. equals and hashCode both use all six int fields, so templates with the same numbers
 * match as map keys.
 */
package org.synorel.iset.instructionset;

import java.io.Serializable;

public class PaneTemplate implements Serializable {

    private int nUnitType;
    private int nHeight;
    private int nTemplateType;
    private int nPaneSpaceWidth;
    private int nLeftPercentage;
    private int nTopPercentage;

    /**
     * No width is passed in, so nPaneSpaceWidth keeps its default of 0 for every object built
     * here.
     */
    public PaneTemplate(int unit_type,int height,int template_type,int left_pane_percentage,int top_pane_percentage){
        this.nUnitType = unit_type;
        this.nHeight = height;
        this.nTemplateType = template_type;
        this.nLeftPercentage = left_pane_percentage;
        this.nTopPercentage = top_pane_percentage;
    }

    public int getHeightUnitType(){
        return nUnitType;
    }

    public int getHeight(){
        return nHeight;
        
    }

    public int getPaneTemplateType(){
        return nTemplateType;
    }

    public int getLeftPercentage(){
        return nLeftPercentage;
    }

    public int getTopPercentage(){
        return nTopPercentage;
    }

    public boolean equals(Object o){
      if(this==o) return true;
      if(!(o instanceof PaneTemplate)) return false;
      PaneTemplate pto = (PaneTemplate)o;
   
        if(nHeight != pto.nHeight) return false;
        if(nLeftPercentage != pto.nLeftPercentage) return false;
		if(nPaneSpaceWidth != pto.nPaneSpaceWidth) return false;
		if(nTemplateType != pto.nTemplateType) return false;
		if(nTopPercentage != pto.nTopPercentage) return false;
		if(nUnitType != pto.nUnitType) return false;
        
	  	return true;
  }   
    
  /**
   * toString() is not overridden here, so it includes the identity hash; the hash code is built
   * from the same fields that equals() compares instead.
   */
  public int hashCode(){
      // Each step multiplies by 31 and adds the next field. For example, unit type 1, height 2 and
      // all else 0 gives 33, then 33 times 31 four times, which is 30476193; larger values wrap
      // around silently in int arithmetic.
      int h = nUnitType;
      h = 31 * h + nHeight;
      h = 31 * h + nTemplateType;
      h = 31 * h + nPaneSpaceWidth;
      h = 31 * h + nLeftPercentage;
      h = 31 * h + nTopPercentage;
      return h;
  }
}
