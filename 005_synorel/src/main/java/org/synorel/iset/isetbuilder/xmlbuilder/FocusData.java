/*
 * Describes a start or end focus marker for an item. updateFocusData reads a whitespace-separated
 * list of item references and enables the focus when one of them matches the current item's
 * accession number. A file name attribute adds a GraphicData child built from the same node. The
 * constructor sets the parent before parsing, then sets instruction task 1053.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Image;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FocusData extends XmlInstructionBase
{

    private int focusWidth;
    private int focusHeight;
    private int focusBaseLine;
    private Vector<String> itemRefs = new Vector<>();
    private Image focusImage;
    private String focusName;
    private boolean startFocus;
    private boolean scrollable = true;
    private boolean enabled;
    /**
     * Position of the matching reference in itemRefs, or -1 when none matched. getFocusItemRef
     * returns null in that case.
     */
    private int itemRefIndex = -1;
    
    public static final int FOCUS_START=0;
    public static final int FOCUS_END=1;
    
    public FocusData()
    {
    }

    public FocusData (XmlInstructionBase parent, ItemNode startNode, 
        ItemNode endNode, boolean start, boolean scrollable)
        throws IOException, Exception
    {
        startFocus = start;
        this.scrollable = scrollable;
        setParent(parent);
        updateFocusData(startNode, endNode);
        setInstructionTask(1053);
    }

    protected void updateFocusData(ItemNode itemNode,ItemNode endNode)
        throws IOException, Exception
    {
        ItemAttribute attrib;

        itemNode.setItemAttrib();
        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 2146: // list of item references
                // Each list attribute replaces the earlier list and match. enabled is not cleared
                // here, so an earlier true remains.
                itemRefIndex = -1;
                itemRefs.removeAllElements();
                StringTokenizer st = new StringTokenizer(attrib.getStringValue());
                
                String strRef = getItemDataManager().getItemInfoData().getAccessionNumber();
                while (st.hasMoreTokens())
                    itemRefs.add(st.nextToken());

                if ((getItemDataManager().getItemInfoData().getAccessionNumber() != null)
                    && !itemRefs.isEmpty())
                {
                    // The comparison ignores case, and the first match wins. Example: the value
                    // "A12 b34 B34" with accession number "B34" gives itemRefs [A12, b34, B34] and
                    // itemRefIndex 1, so getFocusItemRef returns "b34".
                    for (int i=0; i < itemRefs.size(); i++)
                    {
                        if (strRef.equalsIgnoreCase(itemRefs.get(i)))
                        {
                            enabled = true;
                            itemRefIndex = i;
                            break;
                        }
                    }
                }
                
                break;
            case 4013: // file name
                focusName = attrib.getFileName();
                if (focusName != null)
                {
                    // The attribute state is saved before GraphicData reads the same node and
                    // restored afterward, before the loop asks for the next attribute.
                    attrib.pushState();
                    addItemData(new GraphicData(this, itemNode, null));
                    attrib.popState();
                }
                break;
            }
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }
    
    public int getFocusBaseLine()
    {
        return focusBaseLine;
    }
    public void setFocusBaseLine(int focusBaseLine)
    {
        this.focusBaseLine = focusBaseLine;
    }
    public int getFocusWidth()
    {
        return focusWidth;
    }

    public int getFocusHeight()
    {
        return focusHeight;
    }
    
    public Image getFocusImage()
    {
        return focusImage;
    }

    public String getFocusName()
    {
        return focusName;
    }

    public String getFocusItemRef()
    {
        if (itemRefIndex != -1)
            return itemRefs.get(itemRefIndex);
        else
            return null;
    }
    
    /**
     * startFocus true maps to FOCUS_START (0); false maps to FOCUS_END (1).
     */
    public int getFocusType()
    {
        if (startFocus)
            return FOCUS_START;
        else
            return FOCUS_END;
    }
    
    /**
     * Can override the value updateFocusData derived from the reference list.
     */
    public void setEnabled(boolean enable)
    {
        enabled=enable;
    }
    
    public boolean isScrollable()
    {
        return scrollable;
    }
}
