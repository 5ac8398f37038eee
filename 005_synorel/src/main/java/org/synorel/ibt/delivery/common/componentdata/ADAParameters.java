package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.util.str.StringHelper;

/**
 * Accessibility settings for a candidate. Equality and hash are based on the text produced by
 * toString.
 */
public class ADAParameters implements Serializable {
    
    private static final long serialVersionUID = -8371733637680251419L;
    private boolean screenMagnificationActive;
    private boolean colorFilteringActive;
    private boolean voicingActive;
    private boolean unlimitedUntimedBreakAllowed;
    /**
     * A default of 1 means item time is neither lengthened nor shortened.
     */
    private double itemTimeMultiplier = 1;
    private ArrayList additionalADAOptions;
    
    /**
     * @return the screenMagnificationActive
     */
    public boolean isScreenMagnificationActive() {
	return screenMagnificationActive;
    }
    
    /**
     * @param screenMagnificationActive the screenMagnificationActive to set
     */
    public void setScreenMagnificationActive(boolean screenMagnificationActive) {
	this.screenMagnificationActive = screenMagnificationActive;
    }
    
    /**
     * @return the colorFilteringActive
     */
    public boolean isColorFilteringActive() {
	return colorFilteringActive;
    }
    
    /**
     * @param colorFilteringActive the colorFilteringActive to set
     */
    public void setColorFilteringActive(boolean colorFilteringActive) {
	this.colorFilteringActive = colorFilteringActive;
    }
    
    /**
     * @return the voicingActive
     */
    public boolean isVoicingActive() {
	return voicingActive;
    }
    
    /**
     * @param voicingActive the voicingActive to set
     */
    public void setVoicingActive(boolean voicingActive) {
	this.voicingActive = voicingActive;
    }
    
    /**
     * @return whether an unlimited untimed break is allowed for this candidate
     */
    public boolean isUnlimitedUntimedBreakAllowed() {
        return unlimitedUntimedBreakAllowed;
    }

    /**
     * @param unlimitedUntimedBreakAllowed set whether an unlimited untimed break is allowed for this candidate
     */
    public void setUnlimitedUntimedBreakAllowed(boolean unlimitedUntimedBreakAllowed) {
        this.unlimitedUntimedBreakAllowed = unlimitedUntimedBreakAllowed;
    }
    
    /**
     * @return the itemTimeMultiplier
     */
    public double getItemTimeMultiplier() {
	return itemTimeMultiplier;
    }
    
    /**
     * @param itemTimeMultiplier the itemTimeMultiplier to set
     */
    public void setItemTimeMultiplier(double itemTimeMultiplier) {
	this.itemTimeMultiplier = itemTimeMultiplier;
    }

    /**
     * @return the additionalADAOptions
     */
    public ArrayList getAdditionalADAOptions() {
        return additionalADAOptions;
    }

    /**
     * @param additionalADAOptions the additionalADAOptions to set
     */
    public void setAdditionalADAOptions(ArrayList additionalADAOptions) {
        this.additionalADAOptions = additionalADAOptions;
    }
    
    /**
     * Every field must appear here, because equals and hashCode rely on this text.
     */
    public String toString() {
        
        StringBuffer sb = new StringBuffer("ADAParameters:\n");
        
        sb.append("\titemTimeMultiplier = ").append(itemTimeMultiplier).append("\n");
        sb.append("\tscreenMagnificationActive = ").append(screenMagnificationActive).append("\n");
        sb.append("\tcolorFilteringActive = ").append(colorFilteringActive).append("\n");
        sb.append("\tvoicingActive = ").append(voicingActive).append("\n");
        sb.append("\tunlimitedUntimedBreakAllowed = ").append(unlimitedUntimedBreakAllowed).append("\n");
        sb.append("\tscreenReaderActive = ").append(screenReaderActive).append("\n");
        sb.append("\tbrailleActive = ").append(brailleActive).append("\n");
        // The list is raw and may be null; how null is rendered depends on
        // StringHelper.listToString.
        sb.append("\t").append(StringHelper.listToString("additionalADAOptions", additionalADAOptions));
        
        return sb.toString();
    }
    
    /**
     * This matches any object whose toString gives the same text, including objects that are not
     * ADAParameters. That breaks symmetry with other classes' equals.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // The results of the toString method are used as a means to compare the content of the objects.
        return obj.toString().compareTo(this.toString()) == 0;
      }

    public int hashCode() {
        // The results of the toString method are used as a means to generate the hash code.
        return this.toString().hashCode();
      }
    

    private boolean screenReaderActive;
    private boolean brailleActive;

    public boolean isScreenReaderActive() {
        return screenReaderActive;
    }

    public void setScreenReaderActive(boolean screenReaderActive) {
        this.screenReaderActive = screenReaderActive;
    }

    public boolean isBrailleActive() {
        return brailleActive;
    }

    public void setBrailleActive(boolean brailleActive) {
        this.brailleActive = brailleActive;
    }
}
