/*
 * Marks the start or end of a focus span identified by a focus ID. The constructor's flag picks
 * the state and the instruction task, 1079 for a start and 1080 for an end. Only start markers get
 * an itemRefs list, which addItemRefs fills by splitting a string on whitespace. inFocus is a
 * plain flag that callers set and read.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.StringTokenizer;
import java.util.Vector;

public class FocusState extends XmlInstructionBase
{
    public static final int START_STATE = 0;
    public static final int END_STATE = 1;
    public static final int INVALID_STATE = -1;

    // ATTRIBUTES
    private int state = INVALID_STATE;
    private String focusID;
    private Vector<String> itemRefs;
    private boolean inFocus;



    // **********************************************
    // Constructors
    // **********************************************

    public FocusState(boolean isStart, String paneDest) throws Exception
    {
        if(isStart)
        {
            this.state = START_STATE;
            this.setInstructionTask(1079);

            // The list exists only for start markers; on an end marker itemRefs is null, so
            // addItemRefs needs a start marker.
            this.itemRefs = new Vector<String>();
        }
        else
        {
            this.state = END_STATE;
            this.setInstructionTask(1080);
        }

        this.focusID = paneDest;
    }

    public void addItemRefs(String refs)
    {
        // StringTokenizer's default delimiters split on whitespace, so "a b  c" appends three
        // entries to any already present, and duplicates are kept.
        StringTokenizer tk = new StringTokenizer(refs);
        while(tk.hasMoreTokens())
            this.itemRefs.add(tk.nextToken());
    }

    // **********************************************
    // Public Methods
    // **********************************************

    public boolean isStartFocus()
    {
        return (this.state == START_STATE);
    }

    public boolean isEndFocus()
    {
        return (this.state == END_STATE);
    }

    public String getFocusID()
    {
        return focusID;
    }







    public void setFocusID(String paneDest)
    {
        this.focusID = paneDest;
    }
    
    
    public Vector getItemRefs()
    {
        return this.itemRefs;
    }
    
    public boolean isInFocus()
    {
        return this.inFocus;
    }
    
    public void setInFocus(boolean inFocus)
    {
        this.inFocus = inFocus;
    }

}
