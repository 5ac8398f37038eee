/*
 * Holds the settings of one section component, together with the data used while delivering it.
 * This includes the ids of its enclosing session, test set and test, its result data and its
 * directions. It also holds help and message overrides, timer and review parameters, and nested
 * essay and non-operational settings. The constructor fills in the base class's component class
 * and selection algorithm names. Some setters do more than store a value: setCompId and setTitle
 * can remove three toolbar tools from the base, and setSectionType keeps only the lowest value
 * seen. Several queries walk the base's component list and expand each ItemSetData into its member
 * items, to count items, collect parent ids, or pick items by result edit code.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.TimerParam;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionData extends SectionDataBase implements DirectionIF, ResultIF, MessageIF, HelpExtensionIF, ReviewIF
{
    private static final Logger Log = LoggerFactory.getLogger(SectionData.class);
    
	private static final long serialVersionUID = 3829681267644960287L;
	private String sessionCompId;
    private String testSetCompId;
    /**
     * testCompId and the inherited component id together form the identity that equals compares.
     */
    private String testCompId;

    /**
     * Assigned only through setResultData, which rejects anything that is not a SectionResultData,
     * so getResultData returns either null or that type.
     */
    private SectionResultData sectionResultData;
    
    // Essay section data
    private EssaySectionData essSecData = new EssaySectionData();
    /**
     * Both non-operational holders are created with the object and have no setters, so their
     * getters never return null and callers change them in place; isPretestSpiraling reads the
     * discrete one.
     */
    private SectionNonOpDiscreteData nonOpDisData = new SectionNonOpDiscreteData();
    private SectionNonOpSetData nonOpSetData = new SectionNonOpSetData();
    
    // Adaptive section data
    private String adaptiveAlgName;
    
    // Direction 
    private DirectionData directionData;
    // Playback direction
    private boolean playbackDirBeforeSectionDir;
    /**
     * Unlike getDirection, the getters for this field and recordDirection return the stored object
     * as is, without copying the package id onto it.
     */
    private DirectionData playbackDirection;

    // Record direction
    
    private boolean recordDirBeforeSectionDir;
    private DirectionData recordDirection;
    
    /**
     * Created eagerly and has no setter; callers change the returned object in place.
     */
    private TimerParam timerParam = new TimerParam();
    private boolean explicitPrompting;
    
    private int itemDisp;
    private String opCompId;
    private int type;
    
    /**
     * The set methods for this list and the two help lists store the caller's list object itself,
     * so later changes to that list show here; the has and get methods call size() on the field,
     * so it must not be set to null.
     */
    private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();
    
    // Help data
    private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();
    private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
    /**
     * Stays null until getHelpSuppress first runs, so hasHelpSuppress turns true after any call to
     * that getter.
     */
    private HelpSuppressedData helpSuppress;
        
    private boolean responseRequired;
    private boolean score;
    private int numBreaks;
    private String title;
    private boolean volIcon;
    
    private int essEntryMode;
    private int rationaleReview;
    private String rccParseRef;
    
    private boolean essItems;
    private boolean largeData;
    
    private boolean showTOC;
    
    private String nonOpRef;
    private String nonOpBlob;
    private boolean nonOpRandom;
    
    private boolean scrambleOperational;
    
    private boolean nonOpSet;
    
    private boolean lastCMT;
    private boolean baseCMT;
    private int numTestlets;
    private int maxFollowon;
    
    /**
     * Created lazily by getReviewParam in the same way as helpSuppress, so hasReviewParam reports
     * whether it has been set or read yet.
     */
    private ReviewParameter reviewParam;
    
    private boolean scrambleOperationalITB;
    
    private boolean scrambleNonOperational;
    
    private boolean deliveryNonOperationIBK;
    
    private boolean sendLastItemScoreLOFT;
    
    /**
     * -1 marks "not set yet"; setSectionType treats it as empty and otherwise only lowers the
     * value.
     */
    private int sectionType = -1;
    
    private boolean isDisableSectionExitMinTime;
    
    /**
     * Exposed through getMoveStateItemPointer and setMoveStateItemPointer rather than under its
     * own name.
     */
    private MoveStateItemPointer timeExpiredInst;
    
    private ArrayList<BreakEmbeddedData> bedList;
    
    private boolean isViewTextSpecified;
    
    private String ibisTestMeasureType;
    
    /**
     * A subclass constructor runs after this one, so a subclass can overwrite both names by
     * calling the same setters again, as SectionMSTData does.
     */
    public SectionData()
    {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Section");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionLinear");
    }
    
    /**
     * The base id is stored first, and then the type is derived from that id; when the type is
     * 109, three review tools are removed. Nothing here adds them back, so setting a different id
     * later does not restore them.
     */
    public void setCompId(String compId)
    {
        super.setCompId(compId);
        if (ServerUtility.getCompType(compId) == 109)
        {
            removeTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
            removeTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
            removeTool(ToolbarButton.TOOL_DISPLAY_RATIONAL);  
        }
    }
    
    public String getSessionCompId()
    {
        return sessionCompId;
    }    
    
    public void setSessionCompId(String sessionCompId)
    {
        this.sessionCompId = sessionCompId;
    }

    public String getTestSetCompId()
    {
        return testSetCompId;
    }    

    public void setTestSetCompId(String testSetCompId)
    {
        this.testSetCompId = testSetCompId;
    }

    public String getTestCompId()
    {
        return testCompId;
    }

    public void setTestCompId(String testCompId)
    {
        this.testCompId = testCompId;
    }
    
    /**
     * Returns null until setResultData has been called.
     */
    public ResultDataBase getResultData()
    {
        return sectionResultData;
    }
    
    /**
     * A null argument also fails the instanceof test, so it is logged at info level and raises
     * CandidateProcessException like any other wrong type.
     */
    public void setResultData(ResultDataBase resultData)
    {
        if (!(resultData instanceof SectionResultData))
        {
            Log.info("{} - result isn't the type of SectionResultData", getCompId());
            throw new CandidateProcessException("SectionData.setResultData(): result isn't the type of SectionResultData");
        }
        this.sectionResultData = (SectionResultData) resultData;
    }

    public EssaySectionData getEssaySectionData()
    {
        return essSecData;
    }
    
    public SectionNonOpDiscreteData getNonOperationDisData()
    {
        return nonOpDisData;
    }
        
    public SectionNonOpSetData getNonOperationSetData()
    {
        return nonOpSetData;
    }
    
    public String getAdaptiveAlgName()
    {
        return adaptiveAlgName;
    }

    public void setAdaptiveAlgName(String adaptiveAlgName)
    {
        this.adaptiveAlgName = adaptiveAlgName;
    }

    /**
     * Checks presence without the side effect that getDirection has on the direction object.
     */
    public boolean hasDirection()
    {
        return directionData != null;
    }

    /**
     * Each call copies the base package id onto the stored direction, so a package id changed
     * after setDirection still shows up on the next read.
     */
    public DirectionData getDirection()
    {
    	if (directionData != null)
    	{
    		directionData.setPkgId(super.getPkgId());
    	}
        return directionData;
    }

    public void setDirection(DirectionData directionData)
    {
        this.directionData = directionData;
    }

    /**
     * @return the explicitPrompting
     */
    public boolean isExplicitPrompting()
    {
        return explicitPrompting;
    }

    /**
     * @param explicitPrompting the explicitPrompting to set
     */
    public void setExplicitPrompting(boolean explicitPrompting)
    {
        this.explicitPrompting = explicitPrompting;
    }

    public int getItemDisp()
    {
        return itemDisp;
    }

    public void setItemDisp(int itemDisp)
    {
        this.itemDisp = itemDisp;
    }

    public String getOperationalCompId()
    {
        return opCompId;
    }

    public void setOperationalCompId(String opCompId)
    {
        this.opCompId = opCompId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean hasMessageOverride()
    {
        return messageList.size() > 0;
    }

    /**
     * Returns null rather than an empty array when no overrides exist, so callers should check
     * hasMessageOverride first. With two messages added, the result is a new two-element array in
     * insertion order.
     */
    public MessageCacheData[] getMessageOverride()
    {
        MessageCacheData[] messages = null;
        
        if (messageList.size() > 0) {
            messages = new MessageCacheData[messageList.size()];
            messageList.toArray(messages);
        }
        return messages;
    }
    
    public void addMessageOverride(MessageCacheData message)
    {
        messageList.add(message);
    }
    
    public void setMessageOverride(ArrayList<MessageCacheData> msgDataList)
    {
        messageList = msgDataList;
    }

    public boolean hasHelpOverride()
    {
        return helpOverrideList.size() > 0;
    }

    /**
     * Same shape as getMessageOverride: null when the list is empty, otherwise a new array in
     * insertion order.
     */
    public HelpLookupData[] getHelpOverride()
    {
        HelpLookupData[] helpOverride = null;
        
        if (helpOverrideList.size() > 0) {
            helpOverride = new HelpLookupData[helpOverrideList.size()];
            helpOverrideList.toArray(helpOverride);
        }
        return helpOverride;
    }

    public void addHelpOverride(HelpLookupData helpOverride)
    {
        helpOverrideList.add(helpOverride);
    }
    
    public void setHelpOverride(ArrayList<HelpLookupData> helpData)
    {
        helpOverrideList = helpData;
    }
    
    public boolean hasHelpScreen()
    {
        return helpScreenList.size() > 0;
    }

    /**
     * Null when no help screens were added, otherwise a new array copied from the list.
     */
    public HelpScreenData[] getHelpScreen()
    {
        HelpScreenData[] helpScreen = null;
        
        if (helpScreenList.size() > 0) {
            helpScreen = new HelpScreenData[helpScreenList.size()];
            helpScreenList.toArray(helpScreen);
        }
        return helpScreen;
    }

    public void addHelpScreen(HelpScreenData helpScreen)
    {
        helpScreenList.add(helpScreen);
    }
    
    public void setHelpScreen(ArrayList<HelpScreenData> helpScreenList)
    {
        this.helpScreenList = helpScreenList;
    }
    
    public boolean hasHelpSuppress()
    {
        return helpSuppress != null;
    }

    /**
     * Creates an empty HelpSuppressedData on first access and keeps it, so callers can fill it in
     * place.
     */
    public HelpSuppressedData getHelpSuppress()
    {
        if (helpSuppress == null)
            helpSuppress = new HelpSuppressedData();
        
        return helpSuppress;
    }

    public boolean isResponseRequired() {
		return responseRequired;
	}

	public void setResponseRequired(boolean responseRequired) {
		this.responseRequired = responseRequired;
	}

    public boolean isScore()
    {
        return score;
    }

    public void setScore(boolean score)
    {
        this.score = score;
    }

    public int getNumBreaks()
    {
        return numBreaks;
    }

    public void setNumBreaks(int numBreaks)
    {
        this.numBreaks = numBreaks;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * The title is always stored; the match is case-insensitive, so "speaking" or "Writing" also
     * removes the three review tools. Only a SPEAKING title affects getAttributeString.
     */
    public void setTitle(String title)
    {
        this.title = title;
       
        if (title != null &&
            (title.equalsIgnoreCase("SPEAKING") || title.equalsIgnoreCase("WRITING")))
        {
             removeTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
             removeTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
             removeTool(ToolbarButton.TOOL_DISPLAY_RATIONAL); 
        }
    }

    

    public boolean isDisableSectionExitMinTime() {
		return isDisableSectionExitMinTime;
	}

	public void setDisableSectionExitMinTime(boolean isDisableSectionExitMinTime) {
		this.isDisableSectionExitMinTime = isDisableSectionExitMinTime;
	}
    
    public boolean isViewTextSpecified() {
		return isViewTextSpecified;
	}

	public void setViewTextSpecified(boolean isViewTextSpecified) {
		this.isViewTextSpecified = isViewTextSpecified;
	}

    public String getIBISTestMeasureType()
    {
        return ibisTestMeasureType;
    }

    public void setIBISTestMeasureType(String ibisTestMeasureType)
    {
        this.ibisTestMeasureType = ibisTestMeasureType;
    }

	public boolean isVolIcon()
    {
        return volIcon;
    }

    public void setVolIcon(boolean volIcon)
    {
        this.volIcon = volIcon;
    }

	public int getEssEntryMode() {
		return essEntryMode;
	}

	public void setEssEntryMode(int essEntryMode) {
		this.essEntryMode = essEntryMode;
	}
	
	public int getRationaleReview() {
		return rationaleReview;
	}

	public void setRationaleReview(int rationaleReview) {
		this.rationaleReview = rationaleReview;
	}

	public String getRccParseRef() {
		return rccParseRef;
	}	

	public void setRccParseRef(String rccParseRef) {
		this.rccParseRef = rccParseRef;
	}
	
	public boolean isEssItems()
    {
        return essItems;
    }

    public void setEssItems(boolean essItems)
    {
        this.essItems = essItems;
    }
    
    public boolean isLargeData()
    {
        return largeData;
    }

    public void setLargeData(boolean largeData)
    {
        this.largeData = largeData;
    }
    
    public boolean isShowTOC() {
		return showTOC;
	}

	public void setShowTOC(boolean showTOC) {
		this.showTOC = showTOC;
	}

	public String getNonOpRef() {
		return nonOpRef;
	}
       
    public void setNonOpRef(String nonOpRef) {
		this.nonOpRef = nonOpRef;
	}
    
    public String getNonOpBlob() {
		return nonOpBlob;
	}

	public void setNonOpBlob(String nonOpBlob) {
		this.nonOpBlob = nonOpBlob;
	}
	
	public boolean isNonOpSet() {
		return nonOpSet;
	}

	public void setNonOpSet(boolean nonOpSet) {
		this.nonOpSet = nonOpSet;
	}

	public boolean isNonOpRandom() {
		return nonOpRandom;
	}
	
	public void setNonOpRandom(boolean nonOpRandom) {
		this.nonOpRandom = nonOpRandom;
	}
	
	public boolean isScrambleOperational() {
		return scrambleOperational;
	}

	public void setScrambleOperational(boolean scrambleOperational) {
		this.scrambleOperational = scrambleOperational;
	}
	
    public boolean isLastCMT() {
		return lastCMT;
	}

	public void setLastCMT(boolean lastCMT) {
		this.lastCMT = lastCMT;
	}
	
	public boolean isBaseCMT() {
		return baseCMT;
	}

	public void setBaseCMT(boolean baseCMT) {
		this.baseCMT = baseCMT;
	}
	
	public int getNumTestlets() {
		return numTestlets;
	}

	public void setNumTestlets(int numTestlets) {
		this.numTestlets = numTestlets;
	}
	
	public int getMaxFollowon() {
		return maxFollowon;
	}

	public void setMaxFollowon(int maxFollowon) {
		this.maxFollowon = maxFollowon;
	}
		
	// Section type codes: 0 linear, 1 adaptive, 2 essay, 3 CMT
	public boolean isLinear() {
        return getType() == 0;
    }
    
    public boolean isAdaptive() {
        return getType() == 1;
    }
    
    
    public boolean isCMT() {
        return getType() == 3;
    }
    
    public boolean isEssay() {
        return getType() == 2;
    }    
    
    /**
     * No setter exists; the instance created with the object is the one that is always returned.
     */
    public TimerParam getTimerParam() {
        return timerParam;
    }

    public boolean hasReviewParam()
    {
        return reviewParam != null;
    }
    
    /**
     * Creates and keeps a default ReviewParameter on first access; setReviewParam can replace it,
     * or reset it to null.
     */
    public ReviewParameter getReviewParam()
    {
        if (reviewParam == null)
            reviewParam = new ReviewParameter();
        
        return reviewParam;
    }
    
    public void setReviewParam(ReviewParameter param)
    {
        this.reviewParam = param;
    }
    
    public boolean isPlaybackDirBeforeSectionDir()
    {
        return playbackDirBeforeSectionDir;
    }
    
    public void setPlaybackDirBeforeSectionDir(boolean playbackDirBeforeSectionDir)
    {
        this.playbackDirBeforeSectionDir = playbackDirBeforeSectionDir;
    }
    
    public DirectionData getPlaybackDirection()
    {
        return playbackDirection;
    }
    
    public void setPlaybackDirection(DirectionData playbackDirection)
    {
        this.playbackDirection = playbackDirection;
    }
    
    public boolean isRecordDirBeforeSectionDir()
    {
        return recordDirBeforeSectionDir;
    }
    
    public void setRecordDirBeforeSectionDir(boolean recordDirBeforeSectionDir)
    {
        this.recordDirBeforeSectionDir = recordDirBeforeSectionDir;
    }
    
    public DirectionData getRecordDirection()
    {
        return recordDirection;
    }
    
    public void setRecordDirection(DirectionData recordDirection)
    {
        this.recordDirection = recordDirection;
    }
    
    public boolean isScrambleOperationalITB()
    {
        return scrambleOperationalITB;
    }

    public void setScrambleOperationalITB(boolean scrambleOperationalITB)
    {
        this.scrambleOperationalITB = scrambleOperationalITB;
    }
    
    public boolean isScrambleNonOperational()
    {
        return scrambleNonOperational;
    }

    public void setScrambleNonOperational(boolean scrambleNonOperational)
    {
        this.scrambleNonOperational = scrambleNonOperational;
    }
    
    public boolean isDeliveryNonOperationIBK() {
		return deliveryNonOperationIBK;
	}

	public void setDeliveryNonOperationIBK(boolean deliveryNonOperationIBK) {
		this.deliveryNonOperationIBK = deliveryNonOperationIBK;
	}
	
    public boolean isSendLastItemScoreLOFT()
    {
        return sendLastItemScoreLOFT;
    }

    public void setSendLastItemScoreLOFT(boolean sendLastItemScoreLOFT)
    {
        this.sendLastItemScoreLOFT = sendLastItemScoreLOFT;
    }
    
    public int getSectionType()
    {
        return sectionType;
    }

    // Keeps the lowest section type set so far
    public void setSectionType(int sectionType)
    {
        // Example: starting from -1, calls with 4, 2 and then 5 leave the value at 4, then 2, then
        // 2 again.
        if (this.sectionType == -1 || sectionType < this.sectionType)
        {
            this.sectionType = sectionType;
        }
    }
    
    public MoveStateItemPointer getMoveStateItemPointer() {
		return timeExpiredInst;
	}

	public void setMoveStateItemPointer(MoveStateItemPointer timeExpiredInst) {
		this.timeExpiredInst = timeExpiredInst;
	}

    /**
     * Plain holder of essay settings; SectionData creates exactly one per section and returns that
     * same instance from getEssaySectionData.
     */
    public static class EssaySectionData implements Serializable
    {
		private String libName;
        private String tutName;
        private boolean tutExit;
        private String poolID;
        private String selectionID;
        private boolean admTypeOverride;
        private boolean recordAll;

        public String getLibName()
        {
            return libName;
        }

        public void setLibName(String libName)
        {
            this.libName = libName;
        }

        public String getTutName()
        {
            return tutName;
        }

        public void setTutName(String tutName)
        {
            this.tutName = tutName;
        }

        public boolean isTutExit()
        {
            return tutExit;
        }

        public void setTutExit(boolean tutExit)
        {
            this.tutExit = tutExit;
        }

        public String getPoolID()
        {
            return poolID;
        }

        public void setPoolID(String poolID)
        {
            this.poolID = poolID;
        }

        public String getSelectionID()
        {
            return selectionID;
        }

        public void setSelectionID(String selectionID)
        {
            this.selectionID = selectionID;
        }

        public boolean isAdmTypeOverride()
        {
            return admTypeOverride;
        }

        public void setAdmTypeOverride(boolean admTypeOverride)
        {
            this.admTypeOverride = admTypeOverride;
        }

        public boolean isRecordAll()
        {
            return recordAll;
        }

        public void setRecordAll(boolean recordAll)
        {
            this.recordAll = recordAll;
        }
    }
    
    // Counts items, expanding item sets into their member items
    public int getItemCount()
	{
		// Example: a component list of [item, item set with 3 items, item] gives 1 + 3 + 1 = 5. A
		// null list gives 0.
		int count = 0;
		CompDataBase[] dataList = super.getCompList();
		if (dataList != null)
		{
			for (CompDataBase data: dataList)
			{
				if (data instanceof ItemSetData)
				{
					count += ((ItemSetData)data).getCompList().length;
				}
				else
				{
					count++;
				}
			}
		}
		return count;
	}
	
	// Distinct parent ITB ids of all items in the section, or null if there are none
	public String[] getAllITB()
	{
		// The map acts as a set keyed and valued by the same parent id, so repeats collapse. For
		// example, items under A, A and B give two ids. The array follows HashMap order, not
		// section order.
		HashMap<String, String> itbList = new HashMap<String, String>();
		CompDataBase[] dataList = super.getCompList();
		if (dataList != null)
		{
			for (CompDataBase compData: dataList)
			{				
				if (compData instanceof ItemSetData)
				{
					ItemSetData itemSetData = (ItemSetData)compData;
					CompDataBase[] itemList = itemSetData.getCompList();
					for (CompDataBase item: itemList)
					{
					    itbList.put(item.getParentCompId(), item.getParentCompId());
					}	
				}
				else
				{
				    itbList.put(compData.getParentCompId(), compData.getParentCompId());
				}
			}
		}
		
		String[] itbs = null;
		if (itbList.size() > 0)
		{
		    itbs = new String[itbList.size()];
		    itbList.values().toArray(itbs);
		}
		
		return itbs;
	}
	
    public ArrayList<BreakEmbeddedData> getBedList() {
		return bedList;
	}

	public void setBedList(ArrayList<BreakEmbeddedData> bedList) {
		this.bedList = bedList;
	}

	/**
	 * True only when nonOpRef is set and at least one of the start position or the start range
	 * minimum is nonzero. For example, a start position of 0 with a range minimum of 5 gives true.
	 */
	public boolean isPretestSpiraling()
	{
		return nonOpRef != null && (nonOpDisData.getDeliveryStartPos() != 0 || nonOpDisData.getStartPosRangeMin() != 0);
	}
	
	// Items under the given ITB whose edit code is 3 or -89
	public ItemData[] getNotSeenCompId(String itbId)
	{
		// Edit codes are compared as the strings "3" and "-89", and items with a null edit code
		// are skipped. Every item checked under the ITB is cast to ResultIF, and its result is
		// cast to ItemResultData.
		ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
        
        CompDataBase[] dataList = super.getCompList();
        if (dataList != null)
        {
            for (CompDataBase compData: dataList)
            {               
                if (compData instanceof ItemSetData)
                {
                    ItemSetData itemSetData = (ItemSetData)compData;
                    CompDataBase[] itemList = itemSetData.getCompList();
                    for (CompDataBase item: itemList)
                    {
                        if (item.getParentCompId().equals(itbId))
                        {
                            ItemResultData result = (ItemResultData) ((ResultIF)item).getResultData();
                             if(result.getEditCode() != null && (result.getEditCode().equals(String.valueOf(3)) || result.getEditCode().equals(String.valueOf(-89)))) {
                               compList.add(item);
                             }
                           
                        }
                    }   
                }
                else
                {
                    if (compData.getParentCompId().equals(itbId))
                    {
                        ItemResultData result = (ItemResultData) ((ResultIF)compData).getResultData();
                        if(result.getEditCode() != null && (result.getEditCode().equals(String.valueOf(3)) || result.getEditCode().equals(String.valueOf(-89)))) {
                          compList.add(compData);
                        }

                    }
                }
            }
        }
        
        // Unlike getAllITB, this returns an empty array rather than null when nothing matches.
        ItemData[] comps = new ItemData[compList.size()];
        compList.toArray(comps);
        
        return comps;
	}	
    
    // Appends WRITING or SPEAKING to the base attribute string, separated by "|"
    public String getAttributeString()
    {
        // essItems takes precedence over the title. A base of "A" with essItems gives "A|WRITING",
        // and an empty base with a SPEAKING title gives "SPEAKING". A WRITING title without
        // essItems adds nothing.
        String s = super.getAttributeString();
        
        if (essItems)
        {
        	if (!s.equals(""))
            {
            	s += "|";
            }
            s += "WRITING";
        }	
        else if (title != null && title.equalsIgnoreCase("SPEAKING")) 
        {
        	if (!s.equals(""))
            {
            	s += "|";
            }
        	s += "SPEAKING";
        }
        return s;
    }
    
    /**
     * Equality needs the same test id and the same component id; any other fields are ignored.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof SectionData))){
            return false;
        }
        SectionData sectionData = (SectionData)obj;
        return testCompId.equals(sectionData.getTestCompId()) && getCompId().equals(sectionData.getCompId());
    }
    
}
