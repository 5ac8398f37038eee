/*
 * Describes one entry on a help screen: its button attributes, description text, sort order,
 * suppressed flag and display priority. The one-argument constructor derives order and priority
 * from the button's toolbar button ID. The two-argument one takes the order as given and keeps the
 * default priority of 100.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

public class HelpScreenData implements Serializable
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 8051718526267314968L;

    private ButtonAttributes button;
    private String desc;
    private int order;
    private boolean isSuppressed;
    /**
     * MAX_DISPLAY_PRIORITY is a static constant, so it already holds 100 when this instance
     * initializer runs, even though it is declared below.
     */
    private int displayPriority = MAX_DISPLAY_PRIORITY;

    private static final int MAX_DISPLAY_PRIORITY = 100;
    
    public HelpScreenData(ButtonAttributes button, int order)
    {
        this.button = button;
        this.order = order;
    }

    public HelpScreenData(ButtonAttributes button)
    {
        // Compares button.getToolbarButtonID() with ToolbarButton constants using ==, so a null
        // button throws NullPointerException. Testing tool, how to answer and how to scroll get
        // orders 1 to 3 and keep priority 100. General, section, question and item set get orders
        // 4 to 7 with priorities 4 down to 1. Any other ID gets order 8.
        this.button = button;
        if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_TESTING_TOOL)
            this.order = 1;
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_HOW_TO_ANSWER)
            this.order = 2;
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_HOW_TO_SCROLL)
            this.order = 3;
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_GENERAL)
        {
            this.order = 4;
            this.displayPriority = 4;
        }
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_SECTION)
        {
            this.order = 5;
            this.displayPriority = 3;
        }
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_QUESTION)
        {
            this.order = 6;
            this.displayPriority = 2;
        }
        else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_ITEM_SET)
        {
            this.order = 7;
            this.displayPriority = 1;
        }
        else
            this.order = 8;
    }
    
    public Object clone()
    {
        try
        {
            return ReflectionUtil.clone(this);
        }
        catch(Exception e)
        {
            // Any failure of the reflective copy is rethrown as an unchecked RuntimeException that
            // wraps the cause, so callers need no catch.
            throw new RuntimeException(e);
        }
    }

    public ButtonAttributes getButton()
    {
        return button;
    }

    public String getDescription()
    {
        return desc;
    }

    public void setDescription(String desc)
    {
        this.desc = desc;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * @return Returns the isSuppressed.
     */
    public boolean isSuppressed()
    {
        return isSuppressed;
    }

    /**
     * @param isSuppressed
     *            The isSuppressed to set.
     */
    public void setSuppressed(boolean isSuppressed)
    {
        this.isSuppressed = isSuppressed;
    }
    
    public int getDisplayPriority()
    {
        return displayPriority;
    }
    
    public void setDisplayPriority(int displayPriority)
    {
        this.displayPriority = displayPriority;
    }
}
