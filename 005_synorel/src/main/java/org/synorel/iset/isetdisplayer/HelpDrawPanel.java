package org.synorel.iset.isetdisplayer;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ListData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to implement the display of the panel which is for
 * special HElp instructions such as definition, hyperlink, footnote, etc.
 * This class displays help content for one topic. It contains a box to hold the
 * sub-instruction inform of CompletePanel in Instructionset.
 */
class HelpDrawPanel extends GISDrawPanel {
    /** hold the content for one topic, in instruction set it is <completdPanel> */
    private BorderedBoxDraw contentBox;
    /** it holds all possible tool and its help tool id, a static variable */
    private static HashMap<ToolbarButton, Integer> toolbarButtonIds = new HashMap<ToolbarButton, Integer>();

    private static final Logger logger = LoggerFactory.getLogger(HelpDrawPanel.class);
    
    static {
        // Each help-capable toolbar button maps to the instruction task number of its help entry
        // in the item; collectHelpItems looks buttons up by these numbers.
        toolbarButtonIds.put(ToolbarButton.TOOL_EXIT, new Integer(PAINT_EXIT_SECTION));
        toolbarButtonIds.put(ToolbarButton.TOOL_TIMER, new Integer(PAINT_TIME));
        toolbarButtonIds.put(ToolbarButton.TOOL_REVIEW, new Integer(PAINT_HELP_REVIEW));
        toolbarButtonIds.put(ToolbarButton.TOOL_MARK, new Integer(PAINT_MARK));
        toolbarButtonIds.put(ToolbarButton.TOOL_ERASE, new Integer(PAINT_ERASE));
        toolbarButtonIds.put(ToolbarButton.TOOL_CALCULATOR, new Integer(PAINT_CALCULATOR));
        toolbarButtonIds.put(ToolbarButton.TOOL_HELP, new Integer(PAINT_HELP_TOOL));
        toolbarButtonIds.put(ToolbarButton.TOOL_PREVIOUS, new Integer(PAINT_PREVIOUS));
        toolbarButtonIds.put(ToolbarButton.TOOL_CONFIRM, new Integer(PAINT_CONFIRM));
        toolbarButtonIds.put(ToolbarButton.TOOL_NEXT, new Integer(PAINT_NEXT));
        toolbarButtonIds.put(ToolbarButton.TOOL_QUIT, new Integer(PAINT_QUIT_TEST));
        toolbarButtonIds.put(ToolbarButton.TOOL_SAVE, new Integer(PAINT_QUIT_WITH_SAVE));
        toolbarButtonIds.put(ToolbarButton.TOOL_VOLUME, new Integer(PAINT_VOLUME_CONTROL));
        toolbarButtonIds.put(ToolbarButton.TOOL_REFERENCE, new Integer(PAINT_REFERENCE));
        toolbarButtonIds.put(ToolbarButton.TOOL_PLAY, new Integer(PAINT_PLAY));
        toolbarButtonIds.put(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER, new Integer(PAINT_CORRECT_ANSWER));
        toolbarButtonIds.put(ToolbarButton.TOOL_VIEW_MY_ANSWER, new Integer(PAINT_MY_ANSWER));
    }

    /**
     * overridden constructor
     * @param itemNumber item number
     * @throws DisplayException when call super class constructor
     */
    public HelpDrawPanel(int itemNumber) throws DisplayException {
        super(itemNumber);

        setStrSubPaneType("HelpDrawPanel");
    }

    //////////////////////////
    // private methods 
    ///////////////////////////
    
    /** 
     * create a list box which contains a list of help tools used by a particular instance 
     * @param listData list data
     * @return a vector contains a list of help tools used
     */
    private Vector<?> buildHelpVector(ListData listData) throws DisplayException {
    	// The visible help tools come from the token resolver; every one of them must have a
    	// matching help entry or a DisplayException is thrown.
    	return collectHelpItems(listData, toolbarToIdMap(getRootDrawArea().getTokenResolver()
    			.getVisibleHelpTools()));
    }
    
