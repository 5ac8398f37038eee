/*
 * Serializable node data that pairs a component with a position index and an operational flag.
 * Whenever the component is an ItemTableData, the flag is copied onto it, both when the flag
 * changes and when a new component is attached. As long as both go through these setters, the two
 * stay in step.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;

public class SectionTreeData implements Serializable, Cloneable {
    private static final long serialVersionUID = 908464676147319904L;

    private CompDataBase compData;
    private boolean isOperational;
    private int index;

    public SectionTreeData() {
    }

    /**
     * Leaves isOperational false and, unlike the three-argument constructor, does not push the
     * flag to the component.
     */
    public SectionTreeData(CompDataBase compData, int index) {
        this.compData = compData;
        this.index = index;
    }

    public SectionTreeData(CompDataBase compData, boolean isOperational, int index) {
        this.compData = compData;
        this.index = index;

        setOperational(isOperational);
    }

    public String toString() {
        String[] attribute = compData.getAttribute();

        if (attribute == null)
            return compData.getCompId();
        else {
            // With attributes, the label is the id, a semicolon, then the attributes joined by
            // commas: id C1 with attributes a and b gives "C1;a, b". Requires compData to be set.
            StringBuffer s = new StringBuffer(compData.getCompId());

            s.append(";");
            s.append(attribute[0]);
            for (int i = 1; i < attribute.length; i++) {
                s.append(", ");
                s.append(attribute[i]);
            }

            return s.toString();
        }
    }

    public CompDataBase getCompData() {
        return compData;
    }

    public void setCompData(CompDataBase compData) {
        this.compData = compData;

        // Copies the flag already held here onto a newly attached item table, so swapping
        // components keeps the operational state.
        if (compData != null && compData instanceof ItemTableData)
            ((ItemTableData) compData).setOperational(isOperational);
    }

    public boolean isOperational() {
        return isOperational;
    }

    public void setOperational(boolean operational) {
        isOperational = operational;

        if (compData != null && compData instanceof ItemTableData)
            ((ItemTableData) compData).setOperational(isOperational);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
