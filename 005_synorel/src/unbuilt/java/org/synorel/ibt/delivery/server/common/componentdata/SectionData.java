/*
 * Holds the settings and runtime state of one test section: the ids of its session, test set and
 * test, its result record, direction screens, message and help overrides, non-operational, essay
 * and review settings. The constructor fills in the controller class name and the selection
 * algorithm name that the base class keeps. A few setters do more than store a value: setCompId
 * and setTitle can remove the two answer-viewing toolbar tools, and setSectionType only ever
 * lowers the stored value. The help-suppress and review objects are created on first get, and the
 * matching has methods report whether that has happened. The counting and lookup helpers walk the
 * base component list and open each ItemSetData one level deep to reach its children.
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

/**
 * Companion class for Java component Section
 */  
public class SectionData extends SectionDataBase 
	implements DirectionIF, HelpExtensionIF, MessageIF, ResultIF,
					ReviewIF 
{
	/**
	 * Used only by setResultData, which logs the component id before rejecting a result of the
	 * wrong type.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SectionData.class);

	private static final long serialVersionUID = 3829681267644960287L;

	/**
	 * These ids are plain values with no checks; testCompId must be set before equals is called on
	 * this object.
	 */
	private String sessionCompId;
	private String testSetCompId;
	private String testCompId;
	/**
	 * Only setResultData writes this field, and it accepts nothing but a SectionResultData, so
	 * getResultData returns either null or that type.
	 */
	private SectionResultData sectionResultData;
	
	/**
	 * The three sub-objects below are built eagerly and have no setters here, so their getters
	 * never return null and callers change them in place; isPretestSpiraling reads nonOpDisData.
	 */
	private EssaySectionData essSecData = new EssaySectionData();
	private SectionNonOpDiscreteData nonOpDisData= new SectionNonOpDiscreteData();
	private SectionNonOpSetData nonOpSetData = new SectionNonOpSetData();

	private String adaptiveAlgName;
	/**
	 * Null means the section has no direction; hasDirection tests exactly that.
	 */
	private DirectionData directionData;
    private boolean playbackDirBeforeSectionDir;
	private DirectionData playbackDirection;
	private boolean recordDirBeforeSectionDir;
	private DirectionData recordDirection;
	private TimerParam timerParam = new TimerParam();
	private boolean explicitPrompting;
	private int itemDisp;
	private String opCompId;
	private int type;
	/**
	 * -1 marks "not yet set"; setSectionType treats it as a value that any first call replaces.
	 */
	private int sectionType = -1;//set section pre and post test type

	/**
	 * The three list setters store the caller's list itself, not a copy, so later add calls also
	 * append to that caller's list.
	 */
	private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();
	private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();
	private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
	/**
	 * Stays null until getHelpSuppress first creates it.
	 */
	private HelpSuppressedData helpSuppress;
	private boolean responseRequired;
	private boolean score;
	private int numBreaks;
	private String title;
	private boolean isDisableSectionExitMinTime;
	private boolean isViewTextSpecified;

	private boolean volIcon;

	private int essEntryMode;
	private int rationaleReview;
	private String rccParseRef;
	private boolean essItems;
	private boolean largeData;
	private boolean showTOC;

	//NonOperational section attributes
	private String nonOpRef;
	private String nonOpBlob;
	private boolean nonOpRandom;
	private boolean scrambleOperational;
	private boolean nonOpSet;

    //	CMT Fields
    private boolean lastCMT;
    private boolean baseCMT;
    private int numTestlets;
    private int maxFollowon;	

    //review parameter overridden per section
	private ReviewParameter reviewParam;

    private boolean scrambleOperationalITB;
    private boolean scrambleNonOperational;
    private boolean deliveryNonOperationIBK;

    private boolean sendLastItemScoreLOFT;

	/**
	 * Exposed through the get and set MoveStateItemPointer methods, not under its own field name.
	 */
	private MoveStateItemPointer timeExpiredInst;
	private ArrayList<BreakEmbeddedData> bedList;

	/**
	 * Every new section starts with these class names in the base; a caller can change them later
	 * through the base setters.
	 */
	public SectionData() 
    {
    	super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Section");
		super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionLinear");
    }

	public void setCompId(String compId)
	{
	    // The base stores the id first, so the type check below reads the new id.
	    super.setCompId(compId);
	    
	    // component type 109: no answer viewing tools
	    if (ServerUtility.getCompType(compId) == 109) {
	        removeTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
	        removeTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
	    }
	}
	
	public String getSessionCompId() 
    {	
		return sessionCompId;
    }
	
	public void setSessionCompId(String sessionCompId) {
		this.sessionCompId = sessionCompId;
	}

	
	public String getTestSetCompId() 
    {	
		return testSetCompId;
    }
	
	public void setTestSetCompId(String testSetCompId) {
		this.testSetCompId = testSetCompId;
	}
	
	
	public String getTestCompId() 
    {	
		return testCompId;
    }
	
	
	public void setTestCompId(String testCompId) {
		this.testCompId = testCompId;
	}

	/**
	 * Returns null until setResultData has been called.
	 */
	public ResultDataBase getResultData() {
		return sectionResultData;
	}


	/**
	 * A null argument also fails the instanceof test, so null is rejected too; on failure the
	 * stored result is left as it was and CandidateProcessException is thrown.
	 */
	public void setResultData(ResultDataBase resultData) {
		if (!(resultData instanceof SectionResultData)) {
		    String msg = "SectionData.setResultData(): result "
		        + "isn't the type of SectionResultData";
		    LOGGER.info("{} - result isn't the type of SectionResultData", getCompId());
			throw new CandidateProcessException(msg);
		}
		
		this.sectionResultData = (SectionResultData)resultData;		
	}


	public EssaySectionData getEssaySectionData() 
    {	
		return essSecData;
    }
	
	public SectionNonOpDiscreteData getNonOperationDisData() {
        return nonOpDisData;
    }

    public SectionNonOpSetData getNonOperationSetData() {
        return nonOpSetData;
    }

    public String getAdaptiveAlgName() {
		return adaptiveAlgName;
	}


	public void setAdaptiveAlgName(String algName) {
		this.adaptiveAlgName = algName;
	}

    
	public boolean hasDirection() {
        return directionData != null;        
    }
    
    
    /**
     * Each call copies the section's current package id onto the direction, so the direction
     * matches the section even if the package id changed after setDirection; with no direction it
     * returns null and copies nothing.
     */
    public DirectionData getDirection() {
    	if(this.directionData != null)
    	{
    		this.directionData.setPkgId(super.getPkgId());
    	}
        return directionData;        
    }    


	public void setDirection(DirectionData direction) {
		this.directionData = direction;
	}


	public boolean isExplicitPrompting() {
		return explicitPrompting;
	}

	public void setExplicitPrompting(boolean prompting) {
		this.explicitPrompting = prompting;
	}




	public int getItemDisp() {
		return itemDisp;
	}


	/**
	 * Set the item display batch size.
	 * @param i int size
	 */
	public void setItemDisp(int i) {
		this.itemDisp = i;
	}


	public String getOperationalCompId() {
		return opCompId;
	}


	public void setOperationalCompId(String compId) {
		this.opCompId = compId;
	}

	/**
	 * isLinear, isAdaptive, isEssay and isCMT test this code against 0, 1, 2 and 3; any other
	 * value makes all four return false.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean hasMessageOverride() {
		return messageList.size() > 0;
	}

	/**
	 * Returns null rather than an empty array when there are no overrides; otherwise returns a new
	 * array in insertion order, for example two adds give a length-2 array with the first add at
	 * index 0.
	 */
	public MessageCacheData[] getMessageOverride() {
		MessageCacheData[] mcdArray = null;
		if(messageList.size() > 0){
			mcdArray = new MessageCacheData[messageList.size()];
			messageList.toArray(mcdArray);
		}
		return mcdArray;
	}
	
	public void addMessageOverride(MessageCacheData mcd) {
		messageList.add(mcd);
	}
	
	public void setMessageOverride(ArrayList<MessageCacheData> messageOverride) {
	    this.messageList = messageOverride;
	}

	public boolean hasHelpOverride() {
		return helpOverrideList.size() > 0;
	}

	/**
	 * Same contract as getMessageOverride: null when empty, otherwise an array in insertion order.
	 */
	public HelpLookupData[] getHelpOverride() {
		HelpLookupData[] override = null;
		if(helpOverrideList.size() > 0){
			override = new HelpLookupData[helpOverrideList.size()];
			helpOverrideList.toArray(override);
		}
		return override;
	}
	
	public void addHelpOverride(HelpLookupData hld) {
		helpOverrideList.add(hld);
	}
	
	/**
	 * Sets the list of overridde HelpLookupData.
	 * @param override List of HelpLookupData objects.
	 */
	public void setHelpOverride(ArrayList<HelpLookupData> override){
		helpOverrideList = override;
	}
	
	public boolean hasHelpScreen() {
		return helpScreenList.size() > 0;
	}

	/**
	 * Same contract as getMessageOverride: null when empty, otherwise an array in insertion order.
	 */
	public HelpScreenData[] getHelpScreen() {
		HelpScreenData[] hsArray = null;
		if(helpScreenList.size() > 0){
			hsArray = new HelpScreenData[helpScreenList.size()];
			helpScreenList.toArray(hsArray);
		}
		return hsArray;
	}
	
	public void addHelpScreen(HelpScreenData hsd) {
		helpScreenList.add(hsd);
	}	
	public void setHelpScreen(ArrayList<HelpScreenData> screenData){
		helpScreenList = screenData;
	}


	public boolean hasHelpSuppress() {
		return helpSuppress != null;
	}

	/**
	 * Creating the object here means that after the first call hasHelpSuppress returns true, even
	 * if the caller only meant to read it.
	 */
	public HelpSuppressedData getHelpSuppress() {
		if(this.helpSuppress == null){
			helpSuppress = new HelpSuppressedData();
		}
		return this.helpSuppress;
	}
	
	
	public boolean isResponseRequired() {
        return this.responseRequired;
    }
    
    public void setResponseRequired(boolean value) {
    	responseRequired = value;
    }


	public boolean isScore() {
		return score;
	}


	public void setScore(boolean score) {
		this.score = score;
	}


	public int getNumBreaks() {
		return numBreaks;
	}


	public void setNumBreaks(int numBreaks) {
		this.numBreaks = numBreaks;
	}


	public String getTitle() {
		return title;
	}


	/**
	 * The title test ignores case, so "Speaking" also removes the tools; the same test in
	 * getAttributeString adds the SPEAKING attribute.
	 */
	public void setTitle(String title) {
		this.title = title;
		//For speaking-only test, the View My Answer and
		//View Correct Answer tools are removed.
		if (title != null && title.equalsIgnoreCase("SPEAKING")) {
		    removeTool(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
		    removeTool(ToolbarButton.TOOL_VIEW_MY_ANSWER);
		}
	}

	/**
	 * Indicates whether the section has a minimum timing enforced. When the
	 * section defines a minimum timing, the exit button will be disabled until
	 * the minimum timing is exceeded.
	 *
	 * @return true if the section forces a minimum timing, false otherwise
	 */
	public boolean isDisableSectionExitMinTime() {
		return isDisableSectionExitMinTime;
	}

	/**
	 * Sets a value indicating whether the section has a minimum timing enforced.
	 *
	 * @param isDisableSectionExitMinTime true if the section forces a minimum
	 * timing, false otherwise
	 */
	public void setDisableSectionExitMinTime(boolean isDisableSectionExitMinTime) {
		this.isDisableSectionExitMinTime = isDisableSectionExitMinTime;
	}

	public boolean isViewTextSpecified() {
		return isViewTextSpecified;
	}

	public void setViewTextSpecified(boolean isViewTextSpecified) {
		this.isViewTextSpecified = isViewTextSpecified;
	}


	public boolean isVolIcon() {
        return volIcon;
    }

    public void setVolIcon(boolean volIcon) {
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

	public boolean isEssItems() {
		return essItems;
	}

	public void setEssItems(boolean essItems) {
		this.essItems = essItems;
	}

	public boolean isLargeData() {
		return largeData;
	}

	public void setLargeData(boolean largeData) {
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
    
    /**
     * Determines the section type. If it is Linear, then return true
     * @return boolean
     */
    public boolean isLinear() {
        return getType() == 0;
    }
    
    /**
     * Determines the section type. If it is Adaptive, then return true
     * @return boolean
     */
    public boolean isAdaptive() {
        return getType() == 1;
    }
    
    /**
     * Determines the section type. If it is CMT, then return true
     * @return boolean
     */
    public boolean isCMT() {
        return getType() == 3;
    }
    
    /**
     * Determines the section type. If it is Essay, then return true
     * @return boolean
     */
    public boolean isEssay() {
        return getType() == 2;
    }

    
	public TimerParam getTimerParam() {
		return timerParam;
	}


    public boolean hasReviewParam() {
        return reviewParam != null;
    }
    
    /**
     * Like getHelpSuppress, this creates a default ReviewParameter on first use, after which
     * hasReviewParam returns true.
     */
    public ReviewParameter getReviewParam() {
    	if(reviewParam == null){
    		reviewParam = new ReviewParameter();
    	}
        return reviewParam;
    }

    public void setReviewParam(ReviewParameter param) {
        reviewParam = param;
    }


	public boolean isPlaybackDirBeforeSectionDir() {
		return playbackDirBeforeSectionDir;
	}


	public void setPlaybackDirBeforeSectionDir(boolean playbackDirBeforeSectionDir) {
		this.playbackDirBeforeSectionDir = playbackDirBeforeSectionDir;
	}


	public DirectionData getPlaybackDirection() {
		return playbackDirection;
	}


	public void setPlaybackDirection(DirectionData playbackDirection) {
		this.playbackDirection = playbackDirection;
	}

	public boolean isRecordDirBeforeSectionDir() {
		return recordDirBeforeSectionDir;
	}


	public void setRecordDirBeforeSectionDir(boolean recordDirBeforeSectionDir) {
		this.recordDirBeforeSectionDir = recordDirBeforeSectionDir;
	}


	public DirectionData getRecordDirection() {
		return recordDirection;
	}


	public void setRecordDirection(DirectionData recordDirection) {
		this.recordDirection = recordDirection;
	}

    public boolean isScrambleOperationalITB() {
        return scrambleOperationalITB;
    }

    public void setScrambleOperationalITB(boolean scrambleOperationalITB) {
        this.scrambleOperationalITB = scrambleOperationalITB;
    }

    public boolean isScrambleNonOperational() {
        return scrambleNonOperational;
    }

    public void setScrambleNonOperational(boolean scrambleNonOperational) {
        this.scrambleNonOperational = scrambleNonOperational;
    }

    public boolean isDeliveryNonOperationIBK() {
        return deliveryNonOperationIBK;
    }

    public void setDeliveryNonOperationIBK(boolean deliveryNonOperationIBK) {
        this.deliveryNonOperationIBK = deliveryNonOperationIBK;
    }

    public boolean isSendLastItemScoreLOFT() {
        return sendLastItemScoreLOFT;
    }

    public void setSendLastItemScoreLOFT(boolean sendLastItemScoreLOFT) {
        this.sendLastItemScoreLOFT = sendLastItemScoreLOFT;
    }

    public int getSectionType() {
		return sectionType;
	}

	/**
	 * Keeps the smallest value it has been given, so once lowered the type cannot be raised again
	 * through this setter.
	 */
	public void setSectionType(int sectionType) {
		// Example: starting from -1, calls with 2, then 1, then 3 leave 2, then 1, then 1.
		if(this.sectionType == -1 || sectionType < this.sectionType){
			this.sectionType = sectionType;
		}
	}

	public MoveStateItemPointer getMoveStateItemPointer() {
        return timeExpiredInst;
    }

    public void setMoveStateItemPointer(MoveStateItemPointer inst) {
        timeExpiredInst = inst;
    }
    
	/**
	 * A plain serializable holder for the essay settings of the section, reached through
	 * getEssaySectionData and changed in place.
	 */
	public static class EssaySectionData implements Serializable {

		private String libName;
		private String tutName;
		private boolean tutExit;
		private String poolID;
		private String selectionID;
		private boolean admTypeOverride;
		private boolean recordAll;

		public String getLibName() {
			return libName;
		}

		public void setLibName(String libName) {
			this.libName = libName;
		}

		public String getTutName() {
			return tutName;
		}

		public void setTutName(String tutName) {
			this.tutName = tutName;
		}

		public boolean isTutExit() {
			return tutExit;
		}

		public void setTutExit(boolean tutExit) {
			this.tutExit = tutExit;
		}

		public String getPoolID() {
			return poolID;
		}

		public void setPoolID(String poolID) {
			this.poolID = poolID;
		}

		public String getSelectionID() {
			return selectionID;
		}

		public void setSelectionID(String selectionID) {
			this.selectionID = selectionID;
		}

		public boolean isAdmTypeOverride() {
			return admTypeOverride;
		}

		public void setAdmTypeOverride(boolean admTypeOverride) {
			this.admTypeOverride = admTypeOverride;
		}

		public boolean isRecordAll() {
			return recordAll;
		}

		public void setRecordAll(boolean recordAll) {
			this.recordAll = recordAll;
		}

	}
	
	/**
	 * Number of ITB in a section
	 * @return
	 */
	public int getItemCount(){
		// An ItemSetData adds the number of its children, and any other component adds 1; a null
		// list gives 0. Example: a list of item, set of 3, item gives 1 + 3 + 1 = 5. Each set's
		// own child list must not be null.
		int count=0;
		CompDataBase[] db=super.getCompList();
		if(db!=null){
			for(CompDataBase cdb:db){
				if(cdb instanceof ItemSetData)
					count+=((ItemSetData)cdb).getCompList().length;
				else
					count+=1;
			}
		}
		return count;
	}

	/**
	 * ITB in a section
	 * @return
	 */
	public String[] getAllITB(){
		// Gathers the distinct parent component ids of the leaf components, opening sets one level
		// deep; the map keys remove duplicates, so two items under A and one under B give {A, B}.
		// The order of the returned array follows the HashMap and is not fixed.
		HashMap<String,String> map=new HashMap<String,String>();
		CompDataBase[] db=super.getCompList();
		if(db!=null){
			for(CompDataBase cdb:db){
				if(cdb instanceof ItemSetData){
					CompDataBase[] itb=((ItemSetData)cdb).getCompList();
					for(CompDataBase it:itb){
						map.put(it.getParentCompId(),it.getParentCompId());
					}
				}
				else
					map.put(cdb.getParentCompId(),cdb.getParentCompId());
			}
		}
		String [] arr=null;
		// Returns null rather than an empty array when nothing was found.
		if(map.size()>0){
			arr=new String[map.size()];
			map.values().toArray(arr);
		}
		return arr;
	}
	
	public ArrayList<BreakEmbeddedData> getBedList() {
		return bedList;
	}

	public void setBedList(ArrayList<BreakEmbeddedData> bedList) {
		this.bedList = bedList;
	}

	/**
	 * Checks if a non Operational section is Spiraled,returns true if it is
	 * spiraled
	 * 
	 * @return
	 */

	public boolean isPretestSpiraling() {
		// Only a section with a non-operational reference can count as spiraled, and then only if
		// the discrete data has a non-zero delivery start position or a non-zero minimum of the
		// start range.
		if (nonOpRef != null) {
			if ((nonOpDisData.getDeliveryStartPos() != 0)
					|| (nonOpDisData.getStartPosRangeMin() != 0))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Get all the ItemData components in this section with editcode other than seen
	 * then return itemdata[] in that order
	 * @param sectionCompId
	 * @return
	 */
	public ItemData[] getNotSeenCompId(String sectionCompId){
		// Collects, in list order, the leaf components whose parent id equals sectionCompId and
		// whose result edit code is the string "3" or "-89"; sets are opened one level deep, as in
		// getItemCount. Each matching component must implement ResultIF with a non-null
		// ItemResultData and must be an ItemData, otherwise a cast or the array copy throws.
		// sectionCompId itself may be null, because equals is called on the component's parent id.
		ArrayList<CompDataBase> iDataList=new ArrayList<CompDataBase>();
		CompDataBase[] db=super.getCompList();
		if(db!=null){
			for(CompDataBase cdb:db){
				if(cdb instanceof ItemSetData){
					CompDataBase[] itb=((ItemSetData)cdb).getCompList();
					for(CompDataBase it:itb){
						if(it.getParentCompId().equals(sectionCompId)){
							ResultDataBase item_result = ((ResultIF)it).getResultData();
							ItemResultData iResult = (ItemResultData)item_result;
							//if editcode=3 or -89
			                if (iResult.getEditCode() != null && 
			                		(iResult.getEditCode().equals(String.valueOf(3)) ||
			                				iResult.getEditCode().equals(String.valueOf(-89)))) {
			                	iDataList.add(it);
			                }
						}
					}
				}
				else{
					if(cdb.getParentCompId().equals(sectionCompId)){
						ResultDataBase item_result = ((ResultIF)cdb).getResultData();
						ItemResultData iResult = (ItemResultData)item_result;
						//if editcode=3 or -89
		                if (iResult.getEditCode() != null && (iResult.getEditCode().equals(String.valueOf(3)) ||
		                		iResult.getEditCode().equals(String.valueOf(-89)))) {
		                	iDataList.add(cdb);
		                }	
					}
				}
			}
		}
		// Unlike getAllITB and the override getters, this returns an empty array, not null, when
		// nothing matches.
		ItemData [] idata=new ItemData[iDataList.size()];
		iDataList.toArray(idata);		
		return idata;
	}
	
		//if section is speaking, then set the attribute as SPEAKING;
		//essay sections get WRITING
		public String getAttributeString() {
		    // Appends a tag to the base attribute string, with "|" only when the base string is
		    // not empty: with essay items, "A" becomes "A|WRITING"; otherwise a title of
		    // "speaking" turns "" into "SPEAKING". Essay items take priority, so a section never
		    // gets both tags here. The base value must not be null.
		    String attributeString = super.getAttributeString();

			if (essItems) {
				if (!attributeString.equals("")) {
					attributeString += "|";
				}

				attributeString += "WRITING";
			} else if (title != null && title.equalsIgnoreCase("SPEAKING")) {
			    if (!attributeString.equals("")) {
                    attributeString += "|";
                }
			    
			    attributeString += "SPEAKING";
			}
			
			return attributeString;
		}
		
	/** This method is used to compare the object with another
	 * object
	 * @param obj the object to be compared to
	 * @return boolean true if obj is equal 
	 * and false otherwise
	 */
	public boolean equals(Object obj)
	{
		// Two sections are equal when both the test id and the component id match; all other
		// fields are ignored.
		if(obj == null || !(obj instanceof SectionData))
		{
			return false;
		}
		SectionData another = (SectionData)obj;
	    // Calls equals on this object's own testCompId and compId, so both must be non-null here,
	    // while the other object's ids may be null.
	    return this.testCompId.equals(another.getTestCompId())
	      && this.getCompId().equals(another.getCompId());		 
	}
	
	

}
