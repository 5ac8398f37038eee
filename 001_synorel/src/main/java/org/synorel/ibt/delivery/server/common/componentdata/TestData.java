/*
 * Holds the runtime state of one Test component node. The constructor registers the controller
 * class name and the Linear selection algorithm with the superclass. The fields hold the parent
 * session and test-set ids, typed result data, score arrays, directions, message and help
 * overrides, review settings and base-form info. The array getters return null rather than an
 * empty array when nothing was added. The help-suppress and review objects are created on first
 * read, and setResultData accepts only TestResultData.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.ScoreResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class TestData is the data object for Test component. It contains all runtime information
 * to be preserved in serialization (e.g. suspend) and persistence (e.g. writeState).
 * 
 * @see	    Test Compoment
 */

public class TestData extends NodeCompDataBase implements DirectionIF, ResultIF, MessageIF, HelpExtensionIF, ReviewIF
{
    /**
     * Used only by setResultData to log a rejected result before it throws.
     */
    private static final Logger Log = LoggerFactory.getLogger(TestData.class);

    private static final long serialVersionUID = 7819147999790809884L;
    /**
     * Ids of the enclosing session and test-set components, kept as plain strings; nothing in this
     * class looks them up.
     */
    private String sessionCompId;
    private String testSetCompId;
    private TestResultData testResultData;
    /**
     * Stored and returned as the same array reference, so changes a caller makes to its elements
     * show up here.
     */
    private ScoreResultData[] testScoreResultData;
    private DirectionData directionData;
    private int numSection;
    /**
     * These three lists are raw ArrayLists. Only the typed add and set methods keep their elements
     * to the expected type before the getters copy them into typed arrays.
     */
    private ArrayList messageList = new ArrayList();
    private ArrayList helpOverrideList = new ArrayList();
    private ArrayList helpScreenList = new ArrayList();
    private HelpSuppressedData helpSuppress;
    private boolean scoreTest;
    private String tstLogicName;
    private ReviewParameter reviewParam;
    
    private boolean isContainEssay;
    
    /**
     * Stays "Default" until setBaseFormTemplate replaces it.
     */
    private String	baseFormTemplate = "Default";
    
    /**
     * Starts empty and grows only through addBaseFormCode, unless a caller changes the list that
     * the getter returns.
     */
    private List<String> baseFormCodeList = new ArrayList<String>();
    
