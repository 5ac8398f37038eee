/*
 * Holds a fetch-list sequence number, a count of items fetched, and a raw ArrayList of components
 * from the previous list. All three are fixed at construction and have no setters. Two ID getters
 * always throw UnsupportedOperationException instead of returning a value.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import java.util.ArrayList;

import org.synorel.util.str.StringHelper;

public class CachedComponents extends ServerInstructionBase {
    private static final long serialVersionUID = -4548303259147395378L;
    
    // Fields.
    private int fetchListSeqNum;
    private int currentNumberOfItemsFetched;
    /**
     * A raw ArrayList with no element type. The constructor keeps the caller's reference, so later
     * changes to that list show up here.
     */
    private ArrayList fetchedComponentsFromPreviousList;
    
    public CachedComponents(int fetchListSeqNum, int currentNumberOfItemsFetched, ArrayList fetchedComponentsFromPreviousList) {
        this.fetchListSeqNum = fetchListSeqNum;
        this.currentNumberOfItemsFetched = currentNumberOfItemsFetched;
        this.fetchedComponentsFromPreviousList = fetchedComponentsFromPreviousList;
    }
    
    public CachedComponents() {
    }

    @Override
    public int getType() {
        return 4006;
    }
    
    /**
     * @return Returns the fetchListSeqNum.
     */
    public int getFetchListSeqNum() {
        return fetchListSeqNum;
    }
    
    /**
     * @return Returns the currentNumberOfItemsFetched.
     */
    public int getCurrentNumberOfItemsFetched() {
        return currentNumberOfItemsFetched;
    }

    /**
     * @return Returns the fetchedComponentsFromPreviousList.
     */
    public ArrayList getFetchedComponentsFromPreviousList() {
        return fetchedComponentsFromPreviousList;
    }

    public String getPackageComponentID() {
        // Always throws, so callers must not ask this instruction for a package component ID.
        throw new UnsupportedOperationException();
    }

    public String getAuthenticationID() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tfetchListSeqNum = ").append(fetchListSeqNum).append("\n");
        b.append("\tcurrentNumberOfItemsFetched = ").append(currentNumberOfItemsFetched).append("\n");
        // StringHelper.listToString formats the stored list under the given label, using the same
        // reference the constructor received.
        b.append("\t").append(StringHelper.listToString("fetchedComponentsFromPreviousList", fetchedComponentsFromPreviousList)).append("\n");       
        return b.toString();
    }
}
