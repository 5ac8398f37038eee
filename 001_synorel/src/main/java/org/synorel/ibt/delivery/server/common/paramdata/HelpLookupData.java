package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * This class is mainly used in test item lookup cache, it records the toolbar
 * button and the parent component ID of a button in help screen-related
 * component ID list. The toolbar button is used to insert as a help screen when
 * the help button is pressed in the test window, while the parent component ID
 * is used to get the corresponding HelpScreenData entry in package data.
 */
public class HelpLookupData implements Serializable {
    /**
     * Changing this ID breaks reading of instances serialized with the current value.
     */
    private static final long serialVersionUID = 3662097467437858279L;
    // ID of parent component
    private String compId;

    // help id is to help SKM delivery when sending navigation event, for the
    // help lookup data.
    private int helpId;

    // 0 means it is not section-level help; !=0 means it is section-level help.
    private int type;

    // toolbar button associated with the help of the current level
    private ToolbarButton tool;

    /**
     * Return a cloned copy of current HelpLookupData.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone:" +
                e.getMessage());
        }
    }

    public String getCompId() {
        return this.compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public int getHelpId() {
        return this.helpId;
    }

    /**
     * Sets the help ID value. 0 is the default value of helpId. Interference
     * shall be minimized. Therefore, helpId starts from one.
     */
    public void setHelpId(int helpId) {
        // add one to helpId to avoid default integer value 0
        if (this.helpId == 0) {
            this.helpId = helpId + 1;
        }
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ToolbarButton getTool() {
        return this.tool;
    }

    public void setTool(ToolbarButton tool) {
        this.tool = tool;
    }

    /**
     * A null tool prints as "null". Otherwise only the button text is printed.
     */
    @Override
	public String toString() {
        String toolContents = "null";
        if (this.tool != null) {
            toolContents = this.tool.getText();
        }

        StringBuffer buf = new StringBuffer("HelpLookupData: compId = ");
        buf.append(this.compId);
        buf.append("; helpId = ");
        buf.append(this.helpId);
        buf.append("; type = ");
        buf.append(this.type);
        buf.append("; tool = ");
        buf.append(toolContents);

        return buf.toString();
    }
}
