package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * DirectionBehaviourData class contains all the data used in customized
 * direction.
 */
public class DirectionBehaviourData implements Serializable {

    private static final long serialVersionUID = 2469247017758446600L;
    /**
     * directionId is an unique identifier.
     */
    private String directionId;

    /**
     * button contains the label and tooltip information used in toolbar.
     */
    private ToolbarButton button;

    /**
     * directionType is the code related to customized direction.
     */
    private int directionType;

    /**
     * isShow indicates whether the direction toolbar button is shown or not.
     */
    private boolean isShow = true;

    /**
     * isHelpSuppressed indicates whether help screens of every tests of the
     * package should be left out of the toolbar or not.
     */
    private boolean isHelpSuppressed;

    public DirectionBehaviourData() {
    }

    /**
     * Direction types 14 to 17 get a clone of the general, section, question or item-set toolbar
     * button. Cloning keeps later edits to this button off the shared constants. Any other type
     * leaves the button null.
     */
    public DirectionBehaviourData(String dirId, int dirType) {
        directionId = dirId;
        directionType = dirType;

        switch (dirType) {
        case 14:
            button = (ToolbarButton) ToolbarButton.DIRECTION_GENERAL.clone();
            break;
        case 15:
            button = (ToolbarButton) ToolbarButton.DIRECTION_SECTION.clone();
            break;
        case 16:
            button = (ToolbarButton) ToolbarButton.DIRECTION_QUESTION.clone();
            break;
        case 17:
            button = (ToolbarButton) ToolbarButton.DIRECTION_ITEM_SET.clone();
            break;
        default:
            break;
        }
    }

    /**
     * Cloning is done by ReflectionUtil. Any failure there is rethrown as
     * CloneNotSupportedException with only the message kept.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }

    public String getDirectionId() {
        return directionId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public ToolbarButton getButton() {
        return button;
    }

    public void setButton(ToolbarButton button) {
        this.button = button;
    }

    public int getDirectionType() {
        return directionType;
    }

    public void setDirectionType(int directionType) {
        this.directionType = directionType;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isHelpSuppressed() {
        return isHelpSuppressed;
    }

    public void setHelpSuppressed(boolean helpSuppressed) {
        isHelpSuppressed = helpSuppressed;
    }
}
