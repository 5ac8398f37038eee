/*
 * Holds the display options for a review: on/off flags, a component id, a list of review buttons,
 * a process button chosen from that list, and a selected item index. Each flag is a Boolean whose
 * null means it was never set. The getters turn null into a default, while setReviewParameter uses
 * null to copy only the flags a source actually set. setProcessButton only accepts a button
 * already in the list, so buttons must be added first, and removing a button also clears it as
 * process button when the ids match. toString prints the raw fields and drives equals and
 * hashCode.
 */
package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

public class ReviewParameter implements Serializable
{
 	private static final long serialVersionUID = -6513257123606472213L;
    /**
     * Null marks the flag as unset; isShowAll and the other getters return true for null, except
     * isShowIncompleted, which returns false.
     */
    private Boolean showAll;
    private Boolean showAnswered;
    private Boolean showNotAnswered;
    private Boolean showNotSeen;
    private Boolean showIncompleted;
    private Boolean showMarked;
    private Boolean notSeenSelectable;
    private Boolean allowSort;
    private Boolean showGotoButton;
    private Boolean showReturnButton;
    private String  compId;
    private ArrayList<ButtonAttributes> reviewButtonList = new ArrayList<ButtonAttributes>();
    private ButtonAttributes processButton;
    /**
     * Starts at -1 until setSelectedItemIndex is called; setReviewParameter never copies it.
     */
    private int selectedItemIndex = -1;
	
    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // Any exception from ReflectionUtil.clone is rethrown as CloneNotSupportedException,
            // keeping only the cause's message.
            return ReflectionUtil.clone(this);
        }
        catch (Exception e)
        {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }
    
    public boolean isShowAll()
    {
        // Unset and explicit true both give true; only setShowAll(false) or a merged explicit
        // false makes this return false.
        return showAll == null || showAll.booleanValue();
    }
    public void setShowAll(boolean showAll)
    {
        this.showAll = Boolean.valueOf(showAll);
    }
    public boolean isShowAnswered()
    {
        return showAnswered == null || showAnswered.booleanValue();
    }
    public void setShowAnswered(boolean showAnswered)
    {
        this.showAnswered = Boolean.valueOf(showAnswered);
    }
    public boolean isShowNotAnswered()
    {
        return showNotAnswered == null || showNotAnswered.booleanValue();
    }
    public void setShowNotAnswered(boolean showNotAnswered)
    {
        this.showNotAnswered = Boolean.valueOf(showNotAnswered);
    }
    public boolean isShowNotSeen()
    {
        return showNotSeen == null || showNotSeen.booleanValue();
    }
    public void setShowNotSeen(boolean showNotSeen)
    {
        this.showNotSeen = Boolean.valueOf(showNotSeen);
    }
    
	   public boolean isShowIncompleted()
	    {
	        // Unlike the other flags, an unset value here returns false, so it stays false until
	        // setShowIncompleted(true) or a merge supplies true.
	        return showIncompleted != null && showIncompleted.booleanValue();
	    }

	    /**
	     * @param showIncompleted The showIncompleted to set.
	     */
	    public void setShowIncompleted(boolean showIncompleted)
	    {
	        this.showIncompleted = Boolean.valueOf(showIncompleted);
	    }

    public boolean isNotSeenSelectable()
    {
        return notSeenSelectable == null || notSeenSelectable.booleanValue();
    }
    public void setNotSeenSelectable(boolean notSeenSelectable)
    {
        this.notSeenSelectable = Boolean.valueOf(notSeenSelectable);
    }
    public boolean isShowGotoButton()
    {
        return showGotoButton == null || showGotoButton.booleanValue();
    }
    public void setShowGotoButton(boolean showGotoButton)
    {
        this.showGotoButton = Boolean.valueOf(showGotoButton);
    }
    public boolean isShowReturnButton()
    {
        return showReturnButton == null || showReturnButton.booleanValue();
    }
    public void setShowReturnButton(boolean showReturnButton)
    {
        this.showReturnButton = Boolean.valueOf(showReturnButton);
    }
    public String getCompId()
    {
        return compId;
    }
    public void setCompId(String compId)
    {
        this.compId = compId;
    }
    
    public ButtonAttributes[] getReviewButton()
    {
    	ButtonAttributes[] retList;
        // A new array is built on each call, so changing its slots leaves the list alone, though
        // the ButtonAttributes elements are the same objects; an empty list yields a zero-length
        // array.
        if (reviewButtonList.size() > 0)
        {
        	retList = new ButtonAttributes[reviewButtonList.size()];
        	reviewButtonList.toArray(retList);
        }
        else retList = new ButtonAttributes[0];
        
        return retList;
    }
    public void addReviewButton(ButtonAttributes reviewButton)
    {
        reviewButtonList.add(reviewButton);
    }
    public void removeReviewButton(ToolbarButton tbutton)
    {
        ButtonAttributes attribute2Remove = null;
    	// Each button's toolbar id is compared with the given ToolbarButton through equals, and
    	// only the first match is taken.
    	for(ButtonAttributes ba: reviewButtonList)
    	{
    		if (ba.getToolbarButtonID().equals(tbutton))
    		{
    			attribute2Remove = ba;
    			break;
    		}
    	}
    	if (attribute2Remove != null)
    	{
    		reviewButtonList.remove(attribute2Remove);
    		// The process button is cleared only when a matching list entry was found and removed,
    		// and only if its own toolbar id equals the given button.
    		if (processButton != null && processButton.getToolbarButtonID().equals(tbutton))
    		{
    			processButton = null;
    		}
    	}
    }
    public boolean isAllowSort()
    {
        return allowSort == null || allowSort.booleanValue();
    }
    public void setAllowSort(boolean allowSort)
    {
        this.allowSort = Boolean.valueOf(allowSort);
    }
    
    public boolean isShowMarked()
    {
        return showMarked == null || showMarked.booleanValue();
    }
    public void setShowMarked(boolean showMarked)
    {
        this.showMarked = Boolean.valueOf(showMarked);
    }
    public ButtonAttributes getProcessButton()
    {
        return processButton;
    }
    public void setProcessButton(ButtonAttributes processButton)
    {
        // Only a list entry with the same toolbar id is stored, so the field holds the list's
        // instance, not the argument. With an empty list or no match, the previous value stays. A
        // null argument throws NullPointerException once the list is non-empty.
        if (reviewButtonList.size() > 0)
        {
   	        for (ButtonAttributes b : reviewButtonList)
   	        {
   	        	if (processButton.getToolbarButtonID().equals(b.getToolbarButtonID()))
   	        	{
   	        		this.processButton = b;
   	        		break;
   	        	}
   	        }
        }
    }
    public int getSelectedItemIndex()
    {
        return selectedItemIndex;
    }
    public void setSelectedItemIndex(int selectedItemIndex)
    {
        this.selectedItemIndex = selectedItemIndex;
    }
    public void setReviewParameter(ReviewParameter revParam)
    {
    	// Merges as an overlay: only fields the source set explicitly (non-null) overwrite this
    	// object. processButton and selectedItemIndex are not copied.
    	if (revParam.showAll != null) this.showAll = revParam.showAll;
    	if (revParam.showAnswered != null) this.showAnswered = revParam.showAnswered;
    	if (revParam.showNotAnswered != null) this.showNotAnswered = revParam.showNotAnswered;
    	if (revParam.showNotSeen != null) this.showNotSeen = revParam.showNotSeen;
    	if (revParam.showIncompleted != null) this.showIncompleted = revParam.showIncompleted;
    	if (revParam.notSeenSelectable != null) this.notSeenSelectable = revParam.notSeenSelectable;
    	if (revParam.showGotoButton != null) this.showGotoButton = revParam.showGotoButton;
    	if (revParam.showReturnButton != null) this.showReturnButton = revParam.showReturnButton;
    	if (revParam.compId != null) this.compId = revParam.compId;
    	if (revParam.allowSort != null) this.allowSort = revParam.allowSort;
    	if (revParam.showMarked != null) this.showMarked = revParam.showMarked;
    	// An empty source list leaves this list as it is; otherwise this list is replaced
    	// wholesale by the source's entries, which are the same objects.
    	if (revParam.reviewButtonList.size() > 0)
    	{
    		this.reviewButtonList.clear();
    		this.reviewButtonList.addAll(revParam.reviewButtonList);
    	}
    }

    public String toString()
    {
        // Flags print raw, so an unset flag shows "null" and differs from an explicit true, even
        // though the getter returns true for both.
        StringBuffer sb = new StringBuffer ("ReviewParameter: compId = " + compId + "\n");
        sb.append("\tallowSort = ").append(allowSort).append("\n");
        sb.append("\tnotSeenSelectable = ").append(notSeenSelectable).append("\n");
        sb.append("\tprocessButton = ").append(processButton).append("\n");
        sb.append("\tshowAll = ").append(showAll).append("\n");
        sb.append("\tshowAnswered = ").append(showAnswered).append("\n");
        sb.append("\tshowGotoButton = ").append(showGotoButton).append("\n");
        sb.append("\tshowMarked = ").append(showMarked).append("\n");
        sb.append("\tshowNotAnswered = ").append(showNotAnswered).append("\n");
        sb.append("\tshowNotSeen = ").append(showNotSeen).append("\n");
        sb.append("\tshowIncompleted = ").append(showIncompleted).append("\n");
        sb.append("\tshowReturnButton = ").append(showReturnButton).append("\n");
        sb.append("\tselectedItemIndex = ").append(selectedItemIndex).append("\n");
        sb.append("\t").append(StringHelper.listToString("reviewButtonList", reviewButtonList)).append("\n");
        return sb.toString();
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Text comparison means two parameters that differ only in an unset versus an explicit
        // true flag are not equal, and any object whose toString matches counts as equal.
        return obj != null && (obj.toString().compareTo(toString()) == 0);
        
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Hashing the same toString text keeps hashCode consistent with equals.
        return toString().hashCode();
    }
    
}