    /**
     * collect all the instruction inside list box
     * @param listData list data
     * @param itemsToFind map contains tools to be found
     * @return list of tools found
     */
    private Vector<InstructionBox> collectHelpItems(ListData listData, HashMap<Object, ToolbarElement> itemsToFind)
    	throws DisplayException {
    	Vector<InstructionBox> items = new Vector<InstructionBox>();
    	
        java.util.Vector<InstructionBase> v = listData.getInstructionData();
        // Entries are taken in the order they occur in the list data, not the toolbar order; each
        // found key is removed so a duplicate task number is only cloned once.
        for(InstructionBase ibox : v) {
        	int task = ibox.getInstructionTask();
        	Integer key = new Integer(task);
        	if(itemsToFind.containsKey(key)) {
        		// keep the order the buttons occurred in the list
    			InstructionBox jbox = IsetUtil.cloneInstructionBox((InstructionBox)ibox, 1042, ibox.getInstructionData());
    			items.add(jbox);
    			itemsToFind.remove(key);
        	}
        }
        
        // Any key left over is a visible tool with no help entry in the item; all of them are
        // logged before failing.
        if(itemsToFind.size() > 0) {
        	Iterator<Object> it = itemsToFind.keySet().iterator();
        	while(it.hasNext()) {
        		Object k = it.next();
        		logger.debug("Visible tool key = " + k 
        				       + ", value = " + itemsToFind.get(k)
        				       + " does not exist in the item");
        	}
        	// we should not proceed if this error occurs
        	throw new DisplayException ("Help tool does not exist in the item for some visible buttons");
        }
        return items;
    }

    /**
     * Builds a map from help task number to toolbar button for the given buttons; buttons with no
     * known id are dropped.
     */
    private HashMap<Object, ToolbarElement> toolbarToIdMap(ToolbarElement[] buttons) {
    	HashMap<Object, ToolbarElement> map = new HashMap<Object, ToolbarElement>();
    	
    	for(int ii = 0; ii < buttons.length; ii++) {
    		// view question and view text tools have no help entry, skip them
            if (buttons[ii].equals(ToolbarButton.TOOL_VIEW_QUESTION)
            	|| buttons[ii].equals(ToolbarButton.TOOL_VIEW_TEXT)) {
                continue;
            }
            // in case buttons includes ToolbarButton.TOOL_CHECK, map it to ToolbarButton.TOOL_MARK
            if (buttons[ii].equals(ToolbarButton.TOOL_CHECK)) {
            	// This writes into the caller's array, so the passed buttons array is changed in
            	// place.
            	buttons[ii] = ToolbarButton.TOOL_MARK;
            }
    		Object obj = toolbarButtonIds.get(buttons[ii]);
    		if(obj != null) {
    			map.put(obj, buttons[ii]);
    		}
    	}
    	
    	return map;
    }
    
    //////////////////////////
    // protected methods 
    ///////////////////////////
    
    /**
     * process a instruction accoding to its type
     * @param obj instruction object
     */
    public void executeSubInstruction(InstructionBase obj) throws DisplayException {
        // A list of help tools is rebuilt to hold only the visible tools; any other instruction
        // becomes a bordered content box for one topic.
        switch(obj.getInstructionTask()) {
            case PAINT_HELP_TOOLS:
                ListData listData = (ListData)obj;
                addToCenterBox(ItemDrawFactory.createItemDraw(IsetUtil.cloneListData(listData, PAINT_LIST, buildHelpVector(listData)), getnAvailableWidth() - getLeftMargin() - getRightMargin(), this, this));
                break;
            default:
                contentBox = new BorderedBoxDraw(getChildAvailableWidth());
                contentBox.setUseAvailableWidth(true);
                contentBox.setParentDrawArea(this);
                contentBox.setParentPanel(this);
                contentBox.executeSubInstruction(obj);
                addToCenterBox(contentBox);
                break;
        }
    }
    
    public Dimension getMaximumSize() {
        return new Dimension(getDrawAreaWidth(), getDrawAreaHeight());
    }
}
