/*
 * Holds one review group: a component id, a start and end item index, and the ReviewParameter that
 * configures the review of those items. Its toString text nests the parameter's own text, and that
 * text is also what equals and hashCode work from.
 */
package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;

public class ReviewGroup implements Serializable
{
 	private static final long serialVersionUID = 791389879269329792L;
    private String    componentId;
    private int       itemStartIndex;
    private int       itemEndIndex;
    /**
     * The nested parameter's toString output becomes part of this object's toString, so it also
     * affects equals and hashCode here.
     */
    private ReviewParameter reviewParam;
	
    public String getComponentId()
    {
        return componentId;
    }
    public void setComponentId(String componentId)
    {
        this.componentId = componentId;
    }
    
    public int getItemStartIndex()
    {
        return itemStartIndex;
    }
    public void setItemStartIndex(int itemStartIndex)
    {
        this.itemStartIndex = itemStartIndex;
    }
    
    public int getItemEndIndex()
    {
        return itemEndIndex;
    }
    public void setItemEndIndex(int itemEndIndex)
    {
        this.itemEndIndex = itemEndIndex;
    }
    public ReviewParameter getReviewParam()
    {
        return reviewParam;
    }
    public void setReviewParam(ReviewParameter reviewParam)
    {
        this.reviewParam = reviewParam;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer ("ReviewGroup: componentId = " + 
                componentId + "\n");
        sb.append("\titemStartIndex = ").append(itemStartIndex).append("\n");
        sb.append("\titemEndIndex = ").append(itemEndIndex).append("\n");
        // Each newline in the parameter text gets a tab after it, which indents its lines one
        // level deeper, and trim drops the dangling tab at the end: "ReviewParameter: compId =
        // x\n\tallowSort = null\n" becomes "ReviewParameter: compId = x\n\t\tallowSort = null".
        sb.append("\treviewParam = ").append((reviewParam == null) ? "null" : reviewParam.toString().replaceAll("\n", "\n\t").trim()).append("\n");
        return sb.toString();
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Equality compares text: any object, of any class, whose toString matches this one counts
        // as equal, and changing any field changes the outcome.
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
