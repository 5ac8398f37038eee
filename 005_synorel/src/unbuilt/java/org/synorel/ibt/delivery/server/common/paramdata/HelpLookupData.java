/*
 * Serializable record linking a component ID to a help entry, its type and a toolbar button, with
 * a reflective clone and a one-line text form.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

public class HelpLookupData implements Serializable
{
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 3662097467437858279L;
    
    private String compId;

    private int helpId;

    private int type;

    private ToolbarButton tool;

    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            return ReflectionUtil.clone(this);
        }
        catch (Exception e)
        {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }

    public String getCompId()
    {
        return compId;
    }

    public void setCompId(String compId)
    {
        this.compId = compId;
    }

    public int getHelpId()
    {
        return helpId;
    }

    /**
     * Only a call made while helpId is still 0 has an effect, and it stores id plus one:
     * setHelpId(4) stores 5, and a later setHelpId(9) is ignored. Passing -1 stores 0, so the next
     * call can still set it, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public void setHelpId(int id)
    {
        if (helpId == 0)
            helpId = id + 1;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public ToolbarButton getTool()
    {
        return tool;
    }

    public void setTool(ToolbarButton tool)
    {
        this.tool = tool;
    }
    
    public String toString()
    {
        // Shows the button's text rather than the object, or the word null when no button is set.
        String toolTxt = "null";
        if (tool != null)
            toolTxt = tool.getText();
        StringBuffer s = new StringBuffer("HelpLookupData: ");
        s.append("compId = "); 
        s.append(compId);
        s.append("; helpId = "); 
        s.append(helpId);
        s.append("; type = ");
        s.append(type);
        s.append("; tool = ");
        s.append(toolTxt);
        return s.toString();
    }
}
