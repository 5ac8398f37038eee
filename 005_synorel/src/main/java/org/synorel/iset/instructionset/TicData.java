package org.synorel.iset.instructionset;

import java.util.Vector;

/**
 * TicData class holds the instruction data for the tic items that are associated with an
 * axis instruction. This class maintains the style attributes of the tic data as rendered
 * within the preview pane of the interface.
 * 
 * @see InstructionBase
 * @see InstructionBoxBase
 * @see TicAxisData
 * @see TicGroupData
 */
public class TicData extends InstructionBase {

    /** This member indicates whether tic data is visible */
    private boolean bVisible;
    
    /** This member holds the integer indicator that identifies the associated tic data */
    private int nNumericID;

    /**
     * TicData constructor method
     * @param nTask     - Task to be performed which is RENDERTASK for rendering instruction
     * @param vData     - instructon data
     * @param ticVisible- True if this tic is visible
     * @param Id        - The identifier associated with data found within the tic
     * @param sBookmarkString - Book mark string used to uniquely identify the object
     */    
    public TicData (int nTask, Vector vData, boolean ticVisible, int Id, String sBookmarkString)
    {
        // Only visibility and the numeric ID are added to the base instruction data.
        super( nTask, vData, sBookmarkString );

        bVisible = ticVisible;
        nNumericID = Id;
    }//end of TicData constructor

    /**
     * Gives the ID associated with this tic data
     * @return The numeric identifier of this tic
     */
    public int getNumericIdentifier() {
        return nNumericID;
    }

    /**
     * Indicates if this tic is visible
     * @return True if the tic is visible
     */
    public boolean isVisible() {
        return bVisible;
    }

    public boolean equals(Object obj) {

        if (this == obj) { return true; }

        if (!(obj instanceof TicData)) { return false; }
        // The base data must match before visibility and the ID are compared.
        if (!super.equals(obj)) { return false; }

        TicData data = (TicData)obj;
        if (this.bVisible != data.bVisible) { return false; }
        if (this.nNumericID != data.nNumericID) { return false; }

        return true;
    }

    public int hashCode() {
        // The inherited hash combined with the visibility and ID that equals compares.
        return 31 * (31 * super.hashCode() + (bVisible ? 1 : 0)) + nNumericID;
    }
}