    public TestData()
    {
        // Every TestData names the same controller class and the Linear algorithm, since nothing
        // else here changes them.
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Test");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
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


    /*
     * (non-Javadoc)
     * @see DirectionIF#hasDirection()
     */
    
    @Override
    public boolean hasDirection()
    {
        // True only after a non-null DirectionData was passed to setDirection.
        return (directionData != null) ? true : false;
    }

    /*
     * (non-Javadoc)
     * @see DirectionIF#getDirection()
     */
    
    @Override
    public DirectionData getDirection()
    {
        // Copies the superclass package id onto the direction on every read, so it matches the
        // current pkgId even if that changed after setDirection. This changes the stored
        // DirectionData object itself.
        if (directionData != null) {
            directionData.setPkgId(super.getPkgId());
        }
        return directionData;
    }

    /*
     * (non-Javadoc)
     * @see DirectionIF#setDirection()
     */
    
    @Override
    public void setDirection(DirectionData directionData)
    {
        this.directionData = directionData;
    }


    /*
     * (non-Javadoc)
     * @see ResultIF#getResultData()
     */
    
    @Override
    public ResultDataBase getResultData()
    {
        return testResultData;
    }

    /*
     * (non-Javadoc)
     * @see ResultIF#setResultData()
     */
    
    @Override
    public void setResultData(ResultDataBase result)
    {
        // instanceof is false for null, so a null result is logged with this component's id and
        // rejected like a wrong type. The previous result data is kept in that case.
        if (!(result instanceof TestResultData)) {
        	Log.info("{} - result isn't the type of TestResultData", getCompId());
        	throw new CandidateProcessException("TestData.setResultData(): result isn't the type of TestResultData");
        }
        this.testResultData = (TestResultData) result;
    }

    /**
     * Get test score result data
     * 
     * @return A ScoreResultData[] that contains the scores from this test session
     */
    
    public ScoreResultData[] getTestScoreResultData()
    {
        return testScoreResultData;
    }

    /**
     * Set test score result data
     * 
     * @param testScoreResultData A ScoreResultData[] containing the scores from this test session
     */
    
    public void setTestScoreResultData(ScoreResultData[] testScoreResultData)
    {
        this.testScoreResultData = testScoreResultData;
    }

    /**
     * Get number of sections
     * 
     * @return Number of sections in the test session
     */
    
    public int getNumSection()
    {
        return numSection;
    }

    /**
     * Set number sections
     * 
     * @param numSection Number of sections
     */
    
    public void setNumSection(int numSection)
    {
        this.numSection = numSection;
    }
    
    /**
     * Check if the test is scored
     */
    
    public boolean isScoreTest()
    {
        return scoreTest;
    }

    /**
     * Set the score test flag
     */
    
    public void setScoreTest(boolean state)
    {
        this.scoreTest = state;
    }


    /*
     * (non-Javadoc)
     * @see MessageIF#hasMessageOverride()
     */
    
    @Override
    public boolean hasMessageOverride()
    {
        // Only a non-empty list counts; an empty list set through setMessageOverride reports
        // false.
        return (messageList.size() > 0) ? true : false;
    }

    /*
     * (non-Javadoc)
     * @see MessageIF#getMessageOverride()
     */
    
    @Override
    public MessageCacheData[] getMessageOverride()
    {
        MessageCacheData[] messageData = null;

        // With no entries this returns null, not an empty array, so callers check
        // hasMessageOverride first. With two overrides added, the result is a length-2 array in
        // insertion order.
        if (messageList.size() > 0) {
            messageData = new MessageCacheData[messageList.size()];

            messageList.toArray(messageData);
        }
        return messageData;
    }

    /*
     * (non-Javadoc)
     * @see MessageIF#addMessageOverride()
     */
    
    @Override
    public void addMessageOverride(MessageCacheData messageData)
    {
        messageList.add(messageData);
    }

    /*
     * (non-Javadoc)
     * @see MessageIF#setMessageOverride()
     */
    
    @Override
    public void setMessageOverride(ArrayList<MessageCacheData> list)
    {
        // Keeps the caller's list itself, so later addMessageOverride calls also add to that list.
        // Passing null makes later has, get and add calls throw NullPointerException.
        messageList = list;
    }


    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpOverride()
     */
    
    @Override
    public boolean hasHelpOverride()
    {
        return (helpOverrideList.size() > 0) ? true : false;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpOverride()
     */
    
    @Override
    public HelpLookupData[] getHelpOverride()
    {
        HelpLookupData[] helpOverride = null;
        // Same null-when-empty rule as getMessageOverride: the array is built only when at least
        // one lookup entry exists.
        if (helpOverrideList.size() > 0) {
            helpOverride = new HelpLookupData[helpOverrideList.size()];

            helpOverrideList.toArray(helpOverride);
        }

        return helpOverride;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#addHelpOverride()
     */
    
    @Override
    public void addHelpOverride(HelpLookupData helpOverride)
    {
        helpOverrideList.add(helpOverride);
    }

    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#setHelpOverride()
     */
    
    @Override
    public void setHelpOverride(ArrayList<HelpLookupData> helpData)
    {
        // Replaces the list by reference, so the caller and this object share later additions.
        helpOverrideList = helpData;
    }
    
    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpScreen()
     */
    
    @Override
    public boolean hasHelpScreen()
    {
        return (helpScreenList.size() > 0) ? true : false;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpScreen()
     */
    
    @Override
    public HelpScreenData[] getHelpScreen()
    {
        HelpScreenData[] helpScreen = null;
        // Returns null for no help screens; otherwise a new array in insertion order, with the
        // elements themselves shared with the list.
        if (helpScreenList.size() > 0) {
            helpScreen = new HelpScreenData[helpScreenList.size()];

            helpScreenList.toArray(helpScreen);
        }

        return helpScreen;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#addHelpScreen()
     */
    
    @Override
    public void addHelpScreen(HelpScreenData helpScreenData)
    {
        helpScreenList.add(helpScreenData);
    }

    /**
     * Set the help screen list
     */
    
    public void setHelpScreen(ArrayList<HelpScreenData> helpScreenList)
    {
        // Shares the given list rather than copying it, like setHelpOverride.
        this.helpScreenList = helpScreenList;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpSuppress()
     */
    
    @Override
    public boolean hasHelpSuppress()
    {
        // Reports whether suppress data exists yet. Because getHelpSuppress creates one on demand,
        // this turns true after the first get call even if nothing was set.
        return (helpSuppress != null) ? true : false;
    }

    /* 
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpSuppress()
     */
    
    @Override
    public HelpSuppressedData getHelpSuppress()
    {
        // Created lazily on first read, so callers never get null and can fill in the returned
        // object directly.
        if (helpSuppress == null) {
            helpSuppress = new HelpSuppressedData();
        }
        return helpSuppress;
    }
    
    /**
     * Get test logic name
     */
    
    public String getTstLogicName()
    {
        return tstLogicName;
    }

    /**
     * Set the test logic name
     */
    
    public void setTstLogicName(String tstLogicName)
    {
        this.tstLogicName = tstLogicName;
    }
    
    /*
     * (non-Javadoc)
     * @see ReviewIF#hasReviewParam()
     */
    
    @Override
    public boolean hasReviewParam()
    {
        // Becomes true after getReviewParam is first called, since that call creates a
        // ReviewParameter.
        return (reviewParam != null) ? true : false;
    }

    /*
     * (non-Javadoc)
     * @see ReviewIF#getReviewParam()
     */
    
    @Override
    public ReviewParameter getReviewParam()
    {
        // Lazy creation makes getReviewParam safe to call without a prior set;
        // setReviewParam(null) resets it, and the next read creates a fresh instance.
        if (reviewParam == null) {
            reviewParam = new ReviewParameter();
        }
        return reviewParam;
    }

    /*
     * (non-Javadoc)
     * @see ReviewIF#setReviewParam()
     */
    
    @Override
    public void setReviewParam(ReviewParameter reviewParam)
    {
        this.reviewParam = reviewParam;
    }
    
    public boolean isContainEssay(){
    	return isContainEssay;
    }
    
    public void setContainEssay(boolean containEssay){
    	// Only records the flag; nothing in this class reads it apart from isContainEssay.
    	isContainEssay = containEssay;
    }
    
    public String getBaseFormTemplate(){
    	return baseFormTemplate;
    }
    
    public void setBaseFormTemplate(String baseFormTemplate){
    	this.baseFormTemplate = baseFormTemplate;
    }
    
    public List<String> getBaseFormCodeList(){
    	// Returns the live list, so changes the caller makes to it change this object's state.
    	return baseFormCodeList;
    }
    
    public void addBaseFormCode(String formCode){
    	// Appends without checking for duplicates, so the same form code added twice appears
    	// twice.
    	this.baseFormCodeList.add(formCode);
    }
}
