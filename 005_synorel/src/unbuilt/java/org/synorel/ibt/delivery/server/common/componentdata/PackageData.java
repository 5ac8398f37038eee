/*
 * Holds the settings for one package node: a title, flags, image and button references, and three
 * override lists for messages, help lookups and help screens. The lists are filled by add calls or
 * replaced whole by setters, and read back as arrays. Its child component list, kept by the base
 * class, is searched for SessionData entries by position or by session id. removeUnusedTestData
 * walks three levels down that tree to trim each test set. The review parameter is created on
 * first read, and the prebuilt-object flag can only move from true to false.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;

public class PackageData extends NodeCompDataBase implements
		HelpExtensionIF, HelpIF, MessageIF, ReviewIF {
	private static final long serialVersionUID = 5605299295403122629L;
	private String title;
	/**
	 * Override lists start empty, not null; each has* method checks the list's size and each get*
	 * method converts the list to an array.
	 */
	private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();
	private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();
	private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
	private boolean isRestart;
	private String testFunctionCode;
	private boolean isXMLPackage;
	private String skmUnitCode;
	private String pinVersionCode;
	private ReviewParameter reviewParam;
	private String etsLogoImageId;
    private ButtonAttributes adaBreakButton;
    private ButtonAttributes adaOptionButton;
    private String volumeSliderImagerId;
    private String volumeSliderKnobImagerId;
    private ButtonAttributes zoomLevelUpButton;
    private ButtonAttributes zoomLevelDownButton;
    /**
     * Starts true; setPrebuiltObjectGeneratable only ever lets it be cleared.
     */
    private boolean isPrebuiltObjectGeneratable = true;
	private String buttonTextCompId;
	private boolean isIntendedMajor;
	private boolean isAttendedInstitution;
	private boolean isDestinationInstitution;
	private boolean isMultiplePackage;

    /**
     * Passes fully qualified class names for a controller component and a selection algorithm to
     * the base-class setters, so every new instance carries them from construction.
     */
    public PackageData(){
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Package");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

    public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean hasMessageOverride() {
		return messageList.size()>0;
	}
	/**
	 * Returns null rather than an empty array when nothing was added, so callers check
	 * hasMessageOverride first; otherwise it returns a new array in insertion order.
	 */
	public MessageCacheData[] getMessageOverride() {
		MessageCacheData[] datas = null;
		if(messageList.size()>0){
			datas = new MessageCacheData[messageList.size()];
			messageList.toArray(datas);
		}
		return datas;
	}
	public void addMessageOverride(MessageCacheData data) {
		messageList.add(data);
	}
	/**
	 * Stores the given list itself, not a copy, so later addMessageOverride calls also grow the
	 * caller's list.
	 */
	public void setMessageOverride(ArrayList<MessageCacheData> messageList){
		this.messageList=messageList;
	}
	public boolean hasHelpOverride() {
		return helpOverrideList.size()>0;
	}
	/**
	 * Same null-when-empty contract as getMessageOverride.
	 */
	public HelpLookupData[] getHelpOverride() {
		HelpLookupData[] datas = null;
		if(helpOverrideList.size()>0){
			datas = new HelpLookupData[helpOverrideList.size()];
			helpOverrideList.toArray(datas);
		}
		return datas;
	}
	public void addHelpOverride(HelpLookupData data) {
		helpOverrideList.add(data);
	}
	/**
	 * Keeps the caller's list as given, as setMessageOverride does.
	 */
	public void setHelpOverride(ArrayList<HelpLookupData> helpOverrideList){
		this.helpOverrideList = helpOverrideList;
	}
	/**
	 * A package never reports help suppression: hasHelpSuppress is always false and
	 * getHelpSuppress always returns null.
	 */
	public boolean hasHelpSuppress() {
		return false;
	}
	public HelpSuppressedData getHelpSuppress() {
		return null;
	}
	public boolean hasHelpScreen() {
		return helpScreenList.size()>0;
	}
	public HelpScreenData[] getHelpScreen() {
		HelpScreenData[] datas = null;
		if(helpScreenList.size()>0){
			datas = new HelpScreenData[helpScreenList.size()];
			helpScreenList.toArray(datas);
		}
		return datas;
	}
	public void addHelpScreen(HelpScreenData data) {
		helpScreenList.add(data);
	}
	/**
	 * Keeps the caller's list as given, so addHelpScreen appends to that same list.
	 */
	public void setHelpScreen(ArrayList<HelpScreenData> helpScreenList){
		this.helpScreenList = helpScreenList;
	}
	public boolean isRestart() {
		return isRestart;
	}
	public void setRestart(boolean isRestart) {
		this.isRestart = isRestart;
	}
	/**
	 * Becomes true once getReviewParam has run, or setReviewParam has stored a non-null value,
	 * because the getter creates the object on first use.
	 */
	public boolean hasReviewParam() {
		return reviewParam!=null;
	}
	/**
	 * Creates and keeps a default ReviewParameter when none is set, so it never returns null, and
	 * calling it turns hasReviewParam true.
	 */
	public ReviewParameter getReviewParam() {
		if(reviewParam==null){
			reviewParam = new ReviewParameter();
		}
		return reviewParam;
	}
	public void setReviewParam(ReviewParameter reviewParam) {
		this.reviewParam=reviewParam;
	}
	public String getTestFunctionCode() {
		return testFunctionCode;
	}
	public void setTestFunctionCode(String testFunctionCode) {
		this.testFunctionCode = testFunctionCode;
	}
	public boolean isXMLPackage() {
		return isXMLPackage;
	}
	public void setXMLPackage(boolean isXMLPackage) {
		this.isXMLPackage = isXMLPackage;
	}
	public String getSkmUnitCode() {
		return skmUnitCode;
	}
	public void setSkmUnitCode(String skmUnitCode) {
		this.skmUnitCode = skmUnitCode;
	}
	public String getPinVersionCode() {
		return pinVersionCode;
	}
	public void setPinVersionCode(String pinVersionCode) {
		this.pinVersionCode = pinVersionCode;
	}
	public String getEtsLogoImageId() {
		return etsLogoImageId;
	}
	public void setEtsLogoImageId(String etsLogoImageId) {
		this.etsLogoImageId = etsLogoImageId;
	}
    public ButtonAttributes getAdaBreakButton() {
        return adaBreakButton;
    }
    public void setAdaBreakButton(ButtonAttributes adaBreakButton) {
        this.adaBreakButton = adaBreakButton;
    }
    public ButtonAttributes getAdaOptionButton() {
        return adaOptionButton;
    }
    public void setAdaOptionButton(ButtonAttributes adaOptionButton) {
        this.adaOptionButton = adaOptionButton;
    }
    public String getVolumeSliderImagerId() {
        return volumeSliderImagerId;
    }
    public void setVolumeSliderImagerId(String volumeSliderImagerId) {
        this.volumeSliderImagerId = volumeSliderImagerId;
    }
    public String getVolumeSliderKnobImagerId() {
        return volumeSliderKnobImagerId;
    }
    public void setVolumeSliderKnobImagerId(String volumeSliderKnobImagerId) {
        this.volumeSliderKnobImagerId = volumeSliderKnobImagerId;
    }
    public ButtonAttributes getZoomLevelUpButton() {
        return zoomLevelUpButton;
    }
    public void setZoomLevelUpButton(ButtonAttributes zoomLevelUpButton) {
        this.zoomLevelUpButton = zoomLevelUpButton;
    }
    public ButtonAttributes getZoomLevelDownButton() {
        return zoomLevelDownButton;
    }
    public void setZoomLevelDownButton(ButtonAttributes zoomLevelDownButton) {
        this.zoomLevelDownButton = zoomLevelDownButton;
    }
    public String getButtonTextCompId() {
        return buttonTextCompId;
    }
    public void setButtonTextCompId(String buttonTextCompId) {
        this.buttonTextCompId = buttonTextCompId;
    }
    public boolean isIntendedMajor() {
        return isIntendedMajor;
    }
    public void setIntendedMajor(boolean isIntendedMajor) {
        this.isIntendedMajor = isIntendedMajor;
    }
    public boolean isAttendedInstitution() {
        return isAttendedInstitution;
    }
    public void setAttendedInstitution(boolean isAttendedInstitution) {
        this.isAttendedInstitution = isAttendedInstitution;
    }
    public boolean isDestinationInstitution() {
        return isDestinationInstitution;
    }
    public void setDestinationInstitution(boolean isDestinationInstitution) {
        this.isDestinationInstitution = isDestinationInstitution;
    }
    public boolean isMultiplePackage() {
        return isMultiplePackage;
    }
    public void setMultiplePackage(boolean isMultiplePackage) {
        this.isMultiplePackage = isMultiplePackage;
    }
    /**
     * Returns the first SessionData in child order and skips other component kinds; returns null
     * when the child list is null or holds no session.
     */
    public SessionData getFirstSessionData(){
        CompDataBase[] compList = getCompList();
        if(compList!=null){
        	for(CompDataBase comp:compList){
        		if(comp instanceof SessionData){
        			return (SessionData)comp;
        		}
        	}
        }
        return null;
    }
	/**
	 * Finds the first SessionData whose id equals sessionId and returns the child right after it.
	 * For example, with children [S1, S2, S3], "S2" gives S3, while "S3" gives null because it is
	 * last; an unknown id also gives null.
	 */
	public SessionData getNextSessionData(String sessionId){
        CompDataBase[] compList = getCompList();
        if(compList!=null){
        	for(int i=0;i<compList.length;i++){
        		if(compList[i] instanceof SessionData){
        			if(((SessionData)compList[i]).getSessionId().equals(sessionId)){
        				// This bound check keeps i+1 inside the array when the match is the last
        				// child.
        				if(i<compList.length-1){
        					return (SessionData)compList[i+1];
        				}else{
        					return null;
        				}
        			}
        		}
        	}
        }
        return null;
    }
    /**
     * Linear search by id that returns the first matching session, or null when there is no match
     * or no child list.
     */
    public SessionData getSessionData(String sessionId){
        CompDataBase[] compList = getCompList();
        if(compList!=null){
        	for(CompDataBase comp:compList){
	        	if(comp instanceof SessionData){
        	    	if(((SessionData)comp).getSessionId().equals(sessionId)){
            			return (SessionData)comp;
    	        	}
                }
	        }
        }
        return null;
    }
	public boolean isPrebuiltObjectGeneratable() {
		return isPrebuiltObjectGeneratable;
	}
	/**
	 * Works as a one-way latch: the assignment runs only while the flag is still true, so once it
	 * is false it stays false. For example, starting at true, set(false) gives false, and a later
	 * set(true) is ignored.
	 */
	public void setPrebuiltObjectGeneratable(boolean isPrebuiltObjectGeneratable) {
		if(this.isPrebuiltObjectGeneratable){
			this.isPrebuiltObjectGeneratable = isPrebuiltObjectGeneratable;
		}
	}
    /**
     * Narrows each test set in every session to the TestData whose base form template equals
     * baseFormTemplate, ignoring case. Sets with no match keep all their children, and children of
     * a session that are not TestSetData are left alone.
     */
    public void removeUnusedTestData(String baseFormTemplate) {
      	for(CompDataBase comp:getCompList()){
      		if(comp instanceof SessionData){
	      		for(CompDataBase setComp:((SessionData)comp).getCompList()){
	      			if(setComp instanceof TestSetData){
	      				TestSetData data = (TestSetData)setComp;
	      				// The for-each reads the array once, so replacing the set's list inside
	      				// the loop does not end it; each later match overwrites the list again and
	      				// the last match wins. For example, [A:"F1", B:"f2", C:"F2"] with "F2"
	      				// ends as [C].
	      				for(CompDataBase testComp:data.getCompList()){
			      			if(testComp instanceof TestData &&
			      					((TestData)testComp).getBaseFormTemplate().equalsIgnoreCase(baseFormTemplate)){
			      				data.setCompList(new CompDataBase[]{testComp});
			      			}
	      				}
	      			}
	      		}
      		}
      	}
    }
}
