package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/> This class is a container for ui data
 * </p>
 */
public class UIData implements Serializable {
    /**
     * Used only to log a null array passed to addAllToolbarButtons.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(UIData.class);
 
    private static final long serialVersionUID = -5200967731740097300L;
    private String titleLeft;
    private String titleCenter;
    private String titleRight;
    private ArrayList<ButtonAttributes> toolbarButtons;
    /**
     * -1 marks an instance built without an id.
     */
    private int uiDataId = -1;

    /**
     * Constructor creates an empty list to hold the toolbar buttons
     *
     */
    public UIData() {
        // The list is never null after construction, so the other methods can use it without a
        // null check.
        this.toolbarButtons = new ArrayList<>();
    }

    public UIData(int uiDataId) {
        this();
        this.uiDataId = uiDataId;
    }

    /**
     * Override of method in Object
     *
     * @return a copy of this object
     * @throws CloneNotSupportedException if this object can not be cloned
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // Any failure in the reflective copy is turned into CloneNotSupportedException. The
            // message says "GISData", not UIData.
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone GISData:"
                    + e.getMessage());
        }
    }

    /**
     * Gets an array of toolbar button data
     *
     * @return a ButtonAttributes[], or null if there are no buttons
     */
    public ButtonAttributes[] getToolbarButtons() {
        // An empty list gives null, not an empty array, so callers must check for null. The array
        // returned is new, so changing it does not change this object.
        if (toolbarButtons.size() > 0) {
            return toolbarButtons
                    .toArray(new ButtonAttributes[toolbarButtons.size()]);
        }
        return null;
    }

    /**
     * Adds a new button to the ToolbarButtons
     *
     * @param attributes the new ButtonAttributes
     */
    public void addToolbarButton(ButtonAttributes attributes) {
        // Null entries are refused here so that removeToolbarButton can call getToolbarButtonID()
        // on every entry without a null check.
        if (attributes == null) {
            throw new IllegalArgumentException("Attempt to add null toolbar button data");
        }
        this.toolbarButtons.add(attributes);
    }

    /**
     * Removes a button from the ToolbarButtons
     *
     * @param button The ToolbarButton to be removed
     */
    public void removeToolbarButton(ToolbarButton button) {
        ButtonAttributes attributes;
        ButtonAttributes matchedAttributes = null;
        for (Iterator iterator = this.toolbarButtons.iterator(); iterator.hasNext();) {
            attributes = (ButtonAttributes) iterator.next();
            // The ID of each entry is compared with the given ToolbarButton using the ID's equals
            // method.
            if (attributes.getToolbarButtonID().equals(button)) {
                // remove the match and restart the scan
                matchedAttributes = attributes;
                // The entry is removed from the list directly, not through the iterator. Starting
                // a fresh iterator right away avoids ConcurrentModificationException and removes
                // every matching entry, not just the first. For example, with entries [A, B, A]
                // and A passed in, both A entries are removed.
                this.toolbarButtons.remove(matchedAttributes);
                iterator = this.toolbarButtons.iterator();
            }
        }
    }

    /**
     * Removes all ToolbarButtons from the array.
     *
     */
    public void removeAllToolbarButton() {
        this.toolbarButtons.clear();
    }

    /**
     * Adds all buttons in the array to the ToolbarButtons
     *
     * @param buttons the new ButtonAttributes
     */
    public void addAllToolbarButtons(ButtonAttributes[] buttons) {
        if (buttons != null) {
            // Elements of the array are added as given, with no null check, so null entries can
            // get in this way even though addToolbarButton refuses them.
            toolbarButtons.addAll(Arrays.asList(buttons));
        } else {
            logger.debug("Attempt to add a null array of toolbar button data");
        }
    }

    /**
     * Get the value of titleLeft.
     *
     * @return Value of titleLeft.
     */
    public String getTitleLeft() {
        return titleLeft;
    }

    /**
     * Set the value of titleLeft.
     *
     * @param titleLeft Value to assign to titleLeft.
     */
    public void setTitleLeft(String titleLeft) {
        this.titleLeft = titleLeft;
    }

    /**
     * Get the value of titleCenter.
     *
     * @return Value of titleCenter.
     */
    public String getTitleCenter() {
        return titleCenter;
    }

    /**
     * Set the value of titleCenter.
     *
     * @param titleCenter Value to assign to titleCenter.
     */
    public void setTitleCenter(String titleCenter) {
        this.titleCenter = titleCenter;
    }

    /**
     * Get the value of titleRight.
     *
     * @return Value of titleRight.
     */
    public String getTitleRight() {
        return titleRight;
    }

    /**
     * Set the value of titleRight.
     *
     * @param titleRight Value to assign to titleRight.
     */
    public void setTitleRight(String titleRight) {
        this.titleRight = titleRight;
    }

    /**
     * @return Returns the uiDataId.
     */
    public int getUiDataId() {
        return uiDataId;
    }

    /**
     * @param uiDataId The uiDataId to set.
     */
    public void setUiDataId(int uiDataId) {
        this.uiDataId = uiDataId;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("UI Data:\n");
        s.append("\tuiDataId = ").append(uiDataId).append("\n");
        s.append("\ttitleLeft = ").append(titleLeft).append("\n");
        s.append("\ttitleCenter = ").append(titleCenter).append("\n");
        s.append("\ttitleRight = ").append(titleRight).append("\n");
        // The buttons are printed through StringHelper.listToString, so equals and hashCode depend
        // on how that output is formatted.
        s.append("\t").append(StringHelper.listToString("toolbarButtons", toolbarButtons));
        return s.toString();
    }

    /**
     * Two objects are equal when their toString output matches. Every field, uiDataId included,
     * and each button's string form take part, so a change to toString changes equality.
     */
    public boolean equals(Object aThat) {
        return aThat != null
                && aThat.toString().compareTo(this.toString()) == 0;
    }

    /**
     * Stays consistent with equals because both are based on the same toString text.
     */
    public int hashCode() {
        return this.toString().hashCode();
    }
}
