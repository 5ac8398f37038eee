package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the item with componentID at position index of a FACETS section.
 */
public class DisplayFacetsItem extends Displayable implements Indexical {

    private static final long serialVersionUID = 1L;

    private String componentID;
    private int index;

    public DisplayFacetsItem() {
    }

    public DisplayFacetsItem(String componentID, int index) {
        this.componentID = componentID;
        this.index = index;
    }

    public String getComponentID() {
        return componentID;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return 1080;
    }

    public String myToString() {
        return "\tcomponentID = " + componentID + "\n\tindex = " + index + "\n" + super.myToString() + "\n";
    }
}
