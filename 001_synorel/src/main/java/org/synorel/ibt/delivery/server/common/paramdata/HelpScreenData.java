package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * HelpScreenData class contains all the data used in a help screen. It contains
 * the details of when to show which help, and the information regarding
 * toolbar button.
 */
public class HelpScreenData implements Serializable {

    /**
     * Changing this ID breaks reading of instances serialized with the current value.
     */
    private static final long serialVersionUID = 8051718526267314968L;
    /**
     * button contains all the attributes that toolbar is used to display and be
     * disabled when entering a new data screen.
     */
    private ButtonAttributes button;

    /**
     * description of the help screen.
     */
    private String desc;

    /**
     * order indicates the sequence of help screen in package help list, it is
     * used by view to decide the order of help items displayed in HelpPanel.
     */
    private int order;

    /**
     * isSuppressed indicates if the help screen should be included or not in
     * toolbar;
     */
    private boolean isSuppressed;

    /**
     * displayPriority indicates which level the help screen refers to: item,
     * question, section, general, all the package. The smaller the
     * displayPriority, the more detailed help screen.
     */
    private int displayPriority = 100;

    /**
     * Create a help screen data based on a toolbar button.
     * 
     * @param button
     *            ButtonAttributes of a toolbar button.
     * @param order
     *            int.
     */
    public HelpScreenData(ButtonAttributes button, int order) {
        this.button = button;
        this.order = order;
    }

    /**
     * Sets the panel order from the toolbar button ID: testing tool 1, how to answer 2, how to
     * scroll 3, general 4, section 5, question 6, item set 7, anything else 8. The IDs are
     * compared with ==, so the button ID must be the same object as the ToolbarButton constant. A
     * null button throws NullPointerException.
     */
    public HelpScreenData(ButtonAttributes button) {
        this.button = button;
        if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_TESTING_TOOL) {
            this.order = 1;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_HOW_TO_ANSWER) {
            this.order = 2;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_HOW_TO_SCROLL) {
            this.order = 3;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_GENERAL) {
            this.order = 4;
            this.displayPriority = 4;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_SECTION) {
            this.order = 5;
            this.displayPriority = 3;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_QUESTION) {
            this.order = 6;
            this.displayPriority = 2;
        } else if (button.getToolbarButtonID() == ToolbarButton.DIRECTION_ITEM_SET) {
            this.order = 7;
            this.displayPriority = 1;
        } else {
            // If a help screen is not defined in any of the ways aforementioned
            this.order = 8;
        }
    }

    /**
     * Return a cloned copy of current HelpScreenData.
     */
    @Override
	public Object clone() {
        // Unlike the other clone methods, a failure here is wrapped in an unchecked
        // RuntimeException.
        try {
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ButtonAttributes getButton() {
        return this.button;
    }

    public String getDescription() {
        return this.desc;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSuppressed() {
        return this.isSuppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.isSuppressed = suppressed;
    }

    public int getDisplayPriority() {
        return this.displayPriority;
    }

    public void setDisplayPriority(int displayPriority) {
        this.displayPriority = displayPriority;
    }
}
